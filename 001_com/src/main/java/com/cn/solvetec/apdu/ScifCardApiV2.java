/*
 * Exposes ScifCardReaderV2 as a CardAdapter through one shared instance and one static reader.
 * tryOpen checks a card by opening it and then resetting it, which disconnects and unbinds, and
 * reports success as true. read falls back to CardAdapterManager.sdFilePath when no reader name is
 * set, then returns the card info and ATR.
 */
package com.cn.solvetec.apdu;

import com.cn.solvetec.Util.config;

public class ScifCardApiV2 implements CardAdapter {

	private static ScifCardReaderV2 reader = new ScifCardReaderV2();
	
	public static void setReaderName(String name) {
		reader.setReaderName(name);
	}
	
	private static ScifCardApiV2 instance = new ScifCardApiV2();
	
	public static ScifCardApiV2 getInstance() {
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
		if(ScifCardReaderV2.readerName == null || ScifCardReaderV2.readerName.equalsIgnoreCase("")){
			ScifCardReaderV2.readerName = CardAdapterManager.sdFilePath;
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
