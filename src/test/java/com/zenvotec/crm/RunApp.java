/*
 * Runs the app by hand-like steps. It opens the login screen, types the credentials taken from
 * system properties, then polls the main looper until either a next activity has started or a
 * toast has appeared. A toast means login was refused, so the login screen is dumped once more and
 * the run ends. Otherwise the main screen is taken and dumped once its base-data sync has
 * answered. show idles the looper, prints the visible text tree through print and writes a PNG
 * numbered by mScreenNo, which counts screens across one run.
 */
package com.zenvotec.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.zenvotec.crm.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program for a person to look at (README): the server stand-in on 127.0.0.1 and the launcher under
 * Robolectric, logging in with -Dcrm.user / -Dcrm.password. Each screen reached is printed as its text and saved as
 * target/screens/NN-Screen.png. Not a test: surefire runs it only when asked for by name (-Dtest=RunApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends CrmTestCase {
	/**
	 * Counts the screens shown, so file names run 01, 02 and so on in the order show is called.
	 */
	private int mScreenNo = 0;

	@Test
	public void run() throws Exception {
		LoginActivity login = launch();
		show(login);
		typeLogin(login, System.getProperty("crm.user", USER), System.getProperty("crm.password", PASSWORD));
		// Login answers asynchronously, so the loop waits at most 20 seconds and idles the looper
		// every 10 ms so that posted callbacks run in between.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && shadowOf(login).peekNextStartedActivity() == null
				&& ShadowToast.getTextOfLatestToast() == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			show(login);
			return;
		}
		MainTabActivity main = next(login);
		// getAckType stays 0 until the base-info sync reports a result; any non-zero value means
		// an answer arrived, 1 being a finished download.
		waitFor("base info", () -> MainTabActivity.getMainViewManage().getAckType() != 0);
		show(main);
	}

	private void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView().getRootView();
		System.out.println("==== screen " + (++mScreenNo) + ": " + activity.getClass().getSimpleName());
		print(root, "");
		File dir = new File("target/screens");
		dir.mkdirs();
		// A view that was never measured has zero width or height, and a bitmap cannot be made at
		// that size, so such a screen is printed but not saved.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			// %02d pads the count with a zero, so the third screen, if it is MainTabActivity, is
			// saved as 03-MainTabActivity.png.
			File png = new File(dir, String.format("%02d-%s.png", mScreenNo, activity.getClass().getSimpleName()));
			try (FileOutputStream out = new FileOutputStream(png)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("(saved " + png.getPath() + ")");
		}
	}

	private void print(View v, String indent) {
		// Views that are GONE or INVISIBLE are skipped together with everything inside them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Empty text falls back to the hint in parentheses, so an empty field with a hint
			// prints as "(hint)". A view with neither text nor hint prints nothing.
			String text = t.getText().length() > 0 ? t.getText().toString() : (t.getHint() == null ? "" : "(" + t.getHint() + ")");
			if (text.length() > 0) {
				System.out.println(indent + "[" + v.getClass().getSimpleName() + "] " + text);
			}
		}
		// An adapter view may have no laid-out children, so every row is built from its adapter
		// instead, including rows off screen, and is indented two spaces deeper.
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				print(a.getView(i, null, (ViewGroup) v), indent + "  ");
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				// Plain groups keep the same indent, so indentation shows only list nesting.
				print(g.getChildAt(i), indent);
			}
		}
	}
}
