/*
 * Checks that SplashScreen calls onSplashFinished exactly once, and only after both its display
 * duration has passed and its loading task has ended. Each splash built here has a loader that
 * blocks on the release latch for up to 5 s, then counts down loaded. So a test decides when
 * loading ends and can await it. The finished counter records how often the finish callback ran.
 */
package com.tortalor.engine.core.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashScreenTest {

	private final AtomicInteger finished = new AtomicInteger();
	private final CountDownLatch loaded = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);

	private SplashScreen splash(long duration) {
		SplashScreen splash = new SplashScreen(new SplashScreen.SplashCallbacks() {
			@Override
			public void onSplashDisplayed() {
			}

			@Override
			public void onSplashFinished() {
				finished.incrementAndGet();
			}
		}, () -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			loaded.countDown();
		});
		splash.setDuration(duration);
		return splash;
	}

	@Test
	public void finishesOnceAfterBothTheTimeAndTheLoading() throws Exception {
		SplashScreen splash = splash(50);
		splash.display();
		// At 200 ms the 50 ms duration is long past, but the loader is still blocked, so nothing
		// has finished yet.
		Thread.sleep(200);
		assertEquals(0, finished.get());
		release.countDown();
		assertTrue(loaded.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		assertEquals(1, finished.get());
		// A later explicit finish() must not call the callback a second time.
		splash.finish();
		assertEquals(1, finished.get());
	}

	@Test
	public void cancelledSplashNeverFinishes() throws Exception {
		// The splash is cancelled before loading ends. Even once the loader completes, the finish
		// callback is never called.
		SplashScreen splash = splash(-1);
		splash.display();
		splash.cancel();
		release.countDown();
		assertTrue(loaded.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);
		assertEquals(0, finished.get());
	}
}
