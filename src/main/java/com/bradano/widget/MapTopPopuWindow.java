/*
 * Dropdown showing four search range labels; tapping the i-th label sends an empty message with
 * what = i to the caller's Handler and closes the menu.
 */
package com.bradano.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradano.bike.R;

import java.util.List;

/**
 * 服务店搜索范围菜单: 点击第 i 项发送消息 i
 */
public class MapTopPopuWindow extends PopupWindow {

	public MapTopPopuWindow(Activity context, List<String> distances, final Handler handler) {
		View view = LayoutInflater.from(context).inflate(R.layout.board_map_top, null);
		// distances must hold at least four entries, or get(i) throws; entries past the fourth are
		// ignored.
		int[] ids = { R.id.main_1, R.id.main_2, R.id.main_3, R.id.main_4 };
		for (int i = 0; i < ids.length; i++) {
			// Copied to a final local so each listener keeps its own index.
			final int what = i;
			TextView text = (TextView) view.findViewById(ids[i]);
			text.setText(distances.get(i));
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(what);
					dismiss();
				}
			});
		}
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
