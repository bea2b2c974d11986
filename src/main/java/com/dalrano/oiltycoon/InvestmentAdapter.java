/*
 * Fills each row of the property list from an Investment: the name with current income, the image,
 * and a level button showing the cost of the current buy amount. Every clickable view is tagged
 * with its row position, so MainActivity's gain, upgrade and upgradeMax handlers receive a view
 * that identifies the property.
 */
package com.dalrano.oiltycoon;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class InvestmentAdapter extends ArrayAdapter<Investment> {

	List<Investment> investmentList;
	Context activity;
	MainActivity ma;

	public InvestmentAdapter(MainActivity activity, List<Investment> investmentList) {
		super(activity, R.layout.investment_list_row, investmentList);
		this.investmentList = investmentList;
		this.activity = activity;
		this.ma = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// assign the view we are converting to a local variable
		View v = convertView;
		GameHolder gh = ma.gh;
		// first check to see if the view is null. if so, we have to inflate it.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.investment_list_row, parent, false);
		}
		Investment data = investmentList.get(position);
		TextView tv = (TextView) v.findViewById(R.id.investmentStart);
		tv.setText(Html.fromHtml(data.getName() + "<br/>" + "<small>"
				+ data.moneyGainedString(gh.consultantMultiplier(position))
				+ "</small>"));
		// Tags and listeners are set again on every call because a recycled row view may have
		// belonged to another position.
		tv.setTag(position);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ma.gain(v);
			}
		});
		ImageView iv = (ImageView) v.findViewById(R.id.investmentImage);
		// Looks the drawable up by the name stored in the investment, within this app's package.
		iv.setImageResource(ma.getResources().getIdentifier(data.getImage(),
				"drawable", "com.dalrano.oiltycoon"));
		iv.setTag(position);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ma.gain(v);

			}
		});
		Button b = (Button) v.findViewById(R.id.investmentLevel);
		// The cost shown covers ma.getBuy() levels bought at once.
		b.setText("Level " + data.getLevel() + "\n"
				+ data.levelIncreaseCostString(ma.getBuy()));
		b.setTag(position);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ma.upgrade(v);
			}
		});
		b.setLongClickable(true);
		// Returning true consumes the long press, so no ordinary click follows it.
		b.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				ma.upgradeMax(v);
				return true;
			}
		});

		View pb = v.findViewById(R.id.investmentTimer);
		// The timer gets a string tag, "PB" plus the position, which keeps it distinct from the
		// integer tags and unique per row.
		pb.setTag("PB" + position);
		return v;
	}

}
