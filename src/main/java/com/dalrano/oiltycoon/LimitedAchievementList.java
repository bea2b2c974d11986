/*
 * Achievement list whose condition rows hold a required level in slot 4 and carry no cost. Earned
 * achievements move from unowned to owned.
 */
package com.dalrano.oiltycoon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LimitedAchievementList extends LimitedList implements AchievementList {

	@Override
	public int level(JSONArray item) throws JSONException {
		return item.getInt(4);
	}

	@Override
	public double cost(JSONArray item) throws JSONException {
		return 0.0;
	}
	
	@Override
	public Upgrade[] checkAchievement(int position, int level, int min) {
		ArrayList<Upgrade> obtained = new ArrayList<Upgrade>();
		// An achievement is earned when it targets this property and level reaches its
		// requirement, or when it targets all properties (-1) and min reaches it. Matches move
		// only after the scan, because removing inside the for-each would throw
		// ConcurrentModificationException.
		for (Upgrade achievement : unowned) {
			if (achievement.getInvestment() == position
					&& achievement.getLevel() <= level) {
				obtained.add(achievement);
			}
			if (achievement.getInvestment() == -1
					&& achievement.getLevel() <= min) {
				obtained.add(achievement);
			}

		}
		for (Upgrade achievement : obtained) {
			unowned.remove(achievement);
			owned.add(achievement);
		}
		return obtained.toArray(new Upgrade[obtained.size()]);
	}
}
