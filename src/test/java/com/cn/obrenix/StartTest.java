package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cn.obrenix.ui.module.home.HomeFragment;
import com.cn.obrenix.ui.module.launch.GuideActivity;
import com.cn.obrenix.ui.module.launch.LaunchActivity;
import com.cn.obrenix.ui.module.main.MainActivity;
import com.cn.obrenix.ui.module.mine.MineFragment;

import org.junit.Test;

public class StartTest extends AppTestCase {

	@Test
	public void guideOnFirstStartThenMainTabs() {
		LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		GuideActivity guide = next(launch, GuideActivity.class);
		assertTrue(launch.isFinishing());
		guide.findViewById(R.id.guide_3).performClick();
		MainActivity main = next(guide, MainActivity.class);
		assertTrue(main.adapter.getItem(0) instanceof HomeFragment);
		ListView list = (ListView) main.adapter.getItem(0).getView().findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 10);
		main.tabHost.setCurrentTab(4);
		waitFor(() -> true);
		assertTrue(((MineFragment) main.adapter.getItem(4)).isMenuVisible());

		// The next start of the same version goes straight to the tabs.
		next(start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
	}

	@Test
	public void pushTypeOpensMineTabAndMessages() {
		loginNewUser("abc123");
		next(start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)), GuideActivity.class);
		LaunchActivity launch = start(LaunchActivity.class, new Intent().putExtra("type", "{\"type\":\"1\"}"));
		MainActivity main = next(launch, MainActivity.class);
		assertEquals(4, main.tabHost.getCurrentTab());
		next(main, com.cn.obrenix.ui.extra.SinglePaneActivity.class);
	}
}
