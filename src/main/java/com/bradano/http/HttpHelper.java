/*
 * Builds and sends every shop API request. Most methods call post with an op name and name-value
 * pairs, which become a form POST to URL with act=appApi. Shop search goes by GET to the map
 * service, and the WeChat token by GET to WX_URL. Each instance remembers one HttpResponseImp and
 * one flag, and its single callback passes every start, progress, success and failure event back
 * with that flag, so a listener that sends several requests can tell the replies apart by flag.
 */
package com.bradano.http;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络请求: 商城接口 index.php?act=appApi&op=方法名, 结果连同 flag 交给 HttpResponseImp
 */
public class HttpHelper {
	public static final String URL = "https://www.shop-api.example/index.php";
	// 百度 LBS 云检索 (服务店)
	public static final String LBS_URL = "http://api.map.baidu.com/";
	/**
	 * A ready-made query fragment that getAllShop and getShop join straight after the '?' of the
	 * map URL.
	 */
	public static final String LBS_KEY = "ak=YOUR_BAIDU_LBS_AK&geotable_id=YOUR_GEOTABLE_ID";
	// 微信开放平台
	public static final String WX_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

	/**
	 * Receives every callback of this instance; the session helper below also casts it to Context.
	 */
	private HttpResponseImp response;
	/**
	 * Echoed unchanged in every callback so the receiver can match replies to requests.
	 */
	private int flag;
	/**
	 * Each helper owns its own client, so the timeout set below applies only to requests from this
	 * instance.
	 */
	private FinalHttp finalHttp = new FinalHttp();

	private HttpHelper(HttpResponseImp response, int flag) {
		this.response = response;
		this.flag = flag;
		// Ten seconds, in milliseconds.
		finalHttp.configTimeout(10000);
	}

	public static HttpHelper getInstance(HttpResponseImp response, int flag) {
		// Always a new object; no helper or client is shared between calls.
		return new HttpHelper(response, flag);
	}

	private AjaxCallBack<Object> callBack() {
		// A fresh callback per request, all bound to the same response and flag.
		return new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				response.onHttpStart(flag);
			}

			@Override
			public void onLoading(long count, long current) {
				response.onHttpLoading(count, current, flag);
			}

