/*
 * Exercises the goods detail screens under Robolectric against the shop server's seed data: two
 * detail activities plus the parameter, comment and full-photo screens. Each test opens a screen
 * with the goods id as the "key" extra through open(), which waits until the first parameter line
 * has text as a sign the async detail load has finished. Several tests edit the server's goods
 * JSON directly before opening a screen, so the next load sees the change. The dialog helpers read
 * rows from a dialog's listview and tap them by position; choose is also used by OrderTest for its
 * reasons dialog.
 */
package com.bradano.bike;

import static com.bradano.bike.TestSupport.layout;
import static com.bradano.bike.TestSupport.login;
import static com.bradano.bike.TestSupport.op;
import static com.bradano.bike.TestSupport.shop;
import static com.bradano.bike.TestSupport.text;
import static com.bradano.bike.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopapi.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {
	/**
	 * Each test starts from the server state that shop() sets up; the returned server is not kept,
	 * since the tests reach it through op and ShopServer.start().
	 */
	@Before
	public void setUp() {
		shop();
	}

	@Test
	public void detailShowsGoodsTabsAndPhotos() {
		ProductDetailActivity activity = open(ProductDetailActivity.class, "1");
		assertEquals("捷安特 ATX 777 山地车", text(activity, R.id.product_detail_name));
		assertEquals("27速铝合金车架 油压碟刹 入门越野首选", text(activity, R.id.product_detail_description));
		assertEquals("￥2598.00", text(activity, R.id.product_detail_price));
		assertEquals("￥2998.00", text(activity, R.id.product_detail_market_price));
		// The refund and service prices are shown without the currency sign, unlike the two prices
		// above them.
		assertEquals("100.00", text(activity, R.id.product_detail_resume_price));
		assertEquals("50.00", text(activity, R.id.product_detail_server_price));
		assertEquals("颜色: 哑黑, 白蓝", text(activity, R.id.attrs_1));
		assertEquals("尺寸: 16寸, 17.5寸, 19寸", text(activity, R.id.attrs_2));
		// Goods 1 has only two spec groups, so the third spec row is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.attrs_3).getVisibility());
		assertEquals("车架:ALUXX铝合金", text(activity, R.id.parameter_1));
		assertEquals("重量:14.2kg", text(activity, R.id.parameter_6));
		// Only six parameters exist, which matches the grid count of 6 further on; the seventh
		// line stays empty.
		assertEquals("", text(activity, R.id.parameter_7));
		// good_star = round((5 + 4 + 2) / 3) = 4
		assertEquals(View.VISIBLE, activity.findViewById(R.id.product_detail_star_4).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.product_detail_star_5).getVisibility());
		// The three comments behind the star average are all listed.
		assertEquals(3, adapter(activity, R.id.product_detail_comment_listview).getCount());
		// The first child of the photo list is one row holding four recommended goods, each with
		// its name filled in.
		ViewGroup like = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.good_detail_photo_list)).getChildAt(0);
		assertEquals(4, like.getChildCount());
		assertFalse(((TextView) like.getChildAt(0).findViewById(R.id.promotion_name)).getText().toString().isEmpty());

		// tabs of the lower page; reaching the bottom loads the goods' page
		WebView web = activity.findViewById(R.id.my_webiview);
		// Layout gives the container a height, which drag() below uses.
		layout(activity);
		ScrollView upper = (ScrollView) ((ViewGroup) activity.findViewById(R.id.product_scrollViewContainer)).getChildAt(0);
		// Scrolling far past the end leaves the upper page at its bottom, which the drag needs in
		// order to pass to the lower page.
		upper.scrollTo(0, 100000);
		View container = activity.findViewById(R.id.product_scrollViewContainer);
		drag(container, container.getHeight() / 2);
		// Reaching the lower page loads its content page first.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("op=getGoodsDetail&goods_id=1&give=content"));
		activity.findViewById(R.id.product_parameter_parameter).performClick();
		// The parameter grid is filled asynchronously, hence the wait before reading it.
		waitFor(() -> adapter(activity, R.id.product_parameter_gridview) != null);
		assertEquals("基本参数", text(activity, R.id.product_gridview_top));
		// Grid items join name and value with " : ", while the upper page's parameter lines use a
		// bare colon.
		assertEquals("车架 : ALUXX铝合金", adapter(activity, R.id.product_parameter_gridview).getItem(0));
		assertEquals(6, adapter(activity, R.id.product_parameter_gridview).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.product_parameter_gridview_view).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.product_parameter_webview_view).getVisibility());
		activity.findViewById(R.id.product_parameter_saidian).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.product_parameter_webview_view).getVisibility());
		// The second tab swaps the grid for the web view and loads the give=shouhou page.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("goods_id=1&give=shouhou"));

		// a tap on a banner image shows all the goods' photos
		ViewPager pager = activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The "photo" extra must equal the goods_image_mobile list from the server, compared after
		// Gson turns the JSON array into a List.
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullPhotoActivity.class.getName(), intent.getComponent().getClassName());
		JsonArray images = JsonParser.parseString(op("getProductDetail", "goods_id", "1")).getAsJsonObject().getAsJsonObject("info").getAsJsonArray("goods_image_mobile");
		assertEquals(new Gson().fromJson(images, List.class), intent.getSerializableExtra("photo"));
		FullPhotoActivity photos = Robolectric.buildActivity(FullPhotoActivity.class, intent).setup().get();
		ViewPager full = photos.findViewById(R.id.fullscreen_viewpager);
		assertEquals(3, full.getAdapter().getCount());
		// Moving to the last page keeps all three pages as children of the pager after layout.
		full.setCurrentItem(2);
		layout(photos);
		assertEquals(2, full.getCurrentItem());
		assertEquals(3, full.getChildCount());

		// the second detail screen shows the same goods
		ProductDetail2Activity second = open(ProductDetail2Activity.class, "1");
		assertEquals("捷安特 ATX 777 山地车", text(second, R.id.product_detail_name));
		assertEquals("车架:ALUXX铝合金", text(second, R.id.parameter_1));
		assertEquals(3, ((ViewPager) second.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void deliveryCityIsAskedBeforeBuying() {
		// goods 4 has no service price: it is hidden
		ProductDetailActivity activity = open(ProductDetailActivity.class, "4");
		assertEquals(View.GONE, activity.findViewById(R.id.product_detail_server_price_text).getVisibility());
		assertEquals("80.00", text(activity, R.id.product_detail_resume_price));
		// Tapping the spec row before a city is chosen only raises a toast.
		activity.findViewById(R.id.product_detail_attrs_view).performClick();
		assertEquals("请选择配送城市", ShadowToast.getTextOfLatestToast());
		// buy_now opens the province dialog first.
		activity.findViewById(R.id.buy_now).performClick();
		Dialog provinces = ShadowDialog.getLatestDialog();
		assertEquals("下一步", ((TextView) provinces.findViewById(R.id.product_detail_next)).getText().toString());
		assertEquals(Arrays.asList("北京", "上海", "江苏", "浙江", "广东"), names(provinces));
		// Next with no selection toasts and keeps the dialog open.
		provinces.findViewById(R.id.product_detail_next).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		// Choosing a row writes the province onto the detail screen at once.
		choose(provinces, 0);
		assertEquals("北京", text(activity, R.id.product_detail_address_text_1));
		provinces.findViewById(R.id.product_detail_next).performClick();
		assertFalse(provinces.isShowing());
		// The city dialog appears asynchronously, so the wait requires a dialog different from the
		// province one that has a list.
		waitFor(() -> ShadowDialog.getLatestDialog() != provinces && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
		Dialog cities = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("北京市"), names(cities));
		cities.findViewById(R.id.product_detail_next).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		choose(cities, 0);
		assertEquals("北京市", text(activity, R.id.product_detail_address_text_2));
		cities.findViewById(R.id.product_detail_next).performClick();
		assertFalse(cities.isShowing());

		// With a city chosen, add_to_cart goes on to ProductSelectActivity. The product it passes
		// carries the chosen city's id from the server data.
		activity.findViewById(R.id.add_to_cart).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductSelectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("36", ((com.bradano.entity.Product) intent.getSerializableExtra("product")).getShip_city());
	}

	@Test
	public void collectIsStoredAndShareOpens() {
		String session = login(RuntimeEnvironment.getApplication());
		ProductDetailActivity activity = open(ProductDetailActivity.class, "1");
		ImageView icon = activity.findViewById(R.id.product_detail_btn);
		// Before collecting, the icon comes from the plain collect drawable; a successful collect
		// swaps it.
		assertEquals(R.drawable.product_detial_collect_ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.product_detail_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.product_list_collect_ico_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The server's collect list for this session now holds goods 1.
		assertTrue(op("getCollect", "key", session).contains("\"goods_id\":\"1\""));
		// a second time the stand-in refuses it
		activity.findViewById(R.id.product_detail_collect).performClick();
		waitFor(() -> "已经收藏过该商品".equals(ShadowToast.getTextOfLatestToast()));

		// The right title button opens the share popup.
		activity.findViewById(R.id.right).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// Choosing a share target first dismisses the popup; then a toast reports that the app
		// needed for sharing is missing on this device.
		share.getContentView().findViewById(R.id.share_wechat).performClick();
		assertFalse(share.isShowing());
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void parameterAndCommentScreensFromTheDetail() {
		ProductDetailActivity activity = open(ProductDetailActivity.class, "1");
		activity.findViewById(R.id.product_detail_parameter_view).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Flag 2 opens the parameter screen in grid mode, with the web view hidden.
		assertEquals(2, intent.getIntExtra("flag", 0));
		ProductParameterActivity parameters = Robolectric.buildActivity(ProductParameterActivity.class, intent).setup().get();
		waitFor(() -> adapter(parameters, R.id.product_parameter_gridview) != null);
		assertEquals("基本参数", text(parameters, R.id.product_gridview_top));
		assertEquals(6, adapter(parameters, R.id.product_parameter_gridview).getCount());
		assertEquals(View.GONE, parameters.findViewById(R.id.product_parameter_webview_view).getVisibility());

		// The detail button opens the same parameter screen in web mode, on the content page.
		activity.findViewById(R.id.product_detail_detail).performClick();
		ProductParameterActivity detail = Robolectric.buildActivity(ProductParameterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_parameter_webview_view).getVisibility());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.my_webiview)).getLastLoadedUrl().endsWith("goods_id=1&give=content"));
		detail.findViewById(R.id.product_parameter_saidian).performClick();
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.my_webiview)).getLastLoadedUrl().endsWith("goods_id=1&give=shouhou"));

		// comments: 5, 4 and 2 stars are two good, no normal and one bad
		activity.findViewById(R.id.product_detail_comment).performClick();
		ProductCommentActivity comments = Robolectric.buildActivity(ProductCommentActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waitFor(() -> adapter(comments, R.id.product_comment_listview) != null);
		// The counts are all, good, normal and bad, in that order.
		assertEquals(Arrays.asList("(3)", "(2)", "(0)", "(1)"), Arrays.asList(text(comments, R.id.comment_all_number), text(comments, R.id.comment_good_number),
				text(comments, R.id.comment_nomral_number), text(comments, R.id.comment_bad_number)));
		assertEquals(3, adapter(comments, R.id.product_comment_listview).getCount());
		comments.findViewById(R.id.comment_bad).performClick();
		waitFor(() -> adapter(comments, R.id.product_comment_listview).getCount() == 1);
		View row = adapter(comments, R.id.product_comment_listview).getView(0, null, null);
		assertEquals("lily", ((TextView) row.findViewById(R.id.product_comment_name)).getText().toString());
		// This comment's third image slot is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.product_comment_image_3).getVisibility());
		comments.findViewById(R.id.comment_nomral).performClick();
		// An empty filter clears the adapter to null and shows a toast instead of rows.
		waitFor(() -> adapter(comments, R.id.product_comment_listview) == null);
		assertEquals("暂无评论", ShadowToast.getTextOfLatestToast());
		// a member name without an at-sign shows whole
		ShopServer.start().data().getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonArray("comments").add(JsonParser.parseString(
				"{geval_id:'9',geval_frommembername:'老王',geval_frommemberid:'0',geval_addtime:'1429000000',geval_content:'还行。',geval_scores:3}"));
		// Tapping the filter again reloads from the server, which picks up the comment just added.
		comments.findViewById(R.id.comment_nomral).performClick();
		waitFor(() -> adapter(comments, R.id.product_comment_listview) != null);
		assertEquals("老王", ((TextView) adapter(comments, R.id.product_comment_listview).getView(0, null, null).findViewById(R.id.product_comment_name)).getText().toString());
	}

	@Test
	public void fiveSpecsAndNoSpecImages() {
		// goods 1 with five specs and no spec images: four specs show, the rest of the detail too, and share opens
		JsonObject goods = ShopServer.start().data().getAsJsonArray("goods").get(0).getAsJsonObject();
		// Adds spec groups 3 to 5 with one value each, keyed "93", "94" and "95", to the two
		// groups already there.
		for (int n = 3; n <= 5; n++) {
			goods.getAsJsonObject("spec_name").addProperty("" + n, "规格" + n);
			goods.getAsJsonObject("spec_value").add("" + n, JsonParser.parseString("{\"9" + n + "\":\"值" + n + "\"}"));
		}
		// An empty spec_image object leaves no spec images for any value.
		goods.add("spec_image", new JsonObject());
		ProductDetailActivity activity = open(ProductDetailActivity.class, "1");
		ProductDetail2Activity second = open(ProductDetail2Activity.class, "1");
		activity.findViewById(R.id.product_detail_detail).performClick();
		ProductParameterActivity detail = Robolectric.buildActivity(ProductParameterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// Both detail screens show the fourth spec, and all three screens still open the share
		// popup.
		for (Activity a : Arrays.asList(activity, second, detail)) {
			if (a != detail) {
				assertEquals("规格4: 值4", text(a, R.id.attrs_4));
				assertEquals(View.VISIBLE, a.findViewById(R.id.product_detail_star_4).getVisibility());
			}
			a.findViewById(R.id.right).performClick();
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		}
	}

	@Test
	public void tapsWithoutTheDetailDoNothing() {
		// goods 99 is not in the shop, so no detail comes: taps and the lower page open and load nothing
		Activity activity = null;
		// After the loop, activity is the ProductDetailActivity, which the drag below uses.
		for (Class<? extends Activity> cls : Arrays.asList(ProductDetail2Activity.class, ProductDetailActivity.class)) {
			activity = layout(Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("key", "99")).setup().get());
			// The loading dialog closing marks the failed load as finished.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			for (int id : new int[] { R.id.right, R.id.product_detail_collect, R.id.product_detail_detail, R.id.buy_now, R.id.add_to_cart }) {
				activity.findViewById(id).performClick();
			}
			// None of the taps started a screen.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		View container = activity.findViewById(R.id.product_scrollViewContainer);
		((ViewGroup) container).getChildAt(0).scrollTo(0, 100000);
		drag(container, container.getHeight() / 2);
		activity.findViewById(R.id.product_parameter_saidian).performClick();
		// With no detail loaded, neither the drag nor the tab tap loaded any URL into the web
		// view.
		assertNull(shadowOf((WebView) activity.findViewById(R.id.my_webiview)).getLastLoadedUrl());
	}

	/**
	 * The wait ends only when parameter_1 has text, so goods without any parameter would never
	 * satisfy it.
	 */
	static <T extends Activity> T open(Class<T> cls, String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("key", key);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		waitFor(() -> !text(activity, R.id.parameter_1).isEmpty());
		return activity;
	}

	/**
	 * Returns null until the screen has set an adapter, which the waits above rely on.
	 */
	static Adapter adapter(Activity activity, int id) {
		return ((AdapterView<?>) activity.findViewById(id)).getAdapter();
	}

	/**
	 * Sends an upward swipe at x = 10, all with the same timestamp: down at up + 10, a move to up,
	 * a move to 0, then release at 0. For example, with a height of 800, up is 400, and the finger
	 * goes 410 → 400 → 0.
	 */
	static void drag(View view, int up) {
		long t = System.currentTimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, up + 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, up, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	/**
	 * Builds each row through getView with a null parent and reads its place_select_text label.
	 */
	static List<String> names(Dialog dialog) {
		Adapter adapter = ((ListView) dialog.findViewById(R.id.listview)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.place_select_text)).getText().toString());
		}
		return names;
	}

	/**
	 * Taps a row through performItemClick with a null view and the position used as the id, which
	 * fires the list's click listener the way a touch would.
	 */
	static void choose(Dialog dialog, int position) {
		ListView list = dialog.findViewById(R.id.listview);
		list.performItemClick(null, position, position);
	}
}
