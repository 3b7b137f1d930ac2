/*
 * Fragment base that writes a debug log line in onCreate before calling the superclass, and
 * otherwise adds nothing to Fragment.
 */
package net.quaritor.snap.ui.activities.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import net.quaritor.snap.utils.Logger;

/**
 * Base fragment that logs its creation.
 */

public class BaseFragment extends Fragment {

	public BaseFragment() {
		// Empty
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Logger.logDebug("[BaseFragment][onCreate] ");
		super.onCreate(savedInstanceState);
	}
}
