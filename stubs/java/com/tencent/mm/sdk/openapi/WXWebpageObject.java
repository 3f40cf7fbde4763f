// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which cannot be had here: only the
// members that the app calls. See stubs/java/com/tencent/mm/sdk/openapi/WXAPIFactory.java.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
