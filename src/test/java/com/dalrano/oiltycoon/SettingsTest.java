/*
 * Robolectric tests that open the settings screen from the options menu and check how each
 * preference changes the running game: number format, toasts, progress-bar flicker and tick
 * interval, plus the large-screen layout. Most tests set preferences with setting before start
 * loads a JSON save. Preferences changed after start are picked up by pausing and resuming the
 * activity controller before the next check.
 */
package com.dalrano.oiltycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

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
 * The settings screen and what each setting does, and the large-screen layout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends GameTestBase {

	/**
	 * Reads a property row's investment timer bar as a progress value; the tests treat 100 as a
	 * full bar and 0 as an empty one.
	 */
	int bar(int position) {
		return ((ProgressBar) row(position).findViewById(R.id.investmentTimer)).getProgress();
	}

	@Test
	public void optionsMenuOpensTheSettings() {
		start(null);
		// Menu item 0 is expected to start the settings activity, and its intent is then used to
		// build that activity, since Robolectric only records started activities.
		shadowOf(ma).clickMenuItem(0);
		Intent intent = shadowOf(ma).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) titles.add(screen.getPreference(i).getTitle().toString());
		assertEquals(Arrays.asList("Update speed (ms between ticks)", "Scientific notation", "Achievement toasts", "Running toasts",
				"Reduce flicker"), titles);
	}

	@Test
	public void scientificNotationRedrawsTheListsAtOnce() throws Exception {
		JSONObject saved = saved(0);
		saved.getJSONArray("investments").put(investment(1, 0, 0, 0, 1.5e13, 1));
		start(saved);
		// The same 1.5e13 reads as $15.000 Trillion by default and as $1.500E13 once scientific
		// notation is on.
		assertEquals("Oil Well\n$15.000 Trillion", rowText(0));
		setting("scientific", true);
		// Pause and resume run with no game ticks in between, so the row must be redrawn on resume
		// alone.
		controller.pause().resume();
		assertEquals("Oil Well\n$1.500E13", rowText(0));
	}

	@Test
	public void toastsFollowTheirSettings() throws Exception {
		setting("achievement_toast", true);
		start(saved(1000, 24));
		row(0).findViewById(R.id.investmentLevel).performClick();
		assertEquals("New achievement", ShadowToast.getTextOfLatestToast());
		// Clearing the toast record means the null check sees only toasts from the two start
		// clicks; running toasts were never switched on.
		ShadowToast.reset();
		row(0).findViewById(R.id.investmentStart).performClick();
		row(0).findViewById(R.id.investmentStart).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reduceFlickerShowsShortManagedCyclesFull() throws Exception {
		long now = System.currentTimeMillis();
		JSONObject saved = saved(0);
		// A managed 0.3 s cycle.
		saved.getJSONArray("investments").put(investment(1, 1, now, now + 300, 1, 0.5));
		start(saved);
		boolean moving = false;
		// Four 70 ms steps cover 280 ms of the 300 ms cycle, so the bar should be seen below full
		// at least once.
		for (int i = 0; i < 4; i++) {
			play(70);
			moving |= bar(0) != 100;
		}
		assertTrue(moving);
		setting("reduce_flicker", true);
		controller.pause().resume();
		play(100);
		assertEquals(100, bar(0));
	}

	@Test
	public void updateSpeedSetsTheTimeBetweenTicks() throws Exception {
		setting("update_speed", "2000");
		start(saved(0, 1));
		row(0).findViewById(R.id.investmentStart).performClick();
		play(300);
		// With 2000 ms between ticks, 300 ms passes without a tick and the bar stays empty; after
		// 2000 more ms the cycle has paid $1.00.
		assertEquals(0, bar(0));
		play(2000);
		assertEquals("$1.00", money());

		setting("update_speed", "fast");
		controller.pause().resume();
		row(0).findViewById(R.id.investmentStart).performClick();
		play(300);
		assertTrue(bar(0) > 0);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenShowsPropertiesBesideTheOtherPages() throws Exception {
		start(saved(10));
		assertEquals(6, pager().getAdapter().getCount());
		assertEquals("CEOs", pager().getAdapter().getPageTitle(0).toString());
		assertEquals(8, ((ListView) row(0).getParent()).getCount());
		// With the property list beside the pager, the stats page sits at STATS - 1, one index
		// earlier than on a normal screen.
		ViewGroup table = (ViewGroup) page(TycoonPagerAdapter.STATS - 1).findViewById(R.id.stats_table);
		row(0).findViewById(R.id.investmentLevel).performClick();
		assertEquals(Arrays.asList("Oil Well", "$0.00", "$1.67"), texts(table.getChildAt(1)));
		row(0).findViewById(R.id.investmentStart).performClick();
		play(1000);
		assertEquals("$7.00", money());
	}
}
