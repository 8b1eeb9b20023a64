/*
 * Settings screen for the app. onCreate fills the title and shows the logout button only for a
 * logged-in user. clickEvent routes every tap on the injected views to a per-id action. Logout and
 * update requests go through HttpHelper with flag 0 or -1, and onHttpSuccess uses the same two
 * flags to handle the replies. An update reply is checked against the installed version name; if
 * they differ, showUpdateDialog offers to start AppUpgradeService.
 */
package com.bradano.bike;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.service.AppUpgradeService;
import com.bradano.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.HttpHandler;

public class SettingActivity extends BaseActivity {
	/**
	 * Each annotation binds the field to the view with that id after setContentView; those marked
	 * click send their taps to clickEvent.
	 */
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.setting_use_help)
	View setting_use_help;
	@ViewInject(click = "clickEvent", id = R.id.setting_suggestion)
	View setting_suggestion;
	@ViewInject(click = "clickEvent", id = R.id.setting_phone)
	View setting_phone;
	@ViewInject(click = "clickEvent", id = R.id.setting_suggestion_view)
	View setting_suggestion_view;
	@ViewInject(click = "clickEvent", id = R.id.setting_clean_image)
	View setting_clean_image;
	@ViewInject(click = "clickEvent", id = R.id.update_view)
	View update_view;
	@ViewInject(click = "clickEvent", id = R.id.setting_about_us)
	View setting_about_us;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.setting_login_btn)
	Button setting_login_btn;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	HttpHandler<File> handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		topText.setText("设置");
		right.setVisibility(View.GONE);
		// The logout button exists only for a logged-in user, so the flag-0 reply can only follow
		// a real session.
		if (UserHelper.getInstance(this).isLogin()) {
			setting_login_btn.setVisibility(View.VISIBLE);
		} else {
			setting_login_btn.setVisibility(View.GONE);
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Both disk and memory caches are cleared, so images are fetched again on next display.
		case R.id.setting_clean_image:
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			showToast(this, "清除缓存成功");
			break;
		case R.id.setting_use_help:
			Bundle helpBundle = new Bundle();
			helpBundle.putString("url", "http://www.app.example/index.php?act=appApi&op=getArticle&type=2");
			helpBundle.putString("title", "使用帮助");
			openActivity(WebViewActivity.class, helpBundle);
			break;
		case R.id.setting_suggestion:
			openActivity(SuggetActivity.class);
			break;
		case R.id.setting_phone:
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02000000000"));
			startActivity(phoneIntent);
			break;
		case R.id.setting_suggestion_view:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://apk.hiapk.com/appinfo/com.bradano.bike/1");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.update_view:
			// Flag -1 marks this request as the update check, and onHttpSuccess reads the reply
			// under that flag.
			HttpHelper.getInstance(SettingActivity.this, -1).update();
			break;
		case R.id.setting_about_us:
			Bundle aboutBundle = new Bundle();
			aboutBundle.putString("url", "http://www.app.example/index.php?act=appApi&op=getArticle&type=1");
			aboutBundle.putString("title", "关于我们");
			openActivity(WebViewActivity.class, aboutBundle);
			break;
		case R.id.setting_login_btn:
			// Flag 0 marks the logout request; the current session is passed so the server can end
			// it.
			HttpHelper.getInstance(SettingActivity.this, 0).logout(UserHelper.getInstance(SettingActivity.this).getSession());
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		// flag selects which reply this is: 0 is a logout, -1 is an update check, and any other
		// value does nothing here.
		super.onHttpSuccess(t, flag);
		try {
			if (0 == flag) {
				// The reply must be a JSON string primitive equal to success; only then is the
				// local login cleared and the screen closed.
				if (new JsonParser().parse(t.toString()).getAsString().equals("success")) {
					UserHelper.getInstance(this).clearLogin();
					finish();
				}
			} else if (-1 == flag) {
				// An empty reply means there is nothing to compare, so no toast or dialog appears.
				if (!t.toString().equals("")) {
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = null;
						try {
							// If the lookup fails, packInfo stays null and the comparison below
							// throws, which the inner catch absorbs.
							packInfo = packageManager.getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						String version = new JsonParser().parse(t.toString()).getAsJsonObject().get("android_version").getAsString();
						// Plain string equality: server 1.3 against installed 1.2 opens the
						// dialog, and so would any other mismatch, older or newer.
						if (version.equals(packInfo.versionName)) {
							showToast(SettingActivity.this, "已是最新版本!");
						} else {
							showUpdateDialog(version);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception not caught inside, such as a logout reply that is not a JSON string,
			// clears every value held by UserHelper's editor.
			UserHelper.getInstance(this).editor.clear().commit();
		}
	}

	private void showUpdateDialog(String version_name) {
		final AlertDialog dlg = new AlertDialog.Builder(SettingActivity.this).create();
		// show() comes before setContentView so the custom layout replaces the dialog's own
		// content instead of being overwritten when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_down);
		TextView version = (TextView) window.findViewById(R.id.version);
		version.setText("有新的版本 V" + version_name + "建议Wifi下载");
		TextView ok = (TextView) window.findViewById(R.id.exit_confirm);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				// The download needs external storage, so without an SD card only a toast is shown
				// and the service is not started.
				if (Utils.sdCardExist()) {
					Intent intent = new Intent(SettingActivity.this, AppUpgradeService.class);
					startService(intent);
				} else {
					showToast(SettingActivity.this, "请先插入SD卡，再更新");
				}
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.exit_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
				// Declining the update leaves settings entirely: MainActivity is opened and this
				// activity is finished.
				openActivity(MainActivity.class);
				finish();
			}
		});
	}

}
