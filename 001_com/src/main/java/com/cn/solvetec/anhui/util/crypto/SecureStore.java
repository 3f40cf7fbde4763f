/*
 * Process-wide holder for one encrypted string that logs the value it is given and returns it
 * DES-decrypted on request; setData must run before decryptData.
 */
package com.cn.solvetec.anhui.util.crypto;

import com.cn.solvetec.Util.Logger;

import java.io.UnsupportedEncodingException;

public class SecureStore {
	private static final String TAG = SecureStore.class.getSimpleName();
	private static SecureStore instance;

	private KeyPairHolder keyHolder;
	private String data;

	private SecureStore() {
	}

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static SecureStore getInstance() {
		if (instance == null) {
			instance = new SecureStore();
		}
		return instance;
	}

	public void setKeyHolder(KeyPairHolder keyHolder) {
		this.keyHolder = keyHolder;
	}

	public void setData(String data) {
		this.data = data;
		Logger.error(TAG, "" + data);
	}

	/**
	 * Decrypts the stored hex string through DesUtil.decrypt; on an encoding failure, the initial
	 * value of key is returned instead.
	 */
	public String decryptData() {
		String key = "";
		try {
			key = DesUtil.decrypt("", data);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return key;
	}
}
