/*
 * Fragment that shows the category list. When its view is created it injects the list view and
 * asks HttpHelper for the goods classes with flag 0. On success it parses the JSON text into
 * CategoryList items and binds them through a new CategoryAdapter. Start, loading and failure
 * callbacks do nothing.
 */
package com.bradano.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.CategoryAdapter;
import com.bradano.bike.R;
import com.bradano.entity.CategoryList;
import com.bradano.http.HttpHelper;
import com.bradano.http.HttpResponseImp;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 分类
 */
public class ClassifyFragment extends Fragment implements HttpResponseImp {
	@ViewInject(id = R.id.category_listview)
	ListView category_listview;
	CategoryAdapter mAdapter;
	/**
	 * Saved in onAttach so the adapter built later in onHttpSuccess has a context.
	 */
	Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category, container, false);
		// Injection must run before any use of category_listview, or the field stays null.
		FinalActivity.initInjectedView(this, view);
		// Runs on every onCreateView, so rebuilding the view requests the list again. Because this
		// fragment is not a Context, it must not reach any HttpHelper call that reads the stored
		// session.
		HttpHelper.getInstance(this, 0).getGoodsClass();
		return view;
	}

	@Override
	public void onHttpStart(int flag) {
	}

	@Override
	public void onHttpLoading(long count, long current, int flag) {
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		try {
			// The date format only matters if CategoryList has Date fields.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
			// The TypeToken keeps the generic List<CategoryList> type at run time so Gson builds
			// CategoryList objects and not untyped maps.
			List<CategoryList> mList = gson.fromJson(t.toString(), new TypeToken<List<CategoryList>>() {
			}.getType());
			mAdapter = new CategoryAdapter(mActivity, mList);
			category_listview.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are ignored, so on a network error the list simply stays empty.
	 */
	@Override
	public void onHttpFailure(Throwable t, int errorNo, String strMsg, int flag) {
	}
}
