package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvetec.froadsqbk.base.libs.SQApplication;

/**
 * The logged-in account that the gesture lock belongs to. An account without an id is no account:
 * saving one clears the stored account.
 */
public class GestureAccount {

    private String account;
    private String accountId;

    public GestureAccount() {
    }

    public GestureAccount(String account, String accountId) {
        this.account = account;
        this.accountId = accountId;
    }

    private static SharedPreferences prefs() {
        return SQApplication.getAppContext().getSharedPreferences("sq_gesture_account", Context.MODE_PRIVATE);
    }

    public static GestureAccount load() {
        SharedPreferences p = prefs();
        return new GestureAccount(p.getString("account", null), p.getString("accountId", null));
    }

    public String getAccountId() {
        return accountId;
    }

    public void save() {
        prefs().edit().putString("account", accountId == null ? null : account).putString("accountId", accountId).commit();
    }
}
