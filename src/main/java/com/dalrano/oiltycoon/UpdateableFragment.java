/*
 * Lets a holder refresh a fragment's content through one update call.
 */
package com.dalrano.oiltycoon;

public interface UpdateableFragment
{
	public abstract void update();
}
