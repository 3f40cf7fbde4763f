package com.cn.solvetec.mobileplatform;

import android.app.Activity;

import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

/**
 * Ends the login session of the screen in front when the inactivity timeout runs out.
 */
public class SessionManager {

	private static SessionManager instance = new SessionManager();

	public static SessionManager getInstance() {
		return instance;
	}

	/**
	 * Hands the session's end to the current screen; type is the page type it shows (2: timeout).
	 */
	public void logout(int type) {
		Activity activity = SolvetecAnhuiApplication.getCurrentActivity();
		if (activity instanceof doCardAction) {
			((doCardAction) activity).onSessionExpired(type);
		}
	}
}
