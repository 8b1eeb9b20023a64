// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseResp), which cannot be had here: an answer from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();
}
