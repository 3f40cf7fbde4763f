/*
 * Turns a string resource id into text through the application singleton's context, so callers
 * need no Context of their own.
 */
package com.cn.solvetec.anhui.util;

import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

public class ResourceUtil2 {
	public static String getString2(int resId) {

		return SolvetecAnhuiApplication.getInstance2().getApplicationContext().getResources()
				.getString(resId);
	}
}
