/*
 * Lets the user change their nickname. The field starts with the current name from JavaLogic's
 * user info. The title bar's save action checks the text, sends CMD_UPDATE_USER_NAME with the user
 * code and new name, and hides the keyboard. logicCallback reacts only to that command, hiding
 * progress and then closing with RESULT_OK or showing the returned message.
 */
package com.cn.obrenix.ui.module.mine;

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
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.AndroidUtil;

import java.util.HashMap;

/**
 * @category 修改昵称
 */
public class ChangeNicknameFragment extends BaseFragment{

	public static final int REQUEST_CHANGE_NICKNAME = 1;	// 修改昵称
	
	@InjectView(id=R.id.username)
	EditText edit;
	
	@Override
	public void logicCallback(int cmd, int state, String message, long key,
			Object hash, Object data) {
		// Replies to other commands are ignored, so only this reply hides the progress shown by
		// sendChangeNickNameTask.
		if(cmd == Cmd.CMD_UPDATE_USER_NAME){
			hideProgress();
			if(state == JavaLogic.STATE_SUCCESS_BUFF){
				getActivity().setResult(Activity.RESULT_OK);
				finish();
			}else{
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.change_nickname_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BusinessUtil.JUserInfo user = JavaLogic.nativeGetUserInfo();
		edit.setText(user.UserName);
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		TextView action = new TextView(getContext());
		action.setTextSize(14);
		action.setTextColor(Color.WHITE);
		action.setText("保存");
		action.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nickname = edit.getText().toString();
				// The request is sent only when invilidate returns true, which despite its name
				// means the nickname passed the check.
				if(invilidate(nickname)){
					sendChangeNickNameTask(nickname);
					AndroidUtil.hideSoftInput(edit, getContext());
				}
			}
		});
		
		titleBar.setTitle("修改昵称")
		.setDisplayUpEnabled(true)
		.addAction(action);
	}

	/**
	 * 本地校验昵称
	 * @param nickname 被校验的昵称
	 */
	protected boolean invilidate(String nickname) {
		boolean ret = false;
		// TextUtils.isEmpty rejects only null or zero-length text, so a nickname made of spaces
		// passes this check.
		if(TextUtils.isEmpty(nickname)){
			Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else{
			ret = true;
		}
		return ret;
	}

	/**
	 * 发送修改昵称的任务
	 * @param nickname 被修改的昵称
	 */
	protected void sendChangeNickNameTask(String nickname) {
		// Progress is shown before the command is dispatched, and logicCallback hides it when the
		// update reply arrives.
		showProgress();
		BusinessUtil.JUserInfo user = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> param = new HashMap<String, String>();
		// The user code identifies whose name changes, and it is read from JavaLogic afresh on
		// each save.
		param.put("UserCode", user.UserCode);
		param.put("UserName", nickname);
		JavaLogic.nativeExecuseCmd(ChangeNicknameFragment.this, Cmd.CMD_UPDATE_USER_NAME, param);
	}
}
