package com.cn.solvetec.mobileplatform.xml;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the message that a web page passes to prompt() to call a native method: URL parameters,
 * "nativeMethodName=getCSS&cssName=a.css&funName=f", each name and value URL-encoded in UTF-8.
 */
public class UrlParamParser {

	public static Map<String, String> parse(String message) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			for (String pair : message.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return params;
	}
}
