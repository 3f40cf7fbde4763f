/*
 * Reads and writes single string preferences whose key and value are both stored hex-encrypted
 * with DesCipher, through the application context from SolvetecAnhuiApplication.
 */
package com.cn.solvetec.mobileplatform.xml;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.codec.DesCipher;

public class SharedPrefs {

	/**
	 * names[0] is the key and names[1] the value, both turned to strings first; any exception,
	 * such as a short array, is printed and the write is skipped.
	 */
	public static void putPref(String prefName, Object[] names) {
		try {
			SharedPreferences sharedPreferences = SolvetecAnhuiApplication.getInstance2().getBaseContext().getSharedPreferences(prefName, Context.MODE_APPEND);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(DesCipher.encryptToHex(names[0].toString()), DesCipher.encryptToHex(names[1].toString()));
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing key falls back to the encrypted empty string, which is then decrypted like a
	 * stored value; any failure returns null.
	 */
	public static Object getPref(String prefName, Object[] names) {
		Object result = null;
		try {
			SharedPreferences sharedPreferences = SolvetecAnhuiApplication.getInstance2().getBaseContext().getSharedPreferences(prefName, Context.MODE_APPEND);
			result = sharedPreferences.getString(DesCipher.encryptToHex(names[0].toString()), DesCipher.encryptToHex(""));
			result = DesCipher.decryptFromHex(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
