/*
 * Wraps the native solvetecJni library for no-card PIN transactions: it seeds transaction keys,
 * computes a MAC and encrypts one or two PINs, then returns them in a NoCardResult together with
 * the two halves of the string from initTransactionKeys. The public entry points check for nulls
 * and delegate to encryptRequest or encryptRequestWithNewPin. Those call initTransactionKeys, then
 * calcMAC on the date passed through padToBlock, then pinEncrypt, and check each result with
 * isOkResponse negated. The jni handle is a static field set by the constructor and shared by all
 * instances, and updateSessionKeys pushes server-issued keys into that same handle.
 */
package com.cn.solvetec.mobileplatform.codec;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.jni.solvetecJni;

import java.security.SecureRandom;
import java.util.Random;

public class NoCardAdapter {
	private static NoCardAdapter instance = null;
	private final String tag = NoCardAdapter.class.getSimpleName();
	private static String sessionKeyA, sessionKeyB = null;
	private static solvetecJni jni = null;

	private final boolean valid = true;
	private final int keyType = 2;

	private final String zeroPin = "00000000";
	private final int macLength = 4;
	/**
	 * Required length of the string from initTransactionKeys, which is split into two halves of 8
	 * characters.
	 */
	private final int keyHexLength = 16;

	/**
	 * Lazily creates one shared instance. The constructor stays public, and each new construction
	 * replaces the static jni handle.
	 */
	public static NoCardAdapter getInstance() {

		if (instance == null) {
			instance = new NoCardAdapter();

		}
		return instance;
	}

	public NoCardAdapter() {
		jni = new solvetecJni();
		solvetecJni.init();
		Logger.error(tag, "NoCardAdapter ==== init =====");
	}

	/**
	 * Encrypts the PIN and computes the MAC for a no-card transaction.
	 * 
	 * @param date
	 * @param pin
	 * @return the encrypted values, or null on failure
	 */

	private NoCardResult encryptRequest(String date, String pin) {

		NoCardResult nocardResult = null;
		// A value from 0 to 999998 seeds the native transaction keys.
		int randomS = generateRandomNumber();

		Logger.error(tag, "noCardEncryptC ==== randomS = " + randomS);

		String random = jni.initTransactionKeys(randomS);

		Logger.error(tag, "noCardEncryptC ==== random = " + random);

		// With the negated check, work goes on only when the native call returned something other
		// than null or "0".
		if (!isOkResponse(random)) {

			String pinPadData = padToBlock(date);

			String mac = jni.calcMAC(pinPadData);

			String enPin = jni.pinEncrypt(pin);
			Logger.error(tag, "noCardEncryptC ==== sign = " + mac);

			Logger.error(tag, "noCardEncryptC ==== enPin = " + enPin);

			if (!isOkResponse(mac) && !isOkResponse(enPin)) {
				Logger.error(tag, "noCardEncryptC ==== random = " + random);
				// Any other length leaves nocardResult null, even though a MAC and PIN were
				// produced. Example: "ABCDEFGH12345678" gives prefix "ABCDEFGH" and suffix
				// "12345678".
				if (random.length() == keyHexLength) {
					nocardResult = new NoCardResult();
					nocardResult.setMac(mac);

					nocardResult.setPin(enPin);
					nocardResult.setSessionKeyPrefix(random.substring(0, 8));
					nocardResult.setSessionKeySuffix(random.substring(8));

				}

			}
		}

		return nocardResult;
	}

	/**
	 * Encrypts the old and the new PIN and computes the MAC for a no-card
	 * transaction.
	 * 
	 * @param date
	 * @param pin
	 * @param newPin
	 * @return the encrypted values, or null on failure
	 */

	private NoCardResult encryptRequestWithNewPin(String date, String pin,
			String newPin) {

		NoCardResult nocardResult = null;
		String random = jni.initTransactionKeys(generateRandomNumber());

		if (!isOkResponse(random)) {

			String pinPadData = padToBlock(date);

			String mac = jni.calcMAC(pinPadData);

			String enPin = jni.pinEncrypt(pin);
			// Follows the same sequence as encryptRequest with a second pinEncrypt call for the
			// new PIN. All three native results must pass the guard.
			String enNewPin = jni.pinEncrypt(newPin);
			if (!isOkResponse(mac) && !isOkResponse(enPin)
					&& !isOkResponse(enNewPin)) {
				Logger.error(tag, "noCardEncryptC ==== random = " + random);
				if (random.length() == keyHexLength) {
					nocardResult = new NoCardResult();
					nocardResult.setMac(mac);
					nocardResult.setPin(enPin);
					nocardResult.setNewPin(enNewPin);
					nocardResult.setSessionKeyPrefix(random.substring(0, 8));
					nocardResult.setSessionKeySuffix(random.substring(8));

				}

			}
		}

		return nocardResult;
	}

	/**
	 * Takes the first (length / 16 + 1) * 16 characters of the data.
	 * 
	 * @param date
	 * @return
	 */
	private String padToBlock(String date) {
		date = date + "";

		int divisor = date.length() / 16;
		divisor += 1;

		String paded = date.substring(0, divisor * 16);

		return paded;

	}

	/**
	 * be used for pin encryption
	 * 
	 * @param date
	 * @param pin
	 * @return
	 */

	public NoCardResult encryptPinRequest(String date, String pin) {

		if (date != null && pin != null) {
			Logger.warning(tag, "noCardEncrypt ===>" + "date = " + date);
			return encryptRequest(date, pin);

		} else {
			return null;
		}

	}

	/**
	 * be used for pin change encryption
	 * 
	 * @param cardNum
	 * @param pin
	 * @param newPin
	 * @return
	 */
	public NoCardResult encryptPinChangeRequest(String cardNum, String pin,
			String newPin) {

		if (cardNum != null && pin != null && newPin != null) {
			// The card number takes the place of the date argument, so it is what reaches
			// padToBlock and calcMAC.
			return encryptRequestWithNewPin(cardNum, pin, newPin);

		} else {
			return null;
		}

	}

	public boolean isSuccessCode(int errorCode) {

		boolean isSuccess = false;
		switch (errorCode) {
		case 0x00:
			isSuccess = true;

			break;

		default:
			isSuccess = false;

		}

		return isSuccess;
	}

	/**
	 * Returns true for null or exactly "0", the success code 0. Every other string, the empty one
	 * included, gives false. Callers negate it, so a native call that answered null or "0" ends
	 * the flow with a null result.
	 */
	public boolean isOkResponse(String response) {

		if (response == null) {
			return true;
		} else if (response.equals("0")) {
			return isSuccessCode(0);

		} else {
			return false;
		}

	}

	/**
	 * Accepts exactly two keys and hands them to the native side in array order;
	 * NoCardSessionRequest passes the PIN key first and the MAC key second. A null array throws
	 * NullPointerException.
	 */
	public boolean updateSessionKeys(String[] keys) {
		if (keys.length == 2) {
			jni.setSessionKeys(keys[0], keys[1]);
			return true;
		} else {
			Logger.error(tag,
					"update key error: keys size error, correct size =2");
			return false;
		}

	}

	public int generateRandomNumber() {
		java.util.Random random = new SecureRandom();// 创建Random
		// nextInt's bound is exclusive, so the result lies in 0..999998.
		return random.nextInt(999999);
	}

}
