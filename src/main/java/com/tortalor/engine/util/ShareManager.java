/*
 * Wraps the Tencent SDK for sharing. A caller builds a QQfriendBean or QQzoneBean, which packs the
 * share fields into a Bundle, and passes it to share, which hands the bundle to the SDK with this
 * object as listener. The SDK's outcome reaches onComplete, onError or onCancel, and each one is
 * forwarded unchanged to the ShareListener given to getInstance. Every getInstance call builds a
 * new instance with its own SDK handle.
 */
package com.tortalor.engine.util;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.tortalor.engine.AppConstant;

import java.util.ArrayList;

/**
 * Shares to QQ friends and to QQ zone and reports the outcome to a ShareListener.
 */
public class ShareManager implements Tencent.IUiListener {

	public interface ShareListener {
		void onComplete(Object obj);

		void onError(String msg);

		void onCancel();
	}

	private final Activity activity;
	private final ShareListener listener;
	private final Tencent tencent;

	private ShareManager(Activity activity, ShareListener listener) {
		this.activity = activity;
		this.listener = listener;
		// Built per instance from the app id in AppConstant.
		this.tencent = Tencent.createInstance(AppConstant.QQ_API_ID);
	}

	public static ShareManager getInstance(Activity activity, ShareListener listener) {
		return new ShareManager(activity, listener);
	}

	/**
	 * An inner, non-static class, so it is built through a manager instance: manager.new
	 * QQfriendBean(...).
	 */
	public class QQfriendBean {
		final Bundle params = new Bundle();

		public QQfriendBean(String summary, String targetUrl, String title, String imageUrl, String appName) {
			params.putString("summary", summary);
			params.putString("targetUrl", targetUrl);
			params.putString("title", title);
			params.putString("imageUrl", imageUrl);
			params.putString("appName", appName);
		}
	}

	public class QQzoneBean {
		final Bundle params = new Bundle();

		public QQzoneBean(String summary, String targetUrl, String title, ArrayList<String> imageUrls) {
			params.putString("summary", summary);
			params.putString("targetUrl", targetUrl);
			params.putString("title", title);
			// The zone share puts a list of image urls under the imageUrl key, where the friend
			// share puts a single string.
			params.putStringArrayList("imageUrl", imageUrls);
		}
	}

	public void share(QQfriendBean bean) {
		// Passing this as listener routes the SDK's outcome through the callbacks below to the
		// ShareListener.
		tencent.shareToQQ(activity, bean.params, this);
	}

	public void share(QQzoneBean bean) {
		tencent.shareToQzone(activity, bean.params, this);
	}

	@Override
	public void onComplete(Object response) {
		listener.onComplete(response);
	}

	@Override
	public void onError(String message) {
		listener.onError(message);
	}

	@Override
	public void onCancel() {
		listener.onCancel();
	}
}
