/*
 * Fills each order row with its goods, masked contact number, colored total and a status label,
 * and sets its two buttons by the order's Status code to pay, comment, delete or call. Deleting an
 * order and the third pay choice send commands that pass this adapter along, and onLogicCallback
 * hides the progress and drops the row named by OrderCode. Alipay results go to the listener built
 * in initAliPayManager, which also drops the paid row. Both success paths then call
 * refreshNoDataTextView, so the empty-list text appears once the last row is gone.
 */
package com.cn.obrenix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.R;
import com.cn.obrenix.constants.OrderConstants;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.mine.OrderDetailsFragment;
import com.cn.obrenix.ui.module.mine.WriteCommentFragment;
import com.cn.obrenix.ui.widget.ChildListView;
import com.cn.obrenix.util.OrderUtil;
import com.cn.obrenix.util.PayUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.extra.JavaBeanAdapter;
import com.tortalor.engine.util.MobileUtil;
import com.tortalor.engine.util.pay.AliPayManageer;
import com.tortalor.engine.util.pay.PayResultListener;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListAdapter extends JavaBeanAdapter<BusinessUtil.JCOrderStruct> implements JavaLogic.ILogicListener {

	/**
	 * The owning fragment starts the detail and comment screens, so their results return to it. It
	 * also shows and hides progress around commands.
	 */
	private BaseFragment baseFragment;
	private Context mContext;
	private TextView noDataTextView;
	/**
	 * Created on first use by the Alipay choice and reused for later payments.
	 */
	private AliPayManageer aliPayManager;

	public OrderListAdapter(BaseFragment baseFragment, TextView noDataTextView) {
		super(baseFragment.getContext(), R.layout.order_list_item);
		mContext = baseFragment.getContext();
		this.baseFragment = baseFragment;
		this.noDataTextView = noDataTextView;
	}

	@Override
	protected void bindView(int position, ViewHolder holder,final BusinessUtil.JCOrderStruct object) {
		ImageView user_icon = holder.getView(R.id.user_icon);
		TextView user_phone = holder.getView(R.id.user_phone);
		TextView order_type = holder.getView(R.id.order_type);
		final ChildListView list = holder.getView(android.R.id.list);
		TextView goods_total_price = holder.getView(R.id.goods_total_price);
		Button btn_left = holder.getView(R.id.btn_left);
		Button btn_right = holder.getView(R.id.btn_right);
		// Tapping the row body opens the order details with REQUEST_DELETE as request code, so the
		// fragment handles that result.
		holder.getView(R.id.click_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("ORDER_CODE", object.OrderCode);
				baseFragment.startActivityForResult(new Intent(SinglePaneActivity.buildIntent(getContext(), OrderDetailsFragment.class, bundle)), OrderConstants.REQUEST_DELETE);
			}
		});
		// An existing FirmOrderListAdapter is taken from the child list's tag, or a new one is
		// made and attached. It is then cleared and refilled, so a recycled row never keeps
		// another order's goods. A null OrderCommoditys leaves it empty.
		FirmOrderListAdapter adapter;
		if (list.getTag() == null) {
			adapter = new FirmOrderListAdapter(getContext());
			list.setAdapter(adapter);
		} else {
			adapter = (FirmOrderListAdapter) list.getTag();
		}
		adapter.clear();
		if (object.OrderCommoditys!=null) {
			adapter.addAll(object.OrderCommoditys);
		}
		user_phone.setText(MobileUtil.getHideMobile(object.ContactMobile));
		// Both numbers are colored by finding their first occurrence in the sentence. For example,
		// Quantity 3 and TotalPrice 25.5 give 共3件,合计25.5元, so the span for 3 covers index 1 to 2
		// and the span for 25.5 covers index 6 to 10.
		String value="共"+object.Quantity+"件,合计"+object.TotalPrice+"元";
		SpannableString ss=new SpannableString(value);
		ForegroundColorSpan fcs = new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color));
		int startIndex=value.indexOf(object.Quantity+"");
		int endIndex=value.indexOf(object.Quantity+"")+(object.Quantity+"").length();
		ss.setSpan(fcs, startIndex, endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		startIndex=value.indexOf(object.TotalPrice+"");
		endIndex=value.indexOf(object.TotalPrice+"")+(object.TotalPrice+"").length();
		ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		goods_total_price.setText(ss);
		// The right button is reset to the gray style first, and shown again, since a reused row
		// may come from a placed order, which hides it. Only status 1 switches it to the
		// highlighted style.
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.button_gray_backgroud);
		btn_right.setTextColor(getContext().getResources().getColor(R.color.unclick_color));
		// Status codes map to labels: 1 awaits payment, 5, 10, 15 and 20 are placed, 25 and 30 are
		// shipping, 35 to 45 are refund stages, 50 awaits comment and 55 is commented. Any other
		// code leaves the label and the left button as the reused view had them.
		int orderstatus=object.Status;
		if (orderstatus==1) {
			order_type.setText("待付款");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setBackgroundResource(R.drawable.button_white_backgroud);
			btn_right.setTextColor(getContext().getResources().getColor(R.color.main_color));
			btn_right.setText("付款下单");
		}else if (orderstatus==5||orderstatus==10||orderstatus==15||orderstatus==20) {
			order_type.setText("已下单");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setVisibility(View.INVISIBLE);
			btn_right.setText("联系师傅");
		}else if (orderstatus==25||orderstatus==30) {
			order_type.setText("发货中");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setText("联系师傅");
		}else if (orderstatus==50) {
			order_type.setText("待评价");
			btn_left.setVisibility(View.VISIBLE);
			btn_left.setText("评价");
			btn_right.setText("删除订单");
		}else if (orderstatus==55) {
			order_type.setText("已评价");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setText("删除订单");
		}else if (orderstatus==35) {
			order_type.setText("退款审核中");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setText("联系师傅");
		}else if (orderstatus==40) {
			order_type.setText("退款成功");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setText("删除订单");
		}else if (orderstatus==45) {
			order_type.setText("退款驳回");
			btn_left.setVisibility(View.INVISIBLE);
			btn_right.setText("删除订单");
		}

		// Listeners are set again on every bind so they capture this row's order and status. Only
		// status 50 makes the left button act.
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderstatus==50) {
					startCommentFragment(object);
				}
			}
		});

		// The right button follows the same status groups as its label. It pays for 1, deletes for
		// 40, 45, 50 and 55, and calls the contact number for 5 through 35.
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (orderstatus==1) {
					showPayDialog(object);
				}else if (orderstatus==45||orderstatus==40||orderstatus==50||orderstatus==55) {
					deleteOrder(object.OrderCode);
			}else if (orderstatus==5||orderstatus==10||orderstatus==15||orderstatus==20
					||orderstatus==25||orderstatus==30||orderstatus==35) {
					MobileUtil.call(object.ContactMobile, getContext());
			}
		}
		});

		ObreNixApp.loadUserIcon(user_icon);
	}

	/**
	 * 开始评论Fragment
	 */
	protected void startCommentFragment(BusinessUtil.JCOrderStruct object) {
		// The goods are copied into an ArrayList so they can go into the Bundle as a Serializable.
		// A null OrderCommoditys gives an empty list. The result of the comment screen comes back
		// with request code 111.
		Bundle bundle = new Bundle();
		ArrayList<BusinessUtil.JOrderCommoditys> value=new ArrayList<BusinessUtil.JOrderCommoditys>();
	for (int i = 0; object.OrderCommoditys != null && i < object.OrderCommoditys.length; i++) {
		value.add(object.OrderCommoditys[i]);
	}
		bundle.putSerializable("PARAM_JCOrderStruct",value);
		bundle.putString("ORDER_CODE", object.OrderCode);
		baseFragment.startActivityForResult(SinglePaneActivity.buildIntent(mContext, WriteCommentFragment.class, bundle),WriteCommentFragment.REQUEST_COMMENT);
	}

	/**
	 * onLogicCallback reads OrderCode from the hash it receives to find the row to drop, so that
	 * key is needed here. The progress shown here is hidden there.
	 */
	private void deleteOrder(String orderCode) {
		baseFragment.showProgress();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderCode", orderCode);
		params.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_DEL_ORDER, params);
	}



	/**
	 * Choice 1 pays through Alipay, passing ActualPrice as the amount text and the order code.
	 * Choice 2 does nothing. Choice 3 shows progress and asks OrderUtil to change the order's type
	 * to "2", passing this adapter along.
	 */
	private void showPayDialog(final BusinessUtil.JCOrderStruct object) {
		PayUtil.showPayDialog(getContext(), new PayUtil.OnPayTypeChooseListener() {

			@Override
			public void onTypeChoose(int index) {
				if (index==1) {
					if (aliPayManager == null) {
						initAliPayManager();
					}
					aliPayManager.pay("712外卖订单", "暂无订单详情", new StringBuilder().append(object.ActualPrice).toString(), object.OrderCode);
				} else if (index == 2) {
					
				} else if (index == 3) {
					baseFragment.showProgress();
					OrderUtil.changeOrderType(OrderListAdapter.this, object.OrderCode,"2");
				}
			}
		});
	}

	/**
	 * On success the order is removed by the code the listener reports. Failure and pending
	 * confirmation only show a toast, and onChecked does nothing.
	 */
	private void initAliPayManager() {
		aliPayManager = new AliPayManageer(baseFragment.getActivity(), new PayResultListener() {

			@Override
			public void onSucessed(String orderCode) {
				remove(orderCode);
				refreshNoDataTextView();
				Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailed() {
				Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onConfirmed() {
				Toast.makeText(getContext(), "支付确认中", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onChecked(boolean resultOK) {

			}
		});
	}

	/**
	 * Progress is hidden first for both outcomes. On success the row is removed inside
	 * runOnUiThread, so the list data changes on the UI thread; a code not in the list changes
	 * nothing. Only an order status update shows a success toast, and a failed state shows the
	 * returned message.
	 */
	@Override
	public void onLogicCallback(int cmd, final int state, final String message, long key, Object hash) {
		baseFragment.hideProgress();
		if (state==JavaLogic.STATE_SUCCESS_BUFF) {
			// On success, hash must be the HashMap that was sent, because it holds "OrderCode".
			final String orderCode = ((HashMap<String, String>) hash).get("OrderCode");
			final int index = getOrderIndex(orderCode);
			if (index!=-1) {
				baseFragment.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						remove(index);
						refreshNoDataTextView();
						if (Cmd.CMD_UPDATE_ORDER_STATUS==cmd) {
							Toast.makeText(getContext(), "操作成功", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}else {
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Linear search that returns the first row whose OrderCode equals the code, or -1. orderCode
	 * must not be null, because equals is called on it.
	 */
	private int getOrderIndex(String orderCode) {
		int index = -1;
		for (int i = 0; i < getCount(); i++) {
			BusinessUtil.JCOrderStruct struct = getItem(i);
			if (orderCode.equals(struct.OrderCode)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void remove(String orderCode) {
		// The index is passed on as is, including -1 when no row has the code.
		int index = getOrderIndex(orderCode);
		remove(index);
	}

	public void refreshNoDataTextView() {
		if (getCount() == 0) {
			noDataTextView.setVisibility(View.VISIBLE);
		} else {
			noDataTextView.setVisibility(View.GONE);
		}
	}
}
