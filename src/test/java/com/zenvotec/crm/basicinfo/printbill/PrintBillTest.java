/*
 * Prints bills through Robolectric's Bluetooth shadows. pairPrinter enables the adapter, bonds one
 * device and starts a daemon thread that copies every byte written to that device's RFCOMM socket
 * into a shared buffer. Each test then goes from a visit or a delivery to a print button, and
 * print picks the printer in the settings list. print then polls the buffer, decoded as GBK, until
 * the commodity name 冰红茶 appears. The After hook disconnects BluetoothManager so that the next
 * test starts unconnected.
 */
package com.zenvotec.crm.basicinfo.printbill;

import static com.zenvotec.crm.activitiesregistration.ActivitiesRegisterTest.click;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvotec.crm.CrmTestCase;
import com.zenvotec.crm.deliverorder.DeliverOrderTest;
import com.zenvotec.crm.deliverorder.activity.DeliverOrderDetailActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverTaskWaitActivity;
import com.zenvotec.crm.deliverorder.activity.DeliverTerminalDetailActivity;
import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.visit.CheckStoreGroupActivity;
import com.zenvotec.crm.visit.CollectVerticalActivity;
import com.zenvotec.crm.visit.ShopVisitTest;
import com.zenvotec.crm.views.pulllistview.PullToRefreshListView;
import com.zenvotec.framework.bluetooth.BluetoothManager;
import com.zenvotec.framework.bluetooth.BluetoothSettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Bills printed through a paired Bluetooth printer (Robolectric's Bluetooth): a visit's order, a delivery. */
public class PrintBillTest extends CrmTestCase {

	@After
	public void disconnect() {
		BluetoothManager.disconnect();
	}

	/** Pairs a printer and returns what the app sends it. */
	private static ByteArrayOutputStream pairPrinter() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		// The shadow socket's output-stream sink is read here as the bytes the app sends to this
		// device; the random UUID only serves to create the socket that gives access to the sink.
		final InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			try {
				// read returns -1 at the end of the stream, which ends the loop. Each byte is
				// written under the buffer's lock because the test thread reads the buffer while
				// this thread fills it.
				for (int b = sink.read(); b >= 0; b = sink.read()) {
					synchronized (printed) {
						printed.write(b);
					}
				}
			} catch (Exception e) {
				// the printing thread ended
			}
		});
		// A daemon thread, so a reader still blocked in read never keeps the JVM alive after the
		// tests end.
		reader.setDaemon(true);
		reader.start();
		return printed;
	}

	/** Picks the paired printer in the printer settings and returns the bill once its commodity is printed. */
	private static String print(BluetoothSettingActivity settings, ByteArrayOutputStream printed) {
		ListView printers = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		// Position 0 is the single bonded printer; no row view is needed for the click.
		printers.performItemClick(null, 0, 0);
		waitFor("the bill on the printer", () -> {
			synchronized (printed) {
				// Decoded as GBK under the same lock the reader takes. The commodity name showing
				// up means the bill's body has reached the printer.
				return new String(printed.toByteArray(), Charset.forName("GBK")).contains("冰红茶");
			}
		});
		// Decoded once more after the wait, so bytes that arrived after the match are included.
		return new String(printed.toByteArray(), Charset.forName("GBK"));
	}

	@Test
	public void theVisitOrderBillGoesToThePrinter() throws Exception {
		ByteArrayOutputStream printed = pairPrinter();
		// the order step of a route visit of shop 1001 prints from its order summary
		CheckStoreGroupActivity order = ShopVisitTest.order(ShopVisitTest.startVisit());
		// Turning to page 1 creates the summary activity that the local activity manager holds
		// under the tag test2.
		order.pageChanged(1);
		CollectVerticalActivity summary = (CollectVerticalActivity) order.getLocalActivityManager().getActivity("test2");
		// The summary's bottom button starts the printer settings screen, which next returns.
		click(summary.findViewById(R.id.button_bottom_1));
		String bill = print(next(summary), printed);
		assertTrue(bill, bill.contains("华联超市中山路店"));
	}

	@Test
	public void theDeliveryBillGoesToThePrinter() throws Exception {
		ByteArrayOutputStream printed = pairPrinter();
		DeliverTaskWaitActivity wait = DeliverOrderTest.waitingTasks();
		ListView tasks = ((PullToRefreshListView) wait.findViewById(R.id.listview_result)).getRefreshableView();
		// Opens the terminal details of the first waiting task.
		DeliverOrderTest.rows(tasks).getView(0, null, tasks).findViewById(R.id.tv_deliver_task_check_detail).performClick();
		DeliverTerminalDetailActivity terminals = next(wait);
		DeliverOrderDetailActivity detail = DeliverOrderTest.orderDetail(terminals, 1);
		detail.findViewById(R.id.btn_order_3).performClick();
		String bill = print(next(detail), printed);
		// The delivery bill must carry its heading as well as the shop name.
		assertTrue(bill, bill.contains("青岛顺达商贸 配送单"));
		assertTrue(bill, bill.contains("华联超市中山路店"));
	}
}
