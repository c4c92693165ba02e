/*
 * Edits one delivery address, either adding a new one or changing an existing one, chosen by the
 * "type" extra of the hosting activity's intent. In change mode, onViewCreated prefills the three
 * fields and keeps the address code from the extras. The title bar's save action runs vilidate,
 * and only if it passes does saveAdress send an add or update command to JavaLogic and show
 * progress. logicCallback hides the progress, then either returns RESULT_OK and closes or shows
 * the returned message.
 */
package com.cn.obrenix.ui.module.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.constants.AdressConstants;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.MobileUtil;

import java.util.HashMap;

public class AdressCreateFragment extends BaseFragment{

	@InjectView(id=R.id.adress) EditText adress;
	@InjectView(id=R.id.name) EditText name;
	@InjectView(id=R.id.phone) EditText phone;
	
	int type;//1:增加收货地址，2为修改收货地址
	/**
	 * This is set only in change mode, from the "code" extra, and saveAdress sends it as
	 * AddressCode so the update targets that address.
	 */
	String adressCode = null;
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_adress_fragement, null);
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		TextView save = new TextView(getContext());
		save.setTextSize(14);
		save.setTextColor(Color.WHITE);
		save.setText("保存");
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(vilidate()){
					saveAdress();
				}
			}
		});
		
		String title = "新增收货地址";
		// This reads the same "type" extra as onViewCreated with the same create default, so the
		// title and the save behaviour agree.
		if(getActivity().getIntent().getExtras().getInt("type", AdressConstants.TYPE_CREATE) == AdressConstants.TYPE_FIX)
			title = "修改收货地址";
		titleBar.setTitle(title)
		.setDisplayUpEnabled(true)
		.addAction(save);
	}

	/**
	 * Checks run in order and only the first failing one shows a toast. For example, a filled
	 * name, a valid phone and a 9-character address pass the first four checks and fail the length
	 * test, so the method returns false.
	 */
	protected boolean vilidate() {
		boolean ret = false;
		if(TextUtils.isEmpty(name.getText().toString())){
			Toast.makeText(getContext(), "请输入收货人姓名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phone.getText().toString())){
			Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(adress.getText().toString())){
			Toast.makeText(getContext(), "请输入收货人地址", Toast.LENGTH_SHORT).show();
		}else if(!MobileUtil.isMobileNO(phone.getText().toString())){
			Toast.makeText(getContext(), "请输入11位手机号", Toast.LENGTH_SHORT).show();
		}else if(adress.getText().toString().length() < 10){
			Toast.makeText(getContext(), "请输入正确地址", Toast.LENGTH_SHORT).show();
		}else{
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getActivity().getIntent().getExtras();
		// Without "type" the screen adds an address, as its title says.
		type = bundle.getInt("type", AdressConstants.TYPE_CREATE);
		if(type == AdressConstants.TYPE_FIX){
			adress.setText(bundle.getString("adress"));
			phone.setText(bundle.getString("mobile"));
			name.setText(bundle.getString("name"));
			adressCode = bundle.getString("code");
		}
	}
	
	protected void saveAdress() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("UserName", name.getText().toString());
		param.put("Mobile", phone.getText().toString());
		param.put("Address", adress.getText().toString());
		param.put("Detail", "");
		param.put("UserCode", JavaLogic.nativeGetUserInfo().UserCode);
		
		// Both commands carry the same five parameters, and only the update also carries
		// AddressCode.
		if(type == AdressConstants.TYPE_CREATE){
			JavaLogic.nativeExecuseCmd(AdressCreateFragment.this, Cmd.CMD_ADD_ADDRESS, param);
		}else if(type == AdressConstants.TYPE_FIX){
			param.put("AddressCode", adressCode);
			JavaLogic.nativeExecuseCmd(AdressCreateFragment.this, Cmd.CMD_UPDATE_ADDRESS, param);
		}
		
		showProgress();
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		// The reply is not filtered by cmd, so add and update replies are handled alike. On
		// success the caller receives RESULT_OK, which the address list screen uses as its cue to
		// search again.
		hideProgress();
		if(state == JavaLogic.STATE_SUCCESS_BUFF){
			getActivity().setResult(Activity.RESULT_OK);
			finish();
		}else{
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}
}
