/*
 * Posts a review with a 1–5 star score for a goods item from an order. onCreate reads goods_name,
 * goods_id and order_id from the extras and collects the five star views in order so change can
 * index them. Star taps set num and redraw the stars. The publish button sends order_id, num and
 * the trimmed text with the session. onHttpSuccess reads the status field, and on "0" it returns
 * result code 1 and closes.
 */
package com.bradano.bike;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommentActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.comment_product_name)
	TextView comment_product_name;
	@ViewInject(id = R.id.comment_content)
	EditText comment_content;

	@ViewInject(id = R.id.appraisal_star_1, click = "clickEvent")
	ImageView appraisal_star_1;
	@ViewInject(id = R.id.appraisal_star_2, click = "clickEvent")
	ImageView appraisal_star_2;
	@ViewInject(id = R.id.appraisal_star_3, click = "clickEvent")
	ImageView appraisal_star_3;
	@ViewInject(id = R.id.appraisal_star_4, click = "clickEvent")
	ImageView appraisal_star_4;
	@ViewInject(id = R.id.appraisal_star_5, click = "clickEvent")
	ImageView appraisal_star_5;
	/**
	 * The five stars in left-to-right order: index i is star i+1, which change relies on.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	/**
	 * Taken from the extras and sent with the comment. It stays null when no extras were given.
	 */
	String order_id;
	String goods_id;
	int flag = 0;
	/**
	 * Current star score from 1 to 5. It starts at 5, so a review sent without touching the stars
	 * counts as five.
	 */
	int num = 5;
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		topText.setText("写评价");
		right.setText("发表");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String goods_name = bundle.getString("goods_name");
			goods_id = bundle.getString("goods_id");
			order_id = bundle.getString("order_id");
			comment_product_name.setText(goods_name);
			System.out.println(goods_id+":"+order_id);
		}
		imageViews.add(appraisal_star_1);
		imageViews.add(appraisal_star_2);
		imageViews.add(appraisal_star_3);
		imageViews.add(appraisal_star_4);
		imageViews.add(appraisal_star_5);

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Empty or whitespace-only text is rejected locally, and no request is made.
			if (!comment_content.getText().toString().trim().equals("")) {
				HttpHelper.getInstance(CommentActivity.this, 0).comment(
						order_id,
						num + "",
						comment_content.getText().toString().trim(),
						UserHelper.getInstance(CommentActivity.this)
								.getSession());
			} else {
				showToast(this, "请填写评价内容!");
			}
			break;
		case R.id.appraisal_star_1:
			change(1);
			break;
		case R.id.appraisal_star_2:
			change(2);
			break;
		case R.id.appraisal_star_3:
			change(3);
			break;
		case R.id.appraisal_star_4:
			change(4);
			break;
		case R.id.appraisal_star_5:
			change(5);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Every star is reset to appraisal_star_1, then the first stars views get appraisal_star_2.
	 * For example, change(3) marks indexes 0–2 and leaves 3–4 reset.
	 */
	private void change(int stars) {
		num = stars;
		for (ImageView imageView : imageViews) {
			imageView.setImageResource(R.drawable.appraisal_star_1);
		}
		for (int i = 0; i < stars; i++) {
			imageViews.get(i).setImageResource(R.drawable.appraisal_star_2);
		}
	}

	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		System.out.println(t.toString());
		
		try {
			String error;
			// the response carries its status either as "error" or as "err"
			if (new JsonParser().parse(t.toString()).getAsJsonObject()
					.toString().contains("error")) {
				error = new JsonParser().parse(t.toString()).getAsJsonObject()
						.get("error").getAsString();
			} else {
				error = new JsonParser().parse(t.toString()).getAsJsonObject()
						.get("err").getAsString();
			}
			// Status "0" means the review was stored, and result code 1 tells the caller so. Any
			// other status is shown as an already-reviewed order.
			if (error.equals("0")) {
				showToast(CommentActivity.this, "评论成功!");
				setResult(1);
				finish();
			} else {
				showToast(this,"你已评论过订单!");
			}

		} catch (Exception e) {
			// A body that is not a JSON object, or that lacks the chosen field, lands here and is
			// reported as a failure.
			e.printStackTrace();
			showToast(this,"评论失败!");
		}

	}

}
