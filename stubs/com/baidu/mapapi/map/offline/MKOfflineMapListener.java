// Stand-in for the Baidu map SDK offline maps (com.baidu.mapapi.map.offline): download progress callback.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
