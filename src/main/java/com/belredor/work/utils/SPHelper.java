/*
 * Thin wrapper over one private SharedPreferences file; make builds a new wrapper on every call,
 * and each setter commits synchronously, so the value is on disk when the call returns.
 */
package com.belredor.work.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SPHelper {

	private static final String SP_NAME = "sp_data";
	private SharedPreferences sp;

	private SPHelper(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static SPHelper make(Context context) {
		return new SPHelper(context);
	}

	public int getIntData(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setIntData(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public String getStringData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setStringData(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
