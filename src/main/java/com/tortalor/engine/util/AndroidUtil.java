/*
 * Static helpers over an Android context: converting dp and sp to pixels with the display density,
 * checking the active network, checking external storage state and free space, picking a cache
 * folder, hiding the soft keyboard and reading the app's version code. Each call reads the system
 * state again; nothing is cached.
 */
package com.tortalor.engine.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

/**
 * Screen units, network, storage, keyboard and version helpers.
 */
public class AndroidUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5, where truncation alone would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		// scaledDensity includes the user's font size setting, so sizes converted here follow it.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no manager and having no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when external storage is mounted.
	 */
	public static boolean isSdcardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when external storage has at least 1 MB free.
	 */
	public static boolean isSdcardAvailable() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Compares the bytes available to the app with 1024 * 1024, which is 1,048,576.
		return stat.getAvailableBytes() >= 1024 * 1024;
	}

	/**
	 * The external cache folder, or the app's own cache while external storage is unavailable.
	 */
	public static File getCacheDir(Context context) {
		File cache = context.getExternalCacheDir();
		return cache != null ? cache : context.getCacheDir();
	}

	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the window token of view, so the view must be attached to a window for the
			// keyboard to close.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup yields 0 instead of an exception.
			return 0;
		}
	}
}
