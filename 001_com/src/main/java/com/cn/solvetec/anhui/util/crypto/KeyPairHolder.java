/*
 * Wraps one RSA key pair created at construction; if the algorithm is unavailable, the trace is
 * printed and the pair stays null.
 */
package com.cn.solvetec.anhui.util.crypto;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;

/**
 * 封装RSA密钥对
 */
public class KeyPairHolder {

	private KeyPair keyPair;

	public KeyPairHolder() {
		try {
			keyPair = CryptoUtil.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

}
