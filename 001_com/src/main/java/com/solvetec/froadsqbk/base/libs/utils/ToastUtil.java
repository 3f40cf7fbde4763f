package com.solvetec.froadsqbk.base.libs.utils;

import android.content.Context;

import com.cn.solvetec.mobileplatform.xml.Toaster;

/** The base library's name for the app's Toaster. */
public class ToastUtil {

    public static void showMessage(Context context, String message) {
        Toaster.showToast(message);
    }
}
