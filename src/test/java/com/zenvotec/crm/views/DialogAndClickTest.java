/*
 * Exercises the shared UI helpers on a plain Activity. DialogView calls the confirm or cancel
 * listener and closes; the YXOnClickListener click guard drops a repeat within half a second;
 * WarningView.toast chooses between the given message and a failure text for an error code;
 * YXDateView converts its month. The two-slot mCalls array counts listener calls across each test.
 */
package com.zenvotec.crm.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.zenvotec.crm.jp.R;
import com.zenvotec.framework.http.HttpProtocol;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The dialogs, pickers, toasts and click guard every screen's jobs go through. */
@RunWith(RobolectricTestRunner.class)
public class DialogAndClickTest {
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * mCalls[0] counts confirm or guarded-click calls and mCalls[1] counts cancel calls.
	 */
	private final int[] mCalls = new int[2];

	@Test
	public void dialogConfirmAndCancelCallBackAndClose() {
		DialogView confirm = new DialogView(mActivity, new DialogView.ConfirmListener() {
			public void onClick() {
				mCalls[0]++;
			}
		}, new DialogView.CancelListener() {
			public void onClick() {
				mCalls[1]++;
			}
		}, "是否提交数据?");
		confirm.show();
		confirm.findViewById(R.id.button_dialog_confirm).performClick();
		assertEquals(1, mCalls[0]);
		assertEquals(0, mCalls[1]);
		assertFalse(confirm.isShowing());

		// The constructor without a ConfirmListener makes the confirm button INVISIBLE, which
		// keeps its space in the layout, and leaves only cancel working.
		DialogView cancel = new DialogView(mActivity, new DialogView.CancelListener() {
			public void onClick() {
				mCalls[1]++;
			}
		}, "车辆库存为0");
		cancel.show();
		assertEquals(View.INVISIBLE, cancel.findViewById(R.id.button_dialog_confirm).getVisibility());
		cancel.findViewById(R.id.button_dialog_cancel).performClick();
		assertEquals(1, mCalls[1]);
		assertFalse(cancel.isShowing());
	}

	@Test
	public void secondClickWithinHalfASecondIsDropped() {
		View button = new View(mActivity);
		button.setOnClickListener(new YXOnClickListener() {
			public void onNewClick(View v) {
				mCalls[0]++;
			}
		});
		button.performClick();
		// The second click comes at the same moment as the first, inside the guard window, so
		// onNewClick is not called for it.
		button.performClick();
		assertEquals(1, mCalls[0]);
		// After 600 ms of main-looper time, more than the 500 ms window, the next click goes
		// through and the count reaches 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		button.performClick();
		assertEquals(2, mCalls[0]);
	}

	@Test
	public void ackToastShowsTheMessageOrTheFailure() {
		new WarningView().toast(mActivity, 0, "请输入注销原因！");
		assertEquals("请输入注销原因！", ShadowToast.getTextOfLatestToast());
		// With a null message, NETWORK_ERROR maps to the network-failure text.
		new WarningView().toast(mActivity, HttpProtocol.NETWORK_ERROR, null);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// An unrecognised code such as 106 still appears in the failure text.
		new WarningView().toast(mActivity, 106, null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("106"));
	}

	@Test
	public void datePickerTakesZeroBasedMonthAndReportsOneBased() {
		final int[] date = new int[3];
		YXDateView view = new YXDateView(mActivity, new YXDateView.DateListener() {
			public void onDateChange(int year, int month, int day) {
				date[0] = year;
				date[1] = month;
				date[2] = day;
			}
		}, 2024, 0, 31);
		assertTrue(view.isShowing());
		view.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The listener call is only checked after the main looper idles following the positive
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2024, date[0]);
		assertEquals(1, date[1]);
		assertEquals(31, date[2]);
	}
}
