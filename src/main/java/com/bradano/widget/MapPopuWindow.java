/*
 * Bottom popup for a selected shop on the map, with three actions: open Baidu web directions from
 * the user's position to the shop, dial its phone number, or open ShopMessageActivity with the
 * Pois passed as a serializable extra. Each tap starts the chosen activity and then dismisses the
 * popup.
 */
package com.bradano.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.mapapi.model.LatLng;
import com.bradano.bike.R;
import com.bradano.bike.ShopMessageActivity;
import com.bradano.entity.Pois;

/**
 * 地图底部的服务店窗口: 导航, 电话, 详情
 */
public class MapPopuWindow extends PopupWindow implements View.OnClickListener {
	Activity context;
	Pois pois;
	LatLng startLatLng;

	public MapPopuWindow(Activity context, Pois pois, LatLng startLatLng) {
		this.context = context;
		this.pois = pois;
		this.startLatLng = startLatLng;
		// Inflated with a null parent, so the layout root's own params are ignored and the size
		// comes from setWidth and setHeight below.
		View view = LayoutInflater.from(context).inflate(R.layout.board_map, null);
		view.findViewById(R.id.ico_map_nav).setOnClickListener(this);
		view.findViewById(R.id.ico_map_call).setOnClickListener(this);
		view.findViewById(R.id.ico_map_detail).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null background lets the focusable popup close on outside touches and the back
		// key.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.mapPopuWindowAnimation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// getLocation() is read as [longitude, latitude]: index 1 fills the latitude slot and
		// index 0 the longitude, the reverse of the origin's order.
		case R.id.ico_map_nav:
			// 百度地图网页导航
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?origin=latlng:"
					+ startLatLng.latitude + "," + startLatLng.longitude + "|name:我的位置&destination=latlng:"
					+ pois.getLocation()[1] + "," + pois.getLocation()[0] + "|name:" + pois.getTitle()
					+ "&mode=driving&output=html")));
			break;
		case R.id.ico_map_call:
			context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + pois.getPhone())));
			break;
		case R.id.ico_map_detail:
			Intent intent = new Intent(context, ShopMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("pois", pois);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		default:
			break;
		}
		// Runs for every click, including ids not matched above.
		dismiss();
	}
}
