/*
 * Shows the item name and amount from the intent extras and builds an order string when pay is
 * tapped. The blocking PayTask call runs on a worker thread, and its result is handed back to the
 * UI thread. There the resultStatus value decides the toast and the result code before the screen
 * closes.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付宝支付: 成功返回 resultCode 1, 未支付直接返回
 */
public class AlipayActivity extends BaseActivity {
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";
	public static final String NOTIFY_URL = "http://www.shop-api.example/mobile/api/payment/alipay/notify_url.php";

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.product_subject)
	TextView product_subject;
	@ViewInject(id = R.id.product_price)
	TextView product_price;
	@ViewInject(click = "clickEvent", id = R.id.pay)
	TextView pay;

	String pay_name, pay_money, pay_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_external);
		topText.setText("支付宝支付");
		Bundle bundle = getIntent().getExtras();
		pay_name = bundle.getString("pay_name");
		pay_money = bundle.getString("pay_money");
		pay_sn = bundle.getString("pay_sn");
		product_subject.setText(pay_name);
		product_price.setText("￥" + pay_money);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.pay:
			// Each field is quoted as key="value" and joined with &; pay_sn becomes the trade
			// number, pay_name both subject and body, and pay_money the total fee.
			final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + pay_sn + "\"&subject=\"" + pay_name
					+ "\"&body=\"" + pay_name + "\"&total_fee=\"" + pay_money + "\"&notify_url=\"" + NOTIFY_URL
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String result = new PayTask(AlipayActivity.this).pay(orderInfo);
					// Toasts, setResult and finish must run on the UI thread, so the result is
					// posted back rather than handled on the worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							payResult(result);
						}
					});
				}
			}).start();
			break;
		}
	}

	private void payResult(String result) {
		// Skips the 14-character marker and ends at the first closing brace, so
		// "resultStatus={9000};memo={}" yields "9000".
		String status = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("}"));
		if (status.equals("9000")) {
			showToast(this, "支付成功");
			setResult(1);
		} else if (status.equals("6001")) {
			showToast(this, "支付已取消");
		} else {
			showToast(this, "支付失败");
		}
		finish();
	}
}
