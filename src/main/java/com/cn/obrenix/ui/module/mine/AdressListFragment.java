/*
 * Shows the user's delivery addresses in a list with no pull-to-refresh, load-more or header
 * views. setupView fills the adapter from JavaLogic's cached address list and asks the backend
 * only when that cache is empty. Each successful reply to CMD_SEARCH_ADDRESS_LIST refills the
 * adapter from the cache. The title bar's add action opens AdressCreateFragment for a result, and
 * a RESULT_OK return triggers a fresh search.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.obrenix.constants.AdressConstants;
import com.cn.obrenix.ui.adapter.AdressListAdapter;
import com.cn.obrenix.ui.extra.BaseListFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;

import java.util.HashMap;
import java.util.List;

public class AdressListFragment extends BaseListFragment{

	/**
	 * This is assigned in createAdapter and used by setupView, logicCallback and onDestroy, so it
	 * is usable only after createAdapter has run.
	 */
	AdressListAdapter mAdapter;
	boolean isDispalyEdit = true;
	
	@Override
	public void onDestroy() {
		// The adapter is unregistered from JavaLogic before the fragment goes away.
		JavaLogic.nativeRemoveListener(mAdapter);
		super.onDestroy();
	}
	
	@Override
	public BaseListFragment.Implement implement() {
		return new BaseListFragment.Implement() {
			
			@Override
			public RefreshListView.OnRefreshListener createOnfreshListener() {
				return null;
			}
			
			@Override
			public RefreshListView.OnLoadMoreListener createOnLoadMoreListener() {
				return null;
			}
			
			@Override
			public List<View> createListHeaderView() {
				return null;
			}
			
			@Override
			public ListAdapter createAdapter() {
				mAdapter = new AdressListAdapter(AdressListFragment.this);
				return mAdapter;
			}
		};
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		TextView action = new TextView(getContext());
		action.setTextSize(14);
		action.setTextColor(Color.WHITE);
		action.setText("新增");
		action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", AdressConstants.TYPE_CREATE);
				startActivityForResult(SinglePaneActivity.buildIntent(getContext(), AdressCreateFragment.class, bundle), AdressConstants.REQUEST_CREATE_ADRESS_CODE);
			}
		});
		
		titleBar.setTitle("收货地址")
		.setDisplayUpEnabled(true)
		.addAction(action);
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		initData();
		mAdapter.setDisplayEdit(isDispalyEdit);
		
		BusinessUtil.JDetailAddress[] addresss = JavaLogic.nativeGetAddressList();
		if(addresss != null && addresss.length > 0){
			mAdapter.addAll(addresss);
		}else{
			getAdress(false);
		}
	}
	
	private void initData() {
		// The "edit" extra decides whether the adapter shows edit controls, and without the extra
		// they are shown.
		isDispalyEdit = getActivity().getIntent().getExtras().getBoolean("edit", true);
	}
	
	public void getAdress(boolean isSelect){
		BusinessUtil.JUserInfo user = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserCode", user.UserCode);
		// The flag travels with the request and comes back as the callback's hash. True sends "1",
		// which makes a successful non-empty reply finish with RESULT_OK; false sends "2", which
		// only refreshes the list.
		params.put("isSelect", isSelect ? "1" : "2");
		JavaLogic.nativeExecuseCmd(AdressListFragment.this, Cmd.CMD_SEARCH_ADDRESS_LIST, params);
		showProgress();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			getAdress(false);
		}
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		hideProgress();
		@SuppressWarnings("unchecked")
		HashMap<String, String> params = (HashMap<String, String>)hash;
		String isSelect = params.get("isSelect");
		if(cmd == Cmd.CMD_SEARCH_ADDRESS_LIST && state == JavaLogic.STATE_SUCCESS_BUFF){
			BusinessUtil.JDetailAddress[] addresss = JavaLogic.nativeGetAddressList();
			if(addresss != null && addresss.length > 0){
				// Clearing before addAll replaces the shown rows rather than appending the new
				// list to the old one.
				mAdapter.clear();
				mAdapter.addAll(addresss);
				if("1".equals(isSelect)){
					getActivity().setResult(Activity.RESULT_OK);
					finish();
				}
			}else{
				// An empty or null result still clears the list, so stale rows are not left on
				// screen.
				mAdapter.clear();
			}
		}
	}
}
