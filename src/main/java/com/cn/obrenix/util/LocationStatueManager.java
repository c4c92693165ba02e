/*
 * Keeps one static list of listeners and passes each location change, as a city name, to them in
 * insertion order.
 */
package com.cn.obrenix.util;

import java.util.ArrayList;

public class LocationStatueManager {
	static LocationStatueManager instance = new LocationStatueManager();
	ArrayList<OnLocationstatueChangeListneer> listeners = new ArrayList<OnLocationstatueChangeListneer>();

	public static void addOnLocationStateChangeListener(
			OnLocationstatueChangeListneer listener) {
		// No duplicate check, so adding a listener twice makes it receive each change twice.
		instance.listeners.add(listener);
	}

	public static void removeOnLocationStateChangeListener(
			OnLocationstatueChangeListneer listener) {
		// Removes only the first matching entry.
		instance.listeners.remove(listener);
	}

	public static void onLocationChange(String cityName) {
		OnLocationstatueChangeListneer listener;
		for (int i = 0; i < instance.listeners.size(); i++) {
			listener = instance.listeners.get(i);
			// Null entries are skipped.
			if (listener != null) {
				listener.onChange(cityName);
			}
		}
	}

	public static interface OnLocationstatueChangeListneer {
		public void onChange(String city);
	}
}
