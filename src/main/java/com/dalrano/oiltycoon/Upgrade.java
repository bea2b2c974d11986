/*
 * Immutable description of one upgrade or earned achievement step: index, texts, target
 * investment, cost, multiplier and, for achievements, the level reached. Instances order by
 * ascending index.
 */
package com.dalrano.oiltycoon;

public class Upgrade implements Comparable<Upgrade>, TitledListItem
{
	private int index;
	private String title;
	private String description;
	private int investment;
	private String image;
	private double cost;
	private double multiplier;

	private int level;

	/**
	 * Leaves level at 0; achievement steps use the other constructor to record their threshold.
	 */
	public Upgrade(int index, String title, String description,
			int investment, String image, double cost, double multiplier)
	{
		super();
		this.index = index;
		this.title = title;
		this.description = description;
		this.investment = investment;
		this.image = image;
		this.cost = cost;
		this.multiplier = multiplier;
		this.level = 0;
	}

	public Upgrade(int index, String title, String description,
			int investment, String image, double cost, double multiplier, int level)
	{
		super();
		this.index = index;
		this.title = title;
		this.description = description;
		this.investment = investment;
		this.image = image;
		this.cost = cost;
		this.multiplier = multiplier;
		this.level = level;
	}

	public int getIndex() { return index; }

	@Override
	public String getTitle() { return title; }

	public String getDescription() { return description; }

	@Override
	public String getTextDescription()
	{
		// A cost of exactly 0 shows the description alone; any other cost appends the formatted
		// price.
		return cost == 0 ? description
				: description + " Cost: " + getCostString();
	}

	@Override
	public String getImage() { return image; }

	public int getInvestment() { return investment; }

	public double getCost() { return cost; }

	public double getMultiplier() { return multiplier; }

	public int getLevel() { return level; }

	@Override
	public int compareTo(Upgrade another)
	{
		return getIndex() - another.getIndex();
	}

	public String getCostString()
	{
		return GameHolder.stringify(getCost(), GameHolder.SECONDARY_DISPLAY_DIGITS);
	}
}
