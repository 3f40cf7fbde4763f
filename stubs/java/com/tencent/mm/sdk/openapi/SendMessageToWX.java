// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which cannot be had here: only the
// members that the app calls. See stubs/java/com/tencent/mm/sdk/openapi/WXAPIFactory.java.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
