/*
 * Tech list for unlimited games. Buying raises an entry's raw level by one, and get reports the
 * entry's current price and multiplier as a fresh Upgrade.
 */
package com.dalrano.oiltycoon;

public class UnlimitedUpgradeList extends UnlimitedList implements
		UpgradeList
{
	double[] cost;
	double[] multiplier;

	public UnlimitedUpgradeList()
	{
		super();
		// Base costs triple from each entry to the next.
		cost = new double[]
		{ 75000, 225000, 675000, 2025000, 6075000, 18225000, 54675000,
				164025000, 492075000 };
		multiplier = new double[]
		{ 3.5, 3.45, 3.4, 3.35, 3.25, 3.2, 3.1, 3, 3.1 };
	}

	@Override
	public Upgrade get(int index)
	{
		UnlimitedUpgrade u = owned.get(index);
		// This constructor leaves the Upgrade's level at 0.
		return new Upgrade(index, null, null, u.getInvestment(), null,
				u.getCost(), u.getMultiplier());
	}

	@Override
	public void buy(int index)
	{
		owned.get(index).levelUp();
	}

	@Override
	protected double multiplier(int index)
	{
		return multiplier[index];
	}

	@Override
	protected double cost(int index)
	{
		return cost[index];
	}
}
