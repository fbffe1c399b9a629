// Stand-in for the Baidu map SDK offline maps (com.baidu.mapapi.map.offline): the local state of one city.
package com.baidu.mapapi.map.offline;

import com.baidu.mapapi.model.LatLng;

public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;

	public int cityID;
	public int status;
	public int ratio;
	public LatLng geoPt;
}
