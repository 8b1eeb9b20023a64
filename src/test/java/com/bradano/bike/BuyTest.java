package com.bradano.bike;

import static com.bradano.bike.ProductDetailTest.choose;
import static com.bradano.bike.ProductDetailTest.open;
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.bradano.adapter.CartListAdapter;
import com.bradano.bike.wxapi.WXPayActivity;
import com.bradano.entity.Cart;
import com.bradano.http.UserHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import java.util.List;

import org.junit.After;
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
public class BuyTest {
	Context context = RuntimeEnvironment.getApplication();
	ShopServer shop;
	String session;

	@Before
	public void setUp() {
		shop = shop();
		session = login(context);
	}

	@After
	public void tearDown() {
		// PayTask.paid is static and paidAnswersTakeThePaidPath sets it. It is cleared after every
		// test so the others get the unpaid answer.
		PayTask.paid = false;
	}

	JsonObject member() {
		return shop.data().getAsJsonArray("members").get(0).getAsJsonObject();
	}

	/** Goods 1 from its detail, delivered to the province and city at these positions, on the spec screen. */
	static ProductSelectActivity select(int province, int city) {
		ProductDetailActivity detail = open(ProductDetailActivity.class, "1");
		detail.findViewById(R.id.add_to_cart).performClick();
		Dialog provinces = ShadowDialog.getLatestDialog();
		choose(provinces, province);
		provinces.findViewById(R.id.product_detail_next).performClick();
		// The city dialog replaces the province one. This waits for both a new dialog and its
		// list, so the city is not chosen in the old dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != provinces && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
		Dialog cities = ShadowDialog.getLatestDialog();
		choose(cities, city);
		cities.findViewById(R.id.product_detail_next).performClick();
		// The second click, with the area now set, opens the spec screen.
		detail.findViewById(R.id.add_to_cart).performClick();
		return layout(launch(ProductSelectActivity.class, next(detail)));
	}

	/**
	 * getChildAt counts only laid-out children, so the activity must be laid out and the list
	 * unscrolled for the position to match.
	 */
	static View row(Activity activity, int list, int position) {
		return ((ListView) activity.findViewById(list)).getChildAt(position);
	}

	@Test
	public void specIsChosenAndAddedToTheCart() {
		ProductSelectActivity select = select(4, 0);// 广东 广州
		assertEquals("捷安特 ATX 777 山地车", text(select, R.id.product_select_name));
		assertEquals("￥2598.00", text(select, R.id.product_select_price));
		assertEquals("已选：哑黑 16寸", text(select, R.id.product_select_spell));
		assertEquals("库存10件", text(select, R.id.product_select_repertory));
		GridView sizes = row(select, R.id.product_select_list, 1).findViewById(R.id.item_product_select_grid);
		// A closed size ignores clicks, so the choice stays on 16寸.
		sizes.performItemClick(null, 2, 2);// 19寸 is closed
		assertEquals("已选：哑黑 16寸", text(select, R.id.product_select_spell));
		sizes.performItemClick(null, 1, 1);
		assertEquals("已选：哑黑 17.5寸", text(select, R.id.product_select_spell));
		// The stock shown follows the chosen size; this one has 8.
		assertEquals("库存8件", text(select, R.id.product_select_repertory));

		type(select, R.id.product_select_number, "9");
		// 9 is more than the 8 in stock, so it is refused; 2 below is accepted.
		assertEquals("库存不足", toastAfterClick(select.findViewById(R.id.add_to_cart)));
		type(select, R.id.product_select_number, "2");
		assertEquals("加入购物车成功", toastAfterClick(select.findViewById(R.id.add_to_cart)));
		assertTrue(select.isFinishing());
		assertEquals(2, UserHelper.getInstance(context).getCartNumber());
		JsonObject line = member().getAsJsonArray("cart").get(1).getAsJsonObject();
		// The 17.5寸 variant is stored under its own goods id, 101, not goods 1.
		assertEquals("101", line.get("goods_id").getAsString());
		assertEquals("2", line.get("goods_num").getAsString());
	}

