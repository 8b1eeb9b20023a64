// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), which cannot be had here: answers as when QQ is not installed and the user cancels.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    /** Always ends with listener.onCancel(), posted on the main thread. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
        return 0;
    }

    /** Share to QQ (to Qzone with "cflag" 1); always ends with listener.onCancel(), posted on the main thread. */
    public void shareToQQ(Activity activity, android.os.Bundle params, final IUiListener listener) {
        login(activity, "all", listener);
    }

    public void logout(Context context) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
