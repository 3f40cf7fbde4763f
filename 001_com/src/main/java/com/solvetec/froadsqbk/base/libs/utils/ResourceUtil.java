package com.solvetec.froadsqbk.base.libs.utils;

import android.content.Context;

public class ResourceUtil {

    /** The id of the app's resource of the given type ("string", "drawable"…) and name, or 0. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAppNameId(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static int getAppIconId(Context context) {
        return context.getApplicationInfo().icon;
    }
}
