/*
 * Drives the order list, order detail and comment screens under Robolectric against an in-process
 * ShopServer, then checks both what the screens show and what the server's JSON data holds
 * afterwards. setUp gives each test a fresh shop and a logged-in session. Tests often add an
 * unpaid order through the confirmOrder op and then rewrite order states directly in the server
 * data to reach later stages. The helpers launch a screen and wait until its async load has filled
 * the list or status text before anything is asserted. Results between screens are handed back by
 * hand with receiveResult, because Robolectric does not deliver them on its own.
 */
package com.bradano.bike;

import static com.bradano.bike.BuyTest.row;
import static com.bradano.bike.ProductDetailTest.choose;
import static com.bradano.bike.TestSupport.launch;
import static com.bradano.bike.TestSupport.layout;
import static com.bradano.bike.TestSupport.login;
import static com.bradano.bike.TestSupport.next;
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

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shopapi.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Application context, used to build the intents and for login.
	 */
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Server created in setUp; order() reads its live data, so edits made through it change what
	 * the screens load next.
	 */
	ShopServer shop;
	/**
	 * Session key from login, passed as the "key" parameter to ops that act for the user.
	 */
	String session;

	@Before
	public void setUp() {
		shop = shop();
		session = login(context);
	}

	/** Orders the seed cart's line (goods 12, ￥89 + ￥8 postage) unpaid: order 3. */
	void unpaidOrder() {
		// Goes straight to the server op rather than through the UI, so a list screen sees the new
		// order only when it next loads.
		op("confirmOrder", "cart_id", "1|1", "ifcart", "1", "address_id", "1", "pd_pay", "0", "key", session);
	}

	/**
	 * Scans the orders array for a matching order_id and returns that live object, so addProperty
	 * on it changes the server's own data. It returns null when nothing matches, and callers
	 * dereference it at once, so a wrong id fails with a NullPointerException.
	 */
	JsonObject order(String id) {
		for (int i = 0; i < shop.data().getAsJsonArray("orders").size(); i++) {
			JsonObject o = shop.data().getAsJsonArray("orders").get(i).getAsJsonObject();
			if (o.get("order_id").getAsString().equals(id)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Waits for a non-null adapter, which marks the first load as finished. The second layout pass
	 * builds the row views that row() reads.
	 */
	OrderActivity orders() {
		OrderActivity list = layout(launch(OrderActivity.class, new Intent(context, OrderActivity.class)));
		waitFor(() -> ((ListView) list.findViewById(R.id.order_listview)).getAdapter() != null);
		layout(list);
		return list;
	}

	/**
	 * Counts rows in the adapter of whichever tab is current; it throws if the adapter is still
	 * null.
	 */
	static int count(OrderActivity list) {
		return ((ListView) list.findViewById(R.id.order_listview)).getAdapter().getCount();
	}

	/**
	 * Waiting for the expected status text also confirms the order has loaded; the layout
	 * afterwards builds the detail list's rows.
	 */
	OrderDetailActivity detail(String id, String state) {
		OrderDetailActivity detail = layout(launch(OrderDetailActivity.class, new Intent(context, OrderDetailActivity.class).putExtra("id", id)));
		waitFor(() -> state.equals(text(detail, R.id.order_detail_statues)));
		layout(detail);
		return detail;
	}

	@Test
	public void ordersAreSplitByStateAndCancelledWithAReason() {
		unpaidOrder();
		OrderActivity list = orders();
		// The first tab holds open orders: the new unpaid order 3 on top, then order 2. Order 1
		// appears only under the finished tab, as the count of 1 below shows.
		assertEquals(2, count(list));
		assertEquals("待付款", text(row(list, R.id.order_listview, 0), R.id.order_status));
		assertEquals("立即支付", text(row(list, R.id.order_listview, 0), R.id.item_order_bottom));
		assertEquals("待收货", text(row(list, R.id.order_listview, 1), R.id.order_status));
		list.findViewById(R.id.order_cancle).performClick();
		assertEquals(0, count(list));
		list.findViewById(R.id.order_success).performClick();
		assertEquals(1, count(list));
		// Back on the open tab, so position 0 is the unpaid order 3.
		list.findViewById(R.id.order_proress).performClick();
		ListView listView = list.findViewById(R.id.order_listview);
		listView.performItemClick(null, 0, 0);

		// The detail is launched from the very intent the list started, so the receiveResult call
		// later matches this request.
		Intent request = next(list);
		OrderDetailActivity detail = layout(launch(OrderDetailActivity.class, request));
		waitFor(() -> "待付款".equals(text(detail, R.id.order_detail_statues)));
		layout(detail);
		assertEquals("捷安特 USB充电自行车前灯 黑色", text(row(detail, R.id.order_detail_listview, 0), R.id.item_order_detail_text));
		assertEquals("X1", text(row(detail, R.id.order_detail_listview, 0), R.id.item_order_detail_number));
		assertEquals("张三", text(detail, R.id.order_detail_consignee));
		assertEquals("广东 广州 天河区天河路385号", text(detail, R.id.order_detail_address));
		assertEquals("13912345678", text(detail, R.id.order_detail_phone));
		// The sum traced: ￥89.00 goods plus 8.00 postage gives the ￥97.00 total, and the fee is
		// shown without the currency sign.
		assertEquals("￥89.00", text(detail, R.id.order_detail_pay_1));
		assertEquals("8.00", text(detail, R.id.order_detail_shipping_fee));
		assertEquals("￥97.00", text(detail, R.id.order_detail_pay_all_money));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_cancle_view).getVisibility());

		// cancelled with one of the stand-in's reasons
		detail.findViewById(R.id.order_detail_cancle_button).performClick();
		// Matching on dialog_view3 picks the reasons dialog, not whatever dialog was shown before
		// it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view3) != null);
		Dialog reasons = ShadowDialog.getLatestDialog();
		assertEquals(5, ((ListView) reasons.findViewById(R.id.listview)).getAdapter().getCount());
		// Index 4 is the last of the five reasons; its text is what the server stores as
		// cancel_reason.
		choose(reasons, 4);
		waitFor(() -> "已取消".equals(text(detail, R.id.order_detail_statues)));
		assertEquals("0", order("3").get("order_state").getAsString());
		assertEquals("暂时不想买了", order("3").get("cancel_reason").getAsString());
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_cancle_view).getVisibility());
		// back on the list, it shows the order cancelled
		shadowOf(list).receiveResult(request, shadowOf(detail).getResultCode(), null);
		assertEquals(0, count(list));// the cleared lists' rows go at once
		// After the reload, only order 2 is left on the open tab.
		waitFor(() -> count(list) == 1);
		// The cancelled tab now holds order 3.
		list.findViewById(R.id.order_cancle).performClick();
		assertEquals(1, count(list));

		// goods from two cities: one merged-payment row of two orders; a tap below it opens the row's order
		op("confirmOrder", "cart_id", "12|1,9|1", "ifcart", "0", "address_id", "1", "pd_pay", "0", "key", session);
		OrderActivity again = orders();
		assertEquals("合并支付", text(row(again, R.id.order_listview, 0), R.id.item_order_bottom));
		((ListView) again.findViewById(R.id.order_listview)).performItemClick(null, 1, 1);
		// The started intent carries the order id in the "id" extra.
		assertEquals("2", next(again).getStringExtra("id"));
	}

	@Test
	public void receiptIsConfirmedInTheDetailAndFromTheList() {
		unpaidOrder();
		order("3").addProperty("order_state", "30");// paid and shipped by the shop's staff
		// Setting state 30 by hand makes the detail open on the awaiting-receipt status.
		OrderDetailActivity detail = detail("3", "待收货");
		assertEquals("确认", text(detail, R.id.right));
		assertEquals("确认收货成功", toastAfterClick(detail.findViewById(R.id.order_detail_pay_button)));
		waitFor(() -> "交易完成".equals(text(detail, R.id.order_detail_statues)));
		// Confirming receipt moves the stored state from 30 to 40.
		assertEquals("40", order("3").get("order_state").getAsString());
		assertEquals(1, shadowOf(detail).getResultCode());// the list reloads

		// the list's own button: order 2 is the one left to receive
		OrderActivity list = orders();
		// Order 3 is finished now, so only order 2 remains on the open tab.
		assertEquals(1, count(list));
		assertEquals("确认收货", text(row(list, R.id.order_listview, 0), R.id.item_order_bottom));
		assertEquals("确认收货成功", toastAfterClick(row(list, R.id.order_listview, 0).findViewById(R.id.item_order_bottom)));
		// Waits for the list's progress dialog to close and for the reload to drop the confirmed
		// row.
		waitFor(() -> !list.mDialog.isShowing() && count(list) == 0);
		assertEquals("40", order("2").get("order_state").getAsString());
		// The finished tab now holds orders 1, 2 and 3.
		list.findViewById(R.id.order_success).performClick();
		assertEquals(3, count(list));
	}

	/**
	 * On a 200dp-high screen only part of the three finished rows fits, so the ListView recycles
	 * row views while scrolling. The test checks that a recycled row does not keep another row's
	 * button text, background or click action.
	 */
	@Test
	@Config(qualifiers = "h200dp")
	public void finishedOrdersScrolledOnAShortScreenKeepEachRowsOwnButton() {
		unpaidOrder();
		order("3").addProperty("order_state", "40");
		order("2").addProperty("order_state", "40");// orders 3 and 2 to rate, order 1 rated
		// Unlike orders(), no extra layout pass is done here; the rows are awaited through
		// getChildCount after the tab switch.
		OrderActivity list = launch(OrderActivity.class, new Intent(context, OrderActivity.class));
		waitFor(() -> ((ListView) list.findViewById(R.id.order_listview)).getAdapter() != null);
		list.findViewById(R.id.order_success).performClick();
		ListView rows = list.findViewById(R.id.order_listview);
		waitFor(() -> rows.getChildCount() > 0);
		// Ten scrolls of 40px reach the end of the list: the last visible position, 2, is the
		// third row.
		for (int i = 0; i < 10; i++) {
			rows.scrollListBy(40);
		}
		View last = rows.getChildAt(rows.getChildCount() - 1);
		assertEquals(2, rows.getLastVisiblePosition());
		assertEquals("已评价", text(last, R.id.item_order_bottom));
		last.findViewById(R.id.item_order_bottom).performClick();
		// Tapping the button of an already rated order starts no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
		for (int i = 0; i < 10; i++) {
			rows.scrollListBy(-40);
		}
		// Back at the top, the first row shows the to-rate label with a null background, so the
		// rated row's look has not been carried into this view.
		assertEquals("评价", text(rows.getChildAt(0), R.id.item_order_bottom));
		assertNull(rows.getChildAt(0).findViewById(R.id.item_order_bottom).getBackground());
	}

	@Test
	public void commentWithStarsIsStoredAndShown() {
		// Changes order 2 on the server so that its detail opens on the finished status.
		op("changeOrder", "type", "2", "order_id", "2", "key", session);
		OrderDetailActivity detail = detail("2", "交易完成");
		assertEquals("立 即 评 价", text(detail, R.id.order_detail_pay_button));
		detail.findViewById(R.id.order_detail_pay_button).performClick();
		Intent request = next(detail);
		CommentActivity comment = layout(launch(CommentActivity.class, request));
		// With no stars and no text, submitting is refused with a toast and nothing is sent.
		assertEquals("请填写评价内容!", toastAfterClick(comment.findViewById(R.id.right)));
		// The fourth star gives the score of 4 that is checked in the stored comment.
		comment.findViewById(R.id.appraisal_star_4).performClick();
		type(comment, R.id.comment_content, "头盔很轻，戴着舒服。");
		assertEquals("评论成功!", toastAfterClick(comment.findViewById(R.id.right)));
		assertTrue(comment.isFinishing());
		// Passing the comment screen's result to the detail makes it reload and show the rated
		// label.
		shadowOf(detail).receiveResult(request, shadowOf(comment).getResultCode(), null);
		waitFor(() -> "已 评 价".equals(text(detail, R.id.order_detail_pay_button)));

		// In this data order 2 holds goods 11, so its new comment comes back first in that goods'
		// comment list.
		JsonObject stored = new JsonParser().parse(op("getProductComment", "goods_id", "11", "type", "1")).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject();
		assertEquals("头盔很轻，戴着舒服。", stored.get("geval_content").getAsString());
		assertEquals(4, stored.get("geval_scores").getAsInt());
		// The same text also appears in the user's own comment list.
		assertTrue(op("getUserComment", "key", session).contains("头盔很轻，戴着舒服。"));
	}
}
