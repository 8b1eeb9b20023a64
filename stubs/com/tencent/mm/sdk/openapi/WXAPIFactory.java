// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), which cannot be had here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl();
    }
}
