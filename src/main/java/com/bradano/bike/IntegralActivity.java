/*
 * Shows one of three ledgers chosen by the title passed in the extras: two voucher kinds and a
 * pre-deposit account. The title text itself is the mode switch. The voucher modes call getResume
 * with type "0" or "1" and a direction of "income" or "use", while the deposit mode calls getPd or
 * getPdCashList. The two tabs repeat these requests on click and swap backgrounds to mark the
 * active one. Replies reach onHttpSuccess with flag 0 for voucher lists, 1 for the deposit log and
 * 2 for withdrawals. Each reply replaces the list adapter and updates the balance lines.
 */
package com.bradano.bike;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.IntegralAdapter;
import com.bradano.adapter.PdAdapter;
import com.bradano.entity.Integral;
import com.bradano.entity.Pd;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class IntegralActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.integral_top_text)
	TextView integral_top_text;
	@ViewInject(id = R.id.integral_input, click = "clickEvent")
	TextView integral_input;
	@ViewInject(id = R.id.integeral_output, click = "clickEvent")
	TextView integeral_output;
	@ViewInject(id = R.id.integral_listview)
	ListView integral_listview;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.integral_feng1)
	TextView integral_feng1;
	@ViewInject(id = R.id.integral_feng2)
	TextView integral_feng2;
	/**
	 * Only one of this and pdAdapter sits on the list at a time, depending on the mode.
	 */
	IntegralAdapter mAdapter;
	PdAdapter pdAdapter;

	List<Integral> mList = new ArrayList<Integral>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("title");
			topText.setText(title);
		}
		right.setVisibility(View.GONE);
		// Titles are compared exactly. A title matching none of the three starts no request and
		// leaves the list empty.
		if (topText.getText().equals("消费券")) {
			// "0" selects the first voucher kind and "1" the second. "income" is the tab shown
			// first.
			HttpHelper.getInstance(IntegralActivity.this, 0).getResume("0","income", UserHelper.getInstance(IntegralActivity.this).getSession());
		} else if (topText.getText().equals("服务券")) {
			HttpHelper.getInstance(IntegralActivity.this, 0).getResume("1","income", UserHelper.getInstance(IntegralActivity.this).getSession());
		} else if(topText.getText().equals("我的预存款")){
			// Deposit mode relabels the header and both tabs, and uses flag 1 for the log request.
			integral_top_text.setText("预存款途径");
			HttpHelper.getInstance(IntegralActivity.this, 1).getPd();
			integral_input.setText("明细列表");
			integeral_output.setText("提现列表");
		}

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.integral_input:
			// The active tab turns white and the other grey.
			integral_input.setBackgroundColor(Color.parseColor("#ffffff"));
			integeral_output.setBackgroundColor(Color.parseColor("#EBEBEB"));
			if (topText.getText().equals("消费券")) {
				HttpHelper.getInstance(IntegralActivity.this, 0).getResume("0","income", UserHelper.getInstance(IntegralActivity.this).getSession());
			} else if (topText.getText().equals("服务券")) {
				HttpHelper.getInstance(IntegralActivity.this, 0).getResume("1","income", UserHelper.getInstance(IntegralActivity.this).getSession());
			} else if(topText.getText().equals("我的预存款")){
				HttpHelper.getInstance(IntegralActivity.this, 1).getPd();
			}

			break;
		case R.id.integeral_output:
			integral_input.setBackgroundColor(Color.parseColor("#EBEBEB"));
			integeral_output.setBackgroundColor(Color.parseColor("#ffffff"));
			if (topText.getText().equals("消费券")) {
				HttpHelper.getInstance(IntegralActivity.this, 0).getResume("0","use", UserHelper.getInstance(IntegralActivity.this).getSession());
			} else if (topText.getText().equals("服务券")) {
				HttpHelper.getInstance(IntegralActivity.this, 0).getResume("1","use", UserHelper.getInstance(IntegralActivity.this).getSession());
			} else if(topText.getText().equals("我的预存款")){
				// Withdrawals use flag 2, so the reply is read from cash_list instead of log_list.
				HttpHelper.getInstance(IntegralActivity.this, 2).getPdCashList();
			}
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// Flag 0: the voucher reply is an object holding a list array and a total string.
			if (flag == 0) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
						.create();
				JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("list").getAsJsonArray();
				String total = new JsonParser().parse(t.toString()).getAsJsonObject().get("total").getAsString();
				List<Integral> mList = gson.fromJson(
						jsonArray.toString(),
						new TypeToken<List<Integral>>() {
						}.getType());

				mAdapter = new IntegralAdapter(IntegralActivity.this, mList);
				integral_listview.setAdapter(mAdapter);
				// The second line shows the sum of all item prices, e.g. "10" and "2.5" give 12.5.
				// An empty list only toasts and leaves both lines unchanged.
				if (mList.size() > 0) {
					Double money = 0.00;
					for(Integral integral:mList){
						// A price that is not a number throws NumberFormatException. Control then
						// jumps to the catch, after the adapter has already been set.
						money = money + Double.parseDouble(integral.getPrice());
					}
					integral_feng1.setText("总余额："+total);
					integral_feng2.setText("获取/使用："+money);
				}else{
					showToast(IntegralActivity.this, "您当前暂无消费券/服务券，购物可以获取哦");
				}
			}else if(flag == 1){
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
						.create();
				String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
				// The balance is read before the status check, so a reply lacking
				// data.member_info.available_predeposit ends in the catch rather than the failure
				// toast.
				String total = new JsonParser().parse(t.toString()).getAsJsonObject().get("data").getAsJsonObject().get("member_info").getAsJsonObject().get("available_predeposit").getAsString();
				if(error.equals("0")){
					// Flag 1 reads data.log_list; flag 2 reads data.cash_list in the same Pd
					// shape.
					JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("data").getAsJsonObject().get("log_list").getAsJsonArray();
					List<Pd> mList = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<List<Pd>>() {
							}.getType());
					integral_feng1.setText("总余额："+total);
					// An empty list still replaces the adapter, which clears the old rows.
					if(mList.size()<=0){
						showToast(IntegralActivity.this, "暂无数据");
					}
					pdAdapter = new PdAdapter(IntegralActivity.this, mList);
					integral_listview.setAdapter(pdAdapter);
				}else{
					 showToast(IntegralActivity.this,"获取失败");
				}
			}else if(flag == 2){
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
						.create();
				String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
				String total = new JsonParser().parse(t.toString()).getAsJsonObject().get("data").getAsJsonObject().get("member_info").getAsJsonObject().get("available_predeposit").getAsString();
				if(error.equals("0")){
					// Same steps as flag 1, but reading the withdrawal list.
					JsonArray jsonArray = new JsonParser().parse(t.toString()).getAsJsonObject().get("data").getAsJsonObject().get("cash_list").getAsJsonArray();
					List<Pd> mList = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<List<Pd>>() {
							}.getType());
					integral_feng1.setText("总余额："+total);
					if(mList.size()<=0){
						showToast(IntegralActivity.this, "暂无数据");
					}
					pdAdapter = new PdAdapter(IntegralActivity.this, mList);
					integral_listview.setAdapter(pdAdapter);
				}else{
					 showToast(IntegralActivity.this,"获取失败");
				}
			}
		} catch (Exception e) {
			// Parse errors are only printed. Whatever was set before the failing step stays on
			// screen.
			e.printStackTrace();
		}
	}

}
