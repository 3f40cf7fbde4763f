/*
 * Shows short toasts from a string resource id or a literal message, using the application's base
 * context so callers need no Activity.
 */
package com.cn.solvetec.mobileplatform.xml;

import android.widget.Toast;

import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

public class Toaster {
	/* toast相关的公共函数 */

	public static void showToast(int resId) {
		Toast.makeText(SolvetecAnhuiApplication
				.getInstance2().getBaseContext(), resId, Toast.LENGTH_SHORT)
				.show();
	}

	public static void showToast(String msg) {
		Toast.makeText(SolvetecAnhuiApplication
				.getInstance2().getBaseContext(), msg, Toast.LENGTH_SHORT)
				.show();
	}
}
