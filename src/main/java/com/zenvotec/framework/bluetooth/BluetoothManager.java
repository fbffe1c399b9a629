/*
 * Holds one process-wide printer connection in static fields and sends raw bytes over it. connect
 * replaces any earlier link. All sending goes through the synchronized write, which refuses to
 * send without a connected socket and drops the link on any I/O error, so callers must connect
 * again before printing more.
 */
package com.zenvotec.framework.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.zenvotec.framework.debug.YXLog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 蓝牙打印机连接（串口 SPP）与打印数据发送；文本以 GBK 发送
 */
public class BluetoothManager {
	private static final String TAG = BluetoothManager.class.getSimpleName();
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Shared by all callers; it is set together with mOutputStream only after socket.connect()
	 * succeeds, and disconnect clears both together.
	 */
	private static BluetoothSocket mSocket = null;
	private static OutputStream mOutputStream = null;

	/**
	 * 连接打印机（阻塞，须在后台线程调用）
	 */
	public static synchronized boolean connect(BluetoothDevice device) {
		disconnect();
		try {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mSocket = socket;
			mOutputStream = socket.getOutputStream();
			return true;
		} catch (IOException | SecurityException e) {
			YXLog.e(TAG, "connect printer failed: " + e);
			disconnect();
			return false;
		}
	}

	public static synchronized void disconnect() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The fields are cleared even when close throws, so isBluetoothConnected reports false
		// afterwards.
		mSocket = null;
		mOutputStream = null;
	}

	public static synchronized boolean isBluetoothConnected() {
		return mSocket != null && mSocket.isConnected() && mOutputStream != null;
	}

	private static synchronized boolean write(byte[] data) {
		if (!isBluetoothConnected()) {
			return false;
		}
		try {
			mOutputStream.write(data);
			mOutputStream.flush();
			return true;
		} catch (IOException e) {
			YXLog.e(TAG, "print failed: " + e);
			disconnect();
			return false;
		}
	}

	public static boolean bluetoothPrintData(Context context, String data) {
		try {
			return write(data.getBytes("GBK"));
		} catch (IOException e) {
			return false;
		}
	}

	/** 打印点阵图像（每项为一行打印指令） */
	public static boolean bluetoothPrintImage(Context context, ArrayList<byte[]> image) {
		for (byte[] line : image) {
			// Lines are sent in order; the first failed line stops the loop and the rest of the
			// image is not sent.
			if (!write(line)) {
				return false;
			}
		}
		return true;
	}
}
