/*
 * Checks the list pages through their ListViews and shown texts. CEOs are bought one level or many
 * at a time, and tech and achievements move between the acquirable and acquired halves of a titled
 * list. Retiring and full reset clear the game with or without experience, and the last
 * achievement restarts the activity in unlimited mode, where tech and achievements become single
 * lists of levels.
 */
package com.dalrano.oiltycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The CEOs, Tech, Achievements and Retire pages, and unlimited mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends GameTestBase {

	/**
	 * Reads the adapter's items rather than the views, so entries scrolled off screen are
	 * included.
	 */
	static ArrayList<String> titles(ListView list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((TitledListItem) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	static void longClick(ListView list, int position) {
		// Calls the registered long-click listener directly instead of simulating a long press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
	}

	static void clickText(View page, String text) {
		// Only touchable views are searched, so radios and buttons with that label are found but
		// plain headings with the same text are not.
		for (View v : page.getTouchables()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Buying the first CEO takes $1,000 to $960 and shows the next level at $80.
	 */
	@Test
	public void ceosAreBoughtAndRestartCyclesByThemselves() throws Exception {
		start(saved(1000, 1));
		ListView ceos = list(page(TycoonPagerAdapter.CEOS));
		click(ceos, 0);
		assertEquals("$960.00", money());
		assertEquals(Arrays.asList("Oil Well Level 1", "Upgrade Cost: $80.00"), texts(ceos.getChildAt(0)));
		longClick(ceos, 0);
		// $80 and $640 are bought, $20,480 is not.
		assertEquals("$240.00", money());
		assertEquals(Arrays.asList("Oil Well Level 3", "Upgrade Cost: $20,480.00"), texts(ceos.getChildAt(0)));

		row(0).findViewById(R.id.investmentStart).performClick();
		// A 0.6 s cycle restarted 0.2 s after each end: ends at 0.6 s and 1.4 s, from one tap.
		play(2000);
		// The two $1 payouts from one tap lift $240 to at least $242. The check is a lower bound
		// because the tick thread runs on the real clock.
		assertTrue(money(), cash() >= 242);
	}

	/**
	 * Starting with $60,000,000 and the first two properties owned, two taps at position 0 buy the
	 * first two entries, which leave the list.
	 */
	@Test
	public void techIsBoughtMovesToTheBoughtHalfAndMultiplies() throws Exception {
		start(saved(60000000, 1, 1));
		View tech = page(TycoonPagerAdapter.TECH);
		ListView list = list(tech);
		assertEquals("Buyable Tech", ((TextView) tech.findViewById(R.id.list_title)).getText().toString());
		assertEquals(7, list.getCount());
		click(list, 0);
		click(list, 0);
		assertEquals(Arrays.asList("Welded Joints", "Bigger Tanks", "Catalysts", "Company Fleet", "Automation"), titles(list));
		click(list, 3);
		// Three purchases have taken $60,000,000 down to $9,998,750. The next tap at position 3,
		// now Automation, changes neither money nor the list.
		assertEquals("$9,998,750.00", money());
		click(list, 3);
		assertEquals("$9,998,750.00", money());
		assertEquals(4, list.getCount());

		clickText(tech, "Bought");
		assertEquals("Bought Tech", ((TextView) tech.findViewById(R.id.list_title)).getText().toString());
		assertEquals(Arrays.asList("Sharper Drill Bits", "Faster Pumps", "Company Fleet"), titles(list(tech)));
		// Back from another page, the radio, the header and the list agree, and a tap buys.
		page(TycoonPagerAdapter.PROPERTIES);
		tech = page(TycoonPagerAdapter.TECH);
		assertTrue(((RadioButton) tech.findViewById(R.id.titled_list_choice_1)).isChecked());
		assertEquals("Buyable Tech", ((TextView) tech.findViewById(R.id.list_title)).getText().toString());
		assertEquals(Arrays.asList("Welded Joints", "Bigger Tanks", "Catalysts", "Automation"), titles(list(tech)));
		// Coming back from Properties resets the titled list to its first radio, Buyable, with the
		// header and the list matching it. The tap at position 1 buys Bigger Tanks for $9,998,750
		// - $9,748,750 = $250,000.
		click(list(tech), 1);
		assertEquals("$9,748,750.00", money());
		assertEquals(Arrays.asList("Welded Joints", "Catalysts", "Automation"), titles(list(tech)));

		// Oil Well: profit x3 x3 and speed x2; Pipeline: profit x3 from "all".
		assertEquals("Oil Well\n$9.00", rowText(0));
		assertEquals("Pipeline\n$180.00", rowText(1));
		View stats = page(TycoonPagerAdapter.STATS);
		// The Oil Well pays $9 every 0.3 s, its 0.6 s cycle halved by the speed tech, which gives
		// $30.00 a second by hand.
		assertEquals(Arrays.asList("Oil Well", "$0.00", "$30.00"), texts(((android.view.ViewGroup) stats.findViewById(R.id.stats_table)).getChildAt(1)));
	}

	/**
	 * Level 24 is one short of 25. The single buy reaches it, moving Wildcatter to Acquired and
	 * doubling profit: 25 levels x $1 x 2 = $50.
	 */
	@Test
	public void achievementsMoveToTheAcquiredHalf() throws Exception {
		start(saved(1000, 24));
		View page = page(TycoonPagerAdapter.ACHIEVEMENTS);
		clickText(page, "Acquired");
		assertEquals("Acquired Achievements", ((TextView) page.findViewById(R.id.list_title)).getText().toString());
		assertEquals("No achievements acquired yet", ((TextView) page.findViewById(android.R.id.empty)).getText().toString());
		assertEquals(0, list(page).getCount());
		clickText(page, "Acquirable");
		// Before that buy, the Acquirable half holds six achievements.
		assertEquals(6, list(page).getCount());

		row(0).findViewById(R.id.investmentLevel).performClick();
		page = page(TycoonPagerAdapter.ACHIEVEMENTS);
		assertFalse(titles(list(page)).contains("Wildcatter"));
		clickText(page, "Acquired");
		assertEquals(Arrays.asList("Wildcatter"), titles(list(page)));
		assertEquals("Oil Well\n$50.00", rowText(0));
	}

	/**
	 * The Retire page derives experience on reset from totalMoney, set here to 25 times
	 * GameHolder.EXP_DIVISOR to give 25. Retiring keeps that as current experience and resets
	 * money to $5, while a full reset zeroes both.
	 */
	@Test
	public void retireTurnsEarningsIntoExperienceAndFullResetDiscardsIt() throws Exception {
		JSONObject saved = saved(1000, 5);
		saved.put("totalMoney", 25 * GameHolder.EXP_DIVISOR);
		start(saved);
		View retire = page(TycoonPagerAdapter.RETIRE);
		String stats = ((TextView) retire.findViewById(R.id.experience)).getText().toString();
		assertTrue(stats, stats.startsWith("Money Earned:\n$168,143,637,500\n") && stats.endsWith("Current Experience:\n0\nExperience on Reset:\n25"));
		clickText(retire, "Retire");
		assertEquals("$5.00", money());
		stats = ((TextView) retire.findViewById(R.id.experience)).getText().toString();
		assertTrue(stats, stats.endsWith("Current Experience:\n25\nExperience on Reset:\n25"));
		// Experience 25 doubles profit twice.
		row(0).findViewById(R.id.investmentLevel).performClick();
		assertEquals("Oil Well\n$4.00", rowText(0));
		assertEquals("$1.00", money());

		retire = page(TycoonPagerAdapter.RETIRE);
		clickText(retire, "Full Reset");
		assertEquals("$5.00", money());
		stats = ((TextView) retire.findViewById(R.id.experience)).getText().toString();
		assertTrue(stats, stats.endsWith("Current Experience:\n0\nExperience on Reset:\n0"));
		row(0).findViewById(R.id.investmentLevel).performClick();
		assertEquals("Oil Well\n$1.00", rowText(0));
		// With the mode unchanged, reset stays in this activity and calls start again, so the tick
		// thread is alive after a full reset.
		assertTrue(ma.gh.progress.isAlive());
	}

	/**
	 * Five achievements are saved and the properties sit at their levels, so raising the Oil Well
	 * from 9 to 10 acquires the last one and brings up the all-done dialog.
	 */
	@Test
	public void theLastAchievementOffersUnlimitedMode() throws Exception {
		JSONObject saved = saved(1e10, 9, 25, 25, 10, 10, 10, 10, 10);
		saved.put("achievements", new JSONArray("[0, 1, 2, 3, 4]"));
		start(saved);
		row(0).findViewById(R.id.investmentLevel).performClick();
		idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Every achievement is acquired. Retire into unlimited mode?", shadowOf(offer).getMessage().toString());
		// Accepting retires into unlimited mode. The mode changes, so reset saves, starts a new
		// MainActivity and finishes this one.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ma.isFinishing());
		controller.pause().stop().destroy();

		// The new activity is built from the intent that reset started, so it reads the save
		// written under the new mode.
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(ma).getNextStartedActivity()).setup();
		ma = controller.get();
		idle();
		assertEquals("$5.00", money());
		View tech = page(TycoonPagerAdapter.TECH);
		// In unlimited mode the radios are gone, and tech lists one entry for each property plus
		// one for all properties, each at level 0.
		assertEquals(View.GONE, tech.findViewById(R.id.titled_list_radios).getVisibility());
		assertEquals(Arrays.asList("Oil Well Level 0", "Pipeline Level 0", "Tanker Truck Level 0", "Refinery Level 0", "Offshore Rig Level 0",
				"Supertanker Level 0", "Oil Sands Level 0", "Oil Field Level 0", "All Properties Level 0"), titles(list(tech)));
		assertEquals(View.GONE, page(TycoonPagerAdapter.ACHIEVEMENTS).findViewById(R.id.titled_list_radios).getVisibility());
	}

	/**
	 * In unlimited tech the Oil Well's first level costs $75,000 and the Pipeline's $225,000, so
	 * $2,000,000,000 drops to $1,999,700,000.
	 */
	@Test
	public void unlimitedTechAndAchievementsGoUpInLevels() throws Exception {
		JSONObject saved = saved(2e9, 9);
		saved.put("unlimited", true);
		start(saved);
		ListView tech = list(page(TycoonPagerAdapter.TECH));
		assertEquals("Profits x3.5 per level\nCost: $75,000.00", texts(tech.getChildAt(0)).get(1));
		click(tech, 0);
		assertEquals(Arrays.asList("Oil Well Level 1", "Profits x3.5 per level\nCost: $1.476 Billion"), texts(tech.getChildAt(0)));
		longClick(tech, 1);
		// $225,000 is bought; the next level costs $4.428 Billion.
		assertEquals("Pipeline Level 1", texts(tech.getChildAt(1)).get(0));
		assertEquals("$1,999,700,000.00", money());

		row(0).findViewById(R.id.investmentLevel).performClick();
		// Raising the Oil Well from 9 to 10 passes its level 10 achievement, x3.9, on top of tech
		// x3.5: 10 x $1 x 3.5 x 3.9 = $136.50.
		assertEquals("Oil Well\n" + GameHolder.stringify(10 * 3.5 * 3.9, 9), rowText(0));
		ListView achievements = list(page(TycoonPagerAdapter.ACHIEVEMENTS));
		assertEquals("Oil Well Level 1", texts(achievements.getChildAt(0)).get(0));
	}
}
