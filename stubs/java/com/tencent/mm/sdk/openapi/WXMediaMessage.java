// Stand-in for the WeChat SDK (package com.tencent.mm.sdk), which cannot be had here: only the
// members that the app calls. See stubs/java/com/tencent/mm/sdk/openapi/WXAPIFactory.java.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
