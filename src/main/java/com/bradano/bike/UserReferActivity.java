/*
 * Lists the user's inquiries and opens a product page when one is tapped. onCreate requests them
 * with a null first argument and the session. onHttpSuccess replaces mList with parsed Refer
 * objects and binds them through ReferAdapter. listItemClick reads the goods id from mList at the
 * tapped position, so mList must stay the same list the adapter shows. A literal "null" reply or
 * an empty array shows a toast instead.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ReferAdapter;
import com.bradano.entity.Refer;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserReferActivity extends BaseActivity {
	@ViewInject(id=R.id.topText)TextView topText;
	@ViewInject(id=R.id.user_refer_listview,itemClick="listItemClick")ListView user_refer_listview;
	@ViewInject(id=R.id.right,click="clickEvent") TextView right;
	@ViewInject(id=R.id.back,click="clickEvent") TextView back;
	/**
	 * Starts empty and is replaced as a whole by each parsed reply; tap positions index straight
	 * into it.
	 */
	List<Refer> mList = new ArrayList<Refer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_refer);
		
		topText.setText("我的咨询");
		right.setVisibility(View.GONE);
		
		//获取用户咨询
		HttpHelper.getInstance(UserReferActivity.this,0).getUserRefer(null,UserHelper.getInstance(UserReferActivity.this).getSession());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	
	//列表点击事件
	public void listItemClick(AdapterView<?> lisView, View view, int position, long id){
		Bundle bundle = new Bundle();
		// The tapped entry's goods id goes to ProductDetailActivity under the bundle key "key".
		bundle.putString("key", mList.get(position).getGoods_id());
		openActivity(ProductDetailActivity.class,bundle);
	}
		
	//网络请求成功
	@Override
	public void onHttpSuccess(Object result, int flag) {
		super.onHttpSuccess(result, flag);
		System.out.println(result.toString());
		// A JSON null reply is caught here by its text, because getAsJsonArray would throw on it.
		if(!result.toString().equals("null")){
			try {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
				JsonArray jsonArray = new JsonParser().parse(result.toString()).getAsJsonArray();
				// mList is reassigned only after parsing succeeds, so a failed parse keeps the
				// previous list and adapter.
				mList = gson.fromJson(jsonArray.toString(),new TypeToken<List<Refer>>() {}.getType());
				if(mList.size()>0){
					ReferAdapter mAdapter = new ReferAdapter(UserReferActivity.this,mList);
					user_refer_listview.setAdapter(mAdapter);
				}else{
					showToast(UserReferActivity.this,"暂无咨询");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			showToast(UserReferActivity.this,"暂无咨询");
		}
		
	}
}
