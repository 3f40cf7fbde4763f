package com.lorvalia.hce;

/**
 * <p><b>Class Name: </b> LorvaLiaHCEmicroSDMsgInfo </p>
 * <p><b>Description Text: </b> Receives the messages of the HCE microSD system; set with
 * GOTrustmicroSDHandler.initMsgInfo, called from setMsg </p>
 */
public interface LorvaLiaHCEmicroSDMsgInfo {

	void onMessage(String msg);

	void onError(Exception e);
}
