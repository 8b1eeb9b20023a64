// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken), which cannot be had here: a plain holder of a Weibo token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String token, String expiresIn) {
        setToken(token);
        setExpiresIn(expiresIn);
    }

    /** Reads "uid", "access_token", "refresh_token" and "expires_in" (seconds from now); null for a null bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.setUid(values.getString("uid"));
        accessToken.setToken(values.getString("access_token"));
        accessToken.setRefreshToken(values.getString("refresh_token"));
        accessToken.setExpiresIn(values.getString("expires_in"));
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

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /** Milliseconds since the epoch at which the token runs out. */
    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /** Seconds from now, as text; ignored when empty, "0" or not a number. */
    public void setExpiresIn(String expiresIn) {
        if (expiresIn == null || expiresIn.length() == 0 || expiresIn.equals("0")) {
            return;
        }
        try {
            setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        } catch (NumberFormatException e) {
            // leave the expiry unchanged
        }
    }
}
