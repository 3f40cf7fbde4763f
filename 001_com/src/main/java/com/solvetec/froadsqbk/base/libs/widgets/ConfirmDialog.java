package com.solvetec.froadsqbk.base.libs.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

/**
 * A message with a negative and a positive button; a button with no text is left out. Each button
 * closes the dialog and then calls its listener.
 */
public class ConfirmDialog extends DialogFragment {

    private View.OnClickListener negativeClickListener;
    private View.OnClickListener positiveClickListener;

    public static ConfirmDialog newInstance(String message, String negativeText, String positiveText) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("negativeText", negativeText);
        args.putString("positiveText", positiveText);
        dialog.setArguments(args);
        return dialog;
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        negativeClickListener = listener;
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        positiveClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(args.getString("message"));
        if (!TextUtils.isEmpty(args.getString("negativeText"))) {
            builder.setNegativeButton(args.getString("negativeText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(args.getString("positiveText"))) {
            builder.setPositiveButton(args.getString("positiveText"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            });
        }
        return builder.create();
    }
}
