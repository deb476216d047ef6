/*
 * Base callback that FinalHttp.post runs on the main thread; both hooks do nothing unless
 * overridden.
 */
package com.belredor.work.http;

/**
 * 请求回调,在主线程中调用
 */
public abstract class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(int which, Throwable t) {
	}
}
