/*
 * Runs the work-log round trip: a needlog row asks for today's log, UpNeedLogProtocol reads that
 * request back, and WorklogService uploads the log with the answered date. Both the request row
 * and the local log must exist before startNeedLog is called.
 */
package com.zenvotec.crm.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

/** Work log: the server asks for a day's log, the app uploads it and the request is done. */
public class WorklogServiceTest extends CrmTestCase {
	@Test
	public void requestedLogIsUploaded() {
		loginToMain();
		final int userId = PrefsSys.getUserId();
		JSONObject need = new JSONObject();
		need.put("userId", userId);
		need.put("date", GpsUtils.getDate());
		need.put("isUpLog", 1);
		Store.insert("needlog", need);
		WorklogManage.saveWorklog(0, 0, "日志上传测试", 1);

		// A one-element array lets the callback lambda hand its answer back to the test.
		final DnNeedLogProtocol[] dn = new DnNeedLogProtocol[1];
		UpNeedLogProtocol.getInstance().startNeedLog((msg, obj) -> dn[0] = (DnNeedLogProtocol) obj);
		waitFor("the need-log answer", () -> dn[0] != null);
		assertEquals(1, dn[0].getIsUpLog());
		// as LinkService does with the answer
		Intent intent = new Intent().putExtra("Date", dn[0].getDate());
		Robolectric.buildService(WorklogService.class, intent).create().startCommand(0, 1);
		waitFor("the uploaded log", () -> !Store.find("worklog", "userId", userId).isEmpty());
		assertTrue(Store.find("worklog", "userId", userId).getJSONObject(0).getString("log").contains("日志上传测试"));
		// need is the very object given to Store.insert, so this reads the flag as the server left
		// it: 0 once the log was taken.
		assertEquals(0, need.getIntValue("isUpLog"));
	}
}
