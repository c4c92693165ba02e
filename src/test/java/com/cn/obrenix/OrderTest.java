/*
 * Robolectric tests for the order screens: list actions, details actions, refunds and comments.
 * Each test makes orders with ShopTestOrders.create, moves them to a status with
 * server.setOrderStatus, then drives the screens. orders and details open the fragments with the
 * arguments they read, and pay chooses an option in the latest dialog. status asks the server for
 * an order's current status, so the asserts show what changed on the server rather than on screen.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.mine.MapActivity;
import com.cn.obrenix.ui.module.mine.OrderDetailsFragment;
import com.cn.obrenix.ui.module.mine.OrderListFragment;
import com.cn.obrenix.ui.module.mine.RefundDetailFragment;
import com.cn.obrenix.ui.module.mine.RequestRefundFragment;
import com.cn.obrenix.ui.module.mine.WriteCommentFragment;
import com.cn.obrenix.ui.module.shoppingcart.CommentListFragment;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestCase {

	/**
	 * The type argument picks which orders the list shows: 0 shows both orders of the first test,
	 * and 103 shows the order set to status 50.
	 */
	private static OrderListFragment orders(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("title", "订单");
		return open(OrderListFragment.class, args);
	}

	private static OrderDetailsFragment details(String code) {
		Bundle args = new Bundle();
		args.putString("ORDER_CODE", code);
		OrderDetailsFragment details = open(OrderDetailsFragment.class, args);
		// The wait on the status text means every caller gets a screen that has finished loading.
		waitFor(() -> text(details.getView(), R.id.order_status).length() > 0);
		return details;
	}

	private static void pay(int option) {
		// The payment dialog must already be showing. The option is chosen before submit is
		// pressed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(option).performClick();
		dialog.findViewById(R.id.submit).performClick();
	}

	private static int status(String code) {
		// Reloads page 1 of up to 10 orders with Status 0 and scans it. It returns -1 when the
		// code is missing, which is how deleted or cancelled orders show; an order past the first
		// 10 would also give -1.
		assertEquals(1, call(31, "UserCode", userCode(), "Status", "0", "PageIndex", "1", "PageSize", "10"));
		for (BusinessUtil.JCOrderStruct o : JavaLogic.nativeGetOrderListByStatus(0)) {
			if (o.OrderCode.equals(code)) {
				return o.Status;
			}
		}
		return -1;
	}

	@Test
	public void orderListPaysDeletesAndPaysOnDelivery() {
		loginNewUser("abc123");
		String refunded = ShopTestOrders.create("P1003", 2, 3);
		// The list shows the unpaid order in row 0 and the status-40 order after it.
		server.setOrderStatus(refunded, 40);
		String unpaid = ShopTestOrders.create("P1004", 2, 1);
		OrderListFragment list = orders(0);
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(rows) == 2);
		assertEquals("待付款", ((TextView) BrowseTest.rowsWith(rows, R.id.order_type).get(0)).getText().toString());

		BrowseTest.rowsWith(rows, R.id.btn_right).get(0).performClick();
		// The zfb_pay choice ends with the failure toast and leaves the order at status 1.
		pay(R.id.zfb_pay);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, status(unpaid));

		BrowseTest.rowsWith(rows, R.id.btn_right).get(0).performClick();
		// The hdfk_pay choice moves the order to status 5, and it leaves this list.
		pay(R.id.hdfk_pay);
		waitFor(() -> BrowseTest.rows(rows) == 1);
		assertEquals(5, status(unpaid));

		// The right button of the remaining status-40 order deletes it. The order then disappears
		// from the server, and the empty-list text is shown.
		assertEquals("删除订单", ((TextView) BrowseTest.rowsWith(rows, R.id.btn_right).get(0)).getText().toString());
		BrowseTest.rowsWith(rows, R.id.btn_right).get(0).performClick();
		waitFor(() -> BrowseTest.rows(rows) == 0);
		assertEquals(-1, status(refunded));
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.nodata_textview).getVisibility());
	}

	@Test
	public void orderDetailsCancelPayOnDeliveryCallAndMap() {
		loginNewUser("abc123");
		String cancelled = ShopTestOrders.create("P1003", 2, 2);
		OrderDetailsFragment first = details(cancelled);
		assertEquals("待支付", text(first.getView(), R.id.order_status));
		assertTrue(text(first.getView(), R.id.order_information).contains("支付方式: 微信支付"));
		// The middle button cancels the unpaid order and closes the screen, and the order is gone
		// from the server.
		click(first.getView(), R.id.btn_middle);
		waitFor(() -> first.getActivity().isFinishing());
		assertEquals(-1, status(cancelled));

		String code = ShopTestOrders.create("P1004", 2, 1);
		OrderDetailsFragment details = details(code);
		click(details.getView(), R.id.btn_right);
		pay(R.id.hdfk_pay);
		// Paying by hdfk_pay on the details screen updates its status text in place, without
		// reopening.
		waitFor(() -> "已下单".equals(text(details.getView(), R.id.order_status)));
		assertTrue(text(details.getView(), R.id.order_information).length() > 0);

		server.setOrderStatus(code, 25);
		OrderDetailsFragment delivering = details(code);
		// At status 25 the right button starts a dial intent to the number asserted below.
		click(delivering.getView(), R.id.btn_right);
		Intent dial = shadowOf(delivering.getActivity().getApplication()).getNextStartedActivity();
		assertEquals("tel:13800000001", dial.getDataString());
		click(delivering.getView(), R.id.order_logistics_information);
		MapActivity map = next(delivering.getActivity(), MapActivity.class);
		MapView view = (MapView) map.findViewById(R.id.map);
		// The map view gets its content description only once the courier position has loaded, so
		// the test waits for it.
		waitFor(() -> view.getContentDescription() != null);
		assertTrue(view.getContentDescription().toString().startsWith("配送员 (38.4"));
	}

	@Test
	public void refundRequestThenItsDetails() {
		loginNewUser("abc123");
		String code = ShopTestOrders.create("P1003", 2, 3);
		server.setOrderStatus(code, 55);
		OrderDetailsFragment details = details(code);
		// At status 55 the refund area is visible.
		assertEquals(View.VISIBLE, details.getView().findViewById(R.id.refund_layout).getVisibility());
		click(details.getView(), R.id.refund);
		// The refund screen is started for a result, so it is launched by hand from the recorded
		// intent.
		ShadowActivity.IntentForResult request = shadowOf(details.getActivity()).getNextStartedActivityForResult();
		SinglePaneActivity refundActivity = start(SinglePaneActivity.class, request.intent);
		View refund = ((RequestRefundFragment) refundActivity.getSupportFragmentManager().findFragmentById(R.id.single_pane_content)).getView();
		assertTrue(text(refund, R.id.price).contains("24.0"));
		type(refund, R.id.refund_edit, "不想要了");
		click(refund, R.id.submit);
		waitFor(refundActivity::isFinishing);
		// Handing RESULT_OK back makes the details screen reload and show the refund state.
		shadowOf(details.getActivity()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
		waitFor(() -> "退款审核中".equals(text(details.getView(), R.id.order_status)));

		// After a request exists, the same refund button opens the refund details instead of a new
		// request.
		click(details.getView(), R.id.refund);
		RefundDetailFragment info = opened(details.getActivity(), RefundDetailFragment.class);
		waitFor(() -> text(info.getView(), R.id.reason).contains("不想要了"));
		assertEquals("退款审核中", text(info.getView(), R.id.status));
		assertTrue(text(info.getView(), R.id.price).contains("24.0"));
	}

	@Test
	public void commentOnDeliveredGoods() {
		loginNewUser("abc123");
		// One order covers two products, so the comment screen lists two goods.
		String code = ShopTestOrders.create("P3001", 3, 3, "P3002");
		server.setOrderStatus(code, 50);
		OrderListFragment list = orders(103);
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
		waitFor(() -> BrowseTest.rows(rows) == 1);
		BrowseTest.rowsWith(rows, R.id.btn_left).get(0).performClick();
		WriteCommentFragment write = opened(list.getActivity(), WriteCommentFragment.class);
		ListView goods = (ListView) write.getView().findViewById(android.R.id.list);
		TextView edit = (TextView) BrowseTest.rowsWith(goods, R.id.edit).get(0);
		edit.setText("苹果很甜");
		// The row reused for the other goods shows that goods' own comment, and what is typed
		// there is that goods' alone.
		View row = goods.getChildAt(0);
		// getView with row as convertView rebinds that same child to position 1, so edit now
		// belongs to the second goods and must show its empty comment.
		goods.getAdapter().getView(1, row, goods);
		assertEquals("", edit.getText().toString());
		edit.setText("香蕉很香");
		goods.getAdapter().getView(0, row, goods);
		assertEquals("苹果很甜", edit.getText().toString());
		// Submitting sends both comments and moves the order to status 55.
		click(write.getView(), R.id.comment);
		waitFor(() -> "评论完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(write.getActivity().isFinishing());
		assertEquals(55, status(code));
		// Each product's comment list shows only the text typed for that product.
		for (String[] comment : new String[][] { { "P3001", "苹果很甜" }, { "P3002", "香蕉很香" } }) {
			Bundle goodsArgs = new Bundle();
			goodsArgs.putString("PRODUCTCODE", comment[0]);
			ListView comments = (ListView) open(CommentListFragment.class, goodsArgs).getView()
					.findViewById(android.R.id.list);
			waitFor(() -> BrowseTest.rows(comments) == 1);
			assertEquals(comment[1], ((TextView) BrowseTest.rowsWith(comments, R.id.comment).get(0)).getText().toString());
		}
	}
}
