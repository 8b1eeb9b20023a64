/*
 * Lets a user rate a service shop on three five-star rows and post a text review. onCreate puts
 * each row's five star images into a list in display order and reads rec_id, member_id and title
 * from the launching intent. Star taps go through clickEvent to change1, change2 or change3, which
 * store the chosen count and redraw that row. The post button sends the three counts, the trimmed
 * text and the user session through HttpHelper, and onHttpSuccess reads the JSON reply to either
 * finish or show the server's message.
 */
package com.bradano.bike;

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

public class ShopCommentActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.taidu_image_1)
	ImageView taidu_image_1;
	@ViewInject(click = "clickEvent", id = R.id.taidu_image_2)
	ImageView taidu_image_2;
	@ViewInject(click = "clickEvent", id = R.id.taidu_image_3)
	ImageView taidu_image_3;
	@ViewInject(click = "clickEvent", id = R.id.taidu_image_4)
	ImageView taidu_image_4;
	@ViewInject(click = "clickEvent", id = R.id.taidu_image_5)
	ImageView taidu_image_5;
	@ViewInject(click = "clickEvent", id = R.id.jishu_image_1)
	ImageView jishu_image_1;
	@ViewInject(click = "clickEvent", id = R.id.jishu_image_2)
	ImageView jishu_image_2;
	@ViewInject(click = "clickEvent", id = R.id.jishu_image_3)
	ImageView jishu_image_3;
	@ViewInject(click = "clickEvent", id = R.id.jishu_image_4)
	ImageView jishu_image_4;
	@ViewInject(click = "clickEvent", id = R.id.jishu_image_5)
	ImageView jishu_image_5;
	@ViewInject(click = "clickEvent", id = R.id.shudu_image_1)
	ImageView shudu_image_1;
	@ViewInject(click = "clickEvent", id = R.id.shudu_image_2)
	ImageView shudu_image_2;
	@ViewInject(click = "clickEvent", id = R.id.shudu_image_3)
	ImageView shudu_image_3;
	@ViewInject(click = "clickEvent", id = R.id.shudu_image_4)
	ImageView shudu_image_4;
	@ViewInject(click = "clickEvent", id = R.id.shudu_image_5)
	ImageView shudu_image_5;
	@ViewInject(id = R.id.comment_edit)
	EditText comment_edit;
	@ViewInject(id = R.id.shop_name_comment)
	TextView shop_name_comment;
	/**
	 * Each list holds one row's star images, with index 0 being the first star; the change methods
	 * depend on this order to light stars from the left.
	 */
	List<ImageView> imageViews1 = new ArrayList<ImageView>();
	List<ImageView> imageViews2 = new ArrayList<ImageView>();
	List<ImageView> imageViews3 = new ArrayList<ImageView>();
	/**
	 * Current star count per row, kept between 1 and 5 by the click handlers; it starts at 5, so a
	 * row the user never taps is sent as 5.
	 */
	int number1 = 5;
	int number2 = 5;
	int number3 = 5;
	String rec_id = null;
	String member_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_comment);
		topText.setText("服务店评价");
		right.setText("发表");
		right.setVisibility(View.VISIBLE);
		// The five null placeholders give the list a size of five so the set calls below can fill
		// it by index; calling set on an empty list would throw.
		imageViews1.add(null);
		imageViews1.add(null);
		imageViews1.add(null);
		imageViews1.add(null);
		imageViews1.add(null);
		imageViews1.set(0, taidu_image_1);
		imageViews1.set(1, taidu_image_2);
		imageViews1.set(2, taidu_image_3);
		imageViews1.set(3, taidu_image_4);
		imageViews1.set(4, taidu_image_5);

		imageViews2.add(null);
		imageViews2.add(null);
		imageViews2.add(null);
		imageViews2.add(null);
		imageViews2.add(null);
		imageViews2.set(0, jishu_image_1);
		imageViews2.set(1, jishu_image_2);
		imageViews2.set(2, jishu_image_3);
		imageViews2.set(3, jishu_image_4);
		imageViews2.set(4, jishu_image_5);

		imageViews3.add(null);
		imageViews3.add(null);
		imageViews3.add(null);
		imageViews3.add(null);
		imageViews3.add(null);
		imageViews3.set(0, shudu_image_1);
		imageViews3.set(1, shudu_image_2);
		imageViews3.set(2, shudu_image_3);
		imageViews3.set(3, shudu_image_4);
		imageViews3.set(4, shudu_image_5);

		// With no extras, rec_id and member_id stay null and are sent as null; the shop title is
		// shown only when rec_id is present.
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			rec_id = extras.getString("rec_id");
			member_id = extras.getString("member_id");
			if (null != rec_id) {
				shop_name_comment.setText(extras.getString("title"));
			}
		}
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Text that is only whitespace counts as empty and shows a prompt instead of sending.
			// The counts are sent as strings, so a count of 3 becomes "3".
			if (!comment_edit.getText().toString().trim().equals("")) {
				HttpHelper.getInstance(this, 0).shopComment(rec_id, number1 + "", number2 + "", number3 + "", comment_edit.getText().toString().trim(), member_id, UserHelper.getInstance(ShopCommentActivity.this).getSession());
			} else {
				showToast(ShopCommentActivity.this, "请输入评价内容");
			}
			break;
		case R.id.back:
			finish();
			break;
		// Each star id passes its 1-based position, which becomes that row's new count.
		case R.id.taidu_image_1:
			change1(1);
			break;
		case R.id.taidu_image_2:
			change1(2);
			break;
		case R.id.taidu_image_3:
			change1(3);
			break;
		case R.id.taidu_image_4:
			change1(4);
			break;
		case R.id.taidu_image_5:
			change1(5);
			break;
		case R.id.jishu_image_1:
			change2(1);
			break;
		case R.id.jishu_image_2:
			change2(2);
			break;
		case R.id.jishu_image_3:
			change2(3);
			break;
		case R.id.jishu_image_4:
			change2(4);
			break;
		case R.id.jishu_image_5:
			change2(5);
			break;
		case R.id.shudu_image_1:
			change3(1);
			break;
		case R.id.shudu_image_2:
			change3(2);
			break;
		case R.id.shudu_image_3:
			change3(3);
			break;
		case R.id.shudu_image_4:
			change3(4);
			break;
		case R.id.shudu_image_5:
			change3(5);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// An empty reply is ignored. An "error" value of "0" shows a toast, sets result code 1
			// and closes the screen; any other value shows the reply's "message". If parsing fails
			// or a field is missing, the exception is only printed and no toast appears.
			if (!t.toString().equals("")) {
				if (new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString().equals("0")) {
					showToast(ShopCommentActivity.this, "评价成功");
					setResult(1);
					finish();
				} else {
					String msg = new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString();
					showToast(ShopCommentActivity.this, msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears all five stars, then lights the first num. For example, num 3 sets indices 0 to 2 to
	 * star_good and leaves 3 and 4 as star_null. A num above 5 would throw, but clickEvent only
	 * passes 1 to 5.
	 */
	private void change1(int num) {
		number1 = num;
		for (ImageView image : imageViews1) {
			image.setImageResource(R.drawable.star_null);
		}
		for (int i = 0; i < number1; i++) {
			imageViews1.get(i).setImageResource(R.drawable.star_good);
		}
	}

	/**
	 * Same clear-then-fill redraw as change1, for the second row and number2.
	 */
	private void change2(int num) {
		number2 = num;
		for (ImageView image : imageViews2) {
			image.setImageResource(R.drawable.star_null);
		}
		for (int i = 0; i < number2; i++) {
			imageViews2.get(i).setImageResource(R.drawable.star_good);
		}
	}

	/**
	 * Same clear-then-fill redraw as change1, for the third row and number3.
	 */
	private void change3(int num) {
		number3 = num;
		for (ImageView image : imageViews3) {
			image.setImageResource(R.drawable.star_null);
		}
		for (int i = 0; i < number3; i++) {
			imageViews3.get(i).setImageResource(R.drawable.star_good);
		}
	}

	/**
	 * These lifecycle overrides only call the superclass and add no behaviour.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
