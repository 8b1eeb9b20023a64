/*
 * Shows one product's detail page with three tabs: web-rendered description, a specification grid,
 * and web-rendered after-sales content. Launch extras supply the product, a province list and an
 * optional starting tab. select() switches tabs, loading a URL or requesting attributes through
 * HttpHelper. onHttpSuccess receives the reply, and its flag matches the integer passed to
 * HttpHelper.getInstance. Before buying or adding to cart, the user must pick a shipping province
 * and then a city in a dialog; each pick is written into the shared product object.
 */
package com.bradano.bike;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.adapter.ParameterAdapter;
import com.bradano.adapter.PlaceAdapter;
import com.bradano.entity.City;
import com.bradano.entity.Comment;
import com.bradano.entity.Product;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.maxwin.XListView;
import com.bradano.utils.Utils;
import com.bradano.widget.SharePopuWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductParameterActivity extends BaseActivity implements XListView.IXListViewListener{

	@ViewInject(click="clickEvent",id = R.id.back)
	TextView back;
	
	@ViewInject(click="clickEvent",id = R.id.right)
	TextView right;
	
	@ViewInject(id = R.id.topText)
	TextView topText;
	
	@ViewInject(click="clickEvent",id = R.id.product_parameter_image)
	TextView product_parameter_image;
	
	@ViewInject(click="clickEvent",id = R.id.product_parameter_parameter)
	TextView product_parameter_parameter;
	
	@ViewInject(click="clickEvent",id = R.id.product_parameter_saidian)
	TextView product_parameter_saidian;
	
	@ViewInject(id = R.id.product_parameter_view1)
	View product_parameter_view1;
	
	@ViewInject(id = R.id.product_parameter_view2)
	View product_parameter_view2;
	
	@ViewInject(id = R.id.product_parameter_view3)
	View product_parameter_view3;
	
	@ViewInject(id = R.id.good_detail_shopping_cart_num)
	TextView good_detail_shopping_cart_num;
	
	@ViewInject(click="clickEvent",id = R.id.buy_now)
	TextView buy_now;
	
	@ViewInject(click="clickEvent",id = R.id.add_to_cart)
	TextView add_to_cart;
	
	@ViewInject(click="clickEvent",id = R.id.good_detail_shopping_cart)
	ImageView good_detail_shopping_cart;
	
	@ViewInject(id = R.id.product_parameter_listview)
	ListView product_parameter_listview;
	
	@ViewInject(id = R.id.product_parameter_gridview)
	GridView product_parameter_gridview;
	
	@ViewInject(id = R.id.product_parameter_gridview_view)
	View product_parameter_gridview_view;
	
	@ViewInject(id = R.id.product_gridview_top)
	TextView product_gridview_top;
	
	@ViewInject(id = R.id.my_webiview)
	 WebView view;
	
	@ViewInject(id = R.id.product_parameter_webview_view)
	View product_parameter_webview_view;
	
	@ViewInject(id = R.id.webview_progressbar)
	ProgressBar progressBar;
	
	/**
	 * Tab indices handled by select(): 1 = description web page, 2 = specification grid, 3 =
	 * after-sales web page, 4 = list view.
	 */
	List<String> attr_list = new ArrayList<String>();
	ParameterAdapter	mAdapter;
	List<Comment> mList = new ArrayList<Comment>();
	
	Product product;
	
	int size = 5;
	int page = 1;
	/**
	 * Attribute groups from the flag-0 reply, keyed by group name and then by attribute name. Null
	 * until the first reply is parsed, and select(2) only fires a request while it is null, so
	 * attributes are fetched at most once per successful parse.
	 */
	Map<String,Map<String,String>> map = null;
	
	List<City> citys = new ArrayList<City>();
	
	/**
	 * Share thumbnail written by the background thread in onCreate; the share popup reads whatever
	 * it holds when tapped, which may still be null.
	 */
	Bitmap bitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_parameter);
		topText.setText("宝贝详情");
		right.setBackgroundResource(R.drawable.product_detial_top_share);
		
		// The "city" extra is the province list used by the first dialog stage; the "flag" extra
		// picks the starting tab, where 0 or absent keeps the layout's default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			product = (Product) bundle.getSerializable("product");
			citys = (List<City>) bundle.getSerializable("city");
			if (product != null) {
				view.loadUrl("http://www.shop.example/index.php?act=appApi&op=getGoodsDetail&goods_id="+product.getGoods_id()+"&give=content");
				
				int	flag = bundle.getInt("flag");
				if(flag != 0){
					select(flag);
				}
			}
		}
		// Only the first key the spec-image map yields is used, both for the thumbnail here and
		// the image URL in the share popup; an empty map gives no image.
		final List<String> list = new ArrayList<String>();
		for(String str : product.getSpec_image().keySet()){
			list.add(str);
		}
		
		// load the share thumbnail off the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				bitmap = list.isEmpty() ? null : Utils.getBitmap(product.getSpec_image().get(list.get(0)));
			}
		}).start();
		
		initData();
	}
	
	public void clickEvent(View view){
		switch (view.getId()) {
		case R.id.right:
			List<String> list = new ArrayList<String>();
			for(String str : product.getSpec_image().keySet()){
				list.add(str);
			}
			
			// The mobile detail URL carries the product id and the logged-in user's id, so shares
			// are tied to the sharer.
			SharePopuWindow menu = new SharePopuWindow(this,product.getGoods_name(),product.getGoods_jingle(),"http://www.shop.example/m/index.php?act=goods&op=goods_detail&goods_id="+product.getGoods_id()+"&sNo="+UserHelper.getInstance(this).getId(),list.isEmpty() ? null : product.getSpec_image().get(list.get(0)),bitmap);
			menu.showAtLocation((View) this.findViewById(R.id.product_parameter_main),Gravity.BOTTOM, 0, 0);
			break;
		case R.id.product_parameter_image:
			select(1);
			break;
		
		case R.id.product_parameter_parameter:
			select(2);
			break;
		
		case R.id.product_parameter_saidian:
			select(3);
			break;
		
		case R.id.back:
			finish();
			break;
			
		// Both purchase buttons run the same check: with no shipping province or city on the
		// product, the province dialog opens instead. Confirming the city only closes the dialog,
		// so the user taps again to reach ProductSelectActivity with the now-complete product.
		case R.id.buy_now:
			if(!(product.getShip_province()!=null && product.getShip_city() != null)){
				showListView(citys,"province");
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", product);
				openActivity(ProductSelectActivity.class,mBundle);
			}
			
			break;
			
		case R.id.add_to_cart:
			if(!(product.getShip_province()!=null && product.getShip_city() != null)){
				showListView(citys,"province");
			}else{
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", product);
				openActivity(ProductSelectActivity.class,mBundle);
			}
			break;
			
		case R.id.good_detail_shopping_cart://购物车
			if(UserHelper.getInstance(ProductParameterActivity.this).isLogin()){
				openActivity(CartActivity.class);
			}else{
				openActivity(LoginActivity.class);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Each branch highlights one tab title in blue (#22B4FF), greys the other two (#6D7079), shows
	 * only that tab's underline, and shows exactly one of the web, grid or list containers. Values
	 * other than 1 to 4 change nothing.
	 */
	@SuppressLint("ResourceAsColor")
	private void select(int i){
		if(i == 1){
			product_parameter_image.setTextColor(Color.parseColor("#22B4FF"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.VISIBLE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.GONE);
			
			product_parameter_webview_view.setVisibility(View.VISIBLE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			product_parameter_listview.setVisibility(View.GONE);
			// Reloaded on every switch back because tab 3 replaces the page in the same WebView
			// with give=shouhou content.
			view.loadUrl("http://www.shop.example/index.php?act=appApi&op=getGoodsDetail&goods_id="+product.getGoods_id()+"&give=content");
		}else if(i == 2){
			if(map == null){
				// Instance flag 0 routes the reply to the attribute branch of onHttpSuccess, which
				// fills the grid asynchronously; the grid container is shown right away, possibly
				// still empty.
				HttpHelper.getInstance(this, 0).getProductAttr(product.getGoods_id());
			}
			
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#22B4FF"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.VISIBLE);
			product_parameter_view3.setVisibility(View.GONE);
			
			product_parameter_webview_view.setVisibility(View.GONE);
			product_parameter_gridview_view.setVisibility(View.VISIBLE);
			product_parameter_listview.setVisibility(View.GONE);
		}else if(i == 3){
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#22B4FF"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.VISIBLE);
			
			product_parameter_webview_view.setVisibility(View.VISIBLE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			product_parameter_listview.setVisibility(View.GONE);
			view.loadUrl("http://www.shop.example/index.php?act=appApi&op=getGoodsDetail&goods_id="+product.getGoods_id()+"&give=shouhou");
			
		}else if(i == 4){
			product_parameter_image.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_parameter.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_saidian.setTextColor(Color.parseColor("#6D7079"));
			product_parameter_view1.setVisibility(View.GONE);
			product_parameter_view2.setVisibility(View.GONE);
			product_parameter_view3.setVisibility(View.GONE);
			
			product_parameter_webview_view.setVisibility(View.GONE);
			product_parameter_gridview_view.setVisibility(View.GONE);
			// No tab title is highlighted here; this state shows the list view alone.
			product_parameter_listview.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initData() {
		
		// Configures the shared WebView once: JavaScript and DOM storage on, zoom controls, and
		// wide-viewport overview mode so pages fit the screen width.
		view.setVerticalScrollBarEnabled(true);
		view.setHorizontalScrollBarEnabled(true);
		view.getSettings().setSupportZoom(true);
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setLoadWithOverviewMode(true);
		
		
		view.setWebViewClient(new TestWebViewClient());
	}
	
	/**
	 * Ties the progress bar to page loads and swaps in a bundled error page when loading fails.
	 */
	private class TestWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			// Loading the local asset starts a new page load, so onPageStarted shows the progress
			// bar again until that page finishes.
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRefresh(int id) {
		// Resets paging state to the first page with an empty comment list.
		if(mList.size()>0){
			mList.clear();
		}
		page = 1;
	}

	@Override
	public void onLoadMore(int id) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge reflects cart changes made in other
		// activities.
		good_detail_shopping_cart_num.setText(""+UserHelper.getInstance(ProductParameterActivity.this).getCartNumber());
	}

	@Override
	public void onHttpSuccess(Object t, int flag) {
		super.onHttpSuccess(t, flag);
		// An empty reply body is skipped entirely; any parse or lookup failure below is caught and
		// only printed.
		boolean empty = t.toString().equals("");
		try {
			if(!empty){
				// The attribute reply is a JSON object of groups, but only the first group is
				// shown. For {"Basic":{"Frame":"Alloy","Weight":"12kg"}} the title becomes "Basic"
				// and the grid shows "Frame : Alloy" and "Weight : 12kg". An empty object makes
				// mlist.get(0) throw, which the catch absorbs and leaves the grid unchanged.
				if(flag == 0){
					Gson gs = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();

					JsonParser parse =new JsonParser();
					JsonObject json=parse.parse(t.toString()).getAsJsonObject(); 
					map = gs.fromJson(json.toString(),  
							new TypeToken<Map<String,Map<String,String>>>(){}.getType());   
					
					List<String> mlist = new ArrayList<String>();
					for(String str : map.keySet()){
						mlist.add(str);
					}
					
					List<String> key_list = new ArrayList<String>();
					for(String str : map.get(mlist.get(0)).keySet()){
						key_list.add(str);
					}
					
					product_gridview_top.setText(mlist.get(0));
					
					List<String> detail_list = new ArrayList<String>();
					for(String str : map.get(mlist.get(0)).keySet()){
						detail_list.add(str +" : "+map.get(mlist.get(0)).get(str));
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.parameter_text,detail_list);
					product_parameter_gridview.setAdapter(adapter);
				}else if(flag == 1){
					Gson gs = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();

					JsonParser parse =new JsonParser();
					JsonArray json=parse.parse(t.toString()).getAsJsonArray(); 
					List<City> city_list = gs.fromJson(json.toString(), new TypeToken<List<City>>() {
					}.getType());
					
					showListView(city_list,"city");
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a single-choice dialog over the given areas. The flag sets the stage: "province"
	 * labels the button as a next step, and "city" labels it as a confirmation. The mList
	 * parameter shadows the field of the same name, so the listeners below act on the areas passed
	 * in.
	 */
	private void showListView(List<City> mList,String flag){
		LayoutInflater inflater = LayoutInflater.from(ProductParameterActivity.this);
		View v = inflater.inflate(R.layout.dialog_listview, null);

		final Dialog loadingDialog = new Dialog(ProductParameterActivity.this, R.style.loading_dialog);
		// Cancelable, so back or the close icon ends the flow without changing values already
		// written to the product.
		loadingDialog.setCancelable(true);

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view2);
		
		ListView listView = (ListView) v.findViewById(R.id.listview);
		ImageView close = (ImageView) v.findViewById(R.id.product_detail_select_close);
		
		String[] strs = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			strs[i] = mList.get(i).getArea_name();
		}
		
		final TextView product_detail_next = (TextView) v.findViewById(R.id.product_detail_next);
		
		if(flag.equals("province")){
			product_detail_next.setText("下一步");
		}else if(flag.equals("city")){
			product_detail_next.setText("确定");
		}
		
		final PlaceAdapter mAdapter = new PlaceAdapter(ProductParameterActivity.this, mList);
		listView.setAdapter(mAdapter);

		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		loadingDialog.show();
		
		product_detail_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The province stage checks the product, not this dialog, so a province set in an
				// earlier session also lets it continue. It then requests that province's cities
				// with flag 1, and the reply lands in onHttpSuccess.
				if(flag.equals("province")){
					if(product.getShip_province() != null){
						loadingDialog.dismiss();
						HttpHelper.getInstance(ProductParameterActivity.this, 1).getCity(product.getShip_province());
					}else{
						showToast(ProductParameterActivity.this, "请选择省份");
					}
				}else if(flag.equals("city")){
					if(product.getShip_city() != null){
						loadingDialog.dismiss();
					}else{
						showToast(ProductParameterActivity.this, "请选择城市");
					}
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadingDialog.cancel();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Clearing every item's select before marking the tapped one keeps exactly one row
				// highlighted after the adapter refresh.
				for(City cty:mList){
					cty.select = false;
				}
				
				mList.get(position).select = true;
				mAdapter.notifyDataSetChanged();
				
				// The chosen area id goes straight onto the shared product, which is what the
				// purchase buttons and the next-button checks read.
				if(flag.equals("province")){
					product.setShip_province(mList.get(position).getArea_id());
				}else if(flag.equals("city")){
					product.setShip_city(mList.get(position).getArea_id());
				}
			}
		});
	
	}
}
