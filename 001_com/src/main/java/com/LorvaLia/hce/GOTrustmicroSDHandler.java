/*
 * Manages one secure microSD device through a single GTCUPAPI object and keeps its settings in the
 * "GTR_HCE_Preference" SharedPreferences. Calls follow a set order: goListDev builds the device
 * file path, goConnectDev opens, binds and connects the handle and resets the card to capture the
 * ATR, goApduExchange sends command APDUs, and goDisconnectSD releases the handle. onCreate must
 * run first, because it publishes the static instance and loads gtr_hce_settings, which most
 * methods read. Status text from every stage goes through setMsg to the listener registered with
 * initMsgInfo.
 */
package com.lorvalia.hce;

import android.app.Application;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;

import com.LorvaLia.GTCUPAPI.GTCUPAPI;
import com.LorvaLia.GTCUPAPI.SDSCException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Timer;

public class GOTrustmicroSDHandler extends Application {

	/**
	 * AID bytes that getDeviceInfo reports as the value of its first TLV record (tag 0x40, length
	 * 12).
	 */
	protected final static byte[] hceAid = { 0x47, 0x54, 0x2E, 0x48, 0x43, 0x45,
			0x2E, 0x41, 0x50, 0x50, 0x30, 0x31 };

	private boolean sdEnabled;
	private boolean hceEnabled;
	private boolean logEnabled;

	private String cachedPath;
	private static boolean pollingActive;

	protected boolean pbocAcceleratorRunning;

	public boolean zPreselectApplet;

	/**
	 * GET RESPONSE header with INS 0xC0 and the other bytes zero; goApduExchange fills byte 4 (Le)
	 * from a 61xx status before sending it.
	 */
	private byte[] selectApdu;

	public static final int SE_PROTOCOL_TYPE_T_0 = 0;
	public static final int SE_PROTOCOL_TYPE_T_CL = 1;

	private boolean autoActivateMicroSd;
	private boolean secureChannelFlag;
	private int atrLength;
	/**
	 * Filled by SDSCResetCard in goConnectDev; atrLength counts the valid bytes.
	 */
	private byte[] atrBuffer;

	static boolean sdkReady = false;
	private Timer pollTimer;

	GTCUPAPI gtcupApi;
	private String microSdPath;
	private static int lastResult;
	private static int lastStatus;
	/**
	 * -1 means no open handle; goConnectDev sets it and a completed goDisconnectSD puts it back to
	 * -1.
	 */
	int deviceHandle;
	SharedPreferences gtr_hce_settings;

	private static int typeOne = 0x01;
	private static int typeTwo = 0x02;
	private static int typeThree = 0x03;
	private static int typeFour = 0x04;
	private static int typeFive = 0x05;

	private static GOTrustmicroSDHandler instance;
	private LorvaLiaHCEmicroSDMsgInfo msgInfo;
	private ApduRouter pbocAccessor;

	boolean busy = false;

	public GOTrustmicroSDHandler() {

		autoActivateMicroSd = false;
		sdEnabled = false;
		hceEnabled = false;
		logEnabled = false;

		pbocAcceleratorRunning = false;

		gtcupApi = new GTCUPAPI();

		microSdPath = new String("");
		deviceHandle = -1;

		selectApdu = new byte[5];
		selectApdu[1] = (byte) 0xC0;

		pollTimer = new Timer();

		atrBuffer = new byte[128];
	}

	/**
	 * Returns null until Android has called onCreate on this Application.
	 */
	public static GOTrustmicroSDHandler getInstance() {

		return instance;
	}

	private void goInitParams() {

	}

	public short SDSCGetCreateIoFileProgress(String path) {
		return gtcupApi.SDSCGetCreateIoFileProgress(path);
	}

	/**
	 * A cancelled Timer cannot schedule again, which is why enablemicroSDPolling builds a new one
	 * after calling this.
	 */
	public void disablemicroSDPolling() {
		if (pollTimer != null)
			pollTimer.cancel();
	}

	public void enablePBOCAccelerator(boolean enable) {
		gtr_hce_settings.edit()
				.putBoolean("ENABLE_PBOC_ACCELERATOR", enable)
				.commit();
		PbocAcceleratorSettings.enabled = enable;
	}

	public void enablemicroSDPolling(int timeout) {
		// A fresh Timer each call; the previous one is cancelled first.
		disablemicroSDPolling();
		pollTimer = new Timer();
		// The task's countdown field gets the caller's timeout; the first run comes after a
		// one-second delay, then every second.
		SdPollTask pollTask = new SdPollTask(this, (byte) 0);
		pollTask.countdown = timeout;
		pollTimer.schedule(pollTask, 1000, 1000);
	}

