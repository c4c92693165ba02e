/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry serves. It keeps the
 * push state and the alias of this device in the app's preferences; no push server is reached.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static boolean debug;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		if (debug) {
			Log.d("JPush", "init");
		}
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean("stopped", true).apply();
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean("stopped", false).apply();
	}

	/**
	 * Stores the alias and answers the callback with 0, the code for "set".
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		prefs(context).edit().putString("alias", alias).apply();
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
