/*
 * Sends numbered commands to a server and keeps the results in static state for the app. send runs
 * post on a daemon pool and turns the reply or exception into a state and message. A successful
 * answer's data is stored in answers under a new handle, and keep updates the cached user, cart,
 * lists and recent searches. Then one callback is posted to the main looper, and the handle's data
 * is removed once the callback ends, so get(handle) works only during it. init must run first to
 * set the server and the recent-search file.
 */
package com.tormeZa;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The logic layer behind JavaLogic's methods. Each command goes to the shop server as JSON off the
 * main thread; its answer is kept under a new handle, the state it feeds is updated, and then one
 * callback is posted to the main thread.
 * <p>
 * The server's address is the system property obrenix.server, by default this machine.
 */
final class Logic {

	static final String DEFAULT_SERVER = "http://localhost:8080/";
	/**
	 * Upper bound on the recent-search list. The oldest keyword is dropped past 10.
	 */
	private static final int MAX_RECENT_SEARCHES = 10;

	private static final Gson gson = new Gson();
	private static final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * The threads are daemons, so pending requests never keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "logic");
			t.setDaemon(true);
			return t;
		}
	});

	private static final AtomicLong handles = new AtomicLong();
	/**
	 * Holds data only between a reply and the end of its callback.
	 */
	private static final Map<Long, JsonElement> answers = new ConcurrentHashMap<Long, JsonElement>();
	/** Bumped by removeListener, so replies to earlier requests are dropped. */
	private static final Map<JavaLogic.ILogicListener, Integer> generations = new WeakHashMap<JavaLogic.ILogicListener, Integer>();

	private static volatile String server = DEFAULT_SERVER;
	private static volatile File searchFile;

	static volatile BusinessUtil.JUserInfo user;
	static volatile BusinessUtil.JShoppingCart[] cart;
	static volatile BusinessUtil.JDetailAddress[] addresses;
	static volatile BusinessUtil.JBenefitGoods[] benefitGoods;
	static volatile BusinessUtil.JCityStruct[] cities;
	static final Map<Integer, BusinessUtil.JCategoryLevel2[]> categories = new ConcurrentHashMap<Integer, BusinessUtil.JCategoryLevel2[]>();
	static final Map<Integer, BusinessUtil.JADStruct[]> ads = new ConcurrentHashMap<Integer, BusinessUtil.JADStruct[]>();
	static final List<BusinessUtil.JGoodsBrief> recommended = new ArrayList<BusinessUtil.JGoodsBrief>();
	static final Map<Integer, List<BusinessUtil.JCOrderStruct>> orders = new HashMap<Integer, List<BusinessUtil.JCOrderStruct>>();
	static final LinkedList<String> recentSearches = new LinkedList<String>();

	private Logic() {
	}

	static long init(String cacheDir) {
		server = System.getProperty("obrenix.server", DEFAULT_SERVER);
		if (!server.endsWith("/")) {
			server += "/";
		}
		searchFile = new File(cacheDir, "recent_search.json");
		// Starts from an empty list. If the saved file is missing or unreadable, the history is
		// empty.
		synchronized (recentSearches) {
			recentSearches.clear();
			String[] saved = read(searchFile, String[].class);
			if (saved != null) {
				recentSearches.addAll(Arrays.asList(saved));
			}
		}
		// Returns the handle counter as it stands now, which is 0 before any successful answer.
		return handles.get();
	}

	/**
	 * Sends cmd with params; args is what the callback hands back. object goes along as JSON,
	 * filePath as the uploaded file.
	 */
	static void send(final JavaLogic.ILogicListener listener, final int cmd, final Map<String, String> params,
			final Object args, final Object object, final String filePath) {
		// The listener's generation is taken at send time and compared on delivery. A
		// removeListener call in between makes the two differ.
		final Integer generation;
		synchronized (generations) {
			generation = generations.get(listener);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int state;
				String message;
				// Stays 0 unless the state is success. A success with no data gets a handle but
				// stores nothing, so get returns null.
				long handle = 0;
				try {
					JsonObject answer = post(cmd, params, object, filePath);
					state = answer.get("state").getAsInt();
					message = answer.has("message") ? answer.get("message").getAsString() : "";
					if (state == JavaLogic.STATE_SUCCESS_BUFF) {
						JsonElement data = answer.get("data");
						handle = handles.incrementAndGet();
						if (data != null) {
							answers.put(handle, data);
							// keep runs on the worker thread before the callback is posted, so the
							// listener already sees the updated state.
							keep(cmd, params, data);
						}
					}
				} catch (SocketTimeoutException e) {
					state = JavaLogic.STATE_ERROR_TIMEOUT;
					message = "连接超时，请稍后再试";
				} catch (IOException e) {
					state = JavaLogic.STATE_ERROR_NETERROR;
					message = "网络连接失败，请检查网络";
				} catch (RuntimeException e) {
					state = JavaLogic.STATE_ERROR_REQERROR;
					message = "请求错误";
				}
				final int s = state;
				final String m = message;
				final long h = handle;
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							boolean live;
							synchronized (generations) {
								Integer now = generations.get(listener);
								// A listener never removed has null at both times and is live.
								// After one removeListener, now is 1 and a request sent before it
								// still holds null, so it is dropped.
								live = now == null ? generation == null : now.equals(generation);
							}
							if (live) {
								listener.onLogicCallback(cmd, s, m, h, args);
							}
						} finally {
							// Runs even when the callback is skipped or throws, so answers does
							// not keep stale entries.
							answers.remove(h);
						}
					}
				});
			}
		});
	}

	static void removeListener(JavaLogic.ILogicListener listener) {
		synchronized (generations) {
			Integer now = generations.get(listener);
			// Counts up from 1. Requests sent after this carry the new number and are delivered
			// again.
			generations.put(listener, now == null ? 1 : now + 1);
		}
	}

	private static JsonObject post(int cmd, Map<String, String> params, Object object, String filePath) throws IOException {
		JsonObject request = new JsonObject();
		request.addProperty("cmd", cmd);
		// params is copied to a HashMap before Gson turns it into an object. A null map sends
		// empty params.
		JsonObject p = params == null ? new JsonObject() : gson.toJsonTree(new HashMap<String, String>(params)).getAsJsonObject();
		BusinessUtil.JUserInfo u = user;
		if (filePath != null) {
			// The file is read into memory whole and sent as Base64 in params. UserCode is added
			// only along with a file and only when a user is logged in.
			p.addProperty("File", Base64.encodeToString(readBytes(new File(filePath)), Base64.NO_WRAP));
			if (u != null) {
				p.addProperty("UserCode", u.UserCode);
			}
		}
		request.add("params", p);
		if (object != null) {
			request.add("object", gson.toJsonTree(object));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(server + "cmd").openConnection();
		// Connect and read timeouts of 10 s and 20 s end in SocketTimeoutException, which send
		// reports as a timeout.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			try {
				// The reply must be a JSON object, or getAsJsonObject throws and the request
				// counts as an error.
				return JsonParser.parseReader(in).getAsJsonObject();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Updates the state a successful answer feeds, before its callback is posted.
	 */
	private static void keep(int cmd, Map<String, String> params, JsonElement data) {
		switch (cmd) {
		case Cmd.CMD_LOGIN:
			// Cart, addresses and orders belong to the previous user, so they are cleared before
			// the new user is set.
			clearUserLists();
			user = gson.fromJson(data, BusinessUtil.JUserInfo.class);
			break;
		case Cmd.CMD_SEARCH_ORDER_SUM:
		case Cmd.CMD_EXCHANGE_CASH_COUPON:
		case Cmd.CMD_UPLOAD_IMG:
			// Fields the answer carries replace those of the user.
			BusinessUtil.JUserInfo u = user;
			if (u != null) {
				// Each field in the answer overwrites the user's field of the same name. Fields
				// the answer lacks keep their old values.
				JsonObject merged = gson.toJsonTree(u).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
					merged.add(e.getKey(), e.getValue());
				}
				user = gson.fromJson(merged, BusinessUtil.JUserInfo.class);
			}
			break;
		case Cmd.CMD_UPDATE_USER_NAME:
			BusinessUtil.JUserInfo named = user;
			if (named != null) {
				// Changes the cached user object in place with the name that was sent.
				named.UserName = params.get("UserName");
			}
			break;
		case Cmd.CMD_GET_SHOPPING_CART:
			cart = gson.fromJson(data, BusinessUtil.JShoppingCart[].class);
			break;
		case Cmd.CMD_SEARCH_ADDRESS_LIST:
			addresses = gson.fromJson(data, BusinessUtil.JDetailAddress[].class);
			break;
		case Cmd.CMD_GET_CATEGORY_2_LIST:
			// Only the three known ParentCodes are cached. Answers for any other code are not
			// kept.
			Integer type = categoryType(params.get("ParentCode"));
			if (type != null) {
				categories.put(type, gson.fromJson(data, BusinessUtil.JCategoryLevel2[].class));
			}
			break;
		case Cmd.CMD_SEARCH_AD_LIST:
			// DeptType must be a number. If it is missing or not numeric this throws, and send
			// reports a request error.
			ads.put(Integer.parseInt(params.get("DeptType")), gson.fromJson(data, BusinessUtil.JADStruct[].class));
			break;
		case Cmd.CMD_GET_FIRST_VIEW_GOODS:
			BusinessUtil.JGoodsBrief[] page = gson.fromJson(data, BusinessUtil.JGoodsBrief[].class);
			synchronized (recommended) {
				// PageIndex "1" starts the list again, and any other page is appended.
				if ("1".equals(params.get("PageIndex"))) {
					recommended.clear();
				}
				recommended.addAll(Arrays.asList(page));
			}
			break;
		case Cmd.CMD_SEARCH_GOODS:
			// The keyword is recorded only after the search succeeds.
			addRecentSearch(params.get("ProductName"));
			break;
		case Cmd.CMD_SEARCH_ORDER_LIST:
			BusinessUtil.JCOrderStruct[] list = gson.fromJson(data, BusinessUtil.JCOrderStruct[].class);
			int status = Integer.parseInt(params.get("Status"));
			synchronized (orders) {
				List<BusinessUtil.JCOrderStruct> kept = orders.get(status);
				// Each Status has its own list, started again on page 1 or on first use.
				if (kept == null || "1".equals(params.get("PageIndex"))) {
					orders.put(status, kept = new ArrayList<BusinessUtil.JCOrderStruct>());
				}
				kept.addAll(Arrays.asList(list));
			}
			break;
		case Cmd.CMD_DEL_ORDER:
			String deleted = params.get("OrderCode");
			synchronized (orders) {
				for (List<BusinessUtil.JCOrderStruct> kept : orders.values()) {
					// Goes backwards so removals do not shift the indexes still to be checked. The
					// order is removed from every status list.
					for (int i = kept.size() - 1; i >= 0; i--) {
						if (deleted != null && deleted.equals(kept.get(i).OrderCode)) {
							kept.remove(i);
						}
					}
				}
			}
			break;
		case Cmd.CMD_SEARCH_BENEFIT_LIST:
			benefitGoods = gson.fromJson(data, BusinessUtil.JBenefitGoods[].class);
			break;
		case Cmd.CMD_SEARCH_CITY_LIST:
			cities = gson.fromJson(data, BusinessUtil.JCityStruct[].class);
			break;
		default:
			break;
		}
	}

	/**
	 * The sort tab of a big category: 10001000 is 1, 10002000 is 2, 10003000 is 3.
	 */
	static Integer categoryType(String parentCode) {
		if ("10001000".equals(parentCode)) {
			return 1;
		} else if ("10002000".equals(parentCode)) {
			return 2;
		} else if ("10003000".equals(parentCode)) {
			return 3;
		}
		return null;
	}

	static <T> T get(long handle, Class<T> type) {
		JsonElement data = answers.get(handle);
		// Each call builds a new object from the stored JSON. The result is null once the handle's
		// callback has ended.
		return data == null ? null : gson.fromJson(data, type);
	}

	static void resetUser(String json) {
		user = gson.fromJson(json, BusinessUtil.JUserInfo.class);
	}

	static void logout() {
		user = null;
		clearUserLists();
	}

	/**
	 * Benefit goods, cities, categories, ads, recommended goods and recent searches are not tied
	 * to the user and stay cached.
	 */
	private static void clearUserLists() {
		cart = null;
		addresses = null;
		synchronized (orders) {
			orders.clear();
		}
	}

	static BusinessUtil.JGoodsBrief[] getRecommended() {
		synchronized (recommended) {
			// Returns a copy, so callers can read it while later pages are being added.
			return recommended.toArray(new BusinessUtil.JGoodsBrief[recommended.size()]);
		}
	}

	static BusinessUtil.JCOrderStruct[] getOrders(int status) {
		synchronized (orders) {
			List<BusinessUtil.JCOrderStruct> kept = orders.get(status);
			// null means this status was never loaded, which is different from an empty array.
			return kept == null ? null : kept.toArray(new BusinessUtil.JCOrderStruct[kept.size()]);
		}
	}

	private static void addRecentSearch(String keyword) {
		if (keyword == null || keyword.trim().length() == 0) {
			return;
		}
		synchronized (recentSearches) {
			// A repeated keyword moves to the front instead of being listed twice. For example,
			// searching b in [a, b, c] gives [b, a, c].
			recentSearches.remove(keyword);
			recentSearches.addFirst(keyword);
			while (recentSearches.size() > MAX_RECENT_SEARCHES) {
				recentSearches.removeLast();
			}
			// Saved while the lock is held, so the file always matches one state of the list.
			saveRecentSearches();
		}
	}

	static void clearRecentSearches() {
		synchronized (recentSearches) {
			recentSearches.clear();
			saveRecentSearches();
		}
	}

	static String[] getRecentSearches() {
		synchronized (recentSearches) {
			return recentSearches.toArray(new String[recentSearches.size()]);
		}
	}

	private static void saveRecentSearches() {
		// Does nothing before init has set the file. The list is then kept only in memory.
		if (searchFile == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(searchFile);
			try {
				out.write(gson.toJson(recentSearches).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is only logged through CUtil.CLog, and the in-memory list stays as it
			// is.
			CUtil.CLog("无法保存搜索记录: " + e.getMessage());
		}
	}

	private static <T> T read(File file, Class<T> type) {
		// A missing file, a read failure or bad JSON all give null.
		if (!file.exists()) {
			return null;
		}
		try {
			return gson.fromJson(new String(readBytes(file), "UTF-8"), type);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
