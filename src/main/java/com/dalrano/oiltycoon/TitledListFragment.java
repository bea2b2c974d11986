/*
 * Shows one list page, CEOs, techs or achievements, picked by the type id that getInstance puts in
 * the arguments and onCreate reads back. setAdapter takes the items from the activity's GameHolder
 * and records the header and empty-text string ids. onCreateView and update build the adapter from
 * that data, and onActivityCreated sets up the headers, the two radios and long-press bulk buying.
 * Taps make purchases, and all these steps share the type, adapter and string-id fields.
 */
package com.dalrano.oiltycoon;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class TitledListFragment extends ListFragment
	implements UpdateableFragment
{
	/**
	 * Page id from TycoonPagerAdapter; any id other than CEOS or TECH is treated like achievements
	 * in setAdapter and like CEOs in onActivityCreated.
	 */
	private int type;
	
	TitledListAdapter listAdapter;
	
	/**
	 * String ids for the first and second radio choice; the CEO case of setAdapter sets only
	 * title, the others also set title2, empty1 and empty2.
	 */
	private int title;
	private int title2;

	private int empty1;
	private int empty2;
	
	/**
	 * Keeping the type in the arguments bundle lets onCreate read it back even when the framework
	 * recreates the fragment.
	 */
	public static TitledListFragment getInstance(int type)
	{
		TitledListFragment fragment = new TitledListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt("ot_type", type);
		
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	/**
	 * choice1 is passed to getTitles of the upgrade or achievement list, and CEOs ignore it. It
	 * needs a MainActivity host and a type already read by onCreate.
	 */
	public void setAdapter(boolean choice1)
	{
		final MainActivity ma = (MainActivity)this.getActivity();
		GameHolder gh = ma.gh;
		
		ArrayList<TitledListItem> titles;
		
		switch (type)
		{
		case TycoonPagerAdapter.CEOS:
			titles = gh.getManagerTitles();
			title = R.string.ceo_title;
			break;
		case TycoonPagerAdapter.TECH:
			titles = gh.upgrades.getTitles(choice1);
			title = R.string.tech_title;
			empty1 = R.string.no_techs;
			title2 = R.string.bought_tech_title;
			empty2 = R.string.no_bought_techs;
			break;
		default:
			titles = gh.achievements.getTitles(choice1);
			title = R.string.achievements_title;
			empty1 = R.string.no_achievements;
			title2 = R.string.acquired_achievements_title;
			empty2 = R.string.no_acquired_achievements;
			break;
		}
		
		// A new adapter is built on each call, and it is shown only after the caller passes it to
		// setListAdapter.
		listAdapter = new TitledListAdapter(ma, titles);
	}
	
	public void setAdapter()
	{
		setAdapter(true);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        type = getArguments().getInt("ot_type");
	}
	
	/**
	 * Defaults to true when the view does not exist yet (the NullPointerException is swallowed) or
	 * the radio is missing.
	 */
	private boolean getChoice1()
	{
		boolean retVal = true;
		try
		{
			RadioButton rb = (RadioButton)getView().findViewById(R.id.titled_list_choice_1);
			if (rb != null) retVal = rb.isChecked();
		}
		catch (NullPointerException e){}
		
		return retVal;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) 
	{
		// getView() is still null here, so getChoice1 falls back to true and the first list built
		// is always the choice-1 list.
		setAdapter(getChoice1());
		setListAdapter(listAdapter);
		
		return inflater.inflate(R.layout.titled_list, container, false);
	}

	@Override
	public void update()
	{
		// The outer catch also covers update arriving before onCreateView has created listAdapter.
		try
		{
			// Only these two pages switch lists with the radios; CEOs just refresh the current
			// adapter.
			if (type == TycoonPagerAdapter.ACHIEVEMENTS || type == TycoonPagerAdapter.TECH)
			{
				boolean choice1 = getChoice1();
				setAdapter(choice1);
				setListAdapter(listAdapter);
				// A missing view skips only the header and empty-text change, and the refresh
				// below still runs.
				try
				{
					TextView headerView = (TextView)getView().findViewById(R.id.list_title);
					TextView empty = (TextView)getView().findViewById(android.R.id.empty);
					if (choice1)
					{
						headerView.setText(title);
						empty.setText(empty1);
					}
					else
					{
						headerView.setText(title2);
						empty.setText(empty2);
					}
				}
				catch (NullPointerException e){}
			}
			
			listAdapter.notifyDataSetChanged();
		}
		catch (NullPointerException e){}
	}
	
	@Override
	public void onActivityCreated(Bundle savedState)
	{
		super.onActivityCreated(savedState);
		
		// title already holds a value here because onCreateView ran setAdapter.
		TextView headerView = (TextView)getView().findViewById(R.id.list_title);
		TextView empty = (TextView)getView().findViewById(android.R.id.empty);
		
		// Java jumps to the matching label whatever the order, so TECH and ACHIEVEMENTS never
		// reach default, and default's break keeps CEOs out of the TECH code.
		switch (type)
		{
		case TycoonPagerAdapter.CEOS:
			getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) 
				{
					// A long press calls buyCEO(position, false) over and over until it returns
					// false.
					final MainActivity ma = (MainActivity)TitledListFragment.this.getActivity();
					GameHolder gh = ma.gh;
					
					while (gh.buyCEO(position, false));

					listAdapter.notifyDataSetChanged();
					return true;
				}
			});
		// CEOS deliberately falls through to here, so the CEO page also hides the radios and
		// sets its header.
		default:
			RadioGroup rg = (RadioGroup)getView().findViewById(R.id.titled_list_radios);
			rg.setVisibility(View.GONE);
			
			headerView.setText(title);
			break;
		// Unlimited games hide the radios, always use the first list and add long-press bulk
		// buying; otherwise the radios are labelled and the list follows which one is checked.
		case TycoonPagerAdapter.TECH:
			GameHolder gh = ((MainActivity)getActivity()).gh;
			if (gh.unlimited)
			{
				empty.setText(empty1);
				headerView.setText(title);
				
				getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) 
					{
						final MainActivity ma = (MainActivity)TitledListFragment.this.getActivity();
						GameHolder gh = ma.gh;
						
						while(gh.buyTech(position, false));
						
						listAdapter.notifyDataSetChanged();
						return true;
					}
				});
				
				// This is the rg declared under default: switch cases share one scope, so it has
				// to be assigned here before use.
				rg = (RadioGroup)getView().findViewById(R.id.titled_list_radios);
				rg.setVisibility(View.GONE);
				
				setAdapter(true);
			}
			else
			{
				RadioButton rb = (RadioButton)getView().findViewById(R.id.titled_list_choice_1);
				rb.setText(R.string.buyable);
				rb.setTag(TycoonPagerAdapter.TECH);
				RadioButton rb2 = (RadioButton)getView().findViewById(R.id.titled_list_choice_2);
				rb2.setText(R.string.bought);
				rb2.setTag(TycoonPagerAdapter.TECH);
				
				if (!rb2.isChecked())
				{
					empty.setText(empty1);
					headerView.setText(title);
					
					setAdapter(true);
				}
				else
				{
					empty.setText(empty2);
					headerView.setText(title2);
					
					setAdapter(false);
				}
			}
			// The adapter just built by setAdapter replaces the one from onCreateView.
			setListAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			break;
		case TycoonPagerAdapter.ACHIEVEMENTS:
			gh = ((MainActivity)getActivity()).gh;
			if (gh.unlimited)
			{
				empty.setText(empty1);
				headerView.setText(title);
				
				rg = (RadioGroup)getView().findViewById(R.id.titled_list_radios);
				rg.setVisibility(View.GONE);
				
				setAdapter(true);
			}
			else
			{
				RadioButton rb = (RadioButton)getView().findViewById(R.id.titled_list_choice_1);
				rb.setText(R.string.acquirable);
				rb.setTag(TycoonPagerAdapter.ACHIEVEMENTS);
				RadioButton rb2 = (RadioButton)getView().findViewById(R.id.titled_list_choice_2);
				rb2.setText(R.string.acquired);
				rb2.setTag(TycoonPagerAdapter.ACHIEVEMENTS);
				
				if (!rb2.isChecked())
				{
					empty.setText(empty1);
					headerView.setText(title);
					
					setAdapter(true);
				}
				else
				{
					empty.setText(empty2);
					headerView.setText(title2);
					
					setAdapter(false);
				}
			}
			setListAdapter(listAdapter);
			listAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override    
	public void onListItemClick(ListView l, View v, final int position, long id)
	{
		final MainActivity ma = (MainActivity)this.getActivity();
		GameHolder gh = ma.gh;
		
		switch (type)
		{
		case TycoonPagerAdapter.CEOS:
			gh.buyCEO(position, true);
			listAdapter.notifyDataSetChanged();
			break;
		case TycoonPagerAdapter.TECH:
			// Techs are bought only while the first radio is checked. After a successful buy in a
			// limited game, the entry is removed from the adapter.
			if (getChoice1())
			{
				if (gh.buyTech(position, true) && !gh.unlimited)
					listAdapter.remove(listAdapter.getItem(position));
				
				listAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
}
