/*
 * Declares the Java side of a native library and a few private Java helpers. The library's name is
 * read from a string resource when the class is first loaded. Most natives are static;
 * checkIsDebug, checkSignDev, checkSignFormal, recv and send are instance methods and need an
 * object. The private helpers read from or forward to the BaseMainActiviy singleton, and do
 * nothing or return an empty string when it is absent.
 */
package com.cn.solvetec.jni;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.moudel.select.BaseMainActiviy;

public class solvetecJni {
	static {
		try {
			// 加载so库, 库名取自资源
			System.loadLibrary(ResourceUtil2.getString2(R.string.froadjni_loadlibary));
		} catch (UnsatisfiedLinkError e) {
			Logger.error("solvetecJni","load failed");
		}
	}

	public native static void init();

	public native static String encrypt(String str);

	public native static String decrypt(String str);

	public native static String gNP();

	public native static String gOP();

	public native static String gP();

	public native static void spt(int val);

	public native static String calcMAC(String str);

	public native static String pinEncrypt(String pan);

	public native static void setJniLog(int level);

	public native static int setSessionKeys(String  pin, String  mac); 
	public native static void clearSessionKeys(); 

	public native static String initTransactionKeys(int flg); 

	/**
	 * These native methods are not static and need a solvetecJni instance.
	 */
	public native boolean checkIsDebug();

	public native void checkSignDev();

	public native void checkSignFormal();

	public native static int[] spl(int page, int time);

	public native static int is();

	public native static int getErrorCode();

	public native static int cNPisS();

	public native static int cNPisEq();

	public native static int cLPisS();

	public native static int cLPisEq();

	public native static int cONLPisEq();

	public native static int cONPisEq();

	public native static void clap();

	public native static void cop();

	public native static void cnap();

	public native static void clp();

	public native static void cnp();

	public native static int kci(int i);

	public native byte[] recv(String mCaID, int a, int t);

	public native void send(String mCaID, int a, byte[] eid);

	@SuppressWarnings("unused")
	private int che(String a, String b) {
		Logger.error("jni che", "a = " + a + "\nb = " + b);
		return a != null && a.equals(b) ? 1 : 0;
	}

	private void out() {
		// Does nothing when no BaseMainActiviy instance exists.
		if (BaseMainActiviy.getInstance() != null) {
			BaseMainActiviy.getInstance().out();
		}
	}

	private String go() {


		// Falls back to an empty string when there is no BaseMainActiviy instance.
		return BaseMainActiviy.getInstance() != null ? BaseMainActiviy
				.getInstance().go() : "";
	}

	private final String getString() {
		return BaseMainActiviy.getInstance() != null ? BaseMainActiviy
				.getInstance().get() : "";
	}
}
