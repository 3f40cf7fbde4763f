/*
 * Reads data from an NFC card through one shared instance. connect binds the tag's reader as the
 * adapter and performs an initial read. readCardData selects the applet, sends a read command,
 * then resets the card, and disconnect also resets it. connect must run before readCardData, which
 * otherwise returns null.
 */
package com.cn.solvetec.card;

import android.nfc.Tag;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.apdu.ApduCommand;
import com.cn.solvetec.apdu.ApduException;
import com.cn.solvetec.apdu.CardAdapterManager;
import com.cn.solvetec.apdu.CardConnectException;

public class NfcCard extends ApduCommand {

	private static NfcCard instance3 = null;

	/**
	 * Reuses the one instance, and resets the old adapter before binding the new tag. A failed
	 * initial read is printed, and the instance is still returned.
	 */
	public static NfcCard connect(Tag tag) {
		if (instance3 == null) {
			instance3 = new NfcCard();
		} else {
			try {
				instance3.resetCard();
			} catch (CardConnectException e) {
				e.printStackTrace();
			}
		}

		try {
			instance3.setCardAdapter(CardAdapterManager.bindTag(tag));
			instance3.connectAndRead();
		} catch (CardConnectException e) {
			e.printStackTrace();
		}
		return instance3;
	}

	public static void disconnect() {
		try {
			instance3.resetCard();
		} catch (CardConnectException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure, even an Error, resets the card and returns null.
	 */
	public static String readCardData() {
		String data = null;
		try {
			if (instance3 != null) {
				instance3.selectAppletChecked("");
				String result = readBinary();
				disconnect();
				data = result;
			}
		} catch (Throwable e) {
			disconnect();
		}

		return data;
	}

	public void selectAppletChecked(String aid) throws ApduException {
		instance3.selectApplet(aid);
		Logger.error("","SGCCC_selectApplet<="
				+ instance3.executeCommand());
	}

	@Override
	public boolean selectApplet(String aid) {
		boolean ret = false;
		if (null != aid) {
			cla = (byte) 0x00;
			ins = (byte) 0xA4;
			p1 = (byte) 0x04;
			// Unlike the base class's select, P2 here is 0x0C.
			p2 = (byte) 0x0C;
			lc = (byte) (aid.length() / 2);
			data = aid;
			commandName = "SelectApplet";
			ret = true;
		}
		return ret;
	}

	public static String readBinary() throws ApduException {
		instance3.prepareReadBinary();
		return instance3.executeCommand();
	}

	/**
	 * Sets no Lc or data and relies on the previous send having zeroed them. This gives the header
	 * 84 5C 00 00 0E, which asks for 14 bytes.
	 */
	public void prepareReadBinary() {
		cla = (byte) 0x84;
		ins = (byte) 0x5C;
		p1 = (byte) 0x00;
		p2 = (byte) 0x00;
		le = (byte) 0x0E;
		commandName = "ReadBinary";
	}
}
