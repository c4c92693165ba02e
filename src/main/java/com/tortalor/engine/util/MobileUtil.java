/*
 * Checks, masks and dials mobile numbers.
 */
package com.tortalor.engine.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MobileUtil {

	/**
	 * An 11-digit mainland mobile number: 1, then 3-9, then nine digits.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches tests the whole string, so 13800000001 passes while +8613800000001 fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * Hides the middle four digits: 138****0000.
	 */
	public static String getHideMobile(String mobile) {
		if (mobile == null || mobile.length() < 11) {
			return mobile;
		}
		// Keeps characters 0 to 2 and everything from index 7 on, so 13812345678 becomes
		// 138****5678; a longer string keeps its whole tail.
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * Opens the dialer with the number.
	 */
	public static void call(String mobile, Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		// NEW_TASK lets this start from a context that is not an activity; ACTION_DIAL only fills
		// in the dialer and does not place the call.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