	@Test
	public void aSizeWhoseIdLiesWithinTheClosedOnesIdIsOpen() {
		// sizes numbered 601, 60, 603 (closed); goods 1 is 哑黑 60
		JsonObject goods = shop.data().getAsJsonArray("goods").get(0).getAsJsonObject();
		goods.getAsJsonObject("spec_value").add("2", JsonParser.parseString("{'601':'16寸','60':'17.5寸','603':'19寸'}"));
		goods.add("variants", JsonParser.parseString("[{goods_id:'101',spec:['501','601'],storage:8},{goods_id:'1',spec:['501','60'],storage:10}]"));
		ProductSelectActivity select = select(4, 0);
		assertEquals("已选：哑黑 17.5寸", text(select, R.id.product_select_spell));
		GridView sizes = row(select, R.id.product_select_list, 1).findViewById(R.id.item_product_select_grid);
		// 16寸 (601) is drawn like an open size. The chosen 17.5寸 (60) is drawn red, even though
		// its id is a prefix of the closed 603.
		assertEquals(R.drawable.button_bg_btn, shadowOf(sizes.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.shop_button_red, shadowOf(sizes.getChildAt(1).getBackground()).getCreatedFromResId());
		sizes.performItemClick(null, 0, 0);
		assertEquals("已选：哑黑 16寸", text(select, R.id.product_select_spell));
		sizes.performItemClick(null, 1, 1);
		assertEquals("已选：哑黑 17.5寸", text(select, R.id.product_select_spell));
		assertEquals("库存10件", text(select, R.id.product_select_repertory));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void buyNowGoesToTheConfirmationAndAsksForLogin() {
		ProductSelectActivity select = select(3, 1);// 浙江 宁波
		// Without a login, buy now goes to the login screen, and the spec screen stays usable
		// afterwards.
		UserHelper.getInstance(context).clearLogin();
		select.findViewById(R.id.buy_now).performClick();
		assertEquals(LoginActivity.class.getName(), next(select).getComponent().getClassName());

		login(context);
		select.findViewById(R.id.buy_now).performClick();
		Intent intent = next(select);
		assertEquals(OrderConfirmActivity.class.getName(), intent.getComponent().getClassName());
		List<Cart> carts = (List<Cart>) intent.getSerializableExtra("cart");
		assertEquals(1, carts.size());
		assertEquals("1", carts.get(0).getGoods_id());
		// the delivery area chosen on the detail; the default address (广州) is not offered
		assertEquals("11", intent.getStringExtra("area_id"));
		assertEquals("176", intent.getStringExtra("city_id"));
		assertNull(intent.getSerializableExtra("address"));
		// Buy now adds nothing to the cart; only the seed line remains.
		assertEquals(1, member().getAsJsonArray("cart").size());
	}

	/** The row of a line in a group of the cart (laid out afresh: checks redraw the groups). */
	static View line(CartActivity cart, int group, int position) {
		// The activity is laid out on each call, because checks redraw the groups and old row
		// views go stale.
		layout(cart);
		ListView lines = row(cart, R.id.shop_cart_listview, group).findViewById(R.id.item_cart_listview);
		return lines.getChildAt(position);
	}

	static CartActivity cart(Context context) {
		// The activity is laid out again once the adapter is set, because rows exist only after a
		// layout pass.
		CartActivity cart = layout(launch(CartActivity.class, new Intent(context, CartActivity.class)));
		waitFor(() -> ((ListView) cart.findViewById(R.id.shop_cart_listview)).getAdapter() != null);
		layout(cart);
		return cart;
	}

	@Test
	public void cartIsGroupedCheckedChangedAndCheckedOut() {
		// Together with the seed line, these make three lines in two ship-from groups.
		op("addCart", "goods_id", "9", "quantity", "1", "key", session);
		op("addCart", "goods_id", "1", "quantity", "1", "key", session);
		CartActivity cart = cart(context);
		ListView groups = cart.findViewById(R.id.shop_cart_listview);
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("广州", text(groups.getChildAt(0), R.id.item_cart_text));
		assertEquals("深圳", text(groups.getChildAt(1), R.id.item_cart_text));
		assertEquals("捷安特 USB充电自行车前灯 黑色", text(line(cart, 0, 0), R.id.shop_cart_notes));
		assertEquals("永久 通勤城市车 墨绿", text(line(cart, 1, 0), R.id.shop_cart_notes));

		// checks drive the total; a group's check takes that group alone; drawing a group changes no check
		row(cart, R.id.shop_cart_listview, 0).findViewById(R.id.item_cart_all_select).performClick();
		// Group 0 holds the ￥89 seed line and ￥2598 goods 1: 89 + 2598 = 2687.
		assertEquals("￥2687.0", text(cart, R.id.shop_cart_all_money));
		line(cart, 0, 0).findViewById(R.id.shop_cart_check).performClick();
		assertEquals("￥2598.0", text(cart, R.id.shop_cart_all_money));
		// Checking group 1 drops group 0's checks, so only its ￥898 line counts.
		row(cart, R.id.shop_cart_listview, 1).findViewById(R.id.item_cart_all_select).performClick();
		layout(cart);
		assertEquals("￥898.0", text(cart, R.id.shop_cart_all_money));

		// quantity through the number dialog
		line(cart, 1, 0).findViewById(R.id.shop_cart_number).performClick();
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) dialog.getContentView().findViewById(R.id.cart_select_spell)).setText("3");
		dialog.getContentView().findViewById(R.id.number_select_confirm).performClick();
		waitFor(() -> !dialog.isShowing());
		// The quantity changes to 3, so 898 × 3 = 2694.
		assertEquals("￥2694.0", text(cart, R.id.shop_cart_all_money));
		assertEquals("3", text(line(cart, 1, 0), R.id.shop_cart_number));
		// The quantity is saved to the member's cart, not only shown.
		assertEquals("3", member().getAsJsonArray("cart").get(1).getAsJsonObject().get("goods_num").getAsString());

		// checkout with the checked line
		cart.findViewById(R.id.cart_confirm).performClick();
		Intent intent = next(cart);
		assertEquals(OrderConfirmActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("9|3", intent.getStringExtra("freight_hash"));

		// the swipe's right button deletes the line in the stand-in; the cart reloads unchecked
		CartListAdapter before = (CartListAdapter) groups.getAdapter();
		line(cart, 0, 0).findViewById(R.id.cart_right).performClick();
		waitFor(() -> groups.getAdapter() != before);
		// One of the three lines is gone from the stored cart.
		assertEquals(2, member().getAsJsonArray("cart").size());
		assertEquals(2, UserHelper.getInstance(context).getCartNumber());
		assertEquals(1, ((ListView) line(cart, 0, 0).getParent()).getAdapter().getCount());
		// The cart reloads with nothing checked, so checkout is refused.
		assertEquals("请选择要结算的商品", toastAfterClick(cart.findViewById(R.id.cart_confirm)));

		// an empty cart says so
		member().getAsJsonArray("cart").remove(0);
		member().getAsJsonArray("cart").remove(0);
		CartActivity empty = layout(launch(CartActivity.class, new Intent(context, CartActivity.class)));
		waitFor(() -> empty.findViewById(R.id.shop_cart_none).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.shop_cart_bottom).getVisibility());
	}

