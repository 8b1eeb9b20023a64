/*
 * Lists the user's complaints. onCreate requests them with the session from UserHelper.
 * onHttpSuccess prints the raw reply and parses it as a list of string maps. It adds two display
 * keys to each map and binds the list to the platform two-line item through SimpleAdapter. Unlike
 * an early return, the adapter is set even when the list is empty, and a toast then says there are
 * no complaints.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserComplainActivity extends BaseActivity {
	@ViewInject(id=R.id.topText)TextView topText;
	@ViewInject(id=R.id.user_complain_listview)ListView user_complain_listview;
	@ViewInject(id=R.id.right,click="clickEvent") TextView right;
	@ViewInject(id=R.id.back,click="clickEvent") TextView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_complain);
		
		topText.setText("我的投诉");
		right.setVisibility(View.GONE);
		
		//获取用户投诉
		HttpHelper.getInstance(UserComplainActivity.this,0).getUserComplain(UserHelper.getInstance(UserComplainActivity.this).getSession());
	}
	
	//点击事件
	public void clickEvent(View v){
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.right:
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//网络请求成功
	@Override
	public void onHttpSuccess(Object result, int flag) {
		super.onHttpSuccess(result, flag);
		System.out.println(result.toString());
		try {
			// 商品名称, 投诉主题, 内容, 状态
			List<Map<String, String>> complains = new Gson().fromJson(result.toString(), new TypeToken<List<Map<String, String>>>() {
			}.getType());
			for (Map<String, String> complain : complains) {
				// A missing key joins as the text "null", so goods_name "Bike" with no
				// complain_state shows "Bike  null".
				complain.put("title", complain.get("goods_name") + "  " + complain.get("complain_state"));
				complain.put("text", complain.get("complain_subject") + "：" + complain.get("complain_content"));
			}
			// The key order title, text must match the id order text1, text2, which puts the title
			// on the first line.
			user_complain_listview.setAdapter(new SimpleAdapter(this, complains, android.R.layout.simple_list_item_2,
					new String[] { "title", "text" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			if (complains.isEmpty()) {
				showToast(UserComplainActivity.this,"暂无投诉");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
