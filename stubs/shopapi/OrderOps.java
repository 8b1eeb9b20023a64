// Part of the stand-in of the shop's web API (see ShopServer): cart, checkout, payment, orders, order comments.
package shopapi;

import static shopapi.Call.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderOps {
	/** ShopNC's order states and the words that the app compares. */
	static String stateDesc(String state) {
		return state.equals("0") ? "已取消" : state.equals("10") ? "待付款" : state.equals("20") ? "待发货"
				: state.equals("30") ? "待收货" : state.equals("40") ? "交易完成" : state;
	}

	/** One goods line of a cart or a purchase. */
	static final class Line {
		final String cartId;
		final JsonObject goods, variant;
		final int num;

		Line(Call c, String cartId, String goodsId, int num) {
			this.cartId = cartId;
			this.goods = c.goods(goodsId);
			this.variant = c.variant(goodsId);
			this.num = num;
			if (goods == null) {
				throw new Refuse("商品不存在");
			}
		}

		String goodsId() {
			return s(variant, "goods_id");
		}

		String name() {
			String spec = specText(goods, variant);
			return s(goods, "goods_name") + (spec.isEmpty() ? "" : " " + spec);
		}

		double total() {
			return d(s(goods, "goods_price")) * num;
		}

		/** A Cart entity (image as an upload path: the cart adapter puts the host before it). */
		JsonObject json() {
			return obj("cart_id", cartId, "goods_id", goodsId(), "goods_name", name(), "goods_price", s(goods, "goods_price"),
					"goods_num", String.valueOf(num), "goods_image", firstImage(goods), "store_id", s(goods, "store_id"),
					"goods_total", money(total()), "goods_storage", s(variant, "storage"), "ship_city", s(goods, "ship_city"));
		}
	}

	static List<Line> cartLines(Call c, JsonObject m) {
		List<Line> lines = new ArrayList<Line>();
		for (JsonObject row : list(arr(m, "cart"))) {
			lines.add(new Line(c, s(row, "cart_id"), s(row, "goods_id"), i(s(row, "goods_num"))));
		}
		return lines;
	}

	/** "cart_id|num,..." (from the cart) or "goods_id|num" (buy now; such lines carry cart_id "g<goods_id>"). */
	static List<Line> purchase(Call c, JsonObject m, String spec, boolean ifcart) {
		List<Line> lines = new ArrayList<Line>();
		for (String part : spec.split(",")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			String[] idNum = part.trim().split("\\|");
			String id = idNum[0];
			int num = idNum.length > 1 ? i(idNum[1]) : 1;
			Line l;
			if (ifcart && !id.startsWith("g")) {
				JsonObject row = find(arr(m, "cart"), "cart_id", id);
				if (row == null) {
					throw new Refuse("购物车中没有该商品");
				}
				l = new Line(c, id, s(row, "goods_id"), idNum.length > 1 ? num : i(s(row, "goods_num")));
			} else {
				String goodsId = id.startsWith("g") ? id.substring(1) : id;
				l = new Line(c, "g" + goodsId, goodsId, num);
			}
			if (l.num < 1) {
				throw new Refuse("购买数量错误");
			} else if (l.num > i(s(l.variant, "storage"))) {
				throw new Refuse(l.name() + " 库存不足");
			}
			lines.add(l);
		}
		if (lines.isEmpty()) {
			throw new Refuse("请选择商品");
		}
		return lines;
	}

	/** Lines grouped by the city the goods ship from (one order each). */
	static Map<String, List<Line>> byShipCity(List<Line> lines) {
		Map<String, List<Line>> groups = new LinkedHashMap<String, List<Line>>();
		for (Line l : lines) {
			groups.computeIfAbsent(s(l.goods, "ship_city"), k -> new ArrayList<Line>()).add(l);
		}
		return groups;
	}

	static double sum(List<Line> lines) {
		double t = 0;
		for (Line l : lines) {
			t += l.total();
		}
		return t;
	}

	/** Postage of one shipment to a city: free from free_above, else the city's fee or the default. */
	static double postage(Call c, double goodsAmount, String toCity) {
		JsonObject fees = c.data.getAsJsonObject("shipping");
		if (goodsAmount >= d(s(fees, "free_above"))) {
			return 0;
		}
		return d(fees.has(toCity) ? s(fees, toCity) : s(fees, "default"));
	}

	static String count(JsonObject m) {
		return String.valueOf(arr(m, "cart").size());
	}

	// ---- cart ----

	static JsonElement addCart(Call c) {
		JsonObject m = c.needMember();
		JsonObject v = c.variant(c.p("goods_id"));
		int q = i(c.p("quantity"));
		if (v == null || q < 1) {
			throw new Refuse(v == null ? "商品不存在" : "购买数量错误");
		}
		JsonObject row = find(arr(m, "cart"), "goods_id", c.p("goods_id"));
		int total = q + (row == null ? 0 : i(s(row, "goods_num")));
		if (total > i(s(v, "storage"))) {
			throw new Refuse("库存不足");
		} else if (row == null) {
			long max = 0; // cart ids are unique over all members
			for (JsonObject other : list(arr(c.data, "members"))) {
				max = Math.max(max, l(nextId(arr(other, "cart"), "cart_id")));
			}
			arr(m, "cart").add(obj("cart_id", String.valueOf(max), "goods_id", c.p("goods_id"), "goods_num", String.valueOf(total)));
		} else {
			row.addProperty("goods_num", String.valueOf(total));
		}
		return obj("error", "0", "message", "加入购物车成功", "cart_count", count(m));
	}

	/** Lines grouped by the city they ship from, city_list naming those cities. */
	static JsonElement getCart(Call c) {
		JsonObject m = c.member();
		if (m == null || arr(m, "cart").size() == 0) {
			return obj("cart_list", new JsonArray(), "city_list", new JsonArray(), "cart_count", "0");
		}
		JsonObject carts = new JsonObject();
		JsonObject cities = new JsonObject();
		for (Map.Entry<String, List<Line>> group : byShipCity(cartLines(c, m)).entrySet()) {
			JsonArray a = new JsonArray();
			for (Line l : group.getValue()) {
				a.add(l.json());
			}
			carts.add(group.getKey(), a);
			cities.add(group.getKey(), obj("area_id", group.getKey(), "area_name", c.areaName(group.getKey())));
		}
		return obj("cart_list", carts, "city_list", cities, "cart_count", count(m));
	}

	static JsonElement editCart(Call c) {
		JsonObject m = c.needMember();
		JsonObject row = find(arr(m, "cart"), "cart_id", c.p("cart_id"));
		int q = i(c.p("quantity"));
		if (row == null || q < 1) {
			throw new Refuse(row == null ? "购物车中没有该商品" : "购买数量错误");
		} else if (q > i(s(c.variant(s(row, "goods_id")), "storage"))) {
			throw new Refuse("库存不足");
		}
		row.addProperty("goods_num", String.valueOf(q));
		return obj("error", "0", "goods_num", String.valueOf(q), "cart_count", count(m));
	}

	static JsonElement deleteCart(Call c) {
		JsonObject m = c.needMember();
		for (String id : c.p("cart_id").split(",")) {
			JsonObject row = find(arr(m, "cart"), "cart_id", id.trim());
			if (row == null) {
				throw new Refuse("购物车中没有该商品");
			}
			arr(m, "cart").remove(row);
		}
		return obj("error", "0", "message", "删除成功", "cart_count", count(m));
	}

	// ---- checkout ----

	static JsonObject defaultAddress(JsonObject m) {
		JsonObject a = find(arr(m, "addresses"), "is_default", "1");
		return a != null || arr(m, "addresses").size() == 0 ? a : arr(m, "addresses").get(0).getAsJsonObject();
	}

	static String freightHash(List<Line> lines) {
		StringBuilder b = new StringBuilder();
		for (Line l : lines) {
			b.append(b.length() > 0 ? "," : "").append(l.goodsId()).append('|').append(l.num);
		}
		return b.toString();
	}

	static JsonElement buyStep1(Call c) {
		JsonObject m = c.needMember();
		List<Line> lines = purchase(c, m, c.p("cart_id"), !c.p("ifcart").equals("0"));
		JsonArray carts = new JsonArray();
		for (Line l : lines) {
			carts.add(l.json());
		}
		JsonObject address = defaultAddress(m);
		// without an address the delivery city is the shop's own (广东 广州)
		return obj("cart_list", carts, "freight_hash", freightHash(lines),
				"area_id", address == null ? "19" : s(address, "area_id"), "city_id", address == null ? "289" : s(address, "city_id"),
				"ifshow_offpay", "no", "vat_hash", "vat_" + token(), "consume_account", s(m, "consume_account"),
				"available_pd_amount", s(m, "available_predeposit"), "address", address);
	}

	static JsonElement calculatePostage(Call c) {
		try {
			JsonObject content = new JsonObject();
			for (Map.Entry<String, List<Line>> group : byShipCity(purchase(c, null, c.p("freight_hash"), false)).entrySet()) {
				content.addProperty(group.getKey(), money(postage(c, sum(group.getValue()), c.p("city_id"))));
			}
			return obj("state", "success", "content", content, "offpay_hash", "offpay_" + token());
		} catch (Refuse r) {
			return obj("state", "fail", "message", r.getMessage());
		}
	}

	static JsonElement checkPassword(Call c) {
		JsonObject m = c.memberById(c.p("member_id"));
		return m != null && !c.p("password").isEmpty() && c.p("password").equals(s(m, "member_passwd"))
				? obj("error", "0", "message", "密码正确") : obj("error", "1", "message", "密码错误");
	}

	static JsonObject orderFail(String message) {
		return obj("status", "0", "message", obj("error", message));
	}

	/** Creates one order per shipping city under one pay_sn; balances used are taken at once. */
	static JsonElement confirmOrder(Call c) {
		JsonObject m = c.member();
		if (m == null) {
			return orderFail("请先登录");
		}
		List<Line> lines;
		try {
			lines = purchase(c, m, c.p("cart_id"), !c.p("ifcart").equals("0"));
		} catch (Refuse r) {
			return orderFail(r.getMessage());
		}
		String name, phone, address, city;
		if (c.p("is_service").equals("1")) {
			JsonObject shop = c.shop(c.p("address_id"));
			if (shop == null) {
				return orderFail("请选择服务店");
			}
			name = s(shop, "contacts_name") + "（" + s(shop, "title") + "代收）";
			phone = s(shop, "contacts_phone");
			address = s(shop, "company_address") + " " + s(shop, "company_address_detail");
			city = s(shop, "city_id");
		} else {
			JsonObject a = find(arr(m, "addresses"), "address_id", c.p("address_id"));
			if (a == null) {
				return orderFail("请选择收货地址");
			}
			name = s(a, "true_name");
			phone = s(a, "mob_phone");
			address = s(a, "area_info") + " " + s(a, "address");
			city = s(a, "city_id");
		}
		double consume = Math.max(0, d(c.p("consume")));
		if (consume > d(s(m, "consume_account")) + 0.001) {
			return orderFail("消费券余额不足");
		}
		boolean pdPay = c.p("pd_pay").equals("1");
		if (pdPay && !c.p("password").equals(s(m, "member_passwd"))) {
			return orderFail("预存款支付密码错误");
		}
		Map<String, List<Line>> groups = byShipCity(lines);
		double total = 0;
		for (List<Line> g : groups.values()) {
			total += sum(g) + postage(c, sum(g), city);
		}
		consume = Math.min(consume, total);
		double pd = pdPay ? Math.min(d(s(m, "available_predeposit")), total - consume) : 0;
		String paySn = "7" + now() + String.format("%05d", arr(c.data, "orders").size() + 1);
		JsonArray ids = new JsonArray();
		for (Map.Entry<String, List<Line>> g : groups.entrySet()) {
			double goodsAmount = sum(g.getValue());
			double amount = goodsAmount + postage(c, goodsAmount, city);
			double useConsume = Math.min(consume, amount);
			double usePd = Math.min(pd, amount - useConsume);
			consume -= useConsume;
			pd -= usePd;
			JsonArray goods = new JsonArray();
			for (Line l : g.getValue()) {
				goods.add(obj("goods_id", l.goodsId(), "goods_name", l.name(), "goods_price", s(l.goods, "goods_price"),
						"goods_num", String.valueOf(l.num), "goods_image", firstImage(l.goods), "store_id", s(l.goods, "store_id")));
				l.variant.addProperty("storage", i(s(l.variant, "storage")) - l.num);
				if (!l.cartId.startsWith("g")) {
					arr(m, "cart").remove(find(arr(m, "cart"), "cart_id", l.cartId));
				}
			}
			String id = nextId(arr(c.data, "orders"), "order_id");
			String sn = "8" + now() + String.format("%05d", l(id));
			boolean paid = amount - useConsume - usePd < 0.005;
			arr(c.data, "orders").add(obj("order_id", id, "order_sn", sn, "pay_sn", paySn, "buyer_id", s(m, "member_id"),
					"store_id", s(lines.get(0).goods, "store_id"), "add_time", now(), "payment_time", paid ? now() : "",
					"goods_amount", money(goodsAmount), "shipping_fee", money(amount - goodsAmount), "order_amount", money(amount),
					"consume_amount", money(useConsume), "pd_amount", money(usePd), "order_state", paid ? "20" : "10",
					"evaluation_state", "0", "ship_city", g.getKey(), "reciver_name", name, "reciver_phone", phone,
					"reciver_address", address, "is_service", c.p("is_service").equals("1") ? "1" : "0",
					"invoice", c.p("invoice_id"), "goods", goods));
			ids.add(id);
			useBalances(m, sn, useConsume, usePd, -1);
		}
		return obj("status", "1", "message", obj("pay_sn", paySn, "order_id", ids.get(0).getAsString()));
	}

	/** Takes (sign -1) or gives back (sign 1) the consume and deposit amounts of an order, with their logs. */
	static void useBalances(JsonObject m, String orderSn, double consume, double pd, int sign) {
		String when = now();
		if (consume > 0) {
			addBalance(m, "consume_account", sign * consume);
			arr(m.getAsJsonObject("consume_log"), sign < 0 ? "use" : "income").add(obj("remark",
					(sign < 0 ? "订单抵扣消费券，订单号: " : "取消订单退回消费券，订单号: ") + orderSn, "update_time", date(when),
					"price", (sign < 0 ? "-" : "") + money(consume)));
		}
		if (pd > 0) {
			addBalance(m, "available_predeposit", sign * pd);
			arr(m, "pd_log").add(obj("lg_desc", (sign < 0 ? "下单，支付预存款，订单号: " : "取消订单，解冻预存款，订单号: ") + orderSn,
					"lg_add_time", when, "lg_av_amount", money(sign * pd)));
		}
	}

	static List<JsonObject> ordersOf(Call c, JsonObject m) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : list(reversed(arr(c.data, "orders")))) {
			if (m != null && s(o, "buyer_id").equals(s(m, "member_id"))) {
				l.add(o);
			}
		}
		return l;
	}

	static double due(JsonObject o) {
		return d(s(o, "order_amount")) - d(s(o, "consume_amount")) - d(s(o, "pd_amount"));
	}

	static JsonElement getPayOrder(Call c) {
		JsonObject m = c.member();
		JsonArray goods = new JsonArray();
		double due = 0;
		boolean any = false;
		for (JsonObject o : ordersOf(c, m)) {
			if (s(o, "pay_sn").equals(c.p("pay_sn"))) {
				any = true;
				if (s(o, "order_state").equals("10")) {
					due += due(o);
					for (JsonObject g : list(arr(o, "goods"))) {
						JsonObject item = g.deepCopy();
						item.addProperty("order_id", s(o, "order_id"));
						item.addProperty("goods_image", img(s(g, "goods_image")));
						goods.add(item);
					}
				}
			}
		}
		if (!any) {
			return orderFail(m == null ? "请先登录" : "订单不存在");
		} else if (goods.size() == 0) {
			return obj("status", "1", "message", "success");
		}
		return obj("status", "1", "message", obj("order_remind", "请您在24小时内完成支付，逾期订单将自动取消。",
				"pay_amount_online", money(due), "pay_info", obj("pay_sn", c.p("pay_sn"), "pay_amount", money(due)),
				"order_list", goods, "payment_list", obj(
						"alipay", obj("payment_code", "alipay", "payment_name", "支付宝"),
						"wxpay", obj("payment_code", "wxpay", "payment_name", "微信支付"))));
	}

	static JsonElement wxPay(Call c) {
		double due = 0;
		for (JsonObject o : ordersOf(c, c.member())) {
			if (s(o, "pay_sn").equals(c.p("pay_sn")) && s(o, "order_state").equals("10")) {
				due += due(o);
			}
		}
		if (due <= 0) {
			throw new Refuse("订单已支付或不存在");
		}
		// Unlike a real WeChat Pay flow, where the prepay id is issued by WeChat's unified-order
		// API and the app parameters are signed with MD5 or HMAC-SHA256 under the merchant key,
		// this stub builds the prepay id locally from the time stamp and pay_sn. It also makes the
		// sign from the upper-case hex of a Java String hash of prepay id, nonce and stamp, with
		// no key.
		String nonce = token().substring(0, 16), stamp = now(), prepay = "wx" + stamp + c.p("pay_sn");
		String sign = Integer.toHexString((prepay + nonce + stamp).hashCode()).toUpperCase();
		return obj("appid", "wx_bike_shop_app", "partnerid", "1230000109", "prepayid", prepay, "noncestr", nonce,
				"timestamp", stamp, "package", "Sign=WXPay", "sign", sign, "total_fee", money(due));
	}

	// ---- orders ----

	/** Order entities of the member, newest first; order_state is the word the screens compare. */
	static JsonElement getOrderList(Call c) {
		JsonArray a = new JsonArray();
		for (JsonObject o : ordersOf(c, c.member())) {
			JsonArray goods = arr(o, "goods");
			int units = 0;
			for (JsonObject g : list(goods)) {
				units += i(s(g, "goods_num"));
			}
			JsonObject first = goods.get(0).getAsJsonObject();
			a.add(obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "pay_sn", s(o, "pay_sn"),
					"order_state", stateDesc(s(o, "order_state")), "state_code", s(o, "order_state"), "add_time", s(o, "add_time"),
					"order_amount", s(o, "order_amount"), "consume_amount", s(o, "consume_amount"), "pd_amount", s(o, "pd_amount"),
					"shipping_fee", s(o, "shipping_fee"), "goods_name", s(first, "goods_name"), "goods_image", img(s(first, "goods_image")),
					"total_goods", String.valueOf(units), "if_evaluation", s(o, "order_state").equals("40") && !s(o, "evaluation_state").equals("1")));
		}
		return a;
	}

	/** The order named by order_id, of the session's member. */
	static JsonObject order(Call c) {
		JsonObject o = find(arr(c.data, "orders"), "order_id", c.p("order_id"));
		if (o == null || !s(o, "buyer_id").equals(s(c.needMember(), "member_id"))) {
			throw new Refuse("订单不存在");
		}
		return o;
	}

	static JsonElement getOrderDetail(Call c) {
		JsonObject o = order(c);
		JsonArray goods = new JsonArray();
		for (JsonObject g : list(arr(o, "goods"))) {
			JsonObject item = g.deepCopy();
			item.addProperty("goods_image", file(s(g, "goods_image")));
			goods.add(item);
		}
		return obj("message", obj("order_info", obj("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"),
				"pay_sn", s(o, "pay_sn"), "add_time", s(o, "add_time"), "order_amount", s(o, "order_amount"),
				"goods_amount", s(o, "goods_amount"), "pd_amount", s(o, "pd_amount"), "consume_amount", s(o, "consume_amount"),
				"shipping_fee", s(o, "shipping_fee"), "order_state", s(o, "order_state"), "state_desc", stateDesc(s(o, "order_state")),
				"evaluation_state", s(o, "evaluation_state"), "extend_order_goods", goods,
				"extend_order_common", obj("reciver_name", s(o, "reciver_name"),
						"reciver_info", obj("phone", s(o, "reciver_phone"), "address", s(o, "reciver_address"))))));
	}

	/** type 1: the cancel reasons; type 2: confirm receipt (待收货 to 交易完成). */
	static JsonElement changeOrder(Call c) {
		if (c.p("type").equals("1")) {
			return obj("error", "0", "cancel_reason", arr(c.data, "cancel_reasons"));
		}
		JsonObject o = order(c);
		if (!s(o, "order_state").equals("30")) {
			throw new Refuse("该订单不能确认收货");
		}
		o.addProperty("order_state", "40");
		o.addProperty("finnshed_time", now());
		return obj("error", "0", "message", "确认收货成功");
	}

	/** Cancels an unpaid order with the reason; the balances used and the storage are given back. */
	static JsonElement confirmCancle(Call c) {
		JsonObject o = order(c);
		if (!s(o, "order_state").equals("10")) {
			throw new Refuse("该订单不能取消");
		}
		o.addProperty("order_state", "0");
		o.addProperty("cancel_reason", c.p("reason"));
		useBalances(c.member(), s(o, "order_sn"), d(s(o, "consume_amount")), d(s(o, "pd_amount")), 1);
		for (JsonObject g : list(arr(o, "goods"))) {
			JsonObject v = c.variant(s(g, "goods_id"));
			if (v != null) {
				v.addProperty("storage", i(s(v, "storage")) + i(s(g, "goods_num")));
			}
		}
		return obj("error", "0", "message", "取消订单成功");
	}

	/** The member's comment and score on each goods of a completed order. */
	static JsonElement comment(Call c) {
		JsonObject o = order(c);
		JsonObject m = c.member();
		if (!s(o, "order_state").equals("40") || s(o, "evaluation_state").equals("1") || c.p("content").isEmpty()) {
			throw new Refuse(!s(o, "order_state").equals("40") ? "交易完成后才能评价"
					: s(o, "evaluation_state").equals("1") ? "你已评论过订单" : "请填写评价内容");
		}
		int score = Math.max(1, Math.min(5, c.p("score").isEmpty() ? 5 : i(c.p("score"))));
		for (JsonObject line : list(arr(o, "goods"))) {
			JsonObject g = c.goods(s(line, "goods_id"));
			long id = 0;
			for (JsonObject other : list(c.goodsList())) {
				id = Math.max(id, l(nextId(arr(other, "comments"), "geval_id")));
			}
			arr(g, "comments").add(obj("geval_id", String.valueOf(id), "geval_frommembername", s(m, "member_name") + "@bike-shop.example",
					"geval_frommemberid", s(m, "member_id"), "geval_addtime", now(), "geval_content", c.p("content"),
					"geval_goodsid", s(line, "goods_id"), "geval_goodsname", s(line, "goods_name"), "geval_scores", score,
					"geval_orderid", s(o, "order_id")));
		}
		o.addProperty("evaluation_state", "1");
		return obj("error", "0", "message", "评价成功");
	}
}
