/*
 * Starts a local ShopServer, points the app at it through a system property and walks from the
 * launcher to the main tabs, screenshotting each. Robolectric's main looper does not run by itself
 * here, so nextStarted and idle pump it in real time while the server answers on other threads.
 * Each screen is drawn from the activity's decor view into a PNG named by step and tab.
 */
package com.cn.obrenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cn.obrenix.ui.module.launch.LaunchActivity;
import com.cn.obrenix.ui.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import shopserver.ShopServer;

/**
 * The app's start, with Robolectric as its host: the shop server stand-in on this machine, the
 * launcher's start of LaunchActivity, the splash, the guide, then the five tabs. Each screen is
 * saved under target/screens/. Run with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		// The property is set before any activity is built, so the app reaches this server from
		// its first screen.
		System.setProperty("obrenix.server", server.url());
		SCREENS.mkdirs();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		save(launch, "0-splash");
		Intent next = nextStarted(launch);
		// The class of the second screen is read from the started intent rather than named, so the
		// test follows whatever the launch activity starts.
		Activity guide = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		idle(500);
		save(guide, "1-guide");
		guide.findViewById(R.id.guide_3).performClick();
		next = nextStarted(guide);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		String[] tabs = { "home", "sort", "discount", "shoppingcart", "mine" };
		for (int i = 0; i < tabs.length; i++) {
			main.tabHost.setCurrentTab(i);
			// Each tab gets 1.5 s of real time for its data to arrive before it is saved.
			idle(1500);
			save(main, (i + 2) + "-" + tabs[i]);
		}
		server.stop();
		System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
	}

	private static Intent nextStarted(Activity activity) throws InterruptedException {
		// The started intent is read from the application's shadow. Checking up to 500 times, 10
		// ms apart (about 5 s plus the looper work), it throws if nothing was started by then.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(10);
		}
		throw new IllegalStateException("nothing was started");
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// This runs for wall-clock time, not looper time, pumping the main looper every 20 ms so
		// that posted UI work from background replies is run.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void save(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a view not yet laid out has width 0,
		// and createBitmap then throws. Real pixels depend on the NATIVE graphics mode set on the
		// class.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
