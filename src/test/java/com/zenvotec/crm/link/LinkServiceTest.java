/*
 * Runs LinkService under Robolectric after a full login and follows its effects on the fake server
 * store and the local LinkPosDB. One case fixes the device position through a system property and
 * follows the position from upload to local removal. The other grants the M_XLJH right and
 * advances looper time until a calendar check is both acknowledged on the server and raised as a
 * prompt.
 */
package com.zenvotec.crm.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.views.ShowPromptDialogActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

/** The link service sends the collected positions and polls the server. */
public class LinkServiceTest extends CrmTestCase {

	@After
	public void noPosition() {
		// Cleared after every case so a fixed position cannot leak into a later test.
		System.clearProperty(LocationClient.SETTING);
	}

	@Test
	public void positionsAreSentToTheServer() {
		System.setProperty(LocationClient.SETTING, "36.066,120.383,山东省,青岛市,市南区,香港中路1号");
		loginToMain();
		Robolectric.buildService(LinkService.class).create().startCommand(0, 1);
		waitFor("the positions", () -> !Store.find("linkpos", "userId", 101).isEmpty());
		JSONObject pos = Store.find("linkpos", "userId", 101).getJSONObject(0);
		// Expected x is the second field of the setting, 120.383, times 3600 times 1000, about
		// 433,378,800, which still fits an int; the cast drops any fraction.
		assertEquals((int) (120.383 * 3600 * 1000), pos.getIntValue("x"));
		assertEquals("香港中路1号", pos.getString("poi"));
		// The upload is only half the check: the rows must also leave the local LinkPosDB once
		// sent.
		waitFor("sent positions removed", () -> LinkPosDB.getInstance().getDataFromDB(true).length() == 0);
	}

	@Test
	public void aCalendarCheckResultIsPromptedAndAcknowledged() {
		JSONObject right = new JSONObject();
		right.put("code", "M_XLJH");
		right.put("tag", "线路计划");
		Store.first("users", "id", 101).getJSONArray("rights").add(right);
		loginToMain();
		LinkService service = Robolectric.buildService(LinkService.class).create().get();
		// Five minutes of looper time let the service's delayed polling run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		waitFor("the check acknowledged", () -> Store.first("calendarchecks", "checkId", 1).getIntValue("notified") == 1);
		Intent prompt;
		// Started activities are drained until one carries PromptType 2; if none does, prompt ends
		// null and the next assertion fails with an exception.
		do {
			prompt = shadowOf(service).getNextStartedActivity();
		} while (prompt != null && prompt.getIntExtra("PromptType", -1) != 2);
		assertEquals(ShowPromptDialogActivity.class.getName(), prompt.getComponent().getClassName());
	}
}
