/*
 * Holds four specialist kinds, chosen by int codes 0–3, each with a level, an assigned property
 * and timing. Costs grow as base × levelMultiplier^level. getStart and getStop give the current
 * cycle window: a higher level shortens the non-consultant cycles, and the consultant window is
 * tied to when its property started. Every switch sends codes other than 0, 1 and 3 to the
 * efficiency branch.
 */
package com.dalrano.oiltycoon;

public class Specialists {
	static final int CONSULTANT = 0;
	static final int ADVISOR = 1;
	static final int EFFICIENCY = 2;
	static final int NEGOTIATOR = 3;
	int advisorLevel, consultantLevel, negotiatorLevel, efficiencyLevel;
	private double advisorBaseCost, consultantBaseCost, levelMultiplier, efficiencyBaseCost, negotiatorBaseCost;
	private long advisorBaseSpeed, consultantBaseTime, consultantTimeout;
	private double consultantBaseMultiplier;
	/**
	 * The *Last fields are cycle start times; consultantPropertyStarted holds a start time indexed
	 * by property number.
	 */
	long advisorLast, negotiatorLast, efficiencyLast, consultantPropertyStarted[];
	/**
	 * A property of -1 means none is assigned.
	 */
	int advisorProperty, negotiatorProperty, efficiencyProperty, consultantProperty;

	public Specialists(double advisorBaseCost, double consultantBaseCost,
			double levelMultiplier, long advisorBaseSpeed,
			long consultantBaseTime, long consultantTimeout,
			double consultantBaseMultiplier, int advisorLevel,
			int consultantLevel, long advisorLast, int advisorProperty,
			long consultantPropertyStarted[], int consultantProperty, 
			double efficiencyBaseCost, long efficiencyLast, int efficiencyLevel, int efficiencyProperty,
				double negotiatorBaseCost, long negotiatorLast, int negotiatorLevel, int negotiatorProperty) {
		super();
		this.advisorLevel = advisorLevel;
		this.consultantLevel = consultantLevel;
		this.efficiencyLevel = efficiencyLevel;
		this.negotiatorLevel = negotiatorLevel;
		this.advisorBaseCost = advisorBaseCost;
		this.consultantBaseCost = consultantBaseCost;
		this.efficiencyBaseCost = efficiencyBaseCost;
		this.negotiatorBaseCost = negotiatorBaseCost;
		this.levelMultiplier = levelMultiplier;
		this.advisorBaseSpeed = advisorBaseSpeed;
		this.consultantBaseTime = consultantBaseTime;
		this.consultantTimeout = consultantTimeout;
		this.consultantBaseMultiplier = consultantBaseMultiplier;
		this.advisorLast = advisorLast;
		this.advisorProperty = advisorProperty;
		this.negotiatorLast = negotiatorLast;
		this.negotiatorProperty = negotiatorProperty;
		this.efficiencyLast = efficiencyLast;
		this.efficiencyProperty = efficiencyProperty;
		this.consultantPropertyStarted = consultantPropertyStarted;
		this.consultantProperty = consultantProperty;
	}

	/**
	 * Returns every specialist to level 0 and unassigned while keeping base costs and speeds.
	 */
	public void reset() {
		this.efficiencyLevel = 0;
		this.advisorLevel = 0;
		this.consultantLevel = 0;
		this.negotiatorLevel = 0;
		
		this.efficiencyLast = 0;
		this.efficiencyProperty = -1;
		this.negotiatorLast = 0;
		this.negotiatorProperty = -1;
		this.advisorLast = 0;
		this.advisorProperty = -1;
		// Iterate over consultantPropertyStarted and set all to 0
		for(int i=0; i< consultantPropertyStarted.length; i++) {
			consultantPropertyStarted[i] = 0;
		}
		this.consultantProperty = -1;
	}

	/**
	 * Zero at level 0 and grows linearly; for example, base 0.5 at level 3 gives 1.5.
	 */
	public double getConsultantMultiplier() { return consultantBaseMultiplier*consultantLevel;};
	/**
	 * Returns the property's start time plus the timeout. A negative property gives 0, and an
	 * index past the array throws.
	 */
	public long getEligibleForConsultant(int property) {
		if (property >= 0) {
			return consultantPropertyStarted[property] + consultantTimeout;
		}
		else {
			return 0;
	}};

	public int getLevel(int specialist) {
		switch(specialist) {
			case CONSULTANT: return consultantLevel;
			case ADVISOR: return advisorLevel;
			case NEGOTIATOR: return negotiatorLevel;
			default: return efficiencyLevel;
	}}

	/**
	 * Price of the next level; for example, base 1000 with multiplier 2 at level 3 gives 8000.
	 */
	public double getCost(int specialist) {
		switch(specialist) {
			case CONSULTANT: return consultantBaseCost * Math.pow(levelMultiplier, consultantLevel);
			case ADVISOR: return advisorBaseCost * Math.pow(levelMultiplier, advisorLevel);
			case NEGOTIATOR: return negotiatorBaseCost * Math.pow(levelMultiplier, negotiatorLevel);
			default: return efficiencyBaseCost * Math.pow(levelMultiplier, efficiencyLevel);
	}}

	public int getProperty(int specialist) {
		switch(specialist) {
			case CONSULTANT: return consultantProperty;
			case ADVISOR: return advisorProperty;
			case NEGOTIATOR: return negotiatorProperty;
			default: return efficiencyProperty;
	}}

	public void level(int specialist) {
		switch(specialist) {
			case CONSULTANT: consultantLevel++; break;
			case ADVISOR: advisorLevel++;break;
			case NEGOTIATOR: negotiatorLevel++;break;
			default: efficiencyLevel++;
	}}
	
	public long getStart(int specialist) {
		switch(specialist) {
			// The consultant start is the assigned property's start time, or 0 if no property is
			// assigned.
			case CONSULTANT: return consultantProperty >= 0 ? consultantPropertyStarted[consultantProperty] : 0;
			case ADVISOR: return advisorLast;
			case NEGOTIATOR: return negotiatorLast;
			default: return efficiencyLast;
	}}
	
	public long getStop(int specialist) {
		switch(specialist) {
			// The consultant stop is start plus consultantBaseTime, or 0 with no level or no
			// property. The other kinds end advisorBaseSpeed / level after their last start, so
			// 60000 at level 4 gives last + 15000. At level 0 the result is 0, which avoids
			// division by zero.
			case CONSULTANT: return consultantLevel != 0 && consultantProperty >= 0 ? consultantPropertyStarted[consultantProperty] + consultantBaseTime : 0;
			case ADVISOR: return advisorLevel != 0 ?  advisorLast + (advisorBaseSpeed / advisorLevel) : 0;
			case NEGOTIATOR: return negotiatorLevel != 0 ?  negotiatorLast + (advisorBaseSpeed / negotiatorLevel) : 0;
			default: return efficiencyLevel != 0 ?  efficiencyLast + (advisorBaseSpeed / efficiencyLevel) : 0;
	}}

}
