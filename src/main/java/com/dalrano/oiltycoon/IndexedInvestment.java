package com.dalrano.oiltycoon;

/**
 * One picker entry of the Specialists page: the investment's position in investmentList, or -1 for
 * "none", shown by its name.
 */
public class IndexedInvestment {
	int id;
	private String name;

	public IndexedInvestment(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
