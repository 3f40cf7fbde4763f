/*
 * Extends the APDU base with SELECT command setup and card connection steps. connectAndRead
 * retries a failed read once, after a two-second pause and an adapter reset. executeCommand sends
 * whatever command the fields currently describe.
 */
package com.cn.solvetec.apdu;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;

public abstract class ApduCommand extends BaseApdu {

	private static final String LOG_TAG = config.LOG_TAG
			+ "/ApduCommand";

	private static ApduCommand instance = null;

	/**
	 * Fills the SELECT header from a hex AID; when aid is null it returns false and changes
	 * nothing.
	 */
	public boolean prepareSelect(String aid, boolean byName) {
		boolean ret = false;
		if (null != aid) {
			cla = (byte) 0x00;
			ins = (byte) 0xA4;
			// P1 is 4 when selecting by name and 0 otherwise.
			if (byName) {
				p1 = (byte) 0x04;
			} else {
				p1 = (byte) 0x00;
			}
			p2 = (byte) 0x00;
			// Two hex characters make one byte, so a 14-character AID gives an Lc of 7.
			lc = (byte) (aid.length() / 2);
			data = aid;
			commandName = "SelectApplet";
			ret = true;
		}
		return ret;
	}

	public boolean selectApplet(String aid) {
		return prepareSelect(aid, true);
	}

	/**
	 * @throws CardConnectException
	 */
	public String connectAndRead() throws CardConnectException {

		// Without an adapter the connection fails at once, with no retry.
		if (getCardAdapter() == null) {
			throw new CardConnectException("");
		}

		String rtn = null;
		try {
			Logger.error(LOG_TAG,
					"-----------connect---once-----");
			rtn = getCardAdapter().read();
		} catch (CardConnectException e) {
			try {
				try {
					// The wait comes before the reset. An interrupt during the wait is printed,
					// and the retry still goes ahead.
					Thread.sleep(2000L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				Logger.error(LOG_TAG,
						"-----------connect---twice-----");
				getCardAdapter().reset();
				rtn = getCardAdapter().read();
			} catch (CardConnectException e1) {
				e1.printStackTrace();
				// Only the second failure's message is passed on; the first exception is dropped.
				throw new CardConnectException(e1.getMessage());
			}
		}

		return rtn;
	}

	/**
	 * @throws CardConnectException
	 */
	public void resetCard() throws CardConnectException {
		getCardAdapter().reset();
	}

	public String executeCommand() throws ApduException {
		return execute();
	}
}
