// Stand-in for the Baidu map SDK offline maps (com.baidu.mapapi.map.offline): a province or city that has
// an offline map.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int cityType;	//0全国 1省 2城市
	public int size;	//字节
	public ArrayList<MKOLSearchRecord> childCities;
}
