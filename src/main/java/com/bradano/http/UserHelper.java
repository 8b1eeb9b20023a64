/*
 * Wraps the private "user" SharedPreferences file that holds the login session, member id, cart
 * count and saved credentials. Each getInstance call builds a new wrapper, but all wrappers read
 * and write the same file, and every write path commits at once. Getters return an empty string or
 * 0 when a key is missing.
 */
package com.bradano.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 登录用户信息
 */
public class UserHelper {
	private SharedPreferences preferences;
	/**
	 * Public, so callers can also stage their own writes; those stay pending until something
	 * commits.
	 */
	public SharedPreferences.Editor editor;

	private UserHelper(Context context) {
		// Uses the application context, so the wrapper does not hold on to the activity passed in.
		preferences = context.getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static UserHelper getInstance(Context context) {
		return new UserHelper(context);
	}

	/** 保存登录返回的 session_id, member_id, cart_count */
	public void saveUser(Object t) {
		JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
		// session_id is required; if the JSON lacks it, json.get returns null and getAsString
		// throws. member_id and cart_count are optional.
		editor.putString("session_id", json.get("session_id").getAsString());
		if (json.has("member_id")) {
			editor.putString("member_id", json.get("member_id").getAsString());
		}
		if (json.has("cart_count")) {
			editor.putInt("cart_count", json.get("cart_count").getAsInt());
		}
		// commit writes to disk synchronously, before this method returns.
		editor.commit();
	}

	/** 保存用户名密码, 用于自动登录 */
	public void putUser(String name, String password) {
		// old_name is written with the name but not removed by clearLogin, so the last user name
		// survives a logout.
		editor.putString("name", name).putString("password", password).putString("old_name", name).commit();
	}

	public void setCartNumber(int number) {
		editor.putInt("cart_count", number).commit();
	}

	public void clearLogin() {
		// Clears the login state and the credentials but keeps old_name.
		editor.remove("session_id").remove("member_id").remove("name").remove("password").remove("cart_count").commit();
	}

	public boolean isLogin() {
		// Logged in means a non-empty session, since a missing session reads as "".
		return !getSession().equals("");
	}

	public String getSession() {
		return preferences.getString("session_id", "");
	}

	public String getId() {
		return preferences.getString("member_id", "");
	}

	public String getUsename() {
		return preferences.getString("name", "");
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public String getOldName() {
		return preferences.getString("old_name", "");
	}

	public int getCartNumber() {
		return preferences.getInt("cart_count", 0);
	}
}
