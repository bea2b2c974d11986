/*
 * Supplies the main pager's pages and tab titles. The constants are page ids and also slots in a
 * seven-entry fragment cache. On large screens every position is shifted up by one, which drops
 * the properties page and leaves six pages starting at CEOS. getItem builds each fragment the
 * first time it is asked for and returns the cached one after that, and the three list pages share
 * TitledListFragment.
 */
package com.dalrano.oiltycoon;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TycoonPagerAdapter extends FragmentPagerAdapter
{
	public static final int PROPERTIES = 0;

	public static final int CEOS = 1;
	public static final int TECH = 2;
	public static final int ACHIEVEMENTS = 3;
	public static final int STATS = 4;
	public static final int SPECIALISTS = 5;
	public static final int RETIRE = 6;
	
	private Fragment [] fragments;
	
	private Resources res;
	
	private boolean large;
	
	public TycoonPagerAdapter(FragmentManager fm, MainActivity ma, boolean large) 
	{
		super(fm);
		
		this.res = ma.getResources();
		
		this.fragments = new Fragment[7];
		
		this.large = large;
	}
	
	@Override
	public Fragment getItem(int position) 
	{
		Fragment retVal = null;
		
		// Large-screen example: position 2 becomes 3, ACHIEVEMENTS.
		if (large)
			position++;
		
		if (fragments[position] != null) retVal = fragments[position];
		else
		{
			switch (position)
			{
			case PROPERTIES:
				retVal = new PropertiesFragment();
				fragments[PROPERTIES] = retVal;
				break;
			case CEOS:
			case TECH:
			case ACHIEVEMENTS:
				// The position equals the page id here, so it doubles as the list type
				// TitledListFragment reads.
				retVal = TitledListFragment.getInstance(position);
				fragments[position] = retVal;
				break;
			case STATS:
				retVal = new StatsFragment();
				fragments[STATS] = retVal;
				break;
			case SPECIALISTS:
				retVal = new SpecialistsFragment();
				fragments[SPECIALISTS] = retVal;
				break;
			case RETIRE:
				retVal = new ResetFragment();
				fragments[RETIRE] = retVal;
				break;
			}
		}
		
		return retVal;
	}

	@Override
	public int getCount()
	{
		// One page fewer when PROPERTIES is skipped.
		if (large) return 6;
		else return 7;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		CharSequence retVal;
		
		if (large)
			position++;
		
		switch (position)
		{
		case PROPERTIES:
			retVal = res.getString(R.string.tab_properties);
			break;
		case CEOS:
			retVal = res.getString(R.string.tab_ceo);
			break;
		case TECH:
			retVal = res.getString(R.string.tab_tech);
			break;
		case ACHIEVEMENTS:
			retVal = res.getString(R.string.tab_achievements);
			break;
		case STATS:
			retVal = res.getString(R.string.tab_stats);
			break;
		case SPECIALISTS:
			retVal = res.getString(R.string.tab_specialists);
			break;
		// Covers RETIRE.
		default:
			retVal = res.getString(R.string.tab_retire);
			break;
		}
			
		return retVal;
	}
}
