/*
 * Robolectric tests of the member screens — login, social sign-in, registration, the user tab,
 * member info and settings — run against the local shop server that setUp starts with shop() and
 * keeps in server. Form checks type into fields and read the toast that toastAfterClick returns,
 * in the same order the screen validates its fields. Server-side effects are checked through
 * op(...) calls, such as getUser or a fresh login, or through the server's data() JSON, which the
 * update test also edits before the app asks for it. Where a screen starts another for a result,
 * the test launches the second screen itself and hands its result back with receiveResult.
 */
package com.bradano.bike;

import static com.bradano.bike.TestSupport.launch;
import static com.bradano.bike.TestSupport.login;
import static com.bradano.bike.TestSupport.op;
import static com.bradano.bike.TestSupport.shop;
import static com.bradano.bike.TestSupport.text;
import static com.bradano.bike.TestSupport.toastAfterClick;
import static com.bradano.bike.TestSupport.type;
import static com.bradano.bike.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradano.bike.wxapi.WXEntryActivity;
import com.bradano.entity.User;
import com.bradano.http.UserHelper;
import com.bradano.service.AppUpgradeService;
import com.bradano.widget.SharePopuWindow;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import java.io.File;
import java.nio.file.Files;

import shopapi.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept from setUp so tests can read stored suggestions and set the version offer in the
	 * server's JSON.
	 */
	ShopServer server;

	@Before
	public void setUp() {
		server = shop();
	}

	/**
	 * Parses the getUser answer for a session; after logout the same call answers with an empty
	 * member_name, which two tests rely on.
	 */
	static JsonObject user(String session) {
		return new JsonParser().parse(op("getUser", "key", session)).getAsJsonObject();
	}

	@Test
	public void loginRefusesEmptyOrShortInputAndWrongPasswordThenSavesSession() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View login = a.findViewById(R.id.login);
		assertEquals("请输入用户名", toastAfterClick(login));
		type(a, R.id.login_username, "test");
		assertEquals("请输入密码", toastAfterClick(login));
		type(a, R.id.login_passwrod, "12345");
		assertEquals("请输入6位数字或字母密码", toastAfterClick(login));
		type(a, R.id.login_passwrod, "654321");
		assertEquals("用户名或密码错误", toastAfterClick(login));
		// A wrong password must leave UserHelper logged out; only the correct one saves a session.
		assertFalse(UserHelper.getInstance(a).isLogin());

		type(a, R.id.login_passwrod, "123456");
		assertEquals("登录成功", toastAfterClick(login));
		assertTrue(a.isFinishing());
		assertEquals("test", user(UserHelper.getInstance(a).getSession()).get("member_name").getAsString());
		// The typed username is also kept as the old name for the next login.
		assertEquals("test", UserHelper.getInstance(a).getOldName());
	}

	@Test
	public void socialSignInsShowWhatTheirStandInsAnswer() {
		// Each social sign-in button must end in a toast and leave the user logged out.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("请先安装微信", toastAfterClick(a.findViewById(R.id.wx_login)));
		assertEquals("授权取消", toastAfterClick(a.findViewById(R.id.qq_login)));
		assertEquals("取消", toastAfterClick(a.findViewById(R.id.weibo_login)));
		assertFalse(UserHelper.getInstance(a).isLogin());
	}

	@Test
	public void wechatCallbackLogsInNewMemberWhoSetsPasswordAndMail() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "auth-code-1";
		// The response with its auth code is set before the entry activity is built, so the entry
		// has an answer to hand on when it starts.
		WXApiImpl.pendingResp = resp;
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// Waits for both the entry activity to close and the session to be stored, since the login
		// finishes asynchronously.
		waitFor(() -> entry.isFinishing() && UserHelper.getInstance(context).isLogin());

		// a member new to the shop gets an initial password, which the dialog asks to replace
		String name = user(UserHelper.getInstance(context).getSession()).get("member_name").getAsString();
		assertTrue(name.startsWith("wx_"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText password = dialog.findViewById(R.id.login_password_edit);
		// The dialog comes prefilled with the six-character initial password; the test replaces it
		// with a seven-character one.
		assertEquals(6, password.getText().length());
		password.setText("wxpass1");
		((EditText) dialog.findViewById(R.id.login_email_edit)).setText("rider@bike.example");
		assertEquals("设置成功", toastAfterClick(dialog.findViewById(R.id.login_confirm)));
		assertTrue(login.isFinishing());
		// Error "0" from a fresh login with the new password shows the server stored it.
		assertEquals("0", new JsonParser().parse(op("login", "username", name, "password", "wxpass1")).getAsJsonObject()
				.get("error").getAsString());
	}

	@Test
	public void registerRefusesBadFieldsThenStoresMemberWhoCanLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register_btn).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterActivity r = launch(RegisterActivity.class, intent);
		View register = r.findViewById(R.id.register_btn);
		assertEquals("请输入用户名", toastAfterClick(register));
		String name = type(r, R.id.register_username, "rider@bike.example");
		type(r, R.id.register_passwrod, "123");
		assertEquals("请输入6位数字或字母密码", toastAfterClick(register));
		type(r, R.id.register_passwrod, "rider1");
		type(r, R.id.register_passwrod_confirm, "rider2");
		assertEquals("两次密码不一致", toastAfterClick(register));
		type(r, R.id.register_passwrod_confirm, "rider1");
		// The agreement box starts checked: the first click unchecks it to get the refusal, the
		// second checks it again.
		r.findViewById(R.id.register_agree_protocol).performClick();
		assertEquals("请先同意用户协议", toastAfterClick(register));
		r.findViewById(R.id.register_agree_protocol).performClick();

		assertEquals("注册成功", toastAfterClick(register));
		// Result code 1 is what the login screen reacts to; with that code handed back (data
		// null), the login screen closes.
		assertEquals(1, shadowOf(r).getResultCode());
		assertTrue(UserHelper.getInstance(r).isLogin());
		shadowOf(login).receiveResult(intent, shadowOf(r).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals("0", new JsonParser().parse(op("login", "username", name, "password", "rider1")).getAsJsonObject()
				.get("error").getAsString());

		// the stand-in refuses a name already taken
		RegisterActivity again = launch(RegisterActivity.class, intent);
		type(again, R.id.register_username, name);
		type(again, R.id.register_passwrod, "rider1");
		type(again, R.id.register_passwrod_confirm, "rider1");
		assertEquals("用户名已存在", toastAfterClick(again.findViewById(R.id.register_btn)));
		assertFalse(again.isFinishing());
	}

	/**
	 * Idles the main looper after the tab click so the user fragment is attached and refreshes its
	 * views before the test reads them.
	 */
	static void showUserTab(MainActivity main) {
		main.findViewById(R.id.toolbar_tabfour).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void userTabShowsLoginButtonsOrTheMembersFiguresAndOpensEntries() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		showUserTab(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_no_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.user_login).getVisibility());
		// While logged out, the message entry shows a login-first toast instead of opening
		// anything.
		assertEquals("请先登录", toastAfterClick(main.findViewById(R.id.user_message)));
		main.findViewById(R.id.user_no_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.user_no_register_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logging in and showing the tab again makes the fragment reload; the name appearing marks
		// that the member's figures have arrived.
		JsonObject member = user(login(context));
		showUserTab(main);
		waitFor(() -> text(main, R.id.profile_head_name).equals("test"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());
		assertEquals(member.get("service_account").getAsString(), text(main, R.id.user_top_resume_text));
		assertEquals(member.get("consume_account").getAsString(), text(main, R.id.user_top_cost_text));
		assertEquals(member.get("available_predeposit").getAsString(), text(main, R.id.user_bonus));
		assertEquals(member.get("order_nopay").getAsString(), text(main, R.id.user_order_count));
		// a pull while the network fails stops and says so
		assertEquals(context.getString(R.string.net_error), CatalogueTest.pullOffline(main.findViewById(R.id.user_list)));
		assertEquals(context.getString(R.string.xlistview_header_hint_normal), text(main.findViewById(R.id.user_list), R.id.xlistview_header_hint_textview));

		// entries[i] must open screens[i]; both arrays hold eleven items in matching order, and
		// the top order button and the order view both open OrderActivity.
		int[] entries = { R.id.user_order_view, R.id.user_collect, R.id.user_history_view, R.id.user_address,
				R.id.user_comment_view, R.id.user_refer_view, R.id.user_complain_view, R.id.user_setting, R.id.user_message,
				R.id.user_top_order, R.id.profile_head_photo };
		Class<?>[] screens = { OrderActivity.class, CollectActivity.class, HistoryActivity.class, AddressActivity.class,
				UserCommentActivity.class, UserReferActivity.class, UserComplainActivity.class, SettingActivity.class,
				MessageActivity.class, OrderActivity.class, InfomationActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The three balance views open a screen told apart only by its title extra.
		int[] balances = { R.id.user_top_collect, R.id.user_top_cost, R.id.user_top_resume };
		String[] titles = { "我的预存款", "消费券", "服务券" };
		for (int i = 0; i < balances.length; i++) {
			main.findViewById(balances[i]).performClick();
			assertEquals(titles[i], shadowOf(main).getNextStartedActivity().getStringExtra("title"));
		}
		main.findViewById(R.id.user_share_view).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopuWindow);

		// a session the stand-in no longer knows logs out
		op("logout", "key", UserHelper.getInstance(context).getSession());
		showUserTab(main);
		waitFor(() -> main.findViewById(R.id.user_no_login).getVisibility() == View.VISIBLE);
		assertFalse(UserHelper.getInstance(context).isLogin());
	}

	@Test
	public void memberInfoShowsMemberChangesPasswordAndLogsOut() {
		String session = login(context);
		// Gson maps the getUser answer onto User, which goes to the info screen in the "user"
		// extra.
		User member = new com.google.gson.Gson().fromJson(op("getUser", "key", session), User.class);
		Intent intent = new Intent(context, InfomationActivity.class).putExtra("user", member);
		InfomationActivity a = Robolectric.buildActivity(InfomationActivity.class, intent).setup().get();
		assertEquals("test", text(a, R.id.infomation_user_name));
		assertEquals("普通会员", text(a, R.id.user_type));
		assertEquals(member.getConsume_account(), text(a, R.id.user_cost));
		assertEquals(member.getService_account(), text(a, R.id.user_resume));
		a.findViewById(R.id.info_address).performClick();
		assertEquals(AddressActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.info_order).performClick();
		assertEquals(OrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Mismatched new passwords are refused before the old one is checked; a wrong old password
		// is refused next; only the right old password with matching new ones succeeds.
		assertEquals("两次密码不一致", changePassword(a, "123456", "abcdef", "abcdeg"));
		assertEquals("原密码错误", changePassword(a, "111111", "abcdef", "abcdef"));
		assertEquals("修改成功", changePassword(a, "123456", "abcdef", "abcdef"));
		assertEquals("0", new JsonParser().parse(op("login", "username", "test", "password", "abcdef")).getAsJsonObject()
				.get("error").getAsString());
		// UserHelper keeps the new password, so a later quiet login uses it.
		assertEquals("abcdef", UserHelper.getInstance(a).getPassword());

		a.findViewById(R.id.info_submit).performClick();
		waitFor(a::isFinishing);
		assertFalse(UserHelper.getInstance(a).isLogin());
		// The session the test logged in with no longer maps to a member on the server.
		assertEquals("", user(session).get("member_name").getAsString());
	}

	/**
	 * Opens a new change-password dialog each time and fills all three fields, so each call is one
	 * complete attempt; it returns the toast the confirm button shows.
	 */
	static String changePassword(Activity a, String old, String password, String again) {
		a.findViewById(R.id.info_change_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_old_password)).setText(old);
		((EditText) dialog.findViewById(R.id.edit_new_password)).setText(password);
		((EditText) dialog.findViewById(R.id.edit_new_again_password)).setText(again);
		return toastAfterClick(dialog.findViewById(R.id.change_password_button));
	}

	@Test
	public void settingsClearCacheShowPagesSendSuggestionOfferUpdateAndLogOut() throws Exception {
		String session = login(context);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("清除缓存成功", toastAfterClick(a.findViewById(R.id.setting_clean_image)));

		int[] pages = { R.id.setting_use_help, R.id.setting_about_us };
		String[] titles = { "使用帮助", "关于我们" };
		for (int i = 0; i < pages.length; i++) {
			a.findViewById(pages[i]).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			WebViewActivity page = launch(WebViewActivity.class, intent);
			assertEquals(titles[i], text(page, R.id.topText));
			assertEquals(intent.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.my_webiview)).getLastLoadedUrl());
			// replaceAll drops everything up to the last "type=", so a url ending in "?type=2"
			// asks getArticle for type "2"; the article must contain the page title.
			assertTrue(op("getArticle", "type", intent.getStringExtra("url").replaceAll(".*type=", "")).contains(titles[i]));
		}

		a.findViewById(R.id.setting_suggestion).performClick();
		SuggetActivity suggest = launch(SuggetActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("请输入内容", toastAfterClick(suggest.findViewById(R.id.suggestion_btn)));
		// The third star sets the rating that the server stores as "3"; content is typed only
		// after the empty submit is refused.
		suggest.findViewById(R.id.sugget_star_3).performClick();
		type(suggest, R.id.suggest_content, "希望增加更多公路车");
		assertEquals("感谢您的反馈", toastAfterClick(suggest.findViewById(R.id.suggestion_btn)));
		// The first stored suggestion holds what this submit sent.
		JsonObject stored = server.data().getAsJsonArray("suggestions").get(0).getAsJsonObject();
		assertEquals("希望增加更多公路车", stored.get("content").getAsString());
		assertEquals("3", stored.get("star").getAsString());

		// the stand-in offers 1.2 against the app's 1.0: AppUpgradeService downloads it and hands it to the installer
		server.data().addProperty("android_version", "1.2");
		server.data().addProperty("download_url", "http://www.app.example/download/bike-1.2.apk");
		// External storage is reported as mounted, since the download is then checked under
		// getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.update_view).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本 V1.2建议Wifi下载", ((TextView) offer.findViewById(R.id.version)).getText().toString());
		offer.findViewById(R.id.exit_confirm).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppUpgradeService.class.getName(), service.getComponent().getClassName());
		// The started service is built from the intent the dialog sent, with start id 1, so it
		// runs the download the offer asked for.
		AppUpgradeService upgrade = Robolectric.buildService(AppUpgradeService.class, service).create().startCommand(0, 1).get();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(upgrade.getExternalFilesDir(null), "bike.apk");
		// The saved apk's bytes must contain "1.2", which ties the file to the offered version.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").contains("1.2"));
		assertTrue(shadowOf(upgrade).isStoppedBySelf());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is started from the service, so the intent needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		a.findViewById(R.id.setting_login_btn).performClick();
		waitFor(a::isFinishing);
		assertFalse(UserHelper.getInstance(a).isLogin());
		// After logout from settings, the old session's getUser answer has an empty member_name.
		assertEquals("", user(session).get("member_name").getAsString());
	}
}
