/*
 * Collects free-text feedback, shows its length as the user types, and submits it with
 * CMD_ADD_FEED_BACK from the title-bar confirm action. A progress indicator covers the request.
 * logicCallback closes the screen on success or shows the server message on failure.
 */
package com.cn.obrenix.ui.module.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.HashMap;

public class FeedbackFragment extends BaseFragment{
	@InjectView(id = R.id.text_hint)
	TextView count;
	@InjectView(id = R.id.edit)
	EditText edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.feedback_fragment, null);
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		TextView right = new TextView(getContext());
		right.setTextSize(14);
		right.setTextColor(Color.WHITE);
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
		titleBar
		.setDisplayUpEnabled(true)
		.setTitle("意见反馈")
		.addAction(right);
	}
	
	protected void sendFeedback() {
		// Only a zero-length text is refused; text made only of spaces passes and is sent.
		if(TextUtils.isEmpty(edit.getText().toString())) {
			Toast.makeText(getContext(), "反馈内容为空", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress();
		// The user code and name come from JavaLogic at send time, and Type is always "1".
		BusinessUtil.JUserInfo info = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("UserCode", info.UserCode);
		param.put("UserName", info.UserName);
		param.put("Detail", edit.getText().toString());
		param.put("Type", "1");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_ADD_FEED_BACK, param);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}
	
	private void setupView() {
		// The counter is updated only after each change, from the full text.
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Here count is the TextView field, because the int parameter named count belongs
				// only to onTextChanged. The length is in UTF-16 units, so one character outside
				// the basic plane counts as 2.
				count.setText(s.toString().length()+"");
			}
		});
	}

	@Override
	public void logicCallback(int cmd, int state, String message,
			long key, Object hash, Object data) {
		// Progress is hidden for any command, before the command is checked.
		hideProgress();
		if(cmd == Cmd.CMD_ADD_FEED_BACK) {
			if(state == JavaLogic.STATE_SUCCESS_BUFF) {
				Toast.makeText(getContext(), "反馈成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
