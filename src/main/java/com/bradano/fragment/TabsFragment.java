/*
 * Hosts a five-tab bottom toolbar that swaps child fragments into R.id.fragment_container and
 * highlights the chosen tab. Clicks reach OnTabSelected through afinal's injected click bindings.
 * Tabs one, two and four replace the container's fragment, then set the chosen tab's icon to its
 * "_2" drawable and text to the highlight colour, and the rest to "_1" and grey. Tabs three and
 * five open activities instead. A "change_tab" broadcast selects tab four from outside, and
 * onResume refreshes the cart badge from UserHelper.
 */
package com.bradano.fragment;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradano.bike.CartActivity;
import com.bradano.bike.LoginActivity;
import com.bradano.bike.MapsActivity;
import com.bradano.bike.R;
import com.bradano.http.UserHelper;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TabsFragment extends Fragment {

	/**
	 * The click attribute names OnTabSelected as a string, so renaming that method breaks every
	 * tab click without a compile error.
	 */
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabone)
	FrameLayout tab_one;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabtwo)
	FrameLayout tab_two;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabthree)
	FrameLayout tab_three;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabfour)
	FrameLayout tab_four;
	@ViewInject(click = "OnTabSelected", id = R.id.toolbar_tabfive)
	FrameLayout tab_five;
	/**
	 * Badge pair updated only in onResume; the background layout is what gets hidden, the text
	 * sits inside it.
	 */
	@ViewInject(id = R.id.shopping_cart_num)
	TextView shopping_cart_num;// 购物车数量
	@ViewInject(id = R.id.shopping_cart_num_bg)
	LinearLayout shopping_cart_num_bg;// 购物车数量背景

	@ViewInject(id = R.id.tab_onebg)
	ImageView tab_onebg;
	@ViewInject(id = R.id.tab_twobg)
	ImageView tab_twobg;
	@ViewInject(id = R.id.tab_threebg)
	ImageView tab_threebg;
	@ViewInject(id = R.id.tab_fourbg)
	ImageView tab_fourbg;
	@ViewInject(id = R.id.tab_fivebg)
	ImageView tab_fivebg;
	@ViewInject(id = R.id.tab_onebg_text)
	TextView tab_onebg_text;
	@ViewInject(id = R.id.tab_twobg_text)
	TextView tab_twobg_text;
	@ViewInject(id = R.id.tab_threebg_text)
	TextView tab_threebg_text;
	@ViewInject(id = R.id.tab_fourbg_text)
	TextView tab_fourbg_text;
	@ViewInject(id = R.id.tab_fivebg_text)
	TextView tab_fivebg_text;
	/**
	 * Only homeFragment is reused when non-null; the classify and user fragments are built new on
	 * each selection, so they start from a fresh state.
	 */
	HomeFragment homeFragment;
	ClassifyFragment classifyFragment;
	MapsActivity mapsActivity;
	CartFragment cartFragment;
	UserFragment userFragment;
	private TabRevicer receiver = null;

	/**
	 * Puts tab four into the same state as tapping it, but driven by a broadcast from elsewhere in
	 * the app.
	 */
	private class TabRevicer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "change_tab" is registered in the filter; the check keeps any other action from
			// switching tabs.
			if (intent.getAction().equals("change_tab")) {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				userFragment = new UserFragment();
				fragmentTransaction.replace(R.id.fragment_container, userFragment, "tab_four");
				fragmentTransaction.commit();

				tab_onebg.setImageResource(R.drawable.foot_menu_1_1);
				tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
				tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
				tab_fourbg.setImageResource(R.drawable.foot_menu_4_2);
				tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);

				tab_onebg_text.setTextColor(Color.parseColor("#757575"));
				tab_twobg_text.setTextColor(Color.parseColor("#757575"));
				tab_threebg_text.setTextColor(Color.parseColor("#757575"));
				tab_fourbg_text.setTextColor(Color.parseColor("#22B4FF"));
				tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching, since the framework adds the returned view itself;
		// initInjectedView must run before any tab field is touched or they are still null.
		View mainView = inflater.inflate(R.layout.toolbar, container, false);
		FinalActivity.initInjectedView(this, mainView);

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// With the instance retained, this field survives activity recreation, so the existing
		// home fragment is shown again rather than a new one.
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
		}
		fragmentTransaction.replace(R.id.fragment_container, homeFragment, "tab_one");
		fragmentTransaction.commit();

		// Registered once per created view and paired with the unregister in onDestroyView, so
		// each view lifetime holds one registration.
		receiver = new TabRevicer();
		IntentFilter filter = new IntentFilter();
		filter.addAction("change_tab");
		getActivity().registerReceiver(receiver, filter);

		// Starting state matches tab one being shown: its icon uses the "_2" drawable and its text
		// the highlight colour.
		tab_onebg.setImageResource(R.drawable.foot_menu_1_2);
		tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
		tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
		tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
		tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);

		tab_onebg_text.setTextColor(Color.parseColor("#22B4FF"));
		tab_twobg_text.setTextColor(Color.parseColor("#757575"));
		tab_threebg_text.setTextColor(Color.parseColor("#757575"));
		tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
		tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
		return mainView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment object, and so its child-fragment fields, across configuration
		// changes while its view is rebuilt.
		setRetainInstance(true);

	}

	/**
	 * The transaction is begun before the switch; the activity-launching cases three and five
	 * never commit it, and they leave the highlighted tab unchanged.
	 */
	public void OnTabSelected(View v) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.toolbar_tabone:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}

			fragmentTransaction.replace(R.id.fragment_container, homeFragment, "tab_one");
			fragmentTransaction.commit();

			tab_onebg.setImageResource(R.drawable.foot_menu_1_2);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);

			tab_onebg_text.setTextColor(Color.parseColor("#22B4FF"));
			tab_twobg_text.setTextColor(Color.parseColor("#757575"));
			tab_threebg_text.setTextColor(Color.parseColor("#757575"));
			tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			break;
		case R.id.toolbar_tabtwo:
			// A new instance on every tap, tagged "tab_two", so any prior state of that screen is
			// dropped.
			classifyFragment = new ClassifyFragment();
			fragmentTransaction.replace(R.id.fragment_container, classifyFragment, "tab_two");
			fragmentTransaction.commit();
			tab_onebg.setImageResource(R.drawable.foot_menu_1_1);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_2);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_1);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);

			tab_onebg_text.setTextColor(Color.parseColor("#757575"));
			tab_twobg_text.setTextColor(Color.parseColor("#22B4FF"));
			tab_threebg_text.setTextColor(Color.parseColor("#757575"));
			tab_fourbg_text.setTextColor(Color.parseColor("#757575"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));
			break;

		case R.id.toolbar_tabthree:
			// The map is a separate activity, so the current fragment and highlight remain when
			// the user comes back.
			startActivity(new Intent(getActivity(), MapsActivity.class));
			break;

		case R.id.toolbar_tabfour:
			userFragment = new UserFragment();
			fragmentTransaction.replace(R.id.fragment_container, userFragment, "tab_four");
			fragmentTransaction.commit();

			tab_onebg.setImageResource(R.drawable.foot_menu_1_1);
			tab_twobg.setImageResource(R.drawable.foot_menu_2_1);
			tab_threebg.setImageResource(R.drawable.foot_menu_3_1);
			tab_fourbg.setImageResource(R.drawable.foot_menu_4_2);
			tab_fivebg.setImageResource(R.drawable.foot_menu_5_1);

			tab_onebg_text.setTextColor(Color.parseColor("#757575"));
			tab_twobg_text.setTextColor(Color.parseColor("#757575"));
			tab_threebg_text.setTextColor(Color.parseColor("#757575"));
			tab_fourbg_text.setTextColor(Color.parseColor("#22B4FF"));
			tab_fivebg_text.setTextColor(Color.parseColor("#757575"));

			break;
		case R.id.toolbar_tabfive:
			// The cart needs a signed-in user; otherwise the login screen is opened instead of the
			// cart.
			if (UserHelper.getInstance(getActivity()).isLogin()) {
				startActivity(new Intent(getActivity(), CartActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration from onCreateView so the receiver does not outlive the views it
		// updates.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each return to this fragment, for example after leaving CartActivity, so the
		// badge reflects the latest count.
		if (UserHelper.getInstance(getActivity()).isLogin()) {
			if (UserHelper.getInstance(getActivity()).getCartNumber() != 0) {
				shopping_cart_num_bg.setVisibility(View.VISIBLE);
				// Appending "" turns the int into text; passing the int alone would call the
				// setText overload that treats it as a string resource id. A count of 3 shows "3".
				shopping_cart_num.setText(UserHelper.getInstance(getActivity()).getCartNumber() + "");
			} else {
				// A signed-in user with zero items sees no badge.
				shopping_cart_num_bg.setVisibility(View.GONE);
			}
		} else {
			shopping_cart_num_bg.setVisibility(View.GONE);
			// Signed out: the badge is hidden and its text cleared so a stale count is not shown
			// later.
			shopping_cart_num.setText("");
		}
	}
}
