/*
 * Popup for editing one cart line's quantity. It opens with the current number, and on confirm it
 * checks the input and sends editCart with the cart id and user session through HttpHelper. The
 * reply comes back to this object: if error is "0" it writes the new goods_num into the Cart,
 * stores the server's cart count, refreshes the adapter and closes; otherwise it shows the server
 * message. showAtLocation passes straight through to the wrapped popup.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bradano.adapter.CartAdapter;
import com.bradano.bike.BaseActivity;
import com.bradano.bike.R;
import com.bradano.entity.Cart;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;
import com.bradano.http.UserHelper;

import java.util.List;

/**
 * 购物车---修改商品数量
 * (不继承PopupWindow: 调用处传入 findViewById(...)，与 showAtLocation(IBinder, ...) 会产生歧义)
 */
public class NumberDialog implements View.OnClickListener, HttpResponseImp {
	PopupWindow popupWindow;
	Context context;
	Cart cart;
	CartAdapter mAdapter;
	EditText cart_select_spell;

	public NumberDialog(Context context, Cart cart, CartAdapter mAdapter, TextView shop_cart_all_money, TextView shop_cart_check_number, List<Cart> mList, String number) {
		View view = LayoutInflater.from(context).inflate(R.layout.board_number_select, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.cart = cart;
		this.mAdapter = mAdapter;
		cart_select_spell = (EditText) view.findViewById(R.id.cart_select_spell);
		cart_select_spell.setText(number);
		view.findViewById(R.id.number_select_cancle).setOnClickListener(this);
		view.findViewById(R.id.number_select_confirm).setOnClickListener(this);
		// Focusable plus a non-null background lets outside touches and the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.number_select_cancle:
			popupWindow.dismiss();
			break;
		case R.id.number_select_confirm:
			String number = cart_select_spell.getText().toString().trim();
			// Empty text is checked first so parseInt never sees it; 0 or a negative shows the
			// prompt and nothing is sent.
			if (number.equals("") || Integer.parseInt(number) < 1) {
				BaseActivity.showToast(context, "请输入购买数量");
			} else {
				// The text is sent as typed, and the popup stays open until a successful reply
				// closes it.
				HttpHelper.getInstance(this, 0).editCart(cart.getCart_id(), number, UserHelper.getInstance(context).getSession());
			}
			break;
		}
	}

	@Override
	public void onHttpStart(int flag) {
	}

	@Override
	public void onHttpLoading(long count, long current, int flag) {
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		try {
			JsonObject json = new JsonParser().parse(t.toString()).getAsJsonObject();
			// Compared as a string, so both a JSON number 0 and the string "0" match.
			if (json.get("error").getAsString().equals("0")) {
				cart.setGoods_num(json.get("goods_num").getAsString());
				// Keeps the locally stored cart total in step with the server after the change.
				UserHelper.getInstance(context).setCartNumber(json.get("cart_count").getAsInt());
				mAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
			} else {
				BaseActivity.showToast(context, json.get("message").getAsString());
			}
		} catch (Exception e) {
			// A malformed reply or missing field is only logged; the popup stays open.
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
		// A network failure leaves the popup open so the user can confirm again.
		BaseActivity.showToast(context, context.getString(R.string.net_error));
	}
}
