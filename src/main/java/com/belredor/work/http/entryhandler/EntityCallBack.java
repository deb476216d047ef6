/*
 * Callback that receives a total count and a current progress value.
 */
package com.belredor.work.http.entryhandler;

/**
 * 下载和上传, 更新广播
 */
public interface EntityCallBack {
    void callBack(long count, long current);
}
