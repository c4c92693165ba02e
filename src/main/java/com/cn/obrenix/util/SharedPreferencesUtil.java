/*
 * Reads and writes Boolean and String values in the private preferences file "obrenix".
 */
package com.cn.obrenix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String and Boolean values kept in the app's preferences.
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "obrenix";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveData(Context context, String key, Object data) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// Any value that is not a Boolean is cast to String, so other types throw
		// ClassCastException.
		if (data instanceof Boolean) {
			editor.putBoolean(key, (Boolean) data);
		} else {
			editor.putString(key, (String) data);
		}
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	/**
	 * The type of defValue tells which kind of value is read.
	 */
	public static Object getData(Context context, String key, Object defValue) {
		SharedPreferences preferences = getPreferences(context);
		if (defValue instanceof Boolean) {
			return preferences.getBoolean(key, (Boolean) defValue);
		}
		// Any defValue that is not a Boolean, null included, makes the read a String read.
		return preferences.getString(key, (String) defValue);
	}
}
