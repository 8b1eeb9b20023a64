/*
 * Shows one service shop from a Pois extra under three tabs: shop info, service prices and user
 * reviews. The contact fields are filled from the Pois directly, the first tab is selected, and
 * the shop's prices and comments are requested by member id. select takes the tab number 1 to 3
 * and sets each label's colour, its underline and its content panel from that number. The reply
 * fills the price grid and the comment list, and each empty-state label is hidden only when its
 * data is non-empty.
 */
package com.bradano.bike;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CommentAdapter;
import com.bradano.adapter.ShopPriceAdapter;
import com.bradano.entity.Comment;
import com.bradano.entity.Pois;
import com.bradano.entity.ShopPrice;
import com.bradano.http.HttpHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 服务店详情: 商家信息, 服务价格, 用户评价
 */
public class ShopMessageActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent", id = R.id.shop_message_content)
	TextView shop_message_content;
	@ViewInject(click = "clickEvent", id = R.id.shop_message_parameter)
	TextView shop_message_parameter;
	@ViewInject(click = "clickEvent", id = R.id.shop_message_saidian)
	TextView shop_message_saidian;
	@ViewInject(id = R.id.shop_message_view1)
	View shop_message_view1;
	@ViewInject(id = R.id.shop_message_view2)
	View shop_message_view2;
	@ViewInject(id = R.id.shop_message_view3)
	View shop_message_view3;
	@ViewInject(id = R.id.shop_box)
	View shop_box;
	@ViewInject(id = R.id.shop_detail_name)
	TextView shop_detail_name;
	@ViewInject(id = R.id.shop_contacts)
	TextView shop_contacts;
	@ViewInject(id = R.id.shop_company_address)
	TextView shop_company_address;
	@ViewInject(id = R.id.shop_company_phone)
	TextView shop_company_phone;
	@ViewInject(id = R.id.shop_message_grid_view)
	View shop_message_grid_view;
	@ViewInject(id = R.id.shop_message_comment_gridview)
	GridView shop_message_comment_gridview;
	@ViewInject(id = R.id.gridview_no_comment)
	TextView gridview_no_comment;
	@ViewInject(id = R.id.shop_message_comment_view)
	View shop_message_comment_view;
	@ViewInject(id = R.id.shop_message_comment_listview)
	ListView shop_message_comment_listview;
	@ViewInject(id = R.id.no_comment)
	TextView no_comment;

	Pois pois;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_message);
		topText.setText("服务店");
		right.setVisibility(View.GONE);

		// The extras must carry a Pois under "pois"; every field below and the request read from
		// it.
		pois = (Pois) getIntent().getExtras().getSerializable("pois");
		shop_detail_name.setText(pois.getTitle());
		shop_contacts.setText("联系人：" + pois.getContact_name());
		shop_company_address.setText("地址：" + pois.getAddress());
		shop_company_phone.setText("联系电话：" + pois.getPhone());
		// Tab 1 is shown first, before the request returns.
		select(1);

		HttpHelper.getInstance(this, 0).getShopMessage(pois.getMember_id());
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.shop_message_content:// 商家信息
			select(1);
			break;
		case R.id.shop_message_parameter:// 服务价格
			select(2);
			break;
		case R.id.shop_message_saidian:// 用户评价
			select(3);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the chosen tab in blue and greys the others, showing only its underline and
	 * panel; a value outside 1 to 3 hides every panel.
	 */
	private void select(int i) {// 切换标签
		shop_message_content.setTextColor(Color.parseColor(i == 1 ? "#22B4FF" : "#6D7079"));
		shop_message_parameter.setTextColor(Color.parseColor(i == 2 ? "#22B4FF" : "#6D7079"));
		shop_message_saidian.setTextColor(Color.parseColor(i == 3 ? "#22B4FF" : "#6D7079"));
		shop_message_view1.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		shop_message_view2.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
		shop_message_view3.setVisibility(i == 3 ? View.VISIBLE : View.GONE);
		shop_box.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		shop_message_grid_view.setVisibility(i == 2 ? View.VISIBLE : View.GONE);
		shop_message_comment_view.setVisibility(i == 3 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			Gson gson = new Gson();
			JsonObject object = new JsonParser().parse(t.toString()).getAsJsonObject();
			// Read into a LinkedHashMap so the price groups keep the order they have in the reply.
			Map<String, List<ShopPrice>> prices = gson.fromJson(object.get("price"),
					new TypeToken<LinkedHashMap<String, List<ShopPrice>>>() {
					}.getType());
			List<Comment> comments = gson.fromJson(object.get("comment"), new TypeToken<List<Comment>>() {
			}.getType());
			// A missing or empty price map leaves the no-data label visible.
			if (prices != null && prices.size() > 0) {
				shop_message_comment_gridview.setAdapter(new ShopPriceAdapter(this, prices));
				gridview_no_comment.setVisibility(View.GONE);
			}
			// The no-comment label stays visible when the list is empty.
			if (comments.size() > 0) {
				shop_message_comment_listview.setAdapter(new CommentAdapter(this, comments));
				no_comment.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
