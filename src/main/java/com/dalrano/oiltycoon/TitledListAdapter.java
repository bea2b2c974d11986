/*
 * Fills each list row from a TitledListItem: the image is resolved by drawable name, then the
 * title and description are set. getView reuses a recycled row when one is supplied and otherwise
 * inflates the titled row layout.
 */
package com.dalrano.oiltycoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TitledListAdapter extends ArrayAdapter<TitledListItem> {
	MainActivity mainActivity;
	List<TitledListItem> items;

	// constructor
	public TitledListAdapter(MainActivity activity, List<TitledListItem> items) {
		// The same list handed to the superclass is kept, so items.get(position) agrees with the
		// row count the adapter reports.
		super(activity, R.layout.investment_list_row, items);
		this.items = items;
		this.mainActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View row;
		// inflate the layout
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mainActivity.getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.titled_list_row, parent, false);
		}
		else{
			row = convertView;
		}

		// get the current item
		TitledListItem data = items.get(position);

		// set the item's image
		ImageView image = (ImageView) row.findViewById(R.id.tlImage);
		// The image is looked up by its name among this package's drawables.
		image.setImageResource(mainActivity.getResources().getIdentifier(data.getImage(), "drawable",
				"com.dalrano.oiltycoon"));

		// get and set the title field
		TextView title = (TextView) row.findViewById(R.id.tlTitle);
		title.setText(data.getTitle());

		// get and set the description field
		TextView secondary = (TextView) row.findViewById(R.id.tlSecondary);
		secondary.setText(data.getTextDescription());

		return row;
	}
}
