/*
 * Builds a table of income rates per investment, split into a CEO column and a manual column, plus
 * a totals row. update clears the stats table and rebuilds it from scratch each time. It adds a
 * header, one row per entry of the activity's properties adapter, an extra row for investments
 * with a consultant bonus, and a final row summing both columns. onStart triggers the first build,
 * and later refreshes come through update.
 */
package com.dalrano.oiltycoon;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class StatsFragment extends Fragment implements UpdateableFragment {
	private static final int IMAGE_PAD_TOP = 4;
	private static final int ITEM_PAD_RIGHT = 3;
	private static final int NAME_PAD_RIGHT = 5;
	/**
	 * These three fields are filled lazily on the first update and reused afterwards.
	 */
	private MainActivity mainActivity = null;
	private GameHolder gameHolder = null;
	private InvestmentAdapter propertiesAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.stats, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		update();
	}
	
	@Override
	public void update(){
		// The whole rebuild sits in one try, so a NullPointerException, for example when there is
		// no view yet, ends the refresh silently and may leave a partial table.
		try{
			// Screen density, used to turn the dp padding constants into pixels.
			final float scale = getResources().getDisplayMetrics().density;
			if(mainActivity == null) mainActivity = (MainActivity) getActivity();
			if(gameHolder == null) gameHolder = mainActivity.gh;
			if(propertiesAdapter == null) propertiesAdapter = mainActivity.getPropertiesAdapter();

			Resources resources = getResources();
			TableLayout main = (TableLayout) getView().findViewById(R.id.stats_table);
			// Clears the old rows so repeated updates do not pile up duplicates.
			main.removeAllViews();
	 
			int imageResourceId;
			TableRow tr = new TableRow(mainActivity);
			TextView tv;
			ImageView iv;
			// An empty cell takes the place of the image column in the header row.
			tr.addView(new View(mainActivity));
			tv = new TextView(mainActivity);
			tv.setText(R.string.stats_property_name);
			tv.setTextAppearance(mainActivity,
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.WHITE);
			// The +0.5f rounds the dp-to-pixel product to the nearest pixel. E.g. density 1.5
			// gives 5*1.5+0.5 = 8.
			tv.setPadding(0, 0, (int)(NAME_PAD_RIGHT * scale + 0.5f), 0);
			tr.addView(tv);
			tv = new TextView(mainActivity);
			tv.setText(R.string.stats_ceo);
			tv.setTextAppearance(mainActivity,
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, 0, (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
			tr.addView(tv);
			tv = new TextView(mainActivity);
			tv.setText(R.string.stats_manual);
			tv.setTextAppearance(mainActivity,
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.WHITE);
			tr.addView(tv);
			main.addView(tr);
			double totalMoney = 0.0;
			double totalManual = 0.0;
	 
			// i is also passed to consultantMultiplier, so the adapter order is taken to match
			// gameHolder's investment indices.
			for (int i = 0, size = propertiesAdapter.getCount(); i < size; ++i) {
				Investment row = propertiesAdapter.getItem(i);
				tr = new TableRow(mainActivity);
				imageResourceId = this.getResources().getIdentifier(row.getImage(),
						"drawable", "com.dalrano.oiltycoon");
				iv = new ImageView(mainActivity);
				iv.setImageResource(imageResourceId);
				iv.setPadding(0, (int)(IMAGE_PAD_TOP * scale + 0.5f), (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
				tr.addView(iv);
				tv = new TextView(mainActivity);
				tv.setText(row.getName());
				tv.setTextAppearance(mainActivity,
						android.R.style.TextAppearance_Medium);
				tv.setTextColor(Color.WHITE);
				tr.addView(tv);
				// Income for one run is divided by the run time in thousandths. E.g. moneyGained
				// 10 with speed 2000 gives 5.
				double money = row.moneyGained(1.0) / (row.getSpeed() / 1000.0);
				// Scales the manual rate by manager count m as m/(m+1). E.g. m = 1 halves it and m
				// = 3 keeps 0.75 of it. m = 0 makes 1.0/0 infinite, so the CEO value is 0.
				double rowCash = money / (1.0 + 1.0 / row.getManager());
				totalMoney += rowCash;
				totalManual += money;
				tv = new TextView(mainActivity);
				tv.setText(GameHolder.stringify(rowCash, GameHolder.TERTIARY_DISPLAY_DIGITS));
				tv.setTextAppearance(mainActivity,
						android.R.style.TextAppearance_Medium);
				tv.setTextColor(Color.WHITE);
				tv.setPadding(0, 0, (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
				tr.addView(tv);
				tv = new TextView(mainActivity);
				tv.setText(GameHolder.stringify(money, GameHolder.TERTIARY_DISPLAY_DIGITS));
				tv.setTextAppearance(mainActivity,
						android.R.style.TextAppearance_Medium);
				tv.setTextColor(Color.WHITE);
				tr.addView(tv);
				main.addView(tr);
				// A multiplier above 1 adds a second row with the same image showing only the
				// extra income.
				double consultantBonus = gameHolder.consultantMultiplier(i);
				if (consultantBonus > 1.0) {
					tr = new TableRow(mainActivity);
					iv = new ImageView(mainActivity);
					iv.setImageResource(imageResourceId);
					iv.setPadding(0, (int)(IMAGE_PAD_TOP * scale + 0.5f), (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
					tr.addView(iv);
					tv = new TextView(mainActivity);
					tv.setText(R.string.consultant);
					tv.setTextAppearance(mainActivity,
							android.R.style.TextAppearance_Medium);
					tv.setTextColor(Color.WHITE);
					tr.addView(tv);
					// Only the bonus part is counted. E.g. a multiplier of 1.5 computes
					// moneyGained(0.5), so the base row and this row together add up to the full
					// boosted rate.
					money = row.moneyGained(consultantBonus - 1.0)
							/ (row.getSpeed() / 1000.0);
					rowCash = money / (1.0 + 1.0 / row.getManager());
					totalMoney += rowCash;
					totalManual += money;
					tv = new TextView(mainActivity);
					tv.setText(GameHolder.stringify(rowCash, GameHolder.TERTIARY_DISPLAY_DIGITS));
					tv.setTextAppearance(mainActivity,
							android.R.style.TextAppearance_Medium);
					tv.setTextColor(Color.WHITE);
					tv.setPadding(0, 0, (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
					tr.addView(tv);
					tv = new TextView(mainActivity);
					tv.setText(GameHolder.stringify(money, GameHolder.TERTIARY_DISPLAY_DIGITS));
					tv.setTextAppearance(mainActivity,
							android.R.style.TextAppearance_Medium);
					tv.setTextColor(Color.WHITE);
					tr.addView(tv);
					main.addView(tr);
				}
			}
	 
			// The totals include both base and consultant rows.
			tr = new TableRow(mainActivity);
			imageResourceId = resources.getIdentifier("ic_main",
					"drawable", "com.dalrano.oiltycoon");
			iv = new ImageView(mainActivity);
			iv.setImageResource(imageResourceId);
			iv.setPadding(0, (int)(IMAGE_PAD_TOP * scale + 0.5f), (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
			tr.addView(iv);
			tv = new TextView(mainActivity);
			tv.setText(R.string.total);
			tv.setTextAppearance(mainActivity,
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.WHITE);
			tr.addView(tv);
			tv = new TextView(mainActivity);
			tv.setText(GameHolder.stringify(totalMoney, GameHolder.TERTIARY_DISPLAY_DIGITS));
			tv.setTextAppearance(mainActivity,
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, 0, (int)(ITEM_PAD_RIGHT * scale + 0.5f), 0);
			tr.addView(tv);
			tv = new TextView(mainActivity);
			tv.setText(GameHolder.stringify(totalManual, GameHolder.TERTIARY_DISPLAY_DIGITS));
			tv.setTextAppearance(mainActivity,
					android.R.style.TextAppearance_Medium);
			tv.setTextColor(Color.WHITE);
			tr.addView(tv);
			main.addView(tr);
		}catch(NullPointerException e){}
	}

}
