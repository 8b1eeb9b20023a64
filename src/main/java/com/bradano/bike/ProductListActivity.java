/*
 * Shows a list of goods, fetched by category code through HttpHelper.getProductList or passed in
 * ready-made for a search, with four sort tabs, a drawer menu for filtering and a click-through to
 * ProductDetailActivity. Tab clicks, drawer menu picks and "product" broadcasts all update the
 * shared query state (filter_attr, b_id, page, sort toggles) and then request again. onHttpStart
 * opens a loading dialog that onHttpSuccess and onHttpFailure dismiss, so a request must start
 * before it ends. A successful response with flag 0 is parsed into Goods, copied into map and
 * shown through a fresh ProductListAdapter, and item clicks read map by position.
 */
package com.bradano.bike;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ProductListAdapter;
import com.bradano.entity.Goods;
import com.bradano.fragment.MenuFragment;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;
import com.bradano.maxwin.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 商品列表
 */
public class ProductListActivity extends FragmentActivity implements
		XListView.IXListViewListener, MenuFragment.onProductMenuClickListener,
		HttpResponseImp {

	@ViewInject(id = R.id.product_listview)
	XListView mListView;

	ProductListAdapter listAdapter;

	@ViewInject(id = R.id.main_left_drawer_layout)
	FrameLayout main_left_drawer_layout; // 侧滑布局

	/**
	 * Static, assigned in onCreate; clickEvent, onMenuClick and MyReceiver use it to open or close
	 * the drawer.
	 */
	public static DrawerLayout mDrawerLayout; // 侧滑管理器

	MenuFragment menu;

	/**
	 * Goods behind the visible rows; item clicks index into it, so it must match what the adapter
	 * shows.
	 */
	List<Goods> map = new ArrayList<Goods>();

	/**
	 * Category code from the launching intent; "search" switches to search mode, and every request
	 * and the MenuFragment receive it.
	 */
	String code = null;

	@ViewInject(click = "clickEvent", id = R.id.product_list_all)
	View product_list_all;

	@ViewInject(click = "clickEvent", id = R.id.product_order_click)
	View product_order_click;

	@ViewInject(click = "clickEvent", id = R.id.product_order_price)
	View product_order_price;

	@ViewInject(click = "clickEvent", id = R.id.product_order_new)
	View product_order_new;

	@ViewInject(id = R.id.product_list_line)
	View product_list_line;

	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right; // 分类

	@ViewInject(id = R.id.topText)
	TextView topText; // 头部

	@ViewInject(id = R.id.product_list_all_text)
	TextView product_list_all_text;

	@ViewInject(id = R.id.product_list_click_text)
	TextView product_list_click_text;

	@ViewInject(id = R.id.product_list_price_text)
	TextView product_list_price_text;

	@ViewInject(id = R.id.product_list_new_text)
	TextView product_list_new_text;

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back; // 返回

	/**
	 * zero is the underline's x offset for the first tab and one is a quarter of the screen width,
	 * so tab n sits at one * n.
	 */
	private int zero = 0; // 动画图片偏移量
	private int one = 0; // 动画图片偏移量
	private Animation animation;

	/**
	 * Tab index from 0 (all) to 3 (new); oldIndex is the tab the underline was last animated to.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int oldIndex = 0;

	int page = 1;

	/**
	 * Each sort order flips between "1" and "2" on every click of its tab, so the first click
	 * sends "2".
	 */
	private String click_sort = "1";
	private String price_sort = "1";
	private String sale_sort = "1";

	int pare_number = 19; // 每页显示数量

	/**
	 * Category filter from the drawer menu or a broadcast; b_id is set only by a broadcast.
	 */
	String filter_attr = "";

	private MyReceiver receiver = null; // 分类广播
	String keywords = null;

	private String b_id = null;

	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Clearing the saved fragment state before super.onCreate stops the support library
			// from re-creating fragments, so the drawer gets the MenuFragment built below instead
			// of a restored copy.
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		// Must run after setContentView; it fills the @ViewInject fields and routes their clicks
		// to clickEvent.
		FinalActivity.initInjectedView(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this, 0);
		mListView.setRefreshTime();

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("product");
		registerReceiver(receiver, filter);

		// 获取屏幕分辨率
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int displayWidth = currDisplay.getWidth();
		// Four tabs share the width; for a 1080-pixel screen one = 270, which is also the
		// underline's width.
		one = displayWidth / 4;

		// 设置下标滚动条宽度
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) product_list_line
				.getLayoutParams();
		linearParams.width = one;
		product_list_line.setLayoutParams(linearParams); // 设置下标布局参数

		// 获取Intent对象
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras(); // 获取Intent中的Bundle

		if (bundle != null) {
			code = bundle.getString("code"); // 获取code

			topText.setText(bundle.getString("title"));

			// A missing code (null) passes this check and leads to a request; only an empty string
			// skips loading.
			if (!"".equals(code)) {
				if ("search".equals(code)) {
					right.setClickable(false);
					keywords = bundle.getString("keywords");
					map = (List<Goods>) bundle.getSerializable("map");
					if (map.size() > 0) {
						// Load-more is offered only when the list exceeds pare_number: 20 items
						// enable it, 19 do not.
						if (map.size() > pare_number) { // 判断集合长度如果不超过就不加载更多
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
						listAdapter = new ProductListAdapter(this, map);
						mListView.setAdapter(listAdapter);
					}
				} else {
					// onHttpSuccess only parses responses whose flag is 0, the same number given
					// to getInstance here.
					HttpHelper.getInstance(this, 0).getProductList(code, null,
							null, page, filter_attr, b_id, keywords);
				}
			}
		}

		if (menu == null) {
			menu = new MenuFragment(code);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.main_left_drawer_layout, menu).commit();
		menu.setOnProductMenuClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				FinalDb finalDb = FinalDb.create(ProductListActivity.this);
				try {
					// Row positions are shifted by one against map, so row 1 is map index 0.
					// Doubling any double quote keeps goods_id inside the quoted literal, and the
					// goods is saved only when no row with that id exists yet.
					List<Goods> mList = finalDb.findAllByWhere(Goods.class,
							"goods_id=\""
									+ String.valueOf(map.get(position - 1).getGoods_id())
											.replace("\"", "\"\"")
									+ "\"");
					if (mList.size() == 0) {
						finalDb.save(map.get(position - 1));
					}
				} catch (Exception e) {
					// Any failure in the lookup or save drops the whole database.
					finalDb.dropDb();
				}

				Intent intent = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives only the goods id, under "key".
				bundle.putString("key", map.get(position - 1).getGoods_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	/**
	 * Each tab builds a TranslateAnimation from the underline's current offset (one * currIndex)
	 * to its own. For example, moving from price (2) to all on a 1080 screen runs from 540 to 0.
	 * The tab then highlights its label and requests again. Sort types sent are "2" for clicks,
	 * "3" for price, "1" for new, and null for all.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			mDrawerLayout.openDrawer(main_left_drawer_layout);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.product_list_all:
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, zero, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(one * 2, zero, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(one * 3, zero, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(one * 4, zero, 0, 0);
			}
			currIndex = 0;
			product_list_all_text.setTextColor(Color.parseColor("#22B4FF"));
			product_list_click_text.setTextColor(Color.parseColor("#666666"));
			product_list_price_text.setTextColor(Color.parseColor("#666666"));
			product_list_new_text.setTextColor(Color.parseColor("#666666"));
			HttpHelper.getInstance(this, 0).getProductList(code, null, null,
					page, filter_attr, b_id, keywords);
			break;
		case R.id.product_order_click:
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(one * 2, one, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(one * 3, one, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(one * 4, one, 0, 0);
			}
			currIndex = 1;
			product_list_all_text.setTextColor(Color.parseColor("#666666"));
			product_list_click_text.setTextColor(Color.parseColor("#22B4FF"));
			product_list_price_text.setTextColor(Color.parseColor("#666666"));
			product_list_new_text.setTextColor(Color.parseColor("#666666"));
			if (click_sort.equals("1")) {
				click_sort = "2";
			} else {
				click_sort = "1";
			}
			HttpHelper
					.getInstance(this, 0)
					.getProductList(code, "2", click_sort, page, filter_attr,
							b_id, keywords);
			break;
		case R.id.product_order_price:
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one * 2, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, one * 2, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(one * 3, one * 2, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(one * 4, one * 2, 0, 0);
			}
			currIndex = 2;
			product_list_all_text.setTextColor(Color.parseColor("#666666"));
			product_list_click_text.setTextColor(Color.parseColor("#666666"));
			product_list_price_text.setTextColor(Color.parseColor("#22B4FF"));
			product_list_new_text.setTextColor(Color.parseColor("#666666"));
			if (price_sort.equals("1")) {
				price_sort = "2";
			} else {
				price_sort = "1";
			}
			HttpHelper
					.getInstance(this, 0)
					.getProductList(code, "3", price_sort, page, filter_attr,
							b_id, keywords);
			break;
		case R.id.product_order_new:
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one * 3, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, one * 3, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(one * 2, one * 3, 0, 0);
			} else if (currIndex == 4) {
				animation = new TranslateAnimation(one * 4, one * 3, 0, 0);
			}
			currIndex = 3;
			product_list_all_text.setTextColor(Color.parseColor("#666666"));
			product_list_click_text.setTextColor(Color.parseColor("#666666"));
			product_list_price_text.setTextColor(Color.parseColor("#666666"));
			product_list_new_text.setTextColor(Color.parseColor("#22B4FF"));
			if (sale_sort.equals("1")) {
				sale_sort = "2";
			} else {
				sale_sort = "1";
			}
			HttpHelper.getInstance(this, 0).getProductList(code, "1", sale_sort,
					page, filter_attr, b_id, keywords);
			break;
		default:
			break;
		}

		// animation keeps its last object, so the check on oldIndex stops a replay when the tab
		// did not change. Clicking the active tab still re-requests and flips its order.
		if (animation != null && oldIndex != currIndex) {
			oldIndex = currIndex;
			// Offsets are relative to the underline's laid-out position at 0, so the end position
			// kept here matches the next animation's start.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(150);

			product_list_line.startAnimation(animation);
		}
	}

	@Override
	public void onRefresh(int id) {

	}

	/** 上拉加载数据 */
	@Override
	public void onLoadMore(int id) {
		// Only advances the page counter; later requests reuse the new page.
		page++;
	}

	/**
	 * Resets both pull indicators and refreshes the shown refresh time.
	 */
	private void onLoad(int id) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with StatService.onPause in onPause for page statistics.
		StatService.onResume(this);
	}

	/** 列表点击事件 */
	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {

	}

	/** 分类点击 */
	@Override
	public void onMenuClick(String filter_attr) {
		// A new filter starts over: map is emptied and page returns to 1 before the request. Sort
		// type is null but sale_sort is sent as the order.
		mDrawerLayout.closeDrawers();
		this.filter_attr = filter_attr;
		if (map.size() > 0) {
			map.clear();
		}
		page = 1;
		HttpHelper.getInstance(this, 0).getProductList(code, null, sale_sort,
				page, filter_attr, b_id, keywords);
	}

	@Override
	public void onHttpStart(int flag) {
		// dialog is set only here, and both result callbacks dismiss it.
		dialog = BaseActivity
				.loadingDialog(this, getString(R.string.loading));
		dialog.show();

	}

	@Override
	public void onHttpLoading(long count, long current, int flag) {

	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		dialog.dismiss();
		if (flag == 0) {
			try {
				// A body that reads "null" counts as no goods, like an empty array.
				if (!t.toString().equals("null")) {
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd hh:mm:ss").create();
					// The body must be a JSON array; anything else throws and ends in the
					// network-error toast below.
					JsonArray jsonArray = new JsonParser().parse(t.toString())
							.getAsJsonArray();
					List<Goods> mList = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<Goods>>() {
							}.getType());
					if (mList.size() > 0) {
						// 列表显示的是本次结果, 点击时按位置从map取商品
						map.clear();
						map.addAll(mList);
					}

					// An empty result clears the list view but leaves map as it was.
					if (mList.size() > 0) {
						ProductListAdapter mAdapter = new ProductListAdapter(
								this, mList);
						mListView.setAdapter(mAdapter);
					} else {
						BaseActivity.showToast(ProductListActivity.this,"暂无商品");
						mListView.setAdapter(null);
					}
				}else{
					BaseActivity.showToast(ProductListActivity.this,"暂无商品");
					mListView.setAdapter(null);
				}

			} catch (Exception e) {
				e.printStackTrace();
				BaseActivity.showToast(ProductListActivity.this, getString(R.string.net_error));
				mListView.setAdapter(null);
			}
		}

	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
		dialog.dismiss();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Image memory is released whenever the screen leaves the foreground, and again in onStop.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Matches the registerReceiver call in onCreate.
			unregisterReceiver(receiver);
		}
	}

	/** 分类点击广播 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does what onMenuClick does, and also takes b_id from the broadcast.
			if (intent.getAction().equals("product")) {
				mDrawerLayout.closeDrawers();
				filter_attr = intent.getStringExtra("filter_attr");
				b_id = intent.getStringExtra("b_id");
				if (map.size() > 0) {
					map.clear();
				}
				page = 1;
				HttpHelper.getInstance(ProductListActivity.this, 0)
						.getProductList(code, null, sale_sort, page,
								filter_attr, b_id, keywords);
			}
		}
	}

}
