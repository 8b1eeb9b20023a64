/*
 * Lets the user pick one option, either one value of a goods attribute or one brand, and hands the
 * updated set back to the caller. onCreate picks the mode by whether the "attrs" extra is present,
 * and otherwise reads a "brand" map. Keys are copied in the map's iteration order so a tapped
 * position can be turned back into a map key. A tap clears every entry's checked flag to "0" and
 * sets the chosen one to "1". Submit returns the object with result code 1 for attrs or 2 for
 * brands.
 */
package com.bradano.bike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bradano.adapter.GoodsSelectAdapter;
import com.bradano.entity.Attrs;
import com.bradano.entity.Brand;
import com.bradano.entity.Values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class GoodsSelectActivity extends BaseActivity {
	@ViewInject(id = R.id.goods_select_listview, itemClick = "listItemClick")
	ListView goods_select_listview;
	@ViewInject(id = R.id.goods_select_top_name)
	TextView goods_select_top_name;
	@ViewInject(id = R.id.goods_select_submit, click = "clickEvent")
	Button goods_select_submit;
	/**
	 * Non-null means attribute mode; each method branches on it.
	 */
	Attrs attrs = null;
	GoodsSelectAdapter mAdapter;
	Map<String, Brand> brandMap;
	/**
	 * A tapped position p is resolved as keyList.get(p), so this order must agree with the
	 * adapter's rows.
	 */
	List<String> keyList = new ArrayList<String>();
	List<String> brandKeyList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_attr);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			attrs = (Attrs) bundle.getSerializable("attrs");
			if (attrs != null) {
				goods_select_top_name.setText(attrs.getName());
				mAdapter = new GoodsSelectAdapter(GoodsSelectActivity.this,
						attrs.getValue(), null);
				goods_select_listview.setAdapter(mAdapter);
				for (String string : attrs.getValue().keySet()) {
					keyList.add(string);
				}
			} else {
				goods_select_top_name.setText("品牌");
				// Unchecked cast of the serialized extra into the brand map that brand mode works
				// on.
				brandMap = (Map<String, Brand>) bundle.getSerializable("brand");
				mAdapter = new GoodsSelectAdapter(GoodsSelectActivity.this,
						null, brandMap);
				goods_select_listview.setAdapter(mAdapter);
				for (String string : brandMap.keySet()) {
					brandKeyList.add(string);
				}
			}
		}
	}
	
	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {

		if (attrs != null) {
			// Single choice: all flags are reset before the tapped one is set. Tapping position 2
			// leaves only the third key at "1".
			for (Values values : attrs.getValue().values()) {
				values.setChecked("0");
			}
			attrs.getValue().get(keyList.get(position)).setChecked("1");
			// The adapter was built on this same map, so a refresh shows the new choice.
			mAdapter.notifyDataSetChanged();
		} else {
			for (Brand brand : brandMap.values()) {
				brand.setChecked("0");
			}
			brandMap.get(brandKeyList.get(position)).setChecked("1");
			mAdapter.notifyDataSetChanged();
		}

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.goods_select_submit:
			if (attrs != null) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The whole Attrs object is returned with its updated flags, and the caller tells
				// the modes apart by result code.
				bundle.putSerializable("attrs", attrs);
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast lets the Map-typed field go through putSerializable.
				bundle.putSerializable("brand", (Serializable) brandMap);
				intent.putExtras(bundle);
				setResult(2, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
