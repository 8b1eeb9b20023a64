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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.entity.Address;
import com.bradano.entity.ShopAddrress;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import shopapi.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts by building its server data and signing in, and then expects the seed data: one
 * address, one favourite, one complaint and one question.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	Context context = RuntimeEnvironment.getApplication();
	ShopServer server;
	String session;

	@Before
	public void setUp() {
		// The server is set up before login() so that the session it returns is the one these
		// screens use.
		server = shop();
		session = login(context);
	}

	/**
	 * This reads the first member's stored data, so the checks see what was saved rather than what
	 * the screen shows.
	 */
	JsonArray addresses() {
		return server.data().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("addresses");
	}

	/**
	 * A missing field or an index past the end fails the test with an exception, not with an
	 * assertion message.
	 */
	String field(int address, String name) {
		return addresses().get(address).getAsJsonObject().get(name).getAsString();
	}

	/** Waits for the list's adapter and returns the texts of the given id in its rows. */
	static List<String> rows(ListView list, int id) {
		waitFor(() -> list.getAdapter() != null);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Opens the area list of the view, picks the named area and waits for the next list to load. */
	static void choose(NewAddressActivity a, int id, String name, Supplier<List<?>> next) {
		// The loading dialog must be gone first, or the click opens the area list before the
		// previous level has loaded.
		waitFor(() -> !a.mDialog.isShowing());
		a.findViewById(id).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The loop does not stop at a match, so a name listed twice is clicked twice; a name
			// not listed leaves the field unchanged and fails the check below.
			if (list.getAdapter().getItem(i).equals(name)) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(name, text(a, id));
		if (next != null) {
			// This waits until the next level's list has items, so the following choose() finds
			// something to pick; pass null for the last level.
			waitFor(() -> !a.mDialog.isShowing() && next.get().size() > 0);
		}
	}

	@Test
	public void addressesListAddChangeAndDeleteThroughTheStandIn() {
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView listView = list.findViewById(R.id.address_listview);
		assertEquals(List.of("张三"), rows(listView, R.id.address_name));

		list.findViewById(R.id.address_manage_new).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		NewAddressActivity a = launch(NewAddressActivity.class, intent);
		View save = a.findViewById(R.id.save_address);
		// Save reports the first missing field each time, so the fields are filled in the order
		// its checks run: name, province, city, detail, phone, then phone format.
		assertEquals("请填写收货人姓名", toastAfterClick(save));
		type(a, R.id.address_name, "李四");
		assertEquals("请选择省份", toastAfterClick(save));
		choose(a, R.id.province, "广东", () -> a.citys);
		assertEquals("请选择市区", toastAfterClick(save));
		choose(a, R.id.city, "深圳", () -> a.districts);
		choose(a, R.id.district, "南山区", null);
		assertEquals("请填写详细地址", toastAfterClick(save));
		type(a, R.id.address_detail, "科技园1号");
		assertEquals("请填写联系电话", toastAfterClick(save));
		type(a, R.id.address_phone, "2391234567");
		// A 10-digit number is refused; the 11-digit one below is accepted.
		assertEquals("请填写正确的11位数字联系电话", toastAfterClick(save));
		type(a, R.id.address_phone, "13800000000");
		a.findViewById(R.id.new_address_default).performClick();
		assertEquals("新增地址成功", toastAfterClick(save));
		// Result code 1 tells the list screen to reload.
		assertEquals(1, shadowOf(a).getResultCode());
		// The new address is appended after the seed address, at index 1.
		assertEquals("291", addresses().get(1).getAsJsonObject().get("city_id").getAsString());
		// the district and the default mark are saved too
		assertEquals("3011 广东 深圳 南山区 1", String.join(" ", field(1, "district_id"), field(1, "area_info"), field(1, "is_default")));
		// Marking the new address as default clears the mark on the old one.
		assertEquals("0", field(0, "is_default"));

		// Handing result 1 back makes the list reload; openAddress then waits for the second row.
		shadowOf(list).receiveResult(intent, 1, null);
		NewAddressActivity edit = openAddress(list, 2);
		assertEquals("李四", text(edit, R.id.address_name));
		type(edit, R.id.address_name, "王五");
		choose(edit, R.id.province, "广东", () -> edit.citys);
		choose(edit, R.id.city, "广州", () -> edit.districts);
		assertEquals("修改成功", toastAfterClick(edit.findViewById(R.id.save_address)));
		assertEquals("王五", addresses().get(1).getAsJsonObject().get("true_name").getAsString());
		assertEquals("289", addresses().get(1).getAsJsonObject().get("city_id").getAsString());

		shadowOf(list).receiveResult(intent, shadowOf(edit).getResultCode(), null);
		// a change that keeps the region needs no new pick of it
		NewAddressActivity keep = openAddress(list, 2);
		type(keep, R.id.address_phone, "13900000000");
		// After this click the stored default mark is 0.
		keep.findViewById(R.id.new_address_default).performClick();
		assertEquals("修改成功", toastAfterClick(keep.findViewById(R.id.save_address)));
		assertEquals("广东 广州", addresses().get(1).getAsJsonObject().get("area_info").getAsString());
		assertEquals("0", field(1, "is_default"));
		shadowOf(list).receiveResult(intent, shadowOf(keep).getResultCode(), null);
		NewAddressActivity delete = openAddress(list, 2);
		// The right button deletes the shown address, closes the editor and returns 1.
		delete.findViewById(R.id.right).performClick();
		waitFor(delete::isFinishing);
		assertEquals(1, shadowOf(delete).getResultCode());
		assertEquals(1, addresses().size());
		shadowOf(list).receiveResult(intent, 1, null);
		// This waits for the reload to a single row so that the tap below hits the new adapter.
		waitFor(() -> !list.mDialog.isShowing() && listView.getAdapter().getCount() == 1);

		// deleting the last address closes the editor too
		listView.performItemClick(null, 0, 0);
		NewAddressActivity last = launch(NewAddressActivity.class, shadowOf(list).getNextStartedActivity());
		last.findViewById(R.id.right).performClick();
		waitFor(last::isFinishing);
		assertEquals(1, shadowOf(last).getResultCode());
		assertEquals(0, addresses().size());
	}

	/** Waits for the reloaded list and taps its second address. */
	static NewAddressActivity openAddress(AddressActivity list, int count) {
		ListView listView = list.findViewById(R.id.address_listview);
		waitFor(() -> !list.mDialog.isShowing() && listView.getAdapter().getCount() == count);
		listView.performItemClick(null, 1, 1);
		return launch(NewAddressActivity.class, shadowOf(list).getNextStartedActivity());
	}

	/**
	 * flag, area_id and city_id put the list into order-picking mode. The service-shop button,
	 * shown in that mode, is the sign that the screen has loaded.
	 */
	AddressActivity addressesForOrder() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("flag", true);
		bundle.putString("area_id", "19");
		bundle.putString("city_id", "289");
		AddressActivity a = Robolectric.buildActivity(AddressActivity.class,
				new Intent(context, AddressActivity.class).putExtras(bundle)).setup().get();
		waitFor(() -> a.findViewById(R.id.address_manager_service).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * The returned box belongs to a freshly built row, and a click on it acts on that position's
	 * item.
	 */
	static CheckBox check(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.item_address_check);
	}

	@Test
	public void addressForAnOrderMustBeInItsCityOrAServiceShop() {
		// This second address has a city other than the order's 289, so picking it must be
		// refused.
		op("newAddress", "true_name", "李四", "province_id", "19", "city_id", "291", "address", "科技园1号", "mob_phone",
				"13800000000", "key", session);
		AddressActivity a = addressesForOrder();
		ListView list = a.findViewById(R.id.address_listview);
		assertEquals(2, list.getAdapter().getCount());
		CheckBox other = check(list, 1);
		other.performClick();
		assertEquals("请返回商品页面重新选择配送区域", ShadowToast.getTextOfLatestToast());
		// A refused pick leaves the box unchecked and keeps the screen open.
		assertTrue(!other.isChecked() && !a.isFinishing());

		// to the service shops and back, the member's own addresses can still be checked
		a.findViewById(R.id.address_manager_service).performClick();
		a.findViewById(R.id.address_manager_service).performClick();
		CheckBox own = check(list, 0);
		assertEquals(View.VISIBLE, own.getVisibility());
		own.performClick();
		assertTrue(a.isFinishing());
		// An own address returns result 1 with the Address in "address"; a shop returns result 2
		// with "shop_address".
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("289", ((Address) shadowOf(a).getResultIntent().getSerializableExtra("address")).getCity_id());

		AddressActivity shops = addressesForOrder();
		shops.findViewById(R.id.address_manager_service).performClick();
		ListView shopList = shops.findViewById(R.id.address_listview);
		String name = rows(shopList, R.id.shop_address_name).get(0);
		shopList.performItemClick(null, 0, 0);// a shop is chosen by its check box only
		assertNull(shadowOf(shops).getNextStartedActivity());
		check(shopList, 0).performClick();
		assertEquals(2, shadowOf(shops).getResultCode());
		assertEquals(name, ((ShopAddrress) shadowOf(shops).getResultIntent().getSerializableExtra("shop_address")).getCompany_name());
	}

	@Test
	public void favouritesListOpenDetailAndSwipeDelete() {
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = a.findViewById(R.id.collect_listview);
		assertEquals(List.of("美利达 勇士500 山地车"), rows(list, R.id.goods_name));
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The "key" extra carries the favourite's goods to the detail screen.
		assertEquals("2", detail.getStringExtra("key"));

		// The delete both empties the list and removes the favourite from the member's stored
		// data.
		assertEquals("删除成功", toastAfterClick(list.getAdapter().getView(0, null, list).findViewById(R.id.collect_right)));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, server.data().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("favorites").size());
	}

	/**
	 * The "title" extra selects which account's logs and totals the screen shows.
	 */
	static IntegralActivity balances(String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntegralActivity.class).putExtra("title", title);
		return Robolectric.buildActivity(IntegralActivity.class, intent).setup().get();
	}

	/** The amounts the list shows after the view (a tab, or null for the first load) is clicked. */
	static List<String> amounts(IntegralActivity a, View tab) {
		ListView list = a.findViewById(R.id.integral_listview);
		// The old adapter is kept so that, after a tab click, the wait ends only once a new
		// adapter is set; otherwise the old rows would be read. With a null tab, any adapter will
		// do.
		ListAdapter before = list.getAdapter();
		if (tab != null) {
			tab.performClick();
		}
		waitFor(() -> list.getAdapter() != null && (tab == null || list.getAdapter() != before));
		return rows(list, R.id.item_integral_feng);
	}

	@Test
	public void balancesShowEachAccountsLogsAndTotals() {
		IntegralActivity consume = balances("消费券");
		assertEquals(List.of("+100.00", "+100.00"), amounts(consume, null));
		// 100 + 100 in, minus the 50 out listed under the output tab, gives 150.
		assertEquals("总余额：150.00", text(consume, R.id.integral_feng1));
		assertEquals("获取/使用：200.0", text(consume, R.id.integral_feng2));
		assertEquals(List.of("-50.00"), amounts(consume, consume.findViewById(R.id.integeral_output)));

		IntegralActivity service = balances("服务券");
		assertEquals(List.of("+200.00"), amounts(service, null));
		assertEquals("总余额：200.00", text(service, R.id.integral_feng1));

		IntegralActivity deposit = balances("我的预存款");
		assertEquals("预存款途径", text(deposit, R.id.integral_top_text));
		assertEquals(List.of("-100.00", "+600.00"), amounts(deposit, null));
		assertEquals("总余额：500.00", text(deposit, R.id.integral_feng1));
		assertEquals(List.of("-50.00"), amounts(deposit, deposit.findViewById(R.id.integeral_output)));
		// The input tab shows the same logs as the first load.
		assertEquals(List.of("-100.00", "+600.00"), amounts(deposit, deposit.findViewById(R.id.integral_input)));
	}

	@Test
	public void myCommentsComplaintsReferralsAndMessages() {
		UserCommentActivity comments = Robolectric.buildActivity(UserCommentActivity.class).setup().get();
		assertEquals(List.of("每天骑着上班，很结实。"),
				rows((ListView) comments.findViewById(R.id.user_comment_listview), R.id.product_comment_content));

		UserComplainActivity complaints = Robolectric.buildActivity(UserComplainActivity.class).setup().get();
		assertEquals("我的投诉", text(complaints, R.id.topText));
		ListView complainList = complaints.findViewById(R.id.user_complain_listview);
		assertEquals(List.of("永久 通勤城市车  已完成"), rows(complainList, android.R.id.text1));
		assertEquals(List.of("物流太慢：下单一周才到货。"), rows(complainList, android.R.id.text2));
		// With no complaints left, a new screen shows a toast instead of a list.
		server.data().getAsJsonArray("members").get(0).getAsJsonObject().getAsJsonArray("complaints").remove(0);
		Robolectric.buildActivity(UserComplainActivity.class).setup();
		waitFor(() -> "暂无投诉".equals(ShadowToast.getTextOfLatestToast()));

		UserReferActivity refers = Robolectric.buildActivity(UserReferActivity.class).setup().get();
		ListView referList = refers.findViewById(R.id.user_refer_listview);
		assertEquals(List.of("身高170选多大尺寸？"), rows(referList, R.id.item_refer_content));
		assertEquals("test", rows(referList, R.id.item_refer_name).get(0));
		referList.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(refers).getNextStartedActivity().getStringExtra("key"));
		// a member who has set no mail (signed in through WeChat) sees the list with no name
		server.data().getAsJsonArray("members").get(0).getAsJsonObject().addProperty("member_email", "");
		UserReferActivity noMail = Robolectric.buildActivity(UserReferActivity.class).setup().get();
		assertEquals(List.of(""), rows((ListView) noMail.findViewById(R.id.user_refer_listview), R.id.item_refer_name));

		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals("信息", text(messages, R.id.topText));
		// With no messages, only the empty view is shown.
		assertEquals(View.VISIBLE, messages.findViewById(R.id.no_message).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.have_message).getVisibility());
	}
}
