/*
 * Achievement list for unlimited games, where each property entry and the final all-properties
 * entry pay out again at rising level thresholds. checkAchievement turns each threshold passed
 * into an Upgrade and advances the stored entry, so a later call reports only thresholds not yet
 * passed.
 */
package com.dalrano.oiltycoon;

import java.util.ArrayList;

public class UnlimitedAchievementList extends UnlimitedList
	implements AchievementList
{
	/**
	 * One profit multiplier per investment, with the all-properties entry at the last index.
	 */
	double [] multiplier;
	
	public UnlimitedAchievementList()
	{
		super();
		multiplier = new double[]
			{ 3.9, 3.85, 4.0, 3.95, 4.0, 3.45, 3.45, 3.4, 3.25 };
	}
	
	@Override
	public Upgrade [] checkAchievement(int position, int level, int minLevel)
	{
		ArrayList<Upgrade> obtained = new ArrayList<Upgrade>();
		
		UnlimitedUpgrade upgrade = owned.get(position);
		int nextLevel = upgrade.getLevel();
		
		// Example: with raw level 0 and level 120, thresholds 10, 50 and 100 are reported and the
		// entry ends at raw level 3, threshold 200.
		while (nextLevel <= level)
		{
			obtained.add(new Upgrade(upgrade.getIndex(), null, null,
					upgrade.getInvestment(), null, upgrade.getCost(),
					upgrade.getMultiplier(), nextLevel));
			upgrade.levelUp();
			nextLevel = upgrade.getLevel();
		}
		
		// The last entry, created by setUpgrades with investment -1, is checked against minLevel.
		upgrade = owned.get(owned.size() - 1);
		nextLevel = upgrade.getLevel();
		
		if (upgrade.getInvestment() == -1)
		{
			while (nextLevel <= minLevel)
			{
				obtained.add(new Upgrade(upgrade.getIndex(), null, null,
						upgrade.getInvestment(), null, upgrade.getCost(),
						upgrade.getMultiplier(), nextLevel));
				upgrade.levelUp();
				nextLevel = upgrade.getLevel();
			}
		}
		
		return obtained.toArray(new Upgrade[obtained.size()]);
	}

	@Override
	protected double multiplier(int index)
	{
		return multiplier[index];
	}

	@Override
	protected double cost(int index)
	{
		// Zero cost leaves achievements without a cost line.
		return 0;
	}
}
