/*
 * Shows the Goods rows stored locally through FinalDb as a browsing history. onCreate loads every
 * stored row and shows either the list or the empty-state view. Tapping a row opens
 * ProductDetailActivity with that row's goods id under "key". The right-hand button deletes all
 * Goods rows and switches back to the empty view, while back closes the screen.
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.HistoryAdapter;
import com.bradano.entity.Goods;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class HistoryActivity extends BaseActivity{
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id= R.id.history_view)
	View history_view;
	@ViewInject(id= R.id.history_listview, itemClick="listItemClick")
	ListView history_listview;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	HistoryAdapter mAdapter;
	FinalDb finalDb;
	/**
	 * Holds the rows behind the list; listItemClick looks up the tapped row here by position.
	 */
	List<Goods> mList = new ArrayList<Goods>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		topText.setText("浏览历史");
		right.setVisibility(View.VISIBLE);
		right.setText("清空");
		finalDb = FinalDb.create(HistoryActivity.this);
		mList = finalDb.findAll(Goods.class);
		// An empty table shows history_view instead of the list, and mAdapter stays null in that
		// case.
		if(mList.size()>0){
			history_view.setVisibility(View.GONE);
			history_listview.setVisibility(View.VISIBLE);
			mAdapter = new HistoryAdapter(HistoryActivity.this, mList);
			history_listview.setAdapter(mAdapter);
		}else{
			history_view.setVisibility(View.VISIBLE);
			history_listview.setVisibility(View.GONE);
		}
	}
	
	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {
		Bundle bundle= new Bundle();
		// The position matches mList because the adapter was built from this same list.
		bundle.putString("key", mList.get(position).getGoods_id());
		openActivity(ProductDetailActivity.class, bundle);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// After the table is emptied, removing the adapter and hiding the list leaves no rows
			// on screen to tap.
			finalDb.deleteAll(Goods.class);
			history_listview.setAdapter(null);
			history_view.setVisibility(View.VISIBLE);
			history_listview.setVisibility(View.GONE);
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
