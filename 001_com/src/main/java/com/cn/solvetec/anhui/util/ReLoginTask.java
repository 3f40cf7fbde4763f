/*
 * Runnable that ends the current session through SessionManager with logout code 2 and then writes
 * a debug log line.
 */
package com.cn.solvetec.anhui.util;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.SessionManager;

public class ReLoginTask implements Runnable {
	
	private static final String logTag = ReLoginTask.class.getSimpleName();
	
	@Override
	public void run() {
		SessionManager.getInstance().logout(2);
		Logger.debug(logTag, "************超时重新登录******************");
	}

}
