/*
 * Sends written feedback with a star rating from one to five. The five star views are kept in a
 * list in order so change can fill the first n of them and record n as the rating, which starts at
 * 5. Submitting requires non-blank text and sends it with the rating and the session; a success
 * reply thanks the user and closes, any other reply shows the server message.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 意见反馈
 */
public class SuggetActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.suggest_content)
	EditText suggest_content;
	@ViewInject(click = "clickEvent", id = R.id.suggestion_btn)
	Button suggestion_btn;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_1)
	ImageView sugget_star_1;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_2)
	ImageView sugget_star_2;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_3)
	ImageView sugget_star_3;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_4)
	ImageView sugget_star_4;
	@ViewInject(click = "clickEvent", id = R.id.sugget_star_5)
	ImageView sugget_star_5;
	/**
	 * The stars in display order; change relies on index 0 being the first star.
	 */
	List<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Current rating sent with the feedback, 5 until a star is tapped.
	 */
	int num = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		topText.setText("意见反馈");
		right.setVisibility(View.GONE);
		imageViews.add(sugget_star_1);
		imageViews.add(sugget_star_2);
		imageViews.add(sugget_star_3);
		imageViews.add(sugget_star_4);
		imageViews.add(sugget_star_5);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.suggestion_btn:
			// Text is trimmed before the check and before sending, so whitespace alone counts as
			// empty.
			if (!suggest_content.getText().toString().trim().equals("")) {
				HttpHelper.getInstance(this, 0).suggest(suggest_content.getText().toString().trim(), num + "",
						UserHelper.getInstance(this).getSession());
			} else {
				showToast(this, "请输入内容");
			}
			break;
		case R.id.sugget_star_1:
			change(1);
			break;
		case R.id.sugget_star_2:
			change(2);
			break;
		case R.id.sugget_star_3:
			change(3);
			break;
		case R.id.sugget_star_4:
			change(4);
			break;
		case R.id.sugget_star_5:
			change(5);
			break;
		}
	}

	/**
	 * For example, change(3) fills indices 0 to 2 and empties 3 and 4, and sets num to 3.
	 */
	private void change(int stars) {
		num = stars;
		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setImageResource(i < stars ? R.drawable.appraisal_star_2 : R.drawable.appraisal_star_1);
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			if (new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString().equals("0")) {
				showToast(this, "感谢您的反馈");
				finish();
			} else {
				showToast(this, new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
