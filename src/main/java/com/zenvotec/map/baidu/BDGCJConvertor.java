/*
 * Converts GCJ-02 coordinates to BD-09 by scaling the radius and rotating the angle of the (lon,
 * lat) point, then adding fixed offsets; both input and output give latitude first.
 */
package com.zenvotec.map.baidu;

//火星坐标(GCJ-02)与百度坐标(BD-09)的转换
public class BDGCJConvertor {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * GCJ-02转为BD-09
	 * @return [0]纬度 [1]经度
	 */
	public static double[] bd_encrypt(double lat, double lon) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
		return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
	}
}
