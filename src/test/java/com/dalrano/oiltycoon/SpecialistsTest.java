/*
 * Robolectric tests of the specialists page: buying levels for four specialists, choosing their
 * target properties with spinners, and checking each effect on property rows, level prices and the
 * stats table. Saves are built by adding a specialists JSON object to the base save. Last-use
 * times are set in the past, so an interval or a consultant's run has already ended when the
 * activity starts. In the pickers checked here, position 0 is None, so positions run one ahead of
 * property indexes.
 */
package com.dalrano.oiltycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Specialists page: level buttons, pickers and each specialist's effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialistsTest extends GameTestBase {
	/** A 10 min interval (600000 ms at level 1) that ended just now. */
	static final long INTERVAL_ENDED = 600001;

	/**
	 * Adds the given specialists object under the key specialists, so one save carries money,
	 * property levels and specialist state together.
	 */
	static JSONObject saved(double money, JSONObject specialists, int... levels) throws Exception {
		return GameTestBase.saved(money, levels).put("specialists", specialists);
	}

	/**
	 * Every property field starts at -1 and every time at 0; consultantPropertyStarted holds one
	 * start time per property, eight in all, matching the nine-entry consultant picker of None
	 * plus eight properties.
	 */
	static JSONObject specialists(int consultant, int advisor, int efficiency, int negotiator) throws Exception {
		return new JSONObject().put("consultantLevel", consultant).put("advisorLevel", advisor).put("efficiencyLevel", efficiency)
				.put("negotiatorLevel", negotiator).put("advisorLast", 0).put("advisorProperty", -1).put("efficiencyProperty", -1)
				.put("negotiatorProperty", -1).put("consultantPropertyStarted", new JSONArray("[0,0,0,0,0,0,0,0]")).put("consultantProperty", -1);
	}

	View specialistsPage() {
		return page(TycoonPagerAdapter.SPECIALISTS);
	}

	/**
	 * The id must belong to a TextView, or the cast fails.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Collects each spinner item's string in order, including a leading None entry where the
	 * picker has one.
	 */
	static ArrayList<String> entries(Spinner picker) {
		ArrayList<String> entries = new ArrayList<String>();
		for (int i = 0; i < picker.getCount(); i++) entries.add(picker.getItemAtPosition(i).toString());
		return entries;
	}

	@Test
	public void levelButtonsBuyOneLevelOrAllTheMoneyAllows() throws Exception {
		// After the four level-1 purchases the test expects exactly the 2e6 term to remain, so the
		// four level-1 prices must total 1e5 + 1e6 + 1e7 + 1e9.
		start(saved(1e5 + 1e6 + 1e7 + 1e9 + 2e6));
		View page = specialistsPage();
		assertEquals(View.GONE, page.findViewById(R.id.consultantPicker).getVisibility());
		int[] buttons = { R.id.consultantLevel, R.id.investmentAdvisorLevel, R.id.efficiencyManagerLevel, R.id.negotiatorLevel };
		String[] next = { "$1,000,000.00", "$10,000,000.00", "$100,000,000.00", "$10,000,000,000" };
		for (int i = 0; i < 4; i++) {
			page.findViewById(buttons[i]).performClick();
			idle();
			assertEquals("Level 1\n" + next[i], text(page, buttons[i]));
		}
		for (int id : new int[] { R.id.consultantPicker, R.id.consultantTimer, R.id.investmentAdvisorPicker, R.id.efficiencyManagerTimer, R.id.negotiatorPicker }) {
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
		}
		assertEquals("$2,000,000.00", money());
		// A long click buys as many levels as the money covers: with $2,000,000, level 2 costs
		// $1,000,000 and the next level $10,000,000, so exactly one level is bought and $1,000,000
		// remains.
		page.findViewById(R.id.consultantLevel).performLongClick();
		idle();
		assertEquals("Level 2\n$10,000,000.00", text(page, R.id.consultantLevel));
		assertEquals("$1,000,000.00", money());
	}

	@Test
	public void advisorGivesAFreeLevelEachInterval() throws Exception {
		// With advisorLast a full interval back, the advisor has already earned one free level for
		// property 0 on load, so the Oil Well shows Level 1 from a save with no money and no
		// levels.
		JSONObject specialists = specialists(0, 1, 0, 0).put("advisorProperty", 0).put("advisorLast", System.currentTimeMillis() - INTERVAL_ENDED);
		start(saved(0, specialists));
		assertTrue(levelText(0).startsWith("Level 1\n"));
		Spinner picker = (Spinner) specialistsPage().findViewById(R.id.investmentAdvisorPicker);
		assertEquals("Oil Well", picker.getSelectedItem().toString());
		picker.setSelection(2);
		// Position 2 maps to property 1, and the progress must be under 5 right after the change,
		// so switching the property is expected to restart the advisor's interval.
		assertEquals(1, ma.gh.getSpecialistProperty(Specialists.ADVISOR));
		assertTrue(ma.gh.getSpecialistProgress(Specialists.ADVISOR) < 5);
	}

	@Test
	public void efficiencyManagerShortensTheCycles() throws Exception {
		JSONObject specialists = specialists(0, 0, 1, 0).put("efficiencyProperty", 4).put("efficiencyLast", System.currentTimeMillis() - INTERVAL_ENDED);
		// Only the fifth property has a level; efficiencyProperty 4 appears as Offshore Rig,
		// selected at picker position 1.
		start(saved(0, specialists, 0, 0, 0, 0, 1));
		Spinner picker = (Spinner) specialistsPage().findViewById(R.id.efficiencyManagerPicker);
		assertEquals(Arrays.asList("None", "Offshore Rig", "Supertanker", "Oil Sands", "Oil Field"), entries(picker));
		assertEquals("Offshore Rig", picker.getSelectedItem().toString());
		// $51,840 every 24 s x 0.99.
		ViewGroup table = (ViewGroup) page(TycoonPagerAdapter.STATS).findViewById(R.id.stats_table);
		// 51,840 / (24 x 0.99) = 51,840 / 23.76 ≈ 2,181.82, the figure in the row's third column.
		assertEquals(Arrays.asList("Offshore Rig", "$0.00", "$2,181.82"), texts(table.getChildAt(5)));
	}

	@Test
	public void negotiatorMakesLevelsCheaper() throws Exception {
		JSONObject specialists = specialists(0, 0, 0, 1).put("negotiatorProperty", 0).put("negotiatorLast", System.currentTimeMillis() - INTERVAL_ENDED);
		start(saved(0, specialists));
		assertEquals("Level 0\n$0.04", levelText(0));
		assertEquals("Level 0\n$60.00", levelText(1));
	}

	@Test
	public void consultantMultipliesIncomeAndCoolsDownPerProperty() throws Exception {
		start(saved(0, specialists(1, 0, 0, 0), 1, 1));
		Spinner picker = (Spinner) specialistsPage().findViewById(R.id.consultantPicker);
		// Nine entries: None plus one per property, as no cooldown is running yet.
		assertEquals(9, picker.getCount());
		picker.setSelection(1);
		// Picking position 1 puts the consultant on the Oil Well at once, doubling its row income
		// from $1.00 to $2.00.
		assertEquals("Oil Well\n$2.00", rowText(0));
		ViewGroup table = (ViewGroup) page(TycoonPagerAdapter.STATS).findViewById(R.id.stats_table);
		assertEquals(Arrays.asList("Consultant", "$0.00", "$1.67"), texts(table.getChildAt(2)));

		picker = (Spinner) specialistsPage().findViewById(R.id.consultantPicker);
		assertEquals("Oil Well", picker.getSelectedItem().toString());
		// Moving the consultant to position 2 makes property 1 its target and leaves the Oil Well
		// in cooldown.
		picker.setSelection(2);
		assertEquals(1, ma.gh.getSpecialistProperty(Specialists.CONSULTANT));
		// The list still offers the Oil Well, whose cooldown has not passed.
		picker.setSelection(1);
		// The refused choice shows an Unavailable toast, sets the picker back to None and leaves
		// the Oil Well without the multiplier.
		assertEquals("Unavailable", ShadowToast.getTextOfLatestToast());
		assertEquals(0, picker.getSelectedItemPosition());
		assertEquals("Oil Well\n$1.00", rowText(0));
	}

	@Test
	public void consultantEndsAfterItsTime() throws Exception {
		JSONObject specialists = specialists(1, 0, 0, 0).put("consultantProperty", 0);
		// Its 5 min ended just now.
		specialists.getJSONArray("consultantPropertyStarted").put(0, System.currentTimeMillis() - 300001);
		start(saved(0, specialists, 1));
		// Although consultantProperty is 0, the expired run leaves the Oil Well at base income,
		// selects None and drops it from the picker, so the count falls from 9 to 8.
		assertEquals("Oil Well\n$1.00", rowText(0));
		Spinner picker = (Spinner) specialistsPage().findViewById(R.id.consultantPicker);
		assertEquals("None", picker.getSelectedItem().toString());
		assertFalse(entries(picker).contains("Oil Well"));
		assertEquals(8, picker.getCount());
	}

	@Test
	public void consultingConsultantShowsItsPurchaseState() throws Exception {
		start(null);
		View page = specialistsPage();
		assertEquals("Consulting Consultant: not bought", text(page, R.id.consultingConsultantDesc));
		assertEquals("Buy", text(page, R.id.consultingConsultant));
		// The flag is set directly and the page refreshed by hand; the page view fetched earlier
		// is checked afterwards, so updateFrag must update that view in place.
		ma.ccBought = true;
		ma.updateFrag(TycoonPagerAdapter.SPECIALISTS, true);
		assertEquals("Consulting Consultant: bought", text(page, R.id.consultingConsultantDesc));
		assertEquals(View.GONE, page.findViewById(R.id.consultingConsultant).getVisibility());
	}
}
