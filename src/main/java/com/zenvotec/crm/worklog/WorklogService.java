/*
 * Uploads one day's log file in the background with a private UpWorkLogProtocol. onStartCommand
 * picks the day: either the Date extra, or, when the prev-log flag is 1, the latest earlier day
 * found by getPrevLogDate. upload reads that file and sends it. The Informer clears the flag only
 * after a confirmed upload of a previous day. onDestroy stops any request still in progress.
 */
package com.zenvotec.crm.worklog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.zenvotec.crm.common.Constant;
import com.zenvotec.crm.declareaffair.DnAck;
import com.zenvotec.framework.common.AppType;
import com.zenvotec.framework.common.Informer;
import com.zenvotec.framework.common.ParserByte;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.http.HttpProtocol;
import com.zenvotec.framework.network.NetWork;
import com.zenvotec.framework.preferences.PrefsSys;
import com.zenvotec.framework.utils.GpsUtils;
import com.zenvotec.framework.utils.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传服务：
 * 带 "Date"（yyyy-MM-dd）启动时上传那天的日志（服务器要求）；
 * PrefsSys.getUpPrevLog() 为 1 时（新的一天首次启动）上传今天之前最近一天的日志，成功后清零
 */
public class WorklogService extends Service {
	private static final String TAG = WorklogService.class.getSimpleName();
	private final UpWorkLogProtocol mProtocol = new UpWorkLogProtocol();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky restart can deliver a null intent, which is handled the same as having no Date
		// extra.
		String date = intent == null ? null : intent.getStringExtra("Date");
		boolean isPrevLog = false;
		if (date == null && PrefsSys.getUpPrevLog() == 1) {
			date = getPrevLogDate();
			isPrevLog = true;
			// No earlier log file exists, so the flag is cleared to avoid searching again on the
			// next start.
			if (date == null) {
				PrefsSys.setUpPrevLog(0);
			}
		}
		// Without a network nothing is sent and the flag stays set, so a later start retries.
		if (date != null && NetWork.isNetWorkConnected()) {
			upload(date, isPrevLog);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mProtocol.stop();
		super.onDestroy();
	}

	/** 今天之前最近一天有日志的日期 */
	private String getPrevLogDate() {
		String today = GpsUtils.getDate();
		String result = null;
		File[] files = new File(Constant.FILE_LOG_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				// Keeps only names of 14 characters ending in ".log", which is a 10-character date
				// plus the 4-character suffix.
				if (name.length() == 14 && name.endsWith(".log")) {
					String date = name.substring(0, 10);
					// Plain string comparison orders yyyy-MM-dd dates correctly, so the loop keeps
					// the largest date earlier than today.
					if (date.compareTo(today) < 0 && (result == null || date.compareTo(result) > 0)) {
						result = date;
					}
				}
			}
		}
		return result;
	}

	private void upload(final String date, final boolean isPrevLog) {
		File file = new File(WorklogManage.getLogPath(date));
		// A missing or unreadable file still sends a request, with an empty log string.
		String log = "";
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				log = new String(StreamUtil.inputStreamToByteArray(fis), "UTF-8");
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mProtocol.start(date, log, new Informer() {
			@Override
			public void informer(int msg, AppType obj) throws IOException {
				// Success needs both a message of 1 and a DnAck whose ack is 1; anything else is
				// only logged.
				boolean ok = msg == 1 && obj instanceof DnAck && ((DnAck) obj).getAck() == 1;
				YXLog.i(TAG, "upload log " + date + " " + (ok ? "ok" : "fail " + msg));
				// Uploads started by the Date extra never touch the flag.
				if (ok && isPrevLog) {
					PrefsSys.setUpPrevLog(0);
				}
			}
		});
	}

	/**
	 * 上传一天的日志 {"date":日期,"log":日志内容}，应答 DnWorkLog {"ack":1}
	 */
	private static class UpWorkLogProtocol extends HttpProtocol {
		private static final String UP = "UpWorkLog";
		private static final String DN = "DnWorkLog";
		private static final int MONITOR_TIME = 60;

		boolean start(String date, String log, Informer informer) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("date", date);
				obj.put("log", log);
				setMonitorTime(MONITOR_TIME);
				return doRequest(UP, obj, 3, MONITOR_TIME, new ResultParser(), informer);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		void stop() {
			stopRequest();
		}

		private class ResultParser extends ParserByte<DnAck> {
			@Override
			public DnAck parse(byte[] data) throws IOException {
				DnAck result = null;
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				int len;
				// Same reply layout as the other protocols: byte 1, a name length from 1 to 100,
				// the name DnWorkLog, then the JSON data; otherwise the result is null and the ack
				// type is 2.
				if (bais.read() == 1 && (len = bais.read()) > 0 && len <= 100) {
					byte[] name = new byte[len];
					bais.read(name);
					if (EncodingUtils.getString(name, "GBK").trim().equals(DN)) {
						String str = getDataStr(bais);
						if (str != null) {
							result = JSON.parseObject(str, DnAck.class);
						}
					}
				}
				bais.close();
				setAckType(result != null ? 1 : 2);
				return result;
			}
		}
	}
}
