// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuth), which cannot be had here: the app's sign-in settings, which are ignored.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
