package com.dalrano.oiltycoon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The start. It holds the game, the Properties list and the pager, and answers the clicks that the
 * layouts and the adapters hand on. Rows and buttons carry their position or slot as tag.
 */
public class MainActivity extends FragmentActivity {
	GameHolder gh;
	/**
	 * The consulting consultant is a purchase, which this code does not offer, so it stays false.
	 */
	boolean ccBought = false;
	int currentapiVersion = Build.VERSION.SDK_INT;
	private InvestmentAdapter propertiesAdapter;
	private TycoonPagerAdapter pagerAdapter;
	private ViewPager pager;
	private boolean large;
	private int buy = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved pages are restored: TycoonPagerAdapter makes them afresh and keeps them for updateFrag.
		super.onCreate(null);
		setContentView(R.layout.main);
		gh = new GameHolder(getResources(), this, getPreferences(MODE_PRIVATE).getString("status", null));
		propertiesAdapter = new InvestmentAdapter(this, gh.investmentList);
		// The large layout shows the Properties list beside the pager, which then drops that page.
		large = findViewById(R.id.properties) != null;
		pagerAdapter = new TycoonPagerAdapter(getSupportFragmentManager(), this, large);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int updateSpeed = 25;
		try {
			updateSpeed = Integer.parseInt(settings.getString("update_speed", "25"));
		} catch (NumberFormatException e) {
			// An empty or non-numeric entry keeps the default speed.
		}
		gh.updatePrefs(updateSpeed, settings.getBoolean("scientific", false),
				settings.getBoolean("achievement_toast", false),
				settings.getBoolean("running_toast", false),
				settings.getBoolean("reduce_flicker", false));
		gh.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gh.stop();
		gh.saveState(getPreferences(MODE_PRIVATE).edit());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, SettingsActivity.class));
		return true;
	}

	public void updateMoney(String money) {
		((TextView) findViewById(R.id.money)).setText(money);
	}

	public InvestmentAdapter getPropertiesAdapter() {
		return propertiesAdapter;
	}

	/**
	 * Updates the page with that TycoonPagerAdapter constant, if it is attached, and either always
	 * or when it is on screen.
	 */
	public void updateFrag(int page, boolean always) {
		int position = large ? page - 1 : page;
		Fragment fragment = pagerAdapter.getItem(position);
		if (fragment.isAdded() && (always || pager.getCurrentItem() == position)) {
			((UpdateableFragment) fragment).update();
		}
	}

	public void updateCurrentFrag() {
		updateFrag(large ? pager.getCurrentItem() + 1 : pager.getCurrentItem(), true);
	}

	public void updateProgress(int item, int progress) {
		ProgressBar bar = (ProgressBar) getWindow().getDecorView().findViewWithTag("PB" + item);
		// The row is not on screen.
		if (bar != null) {
			bar.setProgress(progress);
		}
	}

	public void gain(View v) {
		gh.clickInvestment((Integer) v.getTag());
	}

	public void upgrade(View v) {
		gh.upgrade((Integer) v.getTag(), buy, true);
		propertiesAdapter.notifyDataSetChanged();
	}

	public void upgradeMax(View v) {
		int position = (Integer) v.getTag();
		while (gh.upgrade(position, 1, false));
		propertiesAdapter.notifyDataSetChanged();
	}

	/**
	 * The buy radios carry their amount as tag.
	 */
	public void setBuy(View v) {
		buy = Integer.parseInt((String) v.getTag());
		propertiesAdapter.notifyDataSetChanged();
	}

	public int getBuy() {
		return buy;
	}

	public int getBuyPrevious() {
		return buy;
	}

	/**
	 * The radios of a titled list carry their page constant as tag.
	 */
	public void switchList(View v) {
		updateFrag((Integer) v.getTag(), true);
	}

	public void upgradeSpecialist(View v) {
		gh.upgradeSpecialist(Integer.parseInt((String) v.getTag()), true);
		updateFrag(TycoonPagerAdapter.SPECIALISTS, true);
	}

	public void upgradeSpecialistMax(View v) {
		int specialist = Integer.parseInt((String) v.getTag());
		while (gh.upgradeSpecialist(specialist, false));
		updateFrag(TycoonPagerAdapter.SPECIALISTS, true);
	}

	public void retire(View v) {
		reset(false, gh.unlimited);
	}

	public void fullReset(View v) {
		reset(true, gh.unlimited);
	}

	/**
	 * Offers to retire into the given mode once every achievement is obtained.
	 */
	public void alertAllDone(final boolean unlimited) {
		new AlertDialog.Builder(this).setMessage(R.string.all_done)
				.setPositiveButton(R.string.retire, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reset(false, unlimited);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void reset(boolean fullReset, boolean unlimited) {
		gh.stop();
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		if (gh.clear(editor, fullReset, unlimited) != unlimited) {
			// GameHolder picks the list types of a mode only when it is made, so a new start makes
			// them from the saved state.
			gh.saveState(editor);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			propertiesAdapter.notifyDataSetChanged();
			for (int page = TycoonPagerAdapter.CEOS; page <= TycoonPagerAdapter.RETIRE; page++) {
				updateFrag(page, true);
			}
			gh.start();
		}
	}
}
