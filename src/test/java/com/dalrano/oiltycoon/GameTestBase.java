/*
 * Builds and drives MainActivity under Robolectric for the test classes. start seeds the
 * activity's private preferences with a saved game as JSON, setting seeds the default preferences
 * that onResume reads, and the view helpers find the money label, the pager pages and the
 * Properties rows. The tick thread runs in real time, so tests sleep with play and then drain the
 * main looper with idle to apply what it posted.
 */
package com.dalrano.oiltycoon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as Android would, from a saved game when one is given, and reads its screen.
 */
public abstract class GameTestBase {
	ActivityController<MainActivity> controller;
	MainActivity ma;

	/**
	 * Pausing runs MainActivity.onPause, which stops the tick thread and saves, so no tick thread
	 * outlives the test.
	 */
	@After
	public void stopGame() {
		// An activity that is finishing, after retiring into another mode, is not paused again.
		if (controller != null && !ma.isFinishing()) controller.pause();
	}

	MainActivity start(JSONObject saved) {
		// Activity.getPreferences reads a file named after the activity class, here
		// "MainActivity", and onCreate passes its "status" entry to GameHolder. With null the
		// earlier save stays, so a second start resumes whatever onPause wrote.
		if (saved != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
					.edit().putString("status", saved.toString()).commit();
		}
		// setup runs create, start, resume and visible, so onResume has already applied the
		// settings and started the tick thread.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		ma = controller.get();
		idle();
		return ma;
	}

	static void setting(String key, Object value) {
		SharedPreferences.Editor e = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
		else e.putString(key, (String) value);
		e.commit();
	}

	/** A saved game with the given money and investment levels (by position). */
	static JSONObject saved(double money, int... levels) throws Exception {
		JSONObject s = new JSONObject().put("money", money).put("totalMoney", money);
		JSONArray investments = new JSONArray();
		// Each level becomes an unmanaged property with no cycle and multipliers of 1. Properties
		// beyond the given levels are left out of the save.
		for (int level : levels) investments.put(investment(level, 0, 0, 0, 1, 1));
		return s.put("investments", investments);
	}

	static JSONObject investment(int level, int manager, long start, long stop, double multiplier, double speedMultiplier) throws Exception {
		// A stop of 0 marks the property as finished with no cycle in progress. Any other stop
		// saves it mid-cycle.
		return new JSONObject().put("level", level).put("managerLevel", manager).put("start", start).put("stop", stop)
				.put("multiplier", multiplier).put("speedMultiplier", speedMultiplier).put("finished", stop == 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the tick thread run for ms, then handles what it posted. */
	static void play(long ms) throws InterruptedException {
		Thread.sleep(ms);
		idle();
	}

	String money() {
		return ((TextView) ma.findViewById(R.id.money)).getText().toString();
	}

	double cash() {
		// Turns the label back into a number, for example "$1,234.50" into 1234.5. It only works
		// for grouped amounts, not named ones such as "$1.500 Billion".
		return Double.parseDouble(money().replace("$", "").replace(",", ""));
	}

	ViewPager pager() {
		return (ViewPager) ma.findViewById(R.id.pager);
	}

	/** Shows the pager page at position and returns its view. */
	View page(int position) {
		pager().setCurrentItem(position, false);
		idle();
		// The adapter keeps the fragments it made, so getItem returns the one whose view is on
		// screen.
		return ((FragmentPagerAdapter) pager().getAdapter()).getItem(position).getView();
	}

	static ListView list(View page) {
		return (ListView) page.findViewById(android.R.id.list);
	}

	/** The Properties row at position, scrolled onto the screen. */
	View row(int position) {
		// Seven pages means the normal layout, where Properties is a pager page and must be shown
		// first. The large layout shows that list beside the pager.
		if (pager().getAdapter().getCount() == 7) page(TycoonPagerAdapter.PROPERTIES);
		// The Properties list is reached from a row's timer view: the timer's parent is the row,
		// and the row's parent is the ListView.
		ListView list = (ListView) ma.findViewById(R.id.buyGroup).getRootView().findViewById(R.id.investmentTimer).getParent().getParent();
		list.setSelection(position);
		idle();
		// getChildAt counts only the rows on screen, so the position is offset by the first
		// visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	String rowText(int position) {
		return ((TextView) row(position).findViewById(R.id.investmentStart)).getText().toString();
	}

	String levelText(int position) {
		return ((TextView) row(position).findViewById(R.id.investmentLevel)).getText().toString();
	}

	/** Every text shown under view, in order. */
	static ArrayList<String> texts(View view) {
		ArrayList<String> texts = new ArrayList<String>();
		// Hidden or gone views and everything under them are skipped, so a page whose radios are
		// gone lists no radio texts.
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}
}
