/*
 * Keeps the battery level in PrefsSys current as a percentage by listening for battery-change
 * broadcasts. The static receiver makes repeated start calls register only once.
 */
package com.zenvotec.framework.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zenvotec.framework.preferences.PrefsSys;

/**
 * 电池电量监听：电量百分比存入 PrefsSys
 */
public class Power {
	private static BroadcastReceiver mReceiver = null;

	public static void startBatteryReceiver(Context context) {
		if (mReceiver != null) {
			return;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				if (level >= 0 && scale > 0) {
					// Integer division: level 45 of scale 50 gives 90, and 1 of 3 gives 33. A
					// missing level (-1) or a non-positive scale leaves the stored value
					// unchanged.
					PrefsSys.setBatteryLevel(level * 100 / scale);
				}
			}
		};
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right after
		// registering.
		context.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
}
