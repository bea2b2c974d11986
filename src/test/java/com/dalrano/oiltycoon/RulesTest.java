/*
 * Checks GameHolder, Investment and Specialists rules mostly through their methods rather than the
 * screen. It covers money formatting, the tiered level cost factor, catching up on cycles missed
 * while away, restoring bought tech, achievement grants and specialist timings.
 */
package com.dalrano.oiltycoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under the jobs: number format, costs, catching up, saves, achievements, specialists.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends GameTestBase {

	/**
	 * With 12 as the second argument, an 11-digit amount is still grouped but loses its cents,
	 * while 14 digits switch to a named power of a thousand. With 9, ten digits already do. Past
	 * the largest single name, the names stack, as in "Thousand Septillion".
	 */
	@Test
	public void numbersAreGroupedThenNamedPerPowerOfAThousand() {
		start(null);
		assertEquals("$0.00", GameHolder.stringify(0, 12));
		assertEquals("$1,234.50", GameHolder.stringify(1234.5, 12));
		assertEquals("$12,345,678,901", GameHolder.stringify(12345678901.0, 12));
		assertEquals("$1.500 Billion", GameHolder.stringify(1.5e9, 9));
		assertEquals("$15.000 Trillion", GameHolder.stringify(1.5e13, 12));
		assertEquals("$15.000 Thousand Septillion", GameHolder.stringify(1.5e28, 12));
	}

	/**
	 * rawLevelCost(n) must equal the product of step factors: x * 0.02 - 0.01 for steps 1 to 42,
	 * 0.85 for 43 to 100 and 0.9 for 101 to 200. At n = 2 that is 0.01 x 0.03 = 0.0003. The ratio
	 * after each tier's last step must be the next tier's factor: 0.85, 0.9, then 0.95.
	 */
	@Test
	public void negotiatedCostTiersJoinWithoutAJump() {
		assertEquals(0.0003, Investment.rawLevelCost(2), 1e-12);
		double[][] tiers = { { 42, 0.85 }, { 100, 0.9 }, { 200, 0.95 } };
		for (double[] tier : tiers) {
			int n = (int) tier[0];
			double product = 1;
			for (int x = 1; x <= n; x++) product *= x <= 42 ? x * 0.02 - 0.01 : x <= 100 ? 0.85 : 0.9;
			assertEquals(1, Investment.rawLevelCost(n) / product, 1e-9);
			assertEquals(tier[1], Investment.rawLevelCost(n + 1) / Investment.rawLevelCost(n), 1e-9);
		}
	}

	@Test
	public void catchUpPaysEachCycleOnceAndOnlyManagedOnesRestart() throws Exception {
		long now = System.currentTimeMillis();
		JSONObject saved = saved(0);
		// Unmanaged Oil Well ended 10 s ago; managed Pipeline (3 s, restarted 3 s after) began 20 s ago.
		saved.getJSONArray("investments").put(investment(1, 0, now - 10600, now - 10000, 1, 1)).put(investment(1, 1, now - 20000, now - 17000, 1, 1));
		start(saved);
		GameHolder gh = ma.gh;
		// Oil Well pays once; Pipeline ends at -17, -11 and -5 s, and the next one runs from -2 s.
		gh.decrementMoney(0);
		idle();
		// The Oil Well pays $1 once and the Pipeline pays three times $60, giving $181.
		assertEquals("$181.00", money());
		// A second catchUp right after the first returns 0, so a cycle already paid is never paid
		// twice.
		assertEquals(0, gh.catchUp(0, gh.investmentList.get(0), System.currentTimeMillis(), false));
		gh.decrementMoney(0);
		idle();
		assertEquals("$181.00", money());
		// The unmanaged Oil Well is left idle and unlocked, while the managed Pipeline is locked
		// in its running cycle.
		assertFalse(gh.locked(0));
		assertTrue(gh.locked(1));
	}

	/**
	 * Tech bought out of list order comes back after a restart in list order, and the other four
	 * entries stay buyable.
	 */
	@Test
	public void savesRestoreOwnedListsInAnyBuyingOrder() throws Exception {
		start(saved(1e8, 1, 1, 1, 1));
		ma.gh.buyTech(4, false);
		ma.gh.buyTech(1, false);
		ma.gh.buyTech(0, false);
		controller.pause().stop().destroy();
		start(null);
		ArrayList<String> bought = new ArrayList<String>();
		for (TitledListItem item : ma.gh.upgrades.getTitles(false)) bought.add(item.getTitle());
		assertEquals(Arrays.asList("Sharper Drill Bits", "Faster Pumps", "Catalysts"), bought);
		assertEquals(4, ma.gh.upgrades.getTitles(true).size());
	}

	/**
	 * Neither a string for money nor a string for investments can be read, so the game starts anew
	 * at $5. Tapping the unowned Oil Well then leaves it finished, with no cycle begun.
	 */
	@Test
	public void anUnreadableSaveStartsANewGame() throws Exception {
		start(new JSONObject().put("money", "lots").put("investments", "none"));
		assertEquals("$5.00", money());
		assertEquals("Level 0\n$4.00", levelText(0));
		ma.gh.clickInvestment(0);
		assertTrue(ma.gh.investmentList.get(0).getFinished());
	}

	/**
	 * A hundred levels from 0 pass two achievements in one buy: one doubles profit and one halves
	 * the Oil Well's 0.6 s cycle to 300 ms.
	 */
	@Test
	public void oneBuyCanGrantSeveralAchievements() throws Exception {
		start(saved(1e6, 0));
		ma.gh.upgrade(0, 100, false);
		assertEquals(2, ma.gh.achievements.getTitles(false).size());
		Investment well = ma.gh.investmentList.get(0);
		assertEquals(2, well.getMultiplier(), 0);
		assertEquals(300, well.getSpeed());
	}

	@Test
	public void unlimitedAchievementsPassEveryThresholdReached() throws Exception {
		JSONObject saved = saved(1e9);
		saved.put("unlimited", true);
		start(saved);
		ma.gh.upgrade(0, 120, false);
		// 10, 50 and 100 are passed; 200 is next.
		assertEquals(Math.pow(3.9, 3), ma.gh.investmentList.get(0).getMultiplier(), 1e-9);
		// Each passed threshold grants x3.9 once, so three give 3.9^3, about 59.32, and the entry
		// now reads level 3.
		assertEquals("Oil Well Level 3", ma.gh.achievements.getTitles(true).get(0).getTitle());
		assertEquals(200, ((UnlimitedUpgrade) ma.gh.achievements.getTitles(true).get(0)).getLevel());
	}

	/**
	 * The Specialists object is built directly. Its getStop values per specialist are checked, and
	 * after reset the consultant has no property (-1) while keeping one start slot for each of the
	 * 8 properties.
	 */
	@Test
	public void specialistIntervalsShortenWithLevelsAndAConsultantMayStay() throws Exception {
		long[] started = new long[8];
		Specialists s = new Specialists(1, 1, 10, 60000, 1000, 5000, 2, 4, 1, 100, 0, started, 2, 1, 0, 0, -1, 1, 0, 0, -1);
		assertEquals(15100, s.getStop(Specialists.ADVISOR));
		assertEquals(0, s.getStop(Specialists.NEGOTIATOR));
		assertEquals(1000, s.getStop(Specialists.CONSULTANT));
		s.reset();
		assertEquals(8, s.consultantPropertyStarted.length);
		assertEquals(-1, s.getProperty(Specialists.CONSULTANT));

		JSONObject saved = saved(0, 1, 1);
		start(saved.put("specialists", SpecialistsTest.specialists(1, 0, 0, 0)));
		// With the saved specialists, the consultant can be placed on property 1 and then moved to
		// property 0. Only property 0 then gets the x2 multiplier.
		assertTrue(ma.gh.setConsultant(1));
		// The running consultant's own property stays available; the one it left is not.
		assertTrue(ma.gh.consultantAvailable(1));
		assertTrue(ma.gh.setConsultant(0));
		Thread.sleep(5);
		assertFalse(ma.gh.consultantAvailable(1));
		assertEquals(2, ma.gh.consultantMultiplier(0), 0);
		assertEquals(1, ma.gh.consultantMultiplier(1), 0);
	}
}
