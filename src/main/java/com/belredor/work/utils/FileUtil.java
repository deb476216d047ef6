/*
 * Helpers that check external storage state, read a whole file as UTF-8 text, or write a byte
 * array to a file, replacing any existing one. I/O errors are printed and swallowed, so callers
 * get an empty string or no file rather than an exception.
 */
package com.belredor.work.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * Both state checks compare against MEDIA_MOUNTED and always return the same result.
	 */
	public boolean isSdcardExit() {
		// 判断sdcard是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	public File getRoot(){
		return Environment.getExternalStorageDirectory();
	}

	public boolean isExternalStorageAvailable(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)){
				return true;
		}
		return false;
	}

	/**
	 * Reads in 512-byte chunks into an in-memory buffer, then decodes all bytes at once, so a
	 * multibyte UTF-8 character split across chunks still decodes correctly. Returns "" when the
	 * file is missing or unreadable.
	 */
	public String readFile(String filepath) {
		String str = "";
		FileInputStream fs = null;
		File file = new File(filepath);
		try {
			fs = new FileInputStream(file);
			byte[] buffer = new byte[512];

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int nrb = fs.read(buffer, 0, buffer.length); // read bytes from file
			while (nrb != -1) {
				baos.write(buffer, 0, nrb); // write bytes to the output stream
				nrb = fs.read(buffer, 0, buffer.length);
			}
			buffer = baos.toByteArray();
			fs.close();
			str = new String(buffer, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	public void saveFile(String path, String fileName, byte[] content) {

		try {
			File filepath = new File(path);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
			// path and fileName are joined by plain concatenation, so path must end with a
			// separator: "dir/" + "b.txt" gives "dir/b.txt", but "dir" + "b.txt" gives "dirb.txt".
			File file = new File(path + fileName);
			// Deleting first makes the new content fully replace the old file instead of
			// overwriting only its beginning.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fs = new FileOutputStream(file);

			fs.write(content);

			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
