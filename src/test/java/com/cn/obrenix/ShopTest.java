/*
 * Drives the shop screens through the app's own UI: goods details with their attribute choice, the
 * shopping cart tab and order confirmation. The private helpers open a details fragment for a
 * product code, check the same option in every attribute group, and read the cart back from the
 * logic layer. Each test logs in a new user first, and setup commands go through call(), which
 * must answer 1. The UI's results are then checked on screen and against the cart that the logic
 * layer returns. Toasts, dialogs and started activities are read through Robolectric's shadows.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.module.mine.AdressListFragment;
import com.cn.obrenix.ui.module.mine.OrderDetailsFragment;
import com.cn.obrenix.ui.module.shoppingcart.FirmOrderFragment;
import com.cn.obrenix.ui.module.shoppingcart.GoodsDetailsFragment;
import com.cn.obrenix.ui.module.shoppingcart.GoodsParameterFragment;
import com.cn.obrenix.util.ShoppingCartChangeManager;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestCase {

	/**
	 * The product code goes in the "PRODUCTCODE" argument. The wait on a non-empty goods name
	 * makes sure the details have loaded before any later click acts on them.
	 */
	private static GoodsDetailsFragment details(String code) {
		Bundle args = new Bundle();
		args.putString("PRODUCTCODE", code);
		GoodsDetailsFragment details = open(GoodsDetailsFragment.class, args);
		waitFor(() -> text(details.getView(), R.id.goods_name).length() > 0);
		return details;
	}

	/** Checks option i of every attribute group. */
	private static void choose(GoodsParameterFragment parameters, int i) {
		// The attribute groups are built only after the goods' parameters arrive, so they are
		// waited for before indexing. Option i must exist in every group, or getChildAt gives null
		// and setChecked fails.
		LinearLayout groups = (LinearLayout) parameters.getView().findViewById(R.id.content);
		waitFor(() -> groups.getChildCount() > 0);
		for (int g = 0; g < groups.getChildCount(); g++) {
			ViewGroup options = (ViewGroup) groups.getChildAt(g).findViewById(R.id.radio_group);
			((CheckBox) options.getChildAt(i)).setChecked(true);
		}
	}

	private static BusinessUtil.JShoppingCart[] cart() {
		// Command 90 asks for page 1 with up to 10 lines. nativeGetShoppingCart then hands out
		// what that command loaded, so only the first page is ever seen.
		assertEquals(1, call(90, "UserCode", userCode(), "PageIndex", "1", "PageSize", "10"));
		return JavaLogic.nativeGetShoppingCart();
	}

	@Test
	public void parametersAddToCartAndBuyNow() {
		loginNewUser("abc123");
		GoodsDetailsFragment details = details("P1001");
		click(details.getView(), R.id.add_shopping_cart);
		GoodsParameterFragment add = opened(details.getActivity(), GoodsParameterFragment.class);
		click(add.getView(), R.id.sure_buy);
		// With no attribute chosen yet, sure_buy is refused with a prompt and nothing is added.
		assertEquals("请选择口味", ShadowToast.getTextOfLatestToast());
		choose(add, 1);
		// plus raises the count from its default of 1 to 2, which is the Num checked below.
		click(add.getView(), R.id.plus);
		click(add.getView(), R.id.sure_buy);
		waitFor(() -> "恭喜您添加购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		BusinessUtil.JShoppingCart[] cart = cart();
		assertEquals(1, cart.length);
		assertEquals(2, cart[0].Num);
		assertEquals("口味:中辣;米饭:加饭", cart[0].ProductAttribute);

		// Added again with another choice, the goods stays one line and takes the last choice.
		click(details.getView(), R.id.add_shopping_cart);
		GoodsParameterFragment again = opened(details.getActivity(), GoodsParameterFragment.class);
		choose(again, 0);
		click(again.getView(), R.id.sure_buy);
		// The count sums over adds, 2 from the first add plus the default 1 of this one, while the
		// attribute string is replaced.
		waitFor(() -> cart()[0].Num == 3);
		cart = cart();
		assertEquals(1, cart.length);
		assertEquals("口味:微辣;米饭:标准", cart[0].ProductAttribute);

		// bug_right opens the same parameter fragment. Here sure_buy leads to FirmOrderFragment
		// instead of the cart, and that order holds only the one bought line.
		click(details.getView(), R.id.bug_right);
		GoodsParameterFragment buy = opened(details.getActivity(), GoodsParameterFragment.class);
		choose(buy, 0);
		click(buy.getView(), R.id.sure_buy);
		FirmOrderFragment order = opened(buy.getActivity(), FirmOrderFragment.class);
		assertEquals(1, ((ListView) order.getView().findViewById(android.R.id.list)).getAdapter().getCount());
		assertTrue(text(order.getView(), R.id.firm_order_count).contains("18.0"));
	}

	@Test
	public void cartSelectsDeletesTotalsAndSettles() {
		loginNewUser("abc123");
		assertEquals(1, call(91, "UserCode", userCode(), "ProductCode", "P1003", "Num", "2", "AttrParameter", ""));
		assertEquals(1, call(91, "UserCode", userCode(), "ProductCode", "P2001", "Num", "1", "AttrParameter", ""));
		// Tab 3 is the cart. Its fragment is taken from the main adapter to reach its list.
		MainActivity main = start(MainActivity.class, new Intent());
		main.tabHost.setCurrentTab(3);
		View v = main.adapter.getItem(3).getView();
		ListView list = (ListView) v.findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(list) == 2);
		CheckBox first = (CheckBox) BrowseTest.rowsWith(list, R.id.checkbox).get(0);
		first.setChecked(true);
		// The first row is P2001 with Num 1, as the deletion below leaves P1003. So ￥2.0 is one
		// unit at 2, and after pen, two adds and submit the count is 3, giving ￥6.0.
		assertEquals("￥2.0", text(v, R.id.goods_total_price));
		// A changed count is totalled at once.
		BrowseTest.rowsWith(list, R.id.pen).get(0).performClick();
		BrowseTest.rowsWith(list, R.id.add).get(0).performClick();
		BrowseTest.rowsWith(list, R.id.add).get(0).performClick();
		BrowseTest.rowsWith(list, R.id.submit).get(0).performClick();
		assertEquals("￥6.0", text(v, R.id.goods_total_price));

		ViewGroup actions = (ViewGroup) main.findViewById(R.id.title_bar_actions);
		// The first title bar action deletes the checked rows, after the positive button of its
		// confirm dialog.
		actions.getChildAt(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> BrowseTest.rows(list) == 1);
		assertEquals("P1003", cart()[0].ProductCode);

		// The checkbox under the cart view's second child checks what is left: P1003 × 2 at 12
		// each gives ￥24.0.
		click(((ViewGroup) v).getChildAt(1), R.id.checkbox);
		assertEquals("￥24.0", text(v, R.id.goods_total_price));
		// An order made elsewhere takes the checked goods out of the cart; the goods checked next
		// are settled alone.
		assertEquals(1, call(91, "UserCode", userCode(), "ProductCode", "P1005", "Num", "1", "AttrParameter", ""));
		// This orders 2 × P1003 with pay type 3 outside the UI. onChange then makes the cart
		// reload, which is awaited by polling the adapter item at position 1.
		ShopTestOrders.create("P1003", 2, 3);
		ShoppingCartChangeManager.onChange();
		waitFor(() -> "P1005".equals(((BusinessUtil.JShoppingCart) list.getItemAtPosition(1)).ProductCode));
		((CheckBox) BrowseTest.rowsWith(list, R.id.checkbox).get(0)).setChecked(true);
		click(((ViewGroup) v).getChildAt(1), R.id.submit);
		FirmOrderFragment order = opened(main, FirmOrderFragment.class);
		assertEquals(1, ((ListView) order.getView().findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void cartKeepsAFullPageWhenTheNextIsEmpty() {
		loginNewUser("abc123");
		for (String code : new String[] { "P1001", "P1002", "P1003", "P1004", "P1005", "P1006", "P2001", "P2002", "P2003", "P2004" }) {
			assertEquals(1, call(91, "UserCode", userCode(), "ProductCode", code, "Num", "1", "AttrParameter", ""));
		}
		MainActivity main = start(MainActivity.class, new Intent());
		main.tabHost.setCurrentTab(3);
		ListView list = (ListView) main.adapter.getItem(3).getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(list) == 10);
		BrowseTest.loadMore(list);
		assertEquals(10, BrowseTest.rows(list));
	}

	@Test
	public void orderConfirmationChoosesAddressAndPayTypeThenSubmits() {
		loginNewUser("abc123");
		addAddress("张三", "13800000001");
		addAddress("李四", "13800000002");
		// 15元 more coupons for points: 25元 in all.
		assertEquals(1, call(58, "UserCode", userCode(), "UserName", "u", "Integral", "60000", "CouponDenomination", "15"));
		assertEquals(1, call(91, "UserCode", userCode(), "ProductCode", "P1005", "Num", "2", "AttrParameter", ""));
		MainActivity main = start(MainActivity.class, new Intent());
		main.tabHost.setCurrentTab(3);
		View cart = main.adapter.getItem(3).getView();
		waitFor(() -> BrowseTest.rows((ListView) cart.findViewById(android.R.id.list)) == 1);
		click(((ViewGroup) cart).getChildAt(1), R.id.checkbox);
		click(((ViewGroup) cart).getChildAt(1), R.id.submit);
		FirmOrderFragment order = opened(main, FirmOrderFragment.class);
		View v = order.getView();
		// The address added first is the one shown by default.
		waitFor(() -> text(v, R.id.reciver_name).startsWith("张三"));

		click(v, R.id.reciver_layout);
		// The address list is started for a result. Robolectric does not run that intent, so the
		// test starts it itself in SinglePaneActivity and later hands the result back.
		Intent choose = shadowOf(order.getActivity()).getNextStartedActivity();
		AdressListFragment list = (AdressListFragment) start(SinglePaneActivity.class, choose)
				.getSupportFragmentManager().findFragmentById(R.id.single_pane_content);
		ListView addresses = (ListView) list.getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(addresses) == 2);
		BrowseTest.rowsWith(addresses, R.id.checkbox).get(1).performClick();
		waitFor(() -> list.getActivity().isFinishing());
		// The result carries no data (null). So the order fragment shows 李四 only by reading the
		// chosen address again itself, not from the intent.
		shadowOf(order.getActivity()).receiveResult(choose, Activity.RESULT_OK, null);
		assertTrue(text(v, R.id.reciver_name).startsWith("李四"));

		// The 25元 coupon comes off the shown total once, and the rest is paid.
		((CheckBox) v.findViewById(R.id.checkbox)).setChecked(true);
		assertTrue(text(v, R.id.firm_order_count).contains("25.0"));
		click(v, R.id.submit);
		// The pay type dialog: hdfk_pay is chosen, then its submit sends the order.
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.hdfk_pay).performClick();
		pay.findViewById(R.id.submit).performClick();
		OrderDetailsFragment created = opened(order.getActivity(), OrderDetailsFragment.class);
		// After the order is created, OrderDetailsFragment opens and MainActivity is started next.
		next(order.getActivity(), MainActivity.class);
		waitFor(() -> text(created.getView(), R.id.order_status).length() > 0);
		assertEquals("已下单", text(created.getView(), R.id.order_status));
		assertTrue(text(created.getView(), R.id.reciver_name).startsWith("李四"));
		assertEquals("￥25.0", text(created.getView(), R.id.order_actual_pay));
		assertEquals("￥-25.0", text(created.getView(), R.id.order_coupon));
		// The whole 25元 of coupons is used up, and the ordered goods leave the cart.
		waitFor(() -> JavaLogic.nativeGetUserInfo().Coupons == 0);
		waitFor(() -> BrowseTest.rows((ListView) cart.findViewById(android.R.id.list)) == 0);
	}
}
