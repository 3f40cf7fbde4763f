/*
 * Sends a request string to a URL through CookieHolder.CookieHelper.send2Server and returns the
 * reply, or null on any exception. When the environment config's force-update field is "0", the
 * request is encoded with DesUtil using the key SecureStore.decryptData returns, and the reply is
 * decoded with the same key; otherwise plain text goes out and comes back.
 */
package com.cn.solvetec.mobileplatform.b;

import com.cn.solvetec.Util.AppState;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.anhui.util.crypto.DesUtil;
import com.cn.solvetec.anhui.util.crypto.SecureStore;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

public class HttpManager {

	private static String encrypt(String request) throws UnsupportedEncodingException {
		return DesUtil.encryptBase64(SecureStore.getInstance().decryptData(), request);
	}

	// 发送请求并解密
	public static String sendRequest(String url, String request) {
		String response = null;
		try {
			Logger.error("HttpManager", "发送报文：" + request.toString());
			// envConfig is loaded in the application's onCreate; if it is still null, the
			// NullPointerException is caught below and null is returned.
			if (SolvetecAnhuiApplication.envConfig.getForceUpdate().equals("0")) {
				// 加密
				String rspData = encrypt(request);
				Logger.error("HttpManager", "cookie---session====***");
				Logger.error("HttpManager", "加密发送报文：" + rspData);
				response = CookieHolder.CookieHelper.send2Server(url, rspData);
				Logger.error("HttpManager", "响应报文：" + response);
				// 错误
				if (AppState.httpsCerError.equals(response) || response.contains("RESPCODE")) {
					return response;
				}
				// 解密
				response = decrypt(response);
				Logger.error("HttpManager", "解密响应报文：" + response);
			} else {
				response = CookieHolder.CookieHelper.send2Server(url, request);
				Logger.error("HttpManager", "响应报文：" + response);
			}
		} catch (SocketTimeoutException e) {
			response = null;
			e.printStackTrace();
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}
		return response;
	}

	private static String decrypt(String response) throws UnsupportedEncodingException {
		return DesUtil.decryptBase64(SecureStore.getInstance().decryptData(), response);
	}

}
