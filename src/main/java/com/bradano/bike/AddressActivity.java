/*
 * Lets the user manage delivery addresses and, when enabled, switch to picking a service shop that
 * receives goods on the user's behalf. onCreate reads the mode flag and region ids from the Intent
 * and asks HttpHelper to load addresses. The reply arrives in onHttpSuccess, which fills both the
 * personal list and the shop list from one JSON response and binds the personal list. clickEvent
 * toggles the ListView between the two adapters, listItemClick opens an address for editing, and
 * onActivityResult reloads after a child reports result code 1.
 */
package com.bradano.bike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.AddressAdapter;
import com.bradano.adapter.ShopAddressAdapter;
import com.bradano.entity.Address;
import com.bradano.entity.City;
import com.bradano.entity.ShopAddrress;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddressActivity extends BaseActivity {

	@ViewInject(id= R.id.address_listview,itemClick="listItemClick")
	ListView	address_listview;
	
	@ViewInject(click="clickEvent",id= R.id.address_manage_new)
	Button 		address_manage_new;		//新建收货地址
	
	@ViewInject(click="clickEvent",id= R.id.address_manager_service)
	Button		address_manager_service;//选择服务店收货
	
	//标题
	@ViewInject(click="clickEvent", id=R.id.back)
	TextView back;
	@ViewInject(click="clickEvent", id=R.id.right)
	TextView right;
	@ViewInject(id=R.id.topText)
	TextView topText;
	
	AddressAdapter	mAdapter;
	List<Address>	mList	= new ArrayList<Address>();
	
	List<ShopAddrress>	shopList	= new ArrayList<ShopAddrress>();
	
	/**
	 * These ids are static, so they outlive this screen and are shared by every instance. When the
	 * Intent has no extras, values from an earlier launch are reused in the load request.
	 */
	public static String	area_id= null;
	public static String	city_id= null;
	
	List<City> provinces = new ArrayList<City>();
	List<City> citys = new ArrayList<City>();
	List<City> districts = new ArrayList<City>();
	
	String		province_name	= null;
	String		city_name		= null;
	String		district_name	= null;
	
	/**
	 * Starts as the Intent's flag and flips on each toggle in clickEvent. True means the next tap
	 * shows the shop list; false after a toggle means the shop list is showing.
	 */
	boolean		flag 			= false;				//切换服务店标记
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manager);
		
		topText.setText("管理收货地址");
		right.setVisibility(View.GONE);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			flag = bundle.getBoolean("flag");
			area_id = bundle.getString("area_id");
			city_id = bundle.getString("city_id");
		}
		
		HttpHelper	request = HttpHelper.getInstance(this,0);
		// The result is delivered to onHttpSuccess rather than returned here.
		request.loadAddress(UserHelper.getInstance(this).getSession(),city_id);
	}
	
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.address_manage_new:
			openActivityForResult(NewAddressActivity.class, 0, null);
			break;
		case R.id.address_manager_service:
			// Switching to shops passes true, so each row shows a checkbox. Checking one returns
			// that shop to the caller and ends this screen.
			if(flag){
				showAlert(this, "选择服务店代收货前,请确保您已知会服务店工作人员，以保障您的货物安全。");
				ShopAddressAdapter shopAdapter = new ShopAddressAdapter(this, shopList, true);
				address_listview.setAdapter(shopAdapter);
				address_manager_service.setText("个人收货");
				flag = false;
			}
			else {
				// The adapter is rebuilt from the current mList, so addresses loaded since the
				// last switch appear.
				mAdapter = new AddressAdapter(this, mList, true);
				address_listview.setAdapter(mAdapter);
				address_manager_service.setText("服务店收货");
				flag = true;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 1 triggers a reload; any other result leaves the list as it is.
		if(resultCode==1){
			HttpHelper	request = HttpHelper.getInstance(this,0);
			request.loadAddress(UserHelper.getInstance(this).getSession(),city_id);
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long arg3) {
		// Editing is allowed only when flag is false and the personal list adapter is bound. In
		// shop mode, selection goes through the checkbox instead.
		if(!flag && lisView.getAdapter() == mAdapter){
			Bundle b = new Bundle();
			// number carries how many addresses exist, alongside the selected address, for
			// NewAddressActivity.
			b.putInt("number", mList.size());
			b.putSerializable("address", mList.get(position));
			openActivityForResult(NewAddressActivity.class, 0, b);
		}
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		// The int parameter shadows the field, so the code below uses this.flag to read the mode.
		super.onHttpSuccess(t, flag);
		try {
			Gson	gson		= new GsonBuilder().setDateFormat(
					"yyyy-MM-dd hh:mm:ss").create();
			// Expects a JSON object with arrays under list and service_list. If either key is
			// missing, the resulting exception is caught below and no adapter is rebound. If only
			// service_list fails, mList has already been replaced by then.
			JsonArray jsonArray = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("list").getAsJsonArray();
			mList = gson.fromJson(jsonArray.toString(),
					new TypeToken<List<Address>>(){}.getType());
			
			JsonArray shopArray = new JsonParser().parse(t.toString())
					.getAsJsonObject().get("service_list").getAsJsonArray();
			shopList = gson.fromJson(shopArray.toString(), new TypeToken<List<ShopAddrress>>(){}.getType());
			
			// An empty reply clears the ListView by removing its adapter rather than binding an
			// empty one.
			if(mList.size()>0){
				mAdapter = new AddressAdapter(this, mList, this.flag);
				address_listview.setAdapter(mAdapter);
			}
			else {
				address_listview.setAdapter(null);
				showToast(this, "暂无收货地址");
			}
			
			// The shop toggle is shown only in service mode, and only when at least one shop came
			// back.
			if(this.flag){
				if(shopList.size()>0){
					address_manager_service.setVisibility(View.VISIBLE);
				}
				else {
					address_manager_service.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
