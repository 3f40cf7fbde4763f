/*
 * Static helpers for Android Base64 conversion and RSA key pair creation, used by the DES helpers
 * and the key pair holder in this package.
 */
package com.cn.solvetec.anhui.util.crypto;

import android.annotation.SuppressLint;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CryptoUtil {

	/**
	 * The DEFAULT flag wraps long output into lines and ends it with a newline; decodeBase64 uses
	 * the same flag, so it accepts that output.
	 */
	public static String encodeBase64(byte[] input) {
		return android.util.Base64.encodeToString(input, android.util.Base64.DEFAULT);
	}

	/**
	 * Each call seeds a new SecureRandom and returns a fresh 1024-bit RSA pair.
	 */
	@SuppressLint("TrulyRandom") 
	public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024, new SecureRandom());
		KeyPair keyPair = kpg.generateKeyPair();
		return keyPair;
	}

	public static byte[] decodeBase64(String input) {
		return android.util.Base64.decode(input, android.util.Base64.DEFAULT);
	}

}
