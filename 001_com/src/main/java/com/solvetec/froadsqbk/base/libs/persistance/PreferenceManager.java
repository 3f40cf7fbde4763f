package com.solvetec.froadsqbk.base.libs.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvetec.froadsqbk.base.libs.SQApplication;

/**
 * The base library's own settings.
 */
public class PreferenceManager {

    private static final String KEY_SDK_VERSION = "socialBankSDKVersion";

    private static SharedPreferences prefs() {
        return SQApplication.getAppContext().getSharedPreferences("sq_base", Context.MODE_PRIVATE);
    }

    /** The SDK version saved at the last start, "" before the first. */
    public static String getSocialBankSDKVersion() {
        return prefs().getString(KEY_SDK_VERSION, "");
    }

    public static void saveSocialBankSDKVersion(String version) {
        prefs().edit().putString(KEY_SDK_VERSION, version).commit();
    }
}
