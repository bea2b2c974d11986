/*
 * Shows the four specialists (advisor, negotiator, efficiency manager, consultant) and lets the
 * player pick which investment each one works on. onStart caches the activity and game state,
 * fills three pickers through getAA, wires listeners, then calls resetView. resetView reads
 * levels, costs, current targets and timer progress from gameHolder into the buttons, spinners and
 * progress bars. Picker choices come back through onItemSelected, which turns a spinner row into
 * an investment index for gameHolder. update re-runs resetView for outside refreshes.
 */
package com.dalrano.oiltycoon;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpecialistsFragment extends Fragment implements
		UpdateableFragment, AdapterView.OnItemSelectedListener {
	private MainActivity mainActivity;
	private GameHolder gameHolder;
	/**
	 * The advisor, negotiator and efficiency adapters are built once in onStart. consultantAdapter
	 * stays null until resetView finds the consultant above level 0, and after that it is replaced
	 * only when its entries or selection change.
	 */
	private ArrayAdapter<IndexedInvestment> negotiatorAdapter, consultantAdapter, advisorAdapter, efficiencyAdapter;
	private String none;
	/**
	 * True below Honeycomb, where getAA uses the dropdown item layout for picker rows instead of
	 * simple_list_item_1.
	 */
	private boolean darkText;
	/**
	 * Spinner index to select in the consultant picker. It is set by getAA only when it builds the
	 * consultant list.
	 */
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.specialists, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		mainActivity = (MainActivity) getActivity();
		if (mainActivity.currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
			darkText = false;
		} else {
			darkText = true;
		}
		// Label for the leading row of every picker, which getAA pairs with id -1.
		none = mainActivity.getString(R.string.none);
		gameHolder = mainActivity.gh;

		Spinner spinner;

		spinner = (Spinner) getView().findViewById(R.id.investmentAdvisorPicker);
		advisorAdapter = getAA(gameHolder.investmentList, Specialists.ADVISOR);
		spinner.setAdapter(advisorAdapter);
		spinner.setOnItemSelectedListener(this);
		
		spinner = (Spinner) getView().findViewById(R.id.negotiatorPicker);
		negotiatorAdapter = getAA(gameHolder.investmentList, Specialists.NEGOTIATOR);
		spinner.setAdapter(negotiatorAdapter);
		spinner.setOnItemSelectedListener(this);
		
		// No adapter is attached here because consultant entries depend on consultantAvailable and
		// can change between refreshes; resetView builds and attaches them.
		spinner = (Spinner) getView().findViewById(R.id.consultantPicker);
		spinner.setOnItemSelectedListener(this);
		
		spinner = (Spinner) getView().findViewById(R.id.efficiencyManagerPicker);
		efficiencyAdapter = getAA(gameHolder.investmentList, Specialists.EFFICIENCY);
		spinner.setAdapter(efficiencyAdapter);
		spinner.setOnItemSelectedListener(this);
		
		// One listener serves all four level buttons. A long press passes the pressed button to
		// upgradeSpecialistMax, and returning true consumes the long press.
		View.OnLongClickListener specialist = new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				mainActivity.upgradeSpecialistMax(v);
				return true;
			}
		};
		
		Button button;

		button = (Button) getView().findViewById(R.id.investmentAdvisorLevel);
		button.setOnLongClickListener(specialist);
		button = (Button) getView().findViewById(R.id.efficiencyManagerLevel);
		button.setOnLongClickListener(specialist);
		button = (Button) getView().findViewById(R.id.consultantLevel);
		button.setOnLongClickListener(specialist);
		button = (Button) getView().findViewById(R.id.negotiatorLevel);
		button.setOnLongClickListener(specialist);
		
		// Runs last so the saved selections are applied to spinners that already have adapters.
		resetView();
	}

	/**
	 * Builds the picker entries for the given specialist. Entry 0 is always "none" with id -1.
	 * Advisor (1) and negotiator (3) list every investment. The efficiency manager (2) lists only
	 * indices above 3. The consultant (0) lists only indices that pass consultantAvailable.
	 */
	public ArrayAdapter<IndexedInvestment> getAA(ArrayList<Investment> investmentList, int specialist){
		ArrayAdapter<IndexedInvestment> adapter;
		int consultantProperty = 0;
		int spot = 0;
		// position is reset on every consultant build, so a target that is no longer listed falls
		// back to row 0, the none row.
		if (specialist == Specialists.CONSULTANT){
			position = 0;
			consultantProperty = gameHolder.getSpecialistProperty(specialist);
		}
		if (darkText) {
			adapter = new ArrayAdapter<IndexedInvestment>(gameHolder.ma, android.R.layout.simple_dropdown_item_1line);
		}
		else {
			adapter = new ArrayAdapter<IndexedInvestment>(gameHolder.ma, android.R.layout.simple_list_item_1);
		}
		adapter.add(new IndexedInvestment(-1, none));
		for (int index = 0, size = investmentList.size(); index < size; ++index) {
			Investment invest = investmentList.get(index);
			if (specialist == Specialists.ADVISOR || specialist == Specialists.NEGOTIATOR || 
				(specialist == Specialists.EFFICIENCY && index > 3) || 
				(specialist == Specialists.CONSULTANT && gameHolder.consultantAvailable(index))) {
				adapter.add(new IndexedInvestment(index, invest.getName()));
				++spot;
				// Only the consultant can match here: for the efficiency manager
				// consultantProperty stays 0 while listed indices start at 4. spot counts added
				// rows, so it equals the spinner row of the entry just added. E.g. property 5 with
				// indices 2, 5 and 7 available gives rows none, 2, 5, 7 and position 2.
				if (specialist != Specialists.ADVISOR && specialist != Specialists.NEGOTIATOR && consultantProperty == index){
					position = spot;
				}
			}
		}
		return adapter;
	}
	
	
	public void resetView() {
		TextView textView = (TextView) getView().findViewById(R.id.consultingConsultantDesc);
		Button button = (Button) getView().findViewById(R.id.consultingConsultant);
		// Once the garbage-man upgrade is bought, its buy button is hidden and the text switches
		// to the bought message.
		if(mainActivity.ccBought){
			textView.setText(R.string.garbage_man_bought);
			button.setVisibility(View.GONE);
		}
		else{
			textView.setText(R.string.garbage_man_desc);
			button.setVisibility(View.VISIBLE);
		}
		button = (Button) getView().findViewById(R.id.investmentAdvisorLevel);
		// Level on the first line and cost in smaller type below, parsed as HTML so the br and
		// small tags take effect.
		button.setText(Html.fromHtml(gameHolder.getSpecialistLevelString(Specialists.ADVISOR) + "<br/>"
				+ "<small>" + gameHolder.getSpecialistCostString(Specialists.ADVISOR) + "</small>"));
		if(gameHolder.getSpecialistLevel(Specialists.ADVISOR) > 0){
			Spinner spinner = (Spinner) getView().findViewById(R.id.investmentAdvisorPicker);
			// These pickers list every investment after the none row, so investment i sits at row
			// i+1, and a property of -1 maps to row 0.
			spinner.setSelection(gameHolder.getSpecialistProperty(Specialists.ADVISOR)+1);
			spinner.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.investmentAdvisorTimer);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(gameHolder.getSpecialistProgress(Specialists.ADVISOR));
		}
		else{
			((Spinner) getView().findViewById(R.id.investmentAdvisorPicker)).setVisibility(View.GONE);
			((ProgressBar) getView().findViewById(R.id.investmentAdvisorTimer)).setVisibility(View.GONE);
		}
		
		button = (Button) getView().findViewById(R.id.negotiatorLevel);
		button.setText(Html.fromHtml(gameHolder.getSpecialistLevelString(Specialists.NEGOTIATOR) + "<br/>"
				+ "<small>" + gameHolder.getSpecialistCostString(Specialists.NEGOTIATOR) + "</small>"));
		if(gameHolder.getSpecialistLevel(Specialists.NEGOTIATOR) > 0){
			Spinner spinner = (Spinner) getView().findViewById(R.id.negotiatorPicker);
			spinner.setSelection(gameHolder.getSpecialistProperty(Specialists.NEGOTIATOR)+1);
			spinner.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.negotiatorTimer);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(gameHolder.getSpecialistProgress(Specialists.NEGOTIATOR));
		}
		else{
			((Spinner) getView().findViewById(R.id.negotiatorPicker)).setVisibility(View.GONE);
			((ProgressBar) getView().findViewById(R.id.negotiatorTimer)).setVisibility(View.GONE);
		}
		
		button = (Button) getView().findViewById(R.id.efficiencyManagerLevel);
		button.setText(Html.fromHtml(gameHolder.getSpecialistLevelString(Specialists.EFFICIENCY) + "<br/>"
				+ "<small>" + gameHolder.getSpecialistCostString(Specialists.EFFICIENCY) + "</small>"));
		if(gameHolder.getSpecialistLevel(Specialists.EFFICIENCY) > 0){
			Spinner spinner = (Spinner) getView().findViewById(R.id.efficiencyManagerPicker);
			int property = gameHolder.getSpecialistProperty(Specialists.EFFICIENCY);
			// Efficiency rows are none followed by indices 4 and up, so index 4 is row 1 and index
			// i is row i-3. -1 is handled separately because -1-3 would not be a valid row.
			if(property == -1) spinner.setSelection(0);
			else spinner.setSelection(property-3);
			spinner.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.efficiencyManagerTimer);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(gameHolder.getSpecialistProgress(Specialists.EFFICIENCY));
		}
		else{
			((Spinner) getView().findViewById(R.id.efficiencyManagerPicker)).setVisibility(View.GONE);
			((ProgressBar) getView().findViewById(R.id.efficiencyManagerTimer)).setVisibility(View.GONE);
		}

		button = (Button) getView().findViewById(R.id.consultantLevel);
		button.setText(Html.fromHtml(gameHolder.getSpecialistLevelString(Specialists.CONSULTANT) + "<br/>"
				+ "<small>" + gameHolder.getSpecialistCostString(Specialists.CONSULTANT) + "</small>"));
		if(gameHolder.getSpecialistLevel(Specialists.CONSULTANT) > 0){
			Spinner spinner = (Spinner) getView().findViewById(R.id.consultantPicker);
			// Builds a fresh list each refresh because availability can change. It also updates
			// the position field to the row of the current consultant target.
			ArrayAdapter<IndexedInvestment> freshAdapter = getAA(gameHolder.investmentList, Specialists.CONSULTANT);
			boolean same = true;
			int size = freshAdapter.getCount();
			if(consultantAdapter == null || size != consultantAdapter.getCount()) same = false;
			if(same) for(int i = 0; i < size; i++){
				if (freshAdapter.getItem(i).id != consultantAdapter.getItem(i).id){
					same = false;
					break;
				}
			}
			// Identical ids are not enough: if the spinner shows a row other than the target's
			// row, the adapter is reset so the selection is corrected too.
			if(same && spinner.getSelectedItemPosition() != position){
				same = false;
			}
			SpinnerAdapter sa = spinner.getAdapter();
			// Keeps the existing adapter when nothing changed, so routine refreshes do not rebuild
			// the spinner.
			if(!same || sa == null || sa.getCount() == 0){
				consultantAdapter = freshAdapter;
				spinner.setAdapter(consultantAdapter);
				spinner.setSelection(position);
			}
			spinner.setVisibility(View.VISIBLE);
			ProgressBar pb = (ProgressBar) getView().findViewById(R.id.consultantTimer);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(gameHolder.getSpecialistProgress(Specialists.CONSULTANT));
		}
		else{
			((Spinner) getView().findViewById(R.id.consultantPicker)).setVisibility(View.GONE);
			((ProgressBar) getView().findViewById(R.id.consultantTimer)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.investmentAdvisorPicker) {
			int investment = advisorAdapter.getItem(position).id;
			gameHolder.setAdvisor(investment);
		} else if (parent.getId() == R.id.consultantPicker) {
			Log.d("negotiator", "Set Cons: " + consultantAdapter.getItem(position).id);
			int investment = consultantAdapter.getItem(position).id;
			// If gameHolder refuses the consultant target, the picker is moved back to the none
			// row.
			if(!gameHolder.setConsultant(investment)){
				parent.setSelection(0);
			}
		} else if (parent.getId() == R.id.efficiencyManagerPicker) {
			int investment = efficiencyAdapter.getItem(position).id;
			gameHolder.setEfficiency(investment);
		} else if (parent.getId() == R.id.negotiatorPicker) {
			Log.d("negotiator", "Set Neg: " + negotiatorAdapter.getItem(position).id);
			int investment = negotiatorAdapter.getItem(position).id;
			gameHolder.setNegotiator(investment);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Falls back to the none row rather than leaving no selection.
		parent.setSelection(0);
	}

	@Override
	public void update() {
		// Any NullPointerException from resetView is discarded. A call made before onStart has set
		// the fields, or while there is no view, stops where the exception arose and does nothing
		// else.
		try{
			resetView();
		}catch(NullPointerException e){}
	}

}
