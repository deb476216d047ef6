/*
 * Creates empty files under a fixed folder on external storage; the folder path is built once from
 * the storage root when the class loads.
 */
package com.belredor.work.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 *<p>
 *将文件保存到SD卡所需要的工具
 *</p>
 */
public class SdcardUtil {
	/**
	 * 保存文件的路径
	 */
	public final static String savePath=getRoot()+"/movingoffice/file/";
	/**
	 * 判断sd卡是否存在
	 */
	public static boolean isSdcardExit(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * 获取根文件路径 
	 */
	public static File getRoot(){
		return Environment.getExternalStorageDirectory();
	}
	/**
	 * 判断SD可用，保存路径+传入的文件名，没有则创建 
	 * true代表新创建，false代表已存在或未创建 
	 */
	
	public static boolean createFile(String file){
		boolean sign=false;
		if(isSdcardExit()){
				File parentFile=new File(savePath);
				if(!parentFile.exists()){
					parentFile.mkdirs();
				}
				// The name is appended directly to savePath, which ends in a slash. If mkdirs
				// above failed, createNewFile throws, and the caught exception leaves the result
				// false.
				File childFile=new File(savePath+file);
				if(!childFile.exists()){
					try {
						sign=childFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
		return sign;
	}
}
