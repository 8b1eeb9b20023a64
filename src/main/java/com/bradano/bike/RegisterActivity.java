/*
 * Collects a username and a password entered twice, validates them locally, and sends a
 * registration request. Two toggles keep local state: see switches both password fields between
 * visible and hidden input, and agree tracks acceptance of the user agreement, starting accepted.
 * On a success reply the user record and credentials are stored, result code 1 is set for the
 * caller, and the screen closes.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.register_username)
	EditText register_username;
	@ViewInject(id = R.id.register_passwrod)
	EditText register_passwrod;
	@ViewInject(id = R.id.register_passwrod_confirm)
	EditText register_passwrod_confirm;
	@ViewInject(click = "clickEvent", id = R.id.register_see_password)
	View register_see_password;
	@ViewInject(id = R.id.register_see_image)
	ImageView register_see_image;
	@ViewInject(click = "clickEvent", id = R.id.register_agree_protocol)
	View register_agree_protocol;
	@ViewInject(id = R.id.register_agree_image)
	ImageView register_agree_image;
	@ViewInject(click = "clickEvent", id = R.id.register_btn)
	Button register_btn;

	/**
	 * True while passwords are shown as plain text.
	 */
	boolean see = false;
	/**
	 * Starts true, so registering works without touching the agreement toggle.
	 */
	boolean agree = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		topText.setText("注册");
		right.setVisibility(View.GONE);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.register_see_password:
			see = !see;
			// Both fields get the same variation combined with TYPE_CLASS_TEXT, since a variation
			// flag alone does not set a text input class.
			int type = see ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					: InputType.TYPE_TEXT_VARIATION_PASSWORD;
			register_passwrod.setInputType(InputType.TYPE_CLASS_TEXT | type);
			register_passwrod_confirm.setInputType(InputType.TYPE_CLASS_TEXT | type);
			register_see_image.setImageResource(see ? R.drawable.register_ico_2 : R.drawable.register_ico_1);
			break;
		case R.id.register_agree_protocol:
			agree = !agree;
			register_agree_image.setImageResource(agree ? R.drawable.register_click_ico_2 : R.drawable.register_click_ico_1);
			break;
		case R.id.register_btn:
			String username = register_username.getText().toString().trim();
			String password = register_passwrod.getText().toString().trim();
			String confirm = register_passwrod_confirm.getText().toString().trim();
			// Checks run in order and only the first failure is shown; a password must be at least
			// 6 characters after trimming and equal the confirmation.
			if (username.equals("")) {
				showToast(this, "请输入用户名");
			} else if (password.equals("")) {
				showToast(this, "请输入密码");
			} else if (password.length() < 6) {
				showToast(this, "请输入6位数字或字母密码");
			} else if (!password.equals(confirm)) {
				showToast(this, "两次密码不一致");
			} else if (!agree) {
				showToast(this, "请先同意用户协议");
			} else {
				// The username is passed in both the first and fourth argument positions.
				HttpHelper.getInstance(this, 0).register(username, password, confirm, username);
			}
			break;
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// The body is parsed once per field; both error and message must be present or the
			// catch below swallows the reply.
			String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
			String message = new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString();
			// The server message is shown whether or not registration succeeded.
			showToast(this, message);
			if (error.equals("0")) {
				UserHelper.getInstance(this).saveUser(t);
				// Credentials are re-read from the fields, which still hold what was sent.
				UserHelper.getInstance(this).putUser(register_username.getText().toString().trim(),
						register_passwrod.getText().toString().trim());
				// Result code 1 tells the calling screen that registration succeeded.
				setResult(1);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
