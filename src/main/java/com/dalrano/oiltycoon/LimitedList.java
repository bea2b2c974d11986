/*
 * Shared store for a fixed set of upgrades, split into unowned and owned lists. setUpgrades builds
 * Upgrade objects from JSON condition rows, asking subclasses for the level and cost. Each upgrade
 * is filed as owned if its index appears in the saved list. save writes owned indices back, and
 * clear returns everything to unowned.
 */
package com.dalrano.oiltycoon;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class LimitedList {
	
	protected ArrayList<Upgrade> unowned = new ArrayList<Upgrade>();
	protected ArrayList<Upgrade> owned = new ArrayList<Upgrade>();
	
	public boolean finished() {
		return unowned.size() == 0;
	}

	public boolean limited() {
		return true;
	}

	public ArrayList<TitledListItem> getTitles(boolean buyable) {
		ArrayList<TitledListItem> titles;
		if (buyable) {
			titles = new ArrayList<TitledListItem>(unowned);
		} else {
			titles = new ArrayList<TitledListItem>(owned);
		}
		return titles;
	}

	public abstract int level(JSONArray item) throws JSONException;
	public abstract double cost(JSONArray item) throws JSONException;

	public void clear() {
		// Moves all owned items back and re-sorts, so unowned is in Upgrade order after a reset.
		unowned.addAll(owned);
		Collections.sort(unowned);
		owned = new ArrayList<Upgrade>();
	}

	public JSONArray save() {
		Collections.sort(owned);
		JSONArray save = new JSONArray();
		int size = owned.size();
		for (int i = 0 ; i < size ; ++i) {
			save.put(owned.get(i).getIndex());
		}
		return save;
	}

	public void setUpgrades(JSONArray conditions, JSONArray prefs,
			MainActivity ma, ArrayList<Investment> investmentList) {
		int upgradeArray[];
		int i = 0;
		if (prefs != null) {
			int size = prefs.length();
			upgradeArray = new int[size];
			for (i = 0; i < size; i++) {
				// Saved entries that are not integers become -1.
				upgradeArray[i] = prefs.optInt(i, -1);
			}
		} else {
			upgradeArray = new int[0];
		}
		int size = conditions.length();
		for (i = 0; i < size; i++) {
			try {
				// Row layout: index, title, description, investment (-1 for all), slot 4 read by
				// level or cost, then the multiplier.
				JSONArray item = conditions.getJSONArray(i);
				int index = item.getInt(0);
				String title = item.getString(1);
				String description = item.getString(2);
				int investment = item.getInt(3);
				int level = level(item);
				double cost = cost(item);
				double multiplier = item.getDouble(5);
				String image;
				if (investment != -1) {
					image = investmentList.get(investment).getImage();
				} else {
					image = "ic_main";
				}
				Upgrade upgrade = new Upgrade(index, title, description,
						investment, image, cost, multiplier, level);
				// binarySearch needs upgradeArray in ascending order; on unsorted input its result
				// is undefined and owned items may load as unowned.
				if (Arrays.binarySearch(upgradeArray, index) >= 0) {
					owned.add(upgrade);
				} else {
					unowned.add(upgrade);
				}
			} catch (Exception e) {
				Toast.makeText(ma,
								"Failed to load some Upgrades, you may need to reinstall the game.",
								Toast.LENGTH_LONG).show();
			}
		}
	}

}
