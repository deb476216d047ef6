/*
 * Small string helpers: an emptiness test, lenient int parsing, and formatting of second-based
 * timestamps in the default time zone.
 */
package net.belmeria.app.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空(null或"")
	 */
	public static boolean isEmpty(String input) {
		return input == null || "".equals(input);
	}

	/**
	 * 对象转整数,转换失败返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			// Whitespace is trimmed first, so " 42 " gives 42, while "4.2" or "abc" give 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	/**
	 * 时间戳(秒)转日期 yyyy-MM-dd
	 */
	public static String toDate(int time) {
		// time * 1000L widens to long before multiplying, so a value such as 2000000000 seconds
		// does not overflow int.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000L));
	}

	/**
	 * 时间戳(秒)转日期时间 yyyy-MM-dd HH:mm
	 */
	public static String toDate1(int time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000L));
	}
}
