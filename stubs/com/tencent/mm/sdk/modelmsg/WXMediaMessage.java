// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage), which cannot be had here: a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;

    /**
     * The object is dropped here, while the SDK keeps it as mediaObject.
     */
    public WXMediaMessage(IMediaObject mediaObject) {
    }

    /** The thumbnail is not kept: nothing is sent. */
    public final void setThumbImage(Bitmap bitmap) {
    }
}
