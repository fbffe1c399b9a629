/*
 * Inflates a whole GZIP payload in memory; GZIPInputStream reads the header when constructed, so
 * data that is not GZIP throws IOException there.
 */
package com.zenvotec.framework.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 下行数据解压（GZIP）
 */
public class Zip {
	public static byte[] unZip(byte[] data) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		byte[] result = StreamUtil.inputStreamToByteArray(gis);
		gis.close();
		return result;
	}
}
