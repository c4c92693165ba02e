/*
 * Stand-in for the app's shop server, which is another program and cannot be had. It runs in
 * process on the JDK's HTTP server, on loopback only, and does the work on the data it holds:
 * accounts, carts, addresses, collects, orders, refunds, comments, messages, points and coupons.
 * The catalogue (categories, goods, ads, cities, flash sales, version) is seeded from
 * shop-seed.json beside it. SMS codes are written to its log, as the SMS gateway is outside.
 *
 * Requests are POST /cmd with {"cmd": n, "params": {...}, "object": ...}; answers are
 * {"state": 1, "message": "", "data": ...}. A failure answers state 12 with readable text; a
 * wrong password at login answers 17.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;

public final class ShopServer {

	private static final Logger LOG = Logger.getLogger("shop-server");
	private static final int OK = 1, FAIL = 12, WRONG_PASSWORD = 17;

	private final Random random = new Random();
	private final HttpServer http;
	private final JsonObject seed;
	/**
	 * Every account, with its cart, addresses, collects, orders and messages, lives only in these
	 * in-memory collections. Each start() therefore gives a server with no users, holding only the
	 * seeded catalogue and comments.
	 */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> verified = new HashSet<String>();
	/**
	 * Uploaded icons are held here by URL path and served by exchange for any request other than
	 * POST /cmd; a path that is not held gets an empty 404.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final List<JsonObject> feedback = new ArrayList<JsonObject>();
	private int sequence;

	static final class Account {
		JsonObject user;
		String password;
		final List<JsonObject> cart = new ArrayList<JsonObject>();
		final List<JsonObject> addresses = new ArrayList<JsonObject>();
		final List<JsonObject> collects = new ArrayList<JsonObject>();
		final List<JsonObject> orders = new ArrayList<JsonObject>();
		final List<JsonObject> messages = new ArrayList<JsonObject>();
	}

	private static final class Failure extends RuntimeException {
		final int state;

		Failure(int state, String message) {
			super(message);
			this.state = state;
		}
	}

	private ShopServer() throws IOException {
		InputStream in = ShopServer.class.getResourceAsStream("shop-seed.json");
		seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		in.close();
		for (JsonElement c : seed.getAsJsonArray("comments")) {
			comments.add(c.getAsJsonObject());
		}
		// Port 0 lets the system pick a free loopback port, so a client must read the address from
		// url() after start().
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::exchange);
	}

	/**
	 * Starts on a free loopback port.
	 */
	public static ShopServer start() throws IOException {
		ShopServer server = new ShopServer();
		server.http.start();
		return server;
	}

	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * The last SMS code sent to mobile, as its log shows it.
	 */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/**
	 * The shop's back office moving an order on: dispatched, delivered, refund decided.
	 */
	public synchronized void setOrderStatus(String orderCode, int status) {
		// Any status is taken, with no check that it follows from the current one; the null
		// account makes order search the orders of every account.
		order(null, orderCode).addProperty("Status", status);
	}

	private void exchange(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		String path = exchange.getRequestURI().getPath();
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/cmd")) {
			// The body must be a JSON object with a cmd field. answer is synchronized, so commands
			// run one at a time against the shared maps.
			JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), "UTF-8")).getAsJsonObject();
			body = answer(request).toString().getBytes("UTF-8");
		} else {
			synchronized (this) {
				body = files.get(path);
			}
			type = "image/png";
			if (body == null) {
				body = new byte[0];
				code = 404;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells the JDK server that no body follows, which is the case only for the
		// empty 404.
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JsonObject answer(JsonObject request) {
		int cmd = request.get("cmd").getAsInt();
		JsonObject p = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
		JsonObject answer = new JsonObject();
		try {
			answer.add("data", handle(cmd, p, request.get("object")));
			answer.addProperty("state", OK);
			answer.addProperty("message", "");
		} catch (Failure f) {
			answer.addProperty("state", f.state);
			answer.addProperty("message", f.getMessage());
		}
		return answer;
	}

	private JsonElement handle(int cmd, JsonObject p, JsonElement object) {
		switch (cmd) {
		case 1:
			return login(p);
		case 2:
		case 7:
			return sendSmsCode(s(p, "Mobile"), cmd == 7);
		case 3:
			return checkSmsCode(s(p, "Mobile"), s(p, "CheckCode"));
		case 4:
			return register(s(p, "LoginName"), s(p, "LoginPwd"));
		case 5:
			return resetPassword(s(p, "LoginName"), s(p, "NewLoginPwd"));
		case 6:
			return changePassword(account(p), s(p, "OldPwd"), s(p, "NewPwd"));
		case 20:
			return page(goodsBriefs(null, null, s(p, "CityName"), null), p);
		case 22:
			return goodsDetail(s(p, "ProductCode"), p.has("UserCode") ? account(p) : null);
		case 23:
			return goods(s(p, "ProductCode")).get("Pictures").getAsJsonArray().deepCopy();
		case 25:
			return categories(s(p, "ParentCode"));
		case 26:
			return page(goodsBriefs(s(p, "BigCategoryCode"), s(p, "SmallCategoryCode"), s(p, "CityName"), null), p);
		case 27:
			return page(goodsBriefs(null, null, null, s(p, "ProductName")), p);
		case 30:
			return createOrder(object.getAsJsonObject());
		case 31:
			return page(orders(account(p), Integer.parseInt(s(p, "Status"))), p);
		case 32:
			return deleteOrder(account(p), s(p, "OrderCode"));
		case 33:
			return orderDetail(order(account(p), s(p, "OrderCode")));
		case 34:
			return payOnDelivery(account(p), s(p, "OrderCode"), s(p, "Status"));
		case 35:
			return collect(account(p), p);
		case 36:
			return removeGoods(account(p).collects, s(p, "ProductCode"));
		case 37:
			return page(copy(account(p).collects), p);
		case 38:
			return comment(account(p), s(p, "OrderCode"), object == null ? null : object.getAsJsonArray());
		case 40:
			return page(comments(s(p, "ProductCode")), p);
		case 45:
			return copy(account(p).addresses);
		case 46:
		case 47:
			return saveAddress(account(p), p);
		case 48:
			return deleteAddress(account(p), s(p, "AddressCode"));
		case 55:
			return page(copy(account(p).messages), p);
		case 56:
			return deleteMessage(account(p), s(p, "MessageInfoCode"));
		case 58:
			return exchangeCoupons(account(p), Integer.parseInt(s(p, "CouponDenomination")));
		case 60:
			return ads(Integer.parseInt(s(p, "DeptType")));
		case 65:
			return page(benefits(s(p, "CityName")), p);
		case 70:
			return addFeedback(account(p), s(p, "Detail"));
		case 71:
			return seed.get("version").deepCopy();
		case 80:
			return requestRefund(account(p), s(p, "OrderCode"), s(p, "ReturnReson"), s(p, "RefundPayMoney"));
		case 81:
			return refund(account(p), s(p, "OrderCode"));
		case 90:
			return page(copy(account(p).cart), p);
		case 91:
			return addToCart(account(p), s(p, "ProductCode"), Integer.parseInt(s(p, "Num")), s(p, "AttrParameter"));
		case 93:
			return removeGoods(account(p).cart, s(p, "ProductCode"));
		case 100:
			return seed.getAsJsonArray("cities").deepCopy();
		case 101:
			return position(order(null, s(p, "OrderCode")));
		case 110:
			return orderCounts(account(p));
		case 120:
			return rename(account(p), s(p, "UserName"));
		case 130:
			return uploadIcon(account(p), Base64.getDecoder().decode(s(p, "File")));
		default:
			throw new Failure(FAIL, "不支持的请求");
		}
	}

	// ---------------------------------------------------------------- accounts

	private JsonElement login(JsonObject p) {
		Account a = accounts.get(s(p, "LoginName"));
		if (a == null) {
			throw new Failure(FAIL, "该手机号未注册");
		}
		if (!a.password.equals(md5(s(p, "LoginPwd")))) {
			throw new Failure(WRONG_PASSWORD, "密码错误");
		}
		return a.user.deepCopy();
	}

	private JsonElement sendSmsCode(String mobile, boolean forRegister) {
		if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
			throw new Failure(FAIL, "请输入11位手机号");
		}
		if (forRegister == accounts.containsKey(mobile)) {
			throw new Failure(FAIL, forRegister ? "该手机号已注册" : "该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		verified.remove(mobile);
		LOG.info("短信验证码 " + mobile + ": " + code);
		return null;
	}

	private JsonElement checkSmsCode(String mobile, String code) {
		if (code == null || !code.equals(smsCodes.get(mobile))) {
			throw new Failure(FAIL, "验证码错误");
		}
		smsCodes.remove(mobile);
		verified.add(mobile);
		return null;
	}

	private void requireVerified(String mobile) {
		if (!verified.remove(mobile)) {
			throw new Failure(FAIL, "请先验证手机号");
		}
	}

	private JsonElement register(String mobile, String password) {
		if (accounts.containsKey(mobile)) {
			throw new Failure(FAIL, "该手机号已注册");
		}
		requireVerified(mobile);
		Account a = new Account();
		a.password = md5(password);
		JsonObject user = seed.getAsJsonObject("newUser").deepCopy();
		user.addProperty("UserCode", "U" + (++sequence));
		user.addProperty("UserName", "用户" + mobile.substring(7));
		user.addProperty("LoginName", mobile);
		user.addProperty("Mobile", mobile);
		a.user = user;
		JsonObject welcome = new JsonObject();
		welcome.addProperty("MessageInfoCode", "M" + (++sequence));
		welcome.addProperty("UserCode", user.get("UserCode").getAsString());
		welcome.addProperty("Title", "欢迎");
		welcome.addProperty("Content", "欢迎注册，送您" + user.get("Integral").getAsInt() + "积分和" + user.get("Coupons").getAsInt() + "元优惠券");
		welcome.addProperty("SendTime", now());
		welcome.addProperty("MessageType", 1);
		a.messages.add(welcome);
		accounts.put(mobile, a);
		return null;
	}

	private JsonElement resetPassword(String mobile, String newPasswordMd5) {
		if (!accounts.containsKey(mobile)) {
			throw new Failure(FAIL, "该手机号未注册");
		}
		requireVerified(mobile);
		accounts.get(mobile).password = newPasswordMd5;
		return null;
	}

	private JsonElement changePassword(Account a, String oldMd5, String newMd5) {
		if (!a.password.equals(oldMd5)) {
			throw new Failure(FAIL, "原密码错误");
		}
		a.password = newMd5;
		return null;
	}

	private JsonElement rename(Account a, String name) {
		if (name == null || name.trim().isEmpty()) {
			throw new Failure(FAIL, "昵称不能为空");
		}
		a.user.addProperty("UserName", name);
		return null;
	}

	private JsonElement uploadIcon(Account a, byte[] png) {
		String path = "/files/" + a.user.get("UserCode").getAsString() + "-" + (++sequence) + ".png";
		files.put(path, png);
		a.user.addProperty("path", url() + path.substring(1));
		JsonObject data = new JsonObject();
		data.add("path", a.user.get("path"));
		return data;
	}

	private Account account(JsonObject p) {
		String userCode = s(p, "UserCode");
		for (Account a : accounts.values()) {
			if (a.user.get("UserCode").getAsString().equals(userCode)) {
				return a;
			}
		}
		throw new Failure(FAIL, "请先登录");
	}

	// ---------------------------------------------------------------- catalogue

	private JsonObject goods(String code) {
		for (JsonElement g : seed.getAsJsonArray("goods")) {
			if (g.getAsJsonObject().get("ProductCode").getAsString().equals(code)) {
				return g.getAsJsonObject();
			}
		}
		throw new Failure(FAIL, "商品不存在");
	}

	private JsonArray goodsBriefs(String big, String small, String city, String name) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if ((big == null || big.equals(s(g, "BigCategory"))) && (small == null || small.isEmpty() || small.equals(s(g, "SmallCategory")))
					&& (city == null || g.getAsJsonArray("Cities").contains(new JsonPrimitive(city)))
					&& (name == null || s(g, "ProductName").contains(name))) {
				list.add(brief(g));
			}
		}
		return list;
	}

	private JsonObject brief(JsonObject g) {
		JsonObject b = new JsonObject();
		for (String key : Arrays.asList("ProductCode", "ProductName", "MarketPrice", "SalePrice", "Detail")) {
			b.add(key, g.get(key));
		}
		b.addProperty("ImgUrl", picture(g));
		return b;
	}

	private String picture(JsonObject g) {
		return url() + g.getAsJsonArray("Pictures").get(0).getAsString().substring(1);
	}

	private JsonElement goodsDetail(String code, Account a) {
		JsonObject g = goods(code);
		JsonObject d = brief(g);
		d.remove("ImgUrl");
		for (String key : Arrays.asList("BigCategory", "SmallCategory", "ProductParameter", "SellNum")) {
			d.add(key, g.get(key));
		}
		StringBuilder pictures = new StringBuilder();
		for (JsonElement pic : g.getAsJsonArray("Pictures")) {
			pictures.append(pictures.length() == 0 ? "" : ",").append(url()).append(pic.getAsString().substring(1));
		}
		d.addProperty("IsDefaultPic", pictures.toString());
		JsonArray attributes = new JsonArray();
		for (JsonElement e : g.getAsJsonArray("Attributes")) {
			JsonObject big = new JsonObject();
			big.add("BigAttrName", e.getAsJsonObject().get("BigAttrName"));
			JsonArray smalls = new JsonArray();
			for (JsonElement name : e.getAsJsonObject().getAsJsonArray("SmallAttributeList")) {
				JsonObject small = new JsonObject();
				small.add("SmallAttrName", name);
				smalls.add(small);
			}
			big.add("SmallAttributeList", smalls);
			attributes.add(big);
		}
		d.add("BigAttriList", attributes);
		JsonArray discussions = comments(code);
		while (discussions.size() > 3) {
			discussions.remove(3);
		}
		d.add("DiscussList", discussions);
		// A flash sale that is on sells the goods at its sale price.
		for (JsonElement e : seed.getAsJsonArray("benefits")) {
			JsonObject sale = e.getAsJsonObject();
			if (s(sale, "ProductCode").equals(code) && sale.get("beginHours").getAsLong() <= 0 && sale.get("endHours").getAsLong() > 0
					&& sale.get("BenefitSellNum").getAsInt() < sale.get("BenefitNum").getAsInt()) {
				d.add("SalePrice", sale.get("SalePrice"));
			}
		}
		d.addProperty("IsCollectProduct", a != null && find(a.collects, "ProductCode", code) != null ? 1 : 0);
		return d;
	}

	private JsonArray categories(String parentCode) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			if (c.get("ParentCode").getAsString().equals(parentCode)) {
				c.addProperty("CategoryLevel", "2");
				c.addProperty("Path", url() + s(c, "Path").substring(1));
				list.add(c);
			}
		}
		return list;
	}

	private JsonArray ads(int deptType) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject ad = e.getAsJsonObject().deepCopy();
			if (ad.remove("DeptType").getAsInt() == deptType) {
				ad.addProperty("Path", url() + s(ad, "Path").substring(1));
				list.add(ad);
			}
		}
		return list;
	}

	/**
	 * Flash sales of the city, their times counted from now.
	 */
	private JsonArray benefits(String city) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long hour = 3600 * 1000L, now = System.currentTimeMillis();
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("benefits")) {
			JsonObject sale = e.getAsJsonObject();
			if (!sale.get("City").getAsString().equals(city)) {
				continue;
			}
			JsonObject g = goods(s(sale, "ProductCode"));
			JsonObject b = new JsonObject();
			for (String key : Arrays.asList("ProductCode", "ProductName", "MarketPrice", "Detail")) {
				b.add(key, g.get(key));
			}
			for (String key : Arrays.asList("SalePrice", "BenefitNum", "BenefitSellNum", "ProductPrecent")) {
				b.add(key, sale.get(key));
			}
			b.addProperty("IsDefaultPic", picture(g));
			b.addProperty("IsBenefit", 1);
			b.addProperty("beginTime", format.format(new Date(now + sale.get("beginHours").getAsLong() * hour)));
			b.addProperty("endTime", format.format(new Date(now + sale.get("endHours").getAsLong() * hour)));
			list.add(b);
		}
		return list;
	}

	private JsonArray comments(String productCode) {
		JsonArray list = new JsonArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).get("ProductCode").getAsString().equals(productCode)) {
				JsonObject c = comments.get(i).deepCopy();
				c.remove("ProductCode");
				list.add(c);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- cart, collects, addresses

	/**
	 * One line per goods, as the app keys cart lines by ProductCode: adding a goods already in the
	 * cart raises its count and takes the attribute choice last made.
	 */
	private JsonElement addToCart(Account a, String code, int num, String attributes) {
		if (num <= 0) {
			throw new Failure(FAIL, "购买数量不能少于1件");
		}
		JsonObject g = goods(code);
		String attr = attributes == null ? "" : attributes;
		JsonObject line = find(a.cart, "ProductCode", code);
		if (line != null) {
			line.addProperty("Num", line.get("Num").getAsInt() + num);
			line.addProperty("ProductAttribute", attr);
			return null;
		}
		line = new JsonObject();
		for (String key : Arrays.asList("ProductCode", "ProductName", "MarketPrice", "SalePrice")) {
			line.add(key, g.get(key));
		}
		line.add("ProductDetail", g.get("Detail"));
		line.addProperty("IsDefaultPic", picture(g));
		line.addProperty("ProductAttribute", attr);
		line.addProperty("Num", num);
		line.addProperty("IsBenefit", 0);
		a.cart.add(0, line);
		return null;
	}

	/**
	 * Removes the entries of the goods in a comma list of codes.
	 */
	private static JsonElement removeGoods(List<JsonObject> list, String codes) {
		List<String> remove = Arrays.asList(codes.split(","));
		for (int i = list.size() - 1; i >= 0; i--) {
			if (remove.contains(s(list.get(i), "ProductCode"))) {
				list.remove(i);
			}
		}
		return null;
	}

	private JsonElement collect(Account a, JsonObject p) {
		String code = s(p, "ProductCode");
		if (find(a.collects, "ProductCode", code) == null) {
			a.collects.add(0, brief(goods(code)));
		}
		return null;
	}

	private JsonElement saveAddress(Account a, JsonObject p) {
		String mobile = s(p, "Mobile"), address = s(p, "Address");
		if (s(p, "UserName") == null || s(p, "UserName").isEmpty() || mobile == null || !mobile.matches("1[3-9]\\d{9}")
				|| address == null || address.length() < 10) {
			throw new Failure(FAIL, "请填写完整的收货信息");
		}
		JsonObject entry = p.has("AddressCode") ? find(a.addresses, "AddressCode", s(p, "AddressCode")) : new JsonObject();
		if (entry == null) {
			throw new Failure(FAIL, "地址不存在");
		}
		if (!p.has("AddressCode")) {
			entry.addProperty("AddressCode", "A" + (++sequence));
			entry.addProperty("IsDefault", a.addresses.isEmpty() ? "1" : "0");
			a.addresses.add(entry);
		}
		for (String key : Arrays.asList("UserName", "Mobile", "Address", "UserCode")) {
			entry.add(key, p.get(key));
		}
		if ("1".equals(s(p, "IsDefault"))) {
			for (JsonObject other : a.addresses) {
				other.addProperty("IsDefault", other == entry ? "1" : "0");
			}
		}
		return null;
	}

	private JsonElement deleteAddress(Account a, String code) {
		JsonObject entry = find(a.addresses, "AddressCode", code);
		if (entry == null) {
			throw new Failure(FAIL, "地址不存在");
		}
		a.addresses.remove(entry);
		if ("1".equals(s(entry, "IsDefault")) && !a.addresses.isEmpty()) {
			a.addresses.get(0).addProperty("IsDefault", "1");
		}
		return null;
	}

	// ---------------------------------------------------------------- orders

	/**
	 * The statuses of an order list key: 100 unpaid, 101 placed, 102 delivering, 103 to comment,
	 * 104 after-sale; 0 is all.
	 */
	private static boolean inList(int listKey, int status) {
		switch (listKey) {
		case 0:
			return true;
		case 100:
			return status == 1;
		case 101:
			return status == 5 || status == 10 || status == 15 || status == 20;
		case 102:
			return status == 25 || status == 30;
		case 103:
			return status == 50;
		case 104:
			return status == 35 || status == 40 || status == 45;
		default:
			return false;
		}
	}

	private JsonElement createOrder(JsonObject o) {
		Account a = account(o);
		JsonArray goodsList = o.getAsJsonArray("OrderCommoditys");
		JsonArray pays = o.getAsJsonArray("OrderPays");
		if (goodsList == null || goodsList.size() == 0 || pays == null || pays.size() == 0) {
			throw new Failure(FAIL, "订单商品不能为空");
		}
		int coupons = a.user.get("Coupons").getAsInt();
		float actual = 0;
		boolean onDelivery = false;
		for (JsonElement e : pays) {
			JsonObject pay = e.getAsJsonObject();
			int type = pay.get("PayType").getAsInt();
			// Type 4 is paid from the account's coupon balance in whole yuan, since the amount is
			// cut to int (5.9 takes 5). Every other type only adds to ActualPrice: no payment is
			// taken here.
			if (type == 4) {
				coupons -= (int) pay.get("PayAmount").getAsFloat();
			} else {
				actual += pay.get("PayAmount").getAsFloat();
				onDelivery |= type == 3;
			}
		}
		if (coupons < 0) {
			throw new Failure(FAIL, "优惠券余额不足");
		}
		a.user.addProperty("Coupons", coupons);
		JsonObject order = o.deepCopy();
		String code = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++sequence);
		order.addProperty("OrderCode", code);
		order.addProperty("CreateOrderTime", now());
		order.addProperty("ActualPrice", actual);
		order.addProperty("ContactMobile", s(o, "ContactMobile"));
		// Paid in full by coupon or on delivery: placed at once; otherwise waiting for payment.
		order.addProperty("Status", actual == 0 || onDelivery ? 5 : 1);
		JsonObject depot = seed.getAsJsonObject("depot");
		// The delivery position is not tracked. It is the seeded depot point shifted by sequence %
		// 10 and sequence % 7 thousandths of a degree, fixed when the order is made, so it never
		// moves while the order is being delivered.
		order.addProperty("lat", String.valueOf(depot.get("lat").getAsDouble() + (sequence % 10) / 1000.0));
		order.addProperty("lng", String.valueOf(depot.get("lng").getAsDouble() + (sequence % 7) / 1000.0));
		for (JsonElement e : goodsList) {
			removeGoods(a.cart, s(e.getAsJsonObject(), "ProductCode"));
		}
		a.orders.add(0, order);
		return new JsonPrimitive(code);
	}

	private JsonArray orders(Account a, int listKey) {
		JsonArray list = new JsonArray();
		for (JsonObject o : a.orders) {
			if (inList(listKey, o.get("Status").getAsInt())) {
				list.add(orderDetail(o));
			}
		}
		return list;
	}

	private JsonObject order(Account a, String code) {
		for (Account owner : a == null ? accounts.values() : Arrays.asList(a)) {
			JsonObject o = find(owner.orders, "OrderCode", code);
			if (o != null) {
				return o;
			}
		}
		throw new Failure(FAIL, "订单不存在");
	}

	private JsonObject orderDetail(JsonObject o) {
		JsonObject d = o.deepCopy();
		for (String key : Arrays.asList("lat", "lng", "Refund", "UserName")) {
			d.remove(key);
		}
		return d;
	}

	private JsonElement deleteOrder(Account a, String code) {
		JsonObject o = order(a, code);
		int status = o.get("Status").getAsInt();
		if (status != 1 && status != 40 && status != 45 && status != 50 && status != 55) {
			throw new Failure(FAIL, "该订单不能删除");
		}
		a.orders.remove(o);
		return null;
	}

	/**
	 * Status "2" turns an unpaid order into one paid on delivery.
	 */
	private JsonElement payOnDelivery(Account a, String code, String status) {
		JsonObject o = order(a, code);
		if (!"2".equals(status) || o.get("Status").getAsInt() != 1) {
			throw new Failure(FAIL, "订单状态不能修改");
		}
		for (JsonElement e : o.getAsJsonArray("OrderPays")) {
			if (e.getAsJsonObject().get("PayType").getAsInt() != 4) {
				e.getAsJsonObject().addProperty("PayType", 3);
			}
		}
		o.addProperty("Status", 5);
		return null;
	}

	private JsonElement comment(Account a, String code, JsonArray models) {
		JsonObject o = order(a, code);
		if (o.get("Status").getAsInt() != 50) {
			throw new Failure(FAIL, "该订单不能评价");
		}
		if (models == null || models.size() == 0) {
			throw new Failure(FAIL, "请填写评价内容");
		}
		for (JsonElement e : models) {
			JsonObject c = new JsonObject();
			c.add("ProductCode", e.getAsJsonObject().get("ProductCode"));
			c.add("DiscussContent", e.getAsJsonObject().get("DiscussContent"));
			c.add("Mobeil", a.user.get("Mobile"));
			c.add("Path", a.user.get("path"));
			c.addProperty("DiscussTime", now());
			comments.add(c);
		}
		// At 55 the order falls in no list but 0 (all), and 55 is the only status from which
		// requestRefund accepts the order.
		o.addProperty("Status", 55);
		return null;
	}

	private JsonElement requestRefund(Account a, String code, String reason, String money) {
		JsonObject o = order(a, code);
		if (o.get("Status").getAsInt() != 55) {
			throw new Failure(FAIL, "该订单不能退款");
		}
		if (reason == null || reason.trim().isEmpty()) {
			throw new Failure(FAIL, "请填写退款原因");
		}
		JsonObject refund = new JsonObject();
		refund.addProperty("RefundPayCode", "R" + (++sequence));
		refund.addProperty("OrderCode", code);
		refund.addProperty("CreateDateTime", now());
		refund.addProperty("Status", 35);
		refund.addProperty("RefundPayMoney", Float.parseFloat(money));
		refund.addProperty("ReturnReson", reason);
		refund.addProperty("DealDetail", "等待审核");
		o.add("Refund", refund);
		o.addProperty("Status", 35);
		return null;
	}

	private JsonElement refund(Account a, String code) {
		JsonObject o = order(a, code);
		if (!o.has("Refund")) {
			throw new Failure(FAIL, "没有退款申请");
		}
		JsonObject refund = o.getAsJsonObject("Refund").deepCopy();
		refund.add("Status", o.get("Status"));
		return refund;
	}

	private JsonElement position(JsonObject o) {
		int status = o.get("Status").getAsInt();
		if (status != 25 && status != 30) {
			throw new Failure(FAIL, "订单未在配送中");
		}
		JsonObject position = new JsonObject();
		position.add("lat", o.get("lat"));
		position.add("lng", o.get("lng"));
		return position;
	}

	private JsonElement orderCounts(Account a) {
		JsonObject counts = new JsonObject();
		String[] fields = { "StayPaid", "CreatOrder", "Delivery", "StayDiscuss", "CustomerService" };
		for (int i = 0; i < fields.length; i++) {
			counts.addProperty(fields[i], orders(a, 100 + i).size());
		}
		counts.add("Integral", a.user.get("Integral"));
		counts.add("Coupons", a.user.get("Coupons"));
		return counts;
	}

	// ---------------------------------------------------------------- messages, points, feedback

	private JsonElement deleteMessage(Account a, String code) {
		JsonObject m = find(a.messages, "MessageInfoCode", code);
		if (m == null) {
			throw new Failure(FAIL, "消息不存在");
		}
		a.messages.remove(m);
		return null;
	}

	/**
	 * A coupon of n yuan costs n * 100 points, as the exchange screen counts them.
	 */
	private JsonElement exchangeCoupons(Account a, int denomination) {
		// Denomination 5 costs 500 points: an account with 620 points keeps 120 and gains 5 yuan
		// of coupons. A denomination of 0 or below is refused.
		int points = a.user.get("Integral").getAsInt(), cost = denomination * 100;
		if (denomination <= 0 || cost > points) {
			throw new Failure(FAIL, "积分不足");
		}
		a.user.addProperty("Integral", points - cost);
		a.user.addProperty("Coupons", a.user.get("Coupons").getAsInt() + denomination);
		JsonObject data = new JsonObject();
		data.add("Integral", a.user.get("Integral"));
		data.add("Coupons", a.user.get("Coupons"));
		return data;
	}

	private JsonElement addFeedback(Account a, String detail) {
		if (detail == null || detail.trim().isEmpty()) {
			throw new Failure(FAIL, "反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.add("UserCode", a.user.get("UserCode"));
		f.addProperty("Detail", detail);
		feedback.add(f);
		return null;
	}

	/**
	 * The feedback received, newest last.
	 */
	public synchronized List<String> feedback() {
		List<String> list = new ArrayList<String>();
		for (JsonObject f : feedback) {
			list.add(s(f, "Detail"));
		}
		return list;
	}

	// ---------------------------------------------------------------- helpers

	private static JsonArray page(JsonArray all, JsonObject p) {
		int index = Integer.parseInt(s(p, "PageIndex")), size = Integer.parseInt(s(p, "PageSize"));
		JsonArray page = new JsonArray();
		// Pages count from 1: PageIndex 2 with PageSize 10 yields items 10 to 19. An index of 0 or
		// below makes i start negative, so the page is empty.
		for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	private static JsonArray copy(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o.deepCopy());
		}
		return array;
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) {
			if (o.has(key) && o.get(key).getAsString().equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
