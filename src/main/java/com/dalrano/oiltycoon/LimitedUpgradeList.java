/*
 * Purchasable upgrade list: cost comes from slot 4 and level is always 0. Buying moves an item
 * from unowned to owned by its current position, so later positions shift down.
 */
package com.dalrano.oiltycoon;

import org.json.JSONArray;
import org.json.JSONException;

public class LimitedUpgradeList extends LimitedList implements UpgradeList {

	public Upgrade get(int position) {
		return unowned.get(position);
	}

	public void buy(int position) {
		owned.add(unowned.remove(position));
	}

	public double cost(JSONArray item) throws JSONException {
		return item.getDouble(4);
	}

	@Override
	public int level(JSONArray item) throws JSONException {
		return 0;
	}

}
