/*
 * Sends a form POST on a new background thread and reports the outcome to an AjaxCallBack on the
 * main looper. post starts the thread, doPost does the blocking HttpURLConnection exchange, and
 * the body or any Throwable is handed back through a Handler, so callbacks can touch views. The
 * shared instance fp is the usual entry point, and the counter only names the threads.
 */
package com.belredor.work.http;

import android.os.Handler;
import android.os.Looper;

import com.belredor.work.http.entryhandler.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求:后台线程POST,回调在主线程
 */
public class FinalHttp {

	public static FinalHttp fp = new FinalHttp();

	private static final int TIMEOUT = 15 * 1000;
	private static int threadNo = 0;

	// POST表单请求,which原样放入HttpResult和onFailure
	public void post(final String url, final AjaxParams params,
			final AjaxCallBack<HttpResult> callBack, final int which) {
		// The Handler is bound to the main looper rather than the caller's, so post works from any
		// thread and callbacks still run on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread("FinalHttp-" + (threadNo++)) {
			public void run() {
				String body = null;
				Throwable error = null;
				// Catching Throwable sends every failure, including the status error thrown by
				// doPost, to onFailure instead of ending the thread silently.
				try {
					body = doPost(url, params);
				} catch (Throwable e) {
					error = e;
				}
				final String result = body;
				final Throwable t = error;
				handler.post(new Runnable() {
					public void run() {
						if (t == null) {
							callBack.onSuccess(new HttpResult(which, result));
						} else {
							callBack.onFailure(which, t);
						}
					}
				});
			}
		}.start();
	}

	private String doPost(String url, AjaxParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			byte[] data = params.getParamString().getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// Any status other than 200, such as 204 or 500, becomes IOException("HTTP 500") or
			// similar and so reaches onFailure with the same which.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
