package com.cn.solvetec.Util;

public class ByteHexUtil {
	public static String toHex(byte[] bytes) {

		String result = "";

		int index = 0;
		while (index < bytes.length) {

			String hex = Integer.toHexString(bytes[index]);

			int length = hex.length();

			if (length > 2) {

				hex = hex.toUpperCase().substring(length - 2);

			} else if (length == 1) {

				hex = "0" + hex.toUpperCase();
			} else {

				hex = hex.toUpperCase();
			}

			result += hex;

			index++;
		}

		return result;
	}

	public static String bytesToHex(byte[] bytes) {
		return toHex(bytes);
	}

	/** One byte as two upper-case hex digits, e.g. a TLV tag or length. */
	public static String toHex(int value) {
		return toHex(new byte[] { (byte) value });
	}

	public static String intToHex(int value) {
		return toHex(value);
	}

	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static byte[] toBytes(String hex) {
		return hexToBytes(hex);
	}

	public static String encode(byte[] bytes) {
		return toHex(bytes);
	}

	public static byte[] decode(String hex) {
		return hexToBytes(hex);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
