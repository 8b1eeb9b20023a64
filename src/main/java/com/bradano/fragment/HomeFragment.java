/*
 * Shows a home screen built inside a pull-to-refresh list: an auto-scrolling banner header, a
 * category grid, up to three flash-sale slots, one recommended item, a news grid and a bottom
 * list. All of these are filled from one index response. onCreateView inflates and injects the
 * views once and reuses them later. onHttpSuccess with flag 0 parses each JSON section into maps
 * and lists that the click handlers later read by position or key. It then sends a login request
 * with flag 1, whose session is saved when it is non-empty.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.BannerAdapter;
import com.bradano.adapter.HomeBottomAdapter;
import com.bradano.adapter.HomeGridAdapter;
import com.bradano.adapter.HomeMenuAdapter;
import com.bradano.application.UILApplication;
import com.bradano.bike.BaseActivity;
import com.bradano.bike.ProductDetailActivity;
import com.bradano.bike.ProductListActivity;
import com.bradano.bike.R;
import com.bradano.bike.SearchActivity;
import com.bradano.entity.Banner;
import com.bradano.entity.Goods;
import com.bradano.entity.Index;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;
import com.bradano.http.UserHelper;
import com.bradano.maxwin.XListView;
import com.bradano.widget.AutoScrollViewPager;
import com.bradano.widget.MyGridView;
import com.bradano.widget.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HomeFragment extends Fragment implements
		XListView.IXListViewListener, HttpResponseImp {
	List<Banner> banners = new ArrayList<Banner>();
	List<Index> indexs = new ArrayList<Index>();
	List<Goods> goods = new ArrayList<Goods>();
	/**
	 * Replaced as a whole on each index response; bottomkList holds its keys in iteration order so
	 * that a list position can be turned back into a key.
	 */
	Map<String, Banner> bottoms = new LinkedHashMap<String, Banner>();
	Map<String, Banner> tops = new LinkedHashMap<String, Banner>();
	/**
	 * Keys of tops in iteration order, so grid position N maps to the N-th category code; rebuilt
	 * after each index response.
	 */
	List<String> topsList= new ArrayList<String>();
	AutoScrollViewPager viewPager;
	LinearLayout bannerView;
	/**
	 * Set in onAttach and used as the context for intents, inflation, toasts and the screen width.
	 */
	Activity mActivity;
	@ViewInject(id = R.id.index_image)
	ImageView spaceshipImage;
	@ViewInject(id = R.id.home_miaosha)
	View home_miaosha;

	HomeMenuAdapter menuAdapter;
	HomeBottomAdapter bottomAdapter;

	@ViewInject(id = R.id.home_listview)
	XListView mListView;
	FrameLayout banner_box;
	PageIndicator indicator;
	BannerAdapter bannerAdapter;
	/**
	 * Kept across view re-creation so the inflated layout and the data already shown survive.
	 */
	private View rootView;
	@ViewInject(click = "clickEvent", id = R.id.home_search)
	ImageView home_search;
	@ViewInject(click = "clickEvent", id = R.id.miaosha_image_1)
	ImageView miaosha_image_1;
	@ViewInject(click = "clickEvent", id = R.id.miaosha_image_2)
	ImageView miaosha_image_2;
	@ViewInject(click = "clickEvent", id = R.id.miaosha_image_3)
	ImageView miaosha_image_3;
	@ViewInject(id = R.id.miaosha_text_1)
	TextView miaosha_text_1;
	@ViewInject(id = R.id.miaosha_text_2)
	TextView miaosha_text_2;
	@ViewInject(id = R.id.miaosha_text_3)
	TextView miaosha_text_3;

	@ViewInject(click = "clickEvent", id = R.id.home_tuijian_view)
	View home_tuijian_view;
	@ViewInject(id = R.id.home_tuijian_image)
	ImageView home_tuijian_image;
	FrameLayout footView;

	@ViewInject(id = R.id.home_top_gridview, itemClick = "listItemClick2")
	GridView home_top_gridview;
	@ViewInject(id = R.id.home_news_gridview, itemClick = "listItemClick")
	MyGridView home_news_gridview;
	
	@ViewInject(id = R.id.home_bottom_listview, itemClick = "listItemClick3")
	ListView home_bottom_listview;

	Banner recommend;

	GridView home_grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate only the first time; later calls hand back the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.home, null);
		}

		// Injection runs on every call, binding the annotated fields and click and item-click
		// handlers to the retained view.
		FinalActivity.initInjectedView(this, rootView);
		// A retained view still attached to its previous parent must be detached before it can be
		// returned again. The index request is sent only when the view has no parent, as on first
		// creation.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		} else {
			HttpHelper.getInstance(this, 0).getIndex();
		}

		// The header is built once, because adding it to the list a second time would show it
		// twice.
		if (bannerView == null) {

			bannerView = (LinearLayout) LayoutInflater.from(mActivity)
					.inflate(R.layout.home_head, null);

			FinalActivity.initInjectedView(this, bannerView);
			indicator = (PageIndicator) bannerView
					.findViewById(R.id.indicator);
			viewPager = (AutoScrollViewPager) bannerView
					.findViewById(R.id.viewpager);
			banner_box = (FrameLayout) bannerView.findViewById(R.id.banner_box);

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner_box
					.getLayoutParams(); 
			// Height follows screen width. Integer division runs before the 1.5 factor, and 0.5 is
			// added before truncation. For a width of 1080: 1080*105 = 113400, /480 = 236, *1.5 =
			// 354.0, +0.5 then cast gives 354 px.
			linearParams.height = (int) (getWidth() * 105 / 480 * 1.5 + 0.5);
			banner_box.setLayoutParams(linearParams); 

			// The list has no rows of its own: with a header added, a null adapter still lets the
			// list show that header, and the list provides pull-to-refresh.
			mListView.addHeaderView(bannerView);
			mListView.setAdapter(null);
			// Load-more is off and pull-to-refresh is on; refreshes arrive in onRefresh with id 0.
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(true);
			mListView.setXListViewListener(this, 0);
			mListView.setRefreshTime();

		}
		listImages.add(miaosha_image_1);
		listImages.add(miaosha_image_2);
		listImages.add(miaosha_image_3);
		return rootView;
	}

	/**
	 * Called by name through the injected click attribute. Flash-sale slots read the miaosha map,
	 * keyed "0" to "2", filled in onHttpSuccess; an empty id means the slot opens nothing.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.home_search:
			Intent intent = new Intent(mActivity, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.miaosha_image_1:
			if (!miaosha.get("0").getId().equals("")) {
				Intent intent_miaosha_1 = new Intent(mActivity,
						ProductDetailActivity.class);
				Bundle bundle_miaosha_1 = new Bundle();
				bundle_miaosha_1.putString("key", miaosha.get("0").getId());
				intent_miaosha_1.putExtras(bundle_miaosha_1);
				startActivity(intent_miaosha_1);
			}

			break;
		case R.id.miaosha_image_2:
			if (!miaosha.get("1").getId().equals("")) {
				Intent intent_miaosha_2 = new Intent(mActivity,
						ProductDetailActivity.class);
				Bundle bundle_miaosha_2 = new Bundle();
				bundle_miaosha_2.putString("key", miaosha.get("1").getId());
				intent_miaosha_2.putExtras(bundle_miaosha_2);
				startActivity(intent_miaosha_2);
			}

			break;
		case R.id.miaosha_image_3:
			// The third slot is optional, matching onHttpSuccess, which fills it only when key "2"
			// exists.
			if (miaosha.get("2") != null && !miaosha.get("2").getId().equals("")) {
				Intent intent_miaosha_3 = new Intent(mActivity,
						ProductDetailActivity.class);
				Bundle bundle_miaosha_3 = new Bundle();
				bundle_miaosha_3.putString("key", miaosha.get("2").getId());
				intent_miaosha_3.putExtras(bundle_miaosha_3);
				startActivity(intent_miaosha_3);
			}

			break;

		case R.id.home_tuijian_view:
			// recommend stays null until a response has a non-empty "tuijian" array, so taps
			// before then do nothing.
			if (recommend != null) {
				Intent intent_home_tuijian_view = new Intent(mActivity,
						ProductDetailActivity.class);
				Bundle bundle_home_tuijian_view = new Bundle();
				bundle_home_tuijian_view.putString("key", recommend.getId());
				intent_home_tuijian_view.putExtras(bundle_home_tuijian_view);
				startActivity(intent_home_tuijian_view);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The position indexes news, the same list the news grid adapter was built from.
	 */
	public void listItemClick(AdapterView<?> lisView, View view,
			int position, long id) {
		Intent intent = new Intent(mActivity,
				ProductDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("key", news.get(position).getGoods_id());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Turns the grid position into a category key through topsList, then passes that category's
	 * name as "title" and its key as "code".
	 */
	public void listItemClick2(AdapterView<?> lisView, View view,
			int position, long id) {
		Intent intent = new Intent(mActivity,
				ProductListActivity.class);
		intent.putExtra("title", tops.get(topsList.get(position)).getGc_name());
		intent.putExtra("code", topsList.get(position));
		startActivity(intent);
	}
	
	/**
	 * Turns the position into a key through bottomkList and opens that entry's product by id.
	 */
	public void listItemClick3(AdapterView<?> lisView, View view,
			int position, long id) {
		Intent intent = new Intent(mActivity,
				ProductDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("key",bottoms.get(bottomkList.get(position)).getId());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Builds a new pager adapter on each call, advances every 3000 ms, and binds the indicator
	 * after the adapter is set so it can count the pages.
	 */
	private void initBanner(List<Banner> mList) {
		bannerAdapter = new BannerAdapter(mActivity, mList);
		viewPager.setAdapter(bannerAdapter);
		viewPager.setInterval(3000);
		viewPager.startAutoScroll();
		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();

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
		// Page statistics are reported in pairs, one on pause and one on resume.
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRefresh(int id) {
		HttpHelper.getInstance(this, 0).getIndex();
	}

	@Override
	public void onLoadMore(int id) {
	}

	/**
	 * Called on both success and failure so the pull-to-refresh spinner always stops; the id is
	 * not used.
	 */
	private void onLoad(int id) {
		mListView.stopRefresh();
		mListView.setRefreshTime();
	}

	private void loading() {
		spaceshipImage.setBackgroundResource(R.anim.index_anim);
		AnimationDrawable anim = (AnimationDrawable) spaceshipImage
				.getBackground();
		// Not one-shot, so the frame animation loops until stopped.
		anim.setOneShot(false);
		anim.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHttpStart(int flag) {
	}

	/**
	 * Null until a response has a "miaosha" object; keys "0" and "1" are read unconditionally,
	 * while "2" is optional.
	 */
	Map<String, Banner> miaosha;
	List<Goods> news = new ArrayList<Goods>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	List<ImageView> listImages = new ArrayList<ImageView>();
	List<String> bottomkList = new ArrayList<String>();
	
	/**
	 * The flag tells the index response (0) apart from the login response (1). The body is
	 * reparsed for each section in a fixed order: ads, tuijian, pinpaituijian, goods_class,
	 * miaosha, news, and then the login request. An exception in any section skips all later
	 * sections, including login, and is only printed.
	 */
	@Override
	public void onHttpSuccess(Object t, int flag) {

		// Stops the refresh indicator first, whatever the flag.
		onLoad(1);
		if (flag == 0) {
			// 首页
			try {
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd hh:mm:ss").create();
				// The banner is rebuilt only when "ads" is an object; otherwise the pager keeps
				// its previous pages.
				if (new JsonParser().parse(t.toString()).getAsJsonObject().get("ads")
						.isJsonObject()) {
					JsonObject ads = new JsonParser().parse(t.toString())
							.getAsJsonObject().get("ads").getAsJsonObject();

					Map<String, Banner> mList = gson.fromJson(ads
							.toString(), new TypeToken<Map<String, Banner>>() {
					}.getType());
					// The map's values are copied into a local list in iteration order for the
					// pager adapter.
					List<Banner> banners = new ArrayList<Banner>();
					for (Banner banner : mList.values()) {
						banners.add(banner);
					}
					initBanner(banners);

				}

				if (new JsonParser().parse(t.toString()).getAsJsonObject()
						.get("tuijian").getAsJsonArray().size() > 0) {
					// Only the first element of "tuijian" is used.
					recommend = gson
							.fromJson(
									new JsonParser().parse(t.toString())
											.getAsJsonObject().get("tuijian")
											.getAsJsonArray().get(0)
											.getAsJsonObject().toString(),
									new TypeToken<Banner>() {
									}.getType());
					imageLoader.displayImage(recommend.getPic(),
							home_tuijian_image, UILApplication.options);
				}

			
				if(new JsonParser().parse(t.toString()).getAsJsonObject().get("pinpaituijian").isJsonObject())
				{
					// Clearing bottomkList before refilling it keeps its positions aligned with
					// the new bottoms keys.
					bottoms = gson.fromJson(
							new JsonParser().parse(t.toString()).getAsJsonObject()
									.get("pinpaituijian").getAsJsonObject()
									.toString(), new TypeToken<Map<String, Banner>>() {
							}.getType());
					
					if(bottomkList.size()>0)
					{
						bottomkList.clear();
					}
					for(String string : bottoms.keySet())
					{
						bottomkList.add(string);
					}
				
					bottomAdapter = new HomeBottomAdapter(mActivity,bottoms);
					home_bottom_listview.setAdapter(bottomAdapter);
				
				}
				
				

				// Unlike most other sections, "goods_class" is parsed without a type check, so its
				// absence aborts everything after it.
				tops = gson
						.fromJson(new JsonParser().parse(t.toString())
								.getAsJsonObject().get("goods_class")
								.getAsJsonObject().toString(),
								new TypeToken<Map<String, Banner>>() {
								}.getType());
				menuAdapter = new HomeMenuAdapter(mActivity, tops);
				home_top_gridview.setAdapter(menuAdapter);
				if(topsList.size() > 0)
				{
					topsList.clear();
				}
				for(String s : tops.keySet())
				{
					topsList.add(s);
				}

				if (new JsonParser().parse(t.toString()).getAsJsonObject()
						.get("miaosha").isJsonObject()) {
					// The section is hidden with GONE when absent, so it takes no layout space.
					home_miaosha.setVisibility(View.VISIBLE);
					miaosha = gson.fromJson(
							new JsonParser().parse(t.toString())
									.getAsJsonObject().get("miaosha")
									.getAsJsonObject().toString(),
							new TypeToken<Map<String, Banner>>() {
							}.getType());
					imageLoader.displayImage(miaosha.get("0").getPic(),
							miaosha_image_1, UILApplication.options);
					imageLoader.displayImage(miaosha.get("1").getPic(),
							miaosha_image_2, UILApplication.options);
					// Prices are shown with a leading "￥" prefix.
					miaosha_text_1.setText("￥" + miaosha.get("0").getPrice());
					miaosha_text_2
							.setText("￥" + miaosha.get("1").getPrice());
					if (miaosha.get("2") != null) {
						imageLoader.displayImage(miaosha.get("2").getPic(),
								miaosha_image_3, UILApplication.options);
						miaosha_text_3.setText("￥" + miaosha.get("2").getPrice());
					}
				} else {
					home_miaosha.setVisibility(View.GONE);
				}
				news = gson.fromJson(
						new JsonParser().parse(t.toString()).getAsJsonObject()
								.get("news").getAsJsonArray().toString(),
						new TypeToken<List<Goods>>() {
						}.getType());
				HomeGridAdapter mAdapter = new HomeGridAdapter(mActivity, news);
				home_news_gridview.setAdapter(mAdapter);
				// Logs in with the stored credentials using flag 1; that response comes back to
				// this same method.
				HttpHelper.getInstance(this, 1).login(
						UserHelper.getInstance(mActivity).getUsename(),
						UserHelper.getInstance(mActivity).getPassword());

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
		// 登录
		try {
			// For flag 0 this check short-circuits. For flag 1 the user is saved only when
			// "session_id" is non-empty.
			if (flag == 1
					&& !new JsonParser().parse(t.toString()).getAsJsonObject()
							.get("session_id").getAsString().equals("")) {
				UserHelper.getInstance(mActivity).saveUser(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onHttpLoading(long count, long current, int flag) {
	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
		// Runs for any flag, including a failed login: it stops the refresh indicator and shows
		// the network-error toast.
		onLoad(1);
		BaseActivity.showToast(mActivity, mActivity.getString(R.string.net_error));
	}

	public int getWidth() {
		// Width in pixels of the activity's default display.
		return mActivity.getWindowManager().getDefaultDisplay().getWidth();
	}

}
