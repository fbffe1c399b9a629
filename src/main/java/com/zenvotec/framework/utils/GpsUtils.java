/*
 * Collects static helpers for dates, strings, prices, bytes, pinyin initials and display units.
 * The current time comes from now(), which adds the offset that setDifferTime stores in PrefsSys,
 * so getDate, getDateTime and the other current-time getters follow server time while
 * getSystemDate uses the device clock. Date strings are read by parse, which tries three patterns
 * strictly and returns 0 on failure; several callers treat 0 as "use now". Prices are kept as long
 * cents and converted with BigDecimal.
 */
package com.zenvotec.framework.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.Settings;

import com.zenvotec.crm.CrmApplication;
import com.zenvotec.framework.debug.YXLog;
import com.zenvotec.framework.preferences.PrefsSys;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具：日期时间（按服务器时间校正）、字符串与数组转换、价格、字节序、拼音首字母等
 */
public class GpsUtils {
	private static final String TAG = GpsUtils.class.getSimpleName();
	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_DATETIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, which runs from 1 for Sunday to 7 for Saturday.
	 */
	private static final String[] WEEKDAY_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	/** GB2312 一级汉字各拼音首字母的区位码起点 */
	private static final int[] GB_SEC_POS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * One entry fewer than GB_SEC_POS: letter k covers positions from GB_SEC_POS[k] up to but not
	 * including GB_SEC_POS[k + 1], so the last start value only closes the final range.
	 */
	private static final char[] GB_FIRST_LETTER = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'W', 'X', 'Y', 'Z' };

	// ---------------- 时间 ----------------

	private static long now() {
		// Example: if the recorded server time was 5000 ms ahead of the device, every corrected
		// time is 5 s later than System.currentTimeMillis().
		return System.currentTimeMillis() + PrefsSys.getDifferTime();
	}

	private static String format(String pattern, long time) {
		// A new SimpleDateFormat on every call, because the class is not thread-safe; formatting
		// uses the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss / yyyy-MM-dd HH:mm / yyyy-MM-dd，失败返回 0
	 */
	private static long parse(String str) {
		if (str == null) {
			return 0;
		}
		String s = str.trim();
		String[] patterns = { FORMAT_DATETIME, "yyyy-MM-dd HH:mm", FORMAT_DATE };
		for (String p : patterns) {
			// Skips the patterns the input is too short for: at least 17 characters are needed for
			// the full date-time, 14 for minutes and 8 for a date.
			if (s.length() >= p.length() - 2) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(p, Locale.CHINA);
					// Non-lenient, so out-of-range fields such as month 13 fail instead of rolling
					// over.
					sdf.setLenient(false);
					// parse reads from the start and ignores trailing text, so the longer patterns
					// are tried first; "2024-03-01 08:30" fails the seconds pattern and matches
					// the minutes one.
					return sdf.parse(s).getTime();
				} catch (ParseException e) {
					// 尝试下一种格式
				}
			}
		}
		return 0;
	}

	/**
	 * 按服务器时间设置本机时间（需系统权限，失败时只记录时间差）
	 */
	public static void setSystemTime(String dateTime) {
		long time = parse(dateTime);
		// setCurrentTimeMillis normally needs system privileges; a failure is only logged.
		if (time > 0) {
			try {
				SystemClock.setCurrentTimeMillis(time);
			} catch (Exception e) {
				YXLog.w(TAG, "setSystemTime: " + e);
			}
		}
	}

	/**
	 * 记录服务器时间与本机时间之差，此后的日期时间均按服务器时间计算
	 */
	public static void setDifferTime(String dateTime) {
		long time = parse(dateTime);
		if (time > 0) {
			// Offset is server time minus device time: a server time of 12:00:10 read when the
			// device shows 12:00:00 stores 10000, which now() then adds.
			PrefsSys.setDifferTime(time - System.currentTimeMillis());
		}
	}

	public static String getDate() {
		return format(FORMAT_DATE, now());
	}

	public static String getWorkDate() {
		return getDate();
	}

	/** 本机日期（不做校正） */
	public static String getSystemDate() {
		return format(FORMAT_DATE, System.currentTimeMillis());
	}

	public static String getDateTime() {
		return format(FORMAT_DATETIME, now());
	}

	/** 当前时分 HH:mm */
	public static String getDTime() {
		return format("HH:mm", now());
	}

	/** 到毫秒的时间串 yyyyMMddHHmmssSSS */
	public static String getMilliTime() {
		return format("yyyyMMddHHmmssSSS", now());
	}

	public static long getCurDateLong() {
		return now();
	}

	public static String dateLong2String(long time) {
		return format(FORMAT_DATE, time);
	}

	public static long dateString2Long(String str) {
		return parse(str);
	}

	/** 只取日期部分 */
	public static long dateString2Long2(String str) {
		// Keeping only the first 10 characters drops the time, so "2024-03-01 08:30:00" gives that
		// day's midnight.
		if (str != null && str.trim().length() > 10) {
			str = str.trim().substring(0, 10);
		}
		return parse(str);
	}

	public static boolean isToday(String dateTime) {
		// Prefix comparison against the corrected date, so both date-only and date-time strings of
		// today match.
		return dateTime != null && dateTime.trim().startsWith(getDate());
	}

	/**
	 * 日期串转 {年,月,日}（月份从1开始），空串取今天
	 */
	public static int[] getDateBytes(String date) {
		Calendar c = Calendar.getInstance();
		long time = parse(date);
		// Null or unparseable input falls back to the corrected current time; the month gets +1
		// because Calendar.MONTH is zero-based.
		c.setTimeInMillis(time > 0 ? time : now());
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	public static int[] getCurDateBytes() {
		return getDateBytes(null);
	}

	public static int[] getCurDateBytes(String date) {
		return getDateBytes(date);
	}

	/**
	 * 日期时间串转 {年,月,日,时,分,秒}（月份从1开始）
	 */
	public static int[] getDateTimeBytes(String dateTime) {
		Calendar c = Calendar.getInstance();
		long time = parse(dateTime);
		c.setTimeInMillis(time > 0 ? time : now());
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	/**
	 * 日期选择结果转日期串；type 0 为 yyyy-MM-dd，否则 yyyy-MM（month 从1开始，与 YXDateView 一致）
	 */
	public static String getDateStr(int type, int year, int month, int day) {
		if (type == 0) {
			return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
		}
		return String.format(Locale.CHINA, "%04d-%02d", year, month);
	}

	/** 某年某月的天数（month 从1开始） */
	public static int getDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current-time fields so only year and month count, and month - 1
		// converts to Calendar's zero-based months; getDay(2024, 2) gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** date 之后 days 天（可为负）的日期 */
	public static String getNextDateString(String date, int days) {
		long time = parse(date);
		Calendar c = Calendar.getInstance();
		// An unparseable date counts from today; a time part in the input survives the arithmetic
		// but is dropped by the date format. "2024-02-28" with 2 gives "2024-03-01".
		c.setTimeInMillis(time > 0 ? time : now());
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(FORMAT_DATE, c.getTimeInMillis());
	}

	/** 从今天起的7天日期 */
	public static String[] getCurWeekDate() {
		String[] week = new String[7];
		String today = getDate();
		for (int i = 0; i < 7; i++) {
			// Each entry is counted from today, so index 0 is today itself.
			week[i] = getNextDateString(today, i);
		}
		return week;
	}

	public static String getWeekdayChineseName(String date) {
		Calendar c = Calendar.getInstance();
		long time = parse(date);
		c.setTimeInMillis(time > 0 ? time : now());
		return WEEKDAY_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 相差天数：end - start；日期无法解析时抛出 ParseException */
	public static int getDateDiffer(String start, String end) throws ParseException {
		long s = dateString2Long2(start);
		long e = dateString2Long2(end);
		if (s == 0 || e == 0) {
			throw new ParseException(s == 0 ? start : end, 0);
		}
		// Rounding absorbs days of 23 or 25 hours across a daylight-saving change; "2024-03-01" to
		// "2024-03-03" gives 2, and the reversed pair gives -2.
		return (int) Math.round((e - s) / (24.0 * 3600 * 1000));
	}

	/** 相差秒数：dateTime1 - dateTime2 */
	public static long getDateTimeDiffer(String dateTime1, String dateTime2) {
		// An unparseable side counts as 0 ms in the subtraction; "2024-03-01 00:01:00" against
		// "2024-03-01 00:00:00" gives 60.
		return (parse(dateTime1) - parse(dateTime2)) / 1000;
	}

	/** 开始日期不晚于结束日期 */
	public static boolean isStartDateBeforeEndDate(String start, String end) {
		// Compares by date only; equal dates count as being in order.
		return dateString2Long2(start) <= dateString2Long2(end);
	}

	public static boolean isStartDateTimeBeforeEndDateTime(String start, String end) {
		return parse(start) <= parse(end);
	}

	// ---------------- 字符串与数组 ----------------

	public static int strToInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			try {
				// Fallback for decimal text: "12.7" gives 12 and "-12.7" gives -12 because the
				// cast truncates, and values beyond int range saturate at Integer.MAX_VALUE or
				// MIN_VALUE.
				return (int) Double.parseDouble(str.trim());
			} catch (NumberFormatException e1) {
				return 0;
			}
		}
	}

	public static float strToFloat(String str) {
		if (str == null) {
			return 0f;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	public static boolean isEmptyStr(String str) {
		// A string of only whitespace counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/** 去掉字符串中的 '\0' */
	public static String getStringNozero(String str) {
		return str == null ? null : str.replace("\0", "");
	}

	public static String arrayToString(String[] array, String separator) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	public static String arrayToString(int[] array, String separator) {
		if (array == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	/**
	 * 按分隔符拆分，不丢弃空项；null 或空串返回空数组
	 */
	public static String[] yxStringSplit(String str, char separator) {
		if (str == null || str.length() == 0) {
			return new String[0];
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == separator) {
				list.add(str.substring(start, i));
				start = i + 1;
			}
		}
		// Trace for "a,,b," with ',': items "a", "", "b"; a trailing separator adds no final empty
		// item, because start then equals the length.
		if (start < str.length()) {
			list.add(str.substring(start));
		}
		return list.toArray(new String[list.size()]);
	}

	public static String[] stringToArray(String str, String separator) {
		if (str == null || str.length() == 0) {
			return new String[0];
		}
		// The separator is a regular expression and String.split drops trailing empty strings, so
		// "|" must be passed as "\\|".
		return str.split(separator);
	}

	/** 拆分成整数数组，空项跳过 */
	public static int[] stringToArray(String str, char separator) {
		String[] items = yxStringSplit(str, separator);
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String item : items) {
			// Blank items are skipped rather than turned into 0, while the others go through
			// strToInt, so "1,,x,3" gives {1, 0, 3}.
			if (item.trim().length() > 0) {
				list.add(strToInt(item));
			}
		}
		return getIntegerArraybyArraylist(list);
	}

	public static List<String> stringToList(String str, String separator) {
		ArrayList<String> list = new ArrayList<String>();
		for (String item : stringToArray(str, separator)) {
			// Empty items are skipped, but items made of spaces are kept untrimmed.
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	public static ArrayList<Integer> getArrayListByString(String str, String separator) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String item : stringToArray(str, separator)) {
			if (item.trim().length() > 0) {
				list.add(strToInt(item));
			}
		}
		return list;
	}

	public static String[] getStringArraybyArraylist(ArrayList<String> list) {
		if (list == null) {
			return new String[0];
		}
		return list.toArray(new String[list.size()]);
	}

	public static int[] getIntegerArraybyArraylist(ArrayList<Integer> list) {
		if (list == null) {
			return new int[0];
		}
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	/** 前 num 个字符是否全是数字 */
	public static boolean isAllDigitalByNum(String str, int num) {
		// Also false when str is shorter than num or num is not positive.
		if (str == null || num <= 0 || str.length() < num) {
			return false;
		}
		for (int i = 0; i < num; i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 数字类型：1 整数，2 小数，0 不是数字
	 */
	public static int matchNumberType(String str) {
		if (str == null) {
			return 0;
		}
		// "12" and "-7" give 1; "3.5", "5." and ".5" give 2; "." and "-." are excluded by the last
		// test and give 0.
		if (str.matches("-?\\d+")) {
			return 1;
		}
		if (str.matches("-?\\d*\\.\\d*") && !str.matches("-?\\.?")) {
			return 2;
		}
		return 0;
	}

	/** 第 index 个（从0起）字符 c 的位置，找不到返回 -1 */
	public static int findCharPos(byte[] data, char c, int index) {
		int count = 0;
		for (int i = 0; data != null && i < data.length; i++) {
			// The char is compared with a signed byte, so only chars 0 to 127 can ever match.
			if (data[i] == c) {
				if (count == index) {
					return i;
				}
				count++;
			}
		}
		return -1;
	}

	public static int findCharNum(byte[] data, char c) {
		int count = 0;
		for (int i = 0; data != null && i < data.length; i++) {
			if (data[i] == c) {
				count++;
			}
		}
		return count;
	}

	/** 前 len 个字符中 c 的个数 */
	public static int findCharNum(String str, char c, int len) {
		int count = 0;
		for (int i = 0; str != null && i < len && i < str.length(); i++) {
			if (str.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 打印宽度：汉字占2个字符；跨行的汉字移到下一行，行尾补1
	 */
	public static int calcTextRealCharNum(String str, int lineCharNum) {
		int num = 0;
		for (int i = 0; str != null && i < str.length(); i++) {
			int w = str.charAt(i) < 0x80 ? 1 : 2;
			// Trace with lineCharNum 4: "abc" fills 3 columns, so a wide char at column 3 cannot
			// fit; one padding column is added, and the total is 6 rather than 5.
			if (w == 2 && lineCharNum > 1 && num % lineCharNum == lineCharNum - 1) {
				num++;
			}
			num += w;
		}
		return num;
	}

	/**
	 * 汉字转拼音首字母（大写），其他字符原样保留
	 */
	public static String GB2PinyinSzmStr(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch < 0x80) {
				sb.append(ch);
				continue;
			}
			try {
				byte[] b = String.valueOf(ch).getBytes("GB2312");
				// Only a two-byte GB2312 encoding is looked up; any other result keeps the
				// character.
				if (b.length == 2) {
					// Turns the two bytes into row*100+column: bytes 176 and 161 give 16*100+1 =
					// 1601, the first range start.
					int secPos = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
					for (int k = 0; k < GB_FIRST_LETTER.length; k++) {
						// Positions below the first start or at or above the last keep the
						// original character.
						if (secPos >= GB_SEC_POS[k] && secPos < GB_SEC_POS[k + 1]) {
							ch = GB_FIRST_LETTER[k];
							break;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// 保留原字符
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/** 名称的拼音首字母 */
	public static String name2PinyinSzmStr(String name) {
		return GB2PinyinSzmStr(name);
	}

	/**
	 * key 按空格拆分，每一段都出现在 str 或其拼音首字母中才算匹配
	 */
	public static boolean isContainSZM(String key, String str) {
		if (key == null || str == null) {
			return false;
		}
		String pinyin = GB2PinyinSzmStr(str);
		boolean hasKey = false;
		// Each segment may match the original text as typed, or the initials either uppercased or
		// as typed; a key made only of spaces matches nothing, because hasKey stays false.
		for (String k : key.split(" ")) {
			if (k.trim().length() == 0) {
				continue;
			}
			hasKey = true;
			if (!str.contains(k) && !pinyin.contains(k.toUpperCase(Locale.CHINA)) && !pinyin.contains(k)) {
				return false;
			}
		}
		return hasKey;
	}

	// ---------------- 价格（单位：分） ----------------

	public static long priceStrToLong(String price) {
		if (price == null || price.trim().length() == 0) {
			return 0;
		}
		try {
			// "12.345" becomes 1234.5 cents and rounds half-up to 1235; non-numeric text gives 0.
			return new java.math.BigDecimal(price.trim()).movePointRight(2).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String longToPriceStr(long price) {
		// 1235 gives "12.35" and -5 gives "-0.05"; setScale(2) keeps two decimals for whole
		// amounts, so 100 gives "1.00".
		return java.math.BigDecimal.valueOf(price).movePointLeft(2).setScale(2).toPlainString();
	}

	public static String getDistanceDesc(int meter) {
		if (meter >= 1000) {
			// 1500 gives "1.5公里"; below 1000 the metre count is shown as an integer.
			return String.format(Locale.CHINA, "%.1f公里", meter / 1000f);
		}
		return meter + "米";
	}

	// ---------------- 字节 ----------------

	public static byte[] intToByteArray(int value) {
		// Big-endian: 0x01020304 gives {1, 2, 3, 4}. byteArrayToInt reverses this and needs at
		// least four bytes.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int byteArrayToInt(byte[] b) {
		return byteArraytoInt(b[0], b[1], b[2], b[3]);
	}

	public static int byteArraytoInt(byte b0, byte b1, byte b2, byte b3) {
		return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
	}

	/** 前 len 个字节（无符号）之和 */
	public static int CalCheckSum(byte[] data, int len) {
		int sum = 0;
		for (int i = 0; data != null && i < len && i < data.length; i++) {
			// Masking with 0xff makes a byte of -1 add 255.
			sum += data[i] & 0xff;
		}
		return sum;
	}

	/**
	 * 本地保存密码时的掩码：可见 ASCII 字符做 ROT47 变换，两次调用还原原文
	 */
	public static String handleDataMask(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			int b = data[i];
			if (b >= 33 && b <= 126) {
				// A shift of 47 within the 94 printable characters 33 to 126: 33 ('!') becomes 80
				// ('P') and 80 becomes 33 again, so applying it twice restores the input. Bytes
				// outside that range, including the negative bytes of non-ASCII text, pass through
				// unchanged.
				b = 33 + ((b - 33 + 47) % 94);
			}
			out[i] = (byte) b;
		}
		// Decoded with the platform default charset.
		return new String(out);
	}

	// ---------------- 其他 ----------------

	public static int dip2px(float dip) {
		float density = CrmApplication.getAppContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest integer: at density
		// 2.0, 10.3 dp gives 21 px.
		return (int) (dip * density + 0.5f);
	}

	public static int dip2px(int dip) {
		return dip2px((float) dip);
	}

	public static int px2dip(float px) {
		float density = CrmApplication.getAppContext().getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	public static int px2dip(int px) {
		return px2dip((float) px);
	}

	/** 游标中各行转为 ContentValues 列表（游标由调用者关闭） */
	public static ArrayList<ContentValues> getDataFromCur(Cursor cur) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// Each row becomes a map from column name to string value, and a repeated column name
		// replaces the earlier value; the cursor is left after its last row.
		if (cur != null && cur.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					cv.put(cur.getColumnName(i), cur.getString(i));
				}
				list.add(cv);
			} while (cur.moveToNext());
		}
		return list;
	}

	public static void gotoSettingWifiActivity(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
