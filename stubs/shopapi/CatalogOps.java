// Part of the stand-in of the shop's web API (see ShopServer): home page, categories, goods, areas, pages.
package shopapi;

import static shopapi.Call.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class CatalogOps {
	static final int PAGE = 20;

	/** A goods as the lists show it (Goods entity); fullImage: an absolute URL, else the upload path. */
	static JsonObject item(JsonObject g, boolean fullImage) {
		return obj("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_jingle", s(g, "goods_jingle"),
				"goods_image", fullImage ? img(firstImage(g)) : firstImage(g), "goods_price", s(g, "goods_price"),
				"goods_marketprice", s(g, "goods_marketprice"), "consume_price", s(g, "consume_price"),
				"service_price", s(g, "service_price"), "store_id", s(g, "store_id"), "goods_salenum", s(g, "goods_salenum"),
				"goods_click", s(g, "goods_click"), "evaluation_count", String.valueOf(arr(g, "comments").size()));
	}

	/** A Banner entity: id is the goods (or class) it opens. */
	static JsonObject banner(String id, String pic, String price, String name, String icon) {
		return obj("id", id, "pic", pic, "price", price, "gc_name", name, "icon", icon);
	}

	/** Banners of index entries {goods_id, pic?, price?} keyed "0", "1", ...: id is the goods they open. */
	static JsonObject banners(Call c, JsonArray entries) {
		JsonObject o = new JsonObject();
		for (JsonObject a : list(entries)) {
			JsonObject g = c.goods(s(a, "goods_id"));
			o.add(String.valueOf(o.size()), banner(s(a, "goods_id"), img(a.has("pic") ? s(a, "pic") : firstImage(g)),
					a.has("price") ? s(a, "price") : s(g, "goods_price"), s(g, "goods_name"), ""));
		}
		return o;
	}

	static JsonElement getIndex(Call c) {
		JsonObject index = c.data.getAsJsonObject("index");
		JsonArray tuijian = new JsonArray();
		for (Map.Entry<String, JsonElement> b : banners(c, arr(index, "tuijian")).entrySet()) {
			tuijian.add(b.getValue());
		}
		JsonObject brands = new JsonObject();
		for (JsonObject a : list(arr(index, "pinpaituijian"))) {
			JsonObject g = c.goods(s(a, "goods_id"));
			JsonObject b = find(arr(c.data, "brands"), "brand_id", s(a, "brand_id"));
			brands.add(s(a, "brand_id"), banner(s(a, "goods_id"), img(firstImage(g)), s(g, "goods_price"), s(b, "brand_name"), s(b, "brand_pic")));
		}
		JsonObject classes = new JsonObject();
		for (JsonElement id : arr(index, "goods_class")) {
			JsonObject gc = find(arr(c.data, "categories"), "gc_id", id.getAsString());
			classes.add(id.getAsString(), banner(id.getAsString(), img(s(gc, "icon")), "", s(gc, "gc_name"), s(gc, "icon")));
		}
		JsonArray news = new JsonArray();
		for (JsonElement id : arr(index, "news")) {
			news.add(item(c.goods(id.getAsString()), false));
		}
		JsonObject ads = banners(c, arr(index, "ads")), miaosha = banners(c, arr(index, "miaosha"));
		// the home page reads the three flash-sale slots "0", "1", "2"; an unused one has an empty id
		for (int n = miaosha.size(); n > 0 && n < 3; n++) {
			miaosha.add(String.valueOf(n), banner("", "", "", "", ""));
		}
		// an empty map is sent as [] (the home page reads a section only when it is an object)
		return obj("ads", ads.size() == 0 ? new JsonArray() : ads, "tuijian", tuijian,
				"pinpaituijian", brands.size() == 0 ? new JsonArray() : brands, "goods_class", classes,
				"miaosha", miaosha.size() == 0 ? new JsonArray() : miaosha, "news", news);
	}

	static JsonElement getGoodsClass(Call c) {
		JsonArray a = new JsonArray();
		for (JsonObject top : list(arr(c.data, "categories"))) {
			JsonArray children = new JsonArray();
			for (JsonObject child : list(arr(top, "children"))) {
				children.add(obj("gc_id", s(child, "gc_id"), "gc_name", s(child, "gc_name")));
			}
			a.add(obj("gc_id", s(top, "gc_id"), "gc_name", s(top, "gc_name"), "icon", s(top, "icon"), "child_list", children));
		}
		return a;
	}

	/** Goods of a class and its children; "search" or "" for all goods. */
	static List<JsonObject> inClass(Call c, String gcId) {
		List<JsonObject> all = list(c.goodsList());
		if (gcId.isEmpty() || gcId.equals("search")) {
			return all;
		}
		Set<String> ids = c.categoryIds(gcId);
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject g : all) {
			if (ids.contains(s(g, "gc_id"))) {
				l.add(g);
			}
		}
		return l;
	}

	/** The filter drawer's attributes and brands, those that the class's goods have. */
	static JsonElement goodsListBycid(Call c) {
		List<JsonObject> goods = inClass(c, c.p("cate_id"));
		Set<String> values = new HashSet<String>();
		Set<String> brandIds = new HashSet<String>();
		for (JsonObject g : goods) {
			for (JsonElement v : arr(g, "attr_values")) {
				values.add(v.getAsString());
			}
			brandIds.add(s(g, "brand_id"));
		}
		JsonObject attrs = new JsonObject();
		for (JsonObject a : list(arr(c.data, "attributes"))) {
			JsonObject vs = new JsonObject();
			for (JsonObject v : list(arr(a, "values"))) {
				if (values.contains(s(v, "attr_value_id"))) {
					vs.add(s(v, "attr_value_id"), obj("attr_value_id", s(v, "attr_value_id"), "attr_value_name", s(v, "attr_value_name"), "checked", "0"));
				}
			}
			if (vs.size() > 0) {
				attrs.add(s(a, "attr_id"), obj("name", s(a, "name"), "value", vs));
			}
		}
		JsonObject brands = new JsonObject();
		for (JsonObject b : list(arr(c.data, "brands"))) {
			if (brandIds.contains(s(b, "brand_id"))) {
				brands.add(s(b, "brand_id"), obj("brand_id", s(b, "brand_id"), "brand_name", s(b, "brand_name"), "checked", "0"));
			}
		}
		return obj("attr_array", attrs, "brand_array", brands);
	}

	/** key: 1 sales, 2 clicks, 3 price, none newest; order: 1 ascending, 2 descending; 20 a page; gc_id search: goods matching keyword. */
	static JsonElement getProductList(Call c) {
		String key = c.p("key");
		Set<String> wanted = new HashSet<String>();
		for (String v : c.p("filter_attr").split("[_,]")) {
			if (!v.trim().isEmpty()) {
				wanted.add(v.trim());
			}
		}
		String brand = c.p("b_id");
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject g : inClass(c, c.p("gc_id"))) {
			Set<String> has = new HashSet<String>();
			for (JsonElement v : arr(g, "attr_values")) {
				has.add(v.getAsString());
			}
			if (has.containsAll(wanted) && (brand.isEmpty() || brand.equals(s(g, "brand_id")))
					&& (!c.p("gc_id").equals("search") || matches(g, c.p("keyword")))) {
				goods.add(g);
			}
		}
		String field = key.equals("1") ? "goods_salenum" : key.equals("2") ? "goods_click" : key.equals("3") ? "goods_price" : "goods_addtime";
		Collections.sort(goods, by(field, field.equals("goods_addtime") || !c.p("order").equals("1") ? -1 : 1));
		int page = Math.max(1, i(c.p("curpage")));
		JsonArray a = new JsonArray();
		for (int n = (page - 1) * PAGE; n < Math.min(goods.size(), page * PAGE); n++) {
			a.add(item(goods.get(n), true));
		}
		return a;
	}

	/** A non-empty keyword in the goods' name or jingle. */
	static boolean matches(JsonObject g, String keyword) {
		String k = keyword.toLowerCase(Locale.ROOT);
		return !k.isEmpty() && (s(g, "goods_name").toLowerCase(Locale.ROOT).contains(k) || s(g, "goods_jingle").toLowerCase(Locale.ROOT).contains(k));
	}

	static JsonElement search(Call c) {
		JsonArray a = new JsonArray();
		for (JsonObject g : list(c.goodsList())) {
			if (matches(g, c.p("keyword"))) {
				a.add(item(g, true));
			}
		}
		return a;
	}

	/** The key of a spec combination in spec_list_mobile: its value ids joined by "|". */
	static String specKey(JsonObject v) {
		StringBuilder b = new StringBuilder();
		for (JsonElement id : arr(v, "spec")) {
			b.append(b.length() > 0 ? "|" : "").append(id.getAsString());
		}
		return b.toString();
	}

	static JsonObject comment(JsonObject g, JsonObject cm) {
		String goodsId = s(cm, "geval_goodsid").isEmpty() ? s(g, "goods_id") : s(cm, "geval_goodsid");
		String goodsName = s(cm, "geval_goodsname").isEmpty() ? s(g, "goods_name") : s(cm, "geval_goodsname");
		return obj("geval_id", s(cm, "geval_id"), "geval_frommembername", s(cm, "geval_frommembername"),
				"geval_addtime", s(cm, "geval_addtime"), "geval_content", s(cm, "geval_content"), "geval_goodsid", goodsId,
				"geval_goodsname", goodsName, "geval_scores", i(s(cm, "geval_scores")));
	}

	/** Comments newest first, filtered by type: all, 1 good (4-5), 2 normal (3), 3 bad (1-2). */
	static JsonArray comments(JsonObject g, String type) {
		List<JsonObject> l = list(arr(g, "comments"));
		Collections.reverse(l);
		JsonArray a = new JsonArray();
		for (JsonObject cm : l) {
			int score = i(s(cm, "geval_scores"));
			String t = score >= 4 ? "1" : score == 3 ? "2" : "3";
			if (!type.equals("1") && !type.equals("2") && !type.equals("3") || type.equals(t)) {
				a.add(comment(g, cm));
			}
		}
		return a;
	}

	static JsonElement getProductDetail(Call c) {
		String id = c.p("goods_id");
		JsonObject g = c.goods(id);
		if (g == null) {
			return obj("error", "1", "message", "商品不存在");
		}
		JsonObject v = c.variant(id);
		JsonObject goodsSpec = new JsonObject();
		for (JsonElement vid : arr(v, "spec")) {
			for (Map.Entry<String, JsonElement> spec : g.getAsJsonObject("spec_value").entrySet()) {
				if (spec.getValue().getAsJsonObject().has(vid.getAsString())) {
					goodsSpec.add(vid.getAsString(), spec.getValue().getAsJsonObject().get(vid.getAsString()));
				}
			}
		}
		JsonObject brand = find(arr(c.data, "brands"), "brand_id", s(g, "brand_id"));
		JsonObject info = obj("goods_id", id, "goods_name", s(g, "goods_name"), "goods_jingle", s(g, "goods_jingle"),
				"goods_price", s(g, "goods_price"), "goods_marketprice", s(g, "goods_marketprice"),
				"consume_price", s(g, "consume_price"), "service_price", s(g, "service_price"),
				"goods_storage", s(v, "storage"), "goods_salenum", s(g, "goods_salenum"), "goods_click", s(g, "goods_click"),
				"store_id", s(g, "store_id"), "gc_id", s(g, "gc_id"), "brand_id", s(g, "brand_id"), "brand_name", s(brand, "brand_name"),
				"goods_image", img(firstImage(g)), "spec_name", g.get("spec_name"), "spec_value", g.get("spec_value"), "goods_spec", goodsSpec);
		JsonObject specImage = new JsonObject();
		for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("spec_image").entrySet()) {
			specImage.addProperty(e.getKey(), img(e.getValue().getAsString()));
		}
		JsonObject specList = new JsonObject();
		JsonObject specList2 = new JsonObject();
		for (JsonObject var : list(arr(g, "variants"))) {
			specList.addProperty(specKey(var), s(var, "goods_id"));
			specList2.add(specKey(var), obj("goods_id", s(var, "goods_id"), "storage", i(s(var, "storage"))));
		}
		JsonArray images = new JsonArray();
		for (JsonElement path : arr(g, "images")) {
			images.add(img(path.getAsString()));
		}
		JsonArray latest = new JsonArray();
		JsonArray all = comments(g, "all");
		for (int n = 0; n < Math.min(3, all.size()); n++) {
			latest.add(all.get(n));
		}
		// "you may like": goods of the same top class first, then others
		List<JsonObject> like = inClass(c, topClass(c, s(g, "gc_id")));
		like.addAll(list(c.goodsList()));
		JsonObject tui = new JsonObject();
		Set<JsonObject> seen = new HashSet<JsonObject>(Collections.singleton(g));
		for (JsonObject other : like) {
			if (tui.size() < 4 && seen.add(other)) {
				tui.add(String.valueOf(tui.size()), item(other, true));
			}
		}
		JsonObject notOpen = g.getAsJsonObject("spec_not_open");
		return obj("info", obj("goods_info", info, "spec_image", specImage, "spec_list_mobile", specList,
				"spec_list_mobile2", specList2, "goods_image_mobile", images),
				"spec_not_open", notOpen == null || notOpen.size() == 0 ? new JsonArray() : notOpen,
				"ship_province_list", c.areas("0"), "comment_list", latest, "tuigoods", tui,
				"pingjia", evaluation(g), "goods_evaluate_info", evaluation(g), "attr", g.get("params"));
	}

	static String topClass(Call c, String gcId) {
		for (JsonObject top : list(arr(c.data, "categories"))) {
			if (c.categoryIds(s(top, "gc_id")).contains(gcId)) {
				return s(top, "gc_id");
			}
		}
		return gcId;
	}

	static JsonObject evaluation(JsonObject g) {
		int all = 0, good = 0, sum = 0;
		for (JsonObject cm : list(arr(g, "comments"))) {
			int score = i(s(cm, "geval_scores"));
			all++;
			sum += score;
			good += score >= 4 ? 1 : 0;
		}
		return obj("good_star", all == 0 ? 5 : Math.round((float) sum / all), "all", all, "good", good,
				"good_percent", all == 0 ? 100 : good * 100 / all);
	}

	static JsonElement getProductAttr(Call c) {
		JsonObject g = c.goods(c.p("goods_id"));
		return g == null ? new JsonObject() : g.get("params");
	}

	static JsonElement getProductComment(Call c) {
		JsonObject g = c.goods(c.p("goods_id"));
		if (g == null) {
			return obj("content", new JsonArray(), "all", "0", "good", "0", "normal", "0", "bad", "0");
		}
		return obj("content", comments(g, c.p("type")), "all", String.valueOf(comments(g, "all").size()),
				"good", String.valueOf(comments(g, "1").size()), "normal", String.valueOf(comments(g, "2").size()),
				"bad", String.valueOf(comments(g, "3").size()));
	}

	static JsonElement getCity(Call c) {
		return c.areas(c.p("area_id"));
	}

	/** Provinces when area_id is empty, else the area's children. */
	static JsonElement getArea(Call c) {
		return c.areas(c.p("area_id").isEmpty() ? "0" : c.p("area_id"));
	}

	// ---- HTML pages for the WebViews ----

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** getGoodsDetail (give=content or shouhou) and the mobile site's goods_detail. */
	static String goodsPage(Call c) {
		if (c.p("give").equals("shouhou")) {
			return page("售后保障", "<p>整车车架终身质保，零部件一年保修。收货7天内无理由退换（不影响二次销售）。"
					+ "全国服务店提供免费首次调试。</p>");
		}
		JsonObject g = c.goods(c.p("goods_id"));
		if (g == null) {
			return page("商品不存在", "<p>该商品已下架</p>");
		}
		StringBuilder b = new StringBuilder("<p>" + s(g, "goods_jingle") + "</p><p>￥" + s(g, "goods_price") + "</p>");
		for (JsonElement path : arr(g, "images")) {
			b.append("<img width=\"100%\" src=\"").append(img(path.getAsString())).append("\"/>");
		}
		for (Map.Entry<String, JsonElement> group : g.getAsJsonObject("params").entrySet()) {
			b.append("<h4>").append(group.getKey()).append("</h4><ul>");
			for (Map.Entry<String, JsonElement> p : group.getValue().getAsJsonObject().entrySet()) {
				b.append("<li>").append(p.getKey()).append(": ").append(p.getValue().getAsString()).append("</li>");
			}
			b.append("</ul>");
		}
		return page(s(g, "goods_name"), b.toString());
	}

	/** getArticle type 1 关于我们, 2 使用帮助. */
	static String articlePage(Call c) {
		JsonObject a = c.data.getAsJsonObject("articles").getAsJsonObject(c.p("type"));
		return a == null ? page("文章不存在", "") : page(s(a, "title"), "<p>" + s(a, "content") + "</p>");
	}
}
