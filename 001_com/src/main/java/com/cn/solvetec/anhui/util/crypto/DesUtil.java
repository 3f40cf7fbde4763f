/*
 * DES helpers that turn text into hex-encoded ciphertext and back. The Base64 variants encode the
 * plaintext to Base64 before encrypting and decode it after decrypting, so encryptBase64 pairs
 * with decryptBase64 and encrypt pairs with decrypt. Encryption pads with PKCS5, while decryption
 * runs with no padding.
 */
package com.cn.solvetec.anhui.util.crypto;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	public static String encryptBase64(String key, String data)
			throws UnsupportedEncodingException {
		String base64Data;
		base64Data = CryptoUtil.encodeBase64(data.getBytes(""));
		Logger.error("Des", "--key--");
		return ByteHexUtil.encode(encryptBlock(key.getBytes(), base64Data.getBytes()));
	}

	/**
	 * Key bytes come from the platform default charset, and DES uses the first 8 of them. Any
	 * failure, such as a key shorter than 8 bytes, is printed and leaves the result null.
	 */
	private static byte[] encryptBlock(byte[] key, byte[] data) {
		byte[] buf = null;
		try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");
            Cipher cipher;
		
         // 实例化 加密
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// PKCS5 padding rounds the length up to the next multiple of 8 bytes, so a 10-byte
			// input gives 16 bytes and an 8-byte input also gives 16.
			buf = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf;
	}

	public static String encrypt(String key, String data) {
		Logger.error("Des", "--key--" + ">>>data:");
		return ByteHexUtil.encode(encryptBlock(key.getBytes(), data.getBytes()));
	}

	private static byte[] decryptBlock(byte[] key, byte[] data) {
		byte[] buf = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");
			// With no padding, the input must be a whole number of 8-byte blocks, and the output
			// has the same length as the input.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			buf = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf;
	}
	/**
	 * Reverses encryptBase64 by hex-decoding the ciphertext, DES-decrypting it, then
	 * Base64-decoding the recovered text.
	 */
	public static String decryptBase64(String key, String data)
			throws UnsupportedEncodingException {
		return new String(CryptoUtil.decodeBase64(new String(
				decryptBlock(key.getBytes(), ByteHexUtil.decode(data)))), "");
	}

	public static String decrypt(String key, String data)
			throws UnsupportedEncodingException {
		return new String(decryptBlock(key.getBytes(), ByteHexUtil.decode(data)), "");
	}
}
