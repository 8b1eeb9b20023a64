/*
 * Edits a delivery address form that either creates a new address or, when an Address arrives in
 * the intent extras, updates or deletes that one. Province, city and district are picked in turn
 * from dialog lists. Each pick stores the chosen area id and requests the next level's list from
 * the server. Every HttpHelper call here passes an integer tag that is matched against the flag in
 * onHttpSuccess: tags 0 to 2 fill the area lists, and tags 3 to 5 handle the create, delete and
 * update replies. Saving runs a fixed chain of field checks and then chooses between create and
 * update by the button's label.
 */
package com.bradano.bike;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.entity.Address;
import com.bradano.entity.City;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

public class NewAddressActivity extends BaseActivity {
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent", id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent", id = R.id.right)
	TextView right;
	@ViewInject(id = R.id.address_name)
	EditText address_name;
	@ViewInject(click = "clickEvent", id = R.id.province)
	TextView province;
	@ViewInject(click = "clickEvent", id = R.id.city)
	TextView city;
	@ViewInject(click = "clickEvent", id = R.id.district)
	TextView district;
	@ViewInject(id = R.id.address_detail)
	EditText address_detail;
	@ViewInject(id = R.id.address_phone)
	EditText address_phone;
	@ViewInject(click = "clickEvent", id = R.id.new_address_default)
	ImageView new_address_default;
	@ViewInject(click = "clickEvent", id = R.id.save_address)
	Button save_address;
	@ViewInject(id = R.id.new_address_alert)
	View new_address_alert;

	/**
	 * Area lists for the three pickers, each replaced wholesale by onHttpSuccess; an empty list
	 * makes the matching picker show a load-failure toast instead of a dialog.
	 */
	List<City> provinces = new ArrayList<City>();
	List<City> citys = new ArrayList<City>();
	List<City> districts = new ArrayList<City>();
	/**
	 * Ids of the currently chosen areas, with null meaning not chosen; saving requires province_id
	 * and city_id but accepts a null district_id.
	 */
	String province_id = null;
	String city_id = null;
	String district_id = null;

	/**
	 * Address being edited, or null in create mode; only when it is set does the delete button
	 * become visible and the update path become reachable.
	 */
	Address address = null;
	int is_default = 0; // 默认是0 不是默认 1是默认

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);
		topText.setText("新增收货地址");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			address = (Address) bundle.getSerializable("address");
			// A number of 0 shows the new_address_alert banner; getInt also yields 0 when the key
			// is absent, so the banner shows in that case too.
			int number = bundle.getInt("number");

			if (number == 0) {
				new_address_alert.setVisibility(View.VISIBLE);
			} else {
				new_address_alert.setVisibility(View.GONE);
			}
			if (address != null) {
				address_name.setText(address.getTrue_name());
				address_detail.setText(address.getAddress());
				address_phone.setText(address.getMob_phone());
				// 未重新选择地区时保存原来的省市区
				province_id = address.getArea_id();
				city_id = address.getCity_id();
				// area_info holds the names separated by single spaces: "P C D" splits into three
				// labels, while "P C" leaves the district label blank, and the length checks keep
				// missing parts from indexing past the array.
				String[] area = address.getArea_info().split(" ");
				province.setText(area[0]);
				city.setText(area.length > 1 ? area[1] : "");
				district_id = address.getDistrict_id();
				district.setText(area.length > 2 ? area[2] : "");
				// Any is_default other than "0" counts as default and shows the selected icon.
				if (address.getIs_default().equals("0")) {
					new_address_default
							.setImageResource(R.drawable.confirm_order_select_btn_1);
					is_default = 0;
				} else {
					new_address_default
							.setImageResource(R.drawable.confirm_order_select_btn_2);
					is_default = 1;
				}
				save_address.setText("修改");
				topText.setText("修改收货地址");
				right.setVisibility(View.VISIBLE);
				right.setText("删除");
			}
		}

		// Tag 0 fetches the top-level provinces with an empty parent id. The city and district
		// lists stay empty until a province is picked, so in edit mode tapping city or district
		// first only shows the failure toast.
		HttpHelper.getInstance(this, 0).getArea("");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.right:
			// The delete button is made visible only when address is non-null, so address is set
			// here; the reply is handled under tag 4.
			HttpHelper.getInstance(this, 4).deleteAddress(
					address.getAddress_id(), address.getArea_id(),
					UserHelper.getInstance(this).getSession());
			break;

		case R.id.province:
			if (provinces.size() > 0) {
				showListView(provinces, "province");
			} else {
				showToast(this, "加载失败");
			}
			break;
		case R.id.city:
			if (citys.size() > 0) {
				showListView(citys, "city");
			} else {
				showToast(this, "加载失败");
			}
			break;
		case R.id.district:
			if (districts.size() > 0) {
				showListView(districts, "district");
			} else {
				showToast(this, "加载失败");
			}
			break;
		case R.id.new_address_default:
			// Toggles between 0 and 1 and keeps the icon in step with the value sent on save.
			if (is_default == 0) {
				new_address_default
						.setImageResource(R.drawable.confirm_order_select_btn_2);
				is_default = 1;
			} else {
				new_address_default
						.setImageResource(R.drawable.confirm_order_select_btn_1);
				is_default = 0;
			}
			break;
		case R.id.save_address:
			// The checks run in a fixed order and stop at the first failure, each with its own
			// toast: name, province, city, detail, non-empty phone, then phone format.
			if (!address_name.getText().toString().trim().equals("")) {
				if (province_id != null) {
					if (city_id != null) {
						if (!address_detail.getText().toString().trim()
								.equals("")) {
							if (!address_phone.getText().toString().trim()
									.equals("")) {
								if (isPhone(address_phone.getText().toString()
										.trim())) {
									// The label "保 存" selects creation under tag 3; edit mode
									// relabels the button "修改", so any other label sends an update
									// under tag 5 carrying the edited address's id.
									if (save_address.getText().toString()
											.equals("保 存")) {
										// The area text joins the three labels with spaces and
										// trims the result, so with no district "P C " becomes "P
										// C", the same format that onCreate splits apart.
										HttpHelper
												.getInstance(this, 3)
												.newAddress(
														address_name.getText()
																.toString()
																.trim(),
														province_id,
														city_id,
														district_id,
														(province.getText()
																.toString()
																.trim()
																+ " "
																+ city.getText()
																		.toString()
																		.trim()
																+ " "
																+ district.getText()
																		.toString()
																		.trim()).trim(),
														address_detail
																.getText()
																.toString()
																.trim(),
														address_phone.getText()
																.toString(),
														is_default + "",
														UserHelper
																.getInstance(
																		this)
																.getSession());
									} else {
										HttpHelper
												.getInstance(this, 5)
												.updateAddress(
														address_name.getText()
																.toString()
																.trim(),
														province_id,
														city_id,
														district_id,
														(province.getText()
																.toString()
																.trim()
																+ " "
																+ city.getText()
																		.toString()
																		.trim()
																+ " "
																+ district.getText()
																		.toString()
																		.trim()).trim(),
														address_detail
																.getText()
																.toString()
																.trim(),
														address_phone.getText()
																.toString(),
														is_default + "",
														UserHelper
																.getInstance(
																		this)
																.getSession(),
														address.getAddress_id());
									}

								} else {
									showToast(this, "请填写正确的11位数字联系电话");
								}
							} else {
								showToast(this, "请填写联系电话");
							}
						} else {
							showToast(this, "请填写详细地址");
						}
					} else {
						showToast(this, "请选择市区");
					}
				} else {
					showToast(this, "请选择省份");
				}
			} else {
				showToast(this, "请填写收货人姓名");
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a cancelable dialog listing the area names of mList; flag records which level is being
	 * picked, so the item handler updates the right label and id.
	 */
	private void showListView(final List<City> mList, final String flag) {

		View v = LayoutInflater.from(this).inflate(R.layout.dialog_listview,
				null);
		final LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.dialog_view2);
		v.findViewById(R.id.dialog_cancle).setVisibility(View.GONE);
		ImageView product_detail_select_close = (ImageView) v
				.findViewById(R.id.product_detail_select_close);
		ListView listView = (ListView) v.findViewById(R.id.listview);
		String[] mItems = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			mItems[i] = mList.get(i).getArea_name();
		}
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_textview, mItems);
		listView.setAdapter(mAdapter);
		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(true);
		// Only the inner dialog_view2 layout becomes the dialog content, stretched to full width.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingDialog.show(); // 显示dialog

		product_detail_select_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.cancel();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				loadingDialog.dismiss();
				// Picking a province clears the city and district labels and ids, then loads that
				// province's cities under tag 1. Picking a city does the same one level down and
				// loads its districts under tag 2.
				if (flag.equals("province")) {
					province.setText(mList.get(position).getArea_name());
					city.setClickable(true);
					city.setText("");
					district.setText("");
					province_id = mList.get(position).getArea_id();
					city_id = null;
					district_id = null;
					// Clearing districts stops the district picker from offering the old city's
					// districts before a new city is picked.
					districts.clear();

					HttpHelper.getInstance(NewAddressActivity.this, 1)
							.getArea(province_id);

				} else if (flag.equals("city")) {
					city.setText(mList.get(position).getArea_name());
					district.setText("");
					district.setClickable(true);
					city_id = mList.get(position).getArea_id();
					district_id = null;
					HttpHelper.getInstance(NewAddressActivity.this, 2).getArea(city_id);

				} else if (flag.equals("district")) {
					district.setText(mList.get(position).getArea_name());
					district_id = mList.get(position).getArea_id();

				}
			}
		});

	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		// Any parse failure or missing field is caught and printed, which leaves the lists and the
		// screen as they were.
		try {
			// Tags 0, 1 and 2 each replace the whole province, city or district list with the
			// parsed JSON array.
			if (flag == 0) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonArray();
				provinces = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<City>>() {
						}.getType());

			} else if (flag == 1) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonArray();
				citys = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<City>>() {
						}.getType());

			} else if (flag == 2) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonArray();
				districts = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<City>>() {
						}.getType());

			} else if (flag == 3) {

				// Creation succeeds only when the reply's state field is the string "true"; result
				// code 1 tells the caller to reload.
				String state = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("state").getAsString();
				if (state.equals("true")) {
					showToast(this, "新增地址成功");
					setResult(1);
					finish();
				} else {
					showToast(this, "新增地址失败，请检查填写内容!");
				}

			} else if (flag == 4) {
				Gson gson = new GsonBuilder().setDateFormat(
						"yyyy-MM-dd hh:mm:ss").create();
				// The delete reply is read as an object holding a list array of Address entries; a
				// reply without that array throws, is caught below, and the screen stays open.
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("list").getAsJsonArray();

				List<Address> mList = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Address>>() {
						}.getType());

				if (mList != null) { // 删除成功, 删除后没有地址也返回
					setResult(1);
					finish();
				}

			} else if (flag == 5) {
				// An err of "0" closes the screen with result 1, and the server's message is shown
				// in either case.
				String err = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("err").getAsString();
				String message = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("message").getAsString();
				if (err.equals("0")) {
					setResult(1);
					finish();
				}
				showToast(this, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1: "1" followed by ten digits matches, while a
	 * ten-digit string or one with a leading 2 fails.
	 */
	private boolean isPhone(String phone) {
		String regex = "^[1][0-9]{10}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
}