	/**
	 * Builds tag, one-byte length, value records in a 251-byte buffer, copies the counted bytes
	 * and ends them with status 90 00.
	 */
	public byte[] getDeviceInfo() {

		ByteBuffer buf = ByteBuffer.allocate(251);
		int len = 2;

		// TLV records: 0x40 AID, 0x41 model, 0x42 release, 0x43 SDK level,
		// 0x44 HCE support, 0x45 direct IO
		try {
			buf.put((byte) 0x40);
			buf.put((byte) hceAid.length);
			buf.put(hceAid);
			len += 2 + hceAid.length;

			byte[] mdl = Build.MODEL.getBytes("UTF-8");
			buf.put((byte) 0x41);
			buf.put((byte) mdl.length);
			buf.put(mdl);
			len += 2 + mdl.length;

			byte[] relv = Build.VERSION.RELEASE.getBytes("UTF-8");
			buf.put((byte) 0x42);
			buf.put((byte) relv.length);
			buf.put(relv);
			len += 2 + relv.length;

			byte[] sdkv = Integer.toString(Build.VERSION.SDK_INT).getBytes(
					"UTF-8");
			buf.put((byte) 0x43);
			buf.put((byte) sdkv.length);
			buf.put(sdkv);
			len += 3 + sdkv.length;

			buf.put((byte) 0x44);
			buf.put((byte) 1);
			buf.put((byte) (isSupportedHCE() ? 1 : 0));
			len += 3;

			// If no second storage volume exists, isDirectIO throws; the error is only printed and
			// the 0x45 record reports 0 instead of aborting.
			boolean isDirectIO = false;
			try {
				isDirectIO = isDirectIO();
			} catch (LorvaLiaHCEmicroSDException e) {
				e.printStackTrace();
			}

			buf.put((byte) 0x45);
			buf.put((byte) 1);
			buf.put((byte) (isDirectIO ? 1 : 0));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		byte[] bytes = buf.array();
		byte[] return_buf = new byte[len + 2];
		System.arraycopy(bytes, 0, return_buf, 0, len);
		// Appends the ISO 7816 success status word after the copied records.
		return_buf[len++] = (byte) 0x90;
		return_buf[len++] = 0x00;

		return return_buf;
	}

	public GTCUPAPI getGTCUPAPILibHandler() {

		return gtcupApi;
	}

	public String getGTRHCEServiceVersion() {

		return "v1.0.0";
	}

	/**
	 * Hex dump: each byte becomes two lowercase hex digits and a space, with a newline after every
	 * 16th byte; bad bounds or null data return "". For example, 0xFF is -1, becomes 256-1=255 and
	 * prints "ff", while 0x0A is under 16 and prints "0a".
	 */
	public String getMsgString(byte[] data, int offset,
			int length) {
		String str = "";
		if ((data != null) && (offset >= 0) && (length >= 0)
				&& (offset + length <= data.length)) {
			for (int i = 0; i < length; i++) {
				int j;
				if (data[(offset + i)] < 0)
					j = 256 + data[(offset + i)];
				else {
					j = data[(offset + i)];
				}
				if (j < 16)
					str = str + "0";
				str = str + Integer.toHexString(j) + " ";
				if (i % 16 == 15)
					str = str + "\n";
			}
		}
		return str;
	}

	/**
	 * Created lazily on first request and reused afterwards.
	 */
	protected ApduRouter getPBOCAccInstance() {

		if (pbocAccessor == null) {
			pbocAccessor = new ApduRouter();
		}
		return pbocAccessor;
	}

	/**
	 * Sends capdu on the current deviceHandle and returns the response trimmed to its real length,
	 * status word included. The log text is passed to setMsg only when logging is enabled.
	 */
	public byte[] goApduExchange(byte[] capdu)
			throws LorvaLiaHCEmicroSDException {
		String str = "";
		byte[] status = new byte[2];
		byte[] chunk = new byte[512];
		byte[] resp;

		status[0] = 0x6F;
		synchronized (this) {
			busy = true;
		}

		try {
			str += "\nSDSCBeginTransaction ok.";
		} catch (SDSCException e) {
			throw new LorvaLiaHCEmicroSDException("SDSCException:"
					+ e.getMessage());
		}

		str += "\nC-APDU: " + getMsgString(capdu, 0, capdu.length);

		try {
			long tl = System.currentTimeMillis();

			int chunkLen = gtcupApi.SDSCTransmitEx(deviceHandle, capdu, 0,
					capdu.length, 0, chunk);

			// 61xx: fetch remaining data, 6Cxx: resend with corrected Le
			if (chunkLen == 2) {
				if (chunk[0] == 0x61) {
					// SW2 becomes Le; a reply of 61 10 sends 00 C0 00 00 10 to fetch 16 more
					// bytes. Only one follow-up is sent.
					selectApdu[4] = chunk[1];
					chunkLen = gtcupApi.SDSCTransmitEx(deviceHandle,
							selectApdu, 0, 5, 0, chunk);
				} 
				else if (chunk[0] == 0x6C) {
					// Writes the corrected Le into the caller's own array, so capdu must be at
					// least 5 bytes long and is changed in place.
					capdu[4] = chunk[1];
					chunkLen = gtcupApi.SDSCTransmitEx(deviceHandle, capdu, 0,
							capdu.length, 0, chunk);
				}
			}

			resp = new byte[chunkLen];
			System.arraycopy(chunk, 0, resp, 0, chunkLen);

			long diff = System.currentTimeMillis() - tl;
			str += "\nR-APDU: " + getMsgString(resp, 0, resp.length);
			str += "[Time=" + String.valueOf(diff) + "ms]";
		} catch (SDSCException exc) {
			
			// A transmit failure tears the device down (disconnect, unbind, close), so
			// goConnectDev must run again before the next exchange.
			busy = false;
			
			setMsg("SDSCException:" + exc.getMessage());
			gtcupApi.SDSCDisconnectDev(deviceHandle);
			gtcupApi.SDSCUnbind(deviceHandle);
			gtcupApi.SDSCCloseDevHandle(deviceHandle);
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + exc.getMessage());
		}

		try {
			str += "\nSDSCEndTransaction ok.";
		} catch (SDSCException exc) {
			
			busy = false;
			
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + exc.getMessage());
		}

