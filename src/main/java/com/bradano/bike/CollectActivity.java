/*
 * Shows the signed-in user's saved goods in a swipeable list, opens a detail page when a row is
 * tapped, and deletes an entry through the row's right-side action. onCreate requests the list
 * with the session, and the reply comes back to onHttpSuccess with flag 0, which fills mList and
 * builds the adapter. A right-side tap stores the row in location and sends a delete with flag 1.
 * That reply removes the same row from mList only when error is "0".
 */
package com.bradano.bike;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CollectAdapter;
import com.bradano.entity.Collect;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class CollectActivity extends BaseActivity{
	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id= R.id.collect_listview)
	SwipeListView collect_listview;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	/**
	 * Rows shown by mAdapter. It is replaced by a new list when the flag 0 reply arrives, and both
	 * item listeners index into it by position.
	 */
	List<Collect> mList = new ArrayList<Collect>();
	/**
	 * Row picked for deletion, kept between the delete request and its flag 1 reply.
	 */
	int location;
	CollectAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		topText.setText("我的收藏");
		right.setVisibility(View.GONE);
		// The reply arrives in onHttpSuccess with flag 0, the number passed to getInstance.
		HttpHelper.getInstance(this, 0).getCollect(UserHelper.getInstance(this).getSession());
		collect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
            		int position, long arg3) {
        		Bundle bundle= new Bundle();
        		// ProductDetailActivity receives the goods id under "key".
        		bundle.putString("key", mList.get(position).getGoods().getGoods_id());
        		openActivity(ProductDetailActivity.class, bundle);
            }
        });

	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		try {
			// Flag 0: the body is a bare JSON array of Collect objects, which Gson maps into a new
			// list.
			if(flag == 0){
    			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss")
						.create();
				JsonArray jsonArray = new JsonParser().parse(t.toString())
						.getAsJsonArray();
				mList = gson.fromJson(
						jsonArray.toString(),
						new TypeToken<List<Collect>>(){}.getType());
               
                // Right action width scaled from getWidth() with integer division first. For 1080:
                // 108000/480 = 225, times 1.5 is 337.5, plus 0.5 is 338 after the cast.
                collect_listview.setRightViewWidth((int) (((getWidth()*100/480)*1.5)+0.5));
                
            	 // The adapter is handed the same list object as mList, so the later remove plus
            	 // notifyDataSetChanged updates the rows.
            	 mAdapter= new CollectAdapter(this, mList, collect_listview.getRightViewWidth());
                 
                 collect_listview.setAdapter(mAdapter);  
                 mAdapter.setOnRightItemClickListener(new CollectAdapter.onRightItemClickListener() {
					
					@Override
					public void onRightItemClick(View v, int position) {
						// Remembered so the flag 1 reply knows which row to drop.
						location = position;
						HttpHelper.getInstance(CollectActivity.this, 1).deleteCollect(mList.get(position).getFav_id(), UserHelper.getInstance(CollectActivity.this).getSession());
					}

				});
			}else if(flag == 1){
				// Flag 1: the delete reply is an object with error and message fields. A missing
				// field throws and ends in the catch below.
				String error = new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
				String message = new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString();
				// Only error "0" removes the row, but the server message is toasted either way.
				if(error.equals("0")){
					mList.remove(location);
					mAdapter.notifyDataSetChanged();
				}
				showToast(CollectActivity.this, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
