/*
 * Profile screen that shows the User passed in the intent, links to the address and order screens,
 * and handles password change and logout. The password dialog validates locally, stores the new
 * password in a field and sends the change under flag 0. Logout goes out under flag 1.
 * onHttpSuccess uses the flag either to save the new credentials or to clear the login and close.
 */
package com.bradano.bike;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.entity.User;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的资料
 */
public class InfomationActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.infomation_photo)
	ImageView infomation_photo;
	@ViewInject(id = R.id.infomation_user_name)
	TextView infomation_user_name;
	@ViewInject(id = R.id.user_type)
	TextView user_type;
	@ViewInject(id = R.id.user_cost)
	TextView user_cost;
	@ViewInject(id = R.id.user_resume)
	TextView user_resume;
	@ViewInject(click = "clickEvent", id = R.id.info_address)
	View info_address;
	@ViewInject(click = "clickEvent", id = R.id.info_order)
	View info_order;
	@ViewInject(click = "clickEvent", id = R.id.info_change_password)
	View info_change_password;
	@ViewInject(click = "clickEvent", id = R.id.info_submit)
	Button info_submit;

	/**
	 * New password captured when the dialog submits, kept here so the flag 0 success branch can
	 * store it after the server accepts the change.
	 */
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_infomation);
		topText.setText("我的资料");
		right.setVisibility(View.GONE);
		User user = (User) getIntent().getSerializableExtra("user");
		// Without a user extra, the fields keep their layout defaults.
		if (user != null) {
			// The avatar path is appended to a fixed site prefix and loaded with the loader's
			// default options.
			ImageLoader.getInstance().displayImage("http://www.bike-shop.example/" + user.getMember_avatar(), infomation_photo);
			infomation_user_name.setText(user.getMember_name());
			user_type.setText(user.getMember_level());
			user_cost.setText(user.getConsume_account());
			user_resume.setText(user.getService_account());
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.info_address:
			openActivity(AddressActivity.class);
			break;
		case R.id.info_order:
			openActivity(OrderActivity.class);
			break;
		case R.id.info_change_password:
			showChangePassword();
			break;
		case R.id.info_submit:
			HttpHelper.getInstance(this, 1).logout(UserHelper.getInstance(this).getSession());
			break;
		}
	}

	private void showChangePassword() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_change_password);
		// AlertDialog windows can carry this flag, which keeps the soft keyboard from opening;
		// clearing it lets the three password fields, set in after show(), take input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final EditText edit_old_password = (EditText) window.findViewById(R.id.edit_old_password);
		final EditText edit_new_password = (EditText) window.findViewById(R.id.edit_new_password);
		final EditText edit_new_again_password = (EditText) window.findViewById(R.id.edit_new_again_password);
		window.findViewById(R.id.change_password_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		window.findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old_password = edit_old_password.getText().toString().trim();
				password = edit_new_password.getText().toString().trim();
				// Checks run in order and stop at the first failure: empty old password, then a
				// new password shorter than 6 characters ("abc12" fails), then a mismatch with the
				// repeated entry.
				if (old_password.equals("")) {
					showToast(InfomationActivity.this, "请输入原密码");
				} else if (password.length() < 6) {
					showToast(InfomationActivity.this, "请输入6位数字或字母密码");
				} else if (!password.equals(edit_new_again_password.getText().toString().trim())) {
					showToast(InfomationActivity.this, "两次密码不一致");
				} else {
					// The dialog closes before the request, and password already holds the new
					// value for the success handler.
					dlg.cancel();
					HttpHelper.getInstance(InfomationActivity.this, 0).changePassword(old_password, password,
							UserHelper.getInstance(InfomationActivity.this).getSession());
				}
			}
		});
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			if (flag == 0) {
				String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
				showToast(this, new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString());
				// The server message is shown either way; only an error of "0" replaces the stored
				// password with the new one under the current user name.
				if (error.equals("0")) {
					UserHelper.getInstance(this).putUser(UserHelper.getInstance(this).getUsename(), password);
				}
			} else if (flag == 1) {
				// The logout reply is read as a bare JSON string; only "success" clears the saved
				// login and closes the screen, and any other shape throws into the catch.
				if (new JsonParser().parse(t.toString()).getAsString().equals("success")) {
					UserHelper.getInstance(this).clearLogin();
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
