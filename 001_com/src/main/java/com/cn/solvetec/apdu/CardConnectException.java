/*
 * Checked exception for a failed card connection, read or reset, carrying a text message.
 */
package com.cn.solvetec.apdu;

/**
 * 与卡连接出现异常
 *
 */
public class CardConnectException extends Exception {

	private static String defaultMessage = "";
	
	public CardConnectException(String info) {
		super(info);
	}


}
