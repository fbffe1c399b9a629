/*
 * Displays live GPS status from the shared GpsLocation instance. A listener is added in onResume
 * and removed in onPause, and it calls showStatus on every event, so the screen updates only while
 * visible. showStatus rewrites every field each time from the current values.
 */
package com.zenvotec.crm.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.crm.jp.R;
import com.zenvotec.crm.views.UniversalUIActivity;
import com.zenvotec.crm.views.YXOnClickListener;
import com.zenvotec.framework.gps.GpsLocation;
import com.zenvotec.framework.gps.GpsLocationListener;
import com.zenvotec.framework.gps.GpsSatelliteInfo;

//卫星状态：可见与参与定位的卫星数、定位状态、时间、位置、海拔、速度、PDOP
public class SatelliteStatusActivity extends UniversalUIActivity {

	private GpsLocationListener mGpsListener = new GpsLocationListener() {
		@Override
		public void onEvent(int vID) {
			showStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutAndTitle(R.layout.tools_satellite_status_activity, R.string.tools_toolsactivity_satellite_status, 0, new YXOnClickListener() {
			@Override
			public void onNewClick(View v) {
				SatelliteStatusActivity.this.finish();
			}
		}, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GpsLocation.getInstance().addEventListener(mGpsListener);
		// Drawn once right away so the screen is filled before the first event arrives.
		showStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GpsLocation.getInstance().removeEventListener(mGpsListener);
	}

	private void showStatus() {
		GpsLocation gps = GpsLocation.getInstance();
		boolean isEnable = GpsLocation.isAvailable(this);
		// The warning text is shown only when GPS is unavailable.
		findViewById(R.id.text_gps_enable).setVisibility(isEnable ? View.GONE : View.VISIBLE);
		int satelliteNum = 0;
		// The visible count is the number of non-null satellites with a PRN above 0. The tracked
		// count comes straight from getNumOfUsedInFix.
		for (GpsSatelliteInfo info : gps.getSatellites()) {
			if (info != null && info.getPrn() > 0) {
				satelliteNum++;
			}
		}
		setText(R.id.text_satellite_num, satelliteNum + getString(R.string.tools_satellitestatusactivity_satellite));
		setText(R.id.text_satellite_trace, gps.getNumOfUsedInFix() + getString(R.string.tools_satellitestatusactivity_satellite));
		int status = gps.getLocationStatus();
		// Status 1, 2 and 3 each pick their own label; any other value falls back to the invalid
		// label.
		int fixText = R.string.tools_satellitestatusactivity_unvalid;
		if (status == 1) {
			fixText = R.string.tools_satellitestatusactivity_none;
		} else if (status == 2) {
			fixText = R.string.tools_satellitestatusactivity_2D;
		} else if (status == 3) {
			fixText = R.string.tools_satellitestatusactivity_3D;
		}
		setText(R.id.text_satellite_fix, getString(fixText));
		if (gps.isFixed()) {
			// The GPS time string is split at spaces into date and time. With no space, the time
			// field is left empty.
			String[] time = gps.getGpsTimeString().split(" ");
			setText(R.id.text_satellite_date, time[0]);
			setText(R.id.text_satellite_time, time.length > 1 ? time[1] : "");
			setText(R.id.text_satellite_pdop, gps.getPDOP());
			setText(R.id.text_satellite_height, gps.getAltitude() + getString(R.string.tools_satellitestatusactivity_metre));
			setText(R.id.text_satellite_speed, gps.getSpeed() + getString(R.string.tools_satellitestatusactivity_metre) + "/s");
			// The raw value is divided by 1024, then by 3600, and shown with six decimals; for
			// example, 110592000 gives 30.000000.
			setText(R.id.text_satellite_lat, String.format("%.6f", gps.getLatitude(false) / 1024.0 / 3600.0)
					+ getString(R.string.tools_satellitestatusactivity_degree));
			setText(R.id.text_satellite_lon, String.format("%.6f", gps.getLongitude(false) / 1024.0 / 3600.0)
					+ getString(R.string.tools_satellitestatusactivity_degree));
		} else {
			// Without a fix, every position field is cleared so old values do not stay on screen.
			int[] ids = {R.id.text_satellite_date, R.id.text_satellite_time, R.id.text_satellite_pdop, R.id.text_satellite_height,
					R.id.text_satellite_speed, R.id.text_satellite_lat, R.id.text_satellite_lon};
			for (int id : ids) {
				setText(id, "");
			}
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
