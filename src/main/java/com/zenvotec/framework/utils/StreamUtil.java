/*
 * Drains an InputStream into a byte array in 8 KB chunks and can decode the result as UTF-8; the
 * stream is left open for the caller.
 */
package com.zenvotec.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流读取工具
 */
public class StreamUtil {
	public static byte[] inputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		// read blocks until data arrives and returns -1 at end of stream, so with this non-empty
		// buffer the loop ends only at end of stream.
		while ((len = is.read(buffer)) > 0) {
			baos.write(buffer, 0, len);
		}
		return baos.toByteArray();
	}

	public static String inputStreamToString(InputStream is) throws IOException {
		return new String(inputStreamToByteArray(is), "UTF-8");
	}
}