	/** The seed cart's line (goods 12, ￥89, shipped from 广州) checked out to the confirmation. */
	static OrderConfirmActivity confirmation(Context context) {
		CartActivity cart = cart(context);
		// Group 0 holds only the seed line here.
		row(cart, R.id.shop_cart_listview, 0).findViewById(R.id.item_cart_all_select).performClick();
		cart.findViewById(R.id.cart_confirm).performClick();
		OrderConfirmActivity confirm = layout(launch(OrderConfirmActivity.class, next(cart)));
		// The postage text is filled only after the freight answer, so it marks the screen as
		// ready.
		waitFor(() -> !text(confirm, R.id.bottom_postage).isEmpty());
		return confirm;
	}

	JsonObject lastOrder() {
		JsonArray orders = shop.data().getAsJsonArray("orders");
		// Orders are appended, so the last one is the newest; an empty list throws.
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	@Test
	public void confirmationTakesPostageAndDepositAndCreatesTheOrder() {
		OrderConfirmActivity confirm = confirmation(context);
		assertEquals("张三", text(confirm, R.id.order_address_1));
		assertEquals("天河区天河路385号", text(confirm, R.id.order_address_3));
		assertEquals("￥89.0", text(confirm, R.id.order_confirm_pay_all_3));
		assertEquals("￥8.00", text(confirm, R.id.bottom_postage));
		// 89 + 8 postage = 97.
		assertEquals("共需支付 ￥97.00", text(confirm, R.id.order_confirm_pay_all_2));
		confirm.findViewById(R.id.order_select_cost_image).performClick();// balance use: an empty amount is asked for
		assertEquals("请输入使用金额", toastAfterClick(confirm.findViewById(R.id.order_select_cost_button)));

		// the deposit: a wrong password is refused, the right one accepted
		confirm.findViewById(R.id.order_select_pa_image).performClick();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.order_select_resume_view).getVisibility());
		type(confirm, R.id.order_select_resume_edit, "654321");
		assertEquals("密码错误，不能使用预存款!", toastAfterClick(confirm.findViewById(R.id.order_select_resume_button)));
		type(confirm, R.id.order_select_resume_edit, TestSupport.PASSWORD);
		assertEquals("密码正确", toastAfterClick(confirm.findViewById(R.id.order_select_resume_button)));

