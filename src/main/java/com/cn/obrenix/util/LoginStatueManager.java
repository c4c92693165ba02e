/*
 * Keeps one static list of listeners and tells them, in insertion order, when a login or a logout
 * has finished.
 */
package com.cn.obrenix.util;

import java.util.ArrayList;

public class LoginStatueManager {
	static LoginStatueManager instance = new LoginStatueManager();
	ArrayList<OnLoginStatueChangeListener> listeners = new ArrayList<OnLoginStatueChangeListener>();

	public static void addOnLoginStateChangeListener(
			OnLoginStatueChangeListener listener) {
		// Duplicates are allowed; a listener added twice is called twice per event and must be
		// removed twice.
		instance.listeners.add(listener);
	}

	public static void removeOnLoginStateChangeListener(
			OnLoginStatueChangeListener listener) {
		instance.listeners.remove(listener);
	}

	/**
	 * Each non-null listener receives onLoginFinishCallback; finishLogout does the same with
	 * onLogoutFinishCallback.
	 */
	public static void finishLogin() {
		OnLoginStatueChangeListener listener;
		for (int i = 0; i < instance.listeners.size(); i++) {
			listener = instance.listeners.get(i);
			if (listener != null) {
				listener.onLoginFinishCallback();
			}
		}
	}

	public static void finishLogout() {
		OnLoginStatueChangeListener listener;
		for (int i = 0; i < instance.listeners.size(); i++) {
			listener = instance.listeners.get(i);
			if (listener != null) {
				listener.onLogoutFinishCallback();
			}
		}
	}

	public static interface OnLoginStatueChangeListener {
		public void onLoginFinishCallback();

		public void onLogoutFinishCallback();
	}
}
