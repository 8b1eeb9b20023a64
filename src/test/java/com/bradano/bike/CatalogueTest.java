/*
 * Robolectric tests that drive the main tabs, home page, category tab, search, product list and
 * browsing history, and check what they show against a local shop server. setUp calls shop()
 * before every test, and the expected values come from that same server: op(...) returns a JSON
 * answer, Gson parses it, and the names or ids in it are compared with view texts and with the
 * extras of started intents. The app loads its data off the main thread, so each assertion waits
 * with waitFor on a view condition instead of idling once. Some tests change the server's data()
 * between loads to check that a refresh picks up the new answer.
 */
package com.bradano.bike;

import static com.bradano.bike.TestSupport.MEMBER;
import static com.bradano.bike.TestSupport.PASSWORD;
import static com.bradano.bike.TestSupport.launch;
import static com.bradano.bike.TestSupport.login;
import static com.bradano.bike.TestSupport.next;
import static com.bradano.bike.TestSupport.op;
import static com.bradano.bike.TestSupport.shop;
import static com.bradano.bike.TestSupport.text;
import static com.bradano.bike.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.Goods;
import com.bradano.fragment.ClassifyFragment;
import com.bradano.fragment.HomeFragment;
import com.bradano.fragment.UserFragment;
import com.bradano.http.UserHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopapi.ShopServer;

