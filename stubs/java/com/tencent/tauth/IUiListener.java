// Stand-in for the Tencent QQ open SDK (package com.tencent.tauth), which cannot be had here: the
// listener through which the app hears how a QQ share or login ended.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(String message);

    void onCancel();
}
