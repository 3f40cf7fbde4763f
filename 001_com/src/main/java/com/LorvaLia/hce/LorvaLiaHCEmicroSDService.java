/*
 * Answers NFC card-emulation commands by routing each APDU through a GOTrustmicroSDHandler and its
 * ApduRouter, both fetched on the first command and kept in fields. Checks run in order: HCE off
 * returns 6F FF, a SELECT carrying the handler's AID returns device info, and microSD off returns
 * 6F FE. Otherwise microSD polling is restarted and the command is answered from stored router
 * responses or forwarded through goApduExchange, where a handler exception yields 6F AA.
 */
package com.lorvalia.hce;

import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

/**
 * <p>
 * <b>Class Name: </b>LorvaLiaHCEmicroSDService
 * </p>
 * <p>
 * <b>Description: </b>HCE microSD system core, lies in the background and
 * listens for NFC CardEmulation events that allows connection with SmartPhone
 * </p>
 */
public class LorvaLiaHCEmicroSDService extends HostApduService {

	private static boolean initialized = false;

	private GOTrustmicroSDHandler handler;
	private ApduRouter pbocAccount;
	private int lastCardFlag;

	/**
	 * Matches class byte 00 with instruction A4 (SELECT); the length test keeps empty or one-byte
	 * commands from throwing.
	 */
	private static boolean isSelectCommand(byte[] byte_commands) {

		return (byte_commands.length >= 2 && byte_commands[0] == 0 && byte_commands[1] == (byte) 0xA4);
	}

	/**
	 * Matches only a command of exactly five bytes starting 80 CA 9F 68.
	 */
	private static boolean isGetDataCommand(byte[] byte_commands) {

		if (byte_commands.length == 5 && byte_commands[0] == (byte) 0x80 && byte_commands[1] == (byte) 0xCA
				&& byte_commands[2] == (byte) 0x9F && byte_commands[3] == 0x68) {
			return true;
		} else

			return false;
	}

	/**
	 * Requires more than five bytes, so a bare header 80 A8 00 00 does not match.
	 */
	private static boolean isGetProcessingOptions(byte[] byte_commands) {

		return (byte_commands.length > 5 && byte_commands[0] == (byte) 0x80 && byte_commands[1] == (byte) 0xA8
				&& byte_commands[2] == 0x00 && byte_commands[3] == 0x00);

	}

	private static boolean isDeviceInfoRequest(byte[] byte_commands) {

		return Arrays.equals(byte_commands, GOTrustmicroSDHandler.hceAid);

	}

	@Override
	public void onDeactivated(int cause) {
		Log.i("GO-Trust HCE", "Deactivated: " + cause);
	}

	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
		byte[] responseApdu = new byte[2];
		String msg = null;
		if (null == handler) {
			handler = GOTrustmicroSDHandler.getInstance();
		}
		if (null == pbocAccount) {
			pbocAccount = handler.getPBOCAccInstance();
		}
		msg = ("\nC-APDU: " + handler.getMsgString(commandApdu, 0, commandApdu.length));
		if (!handler.isHCEenabled()) {
			responseApdu[0] = 0x6F;
			responseApdu[1] = (byte) 0xFF;
			msg = msg + ("\nR-APDU: " + handler.getMsgString(responseApdu, 0, 2));
			handler.setMsg(msg);

			return responseApdu;
		}
		// Byte 4 is Lc, so the AID is read from offset 5; the length test keeps copyOfRange from
		// throwing, and copyOfRange zero-pads commands shorter than 17 bytes before the
		// comparison.
		if (isSelectCommand(commandApdu) && commandApdu.length >= 5
				&& (Arrays.equals((Arrays.copyOfRange(commandApdu,
								5, 17)), GOTrustmicroSDHandler.hceAid))) {

			responseApdu = handler.getDeviceInfo();
			msg = msg + ("\nR-APDU: " + handler.getMsgString(responseApdu, 0, responseApdu.length));
			handler.setMsg(msg);
			return responseApdu;
		}
		if (!handler.isSDenabled()) {
			responseApdu[0] = 0x6F;
			responseApdu[1] = (byte) 0xFE;
			msg = msg + ("\nR-APDU: " + handler.getMsgString(responseApdu, 0, 2));
			handler.setMsg(msg);
			return responseApdu;
		}
		// sdkReady is cleared before polling restarts with 100, so the test below passes only if
		// the flag has been set again by then.
		GOTrustmicroSDHandler.sdkReady = false;
		pbocAccount.active = false;
		handler.disablemicroSDPolling();
		handler.enablemicroSDPolling(100);

		try {

			if (GOTrustmicroSDHandler.sdkReady) {
				if (handler.pbocAcceleratorRunning) {
					responseApdu = pbocAccount.getSelectedResponse(commandApdu);
					if (responseApdu == null) {
						// Stored responses are keyed by the command header CLA, INS, P1, P2
						int header = (commandApdu[0] & 0xff) << 24 | (commandApdu[1] & 0xff) << 16
								| (commandApdu[2] & 0xff) << 8 | commandApdu[3] & 0xff;
						// The masks stop sign extension: an unmasked INS A8 would shift to
						// 0xFFA80000 and overwrite the class byte. A missing entry or a null
						// response falls back to a live exchange.
						ApduEntry entry = (ApduEntry) pbocAccount.entries.get(header);
						if (entry == null) {
							responseApdu = null;
						} else {
							responseApdu = entry.response;
						}
						if (responseApdu == null) {
							responseApdu = handler.goApduExchange(commandApdu);
						}
					}
				} else if (isSelectCommand(commandApdu)) {
					if (handler.isAutoActivatedMicroSD()) {
						// Start process
						handler.goListDev();
						handler.goConnectDev();
					}
					responseApdu = handler.goApduExchange(commandApdu);
				} else {
					responseApdu = handler.goApduExchange(commandApdu);
				}

			} else if (isSelectCommand(commandApdu)) {
				// As in the ready branch, auto-activation lists and then connects the device
				// before the SELECT is forwarded.
				if (handler.isAutoActivatedMicroSD()) {
					// Start process
					handler.goListDev();
					handler.goConnectDev();
				}
				responseApdu = handler.goApduExchange(commandApdu);

			} else {

				responseApdu = handler.goApduExchange(commandApdu);
			}
		} catch (LorvaLiaHCEmicroSDException GE) {

			// The statuses 6F FF, 6F FE and 6F AA differ, so the returned status shows which stage
			// stopped the command.
			responseApdu = new byte[2];
			responseApdu[0] = 0x6F;
			responseApdu[1] = (byte) 0xAA;

			return responseApdu;

		}

		return responseApdu;

	}
}
