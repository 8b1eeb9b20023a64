/*
 * Runs keyword searches and keeps a search history in private preferences named "search". The
 * history is one newline-joined string under "history"; showHistory splits it into the list that
 * backs the history ListView and hides the history area when it is empty. A search from the button
 * or a history row stores the trimmed keywords and sends a request, and only a reply that parses
 * as a goods list moves the keyword to the front of the history and opens the product list.
 */
package com.bradano.bike;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Goods;
import com.bradano.http.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索: 关键字和搜索历史
 */
public class SearchActivity extends BaseActivity {
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.filter_edit)
	EditText filter_edit;
	@ViewInject(id = R.id.category_search, click = "clickEvent")
	TextView category_search;
	@ViewInject(id = R.id.search_history_view)
	View search_history_view;
	@ViewInject(id = R.id.search_listview, itemClick = "listItemClick")
	ListView search_listview;
	@ViewInject(id = R.id.search_history_bottom, click = "clickEvent")
	TextView search_history_bottom;
	List<String> history = new ArrayList<String>();
	SharedPreferences preferences;
	/**
	 * Keywords of the last search sent, read back when its reply arrives.
	 */
	String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		preferences = getSharedPreferences("search", MODE_PRIVATE);
		showHistory();
	}

	private void showHistory() {
		history.clear();
		// Splitting an empty stored string yields one empty piece, which is skipped, so no history
		// gives an empty list.
		for (String s : preferences.getString("history", "").split("\n")) {
			if (!s.equals("")) {
				history.add(s);
			}
		}
		search_history_view.setVisibility(history.size() > 0 ? View.VISIBLE : View.GONE);
		search_listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history));
	}

	private void search(String text) {
		keywords = text.trim();
		// Input that is blank after trimming is rejected before any request is made.
		if (keywords.equals("")) {
			showToast(this, "请输入搜索关键字");
			return;
		}
		HttpHelper.getInstance(this, 0).search(keywords);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.category_search:
			search(filter_edit.getText().toString());
			break;
		case R.id.search_history_bottom:
			// Removing the key clears all history; showHistory then hides the section.
			preferences.edit().remove("history").commit();
			showHistory();
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position, long arg3) {
		// The edit box is filled with the tapped entry so it shows what was searched.
		filter_edit.setText(history.get(position));
		search(history.get(position));
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
			// If this parse throws, the history is left unchanged and no list screen opens.
			ArrayList<Goods> map = gson.fromJson(t.toString(), new TypeToken<ArrayList<Goods>>() {
			}.getType());
			// Remove then insert at 0 keeps one copy per keyword with the newest first, e.g.
			// history [a, b] searched for b becomes [b, a].
			history.remove(keywords);
			history.add(0, keywords);
			preferences.edit().putString("history", TextUtils.join("\n", history)).commit();
			showHistory();
			Bundle bundle = new Bundle();
			// code "search" plus keywords tell the list screen that these results came from a
			// search.
			bundle.putString("code", "search");
			bundle.putString("title", keywords);
			bundle.putString("keywords", keywords);
			bundle.putSerializable("map", map);
			openActivity(ProductListActivity.class, bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