			@Override
			public void onSuccess(Object t) {
				response.onHttpSuccess(t, flag);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				response.onHttpFailure(t, errorNo, strMsg, flag);
			}
		};
	}

	/** 发送 op 请求, 参数按 名, 值, 名, 值 ... 给出, 值为 null 的不发送 */
	private void post(String op, String... keyValues) {
		// Each call builds new params, so values never leak between requests.
		AjaxParams params = new AjaxParams();
		params.put("act", "appApi");
		params.put("op", op);
		// Steps two at a time, so keyValues must have an even length; with an odd count the last
		// name makes keyValues[i + 1] index past the end and throw. For example,
		// post("getProductDetail", "goods_id", "12") sends act=appApi, op=getProductDetail and
		// goods_id=12.
		for (int i = 0; i < keyValues.length; i += 2) {
			// Only null values are dropped; an empty string is still sent. So getArea(null) sends
			// just act and op.
			if (keyValues[i + 1] != null) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
		}
		finalHttp.post(URL, params, callBack());
	}

	/** 当前登录用户的 session, 供没有传入 session 的接口使用 */
	private String session() {
		// Reads the stored session through the response object, so the response must also be a
		// Context, or this cast throws ClassCastException.
		return UserHelper.getInstance((Context) response).getSession();
	}

	// 首页
	public void getIndex() {
		post("getIndex");
	}

	// 分类
	public void getGoodsClass() {
		post("getGoodsClass");
	}

	// 商品列表: key 排序方式 1销量 2人气 3价格, order 1升序 2降序
	// keywords: 搜索结果 (code 为 search) 的关键字
	public void getProductList(String code, String key, String order, int page, String filter_attr, String b_id, String keywords) {
		// The int page becomes a string for curpage, and keywords is sent under the name keyword.
		// For example, getProductList("5", "1", "2", 1, null, null, null) sends gc_id=5, key=1,
		// order=2 and curpage=1, and leaves out the three null filters.
		post("getProductList", "gc_id", code, "key", key, "order", order, "curpage", page + "", "filter_attr", filter_attr, "b_id", b_id, "keyword", keywords);
	}

	public void search(String keywords) {
		post("search", "keyword", keywords);
	}

	public void getProductDetail(String goods_id) {
		post("getProductDetail", "goods_id", goods_id);
	}

	public void getProductAttr(String goods_id) {
		post("getProductAttr", "goods_id", goods_id);
	}

	// type: all 全部, 1 好评, 2 中评, 3 差评
	public void getProductComment(String goods_id, String type) {
		post("getProductComment", "goods_id", goods_id, "type", type);
	}

	public void getCity(String province_id) {
		// The province id goes out under the name area_id.
		post("getCity", "area_id", province_id);
	}

	// area_id 为空时返回省份
	public void getArea(String area_id) {
		post("getArea", "area_id", area_id);
	}

	// 用户
	public void login(String username, String password) {
		// Sends client=android along with the credentials.
		post("login", "username", username, "password", password, "client", "android");
	}

	public void register(String username, String password, String password_confirm, String email) {
		post("register", "username", username, "password", password, "password_confirm", password_confirm, "email", email, "client", "android");
	}

	public void WXLogin(String access_token, String openid, String unionid) {
		// Any null token or id is simply left out of the request.
		post("WXLogin", "access_token", access_token, "openid", openid, "unionid", unionid);
	}

	public void qqLogin(String token, String openid) {
		post("qqLogin", "token", token, "openid", openid);
	}

	public void weiboLogin(String uid, String token) {
		post("weiboLogin", "uid", uid, "token", token);
	}

	public void alertPasswordOrMail(String old_password, String password, String email) {
		post("alertPasswordOrMail", "old_password", old_password, "password", password, "email", email);
	}

	public void changePassword(String old_password, String password, String session) {
		// Across the API the session travels under the parameter name key.
		post("changePassword", "old_password", old_password, "password", password, "key", session);
	}

	/**
	 * The only request that is not a form POST to URL: a GET to WX_URL that swaps an authorization
	 * code for a token, with the reply passed back through the same callback and flag.
	 */
	public void getWXToken(String code) {
		AjaxParams params = new AjaxParams();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("secret", "YOUR_WECHAT_APP_SECRET");
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		finalHttp.get(WX_URL, params, callBack());
	}

	public void getUser(String session) {
		post("getUser", "key", session);
	}

	public void logout(String session) {
		post("logout", "key", session, "client", "android");
	}

	public void update() {
		// Sends only act and op; no session is attached.
		post("update");
	}

	public void suggest(String content, String star, String session) {
		post("suggest", "content", content, "star", star, "key", session);
	}

	// 收藏
	public void collect(String goods_id, String session) {
		post("collect", "goods_id", goods_id, "key", session);
	}

	public void getCollect(String session) {
		post("getCollect", "key", session);
	}

	public void deleteCollect(String fav_id, String session) {
		post("deleteCollect", "fav_id", fav_id, "key", session);
	}

	// 地址
	public void loadAddress(String session, String city_id) {
		post("loadAddress", "key", session, "city_id", city_id);
	}

	// is_default: 1 默认地址, 0 不是
	public void newAddress(String true_name, String province_id, String city_id, String district_id, String area_info, String address, String mob_phone, String is_default, String session) {
		// Every address field is optional at this level; null ones are skipped, so the server sees
		// only the fields that were given.
		post("newAddress", "true_name", true_name, "province_id", province_id, "city_id", city_id, "district_id", district_id, "area_info", area_info, "address", address, "mob_phone", mob_phone, "is_default", is_default, "key", session);
	}

	public void updateAddress(String true_name, String province_id, String city_id, String district_id, String area_info, String address, String mob_phone, String is_default, String session, String address_id) {
		// Same fields as newAddress plus address_id, which picks the address to change.
		post("updateAddress", "true_name", true_name, "province_id", province_id, "city_id", city_id, "district_id", district_id, "area_info", area_info, "address", address, "mob_phone", mob_phone, "is_default", is_default, "key", session, "address_id", address_id);
	}

	public void deleteAddress(String address_id, String area_id, String session) {
		post("deleteAddress", "address_id", address_id, "area_id", area_id, "key", session);
	}

	// 购物车
	public void addCart(String goods_id, String quantity, String session) {
		post("addCart", "goods_id", goods_id, "quantity", quantity, "key", session);
	}

	public void getCart(String session) {
		post("getCart", "key", session);
	}

	public void editCart(String cart_id, String quantity, String session) {
		post("editCart", "cart_id", cart_id, "quantity", quantity, "key", session);
	}

	public void deleteCart(String cart_id, String session) {
		post("deleteCart", "cart_id", cart_id, "key", session);
	}

	// 下单第一步: cart_id 为 购物车id|数量 (ifcart 1) 或 商品id|数量 (ifcart 0)
	public void buyStep1(String cart_id, String ifcart, String session) {
		post("buyStep1", "cart_id", cart_id, "ifcart", ifcart, "key", session);
	}

	public void calculatePostage(String freight_hash, String city_id, String area_id, String session) {
		post("calculatePostage", "freight_hash", freight_hash, "city_id", city_id, "area_id", area_id, "key", session);
	}

	public void checkPassword(String member_id, String password) {
		post("checkPassword", "member_id", member_id, "password", password);
	}

	public void confirmOrder(String cart_id, String vat_hash, String address_id, String offpay_hash, String pay_name, String invoice_id, String ifcart, String voucher, String consume, String session, String is_service, String password, String pd_pay) {
		// Thirteen optional values; any null one, such as password or voucher, is left out rather
		// than sent empty.
		post("confirmOrder", "cart_id", cart_id, "vat_hash", vat_hash, "address_id", address_id, "offpay_hash", offpay_hash, "pay_name", pay_name, "invoice_id", invoice_id, "ifcart", ifcart, "voucher", voucher, "consume", consume, "key", session, "is_service", is_service, "password", password, "pd_pay", pd_pay);
	}

	public void getPayOrder(String pay_sn, String session) {
		post("getPayOrder", "pay_sn", pay_sn, "key", session);
	}

	public void wxPay(String pay_sn, String session) {
		post("wxPay", "pay_sn", pay_sn, "key", session);
	}

	// 订单
	public void getOrderList(String session) {
		post("getOrderList", "key", session);
	}

	public void getOrderDetail(String order_id, String session) {
		post("getOrderDetail", "order_id", order_id, "key", session);
	}

	// type: 1 取消原因列表, 2 确认收货
	public void changeOrder(String type, String order_id, String session) {
		post("changeOrder", "type", type, "order_id", order_id, "key", session);
	}

	public void confirmCancle(String order_id, String reason, String session) {
		post("confirmCancle", "order_id", order_id, "reason", reason, "key", session);
	}

	public void comment(String order_id, String score, String content, String session) {
		post("comment", "order_id", order_id, "score", score, "content", content, "key", session);
	}

	// 账户
	public void getResume(String type, String kind, String session) {
		post("getResume", "type", type, "kind", kind, "key", session);
	}

	public void getPd() {
		// Unlike most calls, the session comes from stored preferences, which requires the
		// response to be a Context.
		post("getPd", "key", session());
	}

	public void getPdCashList() {
		// Also reads the stored session, so the same Context requirement applies.
		post("getPdCashList", "key", session());
	}

	public void getUserComment(String session) {
		post("getUserComment", "key", session);
	}

	public void getUserComplain(String session) {
		post("getUserComplain", "key", session);
	}

	public void getUserRefer(String curpage, String session) {
		// The page number arrives as a string here, unlike getProductList's int.
		post("getUserRefer", "curpage", curpage, "key", session);
	}

	// 服务店
	public void getAllShop() {
		// A plain GET with every parameter in the URL; the reply goes to the same callback and
		// flag.
		finalHttp.get(LBS_URL + "geodata/v3/poi/list?" + LBS_KEY, callBack());
	}

	public void getShop(int page, int count, String distance, LatLng location) {
		// Longitude comes before latitude, and location must not be null. For example, page 0,
		// count 10, distance "5000" and a point at latitude 30.5, longitude 114.3 give
		// location=114.3,30.5&radius=5000&page_index=0&page_size=10.
		finalHttp.get(LBS_URL + "geosearch/v3/nearby?" + LBS_KEY + "&location=" + location.longitude + "," + location.latitude
				+ "&radius=" + distance + "&page_index=" + page + "&page_size=" + count, callBack());
	}

	public void getShopMessage(String shop_id) {
		// Unlike the shop list calls, the shop message goes through the shop API post.
		post("getShopMessage", "shop_id", shop_id);
	}

	public void shopComment(String rec_id, String score1, String score2, String score3, String content, String member_id, String session) {
		// The three scores and the content are sent as separate strings, together with member_id
		// and the session.
		post("shopComment", "rec_id", rec_id, "score1", score1, "score2", score2, "score3", score3, "content", content, "member_id", member_id, "key", session);
	}
}
