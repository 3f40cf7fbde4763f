// Stand-in for a class of the Tencent QQ open SDK (obfuscated name com.tencent.open.d.m, as the app
// calls it): a() gives the handler on which the SDK runs its requests, here the main thread's.
package com.tencent.open.d;

import android.os.Handler;
import android.os.Looper;

public class m {

    public static Handler a() {
        return new Handler(Looper.getMainLooper());
    }
}
