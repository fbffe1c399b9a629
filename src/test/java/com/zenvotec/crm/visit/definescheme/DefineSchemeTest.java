/*
 * Tests a self-defined form opened from the M_F_ZDYBD menu tile, following it from the route
 * activity to the form, the local visit table and the server-side store. `open` collects the
 * form's text fields in layout order, and each test fills them by index. Saving records a visit
 * for today. `upload` then finds the started VisitService intent and runs that service by hand,
 * keeping it in `service` so the refused-upload test can poll its run flag. Server results are
 * checked through `Store` queries, and polling `waitFor` calls wait out the asynchronous upload.
 */
package com.zenvotec.crm.visit.definescheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.MainTabActivity;
import com.zenvotec.crm.common.Config;
import com.zenvotec.crm.common.UploadService;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visit.VisitService;
import com.zenvotec.crm.visit.VisitedShopDB;
import com.zenvotec.crm.visit.VisitedShopInfo;
import com.zenvotec.framework.utils.GpsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.InspectHandlers;
import server.Store;

/** A self-defined form filled from its menu tile, kept as a visit and uploaded by the visit service. */
public class DefineSchemeTest extends CrmTestCase {

	/**
	 * Walks the view tree depth first and appends every EditText in child order, so index 0 is the
	 * first field laid out and index 1 the second; views that are neither EditText nor ViewGroup
	 * are skipped.
	 */
	static void edits(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				edits(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Logs in, opens the tile's route activity and follows it to the form. It then idles the main
	 * looper for one simulated second so posted work runs before the fields under sv_view are
	 * gathered into the caller's list.
	 */
	private DefineSchemeActivity open(List<EditText> fields) {
		MainTabActivity main = loginToMain();
		DefineTransparentActivity route = openTile(main, "M_F_ZDYBD");
		DefineSchemeActivity form = next(route);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		edits(form.findViewById(R.id.sv_view), fields);
		return form;
	}

	@Test
	public void formIsSavedAndUploaded() {
		List<EditText> fields = new ArrayList<EditText>();
		DefineSchemeActivity form = open(fields);
		// The scheme shown has exactly two fields, which the tests below fill by position.
		assertEquals(2, fields.size());
		fields.get(0).setText("陈列检查");
		fields.get(1).setText("12");
		form.findViewById(R.id.button_bottom_4).performClick();
		assertTrue(form.isFinishing());
		// The stored visit type is compared as the ordinal of Config.VisitType.ZDYBD.
		assertEquals(Config.VisitType.ZDYBD.ordinal(), today().get(0).getVisitType());
		upload();
		// The upload is asynchronous, so this polls the store until exactly one visit of type 3
		// has arrived.
		waitFor("the uploaded form", new Callable<Boolean>() {
			public Boolean call() {
				return Store.find(InspectHandlers.VISITS, "visitType", 3).size() == 1;
			}
		});
		JSONObject visit = Store.find(InspectHandlers.VISITS, "visitType", 3).getJSONObject(0);
		assertEquals(101, visit.getIntValue("userId"));
		assertEquals(1, visit.getIntValue("schemeId"));
		assertEquals("陈列检查", visit.getJSONArray("defined").getJSONObject(0).getString("value"));
		assertEquals("12", visit.getJSONArray("defined").getJSONObject(1).getString("value"));
	}

	@Test
	public void mustFieldIsRequired() {
		List<EditText> fields = new ArrayList<EditText>();
		DefineSchemeActivity form = open(fields);
		// Only the second field is filled, so saving shows the required-field toast, the form
		// stays open and no visit is stored for today.
		fields.get(1).setText("3");
		form.findViewById(R.id.button_bottom_4).performClick();
		assertEquals("请填写工作内容", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(0, today().size());
	}

	@Test
	public void refusedFormStaysQueued() {
		List<EditText> fields = new ArrayList<EditText>();
		DefineSchemeActivity form = open(fields);
		fields.get(0).setText("陈列检查");
		form.findViewById(R.id.button_bottom_4).performClick();
		// The server store's formschemes table is emptied after saving but before uploading, so
		// the upload of this visit is refused.
		Store.table("formschemes").clear();
		upload();
		waitFor("the refused upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Reads UploadService's private mRunFlag from the started service and stops
				// waiting once it is false, meaning the upload pass has ended.
				java.lang.reflect.Field running = UploadService.class.getDeclaredField("mRunFlag");
				running.setAccessible(true);
				return !running.getBoolean(service);
			}
		});
		assertEquals(0, Store.find(InspectHandlers.VISITS, "visitType", 3).size());
		// The refused visit is still counted as unsent in the local database.
		assertEquals(1, VisitedShopDB.getInstance().getUnsendVisitedShopNum());
	}

	/**
	 * Set by upload and read by the poll in refusedFormStaysQueued.
	 */
	private VisitService service;

	/**
	 * Drains the started-service queue until it reaches the VisitService intent. If the queue runs
	 * out first, the null intent throws inside the loop. The service is then created and started
	 * with start id 1.
	 */
	private void upload() {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!VisitService.class.getName().equals(intent.getComponent().getClassName()));
		service = Robolectric.buildService(VisitService.class, intent).create().startCommand(0, 1).get();
	}

	/**
	 * Today's visits, keyed by the date string from GpsUtils.getDate.
	 */
	private static List<VisitedShopInfo> today() {
		return VisitedShopDB.getInstance().getAllVisitedShopInfo(GpsUtils.getDate());
	}
}
