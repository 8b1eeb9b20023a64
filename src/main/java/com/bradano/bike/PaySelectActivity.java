/*
 * Lets the user pick a payment method and hands the choice back to the caller. Each option sets
 * its own result code, 100 for the first and 99 for the second, adds the label as the "pay" extra,
 * and finishes. OrderPayActivity reads only the code.
 */
package com.bradano.bike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.tsz.afinal.annotation.view.ViewInject;

public class PaySelectActivity extends BaseActivity {

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.pay_select_1)
	View pay_select_1;
	@ViewInject(click = "clickEvent", id = R.id.pay_select_2)
	View pay_select_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_select);
		topText.setText("支付方式");
		right.setVisibility(View.GONE);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.pay_select_1:
			Intent intent = new Intent();
			intent.putExtra("pay", "支付宝");
			setResult(100, intent);
			finish();
			break;
		case R.id.pay_select_2:
			Intent weixinIntent = new Intent();
			weixinIntent.putExtra("pay", "微信支付");
			setResult(99, weixinIntent);
			finish();
			break;
		// No result is set, so the caller gets the default cancelled code, which OrderPayActivity
		// ignores for request code 1.
		case R.id.back:
			finish();
			break;
		}
	}

}
