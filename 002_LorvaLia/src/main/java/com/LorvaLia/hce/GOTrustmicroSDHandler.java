/*
 * Acts as the Android Application object that drives a secure microSD element through the GTCUPAPI
 * library. It finds the card's device file, opens and binds a handle, resets the card to read its
 * ATR, and forwards command APDUs, retrying once on status words 61xx and 6Cxx. goListDev must run
 * before goConnectDev because it fills strDev, and goConnectDev fills iFileHandler and bATR, which
 * the exchange, ATR, disconnect and polling code then use. Three flags are kept in
 * SharedPreferences, seeded in onCreate and re-read on connect. zmicroSDUnderAccess is raised
 * around card operations so the optional polling timer skips its status query while the handle is
 * busy.
 */
package com.lorvalia.hce;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.util.Log;

import com.LorvaLia.GTCUPAPI.GTCUPAPI;
import com.LorvaLia.GTCUPAPI.SDSCException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class GOTrustmicroSDHandler extends Application {

	private int iAtrLen;
	/**
	 * Set in onCreate, so getInstance returns null until the platform has created the application.
	 */
	private static GOTrustmicroSDHandler gotrustmicroSDHandler;    
	private LorvaLiaHCEmicroSDMsgInfo gtrMsgInfo;

	private final String strGTRHCEVersion = "v1.0.0";

	/**
	 * SE protocol types
	 */	
	public static final int SE_PROTOCOL_TYPE_T_0 = 0;
	public static final int SE_PROTOCOL_TYPE_T_CL = 1;

	/**
	 * Define HCE APDU state machine.
	 */
	protected static final int		STATE_INIT							= 0;
	protected static final int		STATE_CHECKING_APDU			= 1;
	protected static final int		STATE_NORMAL_APDU				= 2;
	protected static final int		STATE_9F68							= 3;
	protected static final int		STATE_GPO								= 4;
	protected static final int		STATE_INFINITE_CACHE		= 5;

	public boolean zPreselectApplet = false;

	private static boolean boolFlag = true;
	/**
	 * True while a connect, disconnect or exchange is using the handle; the polling task reads it
	 * under the instance lock and skips SDSCGetSDInfo while it is set.
	 */
	private boolean zmicroSDUnderAccess = false;
	private boolean zAutoActiveMicroSD = false;
	private static boolean boolInitFlag = false;
	private boolean inTesting = false;
	private boolean zSDEnable = false;
	private boolean zHCEEnable = false;
	private boolean zLogEnable = false;
	protected boolean zEnablePBOCTransaction = false;

	SharedPreferences gtr_hce_settings;

	private GTCUPAPI gtSDUpi = new GTCUPAPI();
	private String strDev = new String("");
	private int iFileHandler = -1;
	/**
	 * Five-byte GET RESPONSE header: the initializer below sets INS, the other header bytes stay
	 * zero, and byte 4 (Le) is overwritten with the length the card reports in a 61xx reply.
	 */
	private byte[] bGetRespApdu = new byte[5];	
	private Timer timeruSDPolling = new Timer();

	/**
	 * Receives the ATR in goConnectDev; only the first iAtrLen bytes are valid.
	 */
	private byte[] bATR = new byte[128];

	/**
	 * Static, so it is shared by all instances; goConnectDev resets it to STATE_INIT after each
	 * successful card reset.
	 */
	protected static int iHCEApduState = STATE_INIT;

	/**
	 * HCE PBOC settings
	 */
	private LorvaLiaPBOCAccelarator gtrPBOCAcc;	

	protected static final byte[] bReadDeviceInfo = {
		0x47, 0x54, 0x2E, 0x48, 0x43, 0x45, 0x2E, 0x41, 0x50, 0x50, 0x30, 0x31
	};

	{
		// GET RESPONSE command header
		bGetRespApdu[1] = (byte)0xc0;
	}

	public GOTrustmicroSDHandler() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gotrustmicroSDHandler = this;

		gtr_hce_settings = getSharedPreferences("GTR_HCE_Preference", MODE_PRIVATE);

		// Each preference is written with a default only when absent, then read back, so a stored
		// user choice survives restarts; here the default is the field's initial false.
		if (!gtr_hce_settings.contains("AUTO_ACT_MICROSD")) {
			gtr_hce_settings.edit().putBoolean("AUTO_ACT_MICROSD", zAutoActiveMicroSD).commit();
		}
		zAutoActiveMicroSD = gtr_hce_settings.getBoolean("AUTO_ACT_MICROSD", false);

		if (!gtr_hce_settings.contains("APDU_LOG_ENABLE")) {
			gtr_hce_settings.edit().putBoolean("APDU_LOG_ENABLE", false).commit();
		}
		zLogEnable = gtr_hce_settings.getBoolean("APDU_LOG_ENABLE", false);

		if (!gtr_hce_settings.contains("ENABLE_PBOC_ACCELERATOR")) {
			gtr_hce_settings.edit().putBoolean("ENABLE_PBOC_ACCELERATOR", 
					LorvaLiaHCEmicroSDConfig.Z_ENABLE_PBOC_ACCELARATOR).commit();
		}
		// The PBOC flag lives in a static config field, so the stored value overrides the compiled
		// default for the whole process.
		LorvaLiaHCEmicroSDConfig.Z_ENABLE_PBOC_ACCELARATOR = 
				gtr_hce_settings.getBoolean("ENABLE_PBOC_ACCELERATOR", false);
	}

	public static GOTrustmicroSDHandler getInstance() {
		return gotrustmicroSDHandler;
	}

	protected LorvaLiaPBOCAccelarator getPBOCAccInstance() {
		if(gtrPBOCAcc == null) {
			gtrPBOCAcc = new LorvaLiaPBOCAccelarator();
		}
		return gtrPBOCAcc;
	}

	public void initMsgInfo(LorvaLiaHCEmicroSDMsgInfo gtrHMMsg) {
		gtrMsgInfo = gtrHMMsg;
	}	

	public void setMsg(String strMsg) {
		if (gtrMsgInfo != null) {
			gtrMsgInfo.onMessage(strMsg);
		}
	}

	public boolean isSDenabled() {
		return zSDEnable;
	}

	public boolean isHCEenabled() {
		return zHCEEnable;
	}

	public void setHCEenable(boolean zIsHCEenable) {
		zHCEEnable = zIsHCEenable;
	}

	public void setLogEnable(boolean zIsLogEnable) {
		gtr_hce_settings.edit().putBoolean("APDU_LOG_ENABLE", zIsLogEnable).commit();
		zLogEnable = zIsLogEnable;
	}

	public boolean isLogEnable() {
		return gtr_hce_settings.getBoolean("APDU_LOG_ENABLE", false);
	}

	/**
	 * Treats the second entry of getExternalFilesDirs as the card's storage; fewer than two
	 * entries or a null second entry throws. Below API 19 it returns false without touching the
	 * card.
	 */
	public boolean isDirectIO() throws LorvaLiaHCEmicroSDException {
		boolean zIsDirectIO = false;
		File[] sdArray = null;
		String tmp = null;

		if (Build.VERSION.SDK_INT >= 19) {
			sdArray = this.getExternalFilesDirs(null);

			if (sdArray.length < 2) {
				throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
			}
			else if(sdArray[1] == null) {
				throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
			}
			else {
				//android 4.4+
				tmp = sdArray[1].getPath();
				setMsg("Secure microSD path:\n" + tmp);
				zIsDirectIO = gtSDUpi.SDSCCheckDirectIO(tmp);
			}
		}

		return zIsDirectIO;
	}

	/**
	 * Only checks that a default NFC adapter exists on API 19 or later; whether NFC is switched on
	 * is not tested.
	 */
	protected boolean isSupportedHCE() {
		NfcAdapter adapter = null;

		if (Build.VERSION.SDK_INT >= 19) {
			adapter = NfcAdapter.getDefaultAdapter(this.getApplicationContext());
			if(adapter!= null) {
				return true;
			}
			else {
				return false;
			}	
		}
		else {
			return false;
		}
	}

	protected void setPref(byte[] bPref) {
	}

	public void setSDEnable(boolean zSetSDEnable) {
		zSDEnable = zSetSDEnable;
	}

	/**
	 * Initial HCE parameters
	 */
	private void goInitParams() {

	}

	/**
	 * Locate the secure microSD device
	 */
	@TargetApi(19) 
	public void goListDev() throws LorvaLiaHCEmicroSDException {		
		String strSDKVer = null;

		inTesting = true;			
		try {
			strSDKVer = gtSDUpi.SDSCGetSDKVersion();
			setMsg("GO-Trust HCE SDK Version: v1.0.0_" + strSDKVer + "\n");

			//Android 4.4+
			File[] sdArray = null;
			String tmp = null;
			if (Build.VERSION.SDK_INT >= 19) {
				sdArray = this.getExternalFilesDirs(null);

				if (sdArray.length < 2) {
					throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
				}
				else if(sdArray[1] == null) {
					throw new LorvaLiaHCEmicroSDException("No HCE microSD Found!");
				}
				else {
					tmp = sdArray[1].getPath();
					// Cuts the app-specific path at "/files" and appends the device file name,
					// e.g. "/storage/ABCD-1234/Android/data/app/files" becomes
					// "/storage/ABCD-1234/Android/data/app/MPAY_SSD.SYS"; goConnectDev opens this
					// path.
					strDev = tmp.substring(0, tmp.indexOf("/files")) + "/MPAY_SSD.SYS";
					setMsg("Secure microSD path:\n" + strDev);
				}
			}

		} 
		catch (SDSCException e) {
			// Tear-down uses whatever iFileHandler holds, which is -1 if no connect has happened
			// yet.
			gtSDUpi.SDSCDisconnectDev(iFileHandler);
			gtSDUpi.SDSCUnbind(iFileHandler);
			gtSDUpi.SDSCCloseDevHandle(iFileHandler);
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}
	}

	public void setSDConnectParam(byte[] bSCMacKey, int keyOffset, int keyLength, 
			int protocolType) throws LorvaLiaHCEmicroSDException {
		GTCUPAPI.SDSCParam sdParam;
		byte[] bSCMacKeyCopy = new byte[16];
		// The key must be exactly 16 bytes; it is copied from keyOffset into a local array, so
		// later changes to the caller's array do not reach the parameter object.
		if(keyLength != 16) {
			throw new LorvaLiaHCEmicroSDException("Secure channel mac key length is incorrect");
		}
		System.arraycopy(bSCMacKey, keyOffset, bSCMacKeyCopy, 0, 16);

		sdParam = new GTCUPAPI.SDSCParam();

		sdParam.type = GTCUPAPI.SDSCParamType.SDSC_PARAM_SC_KEY;
		sdParam.value = bSCMacKeyCopy;
		gtSDUpi.SDSCSetParam(sdParam);

		// The same SDSCParam object is reused for the second call after the key has been set; any
		// protocolType other than SE_PROTOCOL_TYPE_T_0 selects T_CL.
		if (protocolType == SE_PROTOCOL_TYPE_T_0) {
			sdParam.value = GTCUPAPI.SDSCSEProtocol.SDSC_SE_PROTOCOL_T_0;
		}
		else {
			sdParam.value = GTCUPAPI.SDSCSEProtocol.SDSC_SE_PROTOCOL_T_CL;
		}
		sdParam.type = GTCUPAPI.SDSCParamType.SDSC_PARAM_SE_PROTOCOL;
		gtSDUpi.SDSCSetParam(sdParam);
	}

	/**
	 * Connect smart device
	 */
	public void goConnectDev()  throws LorvaLiaHCEmicroSDException {
		boolFlag = false;
		String strShowMsg = new String("");
		zmicroSDUnderAccess = true;

		// Auto-activation is switched off in memory while connected; goDisconnectSD restores it
		// from preferences.
		zAutoActiveMicroSD = false;
		zLogEnable = gtr_hce_settings.getBoolean("APDU_LOG_ENABLE", false);
		LorvaLiaHCEmicroSDConfig.Z_ENABLE_PBOC_ACCELARATOR = 
				gtr_hce_settings.getBoolean("ENABLE_PBOC_ACCELERATOR", false);

		try {
			new GTCUPAPI.SDSCParam();

			// Open, bind, then connect; the teardown in the catch block undoes these in reverse
			// order.
			iFileHandler = gtSDUpi.SDSCOpenDevHandle(strDev);
			gtSDUpi.SDSCBind(iFileHandler);			

			gtSDUpi.SDSCConnectDev(iFileHandler, 1);
			setMsg("SDSCConnectDev ok.\n");
		} catch (SDSCException e) {
			// the handle is left open for this reason code
			if(e.getReason() != 251658271) {
				gtSDUpi.SDSCDisconnectDev(iFileHandler);
				gtSDUpi.SDSCUnbind(iFileHandler);
				gtSDUpi.SDSCCloseDevHandle(iFileHandler);
			}
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}		

		try {
			// SDSCResetCard fills the 128-byte bATR and returns its length, which goGetATR later
			// copies out.
			iAtrLen = gtSDUpi.SDSCResetCard(iFileHandler, bATR);
			strShowMsg = strShowMsg + "\nSDSCResetCard ok. Atr:" + getMsgString(bATR, 0, iAtrLen);
			setMsg(strShowMsg);
		} catch (SDSCException e) {
			gtSDUpi.SDSCDisconnectDev(iFileHandler);
			gtSDUpi.SDSCUnbind(iFileHandler);
			gtSDUpi.SDSCCloseDevHandle(iFileHandler);
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}	

		// The accelerator is created lazily, as getPBOCAccInstance does, and initialised with the
		// singleton instance.
		if(LorvaLiaHCEmicroSDConfig.Z_ENABLE_PBOC_ACCELARATOR) {
			//Init PBOC Accelerator
			if (gtrPBOCAcc == null) {
				gtrPBOCAcc = new LorvaLiaPBOCAccelarator();
			}		
			gtrPBOCAcc.initPBOCAccelarator(gotrustmicroSDHandler);
		}

		iHCEApduState = STATE_INIT;

		if(zLogEnable == true) {
			setMsg("APDU Log is enabled!\n");
		}

		zmicroSDUnderAccess = false;

	}

	/**
	 * Get smart device ATR
	 */
	public int goGetATR(byte[] bGetATRArray, int offset) {
		// Copies iAtrLen bytes, so the caller's array needs at least offset + iAtrLen slots;
		// before any connect iAtrLen is 0 and nothing is copied.
		System.arraycopy(bATR, 0, bGetATRArray, offset, iAtrLen);
		return iAtrLen;
	}

	/*
	 * Disconnect smart device and close its handle
	 */
	public void goDisconnectSD() throws LorvaLiaHCEmicroSDException {

		zmicroSDUnderAccess = true;

		// Restores the persisted auto-activation choice that goConnectDev cleared.
		zAutoActiveMicroSD = gtr_hce_settings.getBoolean("AUTO_ACT_MICROSD", false);

		String strShowMsg = "";
		try {
			gtSDUpi.SDSCDisconnectDev(iFileHandler);
			gtSDUpi.SDSCUnbind(iFileHandler);
			strShowMsg = "SDSCDisconnectDev ok.";
		} catch (SDSCException e) {
			// If disconnect or unbind fails, the handle is still closed and marked -1 before the
			// error propagates.
			gtSDUpi.SDSCCloseDevHandle(iFileHandler);
			iFileHandler = -1;
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}

		try {
			gtSDUpi.SDSCCloseDevHandle(iFileHandler);
			iFileHandler = -1;
		} catch (SDSCException e) {
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}

		zmicroSDUnderAccess = false;

		if(zLogEnable == true) {
			setMsg(strShowMsg);
		}

	}

	/*
	 * Send APDU command to smart device
	 */
	public byte[] goApduExchange(byte[] bApdu) throws LorvaLiaHCEmicroSDException {		
		byte[] bSwBuf = new byte[2];
		byte[] bResMsg;
		int iApduRespLen = 0;
		long timeCounter;
		byte[] bOutData = new byte[512];
		String strShowMsg = "";

		bSwBuf[0] = ((byte)0x6f);

		synchronized (this) {
			zmicroSDUnderAccess = true;
		}
		//begin transaction with microSD card

		try {
			strShowMsg = strShowMsg + "\nSDSCBeginTransaction ok.";
		} catch (SDSCException e) {
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}

		strShowMsg = strShowMsg + "\nC-APDU: " + getMsgString(bApdu, 0, bApdu.length);
		try {	
			timeCounter = System.currentTimeMillis();

			// bOutData is 512 bytes; the length returned by the library decides how much of it
			// becomes the result.
			iApduRespLen = gtSDUpi.SDSCTransmitEx(iFileHandler, bApdu, 0, bApdu.length, 0 , bOutData);
			//Handle ReplyWithData (61xx) and wrong Le (6Cxx) cases
			if(iApduRespLen == 2) {
				if (bOutData[0] == ((byte)0x61)) {				
					bGetRespApdu[4] = bOutData[1];
					iApduRespLen = gtSDUpi.SDSCTransmitEx(iFileHandler, bGetRespApdu, 0, bGetRespApdu.length, 0 , bOutData);	
				}
				else if(bOutData[0] == ((byte)0x6c)) {
					bApdu[4] = bOutData[1];
					iApduRespLen = gtSDUpi.SDSCTransmitEx(iFileHandler, bApdu, 0, bApdu.length, 0 , bOutData);	
				}
			}	

			// The result holds response data plus status word, trimmed to the reported length.
			bResMsg = new byte[iApduRespLen];
			System.arraycopy(bOutData, 0, bResMsg, 0, iApduRespLen);	
			timeCounter = System.currentTimeMillis() - timeCounter;
			strShowMsg = strShowMsg + "\nR-APDU: " + getMsgString(bResMsg, 0, bResMsg.length);
			strShowMsg = strShowMsg + "[Time=" + String.valueOf(timeCounter) + "ms]";
		} catch (SDSCException e) {
			zmicroSDUnderAccess = false;
			setMsg("SDSCException:" + e.getMessage());
			// On a transmit failure the handle is disconnected, unbound and closed, so
			// goConnectDev must run again before the next exchange.
			gtSDUpi.SDSCDisconnectDev(iFileHandler);
			gtSDUpi.SDSCUnbind(iFileHandler);
			gtSDUpi.SDSCCloseDevHandle(iFileHandler);
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());			
		}

		//end transaction with microSD card
		try {
			strShowMsg = strShowMsg + "\nSDSCEndTransaction ok.";
		} catch (SDSCException e) {
			zmicroSDUnderAccess = false;
			throw new LorvaLiaHCEmicroSDException("SDSCException:" + e.getMessage());
		}

		// The whole C-APDU, R-APDU and timing trace is emitted as one message, only when logging
		// is on.
		if(zLogEnable == true) {
			setMsg(strShowMsg);
		}
		zmicroSDUnderAccess = false;
		return bResMsg;
	}

	public String getGTRHCEServiceVersion() {
		return strGTRHCEVersion;
	}

	public String getMsgString(byte[] data, int off, int lenData)
	{
		String message = "";

		if (data == null) return message;
		// Out-of-range arguments give an empty string rather than an exception.
		if ((off < 0) || (lenData < 0) || (off + lenData > data.length)) return message;

		int ret = 0;
		for (int i = 0; i < lenData; i++)  {
			// Converts the signed byte to 0–255 and zero-pads it: bytes 0x0A and 0xFF give "0a ff
			// ". A newline follows every sixteenth byte.
			if (data[off + i] < 0)
				ret = data[off + i] + 256;
			else
				ret = data[off + i];
			if (ret < 0x10) message += "0" ;
			message += Integer.toHexString(ret);
			message +=" ";

			if(i % 16 == 15) {
				message = message.concat("\n");
			}
		}
		return message;
	}

	public void enablemicroSDPolling(int pollingTime) {
		// Any running timer is cancelled first, and a new Timer is built because a cancelled one
		// cannot schedule again; the task then runs every second after a one-second delay.
		disablemicroSDPolling();
		timeruSDPolling = new Timer();
		GTRmicroSDPolling gtrMicroSDPolling = new GTRmicroSDPolling();
		gtrMicroSDPolling.setPollingTime(pollingTime);
		timeruSDPolling.schedule(gtrMicroSDPolling, 1000, 1000);
	}

	public void disablemicroSDPolling() {
		if(timeruSDPolling != null) {
			timeruSDPolling.cancel();
		}
	}

	public void setAutoActivateMicroSD(boolean zIsAutoActiveMicroSD) {
		gtr_hce_settings.edit().putBoolean("AUTO_ACT_MICROSD", zIsAutoActiveMicroSD).commit();
		zAutoActiveMicroSD = zIsAutoActiveMicroSD;
	}

	/**
	 * Changes only the in-memory flag; the stored preference is untouched, unlike
	 * setAutoActivateMicroSD.
	 */
	protected void setTemporaryAutoActMicroSD(boolean zIsAutoActiveMicroSD) {
		zAutoActiveMicroSD = zIsAutoActiveMicroSD;
	}

	public boolean isAutoActivatedMicroSD() {
		return gtr_hce_settings.getBoolean("AUTO_ACT_MICROSD", false);
	}

	public void enablePBOCAccelerator(boolean zIsEnablePBOCAccelerator) {
		gtr_hce_settings.edit().putBoolean("ENABLE_PBOC_ACCELERATOR", zIsEnablePBOCAccelerator).commit();
		LorvaLiaHCEmicroSDConfig.Z_ENABLE_PBOC_ACCELARATOR = zIsEnablePBOCAccelerator;
	}

	public boolean isEnablePBOCAccelerator() {
		return gtr_hce_settings.getBoolean("ENABLE_PBOC_ACCELERATOR", false);
	}

	public void startPBOCAccelerator() {
		zEnablePBOCTransaction = true;
	}

	public void stopPBOCAccelerator() {
		zEnablePBOCTransaction = false;
	}

	public short SDSCGetCreateIoFileProgress(String strIoFileDirectory) {
		return gtSDUpi.SDSCGetCreateIoFileProgress(strIoFileDirectory);
	}

	public GTCUPAPI getGTCUPAPILibHandler() {
		return gtSDUpi;
	}

	public byte[] getDeviceInfo() {
		// Builds tag-length-value records with one length byte each: 0x40 fixed identifier, 0x41
		// model, 0x42 release, 0x43 SDK level as text, 0x44 HCE support, 0x45 direct I/O. arraylen
		// decides how many buffer bytes are copied before the 90 00 status word is appended.
		ByteBuffer buffer = ByteBuffer.allocate(251);
		int arraylen = 0;

		arraylen += 2;
		try {

			buffer.put((byte)0x40);
			buffer.put((byte)bReadDeviceInfo.length);
			buffer.put(bReadDeviceInfo);
			arraylen = 2 + bReadDeviceInfo.length + 2;

			buffer.put((byte)0x41);
			byte[] bMODEL = Build.MODEL.getBytes("UTF-8");
			buffer.put((byte)bMODEL.length);
			buffer.put(bMODEL);
			arraylen = arraylen + bMODEL.length + 2;

			buffer.put((byte)0x42);
			byte[] bRELEASE = Build.VERSION.RELEASE.getBytes("UTF-8");
			buffer.put((byte)bRELEASE.length);
			buffer.put(bRELEASE);
			arraylen = arraylen + bRELEASE.length + 2;

			buffer.put((byte)0x43);
			int SDK_INT = android.os.Build.VERSION.SDK_INT;
			byte[] bINT = Integer.toString(SDK_INT).getBytes("UTF-8");
			buffer.put((byte)bINT.length);
			buffer.put(bINT);
			arraylen = arraylen + bINT.length + 3;

			buffer.put((byte)0x44);
			buffer.put((byte)0x01);
			buffer.put(isSupportedHCE() ? (byte)0x01 : (byte)0x00);
			arraylen += 3;

			boolean isDirectIO;
			// A missing card is reported as direct I/O 0x00 rather than failing the whole request.
			try {
				isDirectIO = isDirectIO();
			} catch (LorvaLiaHCEmicroSDException e) {
				isDirectIO = false;
				e.printStackTrace();
			}

			buffer.put((byte)0x45);
			buffer.put((byte)0x01);
			buffer.put(isDirectIO ? (byte)0x01 : (byte)0x00);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] src = buffer.array();
		byte[] array = new byte[arraylen + 2];
		System.arraycopy(src, 0, array, 0, arraylen);

		//add SW 90 00
		array[arraylen] = (byte)0x90;
		array[arraylen+1] = (byte)0x00;

		return array;
	}

	/**
	 * Timer task that polls the microSD status
	 * */
	private class GTRmicroSDPolling extends TimerTask {

		int pollingTime = 0;		
		byte[] bSDInfo = new byte[256];

		@Override
		public void run() {
			try {

				// The flag check and the status query happen under the same lock that
				// goApduExchange takes when raising the flag.
				synchronized (GOTrustmicroSDHandler.this) {
					if (zmicroSDUnderAccess == false) {
						gtSDUpi.SDSCGetSDInfo(iFileHandler, bSDInfo);	
					}
				}

				// 0 polls forever; otherwise count down the remaining polls
				if(pollingTime != 0) {
					// With pollingTime 3 the task queries three times: 3 to 2, 2 to 1, then
					// cancels on the third run.
					if(pollingTime == 1) {
						cancel();
					}
					else {
						pollingTime--;
					}
				}
			} catch (SDSCException e) {
				// Any library error stops this task; the Timer thread itself remains until
				// disablemicroSDPolling cancels it.
				Log.v("GO-Trust HCE", "microSD Polling failed.");
				cancel();
			}
		}

		public void setPollingTime(int newPollingTime) {
			pollingTime = newPollingTime;
		}
	}

}
