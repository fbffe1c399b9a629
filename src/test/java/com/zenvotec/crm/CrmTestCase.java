/*
 * Shared base for the app's Robolectric tests: each test gets empty tables, a reset Store and a
 * fresh test server, and the helpers drive the app through its real screens. Navigation reads the
 * intent an activity started from its shadow, builds that activity with Robolectric, and idles the
 * main looper between steps. waitFor covers work done on background threads by polling. A typical
 * flow is loginToMain, then openTile, then pressDialog on the opened screen.
 */
package com.zenvotec.crm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.zenvotec.crm.common.CrmRightInfo;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.login.LoginActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.CrmServer;
import server.Store;

/**
 * Base of the app's tests: starts the server stand-in on a free port of 127.0.0.1, points the app at it through its own
 * login URL setting, and walks the program from its launcher (StartActivity) through login to the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CrmTestCase {
	/**
	 * The default credentials that loginToMain() uses when given no arguments.
	 */
	public static final String USER = "zhangsan";
	public static final String PASSWORD = "123456";
	protected CrmServer mServer;

	@Before
	public void startServer() throws Exception {
		// The app's DB singletons outlive a test under Robolectric: each test starts from empty tables.
		com.zenvotec.crm.common.DBTable.clearUserDataTable();
		com.zenvotec.crm.login.RunLogDB.getInstance().clearPhoneStatusFromDatabase();
		// Android 15 asks the package manager whether an embedded (LocalActivityManager) activity is an SDK sandbox one, which
		// Robolectric cannot answer: the sandbox-activity flag off keeps the tab screens' embedded activities starting.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
		// Reset before the server starts, so the server serves only fresh data.
		Store.reset();
		// Port 0 lets the system pick a free port, which port() reads back for the login URL.
		mServer = CrmServer.start(0);
		PrefsSys.setLoginUrl("http://127.0.0.1:" + mServer.port());
	}

	@After
	public void stopServer() {
		// Null when startup failed, so teardown does not hide the setup error behind a second one.
		if (mServer != null) {
			mServer.stop();
		}
	}

	/** Runs the main looper until the condition holds (the app's network work answers on other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// 20-second deadline; each round idles the main looper so that posted results are
		// delivered, then checks the condition.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception from the condition ends the wait at once and is wrapped with the
			// description.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** The next activity that {@code from} started, created and resumed (waits for it). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent, so each started activity is returned
				// only once; the one-element array carries it out of the callback.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name an explicit component; its class is loaded by name to build the
			// activity.
			Class<T> clz = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, resume and visible; idling
			// afterwards runs whatever those steps posted.
			ActivityController<T> controller = Robolectric.buildActivity(clz, intent).setup();
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher: StartActivity shows its screen, then opens the login screen. */
	public static LoginActivity launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// One second of looper time lets StartActivity's delayed step open the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertNotNull("StartActivity opens the login screen", intent);
		return start(intent);
	}

	/** Types the user and password on the login screen and presses login. */
	public static void typeLogin(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.edit_name)).setText(name);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		// a person's pause: YXOnClickListener drops a second click within 500 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		login.findViewById(R.id.login_btn).performClick();
	}

	/** From the launcher through login to the main menu, with the base data downloaded. */
	public static MainTabActivity loginToMain(String name, String password) {
		LoginActivity login = launch();
		typeLogin(login, name, password);
		MainTabActivity main = next(login);
		waitFor("the base-info download", new Callable<Boolean>() {
			public Boolean call() {
				// A non-zero ack type from the main view manager is taken as the end of the
				// base-info download.
				return MainTabActivity.getMainViewManage().getAckType() != 0;
			}
		});
		return main;
	}

	public static MainTabActivity loginToMain() {
		return loginToMain(USER, PASSWORD);
	}

	/** Presses a button (R.id.button_dialog_confirm / button_dialog_cancel) of the dialog shown last. */
	public static void pressDialog(int buttonId) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is shown", dialog);
		dialog.findViewById(buttonId).performClick();
		// Idles so the click's effects have run before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main menu's grid of tiles. */
	public static GridView tiles(MainTabActivity main) {
		return (GridView) main.findViewById(R.id.function_gv);
	}

	/** Clicks the main-menu tile of a right code and returns the screen it opened. */
	public static <T extends Activity> T openTile(MainTabActivity main, String rightCode) {
		GridView grid = tiles(main);
		ListAdapter adapter = grid.getAdapter();
		// Measuring gives the grid a size, so the adapter's item views can be built before layout.
		grid.measure(0, 0);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, grid);
			// The tile at adapter position i is matched with the i-th right of the current tab's
			// fragment.
			CrmRightInfo info = tileInfo(main, i);
			if (info.getFunctionStr().equals(rightCode)) {
				// The position doubles as the item id.
				grid.performItemClick(item, i, i);
				return next(main);
			}
		}
		throw new AssertionError("no tile " + rightCode);
	}

	@SuppressWarnings("unchecked")
	private static CrmRightInfo tileInfo(MainTabActivity main, int position) {
		try {
			java.lang.reflect.Field tabs = MainTabActivity.class.getDeclaredField("mFragments");
			java.lang.reflect.Field cur = MainTabActivity.class.getDeclaredField("mCurTab");
			java.lang.reflect.Field rights = MainFragment.class.getDeclaredField("mRightInfos");
			tabs.setAccessible(true);
			cur.setAccessible(true);
			rights.setAccessible(true);
			// Reads private fields by name, so renaming mFragments, mCurTab or mRightInfos makes
			// this lookup fail with an AssertionError.
			Object fragment = ((java.util.List<?>) tabs.get(main)).get(cur.getInt(main));
			return ((java.util.List<CrmRightInfo>) rights.get(fragment)).get(position);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
