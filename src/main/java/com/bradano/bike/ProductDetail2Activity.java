/*
 * Shows one product's detail screen and lets the user share it, collect it, pick a delivery
 * province and city, and move on to buying, the cart, parameters or comments. onCreate requests
 * the details for the "key" extra with flag 0. The number given to HttpHelper.getInstance chooses
 * the onHttpSuccess branch that handles the reply: 0 for details, 1 for a city list, 2 for the
 * collect result. The flag 0 branch parses the reply into the shared product field and fills the
 * banner, specs, comments, promotions, stars and parameters. clickEvent routes taps and ignores
 * most of them until product exists, and buying needs the province and city ids that showListView
 * writes into product.
 */
package com.bradano.bike;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bradano.HorizontalVariableListView.HorizontalVariableListView;
import com.bradano.adapter.PlaceAdapter;
import com.bradano.adapter.ProductCommentAdapter;
import com.bradano.adapter.ProductImageAdapter;
import com.bradano.adapter.ProductListAdapter;
import com.bradano.adapter.PromotionAdapter;
import com.bradano.entity.City;
import com.bradano.entity.Goods;
import com.bradano.entity.Product;
import com.bradano.entity.ProductComment;
import com.bradano.entity.Spec;
import com.bradano.http.HttpHelper;
import com.bradano.http.UserHelper;
import com.bradano.utils.Utils;
import com.bradano.widget.PageIndicator;
import com.bradano.widget.SharePopuWindow;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Relies on inherited helpers (getWidth, showToast, openActivity and the onHttpSuccess callback),
 * so HTTP replies come back to this activity through onHttpSuccess rather than through return
 * values.
 */
public class ProductDetail2Activity extends BaseActivity {

