// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.constants.ConstantsAPI), which cannot be had here: request/answer type numbers.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
