/*
 * Checked exception for failed APDU exchanges, carrying a text message.
 */
package com.cn.solvetec.apdu;

public class ApduException extends Exception {

	public ApduException(String info) {
		super(info);
	}
}
