/*
 * Shows the reviews of one product, whose id comes from the launching intent's "goods_id" extra,
 * and lets the user filter them into all, good, normal or bad tabs. onCreate and each tab tap in
 * clickEvent call HttpHelper.getProductComment with the stored goods_id and a filter code. The
 * JSON reply reaches onHttpSuccess, which fills the four count labels and rebuilds the list
 * adapter. goods_id is set once in onCreate and reused by every later tab request, while mList is
 * replaced on each reply.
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
import com.bradano.adapter.ProductCommentAdapter;
import com.bradano.entity.ProductComment;
import com.bradano.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 商品评价
 * 
 */
public class ProductCommentActivity extends BaseActivity {

	/**
	 * Count labels for the four tabs; onHttpSuccess fills them from the reply's all, good, normal
	 * and bad fields.
	 */
	@ViewInject(id = R.id.comment_all_number)
	TextView comment_all_number;
	@ViewInject(id = R.id.comment_good_number)
	TextView comment_good_number;
	@ViewInject(id = R.id.comment_nomral_number)
	TextView comment_nomral_number;
	@ViewInject(id = R.id.comment_bad_number)
	TextView comment_bad_number;
	
	/**
	 * The click attribute routes taps on these tabs, and on back and right, to clickEvent.
	 */
	@ViewInject(click="clickEvent",id = R.id.comment_all)
	TextView comment_all;
	@ViewInject(click="clickEvent",id = R.id.comment_good)
	TextView comment_good;
	@ViewInject(click="clickEvent",id = R.id.comment_nomral)
	TextView comment_nomral;
	@ViewInject(click="clickEvent",id = R.id.comment_bad)
	TextView comment_bad;
	

	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.product_comment_listview)
	ListView product_comment_listview;

	/**
	 * Stays null when the intent has no extras, and is then passed as null to every tab request.
	 */
	String goods_id=null;
//data 参数为goods_id

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_comment);
		topText.setText("商品评价");
		right.setVisibility(View.GONE);

		// The first request for all reviews is sent only when extras exist; otherwise the list
		// stays empty until a tab is tapped.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			goods_id = extras.getString("goods_id");
			HttpHelper.getInstance(ProductCommentActivity.this, 0).getProductComment(goods_id, "all");
		}
		
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		// Each tab case colours its own label blue and the other three grey, so the highlight
		// follows the last tap; for example, tapping the bad tab requests code "3".
		case R.id.comment_all://all:所有  1：好评 2：中评 3：差评
			comment_all.setTextColor(Color.parseColor("#22B4FF"));
			comment_good.setTextColor(Color.parseColor("#666666"));
			comment_nomral.setTextColor(Color.parseColor("#666666"));
			comment_bad.setTextColor(Color.parseColor("#666666"));
			
			
			HttpHelper.getInstance(ProductCommentActivity.this, 0).getProductComment(goods_id, "all");

			break;
		case R.id.comment_good://all:所有  1：好评 2：中评 3：差评
			comment_all.setTextColor(Color.parseColor("#666666"));
			comment_good.setTextColor(Color.parseColor("#22B4FF"));
			comment_nomral.setTextColor(Color.parseColor("#666666"));
			comment_bad.setTextColor(Color.parseColor("#666666"));
			
			HttpHelper.getInstance(ProductCommentActivity.this, 0).getProductComment(goods_id, "1");
			
			break;
		case R.id.comment_nomral://all:所有  1：好评 2：中评 3：差评
			
			comment_all.setTextColor(Color.parseColor("#666666"));
			comment_good.setTextColor(Color.parseColor("#666666"));
			comment_nomral.setTextColor(Color.parseColor("#22B4FF"));
			comment_bad.setTextColor(Color.parseColor("#666666"));
			
			HttpHelper.getInstance(ProductCommentActivity.this, 0).getProductComment(goods_id, "2");
			break;
		case R.id.comment_bad://all:所有  1：好评 2：中评 3：差评
			
			comment_all.setTextColor(Color.parseColor("#666666"));
			comment_good.setTextColor(Color.parseColor("#666666"));
			comment_nomral.setTextColor(Color.parseColor("#666666"));
			comment_bad.setTextColor(Color.parseColor("#22B4FF"));
			
			HttpHelper.getInstance(ProductCommentActivity.this, 0).getProductComment(goods_id, "3");
			
			break;

		// Closes this screen and returns to the previous one.
		case R.id.back:
			this.finish();
			break;
		}
	}

	/**
	 * Holds only the latest reply's comments, since each success assigns a new list rather than
	 * appending.
	 */
	List<ProductComment> mList = new ArrayList<ProductComment>();
	/**
	 * The flag is not checked, so every success reply is parsed as a review reply: an object with
	 * a content array and all, good, normal and bad fields. A missing field throws before any
	 * label changes.
	 */
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// "hh" is the 12-hour field, so comment times in the content array are read on a
			// 12-hour clock.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
					.create();
			JsonArray mJsonArray = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("content").getAsJsonArray(); //评论内容
			
			// The count is shown in brackets, so an all value of "12" appears as "(12)".
			String all = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("all").getAsString();
			
			String good = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("good").getAsString();
			String normal = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("normal").getAsString();
			String bad = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("bad").getAsString();

			mList = gson.fromJson(mJsonArray.toString(),
					new TypeToken<List<ProductComment>>() {
					}.getType());

			//操作UI界面
			comment_all_number.setText("("+all+")");
			comment_good_number.setText("("+good+")");
			comment_nomral_number.setText("("+normal+")");
			comment_bad_number.setText("("+bad+")");
				
			// An empty result sets a null adapter, so rows from the previous filter are cleared
			// before the toast appears.
			if (mList.size() > 0) {
				ProductCommentAdapter mAdapter = new ProductCommentAdapter(ProductCommentActivity.this, mList, 0);
				product_comment_listview.setAdapter(mAdapter);
			}else{
				product_comment_listview.setAdapter(null);
				showToast(ProductCommentActivity.this, "暂无评论");
			}
		} catch (Exception e) {
			// Parse or UI failures are only logged, leaving the screen as it was before the reply.
			e.printStackTrace();
		}
	}
}
