/*
 * Runs the SMS-code step of registering (type 1) or of finding a password (any other type). Both
 * buttons first check the mobile field. "Get code" sends a send-code command, and "next" sends the
 * number and code for validation. The single logicCallback hides the progress indicator and then
 * shows the error, opens the password screen after validation, or confirms the code was sent. When
 * a later screen returns RESULT_OK, this screen passes the result on and closes.
 */
package com.cn.obrenix.ui.module.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.widget.TitleBar;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.MobileUtil;

import java.util.HashMap;

/**
 * 短信验证码: register (type 1) or find the password (type 3). The mobile number gets an SMS
 * code; once it checks out, the password screen follows.
 */
public class SmsCodeFragment extends BaseFragment implements View.OnClickListener {

	@InjectView(id = R.id.username)
	EditText mobile;
	@InjectView(id = R.id.sms_code)
	EditText smsCode;
	@InjectView(id = R.id.get_sms_code)
	Button getSmsCode;
	@InjectView(id = R.id.next)
	Button next;

	/**
	 * LoginActivity closes when this returns RESULT_OK for request 1.
	 */
	static void startSmsCodeActivity(Activity activity, int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		// SinglePaneActivity hosts this fragment with the bundle as its arguments, so getType can
		// read "type" back.
		activity.startActivityForResult(SinglePaneActivity.buildIntent(activity, SmsCodeFragment.class, bundle), 1);
	}

	private int getType() {
		// Arguments exist only when the fragment was started through startSmsCodeActivity, which
		// always puts "type".
		return getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sms_code_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getSmsCode.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		// Any type other than 1 gets the find-password title, so type 3 and unknown types look the
		// same.
		titleBar.setTitle(getType() == 1 ? "注册" : "找回密码").setDisplayUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		// Both buttons need a valid number, so the number is checked before either action is
		// chosen.
		String number = mobile.getText().toString().trim();
		if (!MobileUtil.isMobileNO(number)) {
			Toast.makeText(getContext(), "请输入11位手机号", Toast.LENGTH_LONG).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", number);
		if (v == getSmsCode) {
			showProgress();
			// Type 1 uses the register variant of the send-code command, and every other type uses
			// the plain one.
			JavaLogic.nativeExecuseCmd(this, getType() == 1 ? Cmd.CMD_REGISTER_SND_CHECK_CODE : Cmd.CMD_SND_CHECK_CODE, params);
		} else if (v == next) {
			String code = smsCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_LONG).show();
				return;
			}
			// Validation sends Mobile and CheckCode together in one request.
			params.put("CheckCode", code);
			showProgress();
			JavaLogic.nativeExecuseCmd(this, Cmd.CMD_VALIDATE_CHECK_CODE, params);
		}
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		// Every callback ends one request, so progress is hidden before any branch, including
		// failures.
		hideProgress();
		if (state != JavaLogic.STATE_SUCCESS_BUFF) {
			Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
		} else if (cmd == Cmd.CMD_VALIDATE_CHECK_CODE) {
			// Takes the mobile number from hash, cast to a String map, instead of reading the text
			// field again.
			PasswordFragment.startPasswordFragment(this, getType(), ((HashMap<String, String>) hash).get("Mobile"));
		} else {
			// Any other successful command here can only be a send-code request, so it confirms
			// the code went out.
			Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result whose request code equals this screen's type counts. It is passed up
		// through setResult so the activity that started this screen sees RESULT_OK too.
		if (requestCode == getType() && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
