package com.solvetec.froadsqbk.base.libs.modules.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Asks Android, through Dexter, for the permission that each of the base library's page calls
 * needs: the camera for the scanner and for a photo, the phone for a call. A request made while
 * another one is still open is dropped, as the app's other Dexter callers do.
 */
public class PermissionRequester {

    private static final PermissionRequester instance = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return instance;
    }

    /** The scanner's permissions, reported together. */
    public void requestMultiple(MultiplePermissionsListener listener, Activity activity) {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(listener, Manifest.permission.CAMERA);
        }
    }

    /** The camera, for a photo. */
    public void requestSilently(PermissionListener listener) {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(listener, Manifest.permission.CAMERA);
        }
    }

    /** The phone, for a call. */
    public void request(PermissionListener listener) {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(listener, Manifest.permission.CALL_PHONE);
        }
    }

    /** The app's page in the system settings, where a permission denied for good can be given. */
    public void openAppSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }
}
