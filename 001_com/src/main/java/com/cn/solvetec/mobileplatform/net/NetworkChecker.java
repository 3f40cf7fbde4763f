/*
 * Checks connectivity through NetworkMonitor and, when the result is anything other than 1, shows
 * a blocking dialog whose OK button exits the application. checkNetwork is the entry point and
 * showNetworkErrorDialog chooses the message from the error code.
 */
package com.cn.solvetec.mobileplatform.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.NetworkMonitor;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;

public class NetworkChecker {
    private static String logTag = "CheckNet";

    /**
     * show error dialog for network error
     * errorCode : the code returned by NetworkMonitor
     * */
    public static void showNetworkErrorDialog(Context context, int errorCode) {
        // no network 
        int promptByErrorCode = R.string.welcome_nonet_message;
        // Only -2 switches to welcome_net_message. Every other code keeps the default no-network
        // message.
        switch(errorCode) {
            case -2:
                promptByErrorCode = R.string.welcome_net_message;
                break;
            default: 
                break;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(R.string.welcome_nettypeerror);
        ad.setMessage(promptByErrorCode);
        ad.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing OK ends the whole application through the application
                        // singleton, not just this dialog.
                        SolvetecAnhuiApplication.getInstance2().exitApp();
                    }
                });
        // Neither the back key nor a touch outside (see setCanceledOnTouchOutside below) dismisses
        // the dialog, so the user leaves it through OK.
        ad.setCancelable(false);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SolvetecAnhuiApplication.getInstance2().exitApp();
            }
        });
        AlertDialog dialog = ad.create();
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog needs a context that can host a window, such as an Activity, and must be
        // shown on a thread with a Looper.
        dialog.show();
    }

    /**
     * check network status
     * @return true for normal status;
     *         or false for any network error
     * */
    public static boolean checkNetwork(Context context) {
        Logger.debug(logTag, "check...");
        boolean ret = false;
        NetworkMonitor networkMonitor = new NetworkMonitor(context);
        int errorCode = networkMonitor.getNetworkType();
        // A NetworkMonitor result of exactly 1 counts as a working network. Any other value shows
        // the dialog and returns false, while the dialog stays on screen.
        if(errorCode == 1){
            ret = true;
        } else {
            showNetworkErrorDialog(context, errorCode);
        }
        return ret;
    }
}
