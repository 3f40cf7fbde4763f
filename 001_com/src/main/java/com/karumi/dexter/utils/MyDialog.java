package com.karumi.dexter.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;

/**
 * The app's dialogs around permission requests and notices. Each is returned unshown.
 */
public class MyDialog {

    /** The rationale before a permission request: ok continues it, cancel cancels it. */
    public static Dialog createPermissionDialog(Context context, String title, String message, String okText, String cancelText,
                                                View.OnClickListener okListener, View.OnClickListener cancelListener, boolean cancelable) {
        CommonDialog dialog = new CommonDialog(context, title, message, cancelText, okText, cancelable);
        dialog.setRightButtonListener(okListener);
        dialog.setLeftButtonListener(cancelListener);
        return dialog;
    }

    public static Dialog showSysDialogOk(Context context, String title, String message, String okText,
                                         DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, okListener).create();
    }

    public static Dialog showSysDialogOkCancle(Context context, String title, String message, String okText, String cancelText,
                                               DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener).create();
    }
}
