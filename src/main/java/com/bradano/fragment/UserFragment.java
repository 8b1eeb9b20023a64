/*
 * Shows the member page: when a saved session exists it requests the user's profile and fills the
 * header with name, avatar and account figures, otherwise it shows the login and register entry
 * points. Views from two inflated layouts are bound into annotated fields, and each view whose
 * annotation names clickEvent is routed there to open the matching activity. initUser runs on view
 * creation, on every resume and on pull-to-refresh; it picks the visible panel and, when logged
 * in, starts an HTTP request whose result arrives in onHttpSuccess or onHttpFailure. A profile
 * with an empty member name, or a response that fails to parse, clears the login and redraws the
 * logged-out panel.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.bike.AddressActivity;
import com.bradano.bike.BaseActivity;
import com.bradano.bike.CollectActivity;
import com.bradano.bike.HistoryActivity;
import com.bradano.bike.InfomationActivity;
import com.bradano.bike.IntegralActivity;
import com.bradano.bike.LoginActivity;
import com.bradano.bike.MessageActivity;
import com.bradano.bike.OrderActivity;
import com.bradano.bike.R;
import com.bradano.bike.RegisterActivity;
import com.bradano.bike.SettingActivity;
import com.bradano.bike.UserCommentActivity;
import com.bradano.bike.UserComplainActivity;
import com.bradano.bike.UserReferActivity;
import com.bradano.entity.User;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;
import com.bradano.http.UserHelper;
import com.bradano.maxwin.XListView;
import com.bradano.widget.SharePopuWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Acts as its own pull-to-refresh listener and HTTP callback; the refresh spinner is stopped
 * through onLoad either right away (logged out) or when the request answers.
 */