    /**
     * Fields whose annotation has click="clickEvent" send their taps to clickEvent; the others are
     * only bound to their view ids.
     */
    @ViewInject(id=R.id.indicator)//indicator
    PageIndicator indicator;
    @ViewInject(id=R.id.viewpager)//ViewPager
    ViewPager viewPager;
    @ViewInject(id=R.id.banner_box)//轮播图容器
    View banner_box;
    @ViewInject(click="clickEvent",id=R.id.product_detail_detail)//商品详情view
    View product_detail_detail;
    @ViewInject(click="clickEvent",id=R.id.product_detail_parameter_view)//商品参数view
    View product_detail_parameter_view;
    @ViewInject(click="clickEvent",id=R.id.product_detail_comment)//商品评价view
    View product_detail_comment;
    @ViewInject(click="clickEvent",id=R.id.product_detail_collect)//商品收藏view
    View product_detail_collect;
    @ViewInject(id=R.id.product_detail_comment_star)//商品评价总星级
    View product_detail_comment_star;
    @ViewInject(id=R.id.product_detail_btn)//商品收藏图标按钮
    ImageView product_detail_btn;
    @ViewInject(click="clickEvent",id=R.id.buy_now)//立即购买
    TextView buy_now;
    @ViewInject(click="clickEvent",id=R.id.add_to_cart)//加入购物车
    TextView add_to_cart;
    @ViewInject(id=R.id.product_detail_name)//商品名
    TextView product_detail_name;
    @ViewInject(id=R.id.product_detail_description)//商品介绍
    TextView product_detail_description;
    @ViewInject(id=R.id.product_detail_price)//商品价格
    TextView product_detail_price;
    @ViewInject(id=R.id.product_detail_market_price)//市场价格
    TextView product_detail_market_price;
    /**
     * Four spec slots; onHttpSuccess makes visible and fills at most this many, one per spec name.
     */
    @ViewInject(id=R.id.attrs_1)//商品属性1
    TextView attrs_1;
    @ViewInject(id=R.id.attrs_2)//商品属性2
    TextView attrs_2;
    @ViewInject(id=R.id.attrs_3)//商品属性3
    TextView attrs_3;
    @ViewInject(id=R.id.attrs_4)//商品属性4
    TextView attrs_4;
    /**
     * Ten parameter slots; attribute names beyond the tenth are not shown.
     */
    @ViewInject(id=R.id.parameter_1)//商品参数1
    TextView parameter_1;
    @ViewInject(id=R.id.parameter_2)//商品参数2
    TextView parameter_2;
    @ViewInject(id=R.id.parameter_3)//商品参数3
    TextView parameter_3;
    @ViewInject(id=R.id.parameter_4)//商品参数4
    TextView parameter_4;
    @ViewInject(id=R.id.parameter_5)//商品参数5
    TextView parameter_5;
    @ViewInject(id=R.id.parameter_6)//商品参数6
    TextView parameter_6;
    @ViewInject(id=R.id.parameter_7)//商品参数7
    TextView parameter_7;
    @ViewInject(id=R.id.parameter_8)//商品参数8
    TextView parameter_8;
    @ViewInject(id=R.id.parameter_9)//商品参数9
    TextView parameter_9;
    @ViewInject(id=R.id.parameter_10)//商品参数10
    TextView parameter_10;
    @ViewInject(id=R.id.product_detail_comment_listview)//商品评价listview
    ListView product_detail_comment_listview;
    @ViewInject(id=R.id.product_detail_comment_top)//查看所有评价
    TextView product_detail_comment_top;
    @ViewInject(click="clickEvent",id=R.id.back)//返回
    TextView back;
    @ViewInject(id=R.id.topText)//标题
    TextView topText;
    @ViewInject(click="clickEvent",id=R.id.right)//分享
    TextView right;
    @ViewInject(id=R.id.shop_detail_is_promote)//促销商品title
    ImageView shop_detail_is_promote;
    @ViewInject(id=R.id.good_detail_photo_list)//促销商品listview
    HorizontalVariableListView mListView;
    @ViewInject(click="clickEvent",id=R.id.good_detail_shopping_cart)//购物车
    ImageView good_detail_shopping_cart;
    @ViewInject(id=R.id.good_detail_shopping_cart_num)//购物车商品数量
    TextView good_detail_shopping_cart_num;
    @ViewInject(click="clickEvent",id=R.id.product_detail_address_view)
    View product_detail_address_view;
    @ViewInject(id=R.id.product_detail_address_text_1)
    TextView product_detail_address_text_1;
    @ViewInject(id=R.id.product_detail_address_text_2)
    TextView product_detail_address_text_2;
    @ViewInject(click="clickEvent",id=R.id.product_detail_attrs_view)
    View product_detail_attrs_view;
    /**
     * Five rating stars; onHttpSuccess makes the first good_star of them visible.
     */
    @ViewInject(id=R.id.product_detail_star_1)
    ImageView product_detail_star_1;
    @ViewInject(id=R.id.product_detail_star_2)
    ImageView product_detail_star_2;
    @ViewInject(id=R.id.product_detail_star_3)
    ImageView product_detail_star_3;
    @ViewInject(id=R.id.product_detail_star_4)
    ImageView product_detail_star_4;
    @ViewInject(id=R.id.product_detail_star_5)
    ImageView product_detail_star_5;
    /**
     * Kept in a field so the promotion list's adapter stays reachable after the details are
     * parsed.
     */
    PromotionAdapter pAdapter;
    /**
     * Star views in display order, so index i is star i+1; the star loop depends on this order.
     */
    List<ImageView> commentViews = new ArrayList<ImageView>();
    /**
     * Parameter slots in display order; index i shows the i-th attribute name of the first group.
     */
    List<TextView> listParameter = new ArrayList<TextView>();
    List<TextView> listAttrs = new ArrayList<TextView>();
    /**
     * Empty until the detail reply replaces it with ship_province_list, so opening the address
     * dialog before then shows an empty list.
     */
    List<City> citys = new ArrayList<City>();
    /**
     * Null until the flag 0 reply is parsed; clickEvent checks it first, and the area dialog
     * writes the chosen province and city ids into it.
     */
    Product product;
    ProductListAdapter mAdapter;
    /**
     * Group name to attribute name to value, parsed from the reply's "attr" object and passed on
     * to ProductParameterActivity.
     */
    Map<String, Map<String,String>> attMap;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Written by background threads with the first spec image; the share popup receives whatever
     * value it holds when it is built, which may still be null.
     */
    Bitmap bitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        topText.setText("商品介绍");
        right.setBackgroundResource(R.drawable.product_detial_top_share);
        listParameter.add(parameter_1);
        listParameter.add(parameter_2);
        listParameter.add(parameter_3);
        listParameter.add(parameter_4);
        listParameter.add(parameter_5);
        listParameter.add(parameter_6);
        listParameter.add(parameter_7);
        listParameter.add(parameter_8);
        listParameter.add(parameter_9);
        listParameter.add(parameter_10);
        listAttrs.add(attrs_1);
        listAttrs.add(attrs_2);
        listAttrs.add(attrs_3);
        listAttrs.add(attrs_4);
        commentViews.add(product_detail_star_1);
        commentViews.add(product_detail_star_2);
        commentViews.add(product_detail_star_3);
        commentViews.add(product_detail_star_4);
        commentViews.add(product_detail_star_5);
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) banner_box.getLayoutParams(); //取控件当前的布局参数       
        // Sets the height from the screen width: with a width of 720, 720*340/480 is 510, times
        // 1.5 gives 765.0, and the added 0.5 makes the int cast round to 765.
        linearParams.height = (int) ((getWidth()*340/480*1.5)+0.5);// 按屏幕宽度设置轮播图高度
     
        banner_box.setLayoutParams(linearParams);
        // Without extras no request is made, product stays null and only back and cart taps do
        // anything.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String id = bundle.getString("key");
            // Only an empty id is skipped; the reply to this flag 0 request is handled in the
            // first branch of onHttpSuccess.
            if (!"".equals(id)) {
                HttpHelper.getInstance(this, 0).getProductDetail(id);
            }
        }
        
        // Lets the horizontal promotion list keep at most one item selected and disables its
        // overscroll effect.
        mListView.setSelectionMode(HorizontalVariableListView.SelectionMode.Single);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);  
        mListView.setEdgeGravityY(Gravity.CENTER);
    }

    /**
     * Single handler for every view whose annotation names clickEvent; it switches on the tapped
     * view's id.
     */
    public void clickEvent(View v) {
        // Until the details arrive, every tap except back and the cart icon is ignored, because
        // the cases below read product.
        if (product == null && v.getId() != R.id.back && v.getId() != R.id.good_detail_shopping_cart) {
            return;//详情未返回
        }
        switch (v.getId()) {
            // Share uses the image of the first spec_image key, or none if the map is empty.
            case R.id.right:
                List<String> list = new ArrayList<String>();
                for (String string:product.getSpec_image().keySet()) {
                    list.add(string);
                }
                // Downloads the first spec image off the main thread into the bitmap field,
                // because the download should not block the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        bitmap = list.isEmpty() ? null : Utils.getBitmap(product.getSpec_image().get(list.get(0)));
                    }
                }).start();
                
                // The popup is built at once with the current bitmap value; the link passed to it
                // includes the goods id and the user id from UserHelper.
                SharePopuWindow menu = new SharePopuWindow(ProductDetail2Activity.this, product.getGoods_name(), product.getGoods_jingle(), "http://www.shop.example/m/index.php?act=goods&op=goods_detail&goods_id="+product.getGoods_id()+"&sNo="+UserHelper.getInstance(this).getId(), list.isEmpty() ? null : product.getSpec_image().get(list.get(0)),bitmap);
                menu.showAtLocation((View) findViewById(R.id.product_detail_main), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.product_detail_collect:
                // Sent with flag 2, so the reply goes to the collect branch, which changes the
                // icon only when error is "0".
                HttpHelper.getInstance(this, 2).collect(product.getGoods_id(), UserHelper.getInstance(this).getSession());
                break;
            //选择配送地址
            case R.id.product_detail_address_view:
                // Area selection always starts at the province step; the city step opens once the
                // city list arrives.
                showListView(citys, "province");
                break;
            case R.id.product_detail_attrs_view:
                // Both a province and a city id must be set before specs can be chosen; otherwise
                // only a toast is shown.
                if (product.getShip_province()==null||product.getShip_city()==null) {
                    showToast(ProductDetail2Activity.this, "请选择配送城市");
                }else {
                    Bundle selectBundle = new Bundle();
                    selectBundle.putSerializable("product", product);
                    openActivity(ProductSelectActivity.class, selectBundle);
                }
                break;
            //商品详情
            case R.id.product_detail_detail:
                // Detail and parameter views open the same activity with the same extras and
                // differ only in flag, 1 here and 2 below.
                Bundle detailBundle = new Bundle();
                detailBundle.putInt("flag", 1);
                detailBundle.putSerializable("product", product);
                detailBundle.putSerializable("attr", (Serializable) attMap);
                detailBundle.putSerializable("city", (Serializable) citys);
                openActivity(ProductParameterActivity.class, detailBundle);
                break;
            //产品参数
            case R.id.product_detail_parameter_view:
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 2);
                bundle.putSerializable("product", product);
                bundle.putSerializable("attr", (Serializable)attMap);
                bundle.putSerializable("city", (Serializable)citys);
                openActivity(ProductParameterActivity.class, bundle);
                break;
                //商品评价
            case R.id.product_detail_comment:
                Bundle commentBundle = new Bundle();
                // The comment screen gets only the goods id.
                commentBundle.putSerializable("goods_id", product.getGoods_id());
                openActivity(ProductCommentActivity.class, commentBundle);
                
                break;
                //返回
            case R.id.back:
                finish();
                break;
            case R.id.buy_now:
                // Unlike the spec row, buying without a delivery area opens the province dialog
                // instead of a toast.
                if (product.getShip_province()==null||product.getShip_city()==null) {
                    showListView(citys, "province");
                }else {
                    Bundle buyBundle = new Bundle();
                    buyBundle.putSerializable("product", product);
                    openActivity(ProductSelectActivity.class, buyBundle);
                }
                break;
            case R.id.add_to_cart:
              //加入购物车
                if (product.getShip_province()==null||product.getShip_city()==null) {
                    showListView(citys, "province");
                }else {
                    Bundle cartBundle = new Bundle();
                    cartBundle.putSerializable("product", product);
                    openActivity(ProductSelectActivity.class, cartBundle);
                }
                break;
            case R.id.good_detail_shopping_cart:
                // The cart opens only for a logged-in user; anyone else is sent to the login
                // screen.
                if(UserHelper.getInstance(this).isLogin()){
                    openActivity(CartActivity.class);
                }else {
                    openActivity(LoginActivity.class);
                }
                break;

        }
    }

    @Override
    public void onHttpSuccess(Object t, int flag) {
        // Handles all three request types; each branch parses the raw reply text again from the
        // start and catches its own exceptions.
        super.onHttpSuccess(t, flag);
        //取商品详情
        if (flag==0) {
            // An empty reply leaves the screen unchanged.
            if (!t.toString().equals("")) {
                // Any exception, such as a missing key or a null product, ends parsing at that
                // step; views filled before it keep their values.
                try {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
                    //解析商品详情对象
                    JsonObject jsonObject=new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("goods_info").getAsJsonObject();
                    product = gson.fromJson(jsonObject.toString(),new TypeToken<Product>(){}.getType());
                    // Only these four texts are guarded; the later steps call product without a
                    // check, so a null product throws into the catch.
                    if(product!=null){
                        product_detail_name.setText(product.getGoods_name());
                        product_detail_price.setText("￥"+product.getGoods_price());
                        product_detail_market_price.setText("￥"+product.getGoods_marketprice());
                        product_detail_description.setText(product.getGoods_jingle());
                    }
                    
                    
                  //解析配送省份列表
                    JsonArray jsonArray=new JsonParser().parse(t.toString()).getAsJsonObject().get("ship_province_list").getAsJsonArray();
                    // Replaces the empty province list that the address dialog and
                    // ProductParameterActivity use.
                    citys = gson.fromJson(jsonArray.toString(),new TypeToken<List<City>>(){}.getType());
                    //解析spec_image
                    
                    Map<String,String> spec_image = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("spec_image").getAsJsonObject().toString(), new TypeToken<Map<String,String>>(){}.getType()); 
                    product.setSpec_image(spec_image);
                     List<String> list = new ArrayList<String>();
                     for (String string:product.getSpec_image().keySet()) {
                         list.add(string);
                     }
                     // Loads the first spec image ahead of time, so the share popup may already
                     // have a bitmap.
                     new Thread(new Runnable() {
                         public void run() {
                             bitmap = list.isEmpty() ? null : Utils.getBitmap(product.getSpec_image().get(list.get(0)));
                         }
                     }).start();
                    //解析规格
                     Map<String,String> spec_list_mobile = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("spec_list_mobile").getAsJsonObject().toString(), new TypeToken<Map<String,String>>(){}.getType()); 
                    product.setSpec_list_mobile(spec_list_mobile);
                    //解析评论
                    List<ProductComment> comments = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("comment_list").getAsJsonArray().toString(), new TypeToken<List<ProductComment>>(){}.getType());
                    //初始化评论列表
                    ProductCommentAdapter mAdapter=new ProductCommentAdapter(this,comments,0);
                    product_detail_comment_listview.setAdapter(mAdapter); 
                 
                  //解析参数值形式
                    Map<String,Spec> spec_list_mobile2 = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("spec_list_mobile2").getAsJsonObject().toString(), new TypeToken<Map<String,Spec>>(){}.getType());
                    product.setSpec_list_mobile2(spec_list_mobile2);
                    //解析未开放的规格
                    if (!(new JsonParser().parse(t.toString()).getAsJsonObject().get("spec_not_open").toString().trim()).equals("[]")) {
                        Map<String,String> spec_not_open = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("spec_not_open").getAsJsonObject().toString(), new TypeToken<Map<String,String>>(){}.getType());
                        product.setSpec_not_open(spec_not_open);
                    }
                    
                    //解析轮播图
                    List<String> goodImages = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("info").getAsJsonObject().get("goods_image_mobile").getAsJsonArray().toString(), new TypeToken<List<String>>(){}.getType());
                    initBanner(goodImages);
                    
                    // Keys are gathered into a list so index i matches spec_name and spec_value
                    // entries for the same key.
                    List<String> keyList = new ArrayList<String>();
                    for (String string:product.getSpec_name().keySet()) {
                        keyList.add(string);
                    }
                    // Fills min(number of specs, 4) slots and makes them visible, so extra specs
                    // are dropped.
                    for (int i = 0; i < product.getSpec_name().values().size() && i < listAttrs.size(); i++) {
                        listAttrs.get(i).setVisibility(View.VISIBLE);
                        // The values list prints as "[Red, Blue]", and the bracket replacements
                        // turn it into " Red, Blue", giving "Color: Red, Blue".
                        listAttrs.get(i).setText(product.getSpec_name().get(keyList.get(i))+":"+product.getSpec_value().get(keyList.get(i)).values().toString().replace("[", " ").replace("]", ""));
                    }
                    product.setGoods_image_mobile(goodImages);
                    //促销商品
                    Map<String, Goods> goodsp =gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().getAsJsonObject("tuigoods").toString(), new TypeToken<Map<String, Goods>>(){}.getType());
                    
                    pAdapter = new PromotionAdapter(this, goodsp);
                    mListView.setAdapter(pAdapter);
                    
                    //商品星星数量
                    Integer good_star = new JsonParser().parse(t.toString()).getAsJsonObject().getAsJsonObject("pingjia").get("good_star").getAsInt();
                    for (int i = 0; i < good_star; i++) {
                        commentViews.get(i).setVisibility(View.VISIBLE);
                    }
                    //参数
                    attMap =gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonObject().get("attr").getAsJsonObject().toString(), new TypeToken<Map<String, Map<String, String>>>(){}.getType());
                    // Only the first attribute group is displayed; an empty attr object throws at
                    // attrGroups.get(0).
                    List<String> attrGroups = new ArrayList<String>();
                    for (String string:attMap.keySet()) {
                        attrGroups.add(string);
                    }
                    List<String> attrNames = new ArrayList<String>();
                    for (String string:attMap.get(attrGroups.get(0)).keySet()) {
                        attrNames.add(string);
                    }
                    // More than ten names fills all ten slots with the first ten; ten or fewer
                    // fills one slot per name, leaving the rest untouched.
                    if (attrNames.size()>10) {
                        for (int i = 0; i < listParameter.size(); i++) {
                            listParameter.get(i).setText(attrNames.get(i)+":"+attMap.get(attrGroups.get(0)).get(attrNames.get(i)));
                        }
                    }else {
                        for (int i = 0; i < attrNames.size(); i++) {
                            listParameter.get(i).setText(attrNames.get(i)+":"+attMap.get(attrGroups.get(0)).get(attrNames.get(i)));
                        }
                    }
                    
                    
                 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if (flag==1) {
            try {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
                List<City> mList = gson.fromJson(new JsonParser().parse(t.toString()).getAsJsonArray().toString(), new TypeToken<List<City>>(){}.getType());
                 showListView(mList,"city");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (flag==2) {
            try {
                String error=new JsonParser().parse(t.toString()).getAsJsonObject().get("error").getAsString();
                String message=new JsonParser().parse(t.toString()).getAsJsonObject().get("message").getAsString();
                if (error.equals("0")) {
                    product_detail_btn.setImageResource(R.drawable.product_list_collect_ico_2);
                }
                showToast(this, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 初始化Banner
     */
    private void initBanner(List<String> list){
        ProductImageAdapter mAdapter=new ProductImageAdapter(this,list);
        viewPager.setAdapter(mAdapter);
        indicator.setViewPager(viewPager);
        indicator.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns, so a cart count changed on another screen appears
        // here.
        good_detail_shopping_cart_num.setText(UserHelper.getInstance(this).getCartNumber()+"");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Frees cached images from memory whenever the screen leaves the foreground.
        imageLoader.clearMemoryCache();
    }
    /**
     * One dialog serves both area steps; flag "province" or "city" picks the button label and
     * which product field a tap sets.
     */
    private void showListView(List<City> mList, String flag){
        View v =LayoutInflater.from(this).inflate(R.layout.dialog_listview, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view2);
        ListView listView = (ListView) v.findViewById(R.id.listview);
        ImageView close = (ImageView) v.findViewById(R.id.product_detail_select_close);
        String[] mItems=new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            mItems[i]=mList.get(i).getArea_name();
        }
        TextView product_detail_next = (TextView) v.findViewById(R.id.product_detail_next);
        // Any other flag leaves the button's layout text as it is.
        if (flag.equals("province")) {
            product_detail_next.setText("下一步");
        }else if (flag.equals("city")) {
            product_detail_next.setText("确定");
        }
        
        final PlaceAdapter mAdapter=new PlaceAdapter(this, mList);
        listView.setAdapter(mAdapter);
        // A back press or the close icon cancels the dialog without undoing a selection already
        // written to product.
        final Dialog loadingDialog= new Dialog(this, R.style.loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)); 
        loadingDialog.show();  
        
        product_detail_next.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The province step needs a selected province; it closes this dialog and requests
                // that province's cities with flag 1, whose reply opens the city step.
                if (flag.equals("province")) {
                    if (product.getShip_province()!=null) {
                        loadingDialog.dismiss();
                        HttpHelper.getInstance(ProductDetail2Activity.this, 1).getCity(product.getShip_province());
                    }else {
                        showToast(ProductDetail2Activity.this, "请选择省份");
                    }
                }else if (flag.equals("city")) {
                    // The city step only closes the dialog once a city id is set; nothing else is
                    // sent.
                    if (product.getShip_city()!=null) {
                        loadingDialog.dismiss();
                    }else {
                        showToast(ProductDetail2Activity.this, "请选择城市");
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Clears every select flag before marking the tapped row, so only one row is
                // marked and the redraw shows it.
                for (City city : mList) {
                    city.select=false;
                }
                mList.get(position).select=true;
                mAdapter.notifyDataSetChanged();
                // Shows the chosen name in the address row and stores its area id on product,
                // which buying and the province step check.
                if (flag.equals("province")) {
                    product_detail_address_text_1.setText(mList.get(position).getArea_name());
                    product.setShip_province(mList.get(position).getArea_id());
                }else if (flag.equals("city")) {
                    product_detail_address_text_2.setText(mList.get(position).getArea_name());
                    product.setShip_city(mList.get(position).getArea_id());
                }
            }
            
        });
        
    }
    
}
