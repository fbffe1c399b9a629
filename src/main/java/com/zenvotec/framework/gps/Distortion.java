/*
 * Loads the native engine library when the class initializes. The wgtochina body lives there and
 * takes a DistortionResult plus int arguments.
 */
package com.zenvotec.framework.gps;

class Distortion {
	static {
        System.loadLibrary("engine");
    }

    // 坐标纠偏，由原生库 engine 实现
    static final native void wgtochina(DistortionResult result, int src_longitude, int src_latitude, 
    		   int unit_lon_offset, int unit_wlat_offset, int unit_clon_offset, int unit_clat_offset);
}
