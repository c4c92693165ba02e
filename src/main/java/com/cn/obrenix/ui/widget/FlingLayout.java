/*
 * Outer type holding only the OnViewChangeListener interface.
 */
package com.cn.obrenix.ui.widget;

/**
 * Holder of the listener for paging between full-screen views.
 */
public class FlingLayout {

	public interface OnViewChangeListener {
		void OnViewChanged(int currentView);

		void OnViewFlingFinished();
	}
}
