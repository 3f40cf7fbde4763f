/*
 * Two-outcome callback: onDone, or onFailed with zero or more messages.
 */
package com.cn.solvetec.mobileplatform;

public interface ActionCallback {
	
	void onDone();
	
	void onFailed(String... message);
	
}
