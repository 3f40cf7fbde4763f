/*
 * Thin package-private wrapper that passes each argument straight to the support library's
 * ContextCompat and ActivityCompat permission calls; checkSelfPermission returns
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, and requestPermissions delivers its
 * outcome to the activity's onRequestPermissionsResult under requestCode.
 */
package com.solvetec.froadsqbk.base.libs.managers.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

class AndroidPermissionService
{
    int checkSelfPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
