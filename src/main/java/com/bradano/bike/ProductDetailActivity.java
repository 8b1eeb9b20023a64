/*
 * Shows one product's detail screen and lets the user share, collect, pick a shipping address and
 * go on to buy. onCreate collects the injected views into ordered lists, sizes the banner and
 * requests the product by the "key" extra. onHttpSuccess branches on flag: 0 parses the detail
 * reply into the shared product, citys and attMap fields and fills the screen; 1 reopens the
 * address dialog for cities; 2 handles the collect reply; 3 fills the parameter grid. clickEvent
 * ignores most taps until product is set. Buying, adding to the cart and choosing attributes all
 * need both a province and a city set on product through the two-step showListView dialog.
 */
package com.bradano.bike;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.HorizontalVariableListView.HorizontalVariableListView;
import com.bradano.adapter.PlaceAdapter;
import com.bradano.adapter.ProductCommentAdapter;
import com.bradano.adapter.ProductImageAdapter;
import com.bradano.adapter.ProductListAdapter;
import com.bradano.adapter.PromotionAdapter;
import com.bradano.entity.City;
import com.bradano.entity.Goods;
import com.bradano.entity.Product;
import com.bradano.entity.ProductComment;
import com.bradano.entity.Spec;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.utils.Utils;
import com.bradano.widget.PageIndicator;
import com.bradano.widget.ScrollViewContainer;
import com.bradano.widget.SharePopuWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductDetailActivity extends BaseActivity implements ScrollViewContainer.onBottomLoadListener {

	@ViewInject(id = R.id.product_detail_name)
	TextView product_detail_name;
	@ViewInject(id = R.id.product_detail_price)
	TextView product_detail_price;
	@ViewInject(id = R.id.product_detail_market_price)
	TextView product_detail_market_price;
	@ViewInject(id = R.id.product_detail_description)
	TextView product_detail_description;

	@ViewInject(id = R.id.good_detail_photo_list)
	HorizontalVariableListView mListView;

	ProductListAdapter mAdapter;
	/**
	 * Holds the recommended-goods adapter that the flag 0 reply builds from "tuigoods" and sets on
	 * mListView.
	 */
	PromotionAdapter pAdapter;

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.product_detail_comment_listview)
	ListView product_detail_comment_listview;

	@ViewInject(id = R.id.banner_box)
	View banner_box;
	@ViewInject(id = R.id.indicator)
	PageIndicator indicator;
	@ViewInject(id = R.id.viewpager)
	ViewPager viewPager;

	/**
	 * Share button in the top bar; onCreate swaps its background to the share icon.
	 */
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.add_to_cart)
	TextView add_to_cart;//加入购物车
	@ViewInject(click = "clickEvent", id = R.id.good_detail_shopping_cart)
	ImageView good_detail_shopping_cart;//界面底部购物车图标
	
	@ViewInject(id = R.id.good_detail_shopping_cart_num)
	TextView good_detail_shopping_cart_num;//界面底部购物车数量

	@ViewInject(id = R.id.shop_detail_is_promote)
	ImageView shop_detail_is_promote;
	@ViewInject(id = R.id.product_detail_resume_price)
	TextView product_detail_resume_price;
	@ViewInject(id = R.id.product_detail_resume_price_text)
	TextView product_detail_resume_price_text;
	@ViewInject(id = R.id.product_detail_server_price)
	TextView product_detail_server_price;
	@ViewInject(id = R.id.product_detail_server_price_text)
	TextView product_detail_server_price_text;

	@ViewInject(id = R.id.product_detail_star_1)
	ImageView product_detail_star_1;
	@ViewInject(id = R.id.product_detail_star_2)
	ImageView product_detail_star_2;
	@ViewInject(id = R.id.product_detail_star_3)
	ImageView product_detail_star_3;
	@ViewInject(id = R.id.product_detail_star_4)
	ImageView product_detail_star_4;
	@ViewInject(id = R.id.product_detail_star_5)
	ImageView product_detail_star_5;

	@ViewInject(click = "clickEvent", id = R.id.product_detail_comment)
	View product_detail_comment;
	@ViewInject(click = "clickEvent", id = R.id.product_detail_detail)
	View product_detail_detail;
	@ViewInject(click = "clickEvent", id = R.id.product_detail_parameter_view)
	View product_detail_parameter_view;
	@ViewInject(click = "clickEvent", id = R.id.product_detail_collect)
	View product_detail_collect;

	@ViewInject(id = R.id.parameter_1)
	TextView parameter_1;
	@ViewInject(id = R.id.parameter_2)
	TextView parameter_2;
	@ViewInject(id = R.id.parameter_3)
	TextView parameter_3;
	@ViewInject(id = R.id.parameter_4)
	TextView parameter_4;
	@ViewInject(id = R.id.parameter_5)
	TextView parameter_5;
	@ViewInject(id = R.id.parameter_6)
	TextView parameter_6;
	@ViewInject(id = R.id.parameter_7)
	TextView parameter_7;
	@ViewInject(id = R.id.parameter_8)
	TextView parameter_8;
	@ViewInject(id = R.id.parameter_9)
	TextView parameter_9;
	@ViewInject(id = R.id.parameter_10)
	TextView parameter_10;
	
	@ViewInject(id=R.id.attrs_1)
	TextView attrs_1;//已选属性1
	@ViewInject(id=R.id.attrs_2)
	TextView attrs_2;
	@ViewInject(id=R.id.attrs_3)
	TextView attrs_3;
	@ViewInject(id=R.id.attrs_4)
	TextView attrs_4;

	@ViewInject(click = "clickEvent", id = R.id.product_detail_attrs_view)
	View product_detail_attrs_view;

	/**
	 * The five star images, in order; the flag 0 reply makes the first good_star of them visible.
	 */
	List<ImageView> commentViews = new ArrayList<ImageView>();
	/**
	 * Ten parameter rows, in order; row i shows the i-th attribute of the first attribute group in
	 * attMap.
	 */
	List<TextView> listParameter = new ArrayList<TextView>();
	/**
	 * Up to four rows for the selected spec; the flag 0 reply makes them visible and fills them in
	 * spec_name key order.
	 */
	List<TextView> listAttrs = new ArrayList<TextView>();//已选属性集合

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.buy_now)
	TextView buy_now;//立即购买
	@ViewInject(id = R.id.product_detail_btn)
	ImageView product_detail_btn;

	@ViewInject(click = "clickEvent", id = R.id.product_parameter_saidian)
	TextView product_parameter_saidian;
	@ViewInject(click = "clickEvent", id = R.id.product_parameter_image)
	TextView product_parameter_image;
	@ViewInject(click = "clickEvent", id = R.id.product_parameter_parameter)
	TextView product_parameter_parameter;

	@ViewInject(id = R.id.product_parameter_view1)
	View product_parameter_view1;
	@ViewInject(id = R.id.product_parameter_view2)
	View product_parameter_view2;
	@ViewInject(id = R.id.product_parameter_view3)
	View product_parameter_view3;

	/**
	 * Province list from "ship_province_list" in the detail reply; it stays empty until that reply
	 * arrives, so the province dialog opened earlier has no rows.
	 */
	List<City> citys = new ArrayList<City>();

	@ViewInject(id = R.id.product_parameter_listview)
	ListView product_parameter_listview;

	/**
	 * Shows the picture-and-text and after-sale pages; onBottomLoad sets it up before its first
	 * load.
	 */
	@ViewInject(id = R.id.my_webiview)
	WebView view;// 商品详情

	/**
	 * Attribute groups from the detail reply, each mapping attribute name to value; passed on to
	 * ProductParameterActivity.
	 */
	Map<String, Map<String, String>> attMap;

	@ViewInject(click = "clickEvent", id = R.id.product_detail_address_view)
	View product_detail_address_view;

	@ViewInject(id = R.id.product_detail_address_text_1)
	TextView product_detail_address_text_1;
	@ViewInject(id = R.id.product_detail_address_text_2)
	TextView product_detail_address_text_2;

	@ViewInject(id = R.id.product_gridview_top)
	TextView product_gridview_top;
	@ViewInject(id = R.id.product_parameter_gridview)
	GridView product_parameter_gridview;
	@ViewInject(id = R.id.product_parameter_gridview_view)
	View product_parameter_gridview_view;

	@ViewInject(id = R.id.product_parameter_webview_view)
	View product_parameter_webview_view;

	/**
	 * Calls onBottomLoad when the user scrolls to its bottom, which loads the content page into
	 * the WebView.
	 */
	@ViewInject(id = R.id.product_scrollViewContainer)
	ScrollViewContainer product_scrollViewContainer;

	@ViewInject(id = R.id.webview_progressbar)
	ProgressBar progressBar;

	/**
	 * Sets up view lists and layout, then starts the detail request; nothing from the reply is
	 * shown until onHttpSuccess runs with flag 0.
	 */
	@Override//页面创建
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_2);
		topText.setText("商品介绍");
		
		right.setBackgroundResource(R.drawable.product_detial_top_share);

		// The add order fixes which parameter row gets which attribute index, so keep it matching
		// parameter_1 to parameter_10.
		listParameter.add(parameter_1);
		listParameter.add(parameter_2);
		listParameter.add(parameter_3);
		listParameter.add(parameter_4);
		listParameter.add(parameter_5);
		listParameter.add(parameter_6);
		listParameter.add(parameter_7);
		listParameter.add(parameter_8);
		listParameter.add(parameter_9);
		listParameter.add(parameter_10);
		
		listAttrs.add(attrs_1);
		listAttrs.add(attrs_2);
		listAttrs.add(attrs_3);
		listAttrs.add(attrs_4);

		// Star order matters: the flag 0 reply reveals stars from index 0 upward.
		commentViews.add(product_detail_star_1);
		commentViews.add(product_detail_star_2);
		commentViews.add(product_detail_star_3);
		commentViews.add(product_detail_star_4);
		commentViews.add(product_detail_star_5);

		// Banner height is the width scaled by 340/480 and then by 1.5; for a width of 480 that is
		// 480*340/480 = 340, times 1.5 is 510, plus 0.5 is 510.5, which the cast truncates to 510.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) banner_box.getLayoutParams();
		linearParams.height = (int) (getWidth() * 340 / 480 * 1.5 + 0.5);
		banner_box.setLayoutParams(linearParams);

		Bundle bundle = getIntent().getExtras();

		// An empty id skips the request, leaving product null so clickEvent reacts to back and the
		// cart icon alone.
		if (bundle != null) {// 得到商品详情id
			String id = bundle.getString("key");
			if (!"".equals(id)) {
				HttpHelper.getInstance(this, 0).getProductDetail(id);//通过连接，获得商品详情（地址，金额，运输，评论）
			}
		}

		// The recommended-goods strip allows a single selection, never shows an overscroll glow
		// and centers its items vertically.
		mListView.setSelectionMode(HorizontalVariableListView.SelectionMode.Single);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setEdgeGravityY(Gravity.CENTER);

		product_scrollViewContainer.setOnBottomLoadListener(this);// 监听是否滑动到底部，并再次加载详情
	}

	/**
	 * Set by the flag 0 reply; its ship province and city are also written by the address dialog
	 * and read by the buy and cart checks.
	 */
	Product product;

	/**
	 * Shared click handler for every view injected with click = "clickEvent"; it dispatches on the
	 * view id.
	 */
	public void clickEvent(View v) {
		// Until the detail reply has filled product, every tap but back and the cart icon is
		// dropped, since each other case dereferences product.
		if (product == null && v.getId() != R.id.back && v.getId() != R.id.good_detail_shopping_cart) {
			return;// 详情未返回
		}
		switch (v.getId()) {
		case R.id.right://右上角分享
			// The first spec image key picks the picture URL for the share; with no spec images
			// both the URL and the bitmap passed along are null.
			List<String> list = new ArrayList<String>();
			for (String string : product.getSpec_image().keySet()) {
				list.add(string);
			}
			// Fetches the share picture off the main thread into the bitmap field; the popup below
			// is built at once with whatever bitmap holds then, which may be the picture loaded
			// after the detail reply.
			new Thread(new Runnable() {
				@Override
				public void run() {
					bitmap = list.isEmpty() ? null : Utils.getBitmap(product.getSpec_image().get(list.get(0)));
				}
			}).start();

			// The shared link carries the goods id and the current user's id.
			SharePopuWindow menu = new SharePopuWindow(this, product.getGoods_name(), product.getGoods_jingle(), "http://www.bikeshop.example"
					+ "/m/index.php?act=goods&op=goods_detail&goods_id=" + product.getGoods_id() + "&sNo=" + UserHelper.getInstance(this).getId(), list.isEmpty() ? null : product.getSpec_image().get(list.get(0)), bitmap);

			menu.showAtLocation((View) this.findViewById(R.id.product_detail_main), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.product_detail_collect://收藏
			// Sends the collect request with the session; its reply comes back through
			// onHttpSuccess with flag 2.
			HttpHelper.getInstance(this, 2).collect(product.getGoods_id(), UserHelper.getInstance(this).getSession());
			break;
		case R.id.product_detail_address_view://地址信息
			// Opens the province step of the address dialog with the provinces from the detail
			// reply.
			showListView(citys, "province");
			break;
		case R.id.product_detail_attrs_view://属性信息选择
			// Attribute choice needs a complete shipping address; unlike buy now, a missing one
			// shows a toast instead of opening the dialog.
			if (product.getShip_province() != null && product.getShip_city() != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				openActivity(ProductSelectActivity.class, bundle);
			} else {
				showToast(this, "请选择配送城市");
			}
			break;
		case R.id.product_detail_detail://商品详情
			// flag 1 asks ProductParameterActivity for the detail view; the parameter case below
			// sends the same extras with flag 2.
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 1);
			bundle.putSerializable("product", product);
			bundle.putSerializable("attr", (Serializable) attMap);
			bundle.putSerializable("city", (Serializable) citys);
			openActivity(ProductParameterActivity.class, bundle);
			break;
		case R.id.product_detail_parameter_view://商品参数
			Bundle parameterBundle = new Bundle();
			parameterBundle.putInt("flag", 2);
			parameterBundle.putSerializable("product", product);
			parameterBundle.putSerializable("attr", (Serializable) attMap);
			parameterBundle.putSerializable("city", (Serializable) citys);
			openActivity(ProductParameterActivity.class, parameterBundle);
			break;
		case R.id.product_detail_comment://用户评论
			Bundle commentBundle = new Bundle();
			// Only the goods id is passed; the comment screen loads its own list.
			commentBundle.putSerializable("goods_id", product.getGoods_id());//商品id
			openActivity(ProductCommentActivity.class, commentBundle);//跳转到 用户评论
			break;
		case R.id.product_parameter_image://图文详情
			select(1);
			break;
		case R.id.product_parameter_parameter://参数
			select(2);
			break;
		case R.id.product_parameter_saidian://售后保修
			select(3);
			break;
		case R.id.back://返回
			finish();
			break;
		case R.id.buy_now://立即购买
			// With a full address, goes to spec selection; otherwise starts the province step so
			// the user can pick one first.
			if (product.getShip_province() != null && product.getShip_city() != null) {
				Bundle buyBundle = new Bundle();
				buyBundle.putSerializable("product", product);
				openActivity(ProductSelectActivity.class, buyBundle);
			} else {
				showListView(citys, "province");
			}
			break;
		// Same flow as buy now: both open ProductSelectActivity once an address is set.
		case R.id.add_to_cart:
			if (product.getShip_province() != null && product.getShip_city() != null) {
				Bundle cartBundle = new Bundle();
				cartBundle.putSerializable("product", product);
				openActivity(ProductSelectActivity.class, cartBundle);
			} else {
				showListView(citys, "province");
			}
			break;
			
		case R.id.good_detail_shopping_cart:
			// The cart screen opens for a logged-in user; anyone else is sent to login.
			if (UserHelper.getInstance(ProductDetailActivity.this).isLogin()) {
				openActivity(CartActivity.class);
			} else {
				openActivity(LoginActivity.class);
			}
			break;	
		default:			
			break;
		}

	}

	/**
	 * Switches the detail tabs: 1 shows the picture-and-text page in the WebView, 2 shows the
	 * parameter grid, 3 shows the after-sale page in the WebView, 4 shows the parameter list; the
	 * chosen tab is highlighted blue and the others grey.
	 */
	@SuppressLint("ResourceAsColor")
	private void select(int i) {//切换详情标签
		if (i == 1) {
			product_parameter_image.setTextColor(Color.parseColor("#22B4FF"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.VISIBLE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.GONE);
			product_parameter_webview_view.setVisibility(View.VISIBLE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			product_parameter_listview.setVisibility(View.GONE);
			// The give parameter picks the page content: content here, after-sale service in case
			// 3.
			view.loadUrl("http://www.bikeshop.example/index.php?act=appApi&op=getGoodsDetail&goods_id=" + product.getGoods_id() + "&give=content");
		} else if (i == 2) {
			// Attributes are fetched once; the flag 3 reply sets map, so later visits to this tab
			// reuse the grid already filled.
			if (map == null) {
				HttpHelper.getInstance(this, 3).getProductAttr(product.getGoods_id());
			}
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#22B4FF"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.VISIBLE);
			product_parameter_view3.setVisibility(View.GONE);
			product_parameter_webview_view.setVisibility(View.GONE);
			product_parameter_gridview_view.setVisibility(View.VISIBLE);
			product_parameter_listview.setVisibility(View.GONE);
		} else if (i == 3) {
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#22B4FF"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.VISIBLE);
			product_parameter_webview_view.setVisibility(View.VISIBLE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			product_parameter_listview.setVisibility(View.GONE);
			view.loadUrl("http://www.bikeshop.example/index.php?act=appApi&op=getGoodsDetail&goods_id=" + product.getGoods_id() + "&give=shouhou");
		} else if (i == 4) {
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.GONE);
			product_parameter_webview_view.setVisibility(View.GONE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			product_parameter_listview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles every reply made for this screen, told apart by flag; each branch parses the body
	 * with Gson and updates views, and any exception is printed and the rest of that branch
	 * skipped.
	 */
	@Override//请求网络数据得到数据控件
	@SuppressWarnings("unchecked")
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		if (flag == 0) {
			// An empty detail body leaves product null and the screen unfilled.
			if (!t.toString().equals("")) {
				try {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
					// The product object sits at info.goods_info; other parts of the same reply
					// are read from the top level or from info below.
					JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("goods_info").getAsJsonObject();
					product = gson.fromJson(jsonObject.toString(), new TypeToken<Product>() {
					}.getType());
					if (product != null) {
						product_detail_name.setText(product.getGoods_name());						
						product_detail_price.setText("￥" + product.getGoods_price());
						product_detail_market_price.setText("￥" + product.getGoods_marketprice());
						
						if (product.getGoods_jingle() != null && !product.getGoods_jingle().equals("")) {
							product_detail_description.setVisibility(View.VISIBLE);
							product_detail_description.setText(product.getGoods_jingle());
						}

						// Compares the text, not the number: "0.00" hides the price and its label,
						// but "0" or "0.0" would still be shown.
						if (!product.getConsume_price().equals("0.00")) {
							product_detail_resume_price.setText( product.getConsume_price());
						} else {
							product_detail_resume_price.setVisibility(View.GONE);
							product_detail_resume_price_text.setVisibility(View.GONE);
						}

						if (!product.getService_price().equals("0.00")) {
							product_detail_server_price.setText( product.getService_price());
						} else {
							product_detail_server_price.setVisibility(View.GONE);
							product_detail_server_price_text.setVisibility(View.GONE);
						}
						
						
					}
					
					// Replaces citys with the shipping provinces used by the address dialog.
					JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("ship_province_list").getAsJsonArray();
					citys = gson.fromJson(jsonArray.toString(), new TypeToken<List<City>>() {
					}.getType());

					// Spec images must be stored on product before the share and attribute screens
					// read them.
					Map<String, String> spec_image = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("spec_image").getAsJsonObject().toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					product.setSpec_image(spec_image);

					List<String> list = new ArrayList<String>();
					for (String string : product.getSpec_image().keySet()) {
						list.add(string);
					}
					// Preloads the first spec image as the share bitmap so the share popup can use
					// it later.
					new Thread(new Runnable() {
						@Override
						public void run() {
							bitmap = list.isEmpty() ? null : Utils.getBitmap(product.getSpec_image().get(list.get(0)));
						}
					}).start();

					Map<String, String> spec_list_mobile = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("spec_list_mobile").getAsJsonObject()
							.toString(), new TypeToken<Map<String, String>>() {
					}.getType());
					product.setSpec_list_mobile(spec_list_mobile);
					
				  //得到商品评论
					List<ProductComment> comments = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("comment_list").getAsJsonArray().toString(),
							new TypeToken<List<ProductComment>>() {
							}.getType());
					ProductCommentAdapter mAdapter = new ProductCommentAdapter(this, comments, 0);
					product_detail_comment_listview.setAdapter(mAdapter);
					
				 //规格详情
					Map<String, Spec> spec_list_mobile2 = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("spec_list_mobile2").getAsJsonObject().toString(),
							new TypeToken<Map<String, Spec>>() {
							}.getType());
					product.setSpec_list_mobile2(spec_list_mobile2);
					
					// The field is parsed as a map only when it is not the empty array "[]";
					// reading "[]" as an object would throw and skip every later step.
					if (!new JsonParser().parse(t.toString()).getAsJsonObject().get("spec_not_open").toString().trim().equals("[]")) {
						Map<String, String> spec_not_open = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("spec_not_open").getAsJsonObject().toString(),
								new TypeToken<Map<String, String>>() {
								}.getType());
						product.setSpec_not_open(spec_not_open);
					}

					// The mobile image URLs feed the banner and are also saved on product.
					List<String> goodImages = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("goods_image_mobile").getAsJsonArray()
							.toString(), new TypeToken<List<String>>() {
					}.getType());
					initBanner(goodImages);//用ViewPager加载商品图片

					// Keys are copied to a list so spec_name and spec_value can be read by the
					// same index.
					List<String> keyList = new ArrayList<String>() ;
					for (String str : product.getSpec_name().keySet()) {
						keyList.add(str);
					}
					
					// Fills at most four rows even when there are more spec names.
					for (int i = 0; i < product.getSpec_name().values().size() && i < listAttrs.size(); i++) {
						listAttrs.get(i).setVisibility(View.VISIBLE);//设置已选属性 的名称
						// Each row shows the spec name, a colon and the spec values with brackets
						// stripped: values [Red, L] print as "[Red, L]" and become " Red, L".
						listAttrs.get(i).setText( product.getSpec_name().get(keyList.get(i)) +":"+product.getSpec_value().get(keyList.get(i)).values().toString().replace("[", " ").replace("]", ""));
					}
					
					product.setGoods_image_mobile(goodImages);
					Map<String, Goods> goods = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().getAsJsonObject("tuigoods").toString(),  //猜你喜欢
							new TypeToken<Map<String, Goods>>() {
							}.getType());
					
					pAdapter = new PromotionAdapter(this, goods);
					mListView.setAdapter(pAdapter);

					// good_star is the count of stars to reveal; 3 shows the first three and
					// leaves the other two as the layout set them.
					Integer good_star = new JsonParser().parse(t.toString()).getAsJsonObject().getAsJsonObject("pingjia").get("good_star").getAsInt();
					for (int i = 0; i < good_star.intValue(); i++) {
						commentViews.get(i).setVisibility(View.VISIBLE);
					}

					// Only the first attribute group is shown on this screen; the whole map is
					// kept for ProductParameterActivity.
					attMap = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("attr").getAsJsonObject().toString(),
							new TypeToken<Map<String, Map<String, String>>>() {
							}.getType());
					List<String> attrGroups = new ArrayList<String>();
					for (String string : attMap.keySet()) {
						attrGroups.add(string);
					}
					List<String> attrNames = new ArrayList<String>();
					for (String string : attMap.get(attrGroups.get(0)).keySet()) {
						attrNames.add(string);
					}
					// Caps the rows at the ten parameter views: 12 names fill all ten, while 7
					// names fill rows 1 to 7 and leave 8 to 10 untouched.
					if (attrNames.size() > 10) {
						for (int i = 0; i < listParameter.size(); i++) {
							listParameter.get(i).setText(attrNames.get(i) + ":" + attMap.get(attrGroups.get(0)).get(attrNames.get(i)));
						}
					} else {
						for (int i = 0; i < attrNames.size(); i++) {
							listParameter.get(i).setText(attrNames.get(i) + ":" + attMap.get(attrGroups.get(0)).get(attrNames.get(i)));
						}
					}

				} catch (Exception e) {
					// Steps run in order, so a failure here keeps what earlier steps already set
					// and skips all later ones.
					e.printStackTrace();
				}
			}

		} else if (flag == 1) {
			// The city reply is a bare JSON array; parsing it reopens the address dialog at the
			// city step.
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
				List<City> mList = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonArray().toString(), new TypeToken<List<City>>() {
				}.getType());
				showListView(mList, "city");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (flag == 2) {
			try {
				// error "0" marks a successful collect and turns the icon to the collected state;
				// the server message is toasted in every case.
				String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
				String message = new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString();
				if (error.equals("0")) {
					product_detail_btn.setImageResource(R.drawable.product_list_collect_ico_2);
				}
				showToast(this, message);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (flag == 3) {
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
				// Stores the attribute map, which also stops select(2) from asking again.
				map = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().toString(), new TypeToken<Map<String, Map<String, String>>>() {
				}.getType());

				List<String> attrGroups = new ArrayList<String>();
				for (String string : map.keySet()) {
					attrGroups.add(string);
				}
				List<String> attrNames = new ArrayList<String>();
				for (String string : map.get(attrGroups.get(0)).keySet()) {
					attrNames.add(string);
				}

				// The grid is titled with the first group's name and lists its entries as "name :
				// value" using the parameter_text row layout.
				product_gridview_top.setText(attrGroups.get(0));
				List<String> attrLines = new ArrayList<String>();
				for (String string : map.get(attrGroups.get(0)).keySet()) {
					attrLines.add(string + " : " + map.get(attrGroups.get(0)).get(string));
				}

				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, R.layout.parameter_text, attrLines);
				product_parameter_gridview.setAdapter(mAdapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Binds the image URLs to the pager and refreshes the page indicator so its dot count matches.
	 */
	private void initBanner(List<String> list) {
		ProductImageAdapter mAdapter = new ProductImageAdapter(this, list);
		viewPager.setAdapter(mAdapter);
		indicator.setViewPager(viewPager);
		indicator.notifyDataSetChanged();
	}

	/**
	 * Refreshes the cart count on every return to the screen, for example after adding items
	 * elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		good_detail_shopping_cart_num.setText(UserHelper.getInstance(this).getCartNumber()+"");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Frees cached images while the screen is in the background; they are loaded again when
		// needed.
		imageLoader.clearMemoryCache();//清除ImageLoader的内存缓存，释放占用的空间
	}
	
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Written by the background loader threads and read by the share popup.
	 */
	Bitmap bitmap = null;
	/**
	 * Attribute table from the flag 3 reply; null means not fetched yet.
	 */
	Map<String, Map<String, String>> map = null;

	/**
	 * Shows one step of the address picker as a dialog: flag "province" or "city" sets the button
	 * text and decides which product field a tap writes.
	 */
	private void showListView(List<City> mList, final String flag) {
		
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view2);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		ImageView close = (ImageView) v.findViewById(R.id.product_detail_select_close);
		final String[] mItems = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			mItems[i] = mList.get(i).getArea_name();
		}
		final TextView product_detail_next = (TextView) v.findViewById(R.id.product_detail_next);
		if (flag.equals("province")) {
			product_detail_next.setText("下一步");
		} else if (flag.equals("city")) {
			product_detail_next.setText("确定");
		}

		final PlaceAdapter mAdapter = new PlaceAdapter(this, mList);
		listView.setAdapter(mAdapter);

		// The dialog can be cancelled with back as well as with the close icon.
		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingDialog.show();

		// At the province step, a chosen province closes the dialog and asks for its cities, whose
		// reply reopens this dialog as the city step; at the city step, a chosen city closes it.
		product_detail_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag.equals("province")) {
					if (product.getShip_province() != null) {
						loadingDialog.dismiss();
						HttpHelper.getInstance(ProductDetailActivity.this, 1).getCity(product.getShip_province());
					} else {
						showToast(ProductDetailActivity.this, "请选择省份");
					}
				} else if (flag.equals("city")) {
					if (product.getShip_city() != null) {
						loadingDialog.dismiss();
					} else {
						showToast(ProductDetailActivity.this, "请选择城市");
					}
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.cancel();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Keeps a single selection by clearing every row's flag before marking the tapped
				// one.
				for (City city : mList) {
					city.select = false;
				}
				mList.get(position).select = true;
				mAdapter.notifyDataSetChanged();
				// Stores the area id, not the name, on product; the name goes into the matching
				// address text view.
				if (flag.equals("province")) {
					product_detail_address_text_1.setText(mList.get(position).getArea_name());
					product.setShip_province(mList.get(position).getArea_id());
				} else if (flag.equals("city")) {
					product_detail_address_text_2.setText(mList.get(position).getArea_name());
					product.setShip_city(mList.get(position).getArea_id());
				}
			}
		});
	}

	/**
	 * Configures the WebView each time the user reaches the bottom, then loads the content page
	 * once product exists.
	 */
	@Override
	public void onBottomLoad() {
		initData();
		if (product == null) {
			return;// 详情未返回
		}
		view.loadUrl("http://www.bikeshop.example/index.php?act=appapi&op=getGoodsDetail&goods_id=" + product.getGoods_id() + "&give=content");
	}

	/**
	 * Enables JavaScript, DOM storage and zoom, and fits pages to the screen width with a
	 * single-column layout and an overview-sized wide viewport.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {

		view.setVerticalScrollBarEnabled(true);
		view.setHorizontalScrollBarEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		view.getSettings().setSupportZoom(true);
		view.getSettings().setBuiltInZoomControls(true);

		view.getSettings().setUseWideViewPort(true);
		view.getSettings().setLoadWithOverviewMode(true);

		view.setWebViewClient(new TestWebViewClient());
	}

	/**
	 * Shows the progress bar while a page loads and hides it when loading finishes or fails.
	 */
	private class TestWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			// On a load error, the WebView shows the error page bundled in the app assets.
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
}
