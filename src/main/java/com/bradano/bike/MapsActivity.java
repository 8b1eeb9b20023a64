/*
 * Shows service shops on a Baidu map around the device's position. onCreate starts a location
 * client, and the first fix centers the map, unregisters the listener and requests all shops. Each
 * response that reaches onHttpSuccess is appended to mList, and init rebuilds the list adapter,
 * one marker per shop and the parallel LatLng list used by list clicks. The range menu and the
 * refresh button post to handler, which empties the data and then issues either an all-shops query
 * or a radius query around startLatLng. Tapping a marker shows an info window above it and a
 * detail popup at the bottom.
 */
package com.bradano.bike;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.MapsAdapter;
import com.bradano.entity.Pois;
import com.bradano.http.HttpHelper;
import com.bradano.maxwin.XListView;
import com.bradano.widget.MapPopuWindow;
import com.bradano.widget.MapTopPopuWindow;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 服务点
 */
public class MapsActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(click = "clickEvent",id = R.id.back)
	TextView back;
	@ViewInject(click = "clickEvent",id = R.id.right)
	TextView right;
	@ViewInject(click = "clickEvent",id = R.id.location_image)
	ImageView location_image;
	@ViewInject(click = "clickEvent",id = R.id.refresh_image)
	ImageView refresh_image;
	@ViewInject(id = R.id.map_top)
	View map_top;
	@ViewInject(id = R.id.map_bottom)
	View map_bottom;
	@ViewInject(id = R.id.map_listview_view)
	View map_listview_view;
	@ViewInject(id = R.id.map_listview, itemClick = "listItemClick")
	ListView map_listview;
	@ViewInject(click = "clickEvent", id = R.id.map_more)
	View map_more;
	@ViewInject(id = R.id.map_select_image)
	ImageView map_select_image;
	
	MapsAdapter mAdapter;

	LocationClient mLocClient;
	// 定位图标描述
	BitmapDescriptor mCurrentMarker;

	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Accumulated shops. The marker z-index and the list position both serve as indexes into this
	 * list, so its order must stay fixed between init calls.
	 */
	List<Pois> mList = new ArrayList<Pois>();
	/**
	 * Coordinates rebuilt by init in the same order as mList, so a list row position selects the
	 * matching shop's point.
	 */
	List<LatLng> list = new ArrayList<LatLng>();
	/**
	 * Range labels for the top menu. Positions 1 to 3 line up with handler message codes 1 to 3,
	 * which send radii of 1000, 5000 and 10000.
	 */
	List<String> distances = new ArrayList<String>();
	
	LatLng endll;
	Button ico_shop_detail;
	Button ico_shop_navi;
	
	/**
	 * Set on the first location fix. It stays null until then, so the locate button and radius
	 * queries depend on a fix having arrived.
	 */
	LatLng startLatLng;
	/**
	 * Every radius branch in handler overwrites this before it is sent, so the initial value is
	 * never passed to getShop.
	 */
	String distanString = "1000000000";
	/**
	 * Page index and page size passed unchanged to every radius query.
	 */
	int page = 0;
	int count = 500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Tapping empty map space closes any open shop info window. Returning false from
		// onMapPoiClick leaves map POI taps unhandled here.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}

			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		
		// 设置地图缩放倍率
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		mBaiduMap.setMapStatus(msu);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms in bd09ll coordinates. The listener unregisters itself
		// after the first fix, but the client keeps running until onDestroy stops it.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		topText.setText("服务店");
		right.setVisibility(View.VISIBLE);
		right.setText("范围");
		
		distances.add("不限");
		distances.add("1公里");
		distances.add("5公里");
		distances.add("10公里");
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		// 选择搜索范围
		case R.id.right:
			// Passes handler to the range popup. Choosing a range is expected to arrive as a
			// message whose what code indexes distances.
			MapTopPopuWindow menu = new MapTopPopuWindow(
					MapsActivity.this, distances,handler);
			menu.showAsDropDown(right);
			break;
			
		case R.id.bmapView:
			mBaiduMap.hideInfoWindow();
			break;

		case R.id.location_image:
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(startLatLng);
			mBaiduMap.animateMapStatus(u);
			break;

		case R.id.refresh_image:
			// Code 0 clears the current shops and reloads all of them, ignoring the chosen range.
			handler.sendEmptyMessage(0);
			break;

		case R.id.map_more:
			// Toggles the shop list panel. The map's bottom margin (layout pixels) is cut to 50
			// when the list hides and raised to 300 when it shows, so the panel has room, and the
			// arrow icon is flipped to match.
			if (map_listview_view.getVisibility() == View.VISIBLE) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mMapView
						.getLayoutParams();
				linearParams.bottomMargin = 50;
				mMapView.setLayoutParams(linearParams);

				map_listview_view.setVisibility(View.GONE);
				map_select_image
						.setImageResource(R.drawable.product_detial_place_up);
			} else {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mMapView
						.getLayoutParams();
				linearParams.bottomMargin = 300;
				mMapView.setLayoutParams(linearParams);

				map_listview_view.setVisibility(View.VISIBLE);
				map_select_image
						.setImageResource(R.drawable.product_detial_place_down);
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	public void listItemClick(AdapterView<?> lisView, View view, int position,
			long id) {
		// Relies on list being parallel to mList, so the row position centers the map on that
		// shop.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(list
				.get(position));
		mBaiduMap.animateMapStatus(u);
	}
	
	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		onLoad();
		try {
			// Flags 0 and -1 read the shop array from "contents", and flag 1 reads it from "pois".
			// Both append to mList rather than replace it, so callers must clear mList first for a
			// fresh result. Any parse error is only printed, leaving mList as it was.
			if (flag == 0 || flag == -1) {
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd hh:mm:ss").create();
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("contents")
						.getAsJsonArray();
				List<Pois> poiss = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Pois>>() {
						}.getType());
				mList.addAll(poiss);
				init();
			} else if (flag == 1) {
				Gson gson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd hh:mm:ss").create();
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonObject().get("pois")
						.getAsJsonArray();
				List<Pois> poiss =  gson.fromJson(jsonArray.toString(),
						new TypeToken<List<Pois>>() {
						}.getType());
				mList.addAll(poiss);
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		// With shops present, the adapter is created once and only notified after that. With none,
		// the adapter is dropped and the map is wiped.
		if (mList.size() > 0) {
			if (mAdapter == null) {
				mAdapter = new MapsAdapter(MapsActivity.this, mList);
				map_listview.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}

			// Clears old markers before the loop re-adds one per shop, so repeated calls do not
			// stack duplicates.
			mBaiduMap.clear();
			// 构建Marker图标
			// 构建MarkerOption，用于在地图上添加Marker
			for (int i = 0; i < mList.size(); i++) {
				// Location holds longitude at index 0 and latitude at index 1, so the indexes are
				// swapped for LatLng(lat, lng). The zIndex i is the shop's position in mList, and
				// the marker click handler uses it to look the shop up.
				OverlayOptions option = new MarkerOptions()
						.position(
								new LatLng(Double.parseDouble(mList.get(i)
										.getLocation()[1]), Double
										.parseDouble(mList.get(i).getLocation()[0])))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_gcoding))
						.zIndex(i);
				// 在地图上添加Marker，并显示
				mBaiduMap.addOverlay(option);
			}

			// The coordinate list is rebuilt from scratch each time so it stays parallel to mList.
			if (list.size() > 0) {
				list.clear();
			}
			for (Pois pois : mList) {
				list.add(new LatLng(
						Double.parseDouble(pois.getLocation()[1]), Double
								.parseDouble(pois.getLocation()[0])));
			}
		} else {
			map_listview.setAdapter(null);
			mAdapter = null;
			mBaiduMap.clear();
		}
		// Registered on every init call, replacing the earlier listener. The handler reads mList
		// by the marker's z-index, so it sees the current data.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的 marker
			 */
			public boolean onMarkerClick(final Marker marker) {
				View mapView = LayoutInflater.from(MapsActivity.this).inflate(
						R.layout.ico_map, null);
				TextView ico_shop_name = (TextView) mapView
						.findViewById(R.id.ico_shop_name);
				TextView ico_shop_phone = (TextView) mapView
						.findViewById(R.id.ico_shop_phone);
				TextView ico_shop_constants = (TextView) mapView
						.findViewById(R.id.ico_shop_constants);
				

				ico_shop_name.setText(mList.get(marker.getZIndex())
						.getTitle());
				ico_shop_phone.setText("联系电话："+mList.get(marker.getZIndex())
						.getPhone());
				ico_shop_constants.setText("联系人："+mList.get(marker.getZIndex())
						.getContact_name());
				// Stores the tapped marker's position in endll, which is then projected to screen
				// space to place the info window.
				endll = marker.getPosition();
				// InfoWindow 显示在 Marker 上方 45 像素处
				Point p = mBaiduMap.getProjection().toScreenLocation(endll);
				// Moving up 45 screen pixels and converting back to a map coordinate places the
				// info window above the marker icon, not over it.
				p.y -= 45;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				// 在底部弹出店铺信息窗口
				MapPopuWindow menu = new MapPopuWindow(MapsActivity.this,
						mList.get(marker.getZIndex()),startLatLng);
				menu.showAtLocation(map_bottom, Gravity.BOTTOM, 0,
						map_bottom.getHeight());
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				};
				InfoWindow mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(mapView), llInfo,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning false leaves the marker tap unconsumed by this listener.
				return false;
			}
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Direction is fixed at 100 rather than read from the location result. Accuracy and
			// coordinates come from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(startLatLng);
			mBaiduMap.animateMapStatus(u);

			// Unregistering after this first fix means the camera is centered and the initial
			// all-shops request is made only once per activity.
			mLocClient.unRegisterLocationListener(myListener);
			// Instance number 1 matches the flag that onHttpSuccess parses from "pois".
			HttpHelper.getInstance(MapsActivity.this, 1)
					.getAllShop();
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates, since the client kept polling after the listener was removed.
		super.onDestroy();
		// 退出时停止定位
		mLocClient.stop();
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onRefresh(int id) {
		
	}

	@Override
	public void onLoadMore(int id) {
		
	}

	private void onLoad() {
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs for every message. Any existing shops are cleared and init redraws the empty state
		// before the new request is sent, so stale markers disappear at once.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if (mList.size() > 0) {
				mList.clear();
				init();
			}
			if (msg.what == 0) {
				HttpHelper.getInstance(MapsActivity.this, 1)
				.getAllShop();
			} else if (msg.what == 1) {
				distanString = "1000";
				HttpHelper.getInstance(MapsActivity.this, 0).getShop(page, count, distanString, startLatLng);
			} else if (msg.what == 2) {
				distanString = "5000";
				HttpHelper.getInstance(MapsActivity.this, 0).getShop(page, count, distanString, startLatLng);
			} else if (msg.what == 3) {
				distanString = "10000";
				HttpHelper.getInstance(MapsActivity.this, 0).getShop(page, count, distanString, startLatLng);
			}
			
		};
	};

}
