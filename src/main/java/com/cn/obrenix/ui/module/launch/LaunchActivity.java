/*
 * Shows a splash and then routes either to the guide, on the first run of each version code, or to
 * MainActivity. If the session is already initialized, the splash is skipped and routing happens
 * at once. Otherwise SplashScreen calls onSplashDisplayed to draw the splash and onSplashFinished
 * when it ends. A JSON "type" extra from the launching intent is parsed and forwarded to
 * MainActivity together with a tab tag.
 */
package com.cn.obrenix.ui.module.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cn.obrenix.ObreNixApp;
import com.cn.obrenix.ObreNixSession;
import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseActivity;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortalor.engine.core.extra.SplashScreen;
import com.tortalor.engine.util.AndroidUtil;

/**
 * 闪屏界面
 */
public class LaunchActivity extends BaseActivity implements SplashScreen.SplashCallbacks {

	/**
	 * Stays null when the session was already initialized, which is why onBackPressed checks it.
	 */
	private SplashScreen splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ObreNixSession.initialized()) {
			onSplashFinished();
		} else {
			splash = new SplashScreen(this, (ObreNixApp) getApplication());
			splash.setDuration(1000L);
			splash.display();
		}
	}

	@Override
	public void onSplashDisplayed() {
		getTitleBar().hide();
		View v = new View(this);
		v.setBackgroundResource(R.drawable.splash);
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSplashFinished() {
		// The key includes the version code, so each new version code counts as a first run and
		// shows the guide once.
		String key = AndroidUtil.getVersionCode(this) + "IS_FIRST";
		// A missing key defaults to true, so a fresh install counts as a first run. The flag is
		// saved as false before the guide starts.
		boolean firstLogin = (Boolean) SharedPreferencesUtil.getData(this, key, true);
		if (firstLogin) {
			SharedPreferencesUtil.saveData(this, key, false);
			Intent intent = new Intent(LaunchActivity.this, GuideActivity.class);
			startActivity(intent);
		} else {
			String type = getIntent().getStringExtra("type");
			Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (!TextUtils.isEmpty(type)) {
				Gson gson = new Gson();
				// Gson parses the extra into NotifacatioinExtra, and only its type field is passed
				// on.
				NotifacatioinExtra extra = gson.fromJson(type, new TypeToken<NotifacatioinExtra>() {
				}.getType());
				intent.putExtra("type", extra.type);
				// 通知栏跳转到个人中心
				intent.putExtra("tab_tag", "mine");
			}
			startActivity(intent);
		}
		// Both branches finish, so the launch screen never stays in the back stack.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (splash != null) {
			// Cancelling stops the pending splash from routing after the user has backed out.
			splash.cancel();
		}
		super.onBackPressed();
	}

	/**
	 * Gson target for the notification JSON; its field name must match the JSON key "type".
	 */
	public class NotifacatioinExtra {
		String type; // 代表点击通知栏类型
	}
}