public class UserFragment extends Fragment implements XListView.IXListViewListener,
		HttpResponseImp {
	/**
	 * Set in onAttach, which runs before onCreateView, so every intent, toast and UserHelper
	 * lookup below has an activity to use.
	 */
	Activity mActivity;

	@ViewInject(id = R.id.user_top_resume_text)
	TextView user_top_resume_text;
	@ViewInject(id = R.id.user_top_cost_text)
	TextView user_top_cost_text;
	@ViewInject(id = R.id.user_order_count)
	TextView user_order_count;
	@ViewInject(click = "clickEvent", id = R.id.profile_head_name)
	TextView profile_head_name;
	@ViewInject(click = "clickEvent", id = R.id.profile_head_photo)
	ImageView profile_head_photo;

	@ViewInject(id = R.id.user_no_login)
	View user_no_login;
	@ViewInject(id = R.id.user_login)
	View user_login;
	@ViewInject(id = R.id.user_main_view)
	View user_main_view;
	@ViewInject(id = R.id.user_list)
	XListView xlistView;

	@ViewInject(click = "clickEvent", id = R.id.user_comment_view)
	View user_comment_view;
	@ViewInject(click = "clickEvent", id = R.id.user_order_view)
	View user_order_view;
	@ViewInject(click = "clickEvent", id = R.id.user_address)
	View user_address;
	@ViewInject(click = "clickEvent", id = R.id.user_history_view)
	View user_history_view;
	@ViewInject(click = "clickEvent", id = R.id.user_collect)
	View user_collect;
	@ViewInject(click = "clickEvent", id = R.id.user_share_view)
	View user_share_view;
	@ViewInject(id = R.id.user_bonus)
	TextView user_bonus;
	@ViewInject(id = R.id.user_bind_phone)
	TextView user_bind_phone;
	@ViewInject(click = "clickEvent", id = R.id.user_refer_view)
	View user_refer_view;
	@ViewInject(click = "clickEvent", id = R.id.user_complain_view)
	View user_complain_view;

	@ViewInject(click = "clickEvent", id = R.id.user_message)
	ImageView user_message;

	@ViewInject(click = "clickEvent", id = R.id.user_setting)
	ImageView user_setting;
	@ViewInject(click = "clickEvent", id = R.id.wx_login)
	ImageView wx_login;
	@ViewInject(click = "clickEvent", id = R.id.qq_login)
	ImageView qq_login;
	@ViewInject(click = "clickEvent", id = R.id.weibo_login)
	ImageView weibo_login;

	@ViewInject(click = "clickEvent", id = R.id.user_top_collect)
	View user_top_collect;
	@ViewInject(click = "clickEvent", id = R.id.user_top_cost)
	View user_top_cost;

	@ViewInject(click = "clickEvent", id = R.id.user_top_resume)
	View user_top_resume;

	@ViewInject(click = "clickEvent", id = R.id.user_top_order)
	View user_top_order;

	// 未登录
	@ViewInject(click = "clickEvent", id = R.id.user_no_login_btn)
	Button user_no_login_btn;
	@ViewInject(click = "clickEvent", id = R.id.user_no_register_btn)
	Button user_no_register_btn;

	String mobile_phone;
	/**
	 * Null until the first successful profile response; the avatar click passes whatever is held
	 * here to InfomationActivity, null included.
	 */
	User user;

	View headView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Activity savedActivity = (Activity) savedInstanceState.getSerializable("activity");
			if (savedActivity != null)
				mActivity = savedActivity;
		}

		View userView = inflater.inflate(R.layout.user, null);
		// Injection is done once per inflated root, because the annotated fields are spread over
		// the main layout and the list header layout.
		FinalActivity.initInjectedView(this, userView);

		headView = LayoutInflater.from(mActivity).inflate(R.layout.user_head,
				null);
		FinalActivity.initInjectedView(this, headView);

		int screenWidth = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();

		// The cast requires the view's parent to be a LinearLayout; any other parent throws
		// ClassCastException here.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) user_main_view
				.getLayoutParams();
		// Integer division runs before the double multiply: for a 1080 px wide screen,
		// 1080*160/480 = 360, times 1.5 = 540.0, plus 0.5 rounds to 540.
		linearParams.height = (int) (screenWidth * 160 / 480 * 1.5 + 0.5);
		user_main_view.setLayoutParams(linearParams);

		// The list has no adapter; it exists only to show the header and give it pull-down
		// refresh.
		xlistView.addHeaderView(headView);
		// With load-more off, only a pull-down gesture reaches this fragment, through onRefresh.
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setAdapter(null);

		initUser(false);

		return userView;
	}

	/**
	 * Called by name from the click attribute of the view annotations, so its name and single View
	 * parameter must stay as they are.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {

		// The three social login entries open the same LoginActivity and differ only in the flag
		// extra.
		case R.id.wx_login:
			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			loginIntent.putExtra("flag", "wx");
			startActivity(loginIntent);
			break;
		case R.id.qq_login:
			Intent qqLoginIntent = new Intent(mActivity, LoginActivity.class);
			qqLoginIntent.putExtra("flag", "qq");
			startActivity(qqLoginIntent);
			break;
		case R.id.weibo_login:
			Intent weiboLoginIntent = new Intent(mActivity, LoginActivity.class);
			weiboLoginIntent.putExtra("flag", "weibo");
			startActivity(weiboLoginIntent);
			break;
		case R.id.user_message:
			// Messages are the only entry here that checks the login state first; when logged out
			// it shows a toast instead.
			if (UserHelper.getInstance(mActivity).isLogin()) {
				startActivity(new Intent(mActivity, MessageActivity.class));
			} else {
				BaseActivity.showToast(mActivity, "请先登录");
			}
			break;
		case R.id.user_setting:
			startActivity(new Intent(mActivity, SettingActivity.class));
			break;
		case R.id.profile_head_photo:
			Intent intent = new Intent(mActivity, InfomationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", user);
			intent.putExtras(bundle);
			// Request code 0; fresh profile data reaches this page when onResume calls initUser
			// again on return.
			startActivityForResult(intent, 0);
			break;
		// Three header entries share IntegralActivity and are told apart only by the title extra.
		case R.id.user_top_collect:
			Intent deposit_intent = new Intent(mActivity,
					IntegralActivity.class);
			Bundle deposit_bundle = new Bundle();
			deposit_bundle.putString("title", "我的预存款");
			deposit_intent.putExtras(deposit_bundle);
			startActivity(deposit_intent);
			break;
		case R.id.user_top_cost:
			Intent cost_intent = new Intent(mActivity, IntegralActivity.class);
			Bundle cost_bundle = new Bundle();
			cost_bundle.putString("title", "消费券");
			cost_intent.putExtras(cost_bundle);
			startActivity(cost_intent);
			break;

		case R.id.user_top_resume:
			Intent resume_intent = new Intent(mActivity,
					IntegralActivity.class);
			Bundle resume_bundle = new Bundle();
			resume_bundle.putString("title", "服务券");
			resume_intent.putExtras(resume_bundle);
			startActivity(resume_intent);
			break;

		case R.id.user_top_order:
			startActivity(new Intent(mActivity, OrderActivity.class));
			break;
		case R.id.user_collect:
			startActivity(new Intent(mActivity, CollectActivity.class));
			break;
		case R.id.user_order_view:
			startActivity(new Intent(mActivity, OrderActivity.class));
			break;
		case R.id.user_history_view:
			startActivity(new Intent(mActivity, HistoryActivity.class));
			break;
		case R.id.user_address:
			startActivity(new Intent(mActivity, AddressActivity.class));
			break;
		case R.id.user_share_view:
			// The share thumbnail is decoded from the app icon on every tap.
			Bitmap thumb = BitmapFactory.decodeResource(
					mActivity.getResources(), R.drawable.icon);
			SharePopuWindow menu = new SharePopuWindow(
					mActivity,
					"易骑商城",
					"易骑商城是运动自行车行业首家垂直O2O电商平台网站，旨在为喜爱自行车运动的人们提供更轻松、容易的方式去享受骑行的乐趣。",
					"http://a.app.qq.com/o/simple.jsp?pkgname=com.bradano.bike",
					"http://pp.myapp.com/ma_icon/0/icon_11835826_20586397_1425032411/96",
					thumb);
			// The popup is anchored to the activity's user_main view, not to this fragment's own
			// layout.
			menu.showAtLocation((View) mActivity.findViewById(R.id.user_main),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.user_comment_view:
			startActivity(new Intent(mActivity, UserCommentActivity.class));
			break;
		case R.id.user_refer_view:
			startActivity(new Intent(mActivity, UserReferActivity.class));
			break;
		case R.id.user_complain_view:
			startActivity(new Intent(mActivity, UserComplainActivity.class));
			break;
		case R.id.user_no_login_btn:
			startActivity(new Intent(mActivity, LoginActivity.class));
			break;
		case R.id.user_no_register_btn:
			startActivity(new Intent(mActivity, RegisterActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * The argument is not read; the panel choice and request depend only on the stored login
	 * state.
	 */
	private void initUser(boolean is_refresh) {
		if (UserHelper.getInstance(mActivity).isLogin()) {

			// Results come back to this fragment's callbacks; all of them ignore the response id.
			HttpHelper.getInstance(this, 0).getUser(
					UserHelper.getInstance(mActivity).getSession());

			user_login.setVisibility(View.VISIBLE);
			user_no_login.setVisibility(View.GONE);
		} else {
			user_login.setVisibility(View.GONE);
			user_no_login.setVisibility(View.VISIBLE);
			// No request is made when logged out, so the spinner has to be stopped here instead of
			// in a callback.
			onLoad(1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Clearing the disk cache on every resume means a disk-cached avatar is not reused, and
		// every return to the page starts a new profile request.
		ImageLoader.getInstance().clearDiskCache();
		initUser(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRefresh(int id) {
		// The list id is ignored; a refresh simply repeats the full user load.
		initUser(true);
	}

	@Override
	public void onLoadMore(int id) {

	}

	/**
	 * The id is not read; it stops both refresh and load-more states and stamps the refresh time.
	 */
	private void onLoad(int id) {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
		xlistView.setRefreshTime();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHttpStart(int responseId) {

	}

	@Override
	public void onHttpSuccess(Object t, int responseId) {
		// The spinner is stopped first so it ends even when parsing fails below.
		onLoad(1);
		System.out.println(t.toString());
		try {

			// An empty body changes nothing, so the header keeps its previous values.
			if (!t.toString().equals("")) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				JsonParser jsonParser = new JsonParser();
				// Parsing into a JsonObject first makes any body that is not a JSON object throw
				// into the catch, which logs the user out.
				JsonObject jsonObject = jsonParser.parse(t.toString())
						.getAsJsonObject();
				user = gson.fromJson(jsonObject.toString(),
						new TypeToken<User>() {
						}.getType());
				if (user != null) {
					// An empty member name is taken as an invalid session. A null name throws
					// NullPointerException and lands in the catch, with the same logout.
					if (user.getMember_name().equals("")) {

						UserHelper.getInstance(mActivity).clearLogin();
						initUser(false);

					} else {
						// The avatar path from the profile is appended to the site address and
						// drawn with the rounded options below.
						imageLoader.displayImage(
								"http://www.bike-shop.example/" + user.getMember_avatar(),
								profile_head_photo, options);
						profile_head_name.setText(user.getMember_name());
						user_top_resume_text.setText(user.getService_account());
						user_order_count.setText(user.getOrder_nopay());
						user_top_cost_text.setText(user.getConsume_account());
						user_bonus.setText(user.getAvailable_predeposit());
					}
				}
			}
		} catch (Exception e) {
			// Any failure while parsing or filling the header clears the stored login, and
			// initUser then shows the logged-out panel.
			e.printStackTrace();
			UserHelper.getInstance(mActivity).clearLogin();
			initUser(false);
		}
	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg,
			int responseId) {
		// A network failure keeps the login and whatever the header shows, and only shows the
		// network error toast.
		onLoad(1);
		BaseActivity.showToast(mActivity, mActivity.getString(R.string.net_error));
	}

	@Override
	public void onHttpLoading(long count, long current, int responseId) {

	}

	/**
	 * Caches avatars in memory and on disk, honours EXIF orientation and rounds corners with a
	 * radius of 75 pixels; built once per fragment instance.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(75)) // 设置成圆角图片
			.build(); // 创建配置过得DisplayImageOption对象

	/**
	 * Initialised with the fragment itself, so it is ready before any HTTP response can use it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
