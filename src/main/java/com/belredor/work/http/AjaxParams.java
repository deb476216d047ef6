/*
 * Collects form fields in insertion order and renders them as the UTF-8 form-encoded body that
 * FinalHttp.doPost writes as its POST payload.
 */
package com.belredor.work.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数
 */
public class AjaxParams {

	private LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	public AjaxParams() {
	}

	/**
	 * A repeated key replaces the earlier value but keeps its first position in the LinkedHashMap
	 * order.
	 */
	public void put(String key, String value) {
		// null值按""发送
		urlParams.put(key, value == null ? "" : value);
	}

	/**
	 * 表单编码(UTF-8)
	 */
	String getParamString() {
		// Example: put("a", "x y") then put("b", null) yields "a=x+y&b=", because URLEncoder turns
		// a space into + and null was stored as "".
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append("=");
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
