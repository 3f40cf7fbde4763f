package com.solvetec.froadsqbk.base.libs.models;

import android.content.Context;
import android.content.res.Resources;

import com.solvetec.froadsqbk.base.libs.R;

/**
 * The bank's settings, read from the app's resources (res/values/sq_socialbank.xml).
 */
public class SocialBank {

    private boolean supportPush;
    private boolean canShare;
    private boolean supportGestureLock;
    private boolean supportPayCode;
    private boolean socialBankStandalone;
    private boolean captureScreen;
    private int statusBarMode;
    private String indexUrl;
    private String loginUrl;
    private String wechatAppKey;

    public SocialBank(Context context) {
        Resources res = context.getResources();
        supportPush = res.getBoolean(R.bool.sq_socialbank_support_push);
        canShare = res.getBoolean(R.bool.sq_socialbank_can_share);
        supportGestureLock = res.getBoolean(R.bool.sq_socialbank_support_gesture_lock);
        supportPayCode = res.getBoolean(R.bool.sq_socialbank_support_pay_code);
        socialBankStandalone = res.getBoolean(R.bool.sq_socialbank_standalone);
        captureScreen = res.getBoolean(R.bool.sq_socialbank_capture_screen);
        statusBarMode = res.getInteger(R.integer.sq_socialbank_status_bar_mode);
        indexUrl = res.getString(R.string.sq_socialbank_index_url);
        loginUrl = res.getString(R.string.sq_socialbank_login_url);
        wechatAppKey = res.getString(R.string.sq_socialbank_wechat_app_key);
    }

    public boolean isSupportPush() {
        return supportPush;
    }

    public boolean isCanShare() {
        return canShare;
    }

    public boolean isSupportGestureLock() {
        return supportGestureLock;
    }

    public boolean isSupportPayCode() {
        return supportPayCode;
    }

    public boolean isSocialBankStandalone() {
        return socialBankStandalone;
    }

    /** Whether screenshots are allowed; when not, the screens are FLAG_SECURE. */
    public boolean isCaptureScreen() {
        return captureScreen;
    }

    /** 0: the theme's status bar, 1: full screen, 2: transparent status bar. */
    public int getStatusBarMode() {
        return statusBarMode;
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getWechatAppKey() {
        return wechatAppKey;
    }
}
