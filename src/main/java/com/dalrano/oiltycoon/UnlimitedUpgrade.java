/*
 * One repeatable upgrade or achievement step that rises in raw level. The raw level drives the
 * displayed threshold, the price, which grows geometrically, and the title. Investment -1 marks
 * the entry covering all properties.
 */
package com.dalrano.oiltycoon;

public class UnlimitedUpgrade implements Comparable<UnlimitedUpgrade>,
		TitledListItem
{
	private String title;
	private int investment;
	private String image;
	private double cost;
	private double multiplier;

	private int level;

	private static double COSTMULT = 19683;

	public UnlimitedUpgrade(String title, int investment, int level,
			String image, double cost, double multiplier)
	{
		super();
		this.title = title;
		this.investment = investment;
		this.image = image;
		this.cost = cost;
		this.multiplier = multiplier;
		this.level = level;
	}

	public void levelUp()
	{
		level++;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getIndex()
	{
		// The all-properties entry sorts and indexes as 8.
		return investment >= 0 ? investment : 8;
	}

	@Override
	public String getTitle()
	{
		return title + " Level " + level;
	}

	public String getDescription()
	{
		return "Each level profits x" + multiplier;
	}

	@Override
	public String getTextDescription()
	{
		double mult = getMultiplier();

		String retVal;

		if (mult < 1)
			retVal = "Speed x" + (1 / mult) + " per level";
		else
			retVal = "Profits x" + mult + " per level";

		// Only a positive cost adds the cost line.
		if (cost > Double.MIN_NORMAL)
			retVal = retVal.concat("\nCost: " + getCostString());

		return retVal;
	}

	@Override
	public String getImage()
	{
		return image;
	}

	public int getInvestment()
	{
		return investment;
	}

	public double getCost()
	{
		// Example: base 75000 at raw level 1 costs 75000 × 19683 = 1,476,225,000.
		return cost * Math.pow(COSTMULT, level);
	}

	public double getMultiplier()
	{
		// A zero-cost all-properties entry gives 0.5 up to raw level 6, shown as "Speed x2.0 per
		// level".
		return investment == -1 && cost == 0 && level < 7 ? .5 : multiplier;
	}

	public int getLevel()
	{
		// Raw levels map to thresholds 0→10, 1→50, 2→100, 3→200, then 100 more per level.
		return level == 0 ? 10 : level == 1 ? 50 : (level - 1) * 100;
	}

	public int rawLevel()
	{
		return level;
	}

	@Override
	public int compareTo(UnlimitedUpgrade another)
	{
		return getIndex() - another.getIndex();
	}

	public String getCostString()
	{
		return GameHolder.stringify(getCost(), GameHolder.SECONDARY_DISPLAY_DIGITS);
	}
}
