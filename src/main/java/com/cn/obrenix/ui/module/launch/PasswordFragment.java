/*
 * Collects and checks a new password, then sends one of three account commands chosen by the
 * "type" extra. Type 1 registers the mobile number, type 2 changes the password and needs the old
 * one, and type 3 resets the password for the mobile number. startPasswordFragment opens this in a
 * SinglePaneActivity for a result, using the type as request code. On success logicCallback sets
 * RESULT_OK and closes, so the caller's onActivityResult can react; on failure it shows the
 * message in a toast.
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
import com.tormeZa.BusinessUtil;
import com.tormeZa.Cmd;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.core.annotation.InjectView;
import com.tortalor.engine.util.AndroidUtil;
import com.tortalor.engine.util.Md5Util;
import com.tortalor.engine.util.ValidateUtil;

import java.util.HashMap;

public class PasswordFragment extends BaseFragment {

	@InjectView(id = R.id.old_password)
	EditText oldPassword;
	@InjectView(id = R.id.password)
	EditText password;
	@InjectView(id = R.id.re_password)
	EditText rePassword;
	@InjectView(id = R.id.submit)
	Button submit;

	/**
	 * Extras key for the mobile number; the click handler reads the literal "mobile", which has
	 * the same value.
	 */
	public static final String PARAM_MOBILE = "mobile";

	/**
	 * -1 means not yet read; getType reads the value from the activity extras once and caches it.
	 */
	int type = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.password_activity, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupView();
	}

	public int getType() {
		if (type == -1) {
			// Requires the host intent to carry extras. If "type" is absent, getInt returns 0,
			// which matches no branch.
			type = getActivity().getIntent().getExtras().getInt("type");
		}
		return type;
	}

	private void setupView() {
		// The old-password field shows only for type 2, which is also the only type whose
		// validation requires it.
		if (getType() == 2) {
			oldPassword.setVisibility(View.VISIBLE);
		}
		if (getType() == 1) {
			password.setHint("请输入密码");
		} else {
			password.setHint("请输入新密码");
		}
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means surrounding spaces neither count toward the length limit nor
				// affect the match check.
				String oldpass = oldPassword.getText().toString().trim();
				String pass = password.getText().toString().trim();
				String repass = rePassword.getText().toString().trim();
				String mobile = getActivity().getIntent().getExtras().getString("mobile");
				AndroidUtil.hideSoftInput(password, getContext());
				if (invilidatet(oldpass, pass, repass)) {
					// Progress shows only after validation passes; logicCallback hides it for any
					// command.
					showProgress();
					if (getType() == 1) {
						sendCreateUserTask(pass, mobile);
					} else if (getType() == 3) {
						sendForgetPasswordTask(pass, mobile);
					} else if (getType() == 2) {
						sendChangePasswordTask(oldpass, pass);
					}
				}
			}
		});

	}

	protected void sendChangePasswordTask(String oldpass, String pass) {
		// The user code comes from JavaLogic's current user info, and both passwords are sent as
		// MD5 hashes.
		BusinessUtil.JUserInfo userInfo = JavaLogic.nativeGetUserInfo();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UserCode", userInfo.UserCode);
		params.put("NewPwd", Md5Util.getMD5String(pass));
		params.put("OldPwd", Md5Util.getMD5String(oldpass));
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_UPDATE_USER_PWD, params);
	}

	protected void sendForgetPasswordTask(String pass, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("LoginName", mobile);
		params.put("NewLoginPwd", Md5Util.getMD5String(pass));
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_CHANGE_USER_PWD, params);
	}

	/**
	 * Registration sends the password as entered, without the MD5 step that the other two commands
	 * apply.
	 */
	protected void sendCreateUserTask(String pass, String mobile) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("LoginName", mobile);
		params.put("LoginPwd", pass);
		params.put("Type", "3");
		JavaLogic.nativeExecuseCmd(this, Cmd.CMD_REGISTER, params);
	}

	protected boolean invilidatet(String oldpass, String pass, String repass) {
		// Checks stop at the first failure, in this order: old password (type 2 only), empty,
		// length 6-16 with no special characters, then match. For example, "abc123" with "abc124"
		// passes the length check but fails the match.
		if (getType() == 2 && TextUtils.isEmpty(oldpass)) {
			Toast.makeText(getContext(), "原始密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if (TextUtils.isEmpty(pass)) {
			Toast.makeText(getContext(), "密码不能为空", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!(pass.length() >= 6 && pass.length() <= 16) || ValidateUtil.isContainSpecialCharacters(pass)) {
			Toast.makeText(getContext(), "密码由6-16位字母和数字组成", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!pass.equals(repass)) {
			Toast.makeText(getContext(), "两次输入密码不一致", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	public static void startPasswordFragment(BaseFragment fragment, int type, String mobile) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString(PasswordFragment.PARAM_MOBILE, mobile);
		Intent intent = SinglePaneActivity.buildIntent(fragment.getContext(), PasswordFragment.class, bundle);
		// The type doubles as the request code, so the caller's onActivityResult sees 1 for
		// registration, 2 for change and 3 for reset.
		fragment.startActivityForResult(intent, type);
	}

	@Override
	public void logicCallback(int cmd, int state, String message, long key, Object hash, Object data) {
		// hideProgress runs for every callback, before the command is checked.
		hideProgress();
		if (cmd == Cmd.CMD_REGISTER) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				getActivity().setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		} else if (cmd == Cmd.CMD_UPDATE_USER_PWD || cmd == Cmd.CMD_CHANGE_USER_PWD) {
			if (state == JavaLogic.STATE_SUCCESS_BUFF) {
				getActivity().setResult(Activity.RESULT_OK);
				finish();
			} else {
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		super.setupTitleBar(titleBar);
		// Registration (type 1) gets a different title from the two password-change types.
		String titleString = "设置新密码";
		if (getType() == 1) {
			titleString = "设置密码";
		}
		titleBar.setTitle(titleString).setDisplayUpEnabled(true);
	}
}
