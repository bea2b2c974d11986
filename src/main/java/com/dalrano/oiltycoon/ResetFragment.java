/*
 * Retirement screen that displays the game's retireStats text, filling it when the fragment starts
 * and again whenever update is called.
 */
package com.dalrano.oiltycoon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ResetFragment extends Fragment implements UpdateableFragment {
    private GameHolder gh;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.reset, container, false);
	}
	public void onStart() {
		super.onStart();
		gh = ((MainActivity)this.getActivity()).gh;
		TextView main = (TextView) this.getView().findViewById(R.id.experience);
		main.setText(gh.retireStats());
	}

	/**
	 * update may run before onStart has set gh or while getView() returns null. The resulting
	 * NullPointerException is swallowed, so the call then does nothing.
	 */
	public void update() {
		try {
		((TextView) getView().findViewById(R.id.experience)).setText(gh.retireStats());
		}
		catch (NullPointerException e) {
		}

	}

}
