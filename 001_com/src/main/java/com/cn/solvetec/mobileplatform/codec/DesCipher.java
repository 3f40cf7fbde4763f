/*
 * Encrypts strings with DES under one fixed key and carries the result as lowercase hex text, and
 * decryptFromHex reverses that. encryptToHex turns the string into bytes, runs them through
 * encrypt and then bytesToHex; decryptFromHex runs hexToBytes, decrypt and then builds a String,
 * using the same key bytes. No state is kept between calls: each encrypt or decrypt builds a new
 * key, cipher and SecureRandom. Failures are swallowed, so callers get null from encryptToHex and
 * an empty string from decryptFromHex.
 */
package com.cn.solvetec.mobileplatform.codec;

import com.cn.solvetec.Util.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	private static final String TAG = DesCipher.class.getSimpleName();

	/**
	 * Maps one uppercase hex digit to 0-15 by its position in the digit string. Any other
	 * character, lowercase included, gets indexOf's -1, which is why hexToBytes uppercases its
	 * input first.
	 */
	private static byte hexValue(char hex) {
		final String digits = "0123456789ABCDEF";
		int val = digits.indexOf(hex);

		return (byte) val;
	}
	public static String encryptToHex(String src) {
		String hex = null;

		if (src != null) {

			try {
				// getBytes() here and new String() in decryptFromHex both use the platform default
				// charset, so a round trip depends on both sides sharing it.
				byte[] charString = src.getBytes();
				byte[] key = "DES_KEY_PLACEHOLDER".getBytes();
				hex = bytesToHex(encrypt(charString, key));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return hex;
	}


	public static String bytesToHex(byte[] data) {
		StringBuilder hex = new StringBuilder("");
		String value = "";
		if ((data != null) && (data.length > 0)) {
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xff turns a negative byte into 0-255, so byte -1 gives "ff" rather
				// than "ffffffff". A one-digit result such as 10 -> "a" gets a leading 0 and
				// becomes "0a".
				value = Integer.toHexString(data[i] & 0xff);
				if (value.length() < 2)
					hex.append(0);
				hex.append(value);
			}
			value = hex.toString();
		} else {
			value = null;
		}
		return value;
	}

	private static byte[] encrypt(byte[] byteContent, byte[] byteKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecureRandom sr = new SecureRandom();
		// DESKeySpec reads only the first 8 bytes of the key array and needs at least 8 of them.
		DESKeySpec dks = new DESKeySpec(byteKey);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);

		return cipher.doFinal(byteContent);
	}

	public static String decryptFromHex(String hex) {
		String ret = "";
		try {
			byte[] charString = hexToBytes(hex);
			byte[] key = "DES_KEY_PLACEHOLDER".getBytes();
			byte[] decryt = decrypt(charString, key);

			 ret = new String(decryt);
		} catch (Exception e) {
		 Logger.error(TAG, "Exception:" + e);
		}

		return ret;
	}

	private static byte[] decrypt(byte[] byteContent, byte[] byteKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(byteKey);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);

		return cipher.doFinal(byteContent);

	}


	public static byte[] hexToBytes(String hexStr) {
		byte[] length = null;
		if (null != hexStr && !hexStr.equals("")) {
			hexStr = hexStr.toUpperCase();

			// Two characters make one byte, and an odd trailing character is dropped. Example:
			// "0aff" becomes "0AFF", then 0x0A and (15<<4)|15 = 255, which is stored as byte -1.
			int len = hexStr.length() / 2;
			char[] tmp_char = hexStr.toCharArray();
			byte[] tmp_byte = new byte[len];
			for (int i = 0; i < len; i++) {
				int j = i * 2;
				int high = hexValue(tmp_char[j]) << 4;
				int low = hexValue(tmp_char[j + 1]);
				tmp_byte[i] = (byte) (high | low);
			}
			return tmp_byte;
		}
		return length;
	}

}
