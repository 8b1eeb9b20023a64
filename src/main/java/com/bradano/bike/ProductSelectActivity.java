/*
 * Shows a product's spec groups so the user can pick one value per group and a quantity, then adds
 * that combination to the cart or starts a direct purchase. The Product extra supplies the spec
 * tables; onCreate works out which combination the current goods_id belongs to, and each pick
 * through the adapter callback rewrites one slot of selected and calls showSpec. showSpec joins
 * the slots into a key, looks up the matching Spec for stock and goods id, and caches it in spec
 * for the button handler. Replies come back through onHttpSuccess, where flag 0 is the cart
 * request and flag 1 is the purchase request.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.adapter.ProductSelectAdapter;
import com.bradano.application.UILApplication;
import com.bradano.entity.Address;
import com.bradano.entity.Product;
import com.bradano.entity.Spec;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 商品详情---选择规格和数量, 加入购物车或立即购买
 */
public class ProductSelectActivity extends BaseActivity implements ProductSelectAdapter.onProductSelect {

	@ViewInject(id = R.id.product_select_image)
	ImageView product_select_image;
	@ViewInject(id = R.id.product_select_name)
	TextView product_select_name;
	@ViewInject(id = R.id.product_select_list)
	ListView product_select_list;
	@ViewInject(id = R.id.product_select_repertory)
	TextView product_select_repertory;// 库存
	@ViewInject(id = R.id.product_select_price)
	TextView product_select_price;
	@ViewInject(id = R.id.product_select_number)
	EditText product_select_number;// 购买数量
	@ViewInject(id = R.id.product_select_spell)
	TextView product_select_spell;// 已选规格
	@ViewInject(click = "clickEvent", id = R.id.prodcut_select_close)
	ImageView prodcut_select_close;
	@ViewInject(click = "clickEvent", id = R.id.add_to_cart)
	TextView add_to_cart;
	@ViewInject(click = "clickEvent", id = R.id.buy_now)
	TextView buy_now;

	Product product;
	/**
	 * Spec group ids in the key order of spec_value; index i here matches index i in selected and
	 * the adapter's group position.
	 */
	List<String> groups = new ArrayList<String>();
	/**
	 * Holds one chosen value id per group, in the same order as groups; joined with "|" it forms
	 * the key into spec_list_mobile2.
	 */
	String[] selected;// 每组选中的规格值id
	/**
	 * Spec for the current combination, or null when the joined key has no entry; clickEvent reads
	 * it, so showSpec must run after every change to selected.
	 */
	Spec spec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_select);
		product = (Product) getIntent().getExtras().getSerializable("product");
		product_select_name.setText(product.getGoods_name());
		groups.addAll(product.getSpec_value().keySet());

		// 当前商品的规格组合
		selected = new String[groups.size()];
		// spec_list_mobile maps a combination key such as "12|34" to a goods id; the key for the
		// goods being shown is split back into per-group value ids.
		for (Map.Entry<String, String> entry : product.getSpec_list_mobile().entrySet()) {
			if (entry.getValue().equals(product.getGoods_id())) {
				selected = entry.getKey().split("\\|");
			}
		}
		// Passes the chosen ids as a map so the adapter can mark them as selected; the map's keys
		// and values are both the id.
		Map<String, String> goods_spec = new HashMap<String, String>();
		for (String id : selected) {
			goods_spec.put(id, id);
		}
		ProductSelectAdapter mAdapter = new ProductSelectAdapter(this, product.getSpec_name(), product.getSpec_value(), goods_spec, product.getSpec_not_open());
		mAdapter.setOnProductSelect(this);
		product_select_list.setAdapter(mAdapter);
		showSpec();
	}

	@Override
	public void onProductSelectItem(View v, int position, int position2) {
		// position is the group index and position2 is the value's index in that group's key
		// order, so the value id is read back by position, e.g. group 0, item 2 selects the third
		// key of the first group.
		selected[position] = new ArrayList<String>(product.getSpec_value().get(groups.get(position)).keySet()).get(position2);
		showSpec();
	}

	private void showSpec() {
		String names = "";
		for (int i = 0; i < selected.length; i++) {
			// Appends each chosen value's display name, leaving a leading space that trim removes
			// below.
			names += " " + product.getSpec_value().get(groups.get(i)).get(selected[i]);
		}
		product_select_spell.setText("已选：" + names.trim());
		product_select_price.setText("￥" + product.getGoods_price());
		// For example, selected {"12","34"} gives the key "12|34"; a missing entry leaves spec
		// null and shows zero stock.
		spec = product.getSpec_list_mobile2().get(TextUtils.join("|", selected));
		product_select_repertory.setText("库存" + (spec == null ? 0 : spec.getStorage()) + "件");
		// The image follows only the first group's chosen value, and the current image stays when
		// no image is mapped.
		if (product.getSpec_image() != null && product.getSpec_image().get(selected[0]) != null) {
			ImageLoader.getInstance().displayImage(product.getSpec_image().get(selected[0]), product_select_image, UILApplication.options);
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.prodcut_select_close:
			finish();
			break;
		case R.id.add_to_cart:
		case R.id.buy_now:
			// Purchases need a session, so a logged-out user is sent to the login screen and
			// nothing is sent.
			if (!UserHelper.getInstance(this).isLogin()) {
				openActivity(LoginActivity.class);
				break;
			}
			String number = product_select_number.getText().toString().trim();
			// An empty or non-positive quantity is rejected before stock is checked.
			if (number.equals("") || Integer.parseInt(number) < 1) {
				showToast(this, "请输入购买数量");
			} else if (spec == null || spec.getStorage() < Integer.parseInt(number)) {
				showToast(this, "库存不足");
			} else if (v.getId() == R.id.add_to_cart) {
				HttpHelper.getInstance(this, 0).addCart(spec.getGoods_id(), number, UserHelper.getInstance(this).getSession());
			} else {
				// The purchase request sends the goods id and quantity joined as
				// "goods_id|number".
				HttpHelper.getInstance(this, 1).buyStep1(spec.getGoods_id() + "|" + number, "0", UserHelper.getInstance(this).getSession());
			}
			break;
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
			if (flag == 0) {
				// An error value of "0" means success; the server's cart_count then refreshes the
				// stored cart badge before the screen closes.
				if (json.get("error").getAsString().equals("0")) {
					UserHelper.getInstance(this).setCartNumber(json.get("cart_count").getAsInt());
					showToast(this, json.get("message").getAsString());
					finish();
				} else {
					showToast(this, json.get("message").getAsString());
				}
			} else if (flag == 1) {
				// Only a reply carrying cart_list is treated as order data; any other reply shows
				// the server message.
				if (json.has("cart_list")) {
					// 配送区域为商品页面所选, 默认地址不在该城市时另选
					Bundle bundle = CartActivity.orderBundle(t);
					bundle.putString("area_id", product.getShip_province());
					bundle.putString("city_id", product.getShip_city());
					Address address = (Address) bundle.getSerializable("address");
					// A default address in a different city from the product's shipping city is
					// dropped, so the confirm screen asks for another one.
					if (address != null && !address.getCity_id().equals(product.getShip_city())) {
						bundle.remove("address");
					}
					openActivity(OrderConfirmActivity.class, bundle);
					finish();
				} else {
					showToast(this, json.get("message").getAsString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
