// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which cannot be had here: answers as when WeChat is not installed;
// an answer a test puts in pendingResp is handed to the next handleIntent call.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXApiImpl implements IWXAPI {
    /** Set only by a test; handed to the handler by the next handleIntent, then cleared. */
    public static BaseResp pendingResp;

    WXApiImpl() {
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp = pendingResp;
        if (resp == null) {
            return false;
        }
        pendingResp = null;
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public int getWXAppSupportAPI() {
        return 0;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        return false;
    }
}
