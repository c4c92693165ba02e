/*
 * Serves as the base for screens that receive JavaLogic results and share the host activity's
 * title bar. When attached to a BaseActivity it keeps that activity and rebuilds the title bar on
 * attach and whenever the menu becomes visible, passing a cleared bar to setupTitleBar(TitleBar)
 * for subclasses to fill. Results reach onLogicCallback: getObjectByParam2 prepares data on the
 * calling thread, then logicCallback runs on the UI thread. It also manages one progress dialog
 * and removes itself as a JavaLogic listener in onDestroy.
 */
package com.cn.obrenix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cn.obrenix.ui.widget.ProgressDialogUtil;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.CUtil;
import com.tormeZa.JavaLogic;

public abstract class BaseFragment extends com.tortalor.engine.core.extra.BaseFragment
	implements JavaLogic.ILogicListener{

	private BaseActivity baseActivity;
	/**
	 * Stays null until setMenuVisibility is first called, and onAttach treats null as visible.
	 */
	private Boolean menuVisible;
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			reciveMessage(msg);
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	protected void reciveMessage(Message msg) {
		
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		if(activity instanceof BaseActivity)
		{
			this.baseActivity = (BaseActivity)activity;
		}
		
		if(menuVisible==null || menuVisible)
		{
			setupTitleBar();
		}
	}
	
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		
		// The line assigns the new value and then tests it, so the title bar is rebuilt only when
		// the fragment becomes visible.
		if(this.menuVisible=menuVisible)
		{
			setupTitleBar();
		}
	}
	
	public void setupTitleBar()
	{
		TitleBar titleBar = getTitleBar();
		if(titleBar!=null)
		{
			setupTitleBar(titleBar.clear());
		}
	}
	
	protected void setupTitleBar(TitleBar titleBar){
		
	}
	
	public final TitleBar getTitleBar()
	{
		// Returns null before attach or when the host is not a BaseActivity, so callers must check
		// for null.
		return baseActivity!=null?baseActivity.getTitleBar():null;
	}

	public final BaseActivity getBaseActivity() {
		return baseActivity;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		JavaLogic.nativeRemoveListener(this);
	}
	
	// 封装好的progress
	ProgressDialog progress;

	public ProgressDialog showProgress() {
		// A dialog that is still showing is reused, so repeated calls do not stack dialogs.
		if (progress != null && progress.isShowing()) {
			return progress;
		}
		progress = ProgressDialogUtil.showDefaultProgressDialog(getBaseActivity());
		return progress;
	}

	public void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			// The field is cleared so the next showProgress creates a fresh dialog.
			progress = null;
		}
	}
	
	@Override
	public void onLogicCallback(final int cmd, final int state, final String message, final long key, final Object hash) {
		if(state!=JavaLogic.STATE_SUCCESS_BUFF)
		{
			CUtil.CLog("请求失败时回调UI "+"onLogicCallback:"+cmd+",state:"+state+",hash:"+hash);
		}
		// This runs on the caller's thread before the hop to the UI thread, so subclass overrides
		// must not touch views.
		final Object data = getObjectByParam2(cmd, key);
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				logicCallback(cmd, state, message, key, hash,data);
			}
		});
	}
	
	protected Object getObjectByParam2(int cmd, long key) {
		return null;
	}
	
	public abstract void logicCallback(int cmd, int state, String message, long key, Object hash,final Object data);
	
	
	

}
