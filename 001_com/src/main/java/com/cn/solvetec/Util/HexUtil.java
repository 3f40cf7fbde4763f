package com.cn.solvetec.Util;

public class HexUtil {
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
}
