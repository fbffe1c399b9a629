/*
 * Exercises LoginActivity against the fake server through CrmTestCase helpers that launch the
 * screen, type credentials, press dialog buttons and follow started activities. A successful case
 * ends on a main menu with the user's id and name in PrefsSys. A refused case must start no
 * activity and leave the stored user id at 0. Server rows such as users and versions are changed
 * before launch, so they shape the answers the login flow gets.
 */
package com.zenvotec.crm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainActivity;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.preferences.PrefsSys;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start and log in. */
public class LoginActivityTest extends CrmTestCase {

	@Test
	public void launcherLogsInSeededUserToMainMenu() {
		MainTabActivity main = loginToMain();
		assertTrue(main instanceof MainActivity);
		// The seeded user behind USER is expected to have id 101.
		assertEquals(101, PrefsSys.getUserId());
		assertEquals("张三", PrefsSys.getPersonName());
		assertEquals(1, MainTabActivity.getMainViewManage().getAckType());
	}

	@Test
	public void interfaceStyleOtherThanOneOpensTheNewStyleMenu() {
		// Any interFaceStyle other than 1 picks the new-style menu; 3 is one such value.
		server.Store.first("users", "name", USER).put("interFaceStyle", 3);
		assertTrue(loginToMain() instanceof com.zenvotec.crm.MainNewStyleActivity);
	}

	@Test
	public void newerVersionOpensUpdateAndLaterUpdateGoesOnToLogin() {
		com.alibaba.fastjson.JSONObject version = new com.alibaba.fastjson.JSONObject();
		version.put("programVersion", "JingPai V2.7.0");
		// isMust 0 makes the newer version optional, so declining it lets the login go on.
		version.put("isMust", 0);
		server.Store.insert("versions", version);
		LoginActivity login = launch();
		typeLogin(login, USER, PASSWORD);
		// A one-element array lets the lambda hand the popped intent back, since locals a lambda
		// captures must be effectively final.
		org.robolectric.shadows.ShadowActivity.IntentForResult[] started = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
		// Request code 1 tells the update screen apart from any other activity started for a
		// result.
		waitFor("the update screen", () -> (started[0] = shadowOf(login).getNextStartedActivityForResult()) != null
				&& started[0].requestCode == 1);
		org.robolectric.shadows.ShadowActivity.IntentForResult update = started[0];
		com.zenvotec.crm.update.UpdateActivity screen = start(update.intent);
		screen.findViewById(R.id.button_bottom_2).performClick();
		// Robolectric does not route results between activities, so the update screen's result is
		// fed back to the login screen by hand.
		shadowOf(login).receiveResult(update.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The update intent also sits first in the plain started-activity queue, so it is drained
		// here before next(login) looks for the main menu.
		assertEquals(update.intent, shadowOf(login).getNextStartedActivity());
		assertTrue(next(login) instanceof MainActivity);
	}

	@Test
	public void wrongPasswordIsRefusedAndStaysOnLogin() {
		LoginActivity login = launch();
		typeLogin(login, USER, "000000");
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, PrefsSys.getUserId());
	}

	@Test
	public void unknownUserIsRefusedAtLoginCheck() {
		LoginActivity login = launch();
		typeLogin(login, "nobody", "123456");
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, PrefsSys.getUserId());
	}

	@Test
	public void changeOfUserClearsTheFormerUsersData() {
		loginToMain();
		final android.database.sqlite.SQLiteDatabase db = com.zenvotec.framework.db.Database.getInstance().openSQLiteDatabase();
		android.content.ContentValues sign = new android.content.ContentValues();
		sign.put("remark", "zhangsan's sign");
		// This row is written while user 101 is logged in and must be gone once another user logs
		// in.
		db.insert("table_work_sign", null, sign);
		LoginActivity login = launch();
		typeLogin(login, "wangwu", "111111");
		// The change of user is confirmed in a dialog before that login goes on.
		pressDialog(R.id.button_dialog_confirm);
		waitFor("the new user's login", () -> PrefsSys.getUserId() == 103);
		assertEquals("wangwu", PrefsSys.getUserName());
		// The clearing may finish after the login itself, so the count is polled until it reaches
		// 0.
		waitFor("the former user's data cleared", () -> android.database.DatabaseUtils.queryNumEntries(db, "table_work_sign", "remark=?",
				new String[] { "zhangsan's sign" }) == 0);
	}

	@Test
	public void offlineLoginAfterTodaysLogin() {
		loginToMain();
		LoginActivity login = launch();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) login.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the login has to take the offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		typeLogin(login, USER, PASSWORD);
		// Two dialogs come in turn: the first is answered with cancel, the second with confirm.
		pressDialog(R.id.button_dialog_cancel);
		pressDialog(R.id.button_dialog_confirm);
		assertTrue(next(login) instanceof MainActivity);
		assertTrue(PrefsSys.getIsOfflineLogin());
	}

	@Test
	public void emptyFieldsAreRefusedWithoutRequest() {
		LoginActivity login = launch();
		// These checks toast at once, before any server call, so no waitFor is needed between
		// them.
		typeLogin(login, "", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		typeLogin(login, "", PASSWORD);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		typeLogin(login, USER, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
