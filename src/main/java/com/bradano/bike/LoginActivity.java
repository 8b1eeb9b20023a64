/*
 * Signs a user in, either with a username and password or through WeChat, QQ or Weibo
 * authorization, and closes once the server accepts a login. Each server call goes through
 * HttpHelper.getInstance with a number: 0 for password login, 1 for third-party login and 2 for
 * the password and email change. onHttpSuccess branches on those same values. The WeChat token
 * arrives through the "wx_login" broadcast caught by MyReceiver, while QQ and Weibo results come
 * back through onActivityResult into their SDK callbacks. A response containing "init_pwd" opens a
 * dialog that asks for a new password and email.
 */
package com.bradano.bike;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 用户登录
 * 
 *
 */
public class LoginActivity extends BaseActivity implements
		IWXAPIEventHandler {
	/**
	 * Views are bound by afinal's ViewInject, and every field declared with click = "clickEvent"
	 * sends its taps to clickEvent below.
	 */
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.login_username)
	EditText login_username;
	@ViewInject(id = R.id.login_passwrod)
	EditText login_passwrod;
	@ViewInject(click = "clickEvent", id = R.id.login_register_btn)
	Button login_register_btn;
	@ViewInject(click = "clickEvent", id = R.id.login)
	Button login;
	@ViewInject(click = "clickEvent", id = R.id.login_forget)
	TextView login_forget;
	@ViewInject(click = "clickEvent", id = R.id.wx_login)
	ImageView wx_login;
	@ViewInject(click = "clickEvent", id = R.id.qq_login)
	ImageView qq_login;
	@ViewInject(click = "clickEvent", id = R.id.weibo_login)
	ImageView weibo_login;

	// 微信
	public static IWXAPI api;
	/**
	 * WXLogin compares this with the API level reported by the installed WeChat app and only sends
	 * the auth request when the reported level is at least this value.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// QQ
	public Tencent mTencent;
	// 微博
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;
	/** 微博 Web 授权类，提供登陆等功能 */
	private WeiboAuth mAuthInfo;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		topText.setText("登录");
		right.setVisibility(View.GONE);

		if (!UserHelper.getInstance(this).getOldName().equals("")) {
			login_username.setText(UserHelper.getInstance(this).getOldName());
		}

		// A caller can start a QQ, Weibo or WeChat login at once through the "flag" extra; if the
		// extra is missing or has any other value, the form is left for manual entry.
		String flag = getIntent().getStringExtra("flag");
		if (flag != null) {

			if (flag.equals("qq")) {
				QQLogin();
			} else if (flag.equals("weibo")) {
				weiboLogin();
			} else if (flag.equals("wx")) {
				WXLogin();
			}
		}

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wx_login");
		registerReceiver(receiver, filter);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login_register_btn:
			// Request code 0; onActivityResult closes this screen when the started activity
			// returns result code 1.
			openActivityForResult(RegisterActivity.class, 0, null);
			break;
		case R.id.login:
			// The checks run in order (username present, password present, password longer than 5
			// characters), and only the first one that fails shows its toast. The length is
			// counted on the untrimmed text, but the trimmed text is sent.
			if (!login_username.getText().toString().equals("")) {
				if (!login_passwrod.getText().toString().equals("")) {
					if (login_passwrod.getText().toString().length() > 5) {
						HttpHelper.getInstance(this, 0).login(
								login_username.getText().toString().trim(),
								login_passwrod.getText().toString().trim());
					} else {
						showToast(this, "请输入6位数字或字母密码");
					}
				} else {
					showToast(this, "请输入密码");
				}
			} else {
				showToast(this, "请输入用户名");
			}

			break;
		case R.id.wx_login:
			WXLogin();
			break;
		case R.id.qq_login:
			QQLogin();
			break;
		case R.id.weibo_login:
			weiboLogin();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from any started activity finishes the login screen. The result is still
		// passed to the Weibo SSO handler and to QQ so that their listeners can fire.
		if (1 == resultCode) {
			finish();
		}
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		// An empty response is ignored. A parse error or missing key throws inside the try, is
		// printed, and leaves the screen open.
		if (!t.toString().equals("")) {
			try {
				// This test runs before the flag branches, so an "init_pwd" field in any response
				// saves the user and opens the change dialog, filled with that initial password,
				// instead of finishing.
				if (t.toString().contains("init_pwd")) {
					UserHelper.getInstance(this).saveUser(t);
					UserHelper.getInstance(this).putUser(
							login_username.getText().toString().trim(),
							login_passwrod.getText().toString().trim());
					showToast(this, "登录成功");
					String init_pwd = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("init_pwd").getAsString();
					showChangePassword(init_pwd);
				} else {
					// Password login succeeds when "session_id" is non-empty; otherwise the
					// server's "message" is shown and the screen stays open.
					if (flag == 0) {
						String session_id = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("session_id").getAsString();
						String message = new JsonParser().parse(t.toString())
								.getAsJsonObject().get("message").getAsString();
						if (!session_id.equals("")) {
							UserHelper.getInstance(this).saveUser(t);
							UserHelper.getInstance(this).putUser(
									login_username.getText().toString().trim(),
									login_passwrod.getText().toString().trim());
							showToast(this, "登录成功");
							finish();
						} else {
							showToast(this, message);
						}
					} else if (flag == 1) {
						if (new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString()
								.equals("0")) {
							UserHelper.getInstance(this).saveUser(t);
							showToast(this, "登录成功");
							finish();
						} else {
							showToast(this, "登录失败");
						}
					} else if (flag == 2) {
						if (new JsonParser().parse(t.toString())
								.getAsJsonObject().get("error").getAsString()
								.equals("0")) {
							showToast(this, "设置成功");
	
						}
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
		// Failures are handled only by the base class; nothing here reacts to them.
		super.onHttpFailure(t, errorNo, strMsg, flag);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any QQ session started by QQLogin. The receiver is unregistered only if onCreate
		// created it.
		if (mTencent != null) {
			mTencent.logout(this);
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent. handleIntent hands it to
		// the WeChat API, whose onReq and onResp are empty here; the login itself continues
		// through the "wx_login" broadcast.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信登录;
	public void initWX() {
		// Each WXLogin call creates and registers a new API object in the static field.
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);//小单车微信id
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	private void WXLogin() {
		initWX();
		// The app must be installed and must report a high enough API level; each failed condition
		// shows its own toast and sends nothing.
		if (api.isWXAppInstalled()) {
			if (api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_bike";
				api.sendReq(req);
				api.handleIntent(getIntent(), this);
			} else {
				showToast(this, "您当前的微信版本不支持分享");
			}
		} else {
			showToast(this, "请先安装微信");
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		public MyReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The token, openid and unionid extras from the broadcast are passed to the server
			// with request number 1, so the reply lands in the flag 1 branch of onHttpSuccess.
			if (intent.getAction().equals("wx_login")) {
				String access_token = intent.getStringExtra("access_token");
				String openid = intent.getStringExtra("openid");
				String unionid = intent.getStringExtra("unionid");

				HttpHelper.getInstance(LoginActivity.this, 1).WXLogin(
						access_token, openid, unionid);
			}
		}
	}

	// QQ登录
	private void QQLogin() {
		// A new QQ instance is created on each call. If its session is already valid, the login
		// dialog is skipped and no server request is made.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", new IUiListener() {
				@Override
				public void onError(UiError uiError) {
					showToast(LoginActivity.this, "授权失败");
				}

				@Override
				public void onComplete(Object response) {
					try {
						// Both access_token and openid come from the JSON response; a missing key
						// throws and is only printed.
						String token = new JsonParser().parse(
								response.toString()).getAsJsonObject()
								.get("access_token").getAsString();
						String openid = new JsonParser().parse(
								response.toString()).getAsJsonObject()
								.get("openid").getAsString();
						HttpHelper.getInstance(LoginActivity.this, 1).qqLogin(
								token, openid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					showToast(LoginActivity.this, "授权取消");
				}
			});
		}
	}

	// 微博
	private void weiboLogin() {
		// Builds Weibo auth from the app key and redirect URL. The SSO result reaches AuthListener
		// only after onActivityResult forwards it to authorizeCallBack.
		mAuthInfo = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", null);
		mSsoHandler = new SsoHandler(this, mAuthInfo);
		// SSO 授权, 仅客户端
		mSsoHandler.authorize(new AuthListener());

	}

	/**
	 * 微博认证授权回调类。
	 * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved first, because updateTokenView reads it back from storage
			// rather than from this field.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mAccessToken);
				updateTokenView(true);
			} else {
				// 以下几种情况，您会收到 Code：
				// 1. 当您未在平台上注册的应用程序的包名与签名时；
				// 2. 当您注册的应用程序包名与签名不正确时；
				// 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
				String code = values.getString("code");
				// When the token is invalid, the message shows the returned "code" if there is
				// one; for example, "失败" becomes "失败\nObtained the code: " followed by that code.
				String message = "失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, "取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void updateTokenView(boolean hasExisted) {
		// Sends the stored uid and token with request number 1, so the reply is handled like the
		// other third-party logins.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		HttpHelper.getInstance(this, 1).weiboLogin(mAccessToken.getUid(),
				mAccessToken.getToken());

	}
	private void showChangePassword(final String password) {
		// The layout is inflated as the dialog view, and after show() the window content is set
		// again from the same layout. The fields are looked up through the window, so the listener
		// reads the views the window holds.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
		final View layout = inflater.inflate(
				R.layout.board_login, null);
		dlg.setView(layout);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.board_login);
		final EditText login_password_edit = (EditText) window
				.findViewById(R.id.login_password_edit);
		// The new-password field starts with the initial password from the server.
		login_password_edit.setText(password);
		final EditText login_email_edit = (EditText) window
				.findViewById(R.id.login_email_edit);
		TextView login_confirm = (TextView) window
				.findViewById(R.id.login_confirm);
		login_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-blank after trimming. The dialog is cancelled before the
				// request, which sends the initial password as the old one together with the new
				// password and email under request number 2.
				if (!login_password_edit.getText().toString().trim()
						.equals("")) {
					if (!login_email_edit.getText().toString().trim()
							.equals("")) {
						dlg.cancel();
						HttpHelper.getInstance(LoginActivity.this, 2)
								.alertPasswordOrMail(
										password,
										login_password_edit.getText()
												.toString().trim(),
										login_email_edit.getText().toString()
												.trim());
					} else {
						showToast(LoginActivity.this, "请填写邮箱");
					}
				} else {
					showToast(LoginActivity.this, "请填写密码");
				}
			}
		});
	}
}
