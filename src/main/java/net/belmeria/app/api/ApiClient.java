package net.belmeria.app.api;

/**
 * API客户端
 */
public class ApiClient {

	/**
	 * 清除cookie(请求不使用cookie,每个请求自带user_id)
	 */
	public static void cleanCookie() {
	}
}
