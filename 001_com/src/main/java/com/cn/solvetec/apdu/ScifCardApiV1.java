/*
 * Exposes ScifCardReaderV1 as a CardAdapter through one shared instance and one static reader.
 * tryOpen checks a card by binding and then disconnecting, and reports success as true. read falls
 * back to CardAdapterManager.sdFilePath when no reader name is set, then returns the card info and
 * ATR.
 */
package com.cn.solvetec.apdu;

import com.cn.solvetec.Util.config;

public class ScifCardApiV1 implements CardAdapter {

	private static ScifCardReaderV1 reader = new ScifCardReaderV1();
	
	public static void setReaderName(String name) {
		reader.setReaderName(name);
	}
	
	private static ScifCardApiV1 instance = new ScifCardApiV1();
	
	public static ScifCardApiV1 getInstance() {
		return instance;
	}
	
	public static boolean tryOpen() {
		try {
			reader.openCard();
			instance.reset();
			return true;
		} catch (CardConnectException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public String read() throws CardProtocolException {
		if(ScifCardReaderV1.readerName == null || ScifCardReaderV1.readerName.equalsIgnoreCase("")){
			ScifCardReaderV1.readerName = CardAdapterManager.sdFilePath;
		}
		return reader.getCardInfo();
	}

	@Override
	public String transmit(String apdu) throws ApduException {
		try {
			return reader.transceive(apdu);
		} catch (CardProtocolException e) {
			throw new ApduException(e.getMessage());
		}
	}

	@Override
	public void reset() throws CardProtocolException {
		reader.disconnectCard();
	}

}