/** Tabs, home page, categories, search, product list, history. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Application context used for string resources, UserHelper and the FinalDb history store,
	 * shared by every test method.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from the server state that shop() sets up.
		shop();
	}

	/**
	 * Builds a MainActivity and returns it only once the home news grid has laid out at least one
	 * item, which means the index request has answered; callers can then read the home views
	 * straight away.
	 */
	static MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((AdapterView<?>) main.findViewById(R.id.home_news_gridview)).getChildCount() > 0);
		return main;
	}

	/** The goods id that the next started ProductDetailActivity is given. */
	static String detail(Activity a) {
		// next(...) is given the class ProductDetailActivity, so the tap being checked must have
		// started that screen; the goods id travels in the "key" extra.
		return next(a, ProductDetailActivity.class).getStringExtra("key");
	}

	/**
	 * Idles the main looper first so fragment transactions queued by a tab click are committed;
	 * without it findFragmentByTag can return null or a stale fragment.
	 */
	static Fragment tab(MainActivity main, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The texts of view id in each shown item of a list or grid. */
	static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i).findViewById(id)));
		}
		return texts;
	}

	static JsonElement json(String s) {
		return new JsonParser().parse(s);
	}

	/**
	 * JsonObject.get returns null for a missing key, so a key absent from the answer ends in a
	 * NullPointerException rather than an empty string.
	 */
	static String s(JsonElement o, String key) {
		return o.getAsJsonObject().get(key).getAsString();
	}

	/**
	 * Expects a JSON array of goods and keeps their goods_name values in array order, which the
	 * tests compare with the order the app shows.
	 */
	static List<String> names(JsonElement goods) {
		List<String> names = new ArrayList<String>();
		for (JsonElement g : goods.getAsJsonArray()) {
			names.add(s(g, "goods_name"));
		}
		return names;
	}

	/** Names of the goods a list shows (headers and footers left out). */
	static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Goods) {
				names.add(((Goods) adapter.getItem(i)).getGoods_name());
			}
		}
		return names;
	}

	/** Position of the row whose select_name reads name (attribute and value lists of the filter). */
	static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text(list.getAdapter().getView(i, null, list).findViewById(R.id.select_name)).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** Pulls the list down while the network is down; the toast shown once the answer fails. */
	static String pullOffline(View list) {
		System.setProperty("https.proxyPort", "1");
		ShadowToast.reset();
		ProductDetailTest.drag(list, -400);
		// Right after the drag the header must already show the loading hint, so the refresh
		// really started before it failed.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.xlistview_header_hint_loading), text(list, R.id.xlistview_header_hint_textview));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		ShopServer.start();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens GoodsSelectActivity from the drawer (an attribute row or the brand), picks the value, hands the result back. */
	static void pick(ProductListActivity list, String attribute, String value) {
		ListView attrs = list.findViewById(R.id.product_right_listview);
		if (attribute == null) {
			list.findViewById(R.id.brand_view).performClick();
		} else {
			attrs.performItemClick(null, row(attrs, attribute), 0);
		}
		// The request is read before GoodsSelectActivity is launched, because the same intent is
		// reused below to deliver the result.
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		GoodsSelectActivity select = launch(GoodsSelectActivity.class, request.intent);
		ListView values = select.findViewById(R.id.goods_select_listview);
		values.performItemClick(null, row(values, value), 0);
		select.findViewById(R.id.goods_select_submit).performClick();
		// Robolectric does not pass a result from one launched activity back to another, so the
		// select screen's code and data are handed to the list by hand.
		shadowOf(list).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/**
	 * Shows the home tab with no cart badge while logged out, then checks that the map and cart
	 * tabs open screens, and that the cart tab sends a logged-out user to login.
	 */
	@Test
	public void tabsSwitchOpenMapAndCartByLoginAndShowTheCartCount() {
		MainActivity main = home();
		assertTrue(tab(main, "tab_one") instanceof HomeFragment);
		assertEquals(View.GONE, main.findViewById(R.id.shopping_cart_num_bg).getVisibility());
		main.findViewById(R.id.toolbar_tabtwo).performClick();
		assertTrue(tab(main, "tab_two").isVisible() && tab(main, "tab_two") instanceof ClassifyFragment);
		main.findViewById(R.id.toolbar_tabfour).performClick();
		assertTrue(tab(main, "tab_four").isVisible() && tab(main, "tab_four") instanceof UserFragment);
		main.findViewById(R.id.toolbar_tabthree).performClick();
		next(main, MapsActivity.class);
		main.findViewById(R.id.toolbar_tabfive).performClick();
		next(main, LoginActivity.class);

		// After login the cart tab opens the cart, and a freshly built MainActivity shows the
		// badge with the cart_count that getCart reports for this session.
		String session = login(context);
		main.findViewById(R.id.toolbar_tabfive).performClick();
		next(main, CartActivity.class);
		MainActivity again = home();
		assertEquals(View.VISIBLE, again.findViewById(R.id.shopping_cart_num_bg).getVisibility());
		assertEquals(s(json(op("getCart", "key", session)), "cart_count"), text(again.findViewById(R.id.shopping_cart_num)));

		// the change_tab broadcast (sent after a login elsewhere) shows the user tab
		again.findViewById(R.id.toolbar_tabone).performClick();
		assertTrue(tab(again, "tab_one").isVisible());
		again.sendBroadcast(new Intent("change_tab"));
		assertTrue(tab(again, "tab_four").isVisible() && tab(again, "tab_four") instanceof UserFragment);
		// The fourth tab's label turns to the highlight colour #22B4FF once the broadcast selects
		// it.
		assertEquals(Color.parseColor("#22B4FF"), ((TextView) again.findViewById(R.id.tab_fourbg_text)).getCurrentTextColor());
	}

	/**
	 * Saving a member in UserHelper before the activity is built lets the home screen sign in
	 * quietly while it loads the index.
	 */
	@Test
	public void homeShowsTheIndexReloadsAndOpensListsAndDetails() {
		UserHelper.getInstance(context).putUser(MEMBER, PASSWORD);
		MainActivity main = home();
		JsonObject index = json(op("getIndex")).getAsJsonObject();
		List<String> classes = new ArrayList<String>();
		// goods_class is a JSON object, and its entries are read in order, so the menu has to list
		// the class names in the same order.
		for (Map.Entry<String, JsonElement> c : index.getAsJsonObject("goods_class").entrySet()) {
			classes.add(s(c.getValue(), "gc_name"));
		}
		AdapterView<?> menu = main.findViewById(R.id.home_top_gridview);
		assertEquals(classes, texts(menu, R.id.home_menu_text));
		GridView news = main.findViewById(R.id.home_news_gridview);
		assertEquals(names(index.get("news")), texts(news, R.id.item_home_grid_text));
		JsonObject miaosha = index.getAsJsonObject("miaosha");
		// Price slots are keyed "0", "1" and "2": text_1 shows "0", text_2 shows "1", text_3 shows
		// "2", each prefixed with ￥.
		assertEquals("￥" + s(miaosha.get("1"), "price"), text(main.findViewById(R.id.miaosha_text_2)));
		assertEquals("￥" + s(miaosha.get("0"), "price"), text(main.findViewById(R.id.miaosha_text_1)));
		assertEquals("￥" + s(miaosha.get("2"), "price"), text(main.findViewById(R.id.miaosha_text_3)));
		ViewPager banners = main.findViewById(R.id.viewpager);
		assertEquals(index.getAsJsonObject("ads").size(), banners.getAdapter().getCount());
		ListView brands = main.findViewById(R.id.home_bottom_listview);
		List<Map.Entry<String, JsonElement>> brandList = new ArrayList<Map.Entry<String, JsonElement>>(
				index.getAsJsonObject("pinpaituijian").entrySet());
		assertEquals(brandList.size(), brands.getCount());

		// saved credentials log in quietly
		waitFor(() -> UserHelper.getInstance(context).isLogin());
		assertEquals(MEMBER, s(json(op("getUser", "key", UserHelper.getInstance(context).getSession())), "member_name"));

		// Tapping the second menu item (position 1) must start the product list with that class's
		// name as title and code "2".
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Intent list = next(main, ProductListActivity.class);
		assertEquals(classes.get(1), list.getStringExtra("title"));
		assertEquals("2", list.getStringExtra("code"));
		main.findViewById(R.id.miaosha_image_1).performClick();
		assertEquals(s(miaosha.get("0"), "id"), detail(main));
		main.findViewById(R.id.home_tuijian_view).performClick();
		assertEquals(s(index.getAsJsonArray("tuijian").get(0), "id"), detail(main));
		news.performItemClick(news.getChildAt(2), 2, 2);
		assertEquals(s(index.getAsJsonArray("news").get(2), "goods_id"), detail(main));
		brands.performItemClick(null, 1, 1);
		assertEquals(s(brandList.get(1).getValue(), "id"), detail(main));
		banners.getChildAt(0).performClick();
		assertEquals(s(index.getAsJsonObject("ads").get("0"), "id"), detail(main));

		// pull to refresh loads the index again: the shop changed its new goods and has two flash sales
		JsonArray fresh = new JsonArray();
		fresh.add("1");
		fresh.add("9");
		// data() is the server's live JSON, so these edits change what the next getIndex returns;
		// dropping the third flash sale leaves only slots one and two filled.
		ShopServer.start().data().getAsJsonObject("index").add("news", fresh);
		ShopServer.start().data().getAsJsonObject("index").getAsJsonArray("miaosha").remove(2);
		((HomeFragment) tab(main, "tab_one")).onRefresh(0);
		waitFor(() -> news.getChildCount() == 2);
		assertEquals(names(json(op("getIndex")).getAsJsonObject().get("news")), texts(news, R.id.item_home_grid_text));
		// the unused third slot opens nothing
		main.findViewById(R.id.miaosha_image_3).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		// a pull while the network fails stops and says so
		View home = main.findViewById(R.id.home_listview);
		// After a failed pull the header must fall back to its normal hint, not stay stuck on
		// loading.
		assertEquals(context.getString(R.string.net_error), pullOffline(home));
		assertEquals(context.getString(R.string.xlistview_header_hint_normal), text(home, R.id.xlistview_header_hint_textview));

		// no recommendation: its view opens nothing; a member signed in with no password kept (WeChat) stays
		// signed in when the quiet login is refused
		ShopServer.start().data().getAsJsonObject("index").add("tuijian", new JsonArray());
		// The login is cleared first and the member is then saved from a raw login answer, so no
		// password is kept for the quiet login to send.
		UserHelper.getInstance(context).clearLogin();
		UserHelper.getInstance(context).saveUser(op("login", "username", MEMBER, "password", PASSWORD));
		MainActivity bare = home();
		// Waits up to about one second: waitFor ends early if the login flag drops, which the next
		// assertion then rejects, or when the deadline passes with the member still signed in.
		long settled = System.currentTimeMillis() + 1000;
		waitFor(() -> !UserHelper.getInstance(context).isLogin() || System.currentTimeMillis() > settled);
		assertTrue(UserHelper.getInstance(context).isLogin());
		bare.findViewById(R.id.home_tuijian_view).performClick();
		assertNull(shadowOf(bare).getNextStartedActivity());
	}

	/**
	 * Categories are laid out three to a row, and tapping one cell unfolds that category's
	 * children in a grid inside the same row.
	 */
	@Test
	public void classifyTabListsCategoriesThreeToARowAndAChildOpensItsGoods() {
		MainActivity main = home();
		main.findViewById(R.id.toolbar_tabtwo).performClick();
		waitFor(() -> ((ListView) main.findViewById(R.id.category_listview)).getChildCount() > 0);
		ListView rows = main.findViewById(R.id.category_listview);
		JsonArray classes = json(op("getGoodsClass")).getAsJsonArray();
		// Rows are the ceiling of size / 3: six classes give (6 + 2) / 3 = 2 rows, seven give 9 /
		// 3 = 3.
		assertEquals((classes.size() + 2) / 3, rows.getCount());
		View row = rows.getChildAt(0);
		assertEquals(s(classes.get(0), "gc_name"), text(row.findViewById(R.id.category_text)));
		assertEquals(s(classes.get(1), "gc_name"), text(row.findViewById(R.id.category_text2)));
		assertEquals(s(classes.get(2), "gc_name"), text(row.findViewById(R.id.category_text3)));

		// Tapping the second cell opens category_gridview2, so the grid shown holds the children
		// of classes.get(1).
		row.findViewById(R.id.category_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView children = row.findViewById(R.id.category_gridview2);
		JsonArray childList = classes.get(1).getAsJsonObject().getAsJsonArray("child_list");
		assertEquals(View.VISIBLE, children.getVisibility());
		assertEquals(childList.size(), children.getChildCount());
		JsonElement child = childList.get(1);
		assertEquals(s(child, "gc_name"), text(children.getChildAt(1)));
		children.performItemClick(children.getChildAt(1), 1, 1);
		Intent intent = next(main, ProductListActivity.class);
		assertEquals(s(child, "gc_name"), intent.getStringExtra("title"));
		assertEquals(s(child, "gc_id"), intent.getStringExtra("code"));
		ProductListActivity list = launch(ProductListActivity.class, intent);
		// Getting the class's goods from the server first gives the list that must be shown, and
		// it must not be empty, or the check below would pass with nothing loaded.
		List<String> goods = names(json(op("getProductList", "gc_id", s(child, "gc_id"))));
		assertTrue(goods.size() > 0);
		waitFor(() -> shown((ListView) list.findViewById(R.id.product_listview)).equals(goods));
		assertEquals(s(child, "gc_name"), text(list.findViewById(R.id.topText)));
	}

	@Test
	@Config(qualifiers = "h150dp")
	public void classifyListScrolledOnAShortScreenShowsAndOpensEachRowsOwnCategories() {
		// a seventh category: the third row holds it alone; the list shows half a row at a time
		ShopServer.start().data().getAsJsonArray("categories").add(json("{gc_id:'7',gc_name:'骑行服',icon:'',children:[{gc_id:'701',gc_name:'骑行裤'}]}"));
		// Built directly rather than through home(), because the category tab is what this test
		// waits on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.toolbar_tabtwo).performClick();
		waitFor(() -> ((ListView) main.findViewById(R.id.category_listview)).getChildCount() > 0);
		ListView rows = main.findViewById(R.id.category_listview);
		// The first row's grid is opened before scrolling so the test can see whether that open
		// state leaks into a recycled row view.
		rows.getChildAt(0).findViewById(R.id.category_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Eight steps of 40 px scroll 320 px, enough to make the third row (position 2) the last
		// one visible.
		for (int i = 0; i < 8; i++) {
			rows.scrollListBy(40);
		}
		View last = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals(2, rows.getLastVisiblePosition());
		assertEquals("骑行服", text(last, R.id.category_text));
		// A row holding only one category hides its second and third cells with INVISIBLE, which
		// keeps their space, and its child grid stays GONE even though the first row's grid was
		// opened.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.category_2).getVisibility());
		assertEquals(View.INVISIBLE, last.findViewById(R.id.category_3).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.category_gridview2).getVisibility());
		// Scrolling back the same 320 px brings row 0 to the top again, and the same tap on its
		// first cell leaves its grid shown.
		for (int i = 0; i < 8; i++) {
			rows.scrollListBy(-40);
		}
		rows.getChildAt(0).findViewById(R.id.category_1).performClick();
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.category_gridview2).getVisibility());
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndListsTheGoodsFound() {
		MainActivity main = home();
		main.findViewById(R.id.home_search).performClick();
		SearchActivity search = launch(SearchActivity.class, next(main, SearchActivity.class));
		((EditText) search.findViewById(R.id.filter_edit)).setText("  ");
		search.findViewById(R.id.category_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.filter_edit)).setText("车");
		search.findViewById(R.id.category_search).performClick();
		// The search starts the list only once its answer arrives, so the test waits for a started
		// activity before reading it.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent intent = next(search, ProductListActivity.class);
		assertEquals("search", intent.getStringExtra("code"));
		assertEquals("车", intent.getStringExtra("keywords"));
		List<String> found = names(json(op("search", "keyword", "车")));
		assertTrue(found.size() > 10);
		ProductListActivity list = launch(ProductListActivity.class, intent);
		ListView goods = list.findViewById(R.id.product_listview);
		assertEquals(found, shown(goods));
		// sorting by price sorts the goods found, all on one page
		List<String> byPrice = names(json(op("getProductList", "gc_id", "search", "keyword", "车", "key", "3", "order", "2")));
		list.findViewById(R.id.product_order_price).performClick();
		waitFor(() -> shown(goods).equals(byPrice));
		assertEquals(new HashSet<String>(found), new HashSet<String>(shown(goods)));

		// the keyword is kept in the search history: a tap searches it again, clearing empties it
		ListView history = search.findViewById(R.id.search_listview);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_view).getVisibility());
		assertEquals("车", history.getAdapter().getItem(0));
		history.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		assertEquals("车", next(search, ProductListActivity.class).getStringExtra("keywords"));
		search.findViewById(R.id.search_history_bottom).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.search_history_view).getVisibility());
	}

	/** The goods of class 1 as the stand-in lists them, sorted or filtered by the given parameters. */
	static List<String> expected(String... params) {
		// Prepends gc_id 1 to the given pairs: expected("key", "3", "order", "2") asks
		// getProductList with {"gc_id", "1", "key", "3", "order", "2"}; copyOf pads with nulls
		// that arraycopy then fills.
		String[] all = Arrays.copyOf(new String[] { "gc_id", "1" }, 2 + params.length);
		System.arraycopy(params, 0, all, 2, params.length);
		return names(json(op("getProductList", all)));
	}

	@Test
	public void productListSortsNarrowsWithTheDrawerAndATapRecordsHistory() {
		Intent intent = new Intent(context, ProductListActivity.class).putExtra("title", "山地车").putExtra("code", "1");
		ProductListActivity list = launch(ProductListActivity.class, intent);
		ListView goods = list.findViewById(R.id.product_listview);
		List<String> newest = expected();
		// With no parameters the expected list is the plain listing of class 1, which the screen
		// shows first and returns to after the filter is reset.
		waitFor(() -> shown(goods).equals(newest));
		// each head sends its sort; a second tap on price turns the order round
		Object[][] heads = { { R.id.product_order_price, "3", "2" }, { R.id.product_order_price, "3", "1" },
				{ R.id.product_order_click, "2", "2" }, { R.id.product_order_new, "1", "2" }, { R.id.product_list_all, "", "" } };
		for (Object[] head : heads) {
			List<String> sorted = expected("key", (String) head[1], "order", (String) head[2]);
			list.findViewById((Integer) head[0]).performClick();
			waitFor(() -> shown(goods).equals(sorted));
		}

		// the drawer narrows: an attribute value, then a brand
		ListView attrs = list.findViewById(R.id.product_right_listview);
		// The drawer's attribute list is filled by its own request, so pick must wait until the
		// adapter exists.
		waitFor(() -> attrs.getAdapter() != null);
		pick(list, "变速", "21速");
		// After picking, the attribute row shows the chosen value in select_attr; the filter is
		// applied only when product_menu_check is tapped.
		assertEquals("21速", text(attrs.getAdapter().getView(row(attrs, "变速"), null, attrs).findViewById(R.id.select_attr)));
		list.findViewById(R.id.product_menu_check).performClick();
		List<String> narrowed = expected("filter_attr", "23");
		waitFor(() -> shown(goods).equals(narrowed));
		// The expected list for filter_attr 23 must hold two goods, and adding b_id 1 must narrow
		// it to one, so each step really narrows.
		assertEquals(2, narrowed.size());
		pick(list, null, "捷安特");
		assertEquals("捷安特", text(list.findViewById(R.id.brand_name)));
		list.findViewById(R.id.product_menu_check).performClick();
		List<String> brand = expected("filter_attr", "23", "b_id", "1");
		waitFor(() -> shown(goods).equals(brand));
		assertEquals(1, brand.size());

		// a tap records the goods once and opens its detail
		Goods one = (Goods) goods.getAdapter().getItem(1);
		// Tapped twice, yet the history table must hold one row, so a goods already recorded is
		// not stored again.
		goods.performItemClick(null, 1, 1);
		goods.performItemClick(null, 1, 1);
		assertEquals(one.getGoods_id(), detail(list));
		List<Goods> stored = FinalDb.create(context).findAll(Goods.class);
		assertEquals(1, stored.size());
		assertEquals(one.getGoods_name(), stored.get(0).getGoods_name());

		// a filter that leaves nothing says so
		pick(list, "适用人群", "男士");
		ShadowToast.reset();
		list.findViewById(R.id.product_menu_check).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("暂无商品", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shown(goods).size());
		// 重置 clears the filter that confirming sends
		list.findViewById(R.id.product_right_clear).performClick();
		list.findViewById(R.id.product_menu_check).performClick();
		waitFor(() -> shown(goods).equals(newest));
	}

	@Test
	public void historyListsTheGoodsOpenedFromAListAndClears() {
		Intent intent = new Intent(context, ProductListActivity.class).putExtra("title", "公路车").putExtra("code", "2");
		ProductListActivity list = launch(ProductListActivity.class, intent);
		ListView goods = list.findViewById(R.id.product_listview);
		// At least two goods must be shown before the tap on position 2; the item at that adapter
		// position is what history should record.
		waitFor(() -> shown(goods).size() > 1);
		goods.performItemClick(null, 2, 2);
		Goods opened = (Goods) goods.getAdapter().getItem(2);

		MainActivity main = home();
		main.findViewById(R.id.toolbar_tabfour).performClick();
		// Called only for its looper idle, so the user tab's views are in place before the history
		// entry is clicked.
		tab(main, "tab_four");
		main.findViewById(R.id.user_history_view).performClick();
		HistoryActivity history = launch(HistoryActivity.class, next(main, HistoryActivity.class));
		ListView rows = history.findViewById(R.id.history_listview);
		assertEquals(Arrays.asList(opened.getGoods_name()), texts(rows, R.id.goods_name));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(opened.getGoods_id(), detail(history));

		// The right header button clears the history: the empty view shows and the FinalDb goods
		// table has no rows.
		history.findViewById(R.id.right).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.history_view).getVisibility());
		assertEquals(0, FinalDb.create(context).findAll(Goods.class).size());
	}
}
