/*
 * Declares FragmentTransaction, a change to an activity's fragments that is applied through the
 * FragmentManager it is handed.
 */
package com.tortalor.engine;

import android.support.v4.app.FragmentManager;

/**
 * Fragment plumbing shared by the activities.
 */
public class Forelet {

	/**
	 * A change to the fragments of an activity, applied with its FragmentManager.
	 */
	public interface FragmentTransaction {
		void commit(FragmentManager fm);
	}
}
