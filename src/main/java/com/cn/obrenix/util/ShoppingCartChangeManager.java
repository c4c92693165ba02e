/*
 * Keeps one static list of listeners and calls each in insertion order whenever the shopping cart
 * changes.
 */
package com.cn.obrenix.util;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartChangeManager {
	private static ShoppingCartChangeManager instance = new ShoppingCartChangeManager();
	private List<OnShoppingCartChangeListener> listners = new ArrayList<OnShoppingCartChangeListener>();

	public static void addOnShoppingCartChangeListener(
			OnShoppingCartChangeListener listener) {
		// No duplicate check, so adding the same listener twice makes it run twice per change.
		instance.listners.add(listener);
	}

	public static void onChange() {
		if (instance.listners != null && instance.listners.size() != 0) {
			for (int i = 0; i < instance.listners.size(); i++) {
				// Unlike the other managers, entries are not null-checked, so a null listener
				// added here would fail the loop.
				instance.listners.get(i).onChange();
			}
		}
	}

	public static void removeListener(OnShoppingCartChangeListener listener) {
		instance.listners.remove(listener);
	}

	public interface OnShoppingCartChangeListener {
		public void onChange();
	}
}
