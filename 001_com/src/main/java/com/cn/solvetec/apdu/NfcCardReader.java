/*
 * Adapts an Android NFC IsoDep tag to the CardAdapter calls: fromTag picks the tag, read opens the
 * link, transmit exchanges hex-encoded APDUs and reset closes the link. The tag handle is static,
 * so every caller shares one instance and one connection, and each fromTag call replaces the tag
 * in use.
 */
package com.cn.solvetec.apdu;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.cn.solvetec.Util.ByteHexUtil;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;

import java.io.IOException;

public class NfcCardReader implements CardAdapter {

	private static final String TAG = config.LOG_TAG + "/SmartCardAdpter";
	private static IsoDep isoDep = null;
	private static NfcCardReader instance = new NfcCardReader();
	public boolean connected = false;

	public static NfcCardReader fromTag(Tag tag) {
		// Returns null when the tag does not support IsoDep, and the shared instance otherwise.
		isoDep = IsoDep.get(tag);
		
		return isoDep != null ? instance : null;
	}
	
	@Override
	public String read() throws CardConnectException {
		try {
			isoDep.connect();
			connected = true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new CardConnectException(e.getMessage());
		}
		return null;
	}

	@Override
	public String transmit(String apdu) throws ApduException {
		String res = null;
		try {
			res = ByteHexUtil.bytesToHex(isoDep.
					transceive(ByteHexUtil.hexToBytes(apdu)));
		} catch (IOException e) {
			e.printStackTrace();
			throw new ApduException(e.getMessage());
		}
		return res;
	}

	@Override
	public void reset() throws CardConnectException {
		Logger.error(TAG, "------------close-------");
		try {
			isoDep.close();
			connected = false;
		} catch (IOException e) {
			e.printStackTrace();
			throw new CardConnectException(e.getMessage());
		}
	}
}
