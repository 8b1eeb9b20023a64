/*
 * Drives the map screen, shop page and shop rating screen under Robolectric against a ShopServer
 * that setUp resets, with location fixes read from the baidu.location system properties by
 * LocationClient. The map test picks entries in the range menu and compares the listed titles and
 * marker counts with the expected lists. The page tests read the adapters built from the server's
 * answers. The rating test stores a comment and then reads it back on the shop page. Answers
 * arrive on other threads, so each step uses waitFor to idle the main looper until the screen
 * shows the expected state.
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

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.bradano.entity.Pois;
import com.bradano.widget.MapPopuWindow;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopapi.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceShopTest {
	// the stand-in's shops within 1, 5, 10 km of the device stand-in's default place (23.1291, 113.2644)
	static final List<String> WITHIN_1KM = Arrays.asList("易骑天河体育中心服务店", "易骑越秀公园服务店");
	/**
	 * The ranges nest, so each longer list contains the shorter one; they are compared as sets, so
	 * their order here does not matter.
	 */
	static final List<String> WITHIN_5KM = Arrays.asList("易骑天河体育中心服务店", "易骑越秀公园服务店", "易骑海珠江南西服务店",
			"易骑珠江新城服务店");
	static final List<String> WITHIN_10KM = Arrays.asList("易骑天河体育中心服务店", "易骑越秀公园服务店", "易骑海珠江南西服务店",
			"易骑珠江新城服务店", "易骑白云山服务店", "易骑荔湾服务店");

	/**
	 * Tests edit server.data() directly, changing what later requests to the server return.
	 */
	ShopServer server;

	@Before
	public void setUp() {
		// shop() resets the data, so edits made by an earlier test do not carry over: the prices
		// replaced in the page test and the rating stored in the rating test.
		server = shop();
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide, so without this the 23.40 latitude set by the
		// empty-range test would move later tests away from the default 23.1291.
		System.clearProperty("baidu.location.latitude");
	}

	@Test
	public void mapListsShopsByRangeAndMarkerShowsShopPanel() {
		// layout measures the window at 480x800; without it every width is 0 and the label-width
		// check below cannot pass.
		MapsActivity activity = layout(openMap());
		TextView range = activity.findViewById(R.id.right);
		assertEquals("范围", text(range));
		// The button must fit its padding plus the measured label width, so the label is not
		// clipped.
		assertTrue(range.getWidth() >= range.getTotalPaddingLeft() + range.getTotalPaddingRight() + range.getPaint().measureText("范围"));
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// Before any range is picked, both the list and the markers hold every shop in the server
		// data.
		int all = server.data().getAsJsonArray("shops").size();
		assertEquals(all, titles(activity).size());
		assertEquals(all, map.getMarkers().size());

		// Each range pick replaces the list and the markers together: 2 markers after the 1 km
		// entry, 6 after the 10 km entry.
		assertEquals(set(WITHIN_1KM), set(range(activity, R.id.main_2)));
		assertEquals(WITHIN_1KM.size(), map.getMarkers().size());
		assertEquals(set(WITHIN_5KM), set(range(activity, R.id.main_3)));
		assertEquals(set(WITHIN_10KM), set(range(activity, R.id.main_4)));
		assertEquals(WITHIN_10KM.size(), map.getMarkers().size());
		// The main_1 entry lists every shop again.
		assertEquals(all, range(activity, R.id.main_1).size());

		// while the refresh loads, the markers are cleared with the list
		activity.findViewById(R.id.refresh_image).performClick();
		// Runs only one queued main-thread task, so the cleared markers are seen before waitFor
		// idles the looper and lets the reloaded shops arrive.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(0, map.getMarkers().size());
		waitFor(() -> !activity.mDialog.isShowing());
		assertEquals(all, titles(activity).size());
		assertEquals(all, map.getMarkers().size());

		// a marker shows the shop's info window and the shop panel, whose detail entry opens that shop
		Marker marker = map.getMarkers().get(2);
		// The test takes the marker's z-index as the row position of its shop in the list.
		String title = titles(activity).get(marker.getZIndex());
		map.clickMarker(marker);
		View info = map.getInfoWindow().getBitmapDescriptor().getView();
		assertEquals(title, ((TextView) info.findViewById(R.id.ico_shop_name)).getText().toString());
		// The popup shown last is the shop panel that the marker click opened.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel instanceof MapPopuWindow);
		assertTrue(panel.isShowing());
		panel.getContentView().findViewById(R.id.ico_map_detail).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopMessageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(title, ((Pois) detail.getSerializableExtra("pois")).getTitle());

		// the list's location entry opens the shop page
		Intent fromList = openShopFromList(activity, WITHIN_1KM.get(1));
		assertEquals(WITHIN_1KM.get(1), ((Pois) fromList.getSerializableExtra("pois")).getTitle());
	}

	@Test
	public void emptyRangeClearsListAndMarkersUntilRefresh() {
		// no shop within 10 km of this place
		System.setProperty("baidu.location.latitude", "23.40");
		MapsActivity activity = openMap();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		// No range has been picked yet, so this counts every shop, the count a refresh must
		// restore.
		int all = titles(activity).size();

		assertEquals(0, range(activity, R.id.main_4).size());
		assertEquals(0, map.getMarkers().size());
		activity.findViewById(R.id.refresh_image).performClick();
		waitFor(() -> !activity.mDialog.isShowing());
		assertEquals(all, titles(activity).size());
		assertEquals(all, map.getMarkers().size());
	}

	@Test
	public void closingTheMapBeforeTheFirstFixStopsLocating() {
		// Only create runs, and destroy follows before the main looper runs anything; idling
		// afterwards must not deliver a fix, so startLatLng stays null.
		ActivityController<MapsActivity> map = Robolectric.buildActivity(MapsActivity.class).create();
		map.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(map.get().startLatLng);
	}

	@Test
	public void shopPageShowsDetailsPricesCommentsAndSwitchesTabs() {
		Intent intent = openShopFromList(openMap(), WITHIN_1KM.get(0));
		// The page is built from the intent that the list's location entry started, carrying the
		// shop's Pois.
		ShopMessageActivity page = Robolectric.buildActivity(ShopMessageActivity.class, intent).setup().get();
		GridView prices = page.findViewById(R.id.shop_message_comment_gridview);
		ListView comments = page.findViewById(R.id.shop_message_comment_listview);
		waitFor(() -> prices.getAdapter() != null && comments.getAdapter() != null);

		assertEquals(WITHIN_1KM.get(0), text(page, R.id.shop_detail_name));
		assertEquals("联系人：黄师傅", text(page, R.id.shop_contacts));
		assertTrue(text(page, R.id.shop_company_address).contains("天河路299号"));
		assertEquals("联系电话：13800138001", text(page, R.id.shop_company_phone));
		List<String> rows = new ArrayList<String>();
		// Reads the first text of each price row; containsAll lets the rows come in any order,
		// with extra rows allowed.
		for (int i = 0; i < prices.getAdapter().getCount(); i++) {
			rows.add(((TextView) prices.getAdapter().getView(i, null, prices).findViewById(R.id.item_shop_price_text_1)).getText()
					.toString());
		}
		assertTrue(rows.containsAll(Arrays.asList("整车调试 : ￥ 30.00", "补胎 : ￥ 15.00", "更换链条 : ￥ 80.00")));
		// The first row of a group carries the group's title.
		View first = prices.getAdapter().getView(0, null, prices);
		assertEquals("更换/安装服务", ((TextView) first.findViewById(R.id.item_shop_price_top)).getText().toString());
		assertEquals(1, comments.getAdapter().getCount());
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("师傅很专业，调得很顺。", ((TextView) comment.findViewById(R.id.shop_comment_content)).getText().toString());

		// Exactly one of the three panes is visible; each tab click switches to its own pane.
		assertVisible(page, R.id.shop_box);
		page.findViewById(R.id.shop_message_parameter).performClick();
		assertVisible(page, R.id.shop_message_grid_view);
		page.findViewById(R.id.shop_message_saidian).performClick();
		assertVisible(page, R.id.shop_message_comment_view);

		// a shop with one group of services lists its second price under the first one's title
		server.data().getAsJsonArray("shops").get(0).getAsJsonObject().add("prices",
				JsonParser.parseString("{'1':[{item:'更换内胎',price:'25.00',content:'含内胎'},{item:'更换外胎',price:'60.00',content:'含外胎'}]}"));
		// A fresh page is built so the edited prices are requested and shown.
		ShopMessageActivity one = Robolectric.buildActivity(ShopMessageActivity.class, intent).setup().get();
		GridView onePrices = one.findViewById(R.id.shop_message_comment_gridview);
		waitFor(() -> onePrices.getAdapter() != null);
		View second = onePrices.getAdapter().getView(1, null, onePrices);
		assertEquals("更换外胎 : ￥ 60.00", ((TextView) second.findViewById(R.id.item_shop_price_text_1)).getText().toString());
		// The second row belongs to the same group as the first, so its title view is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.item_shop_price_top).getVisibility());
	}

	@Test
	public void shopRatingIsStoredAndShownAmongTheShopsComments() {
		// The seed member logs in, and the name "test" is later shown on the stored comment.
		login(RuntimeEnvironment.getApplication());
		// Passed as member_id to the rating screen and later queried as shop_id, so both refer to
		// one shop.
		String shopId = "2002";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopCommentActivity.class)
				.putExtra("rec_id", "1").putExtra("member_id", shopId).putExtra("title", WITHIN_1KM.get(1));
		ShopCommentActivity rating = Robolectric.buildActivity(ShopCommentActivity.class, intent).setup().get();
		assertEquals(WITHIN_1KM.get(1), text(rating, R.id.shop_name_comment));

		// Submitting with no text shows a prompt and keeps the screen open; the server still
		// returns an empty comment array, so nothing was stored.
		rating.findViewById(R.id.right).performClick();
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		assertFalse(rating.isFinishing());
		assertTrue(op("getShopMessage", "shop_id", shopId).contains("\"comment\":[]"));

		// Picks attitude star 3 and technique star 4; the shown comment then has images 3 and 9
		// visible and images 4 and 10 hidden, with image 15 visible.
		rating.findViewById(R.id.taidu_image_3).performClick();
		rating.findViewById(R.id.jishu_image_4).performClick();
		rating.comment_edit.setText("换胎很快");
		rating.findViewById(R.id.right).performClick();
		// The submission is answered on another thread; the screen finishing marks that the answer
		// arrived.
		waitFor(() -> rating.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		ShopMessageActivity page = Robolectric.buildActivity(ShopMessageActivity.class,
				openShopFromList(openMap(), WITHIN_1KM.get(1))).setup().get();
		ListView comments = page.findViewById(R.id.shop_message_comment_listview);
		waitFor(() -> comments.getAdapter() != null);
		// The stored rating is the shop's only comment.
		assertEquals(1, comments.getAdapter().getCount());
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("换胎很快", ((TextView) comment.findViewById(R.id.shop_comment_content)).getText().toString());
		assertEquals("test", ((TextView) comment.findViewById(R.id.shop_comment_name)).getText().toString());
		assertEquals(View.VISIBLE, comment.findViewById(R.id.shop_comment_image_3).getVisibility());
		assertEquals(View.GONE, comment.findViewById(R.id.shop_comment_image_4).getVisibility());
		assertEquals(View.VISIBLE, comment.findViewById(R.id.shop_comment_image_9).getVisibility());
		assertEquals(View.GONE, comment.findViewById(R.id.shop_comment_image_10).getVisibility());
		assertEquals(View.VISIBLE, comment.findViewById(R.id.shop_comment_image_15).getVisibility());
	}

	/** MapsActivity as the map tab opens it, once the located shops have arrived. */
	private static MapsActivity openMap() {
		// setup runs create, start and resume; waiting until the list adapter is set means the
		// first located shops have arrived.
		MapsActivity activity = Robolectric
				.buildActivity(MapsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class))
				.setup().get();
		waitFor(() -> activity.map_listview.getAdapter() != null);
		return activity;
	}

	/** Picks a range in the range menu and waits for its answer; returns the listed titles. */
	private static List<String> range(MapsActivity activity, int entry) {
		// The right-hand button opens the range menu, which is the latest popup; the entry click
		// loads the range behind a dialog, and the titles are read once the dialog hides.
		activity.findViewById(R.id.right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(entry).performClick();
		waitFor(() -> !activity.mDialog.isShowing());
		return titles(activity);
	}

	private static int count(MapsActivity activity) {
		// With no adapter yet, the count is 0, so titles returns an empty list before any answer.
		Adapter adapter = activity.map_listview.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private static List<String> titles(MapsActivity activity) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count(activity); i++) {
			// The list's items are Pois objects, read for their titles.
			titles.add(((Pois) activity.map_listview.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	private static Set<String> set(List<String> titles) {
		// Comparing as sets ignores both order and duplicates.
		return new HashSet<String>(titles);
	}

	/** Taps the location entry of the shop's row in the map list; returns the started intent. */
	private static Intent openShopFromList(MapsActivity activity, String title) {
		ListView list = activity.map_listview;
		int position = titles(activity).indexOf(title);
		// getView builds a fresh row, so the click works whether or not that row is on screen; the
		// started intent is then taken from the activity.
		list.getAdapter().getView(position, null, list).findViewById(R.id.item_map_location).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertVisible(android.app.Activity activity, int shown) {
		// The shop page's three panes; only the shown one may be VISIBLE and the others must be
		// GONE.
		int[] pages = { R.id.shop_box, R.id.shop_message_grid_view, R.id.shop_message_comment_view };
		for (int page : pages) {
			assertEquals(page == shown ? View.VISIBLE : View.GONE, activity.findViewById(page).getVisibility());
		}
	}
}
