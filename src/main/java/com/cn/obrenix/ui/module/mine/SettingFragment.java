/*
 * Settings screen with four list items and a logout button. Every item routes to one onClick,
 * which tells them apart by comparing the clicked view. About and feedback open in
 * SinglePaneActivity, and change password goes through PasswordFragment. Logout clears the saved
 * credentials and the native session. Version update sends a version check with the installed
 * version code. getObjectByParam2 maps the reply key to a version struct, and logicCallback hands
 * that struct to showVersionDialog, which chooses between an up-to-date dialog and a download
 * offer.
 */
package com.cn.obrenix.ui.module.mine;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.launch.PasswordFragment;
import com.cn.obrenix.ui.widget.CommonItem;
import com.cn.obrenix.ui.widget.TitleBar;
import com.cn.obrenix.util.LoginStatueManager;
import com.cn.obrenix.util.SharedPreferencesUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.AndroidUtil;

import java.util.HashMap;

public class SettingFragment extends BaseFragment implements View.OnClickListener{
	@InjectView(id = R.id.about)
	CommonItem about;
	@InjectView(id = R.id.update)
	CommonItem update;
	@InjectView(id = R.id.change_password)
	CommonItem changePassword;
	@InjectView(id = R.id.exit_login)
	Button exit;
	
	@InjectView(id = R.id.feedback)
	CommonItem feedback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setting_fragment, null);
		return root;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}

	/**
	 * Each CommonItem gets an icon in its left view, which has to be made visible explicitly, plus
	 * its label text.
	 */
	private void setupView(){
		about.left.setBackgroundResource(R.drawable.icon_setting_about);
		about.left.setVisibility(View.VISIBLE);
		about.text.setText("关于我们");
		
		update.left.setBackgroundResource(R.drawable.icon_setting_update);
		update.left.setVisibility(View.VISIBLE);
		update.text.setText("版本更新");
		
		feedback.left.setBackgroundResource(R.drawable.icon_setting_feedback);
		feedback.left.setVisibility(View.VISIBLE);
		feedback.text.setText("意见反馈");
		
		changePassword.left.setBackgroundResource(R.drawable.icon_setting_changepassword);
		changePassword.left.setVisibility(View.VISIBLE);
		changePassword.text.setText("修改密码");
		
		about.setOnClickListener(this);
		update.setOnClickListener(this);
		feedback.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		exit.setOnClickListener(this);
	}
	
	/**
	 * 初始化并设置titlebar
	 * */
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		titleBar.setTitle("设置");
		titleBar.setDisplayUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// Comparing references works because each field is the exact view this listener was
		// registered on.
		if (v == about) {
			startActivity(SinglePaneActivity.buildIntent(getContext(),
					AboutFragment.class, null));
		}else if(v == feedback){
			startActivity(SinglePaneActivity.buildIntent(getContext(),
					FeedbackFragment.class, null));
		}else if(v == changePassword){
			PasswordFragment.startPasswordFragment(this, 2, "");
		}else if(v == update){
			checkUpdate();
		}else if(v == exit){
			exit();
		}
	}
	
	/**
	 * Order of steps: blank out the stored name and password, end the native session, let
	 * LoginStatueManager finish the logout, then close this page.
	 */
	private void exit(){
		SharedPreferencesUtil.saveData(getContext(), "user_name", "");
		SharedPreferencesUtil.saveData(getContext(), "user_pwd", "");
		JavaLogic.nativeLogout();
        LoginStatueManager.finishLogout();
		finish();
	}
	
	private void checkUpdate(){
		showProgress();
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the installed version code as a string so the server reply can be compared against
		// it in showVersionDialog.
		map.put("VersionNum", String.valueOf(AndroidUtil.getVersionCode(getContext())));
		map.put("PlatForm", "1");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_VERSION_CHECK, map);
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		hideProgress();
		if (cmd == Cmd.CMD_VERSION_CHECK && state == JavaLogic.STATE_SUCCESS_BUFF) {
			BusinessUtil.JVersionStruct ver = null;
			// A successful reply can still carry null data, and then no dialog appears and nothing
			// is reported.
			if(data != null){
				// Throws ClassCastException if data is not a JVersionStruct.
				ver = (BusinessUtil.JVersionStruct) data;
			}
			if (ver != null) 
				showVersionDialog(ver);
		}else
			Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	private void showVersionDialog(final BusinessUtil.JVersionStruct ver){
		int curVersionCode = AndroidUtil.getVersionCode(getContext());
		final Dialog dialog = new Dialog(getContext(), R.style.dialog_alert);
		View view;
		// parseInt throws NumberFormatException unless VersionNum is an integer string. Example:
		// with installed code 12, a server value of "12" gives the up-to-date dialog, while "13"
		// gives the download dialog.
		if(curVersionCode>=Integer.parseInt(ver.VersionNum)){
			view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_latest_version, null);
			view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The up-to-date dialog has only a confirm button, which just closes it.
					dialog.dismiss();
				}
			});
		}else{
			view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update, null);
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ACTION_VIEW intent hands ver.Path to whatever app handles that URI, for
					// example a browser for a web address.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri contentUrl = Uri.parse(ver.Path);
					intent.setData(contentUrl);
					startActivity(intent);
					// Closes the dialog after the view intent is started, so going back does not
					// show it again.
					dialog.cancel();
				}
			});
		}
		dialog.setContentView(view);
		dialog.show();
	}
	
	@Override
	protected Object getObjectByParam2(int cmd, long key) {
		// Other commands return null here instead of the base class result, so their data reaches
		// logicCallback as null.
		if (cmd == Cmd.CMD_VERSION_CHECK)
			return JavaLogic.nativeGetVersionObj(key);
		else
			return null;
	}
}
