/*
 * Declares an achievement collection that loads upgrades from JSON conditions, reports which
 * upgrades a given investment level earns, resets them, and saves earned ones as JSON.
 */
package com.dalrano.oiltycoon;

import java.util.ArrayList;

import org.json.JSONArray;

public interface AchievementList {

	/**
	 * Returns only the achievements newly earned by this call; position is a property index and
	 * min applies to achievements that cover all properties.
	 */
	public Upgrade[] checkAchievement(int position, int level, int min);

	public void clear();

	public abstract boolean finished();

	public abstract boolean limited();

	public abstract ArrayList<TitledListItem> getTitles(boolean buyable);

	public abstract JSONArray save();

	public abstract void setUpgrades(JSONArray conditions,
			JSONArray prefs, MainActivity ma,
			ArrayList<Investment> investmentList);
	
}
