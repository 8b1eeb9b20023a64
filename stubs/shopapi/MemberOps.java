// Part of the stand-in of the shop's web API (see ShopServer): sign-in, member, favourites, addresses, balances.
package shopapi;

import static shopapi.Call.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class MemberOps {
	private static final Random RANDOM = new Random();

	static JsonObject fail(String message) {
		return obj("error", "1", "message", message, "session_id", "");
	}

	/** A new session for the member, answered as login reads it. */
	static JsonObject signedIn(Call c, JsonObject m, String message) {
		return obj("error", "0", "message", message, "session_id", c.newSession(m), "member_id", s(m, "member_id"),
				"member_name", s(m, "member_name"), "cart_count", String.valueOf(arr(m, "cart").size()));
	}

	static JsonObject newMember(Call c, String name, String password, String email) {
		JsonArray members = arr(c.data, "members");
		JsonObject m = obj("member_id", nextId(members, "member_id"), "member_name", name, "member_passwd", password,
				"member_email", email, "member_avatar", "data/upload/shop/avatar/default.png", "member_level", "普通会员",
				"service_account", "0.00", "consume_account", "0.00", "available_predeposit", "0.00",
				"addresses", new JsonArray(), "favorites", new JsonArray(), "cart", new JsonArray(),
				"consume_log", obj("income", new JsonArray(), "use", new JsonArray()),
				"service_log", obj("income", new JsonArray(), "use", new JsonArray()),
				"pd_log", new JsonArray(), "cash_list", new JsonArray(), "complaints", new JsonArray(), "refers", new JsonArray());
		members.add(m);
		return m;
	}

	static JsonElement login(Call c) {
		JsonObject m = find(arr(c.data, "members"), "member_name", c.p("username"));
		if (c.p("username").isEmpty()) {
			return fail("请输入用户名");
		} else if (m == null || c.p("password").isEmpty() || !c.p("password").equals(s(m, "member_passwd"))) {
			return fail("用户名或密码错误");
		}
		return signedIn(c, m, "登录成功");
	}

	static JsonElement register(Call c) {
		String name = c.p("username"), password = c.p("password"), email = c.p("email");
		String refused = name.isEmpty() ? "请输入用户名" : password.isEmpty() ? "请输入密码"
				: password.length() < 6 ? "密码长度不能少于6位" : !password.equals(c.p("password_confirm")) ? "两次密码不一致"
				: email.isEmpty() ? "请输入邮箱" : !email.contains("@") ? "邮箱格式不正确"
				: find(arr(c.data, "members"), "member_name", name) != null ? "用户名已存在" : null;
		return refused != null ? fail(refused) : signedIn(c, newMember(c, name, password, email), "注册成功");
	}

	/** A sign-in through another service: a new member gets a random initial password (init_pwd). */
	static JsonObject social(Call c, String field, String id, String prefix) {
		if (id.isEmpty()) {
			return fail("授权失败");
		}
		JsonObject m = find(arr(c.data, "members"), field, id);
		if (m != null) {
			return signedIn(c, m, "登录成功");
		}
		String name = prefix + id.substring(Math.max(0, id.length() - 6));
		while (find(arr(c.data, "members"), "member_name", name) != null) {
			name += RANDOM.nextInt(10);
		}
		String initPwd = String.valueOf(100000 + RANDOM.nextInt(900000));
		m = newMember(c, name, initPwd, "");
		m.addProperty(field, id);
		m.addProperty("init_pwd", initPwd);
		JsonObject answer = signedIn(c, m, "登录成功");
		answer.addProperty("init_pwd", initPwd);
		return answer;
	}

	static JsonElement WXLogin(Call c) {
		return social(c, "wx_unionid", c.p("unionid").isEmpty() ? c.p("openid") : c.p("unionid"), "wx_");
	}

	static JsonElement qqLogin(Call c) {
		return social(c, "qq_openid", c.p("openid"), "qq_");
	}

	static JsonElement weiboLogin(Call c) {
		return social(c, "weibo_uid", c.p("uid"), "wb_");
	}

	/** After a social sign-in: the member named by its initial password sets password and mail. */
	static JsonElement alertPasswordOrMail(Call c) {
		JsonObject m = c.p("old_password").isEmpty() ? null : find(arr(c.data, "members"), "init_pwd", c.p("old_password"));
		if (m == null || c.p("password").length() < 6 || !c.p("email").contains("@")) {
			throw new Refuse(m == null ? "原密码错误" : "请填写6位以上密码和正确的邮箱");
		}
		m.addProperty("member_passwd", c.p("password"));
		m.addProperty("member_email", c.p("email"));
		m.remove("init_pwd");
		return obj("error", "0", "message", "设置成功");
	}

	static JsonElement changePassword(Call c) {
		JsonObject m = c.needMember();
		if (!c.p("old_password").equals(s(m, "member_passwd")) || c.p("password").length() < 6) {
			throw new Refuse(c.p("password").length() < 6 ? "新密码长度不能少于6位" : "原密码错误");
		}
		m.addProperty("member_passwd", c.p("password"));
		return obj("error", "0", "message", "修改成功");
	}

	static JsonElement getUser(Call c) {
		JsonObject m = c.member();
		if (m == null) {
			return obj("member_name", "");
		}
		int nopay = 0, noreceiving = 0, noeval = 0;
		for (JsonObject o : list(arr(c.data, "orders"))) {
			if (s(o, "buyer_id").equals(s(m, "member_id"))) {
				String state = s(o, "order_state");
				nopay += state.equals("10") ? 1 : 0;
				noreceiving += state.equals("30") ? 1 : 0;
				noeval += state.equals("40") && s(o, "evaluation_state").equals("0") ? 1 : 0;
			}
		}
		return obj("member_id", s(m, "member_id"), "member_name", s(m, "member_name"), "member_email", s(m, "member_email"),
				"member_avatar", s(m, "member_avatar"), "member_level", s(m, "member_level"),
				"service_account", s(m, "service_account"), "consume_account", s(m, "consume_account"),
				"available_predeposit", s(m, "available_predeposit"), "order_nopay", String.valueOf(nopay),
				"order_noreceiving", String.valueOf(noreceiving), "order_noeval", String.valueOf(noeval),
				"count_favorites", String.valueOf(arr(m, "favorites").size()), "cart_count", String.valueOf(arr(m, "cart").size()));
	}

	static JsonElement logout(Call c) {
		c.data.getAsJsonObject("sessions").remove(c.p("key"));
		return new JsonPrimitive("success");
	}

	static JsonElement update(Call c) {
		return obj("android_version", s(c.data, "android_version"), "download_url", s(c.data, "download_url"));
	}

	static JsonElement suggest(Call c) {
		if (c.p("content").isEmpty()) {
			throw new Refuse("请输入内容");
		}
		JsonObject m = c.member();
		arr(c.data, "suggestions").add(obj("member_id", s(m, "member_id"), "content", c.p("content"), "star", c.p("star"), "add_time", now()));
		return obj("error", "0", "message", "提交成功");
	}

	/** The WeChat token answer for an auth code. */
	static JsonObject wxToken(Call c) {
		// Unlike WeChat's token service, which answers an unknown or already used code with an
		// error, this accepts any non-empty code, any number of times. The openid and unionid come
		// from the code's hash, so the same code always gives the same pair. The tokens are fresh
		// random strings that are not stored.
		String code = c.p("code");
		if (code.isEmpty()) {
			return obj("errcode", 40029, "errmsg", "invalid code");
		}
		String h = Integer.toHexString(code.hashCode() & 0x7fffffff);
		return obj("access_token", "ACCESS_" + token(), "expires_in", 7200, "refresh_token", "REFRESH_" + token(),
				"openid", "oWx" + h, "scope", "snsapi_userinfo", "unionid", "uWx" + h);
	}

	// ---- favourites ----

	static JsonElement collect(Call c) {
		JsonObject m = c.needMember();
		JsonObject g = c.goods(c.p("goods_id"));
		if (g == null || find(arr(m, "favorites"), "goods_id", s(g, "goods_id")) != null) {
			throw new Refuse(g == null ? "商品不存在" : "已经收藏过该商品");
		}
		arr(m, "favorites").add(obj("fav_id", nextId(arr(m, "favorites"), "fav_id"), "goods_id", s(g, "goods_id"), "fav_time", now()));
		return obj("error", "0", "message", "收藏成功");
	}

	static JsonElement getCollect(Call c) {
		JsonArray a = new JsonArray();
		for (JsonObject f : list(reversed(arr(c.needMember(), "favorites")))) {
			JsonObject goods = CatalogOps.item(c.goods(s(f, "goods_id")), false);
			goods.addProperty("goods_image", file(s(goods, "goods_image")));
			a.add(obj("fav_id", s(f, "fav_id"), "fav_time", s(f, "fav_time"), "goods", goods));
		}
		return a;
	}

	static JsonElement deleteCollect(Call c) {
		JsonObject m = c.needMember();
		JsonObject f = find(arr(m, "favorites"), "fav_id", c.p("fav_id"));
		if (f == null) {
			throw new Refuse("收藏不存在");
		}
		arr(m, "favorites").remove(f);
		return obj("error", "0", "message", "删除成功");
	}

	// ---- addresses ----

	static JsonElement loadAddress(Call c) {
		JsonObject m = c.member();
		JsonArray shops = new JsonArray();
		for (JsonObject shop : list(arr(c.data, "shops"))) {
			if (c.p("city_id").isEmpty() || c.p("city_id").equals(s(shop, "city_id"))) {
				shops.add(obj("member_id", s(shop, "member_id"), "company_name", s(shop, "company_name"),
						"company_address", s(shop, "company_address"), "company_address_detail", s(shop, "company_address_detail"),
						"contacts_name", s(shop, "contacts_name"), "contacts_phone", s(shop, "contacts_phone")));
			}
		}
		return obj("list", m == null ? new JsonArray() : arr(m, "addresses"), "service_list", shops);
	}

	/** Why the address fields of the request are refused, or null. */
	static String checkAddress(Call c) {
		return c.p("true_name").isEmpty() ? "请填写收货人" : c.areaName(c.p("province_id")).isEmpty() ? "请选择省份"
				: c.areaName(c.p("city_id")).isEmpty() ? "请选择城市" : c.p("address").isEmpty() ? "请填写详细地址"
				: !c.p("mob_phone").matches("1[0-9]{10}") ? "请填写正确的11位手机号" : null;
	}

	static void fill(Call c, JsonObject a) {
		a.addProperty("true_name", c.p("true_name"));
		a.addProperty("area_id", c.p("province_id"));
		a.addProperty("city_id", c.p("city_id"));
		a.addProperty("district_id", c.p("district_id"));
		a.addProperty("area_info", c.p("area_info").isEmpty() ? c.areaName(c.p("province_id")) + " " + c.areaName(c.p("city_id")) : c.p("area_info"));
		a.addProperty("address", c.p("address"));
		a.addProperty("mob_phone", c.p("mob_phone"));
	}

	/** The address's default flag as asked (1 or 0); a new default clears the others'. */
	static void setDefault(JsonArray list, JsonObject a, String flag) {
		if (flag.equals("1")) {
			for (JsonObject other : list(list)) {
				other.addProperty("is_default", "0");
			}
		}
		a.addProperty("is_default", flag.equals("1") ? "1" : "0");
	}

	static JsonElement newAddress(Call c) {
		JsonObject m = c.member();
		String refused = m == null ? "请先登录" : checkAddress(c);
		if (refused != null) {
			return obj("state", "false", "message", refused);
		}
		JsonArray list = arr(m, "addresses");
		JsonObject a = obj("address_id", nextId(list, "address_id"));
		fill(c, a);
		list.add(a);
		setDefault(list, a, list.size() == 1 ? "1" : c.p("is_default"));
		return obj("state", "true", "address_id", s(a, "address_id"));
	}

	static JsonElement updateAddress(Call c) {
		JsonObject m = c.member();
		JsonObject a = m == null ? null : find(arr(m, "addresses"), "address_id", c.p("address_id"));
		String refused = m == null ? "请先登录" : a == null ? "地址不存在" : checkAddress(c);
		if (refused != null) {
			return obj("err", "1", "message", refused);
		}
		fill(c, a);
		setDefault(arr(m, "addresses"), a, c.p("is_default"));
		return obj("err", "0", "message", "修改成功");
	}

	static JsonElement deleteAddress(Call c) {
		JsonArray list = arr(c.needMember(), "addresses");
		JsonObject a = find(list, "address_id", c.p("address_id"));
		if (a != null) {
			list.remove(a);
			if (s(a, "is_default").equals("1") && list.size() > 0) {
				list.get(0).getAsJsonObject().addProperty("is_default", "1");
			}
		}
		return obj("list", list);
	}

	// ---- balances and the member's lists ----

	/** type 0 消费券 (consume account), 1 服务券 (service account), as IntegralActivity sends them; kind income|use. */
	static JsonElement getResume(Call c) {
		JsonObject m = c.needMember();
		String account = c.p("type").equals("1") ? "service" : "consume";
		JsonArray log = arr(m.getAsJsonObject(account + "_log"), c.p("kind").equals("use") ? "use" : "income");
		return obj("list", reversed(log), "total", s(m, account + "_account"));
	}

	static JsonObject pdAnswer(Call c, String listName, String field) {
		JsonObject m = c.needMember();
		return obj("error", "0", "data", obj("member_info", obj("member_name", s(m, "member_name"),
				"available_predeposit", s(m, "available_predeposit")), listName, reversed(arr(m, field))));
	}

	static JsonElement getPd(Call c) {
		return pdAnswer(c, "log_list", "pd_log");
	}

	static JsonElement getPdCashList(Call c) {
		return pdAnswer(c, "cash_list", "cash_list");
	}

	static JsonElement getUserComment(Call c) {
		JsonObject m = c.needMember();
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject g : list(c.goodsList())) {
			for (JsonObject cm : list(arr(g, "comments"))) {
				if (s(cm, "geval_frommemberid").equals(s(m, "member_id"))) {
					mine.add(CatalogOps.comment(g, cm));
				}
			}
		}
		Collections.sort(mine, by("geval_addtime", -1));
		JsonArray a = new JsonArray();
		for (JsonObject cm : mine) {
			a.add(cm);
		}
		return a;
	}

	static JsonElement getUserComplain(Call c) {
		return reversed(arr(c.needMember(), "complaints"));
	}

	/** The member's questions on goods (Refer entities; the screen shows the name before the mail's @). */
	static JsonElement getUserRefer(Call c) {
		JsonObject m = c.needMember();
		String email = s(m, "member_email");
		JsonArray a = new JsonArray();
		for (JsonObject r : list(reversed(arr(m, "refers")))) {
			JsonObject refer = r.deepCopy();
			refer.addProperty("email", email);
			a.add(refer);
		}
		return a;
	}
}
