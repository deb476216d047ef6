/*
 * Opens a date picker dialog preset to today's date on the default calendar and passes the chosen
 * date to the given listener.
 */
package com.belredor.work.utils;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/** 
 * 日期选择
 */
public class DatePickerUtil {
	/**
	 * 弹出日期选择框，默认为当天
	 * @param activity 上下文
	 */
	public static void showDatePicker(Activity activity,DatePickerDialog.OnDateSetListener dateSetListener){
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
		// unchanged.
		DatePickerDialog dateDialog = new DatePickerDialog(activity, dateSetListener,calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
	
}
