// Stand-in for the Tencent QQ open SDK (package com.tencent.tauth), which cannot be had here: only
// the members that the app calls. There is no QQ on this machine, so a share is never sent: the
// listener hears "cancelled", as with the real SDK when the user backs out of QQ. handleResultData
// hands on what a result Intent carries.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No QQ screen was started, so no result is pending here.
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || data.getExtras() == null) {
            listener.onCancel();
            return false;
        }
        listener.onComplete(data.getExtras());
        return true;
    }

    /** Releases the instance (the SDK's obfuscated name, as the app calls it). */
    public void a() {
    }
}
