// Stands in for the app's web service: an in-memory HTTP server seeded from stubs/webservice-data.json and the app's res/raw.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStandIn implements HttpHandler {
	// The app hashes a PIN as MD5(salt 1 + PIN + salt 2); a new PIN is stored the same way.
	static final String SALT_1 = "PASSWORD_SALT_1_PLACEHOLDER", SALT_2 = "PASSWORD_SALT_2_PLACEHOLDER";

	final String prefix;
	final Map<Integer, JSONObject> products = new LinkedHashMap<>();
	final Map<Integer, Integer> parents = new LinkedHashMap<>();
	final Map<Integer, String> units = new HashMap<>();
	final JSONArray stores;
	final List<Integer> chains = new ArrayList<>();
	final Map<Integer, JSONObject> users = new LinkedHashMap<>();
	final Map<Integer, ShoppingList> lists = new LinkedHashMap<>();
	final List<JSONObject> purchases = new ArrayList<>();
	int nextUserID = 1, nextListID = 1;

	static class ShoppingList {
		int userID;
		String name;
		Map<Integer, Integer> items = new LinkedHashMap<>();
	}

	WebServiceStandIn(String prefix) throws IOException, JSONException {
		this.prefix = prefix;
		JSONObject data = new JSONObject(read("stubs/webservice-data.json"));
		stores = data.getJSONArray("stores");
		for (int i = 0; i < stores.length(); i++) {
			int c = stores.getJSONObject(i).getInt("chainStoreID");
			if (!chains.contains(c)) chains.add(c);
		}
		JSONArray a = data.getJSONArray("products");
		for (int i = 0; i < a.length(); i++) products.put(a.getJSONObject(i).getInt("productID"), a.getJSONObject(i));
		a = new JSONArray(read("src/main/res/raw/category.json"));
		for (int i = 0; i < a.length(); i++) parents.put(a.getJSONObject(i).getInt("categoryID"), a.getJSONObject(i).getInt("parentCategoryID"));
		a = new JSONArray(read("src/main/res/raw/amount_unit.json"));
		for (int i = 0; i < a.length(); i++) units.put(a.getJSONObject(i).getInt("amountUnitID"), a.getJSONObject(i).getString("name"));
	}

	static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	/** Starts the server once per JVM on the host and port of the base URL. */
	public static synchronized void start(String baseUrl) {
		if (System.getProperty("webservice.started") != null) return;
		try {
			URL url = new URL(baseUrl);
			HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort() < 0 ? 80 : url.getPort()), 0);
			server.createContext(url.getPath().isEmpty() ? "/" : url.getPath(), new WebServiceStandIn(url.getPath()));
			server.setExecutor(Executors.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "webservice");
					t.setDaemon(true);
					return t;
				}
			}));
			server.start();
			System.setProperty("webservice.started", baseUrl);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object out;
		int status = 200;
		String method = ex.getRequestMethod();
		List<String> p = new ArrayList<>();
		for (String s : ex.getRequestURI().getPath().substring(prefix.length()).split("/")) if (!s.isEmpty()) p.add(s);
		try {
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0; ) in.write(buf, 0, n);
			String body = in.toString("UTF-8").trim();
			out = route(method, p, body.isEmpty() ? new JSONObject() : new JSONObject(body));
		} catch (NoSuchElementException e) {
			// unknown user, list or product: a failure the client can read
			out = fail();
			if (method.equals("GET") || !p.get(0).equals("shoppinglist")) status = 404;
		} catch (Exception e) {
			out = fail();
			status = 400;
		}
		if (out == null) {
			out = fail();
			status = 404;
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (out instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static JSONObject ok(boolean success) throws JSONException {
		return new JSONObject().put("success", success);
	}

	static JSONObject fail() {
		try {
			return ok(false);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	Object route(String m, List<String> p, JSONObject b) throws Exception {
		if (p.isEmpty()) return null;
		boolean byID = p.size() > 1 && p.get(1).matches("\\d+");
		String key = m + " " + p.get(0) + "/" + (p.size() > 1 && !byID ? p.get(1) : byID ? "#" : "");
		List<String> a = p.subList(Math.min(p.size(), byID ? 1 : 2), p.size());
		switch (key) {
			case "POST user/": return createUser(b);
			case "POST user/login": {
				for (Map.Entry<Integer, JSONObject> u : users.entrySet())
					if (b.getString("email").equalsIgnoreCase(u.getValue().optString("email")) && b.getString("password").equals(u.getValue().optString("password")))
						return login(u.getKey());
				return ok(false);
			}
			case "GET user/isemailfree": return ok(userByEmail(a.get(0)) == null);
			case "GET user/sendnewpassword": {
				JSONObject u = userByEmail(a.get(0));
				if (u == null) return ok(false);
				String pin = String.format("%04d", new Random().nextInt(10000));
				u.put("password", md5(SALT_1 + pin + SALT_2));
				System.out.println("Mail to " + a.get(0) + ": your new PIN is " + pin);
				return ok(true);
			}
			case "GET user/shoppinglocation": {
				JSONObject u = user(Integer.parseInt(a.get(0)));
				return new JSONArray().put(u.optDouble("lat", 0)).put(u.optDouble("lon", 0));
			}
			case "PUT user/": {
				JSONObject u = user(b.getInt("userID"));
				if (b.has("password")) u.put("password", b.getString("password"));
				if (b.has("shoppingLocationLat")) u.put("lat", b.getDouble("shoppingLocationLat")).put("lon", b.getDouble("shoppingLocationLong"));
				return ok(true);
			}
			case "GET user/omittedChainStores": return omitted(user(Integer.parseInt(a.get(0))));
			case "PUT user/omittedChainStores": {
				user(b.getInt("userID")).put("omitted", b.getString("chainStores"));
				return ok(true);
			}
			case "GET product/salessections": return saleCategories(0);
			case "GET product/sales": return saleCategories(Integer.parseInt(a.get(0)));
			case "GET product/favouritecategories": return favourites(Integer.parseInt(a.get(0)));
			case "GET product/AmountRanges": return amountRanges(Integer.parseInt(a.get(0)));
			case "GET product/products":
			case "GET product/searchForCategory": {
				int cat = Integer.parseInt(a.get(0));
				boolean all = p.get(1).equals("searchForCategory");
				JSONArray r = new JSONArray();
				for (JSONObject pr : products.values())
					if (in(pr.getInt("categoryID"), cat) && (all || pr.getInt("amountUnitID") == Integer.parseInt(a.get(3))
							&& pr.getDouble("amount") >= Double.parseDouble(a.get(1)) && pr.getDouble("amount") <= Double.parseDouble(a.get(2))))
						r.put(productOut(pr));
				return r;
			}
			case "GET product/searchForName": {
				String text = a.isEmpty() ? "" : a.get(0).toLowerCase();
				JSONArray r = new JSONArray();
				for (JSONObject pr : products.values())
					if (pr.getString("name").toLowerCase().contains(text) || pr.getString("brandName").toLowerCase().contains(text))
						r.put(productOut(pr));
				return r;
			}
			case "GET shoppinglist/shoppinglists": {
				List<Integer> r = new ArrayList<>();
				for (Map.Entry<Integer, ShoppingList> l : lists.entrySet())
					if (l.getValue().userID == Integer.parseInt(a.get(0))) r.add(0, l.getKey());
				return new JSONArray(r);
			}
			case "POST shoppinglist/": {
				ShoppingList l = new ShoppingList();
				l.userID = b.getInt("userID");
				int count = 1;
				for (ShoppingList o : lists.values()) if (o.userID == l.userID) count++;
				l.name = "Shopping list " + count;
				lists.put(nextListID, l);
				return String.valueOf(nextListID++);
			}
			case "GET shoppinglist/#": return new JSONObject().put("shoppingListID", Integer.parseInt(a.get(0))).put("name", list(a.get(0)).name);
			case "PUT shoppinglist/":
				list(b.getString("shoppingListID")).name = b.getString("name");
				return ok(true);
			case "DELETE shoppinglist/#":
				list(a.get(0));
				lists.remove(Integer.parseInt(a.get(0)));
				return ok(true);
			case "DELETE shoppinglist/products":
				list(a.get(0)).items.clear();
				return ok(true);
			case "POST shoppinglist/product": {
				Map<Integer, Integer> items = list(b.getString("shoppingListID")).items;
				int id = product(b.getInt("productID")).getInt("productID");
				items.put(id, b.getInt("quantity") + (items.containsKey(id) ? items.get(id) : 0));
				return ok(true);
			}
			case "PUT shoppinglist/productquantity":
				list(b.getString("shoppingListID")).items.put(product(b.getInt("productID")).getInt("productID"), b.getInt("quantity"));
				return ok(true);
			case "DELETE shoppinglist/product":
				list(a.get(0)).items.remove(Integer.parseInt(a.get(1)));
				return ok(true);
			case "POST shoppinglist/bought":
			case "POST shoppinglist/unbought": {
				ShoppingList l = list(b.getString("shoppingListID"));
				JSONArray bought = b.getJSONArray("products");
				for (int i = 0; i < bought.length(); i++) {
					JSONObject pr = bought.getJSONObject(i);
					product(pr.getInt("productID"));
					pr.put("shoppingListID", b.getInt("shoppingListID")).put("userID", l.userID);
					if (p.get(1).equals("bought")) purchases.add(pr);
					else for (Iterator<JSONObject> it = purchases.iterator(); it.hasNext(); ) {
						JSONObject o = it.next();
						if (o.getInt("shoppingListID") == pr.getInt("shoppingListID") && o.getInt("productID") == pr.getInt("productID")) {
							it.remove();
							break;
						}
					}
				}
				return ok(true);
			}
			case "GET shoppinglist/chainstores": return chainStores(list(a.get(0)), a);
			case "GET shoppinglist/calculated": return calculated(list(a.get(0)), a.size() > 1 ? a.get(1) : "");
		}
		return null;
	}

	JSONObject createUser(JSONObject b) throws Exception {
		int id;
		JSONObject u;
		if (!b.has("email")) {
			id = nextUserID++;
			users.put(id, new JSONObject().put("trial", true).put("api_key", UUID.randomUUID().toString().replace("-", "")));
			return ok(true).put("userID", String.valueOf(id)).put("api_key", users.get(id).getString("api_key"));
		}
		if (userByEmail(b.getString("email")) != null) return ok(false);
		if (b.has("userID") && users.containsKey(b.getInt("userID")) && users.get(b.getInt("userID")).optBoolean("trial")) {
			id = b.getInt("userID");
			u = users.get(id);
		} else {
			id = nextUserID++;
			u = new JSONObject().put("api_key", UUID.randomUUID().toString().replace("-", ""));
			users.put(id, u);
		}
		u.put("trial", false).put("email", b.getString("email")).put("password", b.getString("password"))
				.put("age", b.optString("age")).put("gender", b.optString("gender"))
				.put("lat", b.optDouble("shoppingLocationLat", 0)).put("lon", b.optDouble("shoppingLocationLong", 0));
		return login(id);
	}

	JSONObject login(int id) throws JSONException {
		JSONObject u = users.get(id);
		return ok(true).put("userID", String.valueOf(id)).put("api_key", u.getString("api_key"))
				.put("hasShoppingLocation", u.getDouble("lat") != 0 || u.getDouble("lon") != 0);
	}

	JSONObject userByEmail(String email) {
		for (JSONObject u : users.values()) if (email.equalsIgnoreCase(u.optString("email"))) return u;
		return null;
	}

	JSONObject user(int id) {
		if (!users.containsKey(id)) throw new NoSuchElementException("user " + id);
		return users.get(id);
	}

	ShoppingList list(String id) {
		ShoppingList l = lists.get(Integer.parseInt(id));
		if (l == null) throw new NoSuchElementException("list " + id);
		return l;
	}

	JSONObject product(int id) {
		if (!products.containsKey(id)) throw new NoSuchElementException("product " + id);
		return products.get(id);
	}

	JSONArray omitted(JSONObject u) {
		JSONArray r = new JSONArray();
		for (String s : u.optString("omitted").split(",")) if (!s.trim().isEmpty()) r.put(Integer.parseInt(s.trim()));
		return r;
	}

	/** True when category cat is c or lies below it. */
	boolean in(int cat, int c) {
		for (; cat != 0; cat = parents.containsKey(cat) ? parents.get(cat) : 0) if (cat == c) return true;
		return false;
	}

	int top(int cat) {
		while (parents.containsKey(cat) && parents.get(cat) != 0) cat = parents.get(cat);
		return cat;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	boolean sells(JSONObject pr, int chain) throws JSONException {
		return pr.getJSONObject("prices").has(String.valueOf(chain));
	}

	JSONObject sale(JSONObject pr, int chain) throws JSONException {
		JSONObject s = pr.optJSONObject("sales");
		return s == null || !sells(pr, chain) ? null : s.optJSONObject(String.valueOf(chain));
	}

	/** The price of quantity q at the chain: whole sale lots at the sale price, the rest at the retail price. */
	double cost(JSONObject pr, int chain, int q) throws JSONException {
		double retail = pr.getJSONObject("prices").getDouble(String.valueOf(chain));
		JSONObject s = sale(pr, chain);
		if (s == null) return q * retail;
		int sq = s.getInt("saleQuantity");
		return q / sq * s.getDouble("totalSalePrice") + q % sq * retail;
	}

	/** The chain among the given ones that sells quantity q cheapest, or 0. */
	int cheapest(JSONObject pr, List<Integer> among, int q) throws JSONException {
		int best = 0;
		for (int c : among) if (sells(pr, c) && (best == 0 || cost(pr, c, q) < cost(pr, best, q))) best = c;
		return best;
	}

	boolean onSale(JSONObject pr) throws JSONException {
		for (int c : chains) if (sale(pr, c) != null) return true;
		return false;
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	JSONObject productOut(JSONObject pr) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : new String[] {"productID", "name", "brandName", "amount", "amountUnitID", "categoryID"}) r.put(k, pr.get(k));
		double min = Double.MAX_VALUE, max = 0;
		int saleChain = 0;
		for (int c : chains) {
			if (!sells(pr, c)) continue;
			double price = pr.getJSONObject("prices").getDouble(String.valueOf(c));
			min = Math.min(min, price);
			max = Math.max(max, price);
			JSONObject s = sale(pr, c);
			if (s != null && (saleChain == 0 || s.getDouble("totalSalePrice") / s.getInt("saleQuantity")
					< sale(pr, saleChain).getDouble("totalSalePrice") / sale(pr, saleChain).getInt("saleQuantity"))) saleChain = c;
		}
		JSONObject s = saleChain == 0 ? null : sale(pr, saleChain);
		return r.put("onSale", s != null).put("productPriceID", s == null ? JSONObject.NULL : pr.getInt("productID") * 10 + saleChain)
				.put("saleQuantity", s == null ? JSONObject.NULL : s.get("saleQuantity"))
				.put("totalSalePrice", s == null ? JSONObject.NULL : s.get("totalSalePrice"))
				.put("minPrice", min == Double.MAX_VALUE ? 0 : min).put("maxPrice", max);
	}

	/** Children of parent (0: the top-level categories) with a product on sale in them. */
	JSONArray saleCategories(int parent) throws JSONException {
		JSONArray r = new JSONArray();
		for (Map.Entry<Integer, Integer> c : parents.entrySet()) {
			if (c.getValue() != parent) continue;
			for (JSONObject pr : products.values())
				if (in(pr.getInt("categoryID"), c.getKey()) && onSale(pr)) {
					r.put(c.getKey());
					break;
				}
		}
		return r;
	}

	JSONArray favourites(int userID) throws JSONException {
		final Map<Integer, Integer> count = new LinkedHashMap<>();
		List<Integer> used = new ArrayList<>();
		for (ShoppingList l : lists.values()) if (l.userID == userID) used.addAll(l.items.keySet());
		for (JSONObject o : purchases) if (o.getInt("userID") == userID) used.add(o.getInt("productID"));
		for (int id : used) {
			int t = top(products.get(id).getInt("categoryID"));
			count.put(t, count.containsKey(t) ? count.get(t) + 1 : 1);
		}
		List<Integer> ids = new ArrayList<>(count.keySet());
		Collections.sort(ids, new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				return count.get(y) - count.get(x);
			}
		});
		return new JSONArray(ids);
	}

	JSONObject amountRanges(int cat) throws JSONException {
		Map<Integer, JSONObject> byUnit = new java.util.TreeMap<>();
		for (JSONObject pr : products.values()) {
			if (!in(pr.getInt("categoryID"), cat)) continue;
			int unit = pr.getInt("amountUnitID");
			double amount = pr.getDouble("amount");
			JSONObject r = byUnit.get(unit);
			if (r == null) byUnit.put(unit, r = new JSONObject().put("categoryID", cat).put("from", amount).put("to", amount)
					.put("amountUnitID", unit).put("amountUnitName", units.get(unit)).put("onSale", 0));
			r.put("from", Math.min(amount, r.getDouble("from"))).put("to", Math.max(amount, r.getDouble("to")));
			if (onSale(pr)) r.put("onSale", 1);
		}
		return new JSONObject().put("amountRanges", new JSONArray(byUnit.values()));
	}

	JSONArray chainStores(ShoppingList l, List<String> a) throws JSONException {
		JSONArray r = new JSONArray();
		if (l.items.isEmpty()) return r;
		JSONObject u = user(l.userID);
		double lat = a.get(1).equals("1") ? u.optDouble("lat", 0) : Double.parseDouble(a.get(2));
		double lon = a.get(1).equals("1") ? u.optDouble("lon", 0) : Double.parseDouble(a.get(3));
		List<Integer> use = new ArrayList<>(chains);
		JSONArray left = omitted(u);
		for (int i = 0; i < left.length(); i++) use.remove(Integer.valueOf(left.getInt(i)));
		// every set of the chains: the one selling most of the list, then cheapest, then with fewest chains
		List<Integer> best = new ArrayList<>();
		int bestCount = -1;
		double bestPrice = 0;
		for (int mask = 1; mask < 1 << use.size(); mask++) {
			List<Integer> set = new ArrayList<>();
			for (int i = 0; i < use.size(); i++) if ((mask & 1 << i) != 0) set.add(use.get(i));
			int n = 0;
			double price = 0;
			for (Map.Entry<Integer, Integer> it : l.items.entrySet()) {
				int c = cheapest(products.get(it.getKey()), set, it.getValue());
				if (c == 0) continue;
				n++;
				price += cost(products.get(it.getKey()), c, it.getValue());
			}
			price = round(price);
			if (n > bestCount || n == bestCount && (price < bestPrice || price == bestPrice && set.size() < best.size())) {
				best = set;
				bestCount = n;
				bestPrice = price;
			}
		}
		JSONArray combination = new JSONArray();
		for (int c : best) combination.put(new JSONObject().put("chainStoreID", c));
		r.put(new JSONObject().put("storeCombination", combination).put("price", bestPrice));
		for (int c : use) {
			JSONObject near = null;
			double distance = 0;
			for (int i = 0; i < stores.length(); i++) {
				JSONObject s = stores.getJSONObject(i);
				double d = distance(lat, lon, s.getDouble("lat"), s.getDouble("lon"));
				if (s.getInt("chainStoreID") == c && (near == null || d < distance)) {
					near = s;
					distance = d;
				}
			}
			double price = 0;
			boolean all = true;
			for (Map.Entry<Integer, Integer> it : l.items.entrySet()) {
				JSONObject pr = products.get(it.getKey());
				if (sells(pr, c)) price += cost(pr, c, it.getValue());
				else all = false;
			}
			r.put(new JSONObject().put("storeID", near.getInt("storeID")).put("chainStoreID", c)
					.put("locationLat", near.getDouble("lat")).put("locationLong", near.getDouble("lon"))
					.put("distance", round(distance)).put("price", round(price)).put("hasAllProducts", all));
		}
		return r;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	JSONArray calculated(ShoppingList l, String chainIDs) throws JSONException {
		List<Integer> given = new ArrayList<>();
		for (String s : chainIDs.split(",")) if (!s.trim().isEmpty()) given.add(Integer.parseInt(s.trim()));
		JSONArray r = new JSONArray();
		for (Map.Entry<Integer, Integer> it : l.items.entrySet()) {
			JSONObject pr = products.get(it.getKey()), old = null;
			int q = it.getValue(), c = cheapest(pr, given, q);
			if (c == 0) {
				// none of the chains sells it: the cheapest product of the same category and unit that one does
				JSONObject sub = null;
				int subChain = 0;
				for (JSONObject o : products.values()) {
					int oc = cheapest(o, given, q);
					if (oc != 0 && o.getInt("categoryID") == pr.getInt("categoryID") && o.getInt("amountUnitID") == pr.getInt("amountUnitID")
							&& (sub == null || cost(o, oc, q) < cost(sub, subChain, q))) {
						sub = o;
						subChain = oc;
					}
				}
				if (sub != null) {
					old = pr;
					pr = sub;
					c = subChain;
				}
			}
			JSONObject o = new JSONObject();
			for (String k : new String[] {"productID", "name", "brandName", "amount", "amountUnitID", "categoryID"}) o.put(k, pr.get(k));
			o.put("quantity", q).put("chainStoreID", c).put("retailPrice", c == 0 ? 0 : pr.getJSONObject("prices").getDouble(String.valueOf(c)));
			JSONObject s = c == 0 ? null : sale(pr, c);
			o.put("onSale", s != null);
			if (s != null) o.put("saleQuantity", s.get("saleQuantity")).put("totalSalePrice", s.get("totalSalePrice"));
			if (old != null) o.put("oldProductID", old.getInt("productID"));
			r.put(o);
		}
		return r;
	}
}
