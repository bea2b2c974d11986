/*
 * Shared state and persistence for unlimited lists: one UnlimitedUpgrade per investment in list
 * order, then a final all-properties entry. setUpgrades must run before the other methods because
 * it creates owned. save and setUpgrades exchange raw levels by position.
 */
package com.dalrano.oiltycoon;

import java.util.ArrayList;

import org.json.JSONArray;

public abstract class UnlimitedList
{
	protected ArrayList<UnlimitedUpgrade> owned;

	public boolean finished()
	{
		return false;
	}

	public boolean limited()
	{
		return false;
	}

	/**
	 * available is ignored, and every entry is copied into a new list.
	 */
	public ArrayList<TitledListItem> getTitles(boolean available)
	{
		return new ArrayList<TitledListItem>(owned);
	}

	public void clear()
	{
		for (UnlimitedUpgrade upgrade : owned)
		{
			upgrade.setLevel(0);
		}
	}

	public JSONArray save()
	{
		JSONArray save = new JSONArray();
		for (UnlimitedUpgrade u : owned)
			save.put(u.rawLevel());
		return save;
	}

	public void setUpgrades(JSONArray conditions, JSONArray prefs,
			MainActivity ma, ArrayList<Investment> investmentList)
	{
		owned = new ArrayList<UnlimitedUpgrade>();
		int size = investmentList.size();
		for (int i = 0; i < size; i++)
		{
			Investment investment = investmentList.get(i);
			int level;
			// Missing saved entries start at raw level 0.
			if (prefs != null && prefs.length() > i)
			{
				level = prefs.optInt(i);
			}
			else
			{
				level = 0;
			}
			owned.add(new UnlimitedUpgrade(investment.getName(), i, level,
					investment.getImage(), cost(i), multiplier(i)));
		}
		int level;
		if (prefs != null && prefs.length() > size)
		{
			level = prefs.optInt(size);
		}
		else
		{
			level = 0;
		}
		// Investment -1 marks this entry. Its cost and multiplier come from index size, so
		// subclass arrays need size + 1 entries.
		owned.add(new UnlimitedUpgrade("All Properties", -1, level, "ic_main",
				cost(size), multiplier(size)));
	}

	protected abstract double multiplier(int index);

	protected abstract double cost(int index);
}
