/*
 * Models one property: its income per cycle, the cost of extra levels and managers, and a timed
 * run. Income is level × increase × multiplier × a caller-supplied bonus. The cost of a level
 * grows geometrically from baseLevelCost, which rawLevelCost shrinks as negotiations accumulate.
 * start records a start time and a stop time one cycle later, and getManagerStart derives a later
 * time from that stop time and managerLevel.
 */
package com.dalrano.oiltycoon;

public class Investment implements TitledListItem {
	private String name;
	private String image;
	private int level, managerLevel, baseLevelCost, negotiated;
	private double increase, levelMultiplier, speedMultiplier, multiplier;
	private long speed, start, stop;
	private boolean finished;

	public Investment(String name, double increase, int baseLevelCost,
			double levelMultiplier, long speed, String image, int level,
			int managerLevel, long start, long stop, double multiplier,
			double speedMultiplier, boolean finished, int negotiated) {
		super();
		this.name = name;
		this.level = level;
		this.managerLevel = managerLevel;
		this.increase = increase;
		this.baseLevelCost = baseLevelCost;
		this.levelMultiplier = levelMultiplier;
		this.speed = speed;
		this.start = start;
		this.stop = stop;
		this.multiplier = multiplier;
		this.speedMultiplier = speedMultiplier;
		this.finished = finished;
		this.image = image;
		this.negotiated = negotiated;
	}

	/**
	 * Returns the property to level 0 with no manager, no negotiations and no running cycle.
	 * finished becomes true, and the income multiplier restarts from the given experience value
	 * rather than 1.
	 */
	public void reset(double experienceMultiplier) {
		this.level = 0;
		this.managerLevel = 0;
		this.start = 0;
		this.stop = 0;
		this.negotiated = 0;
		this.multiplier = experienceMultiplier;
		this.speedMultiplier = 1;
		this.finished = true;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return getName() + " Level " + getManager();
	}

	public String getTextDescription() {
		return "Upgrade Cost: " + this.getManagerCostString();
	}

	public String getImage() {
		return image;
	}

	public int getLevel() {
		return level;
	}

	public int getNegotiated() {
		return negotiated;
	}

	public void negotiate() {
		negotiated += 1;
	}

	public String moneyGainedString(double consultantBonus) {
		return GameHolder.stringify(moneyGained(consultantBonus), GameHolder.SECONDARY_DISPLAY_DIGITS);
	}

	public double moneyGained(double consultantBonus) {
		return level * increase * multiplier * consultantBonus;
	}

	/**
	 * Discount factor applied to baseLevelCost. Up to 42 negotiations it is the product of (0.02x
	 * − 0.01) for x = 1..n; for example, n = 2 gives 0.01 × 0.03 = 0.0003, and n ≤ 0 gives 1. Past
	 * 42, 100 and 200, each band starts from a fixed constant and multiplies it by 0.85, 0.9 or
	 * 0.95 per extra negotiation.
	 */
	public static double rawLevelCost(int negotiated) {
		if (negotiated > 200) {
			double retVal = 1.14813927781334e-30;
			retVal *= Math.pow(.95, (negotiated - 200));
			return retVal;
		} else if (negotiated > 100) {
			double retVal = 4.32258587987953e-26;
			retVal *= Math.pow(.9, (negotiated - 100));
			return retVal;
		} else if (negotiated > 42) {
			double retVal = 5.36347102817480e-22;
			retVal *= Math.pow(.85, (negotiated - 42));
			return retVal;
		} else {
			double retVal = 1;
			for (int x = 1; x <= negotiated; x++) {
				retVal *= (x * 0.02 - 0.01);
			}
			return retVal;
		}
	}

	public double levelCost() {
		return rawLevelCost(negotiated) * baseLevelCost;
	}

	public double levelIncreaseCost() {
		return levelIncreaseCost(1);
	}

	public String levelIncreaseCostString() {
		return levelIncreaseCostString(1);
	}

	/**
	 * Sums levelMultiplier^(level + x) over the next buy levels, then scales by levelCost. For
	 * example, multiplier 2, level 3 and buy 2 give (8 + 16) × levelCost; buy ≤ 0 gives 0.
	 */
	public double levelIncreaseCost(int buy) {
		double cost = 0;
		for (int x = 0; x < buy; x++) {
			cost += Math.pow(levelMultiplier, level + x);
		}
		cost *= levelCost();
		return cost;
	}

	public String levelIncreaseCostString(int buy) {
		return GameHolder.stringify(levelIncreaseCost(buy), GameHolder.TERTIARY_DISPLAY_DIGITS);
	}

	public void increaseLevel(int raiseBy) {
		level += raiseBy;
	}

	/**
	 * The cycle length is the base speed scaled by speedMultiplier, truncated to a whole long.
	 */
	public long getSpeed() {
		return (long) (speed * speedMultiplier);
	}

	public void bumpManager() {
		managerLevel += 1;
	}

	public int getManager() {
		return managerLevel;
	}

	public void start() {
		start = System.currentTimeMillis();
		stop = start + this.getSpeed();
		finished = false;
	}

	public void start(long time) {
		start = time;
		stop = start + this.getSpeed();
		finished = false;
	}

	public long getStart() {
		return start;
	}

	public long getStop() {
		return stop;
	}

	/**
	 * Returns stop plus the cycle length divided by managerLevel; speed 6000 with 3 managers gives
	 * stop + 2000. It returns Long.MAX_VALUE when there is no manager or no cycle has been
	 * recorded.
	 */
	public long getManagerStart() {
		if (managerLevel == 0 || stop == 0)
			return Long.MAX_VALUE;
		else
			return stop + (this.getSpeed() / managerLevel);
	}

	/**
	 * Computes 2^(managerLevel²) × baseLevelCost × 10, so level 0 costs 10× base and level 2 costs
	 * 160× base. From level 32 the power exceeds the double range and the result becomes Infinity.
	 */
	public double getManagerCost() {
		return Math.pow(2, Math.pow(managerLevel, 2)) * baseLevelCost
				* 10;
	}

	public String getManagerCostString() {
		return GameHolder.stringify(getManagerCost(), GameHolder.SECONDARY_DISPLAY_DIGITS);
	}

	public double getMultiplier() {
		return multiplier;
	}

	public double getSpeedMultiplier() {
		return speedMultiplier;
	}

	/**
	 * Factors above 1 raise income. Any other factor multiplies speedMultiplier, so 0.5 halves the
	 * cycle length and exactly 1 changes nothing.
	 */
	public void multiplierIncrease(double multiplier) {
		if (multiplier > 1) {
			this.multiplier *= multiplier;
		} else {
			this.speedMultiplier *= multiplier;
		}
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean getFinished() {
		return finished;
	}

	public String toString() {
		return name;
	}
}
