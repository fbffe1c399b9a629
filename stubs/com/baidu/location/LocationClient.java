// Stand-in for the Baidu location SDK (com.baidu.location), a device: it locates nothing itself. On start()
// and on each requestLocation() it reports, on the main thread, the position held by the setting
// "baidu.location" (a system property, which a test may set): "lat,lon[,province,city,district,address]"
// in degrees. With no setting it reports a failed fix (TypeServerError).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String SETTING = "baidu.location";

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/**
	 * A fixed text, where the SDK returns its own version.
	 */
	public String getVersion() {
		return "stand-in 1.0";
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * @return 0 when a report is queued, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = readSetting();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation readSetting() {
		String value = System.getProperty(SETTING, "");
		String[] parts = value.split(",", 6);
		try {
			if (parts.length >= 2) {
				double lat = Double.parseDouble(parts[0].trim());
				double lon = Double.parseDouble(parts[1].trim());
				String province = parts.length > 2 ? parts[2].trim() : "";
				String city = parts.length > 3 ? parts[3].trim() : "";
				String district = parts.length > 4 ? parts[4].trim() : "";
				String addr = parts.length > 5 && mOption.mIsNeedAddress ? parts[5].trim() : "";
				// The type follows setOpenGps alone, where the SDK reports GPS only when
				// satellites actually gave the position.
				int type = mOption.mOpenGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
				return new BDLocation(type, lat, lon, province, city, district, addr);
			}
		} catch (NumberFormatException e) {
			// falls through to a failed fix
		}
		return new BDLocation(BDLocation.TypeServerError, 0, 0, "", "", "", "");
	}
}
