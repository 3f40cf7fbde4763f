// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which cannot be had here: only the
// members that the app calls. See stubs/java/com/tencent/mm/sdk/openapi/WXAPIFactory.java.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = 1;
        /** WeChat is not installed. */
        int ERR_UNSUPPORT = 2;
    }

    public int errCode;
    public String transaction;
}
