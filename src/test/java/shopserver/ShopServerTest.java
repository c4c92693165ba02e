package shopserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

/**
 * The shop server's rules for accounts and orders.
 */
public class ShopServerTest {

	private ShopServer server;

	@Before
	public void start() throws Exception {
		server = ShopServer.start();
		server.stop();
	}

	private JsonObject send(int cmd, String... keyValues) {
		JsonObject request = new JsonObject(), params = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.addProperty(keyValues[i], keyValues[i + 1]);
		}
		request.addProperty("cmd", cmd);
		request.add("params", params);
		return server.answer(request);
	}

	private int state(int cmd, String... keyValues) {
		return send(cmd, keyValues).get("state").getAsInt();
	}

	private String register(String mobile, String password) {
		assertEquals(1, state(7, "Mobile", mobile));
		assertEquals(1, state(3, "Mobile", mobile, "CheckCode", server.smsCode(mobile)));
		assertEquals(1, state(4, "LoginName", mobile, "LoginPwd", password));
		return send(1, "LoginName", mobile, "LoginPwd", password).getAsJsonObject("data").get("UserCode").getAsString();
	}

	@Test
	public void accountsNeedAVerifiedNumberAndTheRightPassword() {
		assertEquals(12, state(4, "LoginName", "13900000001", "LoginPwd", "abc123"));
		assertEquals(1, state(7, "Mobile", "13900000001"));
		assertEquals(12, state(3, "Mobile", "13900000001", "CheckCode", "x"));
		String user = register("13900000001", "abc123");
		assertEquals(12, state(7, "Mobile", "13900000001"));
		assertEquals(12, state(2, "Mobile", "13900000002"));

		JsonObject wrong = send(1, "LoginName", "13900000001", "LoginPwd", "abc124");
		assertEquals(17, wrong.get("state").getAsInt());
		assertEquals("密码错误", wrong.get("message").getAsString());
		assertEquals(12, state(1, "LoginName", "13900000009", "LoginPwd", "abc123"));

		assertEquals(12, state(6, "UserCode", user, "OldPwd", ShopServer.md5("nope"), "NewPwd", ShopServer.md5("n1")));
		assertEquals(1, state(6, "UserCode", user, "OldPwd", ShopServer.md5("abc123"), "NewPwd", ShopServer.md5("n1")));
		assertEquals(1, state(1, "LoginName", "13900000001", "LoginPwd", "n1"));

		assertEquals(12, state(5, "LoginName", "13900000001", "NewLoginPwd", ShopServer.md5("n2")));
		assertEquals(1, state(2, "Mobile", "13900000001"));
		assertEquals(1, state(3, "Mobile", "13900000001", "CheckCode", server.smsCode("13900000001")));
		assertEquals(1, state(5, "LoginName", "13900000001", "NewLoginPwd", ShopServer.md5("n2")));
		assertEquals(1, state(1, "LoginName", "13900000001", "LoginPwd", "n2"));
	}

	@Test
	public void orderListKeysTakeTheirStatuses() {
		assertTrue(ShopServer.inList(100, 1));
		assertTrue(ShopServer.inList(101, 5) && ShopServer.inList(101, 20));
		assertTrue(ShopServer.inList(102, 25) && ShopServer.inList(103, 50));
		assertTrue(ShopServer.inList(104, 35) && ShopServer.inList(104, 45));
		assertFalse(ShopServer.inList(103, 55) || ShopServer.inList(100, 5));
		assertTrue(ShopServer.inList(0, 55));
	}

	@Test
	public void ordersMoveOnlyFromTheStatusesThatAllowIt() {
		String user = register("13900000003", "abc123");
		JsonObject order = new JsonObject();
		order.addProperty("UserCode", user);
		order.add("OrderCommoditys", com.google.gson.JsonParser.parseString("[{\"ProductCode\":\"P1003\",\"Num\":1}]"));
		order.add("OrderPays", com.google.gson.JsonParser.parseString("[{\"PayType\":1,\"PayAmount\":12}]"));
		JsonObject request = new JsonObject();
		request.addProperty("cmd", 30);
		request.add("object", order);
		String code = server.answer(request).get("data").getAsString();

		assertEquals(12, state(38, "UserCode", user, "OrderCode", code));
		assertEquals(12, state(80, "UserCode", user, "OrderCode", code, "ReturnReson", "x", "RefundPayMoney", "12"));
		assertEquals(12, state(101, "OrderCode", code));
		assertEquals(1, state(34, "UserCode", user, "OrderCode", code, "Status", "2"));
		assertEquals(12, state(34, "UserCode", user, "OrderCode", code, "Status", "2"));
		assertEquals(12, state(32, "UserCode", user, "OrderCode", code));
		server.setOrderStatus(code, 25);
		assertEquals(1, state(101, "OrderCode", code));
		server.setOrderStatus(code, 55);
		assertEquals(12, state(80, "UserCode", user, "OrderCode", code, "ReturnReson", " ", "RefundPayMoney", "12"));
		assertEquals(1, state(80, "UserCode", user, "OrderCode", code, "ReturnReson", "坏了", "RefundPayMoney", "12"));
		assertEquals(12, state(32, "UserCode", user, "OrderCode", code));
		server.setOrderStatus(code, 40);
		assertEquals(1, state(32, "UserCode", user, "OrderCode", code));
		assertEquals(12, state(33, "UserCode", user, "OrderCode", code));
	}

	@Test
	public void couponsCostAHundredPointsEach() {
		String user = register("13900000004", "abc123");
		assertEquals(12, state(58, "UserCode", user, "CouponDenomination", "601"));
		assertEquals(12, state(58, "UserCode", user, "CouponDenomination", "0"));
		JsonObject data = send(58, "UserCode", user, "CouponDenomination", "600").getAsJsonObject("data");
		assertEquals(0, data.get("Integral").getAsInt());
		assertEquals(610, data.get("Coupons").getAsInt());
	}
}
