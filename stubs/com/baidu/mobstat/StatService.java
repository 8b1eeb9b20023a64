// Stand-in for the Baidu analytics SDK (com.baidu.mobstat), which cannot be had here: every call does nothing.
package com.baidu.mobstat;

public class StatService {
    private StatService() {
    }

    /** Callers pass an Activity or a Fragment. */
    public static void onResume(Object pageOwner) {
    }

    public static void onPause(Object pageOwner) {
    }
}
