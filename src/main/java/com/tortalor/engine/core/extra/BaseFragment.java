/*
 * Gives fragments view injection and a finish shortcut: once the fragment's view exists, Injector
 * fills its InjectView fields from that view, and finish closes the hosting activity.
 */
package com.tortalor.engine.core.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.tortalor.engine.core.annotation.Injector;

/**
 * Fragment whose {@link com.tortalor.engine.core.annotation.InjectView} fields are filled once
 * its view is created.
 */
public class BaseFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after super, so a subclass that overrides onViewCreated and calls super first finds
		// its fields already filled.
		Injector.injectView(this, view);
	}

	/**
	 * Closes the activity that holds this fragment.
	 */
	public void finish() {
		// getActivity is null while the fragment is detached, and then finish does nothing.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
