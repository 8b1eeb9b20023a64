/*
 * Shows the logged-in user's product comments in a list. onCreate sets the title, hides the right
 * button and asks HttpHelper for comments using the session from UserHelper. onHttpSuccess handles
 * a successful reply: it parses a JSON array into ProductComment objects and binds them through
 * ProductCommentAdapter, or shows a toast when the array is empty.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ProductCommentAdapter;
import com.bradano.entity.ProductComment;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserCommentActivity extends BaseActivity {
	@ViewInject(id=R.id.topText)TextView topText;
	@ViewInject(id=R.id.user_comment_listview)ListView user_comment_listview;
	@ViewInject(id=R.id.right,click="clickEvent") TextView right;
	@ViewInject(id=R.id.back,click="clickEvent") TextView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment);
		
		topText.setText("我的评论");
		right.setVisibility(View.GONE);
		
		//获取用户评论
		HttpHelper.getInstance(UserCommentActivity.this,0).getUserComment(UserHelper.getInstance(UserCommentActivity.this).getSession());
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
	
	//网络请求成功
	@Override
	public void onHttpSuccess(Object result, int flag) {
		super.onHttpSuccess(result, flag);
		try {
			// The date pattern applies to any Date fields that Gson fills while reading
			// ProductComment.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
			// A reply that is not a JSON array, such as null or an object, makes getAsJsonArray
			// throw; the catch below only prints it, so the list stays blank and no toast appears.
			JsonArray jsonArray = new JsonParser().parse(result.toString()).getAsJsonArray();
			List<ProductComment> mList = gson.fromJson(jsonArray.toString(),new TypeToken<List<ProductComment>>() {}.getType());
			if(mList.size()>0){
				ProductCommentAdapter mAdapter = new ProductCommentAdapter(UserCommentActivity.this,mList,1);
				user_comment_listview.setAdapter(mAdapter);
			}else{
				showToast(UserCommentActivity.this,"暂无评论");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
