/*
 * Converts login results into JSON arrays. Each RightDetail becomes an object with code, tag and
 * groupName, and each MenuGroupDetail becomes an object with groupName. A null list gives an empty
 * array. An element whose put throws is skipped after its stack trace is printed, so the output
 * can be shorter than the input.
 */
package com.zenvotec.crm.common;

import com.zenvotec.crm.login.MenuGroupDetail;
import com.zenvotec.crm.login.RightDetail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回的权限与菜单分组转成JSON串保存(PrefsSys)，主界面按此生成功能图标
 */
public class CrmUtils {

	// 每个权限：code、tag(显示名)、groupName(所属菜单分组)
	public static JSONArray getRightJsonArray(List<RightDetail> rights) {
		JSONArray array = new JSONArray();
		if (rights == null) {
			return array;
		}
		for (RightDetail right : rights) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("code", right.getCode());
				obj.put("tag", right.getTag());
				// JSONObject.put with a null value drops the key, so a null group name becomes an
				// empty string and every object keeps all three keys.
				obj.put("groupName", right.getGroupName() == null ? "" : right.getGroupName());
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

	// 每个菜单分组：groupName
	public static JSONArray getGroupMenuJsonArray(List<MenuGroupDetail> groups) {
		JSONArray array = new JSONArray();
		if (groups == null) {
			return array;
		}
		for (MenuGroupDetail group : groups) {
			JSONObject obj = new JSONObject();
			try {
				// No null replacement here, so a null group name leaves the key out of that
				// object.
				obj.put("groupName", group.getGroupName());
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
}
