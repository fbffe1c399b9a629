/*
 * Drives the coupon step of a shop visit, with every scan answered by the test. scan taps a scan
 * button, checks that the started screen is CaptureActivity, and hands the code back as that
 * screen's result. A coupon scanned after the shop's display barcode is activated in the Store,
 * tied to the shop, and kept locally under the visit id. A coupon that is already used, unknown,
 * or scanned against the wrong barcode raises a dialog and changes nothing. open starts the coupon
 * screen directly, after storing a visit id and the scanned shop barcode in PrefsSys.
 */
package com.zenvotec.crm.coupon;

import static com.zenvotec.crm.activitiesregistration.ActivitiesRegisterTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.basicinfo.CouponDB;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.YXIndexPath;
import com.zenvotec.crm.visit.ShopVisitTest;
import com.zenvotec.crm.visit.VisitStepActivity;
import com.zenvotec.framework.camera.CaptureActivity;
import com.zenvotec.framework.preferences.PrefsSys;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Coupons given out in a shop visit: scanned, activated on the server, kept for the visit. */
public class CouponTest extends CrmTestCase {

	/** The coupon step of a visit of shop 1001 whose display barcode was scanned. */
	static CouponAssignActivity open(String scannedShopBarcode) {
		// The visit id is the key under which the screen keeps scanned coupons locally.
		PrefsSys.setVisitId("2024-06-01 10:00:00");
		PrefsSys.setShopBarcode(scannedShopBarcode);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponAssignActivity.class);
		intent.putExtra("ShopId", 1001);
		return start(intent);
	}

	/** Scans a code with the screen's scan button: the barcode screen answers with the code read. */
	static void scan(Activity screen, int button, String code) {
		click(screen.findViewById(button));
		// getNextStartedActivityForResult removes the pending start, so each scan answers the
		// capture screen started by this very tap.
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		// The code comes back under the scancode extra, as the capture screen returns it.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("scancode", code));
	}

	@Test
	public void scannedCouponIsActivatedAndKept() throws Exception {
		// a route visit of shop 1001: its display barcode scanned in the barcode step, then the coupon step
		VisitStepActivity step = ShopVisitTest.startVisit();
		// The barcode step runs first, so the shop barcode is already stored when the coupon step
		// checks a coupon against it.
		scan(ShopVisitTest.openStep(step, "门店条码"), R.id.button_bottom_3, "2000000010015");
		CouponAssignActivity assign = ShopVisitTest.openStep(step, "卡券激活");
		scan(assign, R.id.button_inside_2, "C0001");
		waitFor("the activation", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("兑换成功");
			}
		});
		// In the Store, state 1 marks the coupon as activated, and shopId records the shop that
		// activated it.
		assertEquals(1, Store.first("coupons", "code", "C0001").getIntValue("state"));
		assertEquals(1001, Store.first("coupons", "code", "C0001").getIntValue("shopId"));
		// Locally, the coupon is kept under the visit id that this visit stored in PrefsSys.
		assertEquals("C0001", CouponDB.getInstance().getCouponByVisitId(PrefsSys.getVisitId()).get(0));
	}

	/** The text of the dialog shown last ("" while that is the progress dialog). */
	static String dialogText() {
		// The text view is null when no dialog has been shown or when the latest dialog has no
		// text_dialog_text view, as with the progress dialog.
		TextView text = ShadowDialog.getLatestDialog() == null ? null
				: (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_text);
		return text == null ? "" : text.getText().toString();
	}

	@Test
	public void refusedCouponsAreNamedAndNotKept() {
		loginToMain();
		CouponAssignActivity assign = open("2000000010015");
		scan(assign, R.id.button_inside_2, "C0002");
		waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains("已激活");
			}
		});
		scan(assign, R.id.button_inside_2, "C9999");
		waitFor("the second refusal", new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains("不存在");
			}
		});
		// Neither refusal stored a coupon under the visit id.
		assertTrue(CouponDB.getInstance().getCouponByVisitId("2024-06-01 10:00:00").isEmpty());
		// a tap on the "no coupons" row of the empty list is ignored
		assign.didSelectRowAtIndexPath(new YXIndexPath(0, 0));

		// a shop barcode that is not the shop's display barcode
		CouponAssignActivity other = open("2000000099999");
		scan(other, R.id.button_inside_2, "C0001");
		waitFor("the mismatch", new Callable<Boolean>() {
			public Boolean call() {
				return dialogText().contains("门店陈列条码不匹配");
			}
		});
		// C0001 stays at state 0, not activated, because the shop barcode did not match.
		assertEquals(0, Store.first("coupons", "code", "C0001").getIntValue("state"));
	}
}
