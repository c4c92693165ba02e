/*
 * Keeps one Session for the whole process and counts live activities with lifecycle callbacks
 * registered in onCreate, so a subclass learns through doExit when the last activity is gone for
 * good. The count rises in onActivityCreated and falls in onActivityDestroyed; the other callbacks
 * do nothing.
 */
package com.tortalor.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application base: holds the process-wide Session and calls doExit() when the last activity of
 * the app is destroyed.
 */
public abstract class ApplicationManager extends Application {

	/**
	 * Static, so every caller of getSession sees the same attributes for the life of the process.
	 */
	private static final Session session = new Session();

	/**
	 * Activities created and not yet destroyed; only the lifecycle callbacks change it.
	 */
	private int activities;

	public static Session getSession() {
		return session;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities++;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// A configuration change recreates the activity at once, which is no exit.
				if (--activities == 0 && !activity.isChangingConfigurations()) {
					// Example: screens A then B are created, so the count is 2. Destroying B
					// leaves 1, and destroying A reaches 0 and exits, unless A is only being
					// recreated, in which case onActivityCreated brings the count back to 1.
					doExit();
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Runs when the app exits.
	 */
	protected void doExit() {
	}
}
