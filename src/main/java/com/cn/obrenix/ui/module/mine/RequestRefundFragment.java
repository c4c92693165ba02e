/*
 * Lets the user ask for a full refund of an order. The refundable amount ("price") and the order
 * code ("ORDER_CODE") come from the activity's intent extras. The submit button first checks that
 * a reason was typed. It then sends the reason, the amount, the order code and the user's code and
 * name as one refund command. On success the activity result becomes RESULT_OK and the page
 * closes; on failure the server message is shown and the form stays open for another try.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.HashMap;

/**
 * 申请退款页面
 * 
 */
public class RequestRefundFragment extends BaseFragment{
	
	@InjectView(id = R.id.submit)
	Button submit;
	
	@InjectView(id = R.id.price)
	TextView price;
	@InjectView(id = R.id.refund_edit)
	EditText edit;
	
	String money;
	String orderCode;

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		hideProgress();
		if (cmd == Cmd.CMD_CREATE_ORDER_REFUND_PAY) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				Toast.makeText(getContext(), "申请成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the screen that started this one that a refund request was
				// filed.
				getActivity().setResult(Activity.RESULT_OK);
				finish();
			} else
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.request_refund_fragment, null);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		setUpView();
	}
	
	private void initData(){
		money = getActivity().getIntent().getExtras().getString("price");
		orderCode = getActivity().getIntent().getExtras().getString("ORDER_CODE");
	}
	
	private void setUpView(){
		// Shows the whole amount from the extras, and the same string is sent unchanged, so the
		// user cannot ask for part of it.
		price.setText("可退"+money+"元 （全部退还）");
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(invilidate()){
					showProgress();
					sendRefundTask();
				}
			}
		});
	}
	
	/**
	 * Returns true only when the reason field is not empty; text of spaces alone counts as filled
	 * in, since TextUtils.isEmpty checks only for null or zero length.
	 */
	protected boolean invilidate(){
		boolean valid = false;
		if(TextUtils.isEmpty(edit.getText().toString()))
			Toast.makeText(getContext(), "请输入退款原因", Toast.LENGTH_SHORT).show();
		else 
			valid = true;
		return valid;
	}
	
	/**
	 * 初始化并设置titlebar
	 * */
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setDisplayUpEnabled(true).setTitle("申请退款");
	}
	
	public void sendRefundTask(){
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("UserCode", info.UserCode);
		map.put("UserName", info.UserName);
		map.put("ReturnReson", getReason());
		// The amount goes out exactly as it arrived in the extras, and it is null if the "price"
		// extra was missing.
		map.put("RefundPayMoney", money);
		map.put("OrderCode", orderCode);
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_CREATE_ORDER_REFUND_PAY, map);
		showProgress();
	}
	
	private String getReason(){
		return edit.getText().toString();
	}

}
