package com.cn.obrenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormeZa.JavaLogic;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the shop server stand-in, started once on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static ShopServer server;
	private static int mobiles;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = ShopServer.start();
			System.setProperty("obrenix.server", server.url());
		}
	}

	/**
	 * The app's start-up, as the splash screen runs it, with nobody logged in.
	 */
	@Before
	public void startApp() {
		((ObreNixApp) RuntimeEnvironment.getApplication()).loadInBackground();
		JavaLogic.nativeLogout();
	}

	/**
	 * Idles the main thread until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * A mobile number no other test has used.
	 */
	protected static String newMobile() {
		return String.format("139%08d", ++mobiles + (int) (System.nanoTime() % 1000) * 1000);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
