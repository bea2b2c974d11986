/*
 * What an upgrade collection offers: loading from saved JSON, listing titles, getting and buying
 * by index, clearing and saving.
 */
package com.dalrano.oiltycoon;

import java.util.ArrayList;

import org.json.JSONArray;

public interface UpgradeList
{
	public abstract boolean limited();
	public abstract ArrayList<TitledListItem> getTitles(boolean available);
	public abstract Upgrade get(int index);
	public abstract void setUpgrades(JSONArray conditions, JSONArray prefs, MainActivity ma,
			ArrayList<Investment> investmentList);
	public abstract void clear();
	public abstract JSONArray save();
	public abstract void buy(int index);
}
