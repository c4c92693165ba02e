/*
 * Shows the refund record of one order. startRefundDetailFragment puts the order code into the
 * extras under "ORDER_CODE", and onViewCreated reads it and sends a refund-info query with the
 * logged-in user's code. getObjectByParam2 turns the reply's native key into the struct, and
 * logicCallback copies that struct into the text views. If the reply fails, the page closes.
 */
package com.cn.obrenix.ui.module.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.HashMap;

/**
 * 退款详情页面
 * 
 */
public class RefundDetailFragment extends BaseFragment{

	@InjectView(id = R.id.status)
	TextView status;
	@InjectView(id = R.id.time)
	TextView time;
	@InjectView(id = R.id.price)
	TextView price;
	@InjectView(id = R.id.reason)
	TextView reason;
	@InjectView(id = R.id.code)
	TextView code;
	@InjectView(id = R.id.explain)
	TextView explain;

	String orderCode;
	/**
	 * Holds the struct from the last successful reply; it stays null until one arrives.
	 */
	BusinessUtil.JOrderRefundPayStruct info;

	/**
	 * Runs after every reply. Any command other than 81, or a failed 81, shows the message and
	 * closes the page. A successful reply whose data is not a refund struct leaves the view
	 * unfilled.
	 */
	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		hideProgress();
		if (cmd == Cmd.CMD_SEARCH_REFUND_PAY_INFO && state == JavaLogic.STATE_SUCCESS_BUFF) {
			if (data instanceof BusinessUtil.JOrderRefundPayStruct) {
				info = (BusinessUtil.JOrderRefundPayStruct) data;
				setupView(info);
			}
		} else {
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void setupView(BusinessUtil.JOrderRefundPayStruct info) {
		if (info != null) {
			// Only this status value writes a status label, so any other status leaves the view as
			// the layout sets it.
			if (info.Status == 35){
				status.setText("退款审核中");
			}
			time.setText(info.CreateDateTime);
			// Appending "" gives the amount's string form for the text view.
			price.setText(info.RefundPayMoney+"");
			reason.setText(info.ReturnReson);
			code.setText(info.RefundPayCode);
			explain.setText(info.DealDetail);
		}
	}

	/**
	 * For command 81 the native handle key becomes the refund struct that logicCallback
	 * receives as data. Other commands go to the base class.
	 */
	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		if (cmd == Cmd.CMD_SEARCH_REFUND_PAY_INFO) {
			return JavaLogic.nativeGetOrderRefundPayInfoByPoint(key);
		} else
			return super.getObjectByParam2(cmd, key);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.refund_detail_fragment, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		// initData has to run first because the request sends orderCode.
		sendGetRefunDetailTask();
	}
	
	private void initData(){
		// Throws if the activity has no extras; startRefundDetailFragment always supplies a
		// bundle.
		orderCode = getActivity().getIntent().getExtras().getString("ORDER_CODE");
	}
	
	public static void startRefundDetailFragment(Context context,String code) {
		final Bundle args = new Bundle();
		args.putString("ORDER_CODE", code);
		// The fragment runs inside SinglePaneActivity, which is why initData reads the activity's
		// intent rather than fragment arguments.
		context.startActivity(SinglePaneActivity.buildIntent(context,
				RefundDetailFragment.class, args));
	}
	
	private void sendGetRefunDetailTask(){
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>();
		// Dereferences the native user info without a check, so a user must be logged in before
		// this page opens.
		map.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		map.put("OrderCode", orderCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_SEARCH_REFUND_PAY_INFO, map);
	};

	/**
	 * 初始化并设置titlebar
	 * */
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setTitle("退款详情").setDisplayUpEnabled(true);
	}

}
