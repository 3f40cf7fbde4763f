/*
 * Defines a transport that carries a cookie and sends messages. CookieHelper keeps one static
 * current transport: send2Server picks HttpHelper or HttpsHelper by whether the URL contains
 * "https", and the other helpers forward to that instance.
 */
package com.cn.solvetec.Util;

import java.net.SocketTimeoutException;

public interface CookieHolder {
	public void startCookie();

	public String getCookie();

	/**
	 * 
	 * @param url
	 * @param strContent
	 * @return 发送报文给中心服务器，并接收响应报文
	 * @throws SocketTimeoutException
	 */
	public String send(String url, String strContent)
			throws SocketTimeoutException;

	public void clearCookie();

	public class CookieHelper {
		public static CookieHolder instance = null;

		public static CookieHolder getHttp(boolean isHttp) {
			Logger.error("Ihttp", "getHttp>>>isHttp:" + isHttp);
			CookieHolder ihttp = null;
			if (isHttp) {
				instance = HttpHelper.getInstance();
			} else {
				instance = HttpsHelper.getInstance();
			}
			Logger.error("Ihttp", "getHttp>>>ihttp:" + instance);

			ihttp = instance;

			return ihttp;
		}

		public static String getCookie() {
			if (instance != null) {
				return instance.getCookie();
			}
			return null;
		}

		public static String send2Server(String url, String strContent)
				throws SocketTimeoutException {
			Logger.error("Ihttp", "send2Server>>>url=" + url);
			// Any https URL re-selects the transport and reloads its certificate on each call; a
			// plain http URL reuses the current instance, whichever kind it is.
			if (instance == null || url.contains("https")) {
				Logger.error("Ihttp", "send2Server>>> new ihttp");
				AppState.loadCertForUrl(url);
				instance = getHttp(!url.contains("https"));
			}
			Logger.error("Ihttp", "send2Server>>>ihttp=" + instance);
			return instance.send(url, strContent);
		}

		/**
		 * Throws NullPointerException if called before any transport was chosen.
		 */
		public static void clearCookie() {
			instance.clearCookie();
		}

		public static void startCookie() {
			instance.startCookie();
		}
	}

}
