/*
 * Covers the launch flow. A first start shows the guide and then the main tabs with the home list
 * loaded, and a later start goes straight to the tabs. A launch carrying a push "type" extra opens
 * the mine tab (index 4) and then a SinglePaneActivity.
 */
package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.cn.obrenix.ui.extra.SinglePaneActivity;
import com.cn.obrenix.ui.module.home.HomeFragment;
import com.cn.obrenix.ui.module.launch.GuideActivity;
import com.cn.obrenix.ui.module.launch.LaunchActivity;
import com.cn.obrenix.ui.module.main.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void guideOnFirstStartThenMainTabs() {
		LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		// The first start opens the guide and finishes the launch activity behind it.
		GuideActivity guide = next(launch, GuideActivity.class);
		assertTrue(launch.isFinishing());
		guide.findViewById(R.id.guide_3).performClick();
		MainActivity main = next(guide, MainActivity.class);
		assertTrue(main.adapter.getItem(0) instanceof HomeFragment);
		ListView list = (ListView) main.adapter.getItem(0).getView().findViewById(android.R.id.list);
		// The home list counts as loaded once it has more than 10 rows.
		waitFor(() -> list.getAdapter().getCount() > 10);

		// The next start of the same version goes straight to the tabs.
		next(start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
	}

	@Test
	public void pushTypeOpensMineTabAndMessages() throws PackageManager.NameNotFoundException {
		loginNewUser("abc123");
		// A first launch is made only to pass the guide, so the push launch that follows goes to
		// MainActivity.
		next(start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)), GuideActivity.class);
		LaunchActivity launch = start(LaunchActivity.class, new Intent().putExtra("type", "{\"type\":\"1\"}"));
		MainActivity main = next(launch, MainActivity.class);
		// The extra's JSON "type" of "1" selects tab 4, which then opens a SinglePaneActivity.
		assertEquals(4, main.tabHost.getCurrentTab());
		next(main, SinglePaneActivity.class);
		// With the app running, the launch's CLEAR_TOP creates MainActivity anew, so the mine tab
		// reads the type again: only the standard launch mode does that.
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
	}
}
