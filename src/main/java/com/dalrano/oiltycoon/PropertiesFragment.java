/*
 * Properties list screen: it shows MainActivity's shared properties adapter and, on resume, checks
 * the buy-amount radio button that matches the previous selection.
 */
package com.dalrano.oiltycoon;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class PropertiesFragment extends ListFragment implements UpdateableFragment {
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity ma = (MainActivity) getActivity();
    	setListAdapter(ma.getPropertiesAdapter());
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity ma = (MainActivity) getActivity();
		RadioGroup rb = (RadioGroup) getView().findViewById(R.id.buyGroup);
		// Only 100 and 10 have dedicated checks here; any other value selects buy1.
		if (ma.getBuyPrevious() == 100) {
			rb.check(R.id.buy100);
		} else if (ma.getBuyPrevious() == 10){
			rb.check(R.id.buy10);
		} else {
			rb.check(R.id.buy1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.properties_list, container, false);
	}

	/**
	 * Redraws every row with current figures by notifying the shared adapter.
	 */
	@Override
	public void update() {
		((MainActivity) getActivity()).getPropertiesAdapter().notifyDataSetChanged();
	}
}
