/*
 * Provides a product-filter panel for one category id given to the constructor. On view creation
 * it fetches the category's attribute and brand options, lists the attributes, and unlocks the
 * product list's drawer only when attributes exist. Tapping an attribute or the brand row opens
 * GoodsSelectActivity for a result. The returned choices are written back into the shared maps,
 * and the checked value ids are joined into filter_attr. The confirm button broadcasts the filter
 * and brand id, and clear resets every checked flag. Checked state is kept as the strings "1" and
 * "0".
 */
package com.bradano.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.SelectAdapter;
import com.bradano.bike.GoodsSelectActivity;
import com.bradano.bike.ProductListActivity;
import com.bradano.bike.R;
import com.bradano.entity.Attrs;
import com.bradano.entity.Brand;
import com.bradano.entity.Values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The lint check is suppressed because the category id arrives through a constructor argument
 * instead of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class MenuFragment extends Fragment {
	@ViewInject(click = "clickEvent", id = R.id.product_right_clear)
	Button product_right_clear;
	@ViewInject(click = "clickEvent", id = R.id.product_menu_check)
	Button product_menu_check;
	@ViewInject(id = R.id.product_right_listview, itemClick = "listItemClick")
	ListView product_right_listview;
	SelectAdapter mAdapter;
	/**
	 * Attribute groups from "attr_array"; keyList turns a list position into a key of this map.
	 */
	Map<String, Attrs> map = new LinkedHashMap<String, Attrs>();
	Map<String, Brand> brandMap = new LinkedHashMap<String, Brand>();
	List<String> keyList = new ArrayList<String>();
	/**
	 * Toggles only the image of goods_select_jifen between two drawables.
	 */
	int flag = 0;
	@ViewInject(click = "clickEvent", id = R.id.brand_view)
	View brand_view;
	@ViewInject(click = "clickEvent", id = R.id.goods_select_jifen)
	ImageView goods_select_jifen;
	@ViewInject(id = R.id.brand_name)
	TextView brand_name;
	/**
	 * Null means no attribute filter; otherwise it holds the checked value ids joined by "_".
	 */
	StringBuffer filter_attr = null;
	/**
	 * Id of the chosen brand; null until a brand is picked or after clear.
	 */
	String b_id = null;
	String id = null;

	public MenuFragment(String ids) {
		super();
		id = ids;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View menuView = inflater.inflate(R.layout.product_right, null);
		FinalActivity.initInjectedView(this, menuView);
		// The options are fetched again each time the view is created.
		getData(id);
		return menuView;
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.product_right_clear:
			// Clear sets every attribute value and brand to "0", forgets the brand name, id and
			// filter string, and redraws the list.
			if (map != null) {
				for (Attrs attrs : map.values()) {
					for (Values values : attrs.getValue().values()) {
						values.setChecked("0");
					}
				}
			}

			if (brandMap != null) {

				for (Brand brand : brandMap.values()) {
					brand.setChecked("0");
				}
				brand_name.setText("");
				b_id = null;
			}
			filter_attr = null;
			mAdapter.notifyDataSetChanged();

			break;
		case R.id.product_menu_check:
			// 发送广播

			Intent intent = new Intent();
			// A null filter is sent as an empty string, while b_id may go out as null. Receivers
			// listen for the action "product".
			intent.putExtra("filter_attr", filter_attr == null ? "" : filter_attr.toString());
			intent.putExtra("b_id", b_id);
			intent.setAction("product");
			mActivity.sendBroadcast(intent);

			break;

		case R.id.goods_select_jifen:
			if (flag == 0) {
				goods_select_jifen
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				flag = 1;
			} else {
				goods_select_jifen
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				flag = 0;
			}
			break;

		case R.id.brand_view:
			Intent brand_intent = new Intent(mActivity, GoodsSelectActivity.class);
			Bundle brand_bundle = new Bundle();
			// Sends the whole brand map so the picker can show and return the checked state; the
			// reply arrives with result code 2.
			brand_bundle.putSerializable("brand", (Serializable) brandMap);
			brand_intent.putExtras(brand_bundle);
			startActivityForResult(brand_intent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 carries one picked attribute and 2 carries the brand map; any other code
		// is ignored. A checked value in the returned attribute checks the value with the same
		// name in the attribute with the same name, and unchecks its siblings. This keeps at most
		// one value per attribute.
		if (resultCode == 1) {
			Attrs attrs = (Attrs) data.getExtras().getSerializable("attrs");
			if (attrs != null) {
				for (Values values : attrs.getValue().values()) {

					if (values.getChecked().equals("1")) {
						for (Attrs attrs2 : map.values()) {

							if (attrs2.getName().equals(attrs.getName())) {
								for (Values values2 : attrs2.getValue().values()) {

									if (values.getAttr_value_name().equals(
											values2.getAttr_value_name())) {
										values2.setChecked("1");
									} else {
										values2.setChecked("0");
									}
								}
							}

						}
					}
				}

			}

			mAdapter.notifyDataSetChanged();
			// Rebuilt from every attribute, so earlier picks are kept. With checked ids 12 and 34,
			// the first is appended bare and the second with "_", giving "12_34".
			filter_attr = new StringBuffer();
			for (Attrs attrs2 : map.values()) {
				for (Values values2 : attrs2.getValue().values()) {
					if (values2.getChecked().equals("1")) {
						if (filter_attr.toString().equals("")) {
							filter_attr.append(values2.getAttr_value_id());
						} else {
							filter_attr.append("_"
									+ values2.getAttr_value_id());
						}

					}
				}
			}

		}else if (resultCode == 2) {
			// The returned map replaces brandMap. The last checked brand sets the label and b_id;
			// if none is checked, the previous label and id stay.
			brandMap =  (Map<String, Brand>) data.getExtras().getSerializable("brand");
			if(brandMap!=null)
			{
				for(Brand brand:brandMap.values())
				{
					if(brand.getChecked().equals("1"))
					{
						brand_name.setText(brand.getBrand_name());
						b_id = brand.getBrand_id();
					}
				}
			}
			
		}

	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, GoodsSelectActivity.class);
		Bundle bundle = new Bundle();
		// The picker returns this attribute with result code 1.
		bundle.putSerializable("attrs", map.get(keyList.get(position)));
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void getData(String id) {
		FinalHttp finalHttp = new FinalHttp();
		// The request times out after 5000 ms and asks for the attribute options ("type" = "attr")
		// of the given category.
		finalHttp.configTimeout(5000);
		AjaxParams params = new AjaxParams();
		params.put("act", "appApi");
		params.put("op", "goodsListBycid");
		params.put("cate_id", id);
		params.put("type", "attr");
		finalHttp.get("http://www.shop-api.example/index.php", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// An empty body is ignored, leaving the maps and the drawer lock
						// unchanged.
						if (!t.toString().equals("")) {

							 try
							{
								 Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
								 JsonObject jsonObject = new JsonParser().parse(t.toString()).getAsJsonObject().get("attr_array").getAsJsonObject();
							
								
								 map = gson.fromJson(jsonObject.toString(),
										 new TypeToken<Map<String,Attrs>>(){}.getType());
								 // The drawer opens only when attributes exist. It is locked
								 // closed when there are none or when parsing fails.
								 if(map.size()>0)
								 {
									 ProductListActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
									 for(String s : map.keySet())
									 {
									  keyList.add(s);
									 }
									 mAdapter = new SelectAdapter(mActivity, map);
									 product_right_listview.setAdapter(mAdapter);
								 }else{
									 ProductListActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
								 }
							
								 // Brands are parsed after the attributes are applied. If this
								 // step throws, the attribute list stays, but the catch block
								 // locks the drawer.
								 JsonObject jsonObject2 = new JsonParser().parse(t.toString()).getAsJsonObject().get("brand_array").getAsJsonObject();
								
									 
									 brandMap = gson.fromJson(jsonObject2.toString(),
											 new TypeToken<Map<String,Brand>>(){}.getType());
								
								
								
									
								 }
								
							 catch (Exception e) {
								
								e.printStackTrace();
								ProductListActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
							}
							
							
						}
					
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure nothing changes beyond the default handling, so the drawer
						// keeps its current lock mode.
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	private onProductMenuClickListener mListener = null;

	/**
	 * Callback that receives a menu key; set through setOnProductMenuClickListener.
	 */
	public interface onProductMenuClickListener {
		void onMenuClick(String menuKey);
	}

	public void setOnProductMenuClickListener(
			onProductMenuClickListener listener) {
		mListener = listener;
	}
}
