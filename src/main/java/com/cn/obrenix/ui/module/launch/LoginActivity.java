/*
 * Logs a user in by phone number and password, and opens SMS-code screens for registration or
 * password recovery. Input is checked locally first; only then is a login command sent through
 * JavaLogic, with a progress dialog shown until onLogicCallback returns. On success the
 * credentials are stored in shared preferences, LoginStatueManager is notified on the UI thread,
 * and the activity closes. On failure the returned message is shown in a toast. The listener is
 * removed in onDestroy.
 */
package com.cn.obrenix.ui.module.launch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseActivity;
import com.cn.obrenix.ui.widget.ProgressDialogUtil;
import com.cn.obrenix.util.LoginStatueManager;
import com.cn.obrenix.util.SharedPreferencesUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.util.MobileUtil;
import com.tortalor.engine.util.ValidateUtil;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, JavaLogic.ILogicListener {

	EditText userName, password;
	/**
	 * Kept so the callback can dismiss it, then set to null so a later callback does not dismiss
	 * it again.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		getTitleBar().setTitle("登陆").setDisplayUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login:
			if (validateLogin(userName.getText().toString(), password.getText().toString())) {
				login(userName.getText().toString(), password.getText().toString());
			}
			break;
		case R.id.find_password:
			// The second argument tells the find-password flow (3) apart from registration (1).
			SmsCodeFragment.startSmsCodeActivity(LoginActivity.this, 3);
			break;
		case R.id.register:
			SmsCodeFragment.startSmsCodeActivity(LoginActivity.this, 1);
			break;
		}
	}

	/**
	 * 验证账号密码是否符合登录要求
	 */
	private boolean validateLogin(String name, String password) {

		// Checks run in order and stop at the first failure, so only one toast is shown.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getBaseContext(), "手机号不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!MobileUtil.isMobileNO(name)) {
			Toast.makeText(getBaseContext(), "请输入11位手机号", Toast.LENGTH_LONG).show();
			return false;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(getBaseContext(), "密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		// Length must be 6 to 16 inclusive, so a 5-character or 17-character value is refused. Any
		// value ValidateUtil flags for special characters is refused too.
		if (!(password.length() >= 6 && password.length() <= 16)
				|| ValidateUtil.isContainSpecialCharacters(password)) {
			Toast.makeText(getBaseContext(), "密码由6-16位字母和数字组成", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 登录操作
	 */
	private void login(String userName, String password) {
		dialog = ProgressDialogUtil.showDefaultProgressDialog(this);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("LoginName", userName);
		param.put("LoginPwd", password);
		param.put("Type", "3");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_LOGIN, param);
	}

	@Override
	public void onLogicCallback(int cmd, int state, final String message, long key, Object hash) {
		// Name and password are read back from the request map echoed by the callback, so the
		// saved values are exactly the ones that were sent.
		final String name = ((HashMap<String, String>) hash).get("LoginName");
		final String pwd = ((HashMap<String, String>) hash).get("LoginPwd");
		// The dialog is dismissed for any command, before cmd is checked.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (cmd == Cmd.CMD_LOGIN) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				SharedPreferencesUtil.saveData(getApplicationContext(), "user_name", name);
				SharedPreferencesUtil.saveData(getApplicationContext(), "user_pwd", pwd);
				// Both branches post their UI work with runOnUiThread, so neither depends on which
				// thread delivers the callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LoginStatueManager.finishLogin();
					}

				});
				finish();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply to request code 1 closes the login screen as well.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from JavaLogic so that no callback reaches a destroyed activity.
		JavaLogic.nativeRemoveListener(this);
	}
}
