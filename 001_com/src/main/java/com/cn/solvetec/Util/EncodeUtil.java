package com.cn.solvetec.Util;

public class EncodeUtil {
	public static String defaultKey = "1111111111111111";
	
	/**
	 * 补位函数
	 * @param s 原字符串
	 * @param len 目标字符串长度
	 * @param c 补位字符
	 * @return 目标字符串
	 */
	public static String padLeft(String s, int len, String c) {
		if (len > 0) {
			if (s.length() < len) {
				String k = "";
				if (c == null || c.equals("")) {
					c = "0";
				}
				for (int i = 0; i < len; i++) {
					k += c;
				}
				s = k.substring(0, k.length() - s.length()) + s;
			}
		}
		return s;
	}

	/**
	 * 构建PIN数据块
	 * @param pin 原文PIN
	 * @return PIN数据块
	 */
	public static byte[] buildPinBytes(String pin) {
		int pinsize = pin.length(); // 取得原文pin的长度值
		String _pinsize = padLeft(Integer.toHexString(Integer.valueOf(String.valueOf(pinsize))), 2, "0"); // 将原文pin的长度值用AH补位（长度值转化
																											// 两个字节长,16进制,不足补零）
		pin = _pinsize + pin; // 将pin的长度值与pin拼接

		Logger.error("SolvetecDes", "pinFill_1 -- pin length:" + pin.length());

		while (pin.length() % 16 != 0) {
			pin = pin + "F";
		}

		Logger.error("SolvetecDes", "pinFill_1 Util.unhexba(pin)lenth:" + pin.length());

		byte[] pinBytes = ByteHexUtil.toBytes(pin);

		return pinBytes;
	}
}
