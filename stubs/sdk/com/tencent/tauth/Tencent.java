/*
 * Stand-in for the QQ open SDK, which no registry serves. No QQ app is here: a share is kept as
 * the last one made and reported done.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;

public class Tencent {

	public interface IUiListener {
		void onComplete(Object response);

		void onError(String message);

		void onCancel();
	}

	public static Bundle lastShare;

	public static Tencent createInstance(String appId) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		// Completes synchronously with null; the QQ SDK calls back after QQ answers.
		listener.onComplete(null);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onComplete(null);
	}
}
