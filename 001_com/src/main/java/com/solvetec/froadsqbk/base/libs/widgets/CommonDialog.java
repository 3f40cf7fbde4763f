package com.solvetec.froadsqbk.base.libs.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A title, a message and two buttons: the left one (cancel text) and the right one (ok text).
 * Each button closes the dialog and then calls its listener.
 */
public class CommonDialog extends AlertDialog {

    public interface OnPermissionContinueButtonClickListener {
        void onContinueButtonClick();
    }

    public interface OnPermissionCancelButtonClickListener {
        void onCancelButtonClick();
    }

    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    public CommonDialog(Context context, String title, String message, String leftText, String rightText, boolean cancelable) {
        super(context);
        setTitle(title);
        setMessage(message);
        setCancelable(cancelable);
        DialogInterface.OnClickListener onButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View.OnClickListener listener = which == BUTTON_NEGATIVE ? leftListener : rightListener;
                if (listener != null) {
                    listener.onClick(getButton(which));
                }
            }
        };
        setButton(BUTTON_NEGATIVE, leftText, onButton);
        setButton(BUTTON_POSITIVE, rightText, onButton);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        leftListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        rightListener = listener;
    }

    public void setOnCancelClickListener(final OnPermissionCancelButtonClickListener listener) {
        leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelButtonClick();
            }
        };
    }

    public void setOnContinueClickListener(final OnPermissionContinueButtonClickListener listener) {
        rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContinueButtonClick();
            }
        };
    }
}
