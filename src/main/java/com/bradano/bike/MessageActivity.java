/*
 * Shows the message screen: onCreate loads the message layout and sets its title, and taps on the
 * back and right views are passed to clickEvent, where back closes the activity.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bradano.adapter.MessageAdapter;
import com.bradano.entity.Message;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class MessageActivity extends BaseActivity {

	/**
	 * The click attribute names the method that receives this view's taps.
	 */
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.no_message)
	View no_message;
	@ViewInject(id = R.id.have_message)
	View have_message;
	@ViewInject(id = R.id.message_listview)
	SwipeListView message_listview;
	
	List<Message> messages = new ArrayList<Message>();
	MessageAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		// Runs after setContentView, once the layout's views exist.
		topText.setText("信息");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.address_manage_new:
			openActivity(NewAddressActivity.class);
			break;
		case R.id.back:
			finish();
			break;
		// Other ids, including right, do nothing.
		default:
			break;
		}
	}
}
