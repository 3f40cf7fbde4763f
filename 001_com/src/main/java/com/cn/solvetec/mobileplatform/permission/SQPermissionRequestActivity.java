/*
 * Declares an empty Activity subclass holding only a logging tag.
 */
package com.cn.solvetec.mobileplatform.permission;

import android.app.Activity;

/**
 * 权限请求界面
 */
public class SQPermissionRequestActivity extends Activity {
    private static final String TAG = SQPermissionRequestActivity.class.getName();
}
