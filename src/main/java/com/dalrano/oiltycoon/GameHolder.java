/*
 * Holds the whole state of an idle investment game for Android: cash balances, the list of
 * investments, achievement and upgrade lists, and the specialists that act on investments over
 * time. The constructor reads fixed game data from a bundled JSON resource and merges it with a
 * saved JSON status string; saveData writes the same keys back. After construction the game stays
 * locked until start() catches every investment and specialist up to the current wall-clock time,
 * launches a ProgressTracker and unlocks; tick(current) then advances the same catch-up logic.
 * Money changes go through the synchronized incrementMoney and decrementMoney, which post display
 * refreshes to the UI thread. stop() relocks the game, and while locked, clicks are refused and
 * consultant choices are only remembered.
 */
package com.dalrano.oiltycoon;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameHolder {
  /**
   * Starting cash used for a fresh game, a save that lacks the money fields, and every clear().
   */
  private static final double MONEY_START = 5;
  /**
   * experience() divides lifetime earnings by this and floors the result, so earnings of 2.5 times
   * this value give an experience of 2.
   */
  public static final double EXP_DIVISOR = 6.7257455E09;
  /**
   * Digit thresholds passed to plainStringify: a number whose power of ten is below the threshold
   * prints in full, and larger ones switch to prefix or scientific form.
   */
  public static final int PRIMARY_DISPLAY_DIGITS = 12;
  public static final int SECONDARY_DISPLAY_DIGITS = 9;
  public static final int TERTIARY_DISPLAY_DIGITS = 6;

  /**
   * Static so the static formatting methods can read it; it is shared by every instance and
   * changed only through updatePrefs.
   */
  private static boolean scientific = false;

  /**
   * Spendable balance; decrementMoney lowers only this, while incrementMoney raises both this and
   * totalMoney.
   */
  private double money;
  private double totalMoney;
  /**
   * Earnings banked from earlier runs by clear(); experienceMultiplier is computed from this
   * alone.
   */
  private double priorMoney;
  /**
   * Chooses the Unlimited or Limited list classes in the constructor; clear() stores a new value
   * and returns the old one.
   */
  boolean unlimited;
  /**
   * Counts tick() calls; specialist catch-up runs when it passes 40, which is every 41st tick.
   */
  private int tickCounter = 0;
  private static String USD;
  /**
   * Indexed by power/3 in plainStringify, with index 8 repeated for still larger powers.
   */
  private static String[] prefixString;
  /**
   * Handed to the ProgressTracker created in start(); it keeps the default 25 until updatePrefs
   * changes it.
   */
  private int updateSpeed = 25;
  private boolean achievementToast = false;
  private boolean runningToast = false;
  private boolean reduceFlicker = false;
  /**
   * True from construction until start() finishes catching up, and again after stop().
   */
  private boolean locked;
  private Specialists specialists;
  
  /**
   * -5 means nothing is pending, because -1 is itself a valid request that removes the consultant.
   */
  private int upcomingConsultant = -5;  //saves consultant during load
  
  /**
   * The index in this list is the position that every position argument, upgrade and achievement
   * refers to.
   */
  ArrayList<Investment> investmentList;
  AchievementList achievements;
  UpgradeList upgrades;
  ProgressTracker progress;
  MainActivity ma;
  
  /**
   * Order matters: the static USD and prefix strings must be set before stringify runs at the end,
   * and investmentList must be filled before the achievement and upgrade lists receive it.
   */
  public GameHolder(Resources res, MainActivity ma, String prefString) {
    this.ma = ma;
    locked = true;
    investmentList = new ArrayList<Investment>();
    GameHolder.USD = res.getString(R.string.USD);    
    GameHolder.prefixString = res.getStringArray(R.array.number_prefix);
    // Parsed saved state falls back to defaults field by field, so a missing or corrupt save still
    // yields a new game.
    Conditions conditions = getConditions(res);
    Prefs prefs = getPreferences(prefString);
    money = prefs.money;
    totalMoney = prefs.totalMoney;
    priorMoney = prefs.priorMoney;
    unlimited = prefs.unlimited;
    if (unlimited) {
      achievements = new UnlimitedAchievementList();
      upgrades = new UnlimitedUpgradeList();
    }
    else {
      achievements = new LimitedAchievementList();
      upgrades = new LimitedUpgradeList();
    }
    setInvestments(conditions.investments, prefs.investments);
    achievements.setUpgrades(conditions.achievements, prefs.achievements, ma, investmentList);
    upgrades.setUpgrades(conditions.upgrades, prefs.upgrades, ma, investmentList);
    setSpecialists(conditions.specialists, prefs.specialists);
    
    ma.updateMoney(stringify(money, PRIMARY_DISPLAY_DIGITS));

  }

  /**
   * Switching the number format refreshes the property list and the current page, because every
   * shown number depends on it.
   */
  public void updatePrefs(int updateSpeed, boolean scientific, boolean achievementToast, boolean runningToast, boolean reduceFlicker) {
    this.updateSpeed = updateSpeed;
    this.achievementToast = achievementToast;
    this.runningToast = runningToast;
    if (GameHolder.scientific != scientific) {
      GameHolder.scientific = scientific;
      ma.getPropertiesAdapter().notifyDataSetChanged();
      ma.updateCurrentFrag();
    }
    this.reduceFlicker = reduceFlicker;
  }

  /**
   * An investment counts as locked while the whole game is locked or while its current cycle has
   * not finished.
   */
  public boolean locked(int position) {
    return (locked ? true : !investmentList.get(position).getFinished());
  }

  /**
   * A running investment only shows an optional toast; one whose one-unit payout is below
   * Double.MIN_NORMAL is reported as not owned; otherwise a new cycle starts.
   */
  public void clickInvestment(int position) {
    Investment clicked = investmentList.get(position);
    if (this.locked(position)) {
      if (runningToast) { 
        Toast.makeText(ma, R.string.running, Toast.LENGTH_SHORT).show();
      }
    }
    else if (clicked.moneyGained(1) < Double.MIN_NORMAL) {
      Toast.makeText(ma, R.string.not_owned, Toast.LENGTH_SHORT).show();
    }
    else {
      clicked.start();
    }
  }
  
  /**
   * Returns Integer.MAX_VALUE when the list is empty.
   */
  public int minLevel() {
    int retVal = Integer.MAX_VALUE;
    for (Investment invest : investmentList) {
      retVal = Math.min(retVal, invest.getLevel());
    }
    return retVal;
  }

  /**
   * Passes this investment's level and the lowest level of all investments to the achievement
   * list, then applies each awarded multiplier; an investment index of -1 means the bonus goes to
   * every investment.
   */
  public void checkAchievement(int position) {
    int level = investmentList.get(position).getLevel();
    int minLevel = this.minLevel();
    Upgrade[] obtained = achievements.checkAchievement(position, level,minLevel);
    if (obtained.length > 0) {
      for (Upgrade u : obtained) {
        if (u.getInvestment() == -1) {
          for (Investment i : investmentList) {
            i.multiplierIncrease(u.getMultiplier());
          }
        }
        else {
          investmentList.get(u.getInvestment()).multiplierIncrease(u.getMultiplier());
        }
      }
      // Toast and UI posting failures are swallowed so that the awarded multipliers already
      // applied stay in effect.
      if (achievementToast) {
        try {
          Toast.makeText(ma, R.string.new_achievement, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {}
      }
      try {
        ma.runOnUiThread(new Runnable() {
          public void run() {
            ma.getPropertiesAdapter().notifyDataSetChanged();
            ma.updateFrag(TycoonPagerAdapter.ACHIEVEMENTS, true);
          }
        });
      }
      catch (Exception e) {}
      // Checked only when this call awarded something, so the completion alert appears right after
      // the last achievement is earned.
      if (achievements.finished()) {
        ma.runOnUiThread(new Runnable() {
          public void run() {
            ma.alertAllDone(true);
          }
        });
      }
    }
  }
  
  /**
   * Raises the level by one without charging, then rechecks achievements; the advisor catch-up
   * uses this.
   */
  public void freeUpgrade(final int position) {
    investmentList.get(position).increaseLevel(1);
    checkAchievement(position);
  }

  /**
   * The cost for buy levels is taken through decrementMoney, and the level rises only if that
   * succeeds. Returns false when funds fall short, and the toast shows only when both showFailure
   * and runningToast are set.
   */
  public boolean upgrade(final int position, int buy, boolean showFailure) {
    boolean success = true;
    Investment clicked = investmentList.get(position);
    if (decrementMoney(clicked.levelIncreaseCost(buy))) {
      clicked.increaseLevel(buy);
      this.checkAchievement(position);
      ma.updateFrag(TycoonPagerAdapter.STATS, true); 
    }
    else {
      if (showFailure && runningToast) {
        Toast.makeText(ma, R.string.insufficient_funds, Toast.LENGTH_LONG).show();
      }
      success = false;
    }
    return success;
  }

  /**
   * A negative investment index on the upgrade applies its multiplier to every investment;
   * upgrades.buy records the purchase only after payment succeeds.
   */
  public boolean buyTech(final int position, boolean showFailure) {
    boolean success = true;
    Upgrade upgrade = upgrades.get(position);
    if (decrementMoney(upgrade.getCost())) {
      int num = upgrade.getInvestment();
      if (num < 0) {
        for (Investment invest : investmentList) {
          invest.multiplierIncrease(upgrade.getMultiplier());
        }
      }
      else {
        investmentList.get(num).multiplierIncrease(upgrade.getMultiplier());
      }
      upgrades.buy(position); 
      ma.getPropertiesAdapter().notifyDataSetChanged();
      ma.updateFrag(TycoonPagerAdapter.STATS, true); 
    }
    else {
      if (showFailure && runningToast) {
        Toast.makeText(ma, R.string.insufficient_funds, Toast.LENGTH_LONG).show();
      }
      success = false;
    }
    return success;
  }

  /**
   * Charges the investment's manager cost and bumps its manager only when the payment succeeds.
   */
  public boolean buyCEO(int position, boolean showFailure) {
    boolean success = true;
    if (decrementMoney(investmentList.get(position).getManagerCost())) {
      investmentList.get(position).bumpManager();
    }
    else {
      if (showFailure && runningToast) {
        Toast.makeText(ma, R.string.insufficient_funds, Toast.LENGTH_LONG).show();
      }
      success = false;
    }
    return success;
  }

  /**
   * Copies the investments into a new list typed as TitledListItem.
   */
  public ArrayList<TitledListItem> getManagerTitles() {
    return new ArrayList<TitledListItem>(investmentList);
  }

  /**
   * Advances one investment to the given time. If the current cycle ends at or after time, it
   * returns the percent done, at least 1; if stop is 0 the investment never ran and 0 is returned.
   * Otherwise the finished cycle is paid once, using the consultant multiplier at its stop time,
   * and restarted at getManagerStart() when that is before time, so every cycle missed while away
   * is paid in turn.
   */
  public int catchUp(int index, Investment investment, long time, boolean updateUI) {
    int progress = 0;
    boolean caughtUp = false;
    while (! caughtUp) {
      long stopped = investment.getStop();
      if (stopped >= time) {
        caughtUp = true;
        long passed = time - investment.getStart();
        // For example, start 1000, stop 3000 and time 2000 give 100*1000/2000 = 50; the product is
        // computed in long arithmetic before the cast.
        progress = (int)(100*passed / (investment.getStop() - investment.getStart()));
        progress = Math.max(progress, 1);
      }
      else if (investment.getStop() == 0) {
        caughtUp = true;
      }
      else {
        // The finished flag stops a cycle from being paid twice when catch-up runs again before a
        // restart.
        if (! investment.getFinished()) {
          investment.setFinished(true);
          incrementMoney(investment.moneyGained(consultantMultiplier(index, stopped)), updateUI);
        }
        // A manager start of Long.MAX_VALUE, the value tick compares against, never passes this
        // test, so the loop stops with progress 0.
        if (investment.getManagerStart() < time) {
          investment.start(investment.getManagerStart());
        }
        else {
          caughtUp = true;
        }
      }
    }
    return progress;
  }
  
  /**
   * Replays each timed specialist for every interval that ended before time. Advisor, efficiency
   * and negotiator apply their effect, set their last time to the interval's stop, and re-read
   * start and stop; each loop ends only when the re-read stop no longer falls before time. An
   * expired consultant is unassigned.
   */
  public void catchUpSpecialist(long time) {
    int prop = specialists.getProperty(Specialists.ADVISOR);
    long start = specialists.getStart(Specialists.ADVISOR);
    long stop = specialists.getStop(Specialists.ADVISOR);
    boolean upgraded = false;
    while ((prop >= 0) && (start > 0) && (stop > 0) && (stop < time)) {
      upgraded = true;
      freeUpgrade(prop);
      specialists.advisorLast = stop;
      start = specialists.getStart(Specialists.ADVISOR);
      stop = specialists.getStop(Specialists.ADVISOR);
    }
    
    prop = specialists.getProperty(Specialists.EFFICIENCY);
    start = specialists.getStart(Specialists.EFFICIENCY);
    stop = specialists.getStop(Specialists.EFFICIENCY);
    while ((prop >= 0) && (start > 0) && (stop > 0) && (stop < time)) {
      upgraded = true;
      Investment inv = investmentList.get(prop);
      // The efficiency bonus is applied only to investments whose getSpeed() is above 100.
      if (inv.getSpeed() > 100) {
        inv.multiplierIncrease(0.99);
      }
      specialists.efficiencyLast = stop;
      start = specialists.getStart(Specialists.EFFICIENCY);
      stop = specialists.getStop(Specialists.EFFICIENCY);
    }
    
    prop = specialists.getProperty(Specialists.NEGOTIATOR);
    start = specialists.getStart(Specialists.NEGOTIATOR);
    stop = specialists.getStop(Specialists.NEGOTIATOR);
    while ((prop >= 0) && (start > 0) && (stop > 0) && (stop < time)) {
      upgraded = true;
      Investment inv = investmentList.get(prop);
      inv.negotiate();
      specialists.negotiatorLast = stop;
      start = specialists.getStart(Specialists.NEGOTIATOR);
      stop = specialists.getStop(Specialists.NEGOTIATOR);
    }
    
    prop = specialists.getProperty(Specialists.CONSULTANT);
    stop = specialists.getStop(Specialists.CONSULTANT);
    
    if (prop >= 0) {
      if (stop < time) {
        // When start() runs this before unlocking, setConsultant only records -1 as pending, and
        // start() applies it after unlocking.
        this.setConsultant(-1);
        upgraded = true;
      }
    }
    
    // Properties and stats are refreshed only when some specialist acted, but the specialist page
    // is refreshed every time so its progress bars move.
    if (upgraded) {
      ma.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ma.updateFrag(TycoonPagerAdapter.STATS, false);
          ma.updateFrag(TycoonPagerAdapter.SPECIALISTS, false);
          ma.getPropertiesAdapter().notifyDataSetChanged();
        }
      });
      
    }
    else {
      ma.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          ma.updateFrag(TycoonPagerAdapter.SPECIALISTS, false);
        }
      });
    }
  }

  /**
   * Catches each investment up to current and posts its progress. With reduceFlicker, investments
   * whose speed is under 360 and that have a manager start below Long.MAX_VALUE show a full bar
   * instead.
   */
  public void tick(long current) {
    int size = investmentList.size();
    for (int i = 0; i < size; i++) {
      Investment investment = investmentList.get(i);
      int progress = catchUp(i, investment, current, true);
      if (reduceFlicker && (investment.getSpeed() < 360) && (investment.getManagerStart() < Long.MAX_VALUE)) { //update to full
        this.updateProgress(i, 100);
      }
      else {
        this.updateProgress(i, progress);
      }
    }
    tickCounter++;
    if (tickCounter > 40) {
      tickCounter = 0;
      catchUpSpecialist(current);
    }
  }

  /**
   * Progress values are computed off the UI thread and posted to it here.
   */
  public void updateProgress(final int item, final int progress) {
    ma.runOnUiThread(new Runnable() {
      public void run() {
        ma.updateProgress(item, progress);
      }
    });
  }

  /**
   * Synchronized together with incrementMoney so the balance check and the subtraction cannot
   * interleave with payouts from tick. The tolerance allows a purchase that leaves exactly zero,
   * for example money 5 and cost 5.
   */
  public synchronized boolean decrementMoney(double subtract) {
    boolean success;
    if (money - subtract > - Double.MIN_NORMAL) {
      money -= subtract;
      success = true;
      ma.runOnUiThread(new Runnable() {
        public void run() {
          ma.updateMoney(stringify(money, PRIMARY_DISPLAY_DIGITS));
          ma.updateFrag(TycoonPagerAdapter.RETIRE, false);
        }
      });
    }
    else {
      success = false;
    }
    return success;
  }

  /**
   * start() passes updateUI false so that catch-up payouts made before unlocking post no
   * per-payout refresh.
   */
  public synchronized void incrementMoney(double add, boolean updateUI) {
    money += add;
    totalMoney += add;
    if (updateUI) {
      ma.runOnUiThread(new Runnable() {
        public void run() {
          ma.updateMoney(stringify(money, PRIMARY_DISPLAY_DIGITS));
          ma.updateFrag(TycoonPagerAdapter.RETIRE, false);
        }
      });
    }
  }

  /**
   * Computes 2 raised to log base 5 of experience, so experience 5 gives 2, 25 gives 4, and
   * anything below 1 gives 1.
   */
  public double experienceMultiplier() {
    double experience = this.experience(this.priorMoney);
    double multiplier = 0;
    if (experience >= 1) {
      //multiplier doubles with each power of 5 of experience
      multiplier = Math.log(experience) / Math.log(5);
    }
    return Math.pow(2, multiplier);
  }

  /**
   * Floored, so earnings below one EXP_DIVISOR give 0.
   */
  public double experience(double money) {
    return Math.floor(money / EXP_DIVISOR);
  }
  
  public int getSpecialistLevel(int specialist) {
    return specialists.getLevel(specialist);
  }
  
  public double getSpecialistCost(int specialist) {
    return specialists.getCost(specialist);
  }

  
  public String getSpecialistLevelString(int specialist) {
    return "Level " + getSpecialistLevel(specialist);
  }
  
  public String getSpecialistCostString(int specialist) {
    return stringify(getSpecialistCost(specialist), PRIMARY_DISPLAY_DIGITS);
    
  }
  
  public boolean upgradeSpecialist(int specialist, boolean showFailure) {
    boolean success = true;
    if (decrementMoney(specialists.getCost(specialist))) {
      specialists.level(specialist);
    }
    else {
      if (showFailure && runningToast) {
        Toast.makeText(ma, R.string.insufficient_funds, Toast.LENGTH_LONG).show();
      }
      success = false;
    }
    return success;
  }
  
  /**
   * The default branch answers for EFFICIENCY and for any unknown specialist id.
   */
  public int getSpecialistProperty(int specialist) {
    int retVal;
    switch (specialist) {
      case Specialists.CONSULTANT:
        retVal = specialists.consultantProperty;
        break;
      case Specialists.ADVISOR:
        retVal = specialists.advisorProperty;
        break;
      case Specialists.NEGOTIATOR:
        retVal = specialists.negotiatorProperty;
        break;
      default:
        retVal = specialists.efficiencyProperty;
    }
    return retVal;
  }
    
  
  /**
   * A consultant already running on this investment is always available; otherwise the investment
   * must have passed its eligibility time, and a time equal to now still counts as unavailable.
   */
  public boolean consultantAvailable(int investment) {
    boolean success = true;
    long current = System.currentTimeMillis();
    if ((specialists.consultantProperty != investment) || (specialists.getStop(Specialists.CONSULTANT)<=current)) { //always available if already running on this investment
      long time = specialists.getEligibleForConsultant(investment);
      if (time >= current) {
        success = false;
      }
    }    
    return success;
  }
  
  public double consultantMultiplier(int investment) {
    return consultantMultiplier(investment, System.currentTimeMillis());
  }
  
  /**
   * The bonus applies only when the consultant is on this investment and time is strictly between
   * its start and stop; catchUp passes a cycle's stop time so past cycles get the multiplier that
   * was in effect then.
   */
  public double consultantMultiplier(int investment, long time) {
    double retVal = 1;
    if ((specialists.getProperty(Specialists.CONSULTANT) == investment) && (specialists.getStart(Specialists.CONSULTANT) < time) && (specialists.getStop(Specialists.CONSULTANT) > time)) {
      retVal = specialists.getConsultantMultiplier();
    }
    return retVal;
  }
  
  /**
   * Acts only on a change; assigning restarts the advisor's timer at now, and assigning a negative
   * index clears it to 0 so the catch-up loop skips it.
   */
  public void setAdvisor(int investment) {
    if (specialists.advisorProperty != investment) {
      specialists.advisorProperty = investment;
      if (investment >= 0) {
        specialists.advisorLast = System.currentTimeMillis(); 
      }
      else {
        specialists.advisorLast = 0;
      }
    }
  }
  
  /**
   * Same rule as setAdvisor, applied to the negotiator's timer.
   */
  public void setNegotiator(int investment) {
    if (specialists.negotiatorProperty != investment) {
      specialists.negotiatorProperty = investment;
      if (investment >= 0) {
        specialists.negotiatorLast = System.currentTimeMillis(); 
      }
      else {
        specialists.negotiatorLast = 0;
      }
    }
  }
  
  /**
   * Same rule as setAdvisor, applied to the efficiency timer.
   */
  public void setEfficiency(int investment) {
    if (specialists.efficiencyProperty != investment) {
      specialists.efficiencyProperty = investment;
      if (investment >= 0) {
        specialists.efficiencyLast = System.currentTimeMillis(); 
      }
      else {
        specialists.efficiencyLast = 0;
      }
    }
  }
  
  /**
   * While locked, the request is stored for start() and true is returned. Otherwise a change is
   * made only if the consultant is available, and the start time is recorded for the chosen
   * investment index. Returns false only when unavailable; an unchanged choice returns true.
   */
  public boolean setConsultant(int investment) {
    boolean success = true;
    if (locked) {
      upcomingConsultant = investment;
    }
    else if  (specialists.consultantProperty != investment) {
      if (consultantAvailable(investment)) {
        if (investment >= 0) {
          specialists.consultantPropertyStarted[investment] = System.currentTimeMillis(); 
        }
        specialists.consultantProperty = investment;
        ma.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ma.getPropertiesAdapter().notifyDataSetChanged();
          }
        });
      }
      else {
        try {
          Toast.makeText(ma, R.string.unavailable, Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {}
        success = false;
      }
    }
    return success;
  }
  
  /**
   * Percent of the specialist's current interval; 0 when it is idle (start or stop is 0) or its
   * interval has already ended.
   */
  public int getSpecialistProgress(int specialist) {
    long start = specialists.getStart(specialist);
    long stop = specialists.getStop(specialist);
    long now = System.currentTimeMillis();
    int retVal = 0;
    if ((start != 0) && (stop != 0) && (stop >= now)) {
      retVal = (int)(100 * (now-start) / (stop-start)); 
      retVal = Math.max(retVal, 1);
    }
    return retVal;
  }
  
  
  /**
   * Experience on Reset uses priorMoney plus totalMoney, the sum that a non-full clear() banks.
   */
  public String retireStats() {
    String retVal = "Money Earned:\n" + stringify(totalMoney, PRIMARY_DISPLAY_DIGITS) + "\n";
    retVal += "Prior Money Earned:\n" + stringify(priorMoney, PRIMARY_DISPLAY_DIGITS) + "\n";
    retVal += "Current Experience:\n" + plainStringify(experience(priorMoney), PRIMARY_DISPLAY_DIGITS, 0) + "\n";
    retVal += "Experience on Reset:\n" + plainStringify(experience(priorMoney + totalMoney), PRIMARY_DISPLAY_DIGITS, 0);
    return retVal;
  }

  /**
   * Two decimals after the currency symbol, which plainStringify drops once the number nears the
   * digit limit.
   */
  public static String stringify(double money, int digits) {
    return USD + plainStringify(money, digits, 2);
  }
  
  /**
   * power is the truncated log10 clamped to at least 0, so values below 1 and zero count as power
   * 0. Below digits, the number prints grouped, with decimals only if power < digits - fracDigits:
   * 1234.5 with 12 and 2 gives "1,234.50". Above that, 1.5e13 with 12 gives power 13 and prefix 4,
   * so "15.000" plus prefixString[4], or "1.500E13" when scientific.
   */
  public static String plainStringify(double num, int digits, int fracDigits) {
    String retVal;
    int power = Math.max((int)Math.log10(num), 0);
    if (power < digits) {
      String pattern = "###,###,###,##0";
      if ((fracDigits > 0) && (power < (digits - fracDigits))) {
        pattern += ".";
        for (int i = 0; i<fracDigits; i++) {
          pattern += "0";
        }
      }
      DecimalFormat formatter = new DecimalFormat(pattern);
      retVal = formatter.format(num);
    }
    else if (! scientific) {
      String pattern = "##0.000";
      int prefix = power / 3;
      double d = num / Math.pow(10, prefix*3);
      String suffix = "";
      // Each step beyond index 8 strips 8 from prefix and appends prefixString[8], so prefix 10
      // becomes prefixString[2] followed by prefixString[8].
      while (prefix > 8) {
        prefix -= 8;
        suffix += prefixString[8];
      }
      suffix = prefixString[prefix] + suffix;
      DecimalFormat formatter = new DecimalFormat(pattern);
      retVal = formatter.format(d) + suffix;
    }
    else {
      String pattern = "0.000E0";
      DecimalFormat formatter = new DecimalFormat(pattern);
      retVal = formatter.format(num);
    }
    return retVal;
  }

  /**
   * Deletes the saved status, then banks or zeroes the earlier earnings before resetting the
   * investments. priorMoney must change first, because experienceMultiplier reads it for each
   * reset. Returns the previous unlimited value.
   */
  public boolean clear(SharedPreferences.Editor sp, boolean fullReset, boolean unlimited) {
    boolean prevUnlimited = this.unlimited;
    this.unlimited = unlimited;
    sp.remove("status");
    sp.commit();
    if (fullReset) {
      priorMoney = 0;
    }
    else {
      priorMoney += totalMoney;
    }
    money = MONEY_START;
    totalMoney = MONEY_START;
    int size = investmentList.size();
    for (int i=0; i<size; i++) {
      investmentList.get(i).reset(experienceMultiplier());
    }
    upgrades.clear();
    achievements.clear();
    ma.updateMoney(stringify(money, PRIMARY_DISPLAY_DIGITS));
    specialists.reset();
    return prevUnlimited;
  }

  /**
   * Catch-up runs without UI updates while the game is still locked, then specialists are replayed
   * and the tracker started. Unlocking comes before applying the pending consultant, because
   * setConsultant only records the request while locked.
   */
  public void start() {
    long time = System.currentTimeMillis();
    int size = investmentList.size();
    for (int i = 0; i < size; i++) {
      Investment investment = investmentList.get(i);
      catchUp(i, investment, time, false);
    }
    this.catchUpSpecialist(time);
    progress = new ProgressTracker(this, time, updateSpeed);
    progress.start();
    locked = false;
    if (upcomingConsultant != -5) {
      this.setConsultant(upcomingConsultant);
      ma.runOnUiThread(new Runnable() {
        public void run() {
          ma.updateFrag(TycoonPagerAdapter.SPECIALISTS, false);
        }
      });
      upcomingConsultant = -5;
    }
  }

  /**
   * progress is null if start() never ran, so the exception is ignored.
   */
  public void stop() {
    locked = true;
    try {
      progress.setRun(false);
    }
    catch (Exception e) {
      //progress tracker may not exist
    }
  }

  /**
   * The keys written here are the ones getPreferences, setInvestments and setSpecialists read
   * back; any exception returns null so callers can tell saving failed.
   */
  public String saveData() {
    String s = null;
    try {
      JSONObject status = new JSONObject();
      JSONArray investments = new JSONArray();
      int size = investmentList.size();
      for(int i=0; i<size; i++) {
        Investment investment = investmentList.get(i);
        JSONObject investmentJson = new JSONObject();
        investmentJson.put("level", investment.getLevel());
        investmentJson.put("managerLevel", investment.getManager());
        investmentJson.put("start", investment.getStart());
        investmentJson.put("stop", investment.getStop());
        investmentJson.put("multiplier", investment.getMultiplier());
        investmentJson.put("speedMultiplier", investment.getSpeedMultiplier());
        investmentJson.put("finished", investment.getFinished());
        investmentJson.put("negotiated", investment.getNegotiated());
        investments.put(investmentJson);
      }
      status.put("money", money);
      status.put("totalMoney", totalMoney);
      status.put("priorMoney", priorMoney);
      status.put("investments", investments);
      status.put("unlimited", unlimited);
      status.put("upgrades", upgrades.save());
      status.put("achievements", achievements.save());
      JSONObject specialistsStore = new JSONObject();
      specialistsStore.put("advisorLevel", specialists.advisorLevel);
      specialistsStore.put("consultantLevel", specialists.consultantLevel);
      specialistsStore.put("efficiencyLevel", specialists.efficiencyLevel);
      specialistsStore.put("negotiatorLevel", specialists.negotiatorLevel);
      specialistsStore.put("advisorLast", specialists.advisorLast);
      specialistsStore.put("advisorProperty", specialists.advisorProperty);
      specialistsStore.put("efficiencyLast", specialists.efficiencyLast);
      specialistsStore.put("efficiencyProperty", specialists.efficiencyProperty);
      specialistsStore.put("negotiatorLast", specialists.negotiatorLast);
      specialistsStore.put("negotiatorProperty", specialists.negotiatorProperty);
      JSONArray cps = new JSONArray();
      for (long l : specialists.consultantPropertyStarted) {
        cps.put(l);
      }
      specialistsStore.put("consultantPropertyStarted", cps);
      specialistsStore.put("consultantProperty", specialists.consultantProperty);
      status.put("specialists", specialistsStore);
      s = status.toString();
    }
    catch (Exception e) {}
    return s;
  }

  /**
   * A null result from saveData leaves the earlier stored status untouched and shows a toast
   * instead.
   */
  public void saveState(SharedPreferences.Editor sp) {
    try {
      String status = this.saveData();
      if (status != null) {
        sp.putString("status", status);
        sp.commit();
      }
      else {
        Toast.makeText(ma, "Failed to store data, you may need to reload the game.", Toast.LENGTH_LONG).show();
      }
    }
    catch (Exception e) {
      Toast.makeText(ma, "Failed to store data, you may need to reload the game.", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Each conditions row holds name, gain, cost, level multiplier, speed and image in that order.
   * Saved state is matched by index, and a missing save, which makes prefs null, or a malformed
   * entry gives a fresh investment: level 0, multiplier 1 and finished true, so it can be started.
   */
  private void setInvestments(JSONArray conditions, JSONArray prefs) {
    int size = conditions.length();
    for (int i=0; i<size; i++) {
      try {
        JSONArray investment = conditions.getJSONArray(i);
        String name = investment.getString(0);
        double gain = investment.getDouble(1);
        int cost = investment.getInt(2);
        double levelMultiplier = investment.getDouble(3);
        long speed = investment.getLong(4);
        String image = investment.getString(5);
        int level;
        int managerLevel;
        long start;
        long stop;
        double multiplier;
        double speedMultiplier;
        boolean finished;
        int negotiated = 0;
        try {
          JSONObject investmentStatus = prefs.getJSONObject(i);
          level = investmentStatus.getInt("level");
          managerLevel = investmentStatus.getInt("managerLevel");
          start = investmentStatus.getLong("start");
          stop = investmentStatus.getLong("stop");
          multiplier = investmentStatus.getDouble("multiplier");
          speedMultiplier = investmentStatus.getDouble("speedMultiplier");
          finished = investmentStatus.getBoolean("finished");
          // Saves that lack this key load with 0 negotiated.
          negotiated = investmentStatus.optInt("negotiated", 0);
        }
        catch (Exception e) {
          level = 0;
          managerLevel = 0;
          start = 0;
          stop = 0;
          multiplier = 1;
          speedMultiplier = 1;
          finished = true;
        }
        // A row that fails to parse is skipped with a toast, so the list can be shorter than the
        // conditions array.
        investmentList.add(new Investment(name, gain, cost, levelMultiplier, speed, image, level, managerLevel, start, stop, multiplier, speedMultiplier, finished, negotiated));
      }
      catch (Exception e) {
        Toast.makeText(ma, "Failed to load some Investments, you may need to reinstall the game.", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * The six keys read with get are required and the efficiency and negotiator keys are optional;
   * any missing required key resets every saved specialist value to defaults, with properties at
   * -1 and eight zero consultant start times.
   */
  private void setSpecialists(JSONObject conditions, JSONObject prefs) {
    try {
      double advisorBaseCost = conditions.getDouble("advisorBaseCost");
      double consultantBaseCost = conditions.getDouble("consultantBaseCost");
      double efficiencyBaseCost = conditions.getDouble("efficiencyBaseCost");
      double negotiatorBaseCost = conditions.getDouble("negotiatorBaseCost");
      double levelMultiplier = conditions.getDouble("levelMultiplier");
      long advisorBaseSpeed = conditions.getLong("advisorBaseSpeed");
      long consultantBaseTime = conditions.getLong("consultantBaseTime");
      long consultantTimeout = conditions.getLong("consultantTimeout");
      double consultantBaseMultiplier = conditions.getDouble("consultantBaseMultiplier");
      int advisorLevel;
      int consultantLevel;
      int efficiencyLevel;
      int negotiatorLevel;
      long advisorLast;
      int advisorProperty;
      long efficiencyLast;
      int efficiencyProperty;
      long negotiatorLast;
      int negotiatorProperty;
      long[] consultantPropertyStarted;
      int consultantProperty;
      try {
        advisorLevel = prefs.getInt("advisorLevel");
        consultantLevel = prefs.getInt("consultantLevel");
        efficiencyLevel = prefs.optInt("efficiencyLevel", 0);
        negotiatorLevel = prefs.optInt("negotiatorLevel", 0);
        advisorLast = prefs.getLong("advisorLast");
        advisorProperty = prefs.getInt("advisorProperty");
        efficiencyLast = prefs.optLong("efficiencyLast", 0);
        efficiencyProperty = prefs.optInt("efficiencyProperty", -1);
        negotiatorLast = prefs.optLong("negotiatorLast", 0);
        negotiatorProperty = prefs.optInt("negotiatorProperty", -1);
        JSONArray cps = prefs.getJSONArray("consultantPropertyStarted");
        int size = cps.length();
        consultantPropertyStarted = new long[size];
        for (int i=0; i<size; i++) {
          consultantPropertyStarted[i] = cps.getLong(i);
        }
        consultantProperty = prefs.getInt("consultantProperty");
      }
      catch (Exception e) {
        advisorLevel = 0;
        consultantLevel = 0;
        efficiencyLevel = 0;
        negotiatorLevel = 0;
        advisorLast = 0;
        advisorProperty = -1;
        efficiencyLast = 0;
        efficiencyProperty = -1;
        negotiatorLast = 0;
        negotiatorProperty = -1;
        consultantPropertyStarted = new long[8];
        for (int i=0; i<8; i++) {
          consultantPropertyStarted[i] = 0;
        }
        consultantProperty = -1;
      }
      specialists = new Specialists(advisorBaseCost, consultantBaseCost, levelMultiplier, advisorBaseSpeed, consultantBaseTime, consultantTimeout,
          consultantBaseMultiplier, advisorLevel, consultantLevel, advisorLast, advisorProperty, consultantPropertyStarted, consultantProperty,
          efficiencyBaseCost, efficiencyLast, efficiencyLevel, efficiencyProperty, negotiatorBaseCost, negotiatorLast, negotiatorLevel, negotiatorProperty);
    }
    catch (Exception e) {
      Toast.makeText(ma, "Failed to load specialists, you may need to reinstall the game.", Toast.LENGTH_LONG).show();
      long[] consultantPropertyStarted = new long[8];
      for (int i=0; i<8; i++) {
        consultantPropertyStarted[i] = 0;
      }
      // Used when the conditions themselves cannot be read: zero costs and Long.MAX_VALUE times,
      // with every specialist unassigned.
      specialists = new Specialists(0.0, 0.0, 0.0, Long.MAX_VALUE, Long.MAX_VALUE, Long.MAX_VALUE, 0.0, 0, 0, 0, -1, consultantPropertyStarted, -1, 0.0, 0, 0, -1, 0.0, 0, 0, -1);
    }
  }
  
  /**
   * Any parse failure of the saved string yields the defaults of a new game, and sections absent
   * from a valid save come back as null, which the setters downstream treat as no saved data.
   */
  private Prefs getPreferences(String prefString) {
    JSONObject prefs = null;
    try {
      prefs = new JSONObject(prefString);
    }
    catch (Exception e) {}
    Prefs prefObj;
    if (prefs != null) {
      double money = prefs.optDouble("money", MONEY_START);
      double totalMoney = prefs.optDouble("totalMoney", MONEY_START);
      double priorMoney = prefs.optDouble("priorMoney", 0);
      boolean unlimited = prefs.optBoolean("unlimited", false);
      JSONArray status = prefs.optJSONArray("investments");
      JSONArray upgradeStatus = prefs.optJSONArray("upgrades");
      JSONArray achievementStatus = prefs.optJSONArray("achievements");
      JSONObject specialistsStatus = prefs.optJSONObject("specialists");
      prefObj = new Prefs(money, totalMoney, priorMoney, unlimited, status, upgradeStatus, achievementStatus, specialistsStatus);
    }
    else {
      double money = MONEY_START;
      double totalMoney = MONEY_START;
      double priorMoney = 0;
      boolean unlimited = false;
      prefObj = new Prefs(money, totalMoney, priorMoney, unlimited, null, null, null, null); 
    }
    return prefObj;
  }
  
  /**
   * Reads the raw resource as UTF-8 in 1024-character chunks; all four sections are required, and
   * any failure yields all-null conditions plus a toast.
   */
  private Conditions getConditions(Resources res) {
    Conditions wrapper;
    InputStream is = res.openRawResource(R.raw.conditions);
    Writer writer = new StringWriter();

    char[] buffer = new char[1024];
    try {
      Reader reader = new BufferedReader(
          new InputStreamReader(is, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, n);
      }
      is.close();
      String jsonString = writer.toString();
      JSONObject raw = new JSONObject(jsonString);
      JSONArray investments = raw.getJSONArray("investments");
      JSONArray upgrades = raw.getJSONArray("upgrades");
      JSONArray achievements = raw.getJSONArray("achievements");
      JSONObject specialists = raw.getJSONObject("specialists");
      wrapper = new Conditions(investments, upgrades, achievements, specialists);
    }
    catch (Exception e) {
      wrapper = new Conditions(null, null, null, null);
      Toast.makeText(ma, "Failed to load data, you may need to reinstall the game.", Toast.LENGTH_LONG).show();
    }
    return wrapper;
  }
  
  /**
   * Fixed game definitions read from the bundled resource.
   */
  class Conditions {
    JSONArray investments;
    JSONArray upgrades;
    JSONArray achievements;
    JSONObject specialists;
    
    Conditions(JSONArray investments, JSONArray upgrades, JSONArray achievements, JSONObject specialists) {
      this.investments = investments;
      this.upgrades = upgrades;
      this.achievements = achievements;
      this.specialists = specialists;
    }
  }
  
  /**
   * Saved progress; a null section means that part starts from defaults.
   */
  class Prefs {
    double money;
    double totalMoney;
    double priorMoney;
    boolean unlimited;
    JSONArray investments;
    JSONArray upgrades;
    JSONArray achievements;
    JSONObject specialists;
    
    Prefs(double money, double totalMoney, double priorMoney, boolean unlimited, JSONArray investments, JSONArray upgrades, JSONArray achievements, JSONObject specialists) {
      this.money = money;
      this.totalMoney = totalMoney;
      this.priorMoney = priorMoney;
      this.unlimited = unlimited;
      this.investments = investments;
      this.upgrades = upgrades;
      this.achievements = achievements;
      this.specialists = specialists;
    }
  }

}
