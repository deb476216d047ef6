/*
 * Holds a raw JSON response string together with an integer tag given when it is built.
 */
package com.belredor.work.http.entryhandler;

/**
 * 用于被适配在AjaxCallBack中
 */
public class HttpResult {

	public String baseJson;
    public int which;
    
    public HttpResult(int _which, String _baseJson) {
        super();
        this.which = _which;
        this.baseJson = _baseJson;
    }

}
