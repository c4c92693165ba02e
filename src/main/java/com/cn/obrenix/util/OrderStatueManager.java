/*
 * Keeps one static list of listeners and notifies each, in insertion order, when orders change,
 * without passing any detail about the change.
 */
package com.cn.obrenix.util;

import java.util.ArrayList;

public class OrderStatueManager {
	static OrderStatueManager instance = new OrderStatueManager();
	ArrayList<OnOrderChangeListener> listeners = new ArrayList<OnOrderChangeListener>();

	public static void addOnOrderChangeListener(OnOrderChangeListener listener) {
		// Duplicates are kept, so a listener added twice is called twice.
		instance.listeners.add(listener);
	}

	public static void removeOnOrderChangeListener(
			OnOrderChangeListener listener) {
		instance.listeners.remove(listener);
	}

	public static void onOrderChange() {
		OnOrderChangeListener listener;
		for (int i = 0; i < instance.listeners.size(); i++) {
			listener = instance.listeners.get(i);
			// Null entries are skipped.
			if (listener != null) {
				listener.onChange();
			}
		}
	}

	public static interface OnOrderChangeListener {
		public void onChange();
	}
}
