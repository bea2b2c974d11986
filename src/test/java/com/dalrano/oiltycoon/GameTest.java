/*
 * Drives MainActivity end to end through GameTestBase. Each test writes a saved game or a setting,
 * starts the activity, taps the views whose tags MainActivity's click handlers read, and reads
 * back the money label, the Properties rows and the pager pages. Time-based checks let the game's
 * tick thread run in real time with play, then drain what it posted to the main looper. The
 * large-screen test asks for pager positions one lower, since that layout shows Properties beside
 * the pager instead of as a page.
 */
package com.dalrano.oiltycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Start, the Properties page, buying levels, the Stats page and saving.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameTestBase {

	/**
	 * A fresh game has $5, eight property rows with nothing owned and a first level costing $4.
	 * The normal layout has seven pager titles, and the tick thread is already running because
	 * onResume called start.
	 */
	@Test
	public void startShowsMoneyPropertiesAndPages() {
		start(null);
		assertEquals("$5.00", money());
		ListView properties = (ListView) row(0).getParent();
		assertEquals(8, properties.getCount());
		assertEquals("Oil Well\n$0.00", rowText(0));
		// Rows are inflated through the application context: their text must stay light on the dark theme.
		assertTrue(Color.luminance(((TextView) row(0).findViewById(R.id.investmentStart)).getCurrentTextColor()) > 0.5);
		assertEquals("Level 0\n$4.00", levelText(0));
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager().getAdapter().getCount(); i++) titles.add(pager().getAdapter().getPageTitle(i).toString());
		assertEquals(Arrays.asList("Properties", "CEOs", "Tech", "Achievements", "Stats", "Specialists", "Retire"), titles);
		assertTrue(texts(pager()).contains("CEOs"));
		assertTrue(ma.gh.progress.isAlive());
	}

	@Test
	public void aPropertyRunsItsCycleAndPaysWhenItEnds() throws Exception {
		// The "Not owned" and "Running" toasts are checked, so the running toast preference must
		// be written before onResume reads it.
		setting("running_toast", true);
		JSONObject saved = saved(5);
		// An Oil Well at half speed: a 1.2 s cycle.
		saved.getJSONArray("investments").put(investment(0, 0, 0, 0, 1, 2));
		start(saved);
		row(0).findViewById(R.id.investmentStart).performClick();
		assertEquals("Not owned", ShadowToast.getTextOfLatestToast());
		// Buying the first level takes $4 from $5, leaving $1, and makes the row show the $1
		// payout.
		row(0).findViewById(R.id.investmentLevel).performClick();
		assertEquals("$1.00", money());
		assertEquals("Oil Well\n$1.00", rowText(0));

		row(0).findViewById(R.id.investmentImage).performClick();
		play(250);
		int progress = ((ProgressBar) row(0).findViewById(R.id.investmentTimer)).getProgress();
		// The bar is only required to sit strictly between its ends, because the tick thread runs
		// on the real clock and its timing varies.
		assertTrue("bar at " + progress, progress > 0 && progress < 100);
		row(0).findViewById(R.id.investmentStart).performClick();
		assertEquals("Running", ShadowToast.getTextOfLatestToast());
		assertEquals("$1.00", money());
		// 250 ms plus 1,200 ms passes the end of the 1.2 s cycle, so exactly one $1 payout has
		// landed and the bar is back at 0.
		play(1200);
		assertEquals("$2.00", money());
		assertEquals(0, ((ProgressBar) row(0).findViewById(R.id.investmentTimer)).getProgress());
	}

	@Test
	public void levelButtonBuysTheChosenAmountOrAllTheMoneyAllows() throws Exception {
		setting("running_toast", true);
		start(saved(1000, 0));
		View buttons = row(0).getRootView();
		// The buy10 radio sets MainActivity's buy amount from its tag, so the level label prices
		// ten levels from the current level.
		buttons.findViewById(R.id.buy10).performClick();
		Investment well = ma.gh.investmentList.get(0);
		String cost10 = GameHolder.stringify(well.levelIncreaseCost(10), 6);
		assertEquals("Level 0\n" + cost10, levelText(0));
		row(0).findViewById(R.id.investmentLevel).performClick();
		// After the purchase the label prices the next ten from level 10, which is again
		// levelIncreaseCost(10), since the well now stands at level 10.
		assertEquals("Level 10\n" + GameHolder.stringify(well.levelIncreaseCost(10), 6), levelText(0));
		// Ten levels cost 4 x (1.07^0 + ... + 1.07^9), the geometric sum 4 x (1.07^10 - 1) / 0.07,
		// about $55.27, so about $944.73 remains.
		assertEquals(GameHolder.stringify(1000 - 4 * (Math.pow(1.07, 10) - 1) / 0.07, 12), money());

		buttons.findViewById(R.id.buy100).performClick();
		assertEquals("Level 10\n" + GameHolder.stringify(well.levelIncreaseCost(100), 6), levelText(0));
		String before = money();
		row(0).findViewById(R.id.investmentLevel).performClick();
		// A hundred more levels cost far more than is left, so the tap only toasts and changes
		// neither money nor level.
		assertEquals("Insufficient funds", ShadowToast.getTextOfLatestToast());
		assertEquals(before, money());
		assertTrue(levelText(0).startsWith("Level 10\n"));

		// The long click is expected to buy one level at a time until the next one is
		// unaffordable. This loop replays the same prices, 4 x 1.07^level, to find the final level
		// and the money left over.
		double left = 1000 - 4 * (Math.pow(1.07, 10) - 1) / 0.07;
		int level = 10;
		while (4 * Math.pow(1.07, level) <= left) left -= 4 * Math.pow(1.07, level++);
		row(0).findViewById(R.id.investmentLevel).performLongClick();
		assertTrue(levelText(0).startsWith("Level " + level + "\n"));
		assertEquals(GameHolder.stringify(left, 12), money());
		// Level 25 granted the Oil Well's profit x2 achievement.
		assertTrue(level > 25);
		// Each level earns $1 per cycle, and the achievement doubles it, so the row shows twice
		// the level.
		assertEquals("Oil Well\n" + GameHolder.stringify(level * 2, 9), rowText(0));
	}

	/**
	 * The table holds a header, eight property rows and a total, ten children in all. The manual
	 * column gives 10 x $1 / 0.6 s = $16.67 for the Oil Well and 2 x $60 / 3 s = $40.00 for the
	 * Pipeline, totalling $56.67. The CEO column counts half of the Oil Well's rate, $8.33.
	 */
	@Test
	public void statsListManagedAndManualIncomePerSecond() throws Exception {
		JSONObject saved = saved(0, 10, 2);
		saved.getJSONArray("investments").put(0, investment(10, 1, 0, 0, 1, 1));
		start(saved);
		TableLayout table = (TableLayout) page(TycoonPagerAdapter.STATS).findViewById(R.id.stats_table);
		assertEquals(10, table.getChildCount());
		assertEquals(Arrays.asList("Property", "CEO /s", "Manual /s"), texts(table.getChildAt(0)));
		// 10 x $1 every 0.6 s, half of it with one CEO; 2 x $60 every 3 s, none managed.
		assertEquals(Arrays.asList("Oil Well", "$8.33", "$16.67"), texts(table.getChildAt(1)));
		assertEquals(Arrays.asList("Pipeline", "$0.00", "$40.00"), texts(table.getChildAt(2)));
		assertEquals(Arrays.asList("Total", "$8.33", "$56.67"), texts(table.getChildAt(9)));
	}

	/**
	 * The Refinery's catch-up payout and the $1,000 make $5,320 before the $4 Oil Well level,
	 * leaving $5,316. The first CEO then costs $40.
	 */
	@Test
	public void pauseSavesAndTheNextStartRestoresAndPaysTheTimeAway() throws Exception {
		long now = System.currentTimeMillis();
		JSONObject saved = saved(1000, 0, 0, 0);
		// A managed Refinery cycle (12 s, restarted 12 s after it ends) ended 18 s ago.
		saved.getJSONArray("investments").put(3, investment(1, 1, now - 30000, now - 18000, 1, 1));
		start(saved);
		row(0).findViewById(R.id.investmentLevel).performClick();
		assertEquals("$5,316.00", money());
		ListView ceos = list(page(TycoonPagerAdapter.CEOS));
		ceos.performItemClick(ceos.getChildAt(0), 0, 0);
		assertEquals("$5,276.00", money());
		// Pausing runs onPause, which saves, and start(null) keeps that save, so the next activity
		// restores the money, both levels and a level 1 CEO whose next level costs $80.
		controller.pause().stop().destroy();

		start(null);
		assertEquals("$5,276.00", money());
		assertTrue(levelText(0).startsWith("Level 1\n"));
		assertEquals(Arrays.asList("Oil Well Level 1", "Upgrade Cost: $80.00"), texts(list(page(TycoonPagerAdapter.CEOS)).getChildAt(0)));
		assertTrue(levelText(3).startsWith("Level 1\n"));
	}

	/**
	 * Restoring from the Bundle must not leave stale pages behind. MainActivity passes null to
	 * super.onCreate, so the pages are made afresh and updateFrag still reaches the ones on
	 * screen.
	 */
	@Test
	@Config(qualifiers = "large")
	public void pagesOnScreenKeepUpdatingAfterAndroidRestoresTheActivity() throws Exception {
		start(saved(2000000, 3));
		// Android keeps the pages on screen, the Specialists page and its neighbours, in the saved state.
		page(TycoonPagerAdapter.SPECIALISTS - 1);
		Bundle state = new Bundle();
		controller.pause().saveInstanceState(state).stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup(state);
		ma = controller.get();
		idle();
		page(TycoonPagerAdapter.STATS - 1);
		ViewGroup table = (ViewGroup) ma.findViewById(R.id.stats_table);
		assertEquals(Arrays.asList("Oil Well", "$0.00", "$5.00"), texts(table.getChildAt(1)));
		row(0).findViewById(R.id.investmentLevel).performClick();
		// One more level takes the Oil Well from 3 x $1 / 0.6 s = $5.00 to 4 / 0.6 = $6.67 a
		// second, shown without switching pages.
		assertEquals(Arrays.asList("Oil Well", "$0.00", "$6.67"), texts(table.getChildAt(1)));

		page(TycoonPagerAdapter.SPECIALISTS - 1);
		ma.findViewById(R.id.consultantLevel).performClick();
		idle();
		// $2,000,000 less the fourth Oil Well level, 4 x 1.07^3 = $4.90, less $100,000 for the
		// consultant's first level gives $1,899,995.10.
		assertEquals("$1,899,995.10", money());
		assertEquals("Level 1\n$1,000,000.00", ((TextView) ma.findViewById(R.id.consultantLevel)).getText().toString());
		assertEquals(View.VISIBLE, ma.findViewById(R.id.consultantPicker).getVisibility());
	}
}
