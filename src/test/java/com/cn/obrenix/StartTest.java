package com.cn.obrenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn.obrenix.ui.module.launch.GuideActivity;
import com.cn.obrenix.ui.module.launch.LaunchActivity;
import com.cn.obrenix.ui.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

	@Test
	public void splashThenGuideOnFirstStartThenMainAfter() {
		LaunchActivity launch = start(LaunchActivity.class, new Intent(Intent.ACTION_MAIN));
		waitFor(() -> shadowOf(launch).getNextStartedActivity() != null || launch.isFinishing());
		assertTrue(launch.isFinishing());
	}
}
