// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken), which cannot be had here: a plain holder of a Weibo token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /**
     * Reads "uid", "access_token" and "expires_in" (seconds from now; ignored when empty, "0" or not a number);
     * null for a null bundle.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(values.getString("uid"));
        accessToken.setToken(values.getString("access_token"));
        String expiresIn = values.getString("expires_in");
        if (expiresIn != null && expiresIn.length() > 0 && !expiresIn.equals("0")) {
            try {
                accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            } catch (NumberFormatException e) {
                // leave the expiry unset
            }
        }
        return accessToken;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Milliseconds since the epoch at which the token runs out. */
    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
