/*
 * Opens an address SQLite database kept on external storage, copying a bundled resource into place
 * the first time, and reads province, city and zone lists from it. Each query returns rows as
 * two-element string arrays of a name and a second column. City and zone lookups are filtered by
 * the parent ID passed in, so callers chain queryProvince, queryCity and queryArea on one opened
 * database.
 */
package com.belredor.work.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belredor.work.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	private final static String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/working";
	private final static String DATABASE_FILENAME     =  "address2.db";

	/**
	 * Creates the directory and the file if missing. The resource is copied only when the file did
	 * not exist yet, so a file that already exists, even empty, is opened as-is by
	 * openOrCreateDatabase.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
		File dir = new File(DATABASE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(databaseFilename);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 首次使用时从资源中拷贝数据库文件
			InputStream is = context.getResources().openRawResource(
					R.xml.preferences);

			FileOutputStream fos;
			try {
				fos = new FileOutputStream(databaseFilename);

				// Copies in 1024-byte chunks until read returns 0 or -1.
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
	}
	/**
	 * 查询省
	 * @param database 数据库
	 * @return
	 */
	public static List<String[]> queryProvince(SQLiteDatabase database){
		List<String[]> aList = new ArrayList<String[]>();
		// Index 0 holds an empty placeholder of two nulls, so the first province row is at index
		// 1.
		aList.add(new String[2]);
		String sql = "select ProName,ProSort from T_Province";
		Cursor cursor = database.rawQuery(sql, null);
		System.out.println(cursor.getColumnCount());
		String[] arr = null;
		// The do-while reads the current row before calling moveToNext, so a one-row table yields
		// exactly one entry after the placeholder.
		cursor.moveToFirst();
		do{
			arr = new String[]{cursor.getString(0),cursor.getString(1)};
			aList.add(arr);
		}while(cursor.moveToNext());
		
		return aList;
	}
	/**
	 * 查询市级
	 * @param database 数据库
	 * @param pid 省级ID
	 * @return
	 */
	public static List<String[]> queryCity(SQLiteDatabase database,String pid){
		List<String[]> aList = new ArrayList<String[]>();
		System.out.println("pid->"+pid);
		// The pid is bound as a query argument, and rows come back as CityName and CitySort.
		String sql = "select CityName,CitySort from T_City where ProID = ? ";
		Cursor cursor = database.rawQuery(sql, new String[]{pid});
		// This logs the column count (2), not the row count.
		System.out.println("Count_city->"+cursor.getColumnCount());
		String[] arr = null;
		while(cursor.moveToNext()){
			arr = new String[]{cursor.getString(0),cursor.getString(1)};
			aList.add(arr);
		}
		
		return aList;
	}
	/**
	 * 查询区县
	 * @param database 数据库
	 * @param cid 市级ID
	 * @return
	 */
	public static List<String[]> queryArea(SQLiteDatabase database,String cid){
		System.out.println("cid->"+cid);
		List<String[]> aList = new ArrayList<String[]>();
		// Unlike the other two queries, the second column here is ZoneID itself.
		String sql = "select ZoneName,ZoneID from T_Zone where CityID = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{cid});
		String[] arr = null;
		System.out.println(cursor.getCount()+"-aList->"+cid);
		// moveToNext starts from before the first row and visits every row. No rows gives an empty
		// list, with no placeholder.
		while(cursor.moveToNext()){
			arr = new String[]{cursor.getString(0),cursor.getString(1)};
			aList.add(arr);
		}
		return aList;
	}
}
