/*
 * Shopping cart screen. onResume fetches the cart each time the screen becomes visible, and
 * onHttpSuccess branches on the request flag. Flag 0 rebuilds the grouped list and totals or shows
 * the empty state, flag 1 refetches after a successful delete, and flag 2 opens order confirmation
 * with the first checkout step's data. The map field holds the current cart groups and is what
 * both checkout and row deletion read.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CartListAdapter;
import com.bradano.entity.Address;
import com.bradano.entity.Cart;
import com.bradano.entity.City;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 购物车
 */
public class CartActivity extends BaseActivity {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.shop_cart_listview)
	ListView shop_cart_listview;
	@ViewInject(id = R.id.shop_cart_check_number)
	TextView shop_cart_check_number;
	@ViewInject(id = R.id.shop_cart_all_money)
	TextView shop_cart_all_money;
	@ViewInject(id = R.id.shop_cart_bottom)
	View shop_cart_bottom;
	@ViewInject(click = "clickEvent", id = R.id.cart_confirm)
	TextView cart_confirm;// 结算
	@ViewInject(id = R.id.shop_cart_none)
	View shop_cart_none;

	/**
	 * Cart items grouped by map key, as parsed from cart_list; null when the cart is empty, which
	 * checkout treats as nothing selected.
	 */
	Map<String, List<Cart>> map;
	CartListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_cart);
		topText.setText("购物车");
		right.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen reloads the cart under flag 0.
		HttpHelper.getInstance(this, 0).getCart(UserHelper.getInstance(this).getSession());
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cart_confirm:
			// Gathers every checked item across all groups; with none checked, or no cart loaded,
			// only a prompt is shown.
			List<Cart> list = new ArrayList<Cart>();
			if (map != null) {
				for (List<Cart> carts : map.values()) {
					for (Cart cart : carts) {
						if (cart.check) {
							list.add(cart);
						}
					}
				}
			}
			if (list.size() > 0) {
				// Flag 2 sends the selected items through Utils.getArray to the first checkout
				// step, and the reply is handled in the flag 2 branch below.
				HttpHelper.getInstance(this, 2).buyStep1(Utils.getArray(list), "1", UserHelper.getInstance(this).getSession());
			} else {
				showToast(this, "请选择要结算的商品");
			}
			break;
		}
	}

	/** 下单第一步的结果, 按 OrderConfirmActivity 读取的键放入 Bundle */
	static Bundle orderBundle(Object t) {
		Gson gson = new Gson();
		JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
		ArrayList<Cart> carts = gson.fromJson(json.get("cart_list"), new TypeToken<ArrayList<Cart>>() {
		}.getType());
		Bundle bundle = new Bundle();
		bundle.putSerializable("cart", carts);
		// Each of these seven keys is copied as a string; if one is absent, json.get returns null
		// and the call throws, which the caller's catch absorbs, so no screen opens.
		for (String key : new String[] { "freight_hash", "area_id", "city_id", "ifshow_offpay", "vat_hash", "consume_account", "available_pd_amount" }) {
			bundle.putString(key, json.get(key).getAsString());
		}
		// The address is added only when the reply holds an object for it; any other value leaves
		// the key out of the Bundle.
		if (json.get("address").isJsonObject()) {
			bundle.putSerializable("address", gson.fromJson(json.get("address"), Address.class));
		}
		return bundle;
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
			if (flag == 0) {
				Gson gson = new Gson();
				UserHelper.getInstance(this).setCartNumber(json.get("cart_count").getAsInt());
				// An object means the cart has items; any other value is taken as an empty cart.
				if (json.get("cart_list").isJsonObject()) {
					map = gson.fromJson(json.get("cart_list"), new TypeToken<Map<String, List<Cart>>>() {
					}.getType());
					Map<String, City> cityMap = gson.fromJson(json.get("city_list"), new TypeToken<Map<String, City>>() {
					}.getType());
					mAdapter = new CartListAdapter(this, map, cityMap, getWidth(), shop_cart_all_money, shop_cart_check_number);
					mAdapter.setOnRightItemClickListener(new CartListAdapter.onRightItemClickListener() {

						@Override
						public void onRightItemClick(View v, int groupPosition, int childPosition) {
							// groupPosition indexes the map's values in iteration order, and
							// childPosition picks the item within that group.
							Cart cart = new ArrayList<List<Cart>>(map.values()).get(groupPosition).get(childPosition);
							HttpHelper.getInstance(CartActivity.this, 1).deleteCart(cart.getCart_id(), UserHelper.getInstance(CartActivity.this).getSession());
						}
					});
					shop_cart_listview.setAdapter(mAdapter);
					// The money total is reset to zero on each reload, while the count line shows
					// the server's cart_count.
					shop_cart_all_money.setText("￥0.0");
					shop_cart_check_number.setText("共" + json.get("cart_count").getAsString() + "件");
					shop_cart_none.setVisibility(View.GONE);
					shop_cart_listview.setVisibility(View.VISIBLE);
					shop_cart_bottom.setVisibility(View.VISIBLE);
				} else {
					map = null;
					shop_cart_none.setVisibility(View.VISIBLE);
					shop_cart_listview.setVisibility(View.GONE);
					shop_cart_bottom.setVisibility(View.GONE);
				}
			} else if (flag == 1) {
				// Only an error value of "0" triggers the refetch, which rebuilds the adapter
				// without the deleted item.
				if (json.get("error").getAsString().equals("0")) {
					HttpHelper.getInstance(this, 0).getCart(UserHelper.getInstance(this).getSession());
				}
			} else if (flag == 2) {
				if (json.has("cart_list")) {
					openActivity(OrderConfirmActivity.class, orderBundle(t));
				} else {
					showToast(this, json.get("message").getAsString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
