package com.cn.solvetec.nfc;

/**
 * Represents an element of an NDEF message.
 */
public interface NfcItem {

	/**
	 * Returns a human-readable string representation of the element.
	 */
	public String getText();

}