		confirm.findViewById(R.id.order_confirm_btn).performClick();
		Intent intent = next(confirm);
		assertEquals(OrderPayActivity.class.getName(), intent.getComponent().getClassName());
		JsonObject order = lastOrder();
		assertEquals(order.get("pay_sn").getAsString(), intent.getStringExtra("pay_sn"));
		assertEquals("97.00", order.get("order_amount").getAsString());
		assertEquals("97.00", order.get("pd_amount").getAsString());
		// An order fully paid from the deposit is stored with state 20; an unpaid one keeps 10.
		assertEquals("20", order.get("order_state").getAsString());
		// 500 − 97 = 403 is left in the deposit.
		assertEquals("403.00", member().get("available_predeposit").getAsString());
		assertEquals(0, member().getAsJsonArray("cart").size());
		// paid by the deposit already: the pay screen goes on to the orders
		OrderPayActivity pay = layout(launch(OrderPayActivity.class, intent));
		assertEquals(OrderActivity.class.getName(), next(pay).getComponent().getClassName());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void noAddressIsRefusedUntilOneIsChosen() {
		// This removes the member's only address.
		member().getAsJsonArray("addresses").remove(0);
		OrderConfirmActivity confirm = confirmation(context);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.address_view_1).getVisibility());
		assertEquals("请选择一个收货地址", toastAfterClick(confirm.findViewById(R.id.order_confirm_btn)));

		// The address is added after the confirmation has loaded, so only the picker shows it, at
		// row 0.
		op("newAddress", "true_name", "李四", "province_id", "19", "city_id", "289", "area_info", "广东 广州", "address", "越秀区中山路1号",
				"mob_phone", "13800000000", "key", session);
		confirm.findViewById(R.id.address_view_1).performClick();
		Intent request = next(confirm);
		AddressActivity address = layout(launch(AddressActivity.class, request));
		waitFor(() -> ((ListView) address.findViewById(R.id.address_listview)).getAdapter() != null);
		layout(address);
		row(address, R.id.address_listview, 0).findViewById(R.id.item_address_check).performClick();
		assertEquals(1, shadowOf(address).getResultCode());
		// The picker's result intent carries the chosen address back to the confirmation.
		shadowOf(confirm).receiveResult(request, 1, shadowOf(address).getResultIntent());
		assertEquals("李四", text(confirm, R.id.order_address_1));
		confirm.findViewById(R.id.order_confirm_btn).performClick();
		assertEquals(OrderPayActivity.class.getName(), next(confirm).getComponent().getClassName());
		assertEquals("李四", lastOrder().get("reciver_name").getAsString());
		assertEquals("10", lastOrder().get("order_state").getAsString());
	}

	/** An unpaid order of the seed cart's line (￥89 + ￥8 postage); its pay number. */
	String unpaidOrder() {
		// pd_pay 0 leaves the deposit unused, so the whole ￥97 stays to be paid. The answer's
		// message must hold pay_sn, or this throws.
		String answer = op("confirmOrder", "cart_id", "1|1", "ifcart", "1", "address_id", "1", "pd_pay", "0", "key", session);
		return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("message").get("pay_sn").getAsString();
	}

	static void chooseWay(OrderPayActivity pay, int way) {
		pay.findViewById(R.id.order_select_view).performClick();
		Intent request = next(pay);
		PaySelectActivity select = layout(launch(PaySelectActivity.class, request));
		select.findViewById(way).performClick();
		// The picker's result, whether canceled or a way, is forwarded as is; back returns no way,
		// so the pay screen keeps its current way.
		shadowOf(pay).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void payOrderIsShownAndThePaymentAnswersUnpaid() {
		String paySn = unpaidOrder();
		OrderPayActivity pay = layout(launch(OrderPayActivity.class, new Intent(context, OrderPayActivity.class).putExtra("pay_sn", paySn)));
		waitFor(() -> !text(pay, R.id.order_pay_sn).isEmpty());
		assertEquals("订单号：" + paySn, text(pay, R.id.order_pay_sn));
		assertEquals("商品数量： 1", text(pay, R.id.order_pay_number));
		assertEquals("还需支付：￥97.00", text(pay, R.id.order_pay_money));
		assertEquals("支付宝", text(pay, R.id.order_pay));
		chooseWay(pay, R.id.back);// no way chosen: the pay screen stays
		assertTrue(!pay.isFinishing());

		chooseWay(pay, R.id.pay_select_2);
		assertEquals("微信支付", text(pay, R.id.order_pay));
		pay.findViewById(R.id.order_pay_btn).performClick();
		WXPayActivity wx = Robolectric.buildActivity(WXPayActivity.class, next(pay)).setup().get();
		waitFor(() -> wx.isFinishing());
		// The WeChat screen closes straight away with this toast.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

		chooseWay(pay, R.id.pay_select_1);
		assertEquals("支付宝", text(pay, R.id.order_pay));
		pay.findViewById(R.id.order_pay_btn).performClick();
		Intent request = next(pay);
		AlipayActivity alipay = layout(launch(AlipayActivity.class, request));
		assertEquals("易骑商城订单", text(alipay, R.id.product_subject));
		assertEquals("￥97.00", text(alipay, R.id.product_price));
		alipay.findViewById(R.id.pay).performClick();
		waitFor(() -> alipay.isFinishing());
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		shadowOf(pay).receiveResult(request, shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
		// Even a canceled payment goes on to the orders, and the order stays unpaid at state 10.
		assertEquals(OrderActivity.class.getName(), next(pay).getComponent().getClassName());
		assertEquals("10", lastOrder().get("order_state").getAsString());
	}

	@Test
	public void paidAnswersTakeThePaidPath() {
		String paySn = unpaidOrder();
		// from the pay screen: a paid answer ends it and opens the orders
		OrderPayActivity pay = layout(launch(OrderPayActivity.class, new Intent(context, OrderPayActivity.class).putExtra("pay_sn", paySn)));
		waitFor(() -> !text(pay, R.id.order_pay_sn).isEmpty());
		pay.findViewById(R.id.order_pay_btn).performClick();
		Intent payRequest = next(pay);
		// This is set before the Alipay screen is launched so that its pay click gets the paid
		// answer.
		PayTask.paid = true;
		AlipayActivity payAlipay = layout(launch(AlipayActivity.class, payRequest));
		payAlipay.findViewById(R.id.pay).performClick();
		waitFor(() -> payAlipay.isFinishing());
		shadowOf(pay).receiveResult(payRequest, shadowOf(payAlipay).getResultCode(), shadowOf(payAlipay).getResultIntent());
		assertEquals(OrderActivity.class.getName(), next(pay).getComponent().getClassName());
		assertTrue(pay.isFinishing());

		Intent intent = new Intent(context, OrderDetailActivity.class).putExtra("id", lastOrder().get("order_id").getAsString());
		OrderDetailActivity detail = layout(launch(OrderDetailActivity.class, intent));
		waitFor(() -> "待付款".equals(text(detail, R.id.order_detail_statues)));
		detail.findViewById(R.id.order_detail_pay_button).performClick();
		Intent request = next(detail);
		AlipayActivity alipay = layout(launch(AlipayActivity.class, request));
		alipay.findViewById(R.id.pay).performClick();
		waitFor(() -> alipay.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(alipay).getResultCode());
		// The client's success toast does not change the order. The status moves to 待发货 only after
		// this call.
		shop.pay(paySn);// the payment service's notice to the shop
		shadowOf(detail).receiveResult(request, 1, null);
		waitFor(() -> "待发货".equals(text(detail, R.id.order_detail_statues)));

		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		// WXPayActivity takes this answer when it is created and clears the field, which the null
		// check below confirms.
		WXApiImpl.pendingResp = resp;
		WXPayActivity wx = Robolectric.buildActivity(WXPayActivity.class, new Intent(context, WXPayActivity.class).putExtra("pay_sn", paySn)).setup().get();
		assertTrue(wx.isFinishing());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(wx).getResultCode());
		assertNull(WXApiImpl.pendingResp);
	}
}
