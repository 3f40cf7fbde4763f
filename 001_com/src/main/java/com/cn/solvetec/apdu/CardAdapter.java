/*
 * Transport that sends hex APDU strings to a card, plus read and reset steps that report
 * connection failures.
 */
package com.cn.solvetec.apdu;

public interface CardAdapter
{
	/**
	 * Takes a hex command and returns the hex reply, with the status word last.
	 */
	public String transmit(String command) throws ApduException;

	public String read()throws CardConnectException;

	public void reset()throws CardConnectException;
}
