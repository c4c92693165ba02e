/*
 * Tests account flows end to end against the ShopServer. These are login on the login screen and
 * the stored credentials that let a later start log in again, logout, registering and recovering a
 * password through the SMS code screens, changing the password and nickname, and the mine tab's
 * name, counters, push alias and icon upload. Each test creates a fresh account with loginNewUser
 * and checks results both on screen and by sending commands through JavaLogic directly.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.launch.LoginActivity;
import com.cn.obrenix.ui.module.launch.PasswordFragment;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.module.mine.SettingFragment;
import com.cn.obrenix.util.SharedPreferencesUtil;
import com.tormeZa.BusinessUtil;
import com.tormeZa.JavaLogic;
import com.tortalor.engine.util.Md5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class AccountTest extends AppTestCase {

	/**
	 * The Robolectric application, which is the context the app's preferences are read from.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String pref(String key) {
		// Reads a string preference with an empty default, so a cleared or missing key reads as
		// "".
		return (String) SharedPreferencesUtil.getData(app(), key, "");
	}

	/** Logs in through the login screen. */
	private static void loginOnScreen(String mobile, String password) {
		// A fresh login screen each time; the fields are typed and submitted through the views as
		// a user would.
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login.getWindow().getDecorView(), R.id.username, mobile);
		type(login.getWindow().getDecorView(), R.id.password, password);
		click(login.getWindow().getDecorView(), R.id.login);
		// The login screen finishing is the sign that the login went through.
		waitFor(login::isFinishing);
	}

	/** Goes through the SMS code and password screens from the login screen's link. */
	private static void smsThenPassword(int link, String mobile, String password) {
		// link picks the flow, either R.id.register or R.id.find_password.
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login.getWindow().getDecorView(), link);
		// The SMS screen is opened for a result. Robolectric does not launch started activities,
		// so its intent is taken from the login screen and started by hand.
		ShadowActivity.IntentForResult smsIntent = shadowOf(login).getNextStartedActivityForResult();
		SinglePaneActivity smsActivity = start(SinglePaneActivity.class, smsIntent.intent);
		View sms = smsActivity.getSupportFragmentManager().findFragmentById(R.id.single_pane_content).getView();
		type(sms, R.id.username, mobile);
		click(sms, R.id.get_sms_code);
		// The server records the code it sent, so waiting for it also proves the request reached
		// the server.
		waitFor(() -> server.smsCode(mobile) != null);
		type(sms, R.id.sms_code, server.smsCode(mobile));
		click(sms, R.id.next);
		// peek leaves the intent in place, so getNextStartedActivityForResult below can still take
		// it.
		waitFor(() -> shadowOf(smsActivity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult passwordIntent = shadowOf(smsActivity).getNextStartedActivityForResult();
		SinglePaneActivity passwordActivity = start(SinglePaneActivity.class, passwordIntent.intent);
		View pwd = passwordActivity.getSupportFragmentManager().findFragmentById(R.id.single_pane_content).getView();
		type(pwd, R.id.password, password);
		type(pwd, R.id.re_password, password);
		click(pwd, R.id.submit);
		waitFor(passwordActivity::isFinishing);
		// The password screen must finish with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(passwordActivity).getResultCode());
		// Results are delivered by hand, innermost screen first: the SMS screen must finish on the
		// password screen's result, then the login screen on the SMS screen's.
		shadowOf(smsActivity).callOnActivityResult(passwordIntent.requestCode, Activity.RESULT_OK, null);
		assertTrue(smsActivity.isFinishing());
		shadowOf(login).callOnActivityResult(smsIntent.requestCode, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginStoresCredentialsAndSilentReLoginAtStart() {
		// loginNewUser leaves the user logged in, so the logout makes loginOnScreen do a real
		// login.
		String mobile = loginNewUser("abc123");
		JavaLogic.nativeLogout();
		loginOnScreen(mobile, "abc123");
		assertTrue(JavaLogic.nativeIsLogin());
		// A login on screen must store the name and the plain password under user_name and
		// user_pwd.
		assertEquals(mobile, pref("user_name"));
		assertEquals("abc123", pref("user_pwd"));

		// A new start without the saved user logs in again with the stored credentials.
		JavaLogic.nativeLogout();
		// Starting MainActivity with nobody logged in must log in again by itself, using the
		// stored name and password.
		start(MainActivity.class, new Intent());
		waitFor(JavaLogic::nativeIsLogin);
		assertEquals(mobile, JavaLogic.nativeGetUserInfo().LoginName);
	}

	@Test
	public void rejectedStoredCredentialsLogOut() {
		String mobile = loginNewUser("abc123");
		loginOnScreen(mobile, "abc123");
		// Changes the password behind the app's back with command 6, sending MD5 hashes of the old
		// and new passwords, so the plain password stored by the login no longer works.
		assertEquals(1, call(6, "UserCode", userCode(), "OldPwd", Md5Util.getMD5String("abc123"),
				"NewPwd", Md5Util.getMD5String("xyz789")));
		MainActivity main = start(MainActivity.class, new Intent());
		// The re-login at start is rejected, which must log out, clear user_pwd and drop the user
		// info.
		waitFor(() -> !JavaLogic.nativeIsLogin());
		assertEquals("", pref("user_pwd"));
		assertNull(JavaLogic.nativeGetUserInfo());
		main.tabHost.setCurrentTab(4);
		// Tab 4 must show its login button again once nobody is logged in.
		assertEquals(View.VISIBLE, main.adapter.getItem(4).getView().findViewById(R.id.login).getVisibility());
	}

	/** A device whose external storage is unavailable. */
	@Implements(Environment.class)
	public static class NoExternalStorage extends ShadowEnvironment {
		@Implementation
		protected static File[] buildExternalStorageAppCacheDirs(String packageName) {
			return new File[0];
		}
	}

	@Test
	@Config(shadows = NoExternalStorage.class)
	public void savedUserIsRestoredAtTheNextStartEvenWithoutExternalStorage() {
		String mobile = loginNewUser("abc123");
		// Closing the last screen exits the app, which saves the user.
		Robolectric.buildActivity(LoginActivity.class).setup().destroy();
		// The lone LoginActivity is built directly and not through start, so closeScreens does not
		// destroy it again; destroying it brings the activity count to zero. The logout after the
		// save leaves only the saved user for the start-up below to log in with.
		JavaLogic.nativeLogout();
		// The splash runs the start-up again.
		((ObreNixApp) app()).loadInBackground();
		// Checked with no waitFor, so the test relies on loadInBackground having finished the
		// login when it returns.
		assertTrue(JavaLogic.nativeIsLogin());
		assertEquals(mobile, JavaLogic.nativeGetUserInfo().LoginName);
	}

	@Test
	public void logoutFromSettings() {
		String mobile = loginNewUser("abc123");
		loginOnScreen(mobile, "abc123");
		SettingFragment settings = open(SettingFragment.class, null);
		// exit_login must log out at once, clear user_name and close the settings screen; the idle
		// inside click is all the waiting needed.
		click(settings.getView(), R.id.exit_login);
		assertFalse(JavaLogic.nativeIsLogin());
		assertEquals("", pref("user_name"));
		assertTrue(settings.getActivity().isFinishing());
	}

	@Test
	public void registerWithSmsCode() {
		String mobile = newMobile();
		smsThenPassword(R.id.register, mobile, "pass123");
		// Command 1 with the chosen password must succeed, after which userCode reads the new
		// account's code.
		assertEquals(1, call(1, "LoginName", mobile, "LoginPwd", "pass123", "Type", "3"));
		// fetch with command 55 reads the account's messages through nativeGetMsgList;
		// registration must have left exactly one, starting with the expected text.
		BusinessUtil.JMessageInfo[] messages = fetch(55, JavaLogic::nativeGetMsgList, "UserCode", userCode(), "PageIndex", "1", "PageSize", "10",
				"Type", "1", "MessageType", "1");
		assertEquals(1, messages.length);
		assertTrue(messages[0].Content.startsWith("欢迎注册"));
	}

	@Test
	public void findPasswordWithSmsCode() {
		String mobile = loginNewUser("abc123");
		JavaLogic.nativeLogout();
		smsThenPassword(R.id.find_password, mobile, "new456");
		// After recovery the old password gets state 17 and the new one gets state 1.
		assertEquals(17, call(1, "LoginName", mobile, "LoginPwd", "abc123", "Type", "3"));
		assertEquals(1, call(1, "LoginName", mobile, "LoginPwd", "new456", "Type", "3"));
	}

	@Test
	public void changePassword() {
		String mobile = loginNewUser("abc123");
		SettingFragment settings = open(SettingFragment.class, null);
		click(settings.getView(), R.id.change_password);
		// change_password must open PasswordFragment in a new SinglePaneActivity, with its
		// old_password field shown.
		PasswordFragment change = opened(settings.getActivity(), PasswordFragment.class);
		View v = change.getView();
		assertEquals(View.VISIBLE, v.findViewById(R.id.old_password).getVisibility());
		type(v, R.id.old_password, "wrong1");
		type(v, R.id.password, "next789");
		type(v, R.id.re_password, "next789");
		click(v, R.id.submit);
		// A wrong old password must keep the screen open and show the expected toast.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the old password is typed again; the new password fields keep their text.
		type(v, R.id.old_password, "abc123");
		click(v, R.id.submit);
		waitFor(() -> change.getActivity().isFinishing());
		// The password is changed only if the new one now gets state 1.
		assertEquals(1, call(1, "LoginName", mobile, "LoginPwd", "next789", "Type", "3"));
	}

	@Test
	public void mineShowsNameCountsIconAndSetsPushAlias() throws Exception {
		loginNewUser("abc123");
		addAddress("张三", "13800000001");
		MainActivity main = start(MainActivity.class, new Intent());
		main.tabHost.setCurrentTab(4);
		View mine = main.adapter.getItem(4).getView();
		assertEquals(JavaLogic.nativeGetUserInfo().UserName, text(mine, R.id.user_nickname));
		// Opening the tab must set the push alias to the user's code in the "jpush" preferences.
		assertEquals(userCode(), app().getSharedPreferences("jpush", 0).getString("alias", null));

		// An unpaid order shows on the unpaid counter when the tab comes back.
		ShopTestOrders.create("P1003", 2, 1);
		// Calling onResume directly plays the tab coming back; the refresh runs asynchronously,
		// hence the wait on StayPaid.
		main.adapter.getItem(4).onResume();
		waitFor(() -> JavaLogic.nativeGetUserInfo().StayPaid == 1);

		// A picked photo is cropped and uploaded as the icon.
		click(mine, R.id.user_icon);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the dialog leads to a picker; its intent is answered below with a file uri to
		// a 20x20 PNG written to the cache folder.
		shadowOf(choice).clickOnItem(1);
		Intent pick = shadowOf(main).getNextStartedActivity();
		File photo = new File(app().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picked photo must lead to a crop request, and the cropped bitmap comes back in the
		// data extra.
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// The upload is done once path is set, and path must point under the server's files/
		// folder.
		waitFor(() -> JavaLogic.nativeGetUserInfo().path != null);
		assertTrue(JavaLogic.nativeGetUserInfo().path.startsWith(server.url() + "files/"));
	}

	@Test
	public void changeNickname() {
		loginNewUser("abc123");
		MainActivity main = start(MainActivity.class, new Intent());
		main.tabHost.setCurrentTab(4);
		View mine = main.adapter.getItem(4).getView();
		click(mine, R.id.user_change_nickname);
		// The same intent is used again below to hand main the change screen's result.
		Intent intent = shadowOf(main).getNextStartedActivity();
		SinglePaneActivity change = start(SinglePaneActivity.class, intent);
		View v = change.getSupportFragmentManager().findFragmentById(R.id.single_pane_content).getView();
		type(v, R.id.username, "小王");
		((ViewGroup) change.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();
		// The first title bar action saves, and the screen finishing shows the save went through.
		waitFor(change::isFinishing);
		// The result is delivered by hand; main must then show the new nickname, and the user info
		// must hold it.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("小王", text(mine, R.id.user_nickname));
		assertEquals("小王", JavaLogic.nativeGetUserInfo().UserName);
	}
}
