/*
 * Card protocol failure, caught by any handler for CardConnectException too.
 */
package com.cn.solvetec.apdu;

public class CardProtocolException extends CardConnectException {
	public CardProtocolException(String detailMessage) {
		super(detailMessage);
	}
}