		if (logEnabled) {
			setMsg(str);
		}
		busy = false;
		
		return resp;
	}

	/**
	 * Reloads the log and accelerator flags from preferences, then connects on microSdPath, so
	 * goListDev must have set that path first.
	 */
	public void goConnectDev() throws LorvaLiaHCEmicroSDException {

		String str = new String("");
		
		busy = true;
		autoActivateMicroSd = false;
		logEnabled = gtr_hce_settings.getBoolean("APDU_LOG_ENABLE",
				false);
		PbocAcceleratorSettings.enabled = gtr_hce_settings.getBoolean(
				"ENABLE_PBOC_ACCELERATOR", false);

		try {
			new com.LorvaLia.GTCUPAPI.SDSCParam();
			
			deviceHandle = gtcupApi.SDSCOpenDevHandle(microSdPath);
			gtcupApi.SDSCBind(deviceHandle);
			gtcupApi.SDSCConnectDev(deviceHandle, 1);
			
			setMsg("SDSCConnectDev ok.\n");

		} catch (SDSCException e) {
			
			// For this one reason code the handle is not released; any other failure disconnects,
			// unbinds and closes it before rethrowing.
			if (e.getReason() != 251658271) {
				gtcupApi.SDSCDisconnectDev(deviceHandle);
				gtcupApi.SDSCUnbind(deviceHandle);
				gtcupApi.SDSCCloseDevHandle(deviceHandle);
			}

			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}

		try {
			// SDSCResetCard returns the ATR length, which goGetATR later uses.
			atrLength = gtcupApi.SDSCResetCard(deviceHandle, atrBuffer);
			setMsg(String.valueOf(str)
					+ "\nSDSCResetCard ok. Atr:"
					+ getMsgString(atrBuffer, 0, atrLength));
		} 
		catch (SDSCException e1) {		
			gtcupApi.SDSCDisconnectDev(deviceHandle);
			gtcupApi.SDSCUnbind(deviceHandle);
			gtcupApi.SDSCCloseDevHandle(deviceHandle);
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e1.getMessage());
		}

		// The router gets the singleton only when the stored accelerator flag is on.
		if (PbocAcceleratorSettings.enabled) {
			if (pbocAccessor == null) {
				pbocAccessor = new ApduRouter();
			}
			pbocAccessor.initialize(instance);
		}

		if (logEnabled) {

			setMsg("APDU Log is enabled!\n");		
		}

		busy = false;
	}

	/**
	 * Reloads the auto-activation flag from preferences. If disconnect or unbind fails, the handle
	 * is still closed and reset to -1 before the error is thrown.
	 */
	public void goDisconnectSD() throws LorvaLiaHCEmicroSDException {

		busy = true;
		autoActivateMicroSd = gtr_hce_settings.getBoolean("AUTO_ACT_MICROSD", false);

		try {
			gtcupApi.SDSCDisconnectDev(deviceHandle);
			gtcupApi.SDSCUnbind(deviceHandle);
		} catch (SDSCException e1) {
			gtcupApi.SDSCCloseDevHandle(deviceHandle);
			deviceHandle = -1;
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e1.getMessage());
		}

		try {
			gtcupApi.SDSCCloseDevHandle(deviceHandle);
			deviceHandle = -1;
		} catch (SDSCException e2) {
			throw new LorvaLiaHCEmicroSDException("SDSCException:" 	+ e2.getMessage());
		}
		
		busy = false;

		if (logEnabled) {
			setMsg("SDSCDisconnectDev ok.");
		}
	}

	/**
	 * dest needs room for atrLength bytes from offset; before any connect atrLength is 0 and
	 * nothing is copied.
	 */
	public int goGetATR(byte[] dest, int offset) {
		System.arraycopy(atrBuffer, 0, dest, offset, atrLength);
		return atrLength;
	}

	/**
	 * On API 19 and later, takes the second external files directory and replaces the part from
	 * "/files" on with "/MPAY_SSD.SYS". For example, "/storage/card/Android/data/app/files"
	 * becomes "/storage/card/Android/data/app/MPAY_SSD.SYS". On older APIs microSdPath stays
	 * unchanged.
	 */
	public void goListDev() throws LorvaLiaHCEmicroSDException {

		try {
			
			setMsg("GO-Trust HCE SDK Version: v1.0.0_" + gtcupApi.SDSCGetSDKVersion() + "\n");

			if (Build.VERSION.SDK_INT >= 19) {

				// Index 0 is primary storage; index 1 is missing or null when no secondary volume
				// is available.
				File[] paths = getExternalFilesDirs(null);
				if (paths.length < 2) {
					throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
				}

				if (paths[1] == null) {
					throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
				}

				String path = paths[1].getPath();
				microSdPath = path.substring(0, path.indexOf("/files")) + "/MPAY_SSD.SYS";
				setMsg("Secure microSD path:\n" + microSdPath);
			}
		} catch (SDSCException e) {

			gtcupApi.SDSCDisconnectDev(deviceHandle);
			gtcupApi.SDSCUnbind(deviceHandle);
			gtcupApi.SDSCCloseDevHandle(deviceHandle);
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}
	}

	public void initMsgInfo(LorvaLiaHCEmicroSDMsgInfo msgInfo) {
		this.msgInfo = msgInfo;
	}

	public boolean isAutoActivatedMicroSD() {
		return gtr_hce_settings.getBoolean("AUTO_ACT_MICROSD", false);
	}

	/**
	 * Uses the same second-volume lookup but checks the files directory path itself; below API 19
	 * it returns false without checking.
	 */
	public boolean isDirectIO() throws LorvaLiaHCEmicroSDException {

		String path = "";
		boolean directIO = false;

		if (Build.VERSION.SDK_INT >= 19) {

			File[] paths = getExternalFilesDirs(null);
			if (paths.length < 2) {
				throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
			}

			if (paths[1] == null) {
				throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
			}

			path = paths[1].getPath();
			setMsg("Secure microSD path:\n" + path);

			directIO = gtcupApi.SDSCCheckDirectIO(path);
		}
		return directIO;
	}

	public boolean isEnablePBOCAccelerator() {
		return gtr_hce_settings.getBoolean(
				"ENABLE_PBOC_ACCELERATOR", false);
	}

	public boolean isHCEenabled() {
		return hceEnabled;
	}

	public boolean isLogEnable() {
		return gtr_hce_settings.getBoolean("APDU_LOG_ENABLE", false);
	}

	public boolean isSDenabled() {
		return sdEnabled;
	}

	/**
	 * Only checks, on API 19 and later, that a default NFC adapter exists.
	 */
	protected boolean isSupportedHCE() {

		boolean isSupported = false;

		if (Build.VERSION.SDK_INT >= 19) {

			NfcAdapter nfcd = NfcAdapter.getDefaultAdapter(getApplicationContext());
			if (nfcd != null) {
				isSupported = true;
			}
		}

		return isSupported;
	}

	/**
	 * Publishes the singleton, writes defaults for any missing preference keys and loads the
	 * stored values into the fields.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		gtr_hce_settings = getSharedPreferences("GTR_HCE_Preference", MODE_PRIVATE);
		if (!gtr_hce_settings.contains("AUTO_ACT_MICROSD")) {
			// autoActivateMicroSd is still false from the constructor here, so the stored default
			// is false.
			gtr_hce_settings.edit().putBoolean("AUTO_ACT_MICROSD", autoActivateMicroSd).commit();
		}
		autoActivateMicroSd = gtr_hce_settings.getBoolean("AUTO_ACT_MICROSD", false);

		if (!gtr_hce_settings.contains("APDU_LOG_ENABLE")) {
			gtr_hce_settings.edit().putBoolean("APDU_LOG_ENABLE", false).commit();
		}
		logEnabled = gtr_hce_settings.getBoolean("APDU_LOG_ENABLE", false);

		if (!gtr_hce_settings.contains("ENABLE_PBOC_ACCELERATOR")) {
			// PbocAcceleratorSettings.enabled starts false from its static initializer, so the
			// seeded default is false.
			gtr_hce_settings.edit().putBoolean(	"ENABLE_PBOC_ACCELERATOR", PbocAcceleratorSettings.enabled ).commit();
		}
		PbocAcceleratorSettings.enabled = gtr_hce_settings.getBoolean("ENABLE_PBOC_ACCELERATOR", false);
	}

	public void setAutoActivateMicroSD(boolean autoact) {

		gtr_hce_settings.edit().putBoolean(
				"AUTO_ACT_MICROSD", autoact).commit();
		autoActivateMicroSd = autoact;
	}

	public void setHCEenable(boolean enableHCE) {

		hceEnabled = enableHCE;
	}

	public void setLogEnable(boolean enable) {

		gtr_hce_settings.edit()
				.putBoolean("APDU_LOG_ENABLE", enable).commit();
		logEnabled = enable;
	}

	/**
	 * Messages are dropped when no listener has been registered.
	 */
	public void setMsg(String message) {
		if (msgInfo != null) {
			msgInfo.onMessage(message);
		}
	}

	protected void setPref(byte[] buf) {

	}

	/**
	 * Requires a key length of exactly 16, and macKey must hold 16 bytes from offset, or arraycopy
	 * throws. The same SDSCParam object is reused: it first sets the secure-channel key, then the
	 * SE protocol, where type 0 selects T=0 and any other value selects T=CL.
	 */
	public void setSDConnectParam(byte[] macKey, int offset, int length,
			int type) throws LorvaLiaHCEmicroSDException {

		byte[] buffer = new byte[16];

		if (length != 16) {
			throw new LorvaLiaHCEmicroSDException("Secure channel mac key length is incorrect");
		}

		System.arraycopy(macKey, offset, buffer, 0, 16);

		com.LorvaLia.GTCUPAPI.SDSCParam param = new com.LorvaLia.GTCUPAPI.SDSCParam();
		param.type = com.LorvaLia.GTCUPAPI.SDSCParamType.SDSC_PARAM_SC_KEY;
		param.value = buffer;
		gtcupApi.SDSCSetParam(param);

		if (type == 0) {
			param.value = com.LorvaLia.GTCUPAPI.SDSCSEProtocol.SDSC_SE_PROTOCOL_T_0;
		} else {
			param.value = com.LorvaLia.GTCUPAPI.SDSCSEProtocol.SDSC_SE_PROTOCOL_T_CL;
		}
		param.type = com.LorvaLia.GTCUPAPI.SDSCParamType.SDSC_PARAM_SE_PROTOCOL;
		gtcupApi.SDSCSetParam(param);
	}

	public void setSDEnable(boolean enableSD) {

		sdEnabled = enableSD;
	}

	/**
	 * Changes only the in-memory flag; unlike setAutoActivateMicroSD, nothing is written to
	 * preferences.
	 */
	protected void setTemporaryAutoActMicroSD(boolean autoact) {
		autoActivateMicroSd = autoact;
	}

	/**
	 * Only flips the flag; no router is started here.
	 */
	public void startPBOCAccelerator() {
		pbocAcceleratorRunning = true;
	}

	public void stopPBOCAccelerator() {
		pbocAcceleratorRunning = false;
	}

}
