package com.cn.solvetec.mobileplatform.permission;

import android.annotation.TargetApi;
import android.os.Build;

import com.cn.solvetec.Update.Waitform;
import com.cn.solvetec.Util.Logger;
import com.karumi.dexter.PermissionToken;

/**
 * 权限请求界面
 */
public class PermissionRequestActivity extends Waitform {
    /**
     * Logger tag built from the fully qualified class name.
     */
    private static final String TAG = PermissionRequestActivity.class.getName();
    /**
     * Called when the rationale for a requested permission should be shown
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {
        // Only logs; the token is not acted on here.
        Logger.debug(TAG,"showPermissionRationale");
    }

    /**
     * Callback to notify the permission request for permission's blocked status
     */
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        // Only logs; neither the permission name nor the permanent-denial flag is used.
        Logger.debug(TAG,"showPermissionDenied");
    }

    /**
     * This method is called when the corresponding app permission is granted
     */
    public void showPermissionGranted(String permission) {
        Logger.debug(TAG,"showPermissionGranted");
    }
}
