/*
 * Checks phone strings: exactly 11 digits, a 1 then 3–9, so 13812345678 passes and 12812345678
 * fails.
 */
package com.belredor.work.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class PatternUtil {

	/**
	 * 手机号码:1[3-9]开头的11位数字
	 */
	public static boolean isPhone(String phone) {
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}
}
