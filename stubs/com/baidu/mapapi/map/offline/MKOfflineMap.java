// Stand-in for the Baidu map SDK offline maps (com.baidu.mapapi.map.offline). There is no map data to fetch:
// the city list is the stand-in's own small table, and a started download advances 25% per step on the main
// thread until it is finished, reporting TYPE_DOWNLOAD_UPDATE with the city id at each step. The local
// state lives for the process, shared by all instances, as the SDK's own store would.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int STEP = 25;
	private static final long STEP_TIME = 200;
	// 城市：id, 名称, 所属省id(0为直辖市), 大小(K), 纬度, 经度
	private static final Object[][] CITIES = {
		{131, "北京市", 0, 62000, 39.915, 116.404},
		{289, "上海市", 0, 48000, 31.230, 121.474},
		{-19, "福建省", 0, 0, 0.0, 0.0},
		{300, "福州市", -19, 21000, 26.074, 119.296},
		{194, "厦门市", -19, 15000, 24.480, 118.089},
		{-7, "广东省", 0, 0, 0.0, 0.0},
		{257, "广州市", -7, 40000, 23.129, 113.264},
		{340, "深圳市", -7, 38000, 22.543, 114.058},
	};
	private static final Map<Integer, MKOLUpdateElement> sLocal = new LinkedHashMap<Integer, MKOLUpdateElement>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKOfflineMapListener mListener;

	public boolean init(MKOfflineMapListener listener) {
		mListener = listener;
		return true;
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Built from the fixed CITIES table on each call, where the SDK lists the cities its server
	 * offers.
	 */
	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Object[] c : CITIES) {
			int pId = (Integer) c[2];
			MKOLSearchRecord rec = record(c);
			if (pId == 0) {
				list.add(rec);
			} else {
				for (MKOLSearchRecord p : list) {
					if (p.cityID == pId) {
						if (p.childCities == null) {
							p.childCities = new ArrayList<MKOLSearchRecord>();
						}
						p.childCities.add(rec);
						p.size += rec.size;
					}
				}
			}
		}
		return list;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		synchronized (sLocal) {
			return sLocal.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(sLocal.values());
		}
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		synchronized (sLocal) {
			return sLocal.get(cityId);
		}
	}

	public boolean start(final int cityId) {
		Object[] c = find(cityId);
		if (c == null || (Integer) c[3] == 0) {
			return false;
		}
		synchronized (sLocal) {
			MKOLUpdateElement e = sLocal.get(cityId);
			if (e == null) {
				e = new MKOLUpdateElement();
				e.cityID = cityId;
				e.geoPt = new LatLng((Double) c[4], (Double) c[5]);
				sLocal.put(cityId, e);
			}
			if (e.status == MKOLUpdateElement.FINISHED) {
				return true;
			}
			e.status = MKOLUpdateElement.DOWNLOADING;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				step(cityId, this);
			}
		}, STEP_TIME);
		return true;
	}

	public boolean pause(int cityId) {
		synchronized (sLocal) {
			MKOLUpdateElement e = sLocal.get(cityId);
			if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
				return false;
			}
			e.status = MKOLUpdateElement.SUSPENDED;
		}
		return true;
	}

	//导入已下载完成的离线包，返回城市数
	public int importOfflineData() {
		int count = 0;
		synchronized (sLocal) {
			for (MKOLUpdateElement e : sLocal.values()) {
				if (e.status == MKOLUpdateElement.FINISHED) {
					count++;
				}
			}
		}
		return count;
	}

	private void step(int cityId, Runnable self) {
		boolean more;
		synchronized (sLocal) {
			MKOLUpdateElement e = sLocal.get(cityId);
			if (e == null || e.status != MKOLUpdateElement.DOWNLOADING) {
				return;
			}
			// Progress is timed rather than downloaded: 25 per 200 ms step, so a city reaches 100
			// after four steps, about 800 ms.
			e.ratio = Math.min(100, e.ratio + STEP);
			if (e.ratio == 100) {
				e.status = MKOLUpdateElement.FINISHED;
			}
			more = e.ratio < 100;
		}
		if (mListener != null) {
			mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
		}
		if (more) {
			mHandler.postDelayed(self, STEP_TIME);
		}
	}

	private static Object[] find(int cityId) {
		for (Object[] c : CITIES) {
			if ((Integer) c[0] == cityId) {
				return c;
			}
		}
		return null;
	}

	private static MKOLSearchRecord record(Object[] c) {
		MKOLSearchRecord rec = new MKOLSearchRecord();
		rec.cityID = (Integer) c[0];
		rec.cityName = (String) c[1];
		rec.cityType = (Integer) c[2] == 0 && (Integer) c[3] == 0 ? 1 : 2;
		rec.size = (Integer) c[3] * 1024;
		return rec;
	}
}
