/*
 * Base for the app's Robolectric tests. A ShopServer is started once and its url published as the
 * obrenix.server system property, and before each test the app's start-up runs and the user is
 * logged out. Helpers start activities and keep their controllers so closeScreens tears them down
 * after each test, drive views by id, and wait for asynchronous work by idling the main looper in
 * waitFor. call and fetch send numbered commands with key-value parameters through
 * JavaLogic.nativeExecuseCmd, and loginNewUser chains such commands to create and log in a fresh
 * account.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.tormeZa.JavaLogic;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.LongFunction;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the shop server stand-in, started once on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Starts only while still null, so later test classes reuse the running server.
	 */
	protected static ShopServer server;
	/**
	 * Counter behind newMobile; it only grows, so every number it yields is new.
	 */
	private static int mobiles;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = ShopServer.start();
			// Publishes the server's url under obrenix.server for the code that reads that
			// property.
			System.setProperty("obrenix.server", server.url());
		}
	}

	/**
	 * The app's start-up, as the splash screen runs it, with nobody logged in.
	 */
	@Before
	public void startApp() {
		// Each test gets its own AsyncTask thread, so a refresh still waiting from another test
		// cannot hold this one up.
		ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
		// A phone is used by touch.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		((ObreNixApp) RuntimeEnvironment.getApplication()).loadInBackground();
		// Logs out after start-up so each test begins with nobody logged in, even when start-up
		// restored a saved user.
		JavaLogic.nativeLogout();
	}

	/**
	 * Idles the main thread until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		// Ten seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Runs the tasks queued on the main looper before each check, so callbacks posted
				// from background threads take effect first.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// Fails the test once the deadline has passed without the condition holding.
				assertTrue("timed out", System.currentTimeMillis() < end);
				// The short sleep gives background threads time to post their results.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// assertTrue's AssertionError is an Error, so it passes through unwrapped; exceptions
			// from the condition or from sleep are wrapped here.
			throw new AssertionError(e);
		}
	}

	/**
	 * Controllers of every activity started through start, in start order.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * The screens of a test are closed after it, as leaving the app would close them.
	 */
	@After
	public void closeScreens() {
		// Newest first, so a screen opened from another one is gone before its opener; each passes
		// through pause, stop and destroy.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		screens.clear();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and becoming visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.add(controller);
		// Idles so that work the screen posted while starting has run before the caller looks at
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * The activity that from started, built and shown.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] started = new Intent[1];
		// The array lets the lambda hand back the intent it took; getNextStartedActivity removes
		// it from the queue, so each intent is taken only once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Fails when from opened some other activity first.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return start(type, started[0]);
	}

	/**
	 * A screen of the app: the fragment in its SinglePaneActivity.
	 */
	@SuppressWarnings("unchecked")
	public static <F extends Fragment> F open(Class<F> type, Bundle args) {
		SinglePaneActivity activity = start(SinglePaneActivity.class,
				SinglePaneActivity.buildIntent(RuntimeEnvironment.getApplication(), type, args));
		// The fragment sits in the single_pane_content container; the unchecked cast fails at the
		// caller if type does not match.
		return (F) activity.getSupportFragmentManager().findFragmentById(R.id.single_pane_content);
	}

	/**
	 * Sends a command through the logic layer and waits for its answer; returns its state.
	 */
	public static int call(int cmd, String... keyValues) {
		// The state starts at 0, so any non-zero state from the callback ends the wait; the array
		// lets the lambda write it.
		int[] state = { 0 };
		JavaLogic.nativeExecuseCmd((cmd1, s, message, handle, args) -> state[0] = s, cmd, params(keyValues));
		waitFor(() -> state[0] != 0);
		return state[0];
	}

	/**
	 * Sends a command through the logic layer and reads its answer with get, as the screens do.
	 */
	public static <T> T fetch(int cmd, LongFunction<T> get, String... keyValues) {
		List<T> got = new ArrayList<T>();
		JavaLogic.nativeExecuseCmd((cmd1, s, message, handle, args) -> {
			// Fails with the command's message unless its state is 1.
			assertEquals(message, 1, s);
			// get turns the handle the callback receives into a result, as nativeGetMsgList does
			// in AccountTest.
			got.add(get.apply(handle));
		}, cmd, params(keyValues));
		waitFor(() -> !got.isEmpty());
		// Only the first answer is returned.
		return got.get(0);
	}

	private static HashMap<String, String> params(String... keyValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the arguments as key, value pairs in order: ("A","1","B","2") gives {A=1, B=2}; an
		// odd count throws ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	/**
	 * Registers a new account through the app's commands and logs it in; returns its mobile.
	 */
	public static String loginNewUser(String password) {
		String mobile = newMobile();
		// Each of these commands must answer with state 1; the CheckCode is the one the server
		// recorded for this mobile, read back with server.smsCode.
		assertEquals(1, call(7, "Mobile", mobile));
		assertEquals(1, call(3, "Mobile", mobile, "CheckCode", server.smsCode(mobile)));
		assertEquals(1, call(4, "LoginName", mobile, "LoginPwd", password, "Type", "3"));
		assertEquals(1, call(1, "LoginName", mobile, "LoginPwd", password, "Type", "3"));
		return mobile;
	}

	protected static String userCode() {
		return JavaLogic.nativeGetUserInfo().UserCode;
	}

	protected static void addAddress(String name, String mobile) {
		// The address text is fixed, and only the name and mobile vary.
		assertEquals(1, call(46, "UserName", name, "Mobile", mobile, "Address", "山西省忻州市忻府区长征街1号", "Detail", "", "UserCode", userCode()));
	}

	/**
	 * The screen that from opened, shown.
	 */
	@SuppressWarnings("unchecked")
	protected static <F extends Fragment> F opened(Activity from, Class<F> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// SinglePaneActivity names its fragment in the fragmentClassName extra, so that extra
		// identifies the screen.
		assertEquals(type.getName(), started[0].getStringExtra("fragmentClassName"));
		SinglePaneActivity a = start(SinglePaneActivity.class, started[0]);
		return (F) a.getSupportFragmentManager().findFragmentById(R.id.single_pane_content);
	}

	protected static void click(View root, int id) {
		// performClick returns true only when a click listener ran, so a view without one fails
		// the test.
		assertTrue(root.findViewById(id).performClick());
		// An always-true condition makes waitFor idle the main looper once, which runs what the
		// click posted.
		waitFor(() -> true);
	}

	/**
	 * Sets the text directly, which fires text watchers but sends no key events.
	 */
	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/**
	 * A mobile number no other test has used.
	 */
	protected static String newMobile() {
		// Builds 139 followed by the counter padded to eight digits: the first call gives
		// 13900000001, eleven digits that MobileUtil.isMobileNO accepts.
		return String.format("139%08d", ++mobiles);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
