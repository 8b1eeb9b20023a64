package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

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
			showToast(UserComplainActivity.this,"暂无投诉");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
