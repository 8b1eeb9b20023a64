// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseReq), which cannot be had here: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
