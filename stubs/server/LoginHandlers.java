/*
 * Stand-in for the vendor's CRM server (not the real server): the login check and the login,
 * answered from the seed's users (stubs/server/seed/users.json) and versions.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginHandlers {

	public static void register() {
		CrmServer.register("UpLoginCheck", LoginHandlers::loginCheck);
		CrmServer.register("UpLogin", LoginHandlers::login);
	}

	/** Terminal/user check and version check: ack 1 for a known user, 2 for an unknown one. */
	static Reply loginCheck(Request req) {
		JSONObject in = req.json();
		JSONObject user = Store.first("users", "name", in.getString("name"));
		JSONObject out = new JSONObject();
		out.put("ack", user == null ? 2 : 1);
		out.put("urlLogin", "");
		JSONObject newest = null;
		for (Object o : Store.table("versions")) {
			JSONObject v = (JSONObject) o;
			if (v.getString("programVersion").compareTo(in.getString("version")) > 0
					&& (newest == null || v.getString("programVersion").compareTo(newest.getString("programVersion")) > 0)) {
				newest = v;
			}
		}
		out.put("newVersionNodeNum", newest == null ? 0 : 1);
		if (newest != null) {
			out.put("programVersion", newest.getString("programVersion"));
			out.put("isMust", newest.getIntValue("isMust"));
			out.put("updateUrl", newest.getString("updateUrl"));
			out.put("updateInfo", newest.getString("updateInfo"));
		}
		return Reply.json(out).name("DnLoginCheckAck");
	}

	/** Login: ack 1 with the user's own data, 2 for a wrong password or an unknown user. */
	static Reply login(Request req) {
		JSONObject in = req.json();
		JSONObject user = Store.first("users", "name", in.getString("name"));
		JSONObject out = new JSONObject();
		if (user == null || !user.getString("password").equals(in.getString("password"))) {
			out.put("ack", 2);
			return Reply.json(out);
		}
		JSONArray phoneStatus = in.getJSONArray("phoneStatus");
		for (int i = 0; phoneStatus != null && i < phoneStatus.size(); i++) {
			JSONObject log = phoneStatus.getJSONObject(i);
			log.put("userId", user.getIntValue("id"));
			Store.insert("runlogs", log);
		}
		out.put("ack", 1);
		out.put("userId", user.getIntValue("id"));
		for (String key : new String[] { "groupId", "orgId", "orgName", "orgNo", "personName", "card", "beginTime", "endTime",
				"useCache", "encrypt", "interFaceStyle", "signPhoto" }) {
			out.put(key, user.get(key));
		}
		out.put("currentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		out.put("dataStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		out.put("right", user.getJSONArray("rights"));
		out.put("menuGroup", user.getJSONArray("menuGroups"));
		return Reply.json(out);
	}
}
