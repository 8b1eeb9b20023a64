// Part of the stand-in of the shop's web API (see ShopServer): one request, its parameters, the state and helpers.
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Call {
	/** Where full image URLs point (any host reaches the stand-in). */
	static final String IMG = "http://www.bikeshop.example/";

	final JsonObject data;
	final Map<String, String> params;

	Call(JsonObject data, Map<String, String> params) {
		this.data = data;
		this.params = params;
	}

	/** A refused request: answered {"error":"1","message":...} unless the op catches it for another shape. */
	static final class Refuse extends RuntimeException {
		Refuse(String message) {
			super(message);
		}
	}

	/** The parameter, "" when missing. */
	String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	// ---- json helpers ----

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], el(kv[i + 1]));
		}
		return o;
	}

	static JsonElement el(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return new JsonPrimitive(v.toString());
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonArray arr(JsonObject o, String key) {
		JsonArray a = o.getAsJsonArray(key);
		if (a == null) {
			a = new JsonArray();
			o.add(key, a);
		}
		return a;
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String nextId(JsonArray a, String key) {
		long max = 0;
		for (JsonElement e : a) {
			max = Math.max(max, l(s(e.getAsJsonObject(), key)));
		}
		return String.valueOf(max + 1);
	}

	/** Orders by a numeric field; sign -1 for descending (the sort is stable). */
	static Comparator<JsonObject> by(final String field, final int sign) {
		return (a, b) -> sign * Double.compare(d(s(a, field)), d(s(b, field)));
	}

	static JsonArray reversed(JsonArray a) {
		JsonArray r = new JsonArray();
		for (int i = a.size() - 1; i >= 0; i--) {
			r.add(a.get(i));
		}
		return r;
	}

	// ---- numbers, money, time, images ----

	static double d(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long l(String v) {
		return (long) d(v);
	}

	static int i(String v) {
		return (int) d(v);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", Math.abs(v) < 0.005 ? 0.0 : v);
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String date(String seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(l(seconds) * 1000));
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String img(String path) {
		return IMG + path;
	}

	static String file(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// ---- lookups in the state ----

	JsonArray goodsList() {
		return arr(data, "goods");
	}

	/** The goods (the catalogue entry) that a goods id or one of its spec ids names. */
	JsonObject goods(String id) {
		for (JsonObject g : list(goodsList())) {
			if (find(arr(g, "variants"), "goods_id", id) != null) {
				return g;
			}
		}
		return null;
	}

	/** The spec variant {goods_id, spec, storage} that the id names. */
	JsonObject variant(String id) {
		JsonObject g = goods(id);
		return g == null ? null : find(arr(g, "variants"), "goods_id", id);
	}

	/** The spec values of a variant as text, e.g. "哑黑 17.5寸". */
	static String specText(JsonObject g, JsonObject v) {
		StringBuilder b = new StringBuilder();
		JsonObject values = g.getAsJsonObject("spec_value");
		for (JsonElement id : arr(v, "spec")) {
			for (Map.Entry<String, JsonElement> spec : values.entrySet()) {
				JsonObject names = spec.getValue().getAsJsonObject();
				if (names.has(id.getAsString())) {
					b.append(b.length() > 0 ? " " : "").append(names.get(id.getAsString()).getAsString());
				}
			}
		}
		return b.toString();
	}

	static String firstImage(JsonObject g) {
		return arr(g, "images").get(0).getAsString();
	}

	/** The category and its children. */
	Set<String> categoryIds(String gcId) {
		Set<String> ids = new HashSet<String>();
		ids.add(gcId);
		for (JsonObject top : list(arr(data, "categories"))) {
			if (s(top, "gc_id").equals(gcId)) {
				for (JsonObject child : list(arr(top, "children"))) {
					ids.add(s(child, "gc_id"));
				}
			}
		}
		return ids;
	}

	String areaName(String id) {
		return s(find(arr(data, "areas"), "area_id", id), "area_name");
	}

	JsonArray areas(String parent) {
		JsonArray a = new JsonArray();
		for (JsonObject area : list(arr(data, "areas"))) {
			if (s(area, "parent").equals(parent)) {
				a.add(obj("area_id", s(area, "area_id"), "area_name", s(area, "area_name")));
			}
		}
		return a;
	}

	JsonObject shop(String memberId) {
		return find(arr(data, "shops"), "member_id", memberId);
	}

	JsonObject memberById(String id) {
		return find(arr(data, "members"), "member_id", id);
	}

	/** The member of the session named by the parameter key, or null. */
	JsonObject member() {
		JsonObject sessions = data.getAsJsonObject("sessions");
		String key = p("key");
		return key.isEmpty() || !sessions.has(key) ? null : memberById(sessions.get(key).getAsString());
	}

	JsonObject needMember() {
		JsonObject m = member();
		if (m == null) {
			throw new Refuse("请先登录");
		}
		return m;
	}

	String newSession(JsonObject member) {
		String session = token();
		data.getAsJsonObject("sessions").addProperty(session, s(member, "member_id"));
		return session;
	}

	/** Adds to (or takes from) a balance field of the member. */
	static void addBalance(JsonObject m, String field, double amount) {
		m.addProperty(field, money(d(s(m, field)) + amount));
	}
}
