/*
 * Plain holder for NoCardAdapter's output: the MAC, the encrypted PIN, an optional encrypted new
 * PIN, and the 16-character string from initTransactionKeys split into two 8-character halves.
 */
package com.cn.solvetec.mobileplatform.codec;

public class NoCardResult {

	private String sessionKeyPrefix;
	private String sessionKeySuffix;
	private String mac;
	private String pin;
	/**
	 * Set only by the PIN-change path and left null for a plain PIN request.
	 */
	private String newPin;

	public String getSessionKeyPrefix() {
		return sessionKeyPrefix;
	}

	public void setSessionKeyPrefix(String sessionKeyPrefix) {
		this.sessionKeyPrefix = sessionKeyPrefix;
	}

	public String getSessionKeySuffix() {
		return sessionKeySuffix;
	}

	public void setSessionKeySuffix(String sessionKeySuffix) {
		this.sessionKeySuffix = sessionKeySuffix;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getNewPin() {
		return newPin;
	}

	public void setNewPin(String newPin) {
		this.newPin = newPin;
	}

}
