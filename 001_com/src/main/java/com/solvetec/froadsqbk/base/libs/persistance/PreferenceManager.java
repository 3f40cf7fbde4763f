package com.solvetec.froadsqbk.base.libs.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvetec.froadsqbk.base.libs.SQApplication;

/**
 * The base library's own settings.
 */
public class PreferenceManager {

    private static final String KEY_SDK_VERSION = "socialBankSDKVersion";
    private static final String KEY_PAY_CODE_GUIDE = "payCodeGuide";
    private static final String KEY_CODE_INFO_SAVED = "codeInfoSaved.";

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

    /** Whether the pay-code screen's guide was dismissed once. */
    public static boolean getPayCodeGuideFlag() {
        return prefs().getBoolean(KEY_PAY_CODE_GUIDE, false);
    }

    public static void setPayCodeGuideFlag(boolean dismissed) {
        prefs().edit().putBoolean(KEY_PAY_CODE_GUIDE, dismissed).commit();
    }

    /** Whether a pay code was shown to this member before. */
    public static boolean getCodeInfoSavedFlag(String memberCode) {
        return prefs().getBoolean(KEY_CODE_INFO_SAVED + memberCode, false);
    }

    public static void setCodeInfoSavedFlag(String memberCode, boolean saved) {
        prefs().edit().putBoolean(KEY_CODE_INFO_SAVED + memberCode, saved).commit();
    }
}
