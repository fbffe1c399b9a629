/*
 * Static helpers over java.io.File for existence checks, directory creation, deletion, permission
 * bits and byte-for-byte copying.
 */
package com.zenvotec.framework.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与目录操作
 */
public class FileManager {
	public static boolean fileIsExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		// Also returns true when the directory already exists.
		return dir.exists() || dir.mkdirs();
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	/**
	 * 修改文件权限，mode 为八进制串如 "700"（只区分属主与其他用户）
	 */
	public static boolean changeMod(String mode, String path) {
		File file = new File(path);
		// Only a three-digit mode is accepted, and the middle digit is ignored below.
		if (!file.exists() || mode == null || mode.length() != 3) {
			return false;
		}
		int owner = mode.charAt(0) - '0';
		int others = mode.charAt(2) - '0';
		// Bits for others are set first with ownerOnly false, which touches every user, and the
		// owner bits then override them; e.g. "750" clears everything for all users, then grants
		// the owner read, write and execute.
		boolean ok = file.setReadable((others & 4) != 0, false) && file.setWritable((others & 2) != 0, false)
				&& file.setExecutable((others & 1) != 0, false);
		ok &= file.setReadable((owner & 4) != 0, true) && file.setWritable((owner & 2) != 0, true) && file.setExecutable((owner & 1) != 0, true);
		return ok;
	}

	public static boolean copyFile(String src, String dst) throws IOException {
		File srcFile = new File(src);
		if (!srcFile.exists()) {
			return false;
		}
		File dstFile = new File(dst);
		if (dstFile.getParentFile() != null) {
			// Missing parent directories of the target are created first.
			dstFile.getParentFile().mkdirs();
		}
		InputStream is = new FileInputStream(srcFile);
		try {
			OutputStream os = new FileOutputStream(dstFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				// The nested finally blocks close output before input, and any IOException reaches
				// the caller.
				return true;
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
