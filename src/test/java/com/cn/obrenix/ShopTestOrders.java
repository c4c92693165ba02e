/*
 * Builds an order from the logged-in user's code and name, fixed contact details and one line per
 * product code. Each line is priced at 12, and the order is sent through the logic layer's order
 * command 30. The callback records the state and the order code. create blocks until that state
 * turns nonzero, so it needs a logged-in user beforehand.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;

import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;

import java.util.HashMap;

/**
 * Orders placed through the logic layer, as the order confirmation sends them.
 */
final class ShopTestOrders {

	/** Places an order of num × code, and of num × each of more, paid with payType; returns its code. */
	static String create(String code, int num, int payType, String... more) {
		BusinessUtil.JUserInfo user = JavaLogic.nativeGetUserInfo();
		BusinessUtil.JCreateOrderStruct order = new BusinessUtil.JCreateOrderStruct();
		order.UserCode = user.UserCode;
		order.UserName = user.LoginName;
		order.ContactName = "张三";
		order.ContactMobile = "13800000001";
		order.ContactAddress = "山西省忻州市忻府区长征街1号";
		order.OrderCommoditys = new BusinessUtil.JOrderCommoditys[1 + more.length];
		for (int i = 0; i < order.OrderCommoditys.length; i++) {
			BusinessUtil.JOrderCommoditys goods = new BusinessUtil.JOrderCommoditys();
			goods.ProductCode = i == 0 ? code : more[i - 1];
			goods.ProductName = goods.ProductCode;
			goods.ProductAttribute = "";
			goods.DefaultPic = "";
			goods.SalePrice = 12;
			goods.Num = num;
			order.OrderCommoditys[i] = goods;
		}
		BusinessUtil.JOrderPays pay = new BusinessUtil.JOrderPays();
		pay.PayType = payType;
		// Every line costs 12 × num. For example, create("P1003", 2, 3) has one line and pays 24,
		// the same as the cart total checked in ShopTest.
		pay.PayAmount = 12 * num * order.OrderCommoditys.length;
		order.OrderPays = new BusinessUtil.JOrderPays[] { pay };
		order.TotalPrice = pay.PayAmount;
		order.Quantity = num * order.OrderCommoditys.length;
		// One-element arrays let the callback lambda write results that the waiting thread reads.
		// A lambda may only capture effectively final locals.
		String[] result = { null };
		int[] state = { 0 };
		JavaLogic.nativeExecuseCmdOrder((cmd, s, message, handle, args) -> {
			state[0] = s;
			result[0] = JavaLogic.nativeGetOrderCodeByPoint(handle);
		}, 30, new HashMap<String, String>(), order);
		// State stays 0 until the callback runs. Any answer other than 1 fails the test, and
		// result[0] is then never returned.
		AppTestCase.waitFor(() -> state[0] != 0);
		assertEquals(1, state[0]);
		return result[0];
	}
}
