/*
 * Forwards each Dexter single-permission result to a PermissionRequestActivity: denials pass the
 * permission name and the permanent-denial flag, grants pass the name, and rationale requests pass
 * the PermissionToken that Dexter uses to continue or cancel the request.
 */
package com.cn.solvetec.mobileplatform.permission;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * 权限请求监听器
 */
public class PermissionRequestListener implements PermissionListener {
    /**
     * Target of every callback; set once in the constructor and used without a null check, so a
     * null activity throws on the first result.
     */
    private final PermissionRequestActivity activity;

    public PermissionRequestListener(PermissionRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        activity.showPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        activity.showPermissionGranted(response.getPermissionName());
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token){
        activity.showPermissionRationale(token);
    }
}
