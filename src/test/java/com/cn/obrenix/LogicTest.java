/*
 * Tests the JavaLogic layer directly, without screens. Commands go out through AppTestCase.call,
 * which returns the result state (1 on success here), or through nativeExecuseCmd with a listener.
 * The static getters only return what an earlier command loaded, so each getter is read after its
 * command has finished. nativeInit with the cache directory reloads persisted state, and that is
 * how the tests fake a restart.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormeZa.JavaLogic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The logic layer's contract: one callback on the main thread with the sent map, null or empty
 * getters, paging, and what logging out forgets.
 */
public class LogicTest extends AppTestCase {

	@Test
	public void gettersAreNullOrEmptyUntilLoaded() {
		assertNull(JavaLogic.nativeGetUserInfo());
		assertFalse(JavaLogic.nativeIsLogin());
		// A city with no data still succeeds, and the recommended list is then empty rather than
		// null.
		assertEquals(1, call(20, "PageIndex", "1", "PageSize", "10", "CityName", "无此城市"));
		assertEquals(0, JavaLogic.nativeGetRecommendedGoodsBrief().length);
		assertNull(JavaLogic.nativeGetCategory2List(4));
		assertEquals(1, call(25, "ParentCode", "10003000", "CategoryLevel", "2", "Type", "1", "CityName", "忻州市"));
		assertEquals("10003001", JavaLogic.nativeGetCategory2List(3)[0].CategoryCode);
		// Passing the string "null" clears the stored user, just as before any login.
		JavaLogic.nativeResetUserInfo("null");
		assertNull(JavaLogic.nativeGetUserInfo());
	}

	@Test
	public void ordersAddUpWhileTheCartKeepsTheLastPage() {
		loginNewUser("abc123");
		for (String code : new String[] { "P1001", "P1002", "P1003" }) {
			// Each product gets a finished order and is also put in the cart, so three of each
			// exist.
			ShopTestOrders.create(code, 1, 3);
			call(91, "UserCode", userCode(), "ProductCode", code, "Num", "1", "AttrParameter", "");
		}
		// Page 2 of size 2 holds only the third cart item, and the cart getter keeps just that
		// last page: 1 entry, not 3.
		assertEquals(1, call(90, "UserCode", userCode(), "PageIndex", "2", "PageSize", "2"));
		assertEquals(1, JavaLogic.nativeGetShoppingCart().length);
		// Order pages add up instead: pages 1 and 2 of size 2 give all 3 orders with status 101.
		// Status 100 was never loaded, so its getter stays null.
		assertEquals(1, call(31, "UserCode", userCode(), "Status", "101", "PageIndex", "1", "PageSize", "2"));
		assertEquals(1, call(31, "UserCode", userCode(), "Status", "101", "PageIndex", "2", "PageSize", "2"));
		assertEquals(3, JavaLogic.nativeGetOrderListByStatus(101).length);
		assertNull(JavaLogic.nativeGetOrderListByStatus(100));

		// Logging out drops both the cart and the loaded orders.
		JavaLogic.nativeLogout();
		assertNull(JavaLogic.nativeGetShoppingCart());
		assertNull(JavaLogic.nativeGetOrderListByStatus(101));
	}

	@Test
	public void oneCallbackOnTheMainThreadWithTheSentMapAndNoneAfterRemoval() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("LoginName", "13900009999");
		params.put("LoginPwd", "abc123");
		Object[] got = new Object[3];
		int[] calls = { 0 };
		JavaLogic.nativeExecuseCmd((cmd, state, message, handle, args) -> {
			calls[0]++;
			got[0] = state;
			got[1] = message;
			got[2] = args;
			// Run on the main looper: the assertSame fails if the callback arrives on any other
			// thread.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
		}, 1, params);
		waitFor(() -> calls[0] > 0);
		assertEquals(12, got[0]);
		assertEquals("该手机号未注册", got[1]);
		// args is the very map that was sent, not a copy.
		assertSame(params, got[2]);

		JavaLogic.ILogicListener removed = (cmd, state, message, handle, args) -> calls[0]++;
		// The listener is removed while its command is still pending. An identical call then
		// completes, and after the main looper runs dry the count is still 1, so a removed
		// listener is never called.
		JavaLogic.nativeExecuseCmd(removed, 60, new HashMap<String, String>() {{ put("DeptType", "1"); }});
		JavaLogic.nativeRemoveListener(removed);
		assertEquals(1, call(60, "DeptType", "1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, calls[0]);
	}

	@Test
	public void unreachableServerFailsWithReadableText() {
		String url = System.getProperty("obrenix.server");
		try {
			// Port 1 on localhost refuses connections. nativeInit is called again so the logic
			// layer reads the new server address.
			System.setProperty("obrenix.server", "http://localhost:1/");
			JavaLogic.nativeInit(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
			Object[] got = new Object[2];
			JavaLogic.nativeExecuseCmd((cmd, state, message, handle, args) -> {
				got[0] = state;
				got[1] = message;
			}, 60, new HashMap<String, String>() {{ put("DeptType", "1"); }});
			waitFor(() -> got[0] != null);
			assertEquals(JavaLogic.STATE_ERROR_NETERROR, got[0]);
			assertEquals("网络连接失败，请检查网络", got[1]);
		} finally {
			// Restoring the property and re-initialising keeps later tests on the usual test
			// server.
			System.setProperty("obrenix.server", url);
			JavaLogic.nativeInit(RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath());
		}
	}

	@Test
	public void recentSearchesOutliveARestartUntilCleared() {
		String cache = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
		JavaLogic.nativeInit(cache);
		// Searches run 面, 水, 面. The repeated term is stored once and moves ahead of 水, and that
		// order survives the reload.
		call(27, "PageIndex", "1", "PageSize", "10", "ProductName", "面");
		call(27, "PageIndex", "1", "PageSize", "10", "ProductName", "水");
		call(27, "PageIndex", "1", "PageSize", "10", "ProductName", "面");
		JavaLogic.nativeInit(cache);
		assertArrayEquals(new String[] { "面", "水" }, JavaLogic.nativeGetRecentlySearch());
		JavaLogic.deleteRecentlySearchGoods();
		JavaLogic.nativeInit(cache);
		assertEquals(0, JavaLogic.nativeGetRecentlySearch().length);
	}
}
