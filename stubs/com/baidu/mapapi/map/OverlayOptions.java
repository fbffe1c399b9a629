// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): what is drawn on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	int mZIndex;
}
