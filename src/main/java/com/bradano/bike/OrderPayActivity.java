/*
 * Shows a submitted order that is waiting for payment and passes it to a payment screen. On
 * creation it reads pay_sn from the extras and requests the pay order. onHttpSuccess then fills in
 * the order number, item count, method label, reminder and amount, and stores money. The text of
 * order_pay is the state the screen shares: onActivityResult rewrites it from PaySelectActivity's
 * result codes, and clickEvent chooses the Alipay or WeChat screen by comparing that text. If the
 * pay button is pressed before the response arrives, money is still null and is passed as null.
 */
package com.bradano.bike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.bike.wxapi.WXPayActivity;
import com.bradano.entity.Pay;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import net.tsz.afinal.annotation.view.ViewInject;

public class OrderPayActivity extends BaseActivity {

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.order_pay_sn)
	TextView order_pay_sn;
	@ViewInject(id = R.id.order_pay_number)
	TextView order_pay_number;
	@ViewInject(id = R.id.order_pay)
	TextView order_pay;
	@ViewInject(id = R.id.order_pay_alert)
	TextView order_pay_alert;
	@ViewInject(click = "clickEvent", id = R.id.order_select_view)
	View order_select_view;
	@ViewInject(id = R.id.order_pay_money)
	TextView order_pay_money;
	@ViewInject(click = "clickEvent", id = R.id.order_pay_btn)
	TextView order_pay_btn;

	String flag;
	String pay_sn = null;
	String money = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		topText.setText("订单提交成功");
		right.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		// Without extras no request is made, pay_sn stays null and the views keep their layout
		// text.
		if (bundle != null) {
			pay_sn = bundle.getString("pay_sn");
			// The reply arrives in onHttpSuccess; the session from UserHelper is sent along with
			// pay_sn.
			HttpHelper.getInstance(OrderPayActivity.this, 0).getPayOrder(
					pay_sn,
					UserHelper.getInstance(OrderPayActivity.this).getSession());
		}

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.order_select_view:
			// Request code 1 expects PaySelectActivity to answer with result code 100 or 99.
			openActivityForResult(PaySelectActivity.class, 1, null);

			break;
		case R.id.order_pay_btn:
			// The label must exactly match the strings that onActivityResult sets; any other
			// label, such as a differing server payment_name, makes this button do nothing.
			if (order_pay.getText().toString().equals("支付宝")) {
				Bundle bundle = new Bundle();
				bundle.putString("pay_name", "易骑商城订单");
				bundle.putString("pay_money", money);
				bundle.putString("pay_sn", pay_sn);
				// Request code 0 lets onActivityResult recognise the return from Alipay;
				// WXPayActivity is started without expecting a result.
				openActivityForResult(AlipayActivity.class, 0, bundle);
			} else if (order_pay.getText().toString().equals("微信支付")) {
				Bundle bundle = new Bundle();
				bundle.putString("pay_name", "易骑商城订单");
				bundle.putString("pay_money", money);
				bundle.putString("pay_sn", pay_sn);
				openActivity(WXPayActivity.class, bundle);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are tested before the request code, so 100 or 99 relabel the method
		// whichever request returned them.
		if (resultCode == 100) {
			order_pay.setText("支付宝");
		} else if (resultCode == 99) {
			order_pay.setText("微信支付");
		} else if (requestCode == 0 && (resultCode == 0 || resultCode == 1)) {
			finish();
			openActivity(OrderActivity.class);
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// Only a status of "1" is handled; any other status is ignored.
			String status = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("status").getAsString();
			if (status.equals("1")) {
				// The message is compared in its serialized JSON form, so only the plain string
				// "success" matches; an object message takes the details branch.
				if(new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").toString().equals("\"success\"")){
					
					openActivity(OrderActivity.class);
					finish();
				}
				else{
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				String order_remind = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject()
						.get("order_remind").getAsString();
				money = new JsonParser().parse(t.toString()).getAsJsonObject()
						.get("message").getAsJsonObject()
						.get("pay_amount_online").getAsString();
				// This local pay_sn from pay_info hides the field, so the field keeps the value
				// from the extras.
				String pay_sn = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject()
						.get("pay_info").getAsJsonObject().get("pay_sn")
						.getAsString();
				JsonArray order_list = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject()
						.get("order_list").getAsJsonArray();
				// Only the alipay entry of payment_list is read, so its payment_name becomes the
				// first label shown.
				JsonObject payment_list = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsJsonObject()
						.get("payment_list").getAsJsonObject()
						.get("alipay").getAsJsonObject();
				Pay pays = gson.fromJson(payment_list.toString(),
						new TypeToken<Pay>() {
						}.getType());
				order_pay_sn.setText("订单号：" + pay_sn);
				order_pay_number.setText("商品数量： " + order_list.size());
				order_pay.setText(pays.getPayment_name());
				order_pay_alert.setText(order_remind);
				order_pay_money.setText("还需支付：￥" + money);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
