/*
 * Lists the bonded devices of the default adapter. On a tap it connects to the chosen one on a
 * worker thread and sends the intent's text, then a caption, the dot data of the image and
 * trailing blank lines. The result is toasted on the UI thread, and the screen closes only when
 * the connection succeeded.
 */
package com.zenvotec.framework.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotec.crm.photomanage.PhotoUtil;
import com.zenvotec.crm.views.WarningView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择已配对的蓝牙打印机并连接；连接成功后打印调用者传入的 "String" 文本及 "ImagePath" 签名图片
 */
public class BluetoothSettingActivity extends Activity {
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择打印机");
		ListView listView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有已配对的蓝牙打印机，请先在系统设置中配对");
		List<String> names = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			// A missing or switched-off adapter leaves the list empty, so the hint text is shown
			// instead.
			if (adapter != null && adapter.isEnabled()) {
				for (BluetoothDevice device : adapter.getBondedDevices()) {
					mDevices.add(device);
					names.add(device.getName() + "\n" + device.getAddress());
				}
			}
		} catch (SecurityException e) {
			// Dropping partly collected devices makes a permission failure show the same empty
			// hint.
			mDevices.clear();
		}
		if (mDevices.isEmpty()) {
			setContentView(empty);
			return;
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mDevices because names was filled in the same order.
				connectAndPrint(mDevices.get(position));
			}
		});
		setContentView(listView);
	}

	private void connectAndPrint(final BluetoothDevice device) {
		final String text = getIntent().getStringExtra("String");
		final String imagePath = getIntent().getStringExtra("ImagePath");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// connect blocks, hence the worker thread; ok reflects only the connection, not
				// whether the later writes succeeded.
				final boolean ok = BluetoothManager.connect(device);
				if (ok) {
					if (text != null) {
						BluetoothManager.bluetoothPrintData(BluetoothSettingActivity.this, text);
					}
					if (imagePath != null) {
						ArrayList<byte[]> image = PhotoUtil.getInstance().getBitmapDotData(imagePath);
						// A null image result also skips the caption, so no heading is printed
						// without its image.
						if (image != null) {
							BluetoothManager.bluetoothPrintData(BluetoothSettingActivity.this, "客户签名：\n");
							BluetoothManager.bluetoothPrintImage(BluetoothSettingActivity.this, image);
							BluetoothManager.bluetoothPrintData(BluetoothSettingActivity.this, "\n\n");
						}
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new WarningView().toast(BluetoothSettingActivity.this, ok ? "已发送到打印机" : "连接打印机失败");
						if (ok) {
							finish();
						}
					}
				});
			}
		}).start();
	}
}
