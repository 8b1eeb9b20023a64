// Part of the stand-in of the shop's web API (see ShopServer): service shops, their page and ratings, and the
// Baidu LBS cloud search over them (all shops; shops near a point).
package shopapi;

import static shopapi.Call.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ServiceShopOps {
	/** A Pois entity: location is [lng, lat]; member_id names the shop for getShopMessage/shopComment. */
	static JsonObject poi(JsonObject shop) {
		JsonArray location = new JsonArray();
		location.add(shop.get("lng"));
		location.add(shop.get("lat"));
		return obj("uid", s(shop, "member_id"), "member_id", s(shop, "member_id"), "title", s(shop, "title"),
				"address", s(shop, "company_address") + " " + s(shop, "company_address_detail"), "phone", s(shop, "contacts_phone"),
				"contact_name", s(shop, "contacts_name"), "company_name", s(shop, "company_name"), "location", location);
	}

	/** geodata/v3/poi/list: every shop. */
	static JsonObject poiList(Call c) {
		// Every shop comes back in one answer, and page_index and page_size are not read, while
		// the Baidu list is paged.
		JsonArray pois = new JsonArray();
		for (JsonObject shop : list(arr(c.data, "shops"))) {
			pois.add(poi(shop));
		}
		return obj("status", 0, "message", "成功", "size", pois.size(), "total", pois.size(), "pois", pois);
	}

	/** Metres between two points (haversine). */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** geosearch/v3/nearby: shops within radius metres of location=lng,lat, nearest first, paged. */
	static JsonObject nearby(Call c) {
		// No ak or geotable_id is checked here, while the Baidu service refuses a request without
		// them.
		String[] at = c.p("location").split(",");
		if (at.length != 2) {
			return obj("status", 2, "message", "参数错误");
		}
		final double lng = d(at[0]), lat = d(at[1]);
		double radius = c.p("radius").isEmpty() ? 1000 : d(c.p("radius"));
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject shop : list(arr(c.data, "shops"))) {
			double m = distance(lng, lat, d(s(shop, "lng")), d(s(shop, "lat")));
			if (m <= radius) {
				JsonObject p = poi(shop);
				p.addProperty("distance", (int) Math.round(m));
				near.add(p);
			}
		}
		Collections.sort(near, by("distance", 1));
		int size = c.p("page_size").isEmpty() ? 10 : Math.max(1, i(c.p("page_size")));
		int page = Math.max(0, i(c.p("page_index")));
		JsonArray contents = new JsonArray();
		for (int n = page * size; n < Math.min(near.size(), (page + 1) * size); n++) {
			contents.add(near.get(n));
		}
		return obj("status", 0, "message", "成功", "total", near.size(), "size", contents.size(), "contents", contents);
	}

	/** A shop's prices (ShopPrice) and comments (Comment), newest first. */
	static JsonElement getShopMessage(Call c) {
		JsonObject shop = c.shop(c.p("shop_id"));
		if (shop == null) {
			return obj("error", "1", "message", "服务店不存在", "price", new JsonArray(), "comment", new JsonArray());
		}
		JsonArray comments = new JsonArray();
		for (JsonObject cm : list(reversed(arr(shop, "comments")))) {
			comments.add(obj("member_name", s(cm, "member_name"), "add_time", s(cm, "add_time"), "content", s(cm, "content"),
					"score1", i(s(cm, "score1")), "score2", i(s(cm, "score2")), "score3", i(s(cm, "score3"))));
		}
		return obj("error", "0", "shop", poi(shop), "price", shop.get("prices"), "comment", comments);
	}

	/** The logged-in member's rating of a shop: three scores (1-5) and a text. */
	static JsonElement shopComment(Call c) {
		JsonObject m = c.member();
		JsonObject shop = c.shop(c.p("member_id"));
		String refused = m == null ? "请先登录" : shop == null ? "服务店不存在" : c.p("content").isEmpty() ? "请输入评价内容" : null;
		if (refused != null) {
			return obj("error", "1", "message", refused);
		}
		arr(shop, "comments").add(obj("member_name", s(m, "member_name"), "member_id", s(m, "member_id"), "rec_id", c.p("rec_id"),
				"add_time", now(), "content", c.p("content"), "score1", score(c.p("score1")), "score2", score(c.p("score2")),
				"score3", score(c.p("score3"))));
		return obj("error", "0", "message", "评价成功");
	}

	static int score(String v) {
		return Math.max(1, Math.min(5, v.isEmpty() ? 5 : i(v)));
	}
}
