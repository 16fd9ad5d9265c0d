/*
 * Drives the one running MIDlet shared by all tests through each game job with the phone's keys,
 * then checks fields of GameScreen, Menu and Play. The tests run in name order and each leaves the
 * game wherever it ended, so the @Before step taps back to the main menu first. The quit test
 * sorts after every "job" name, so it runs last, once nothing else needs the MIDlet. The iLogics
 * numbers the tests check are 1 main menu, 2 character choice, 3 level choice, 4 options, 5 help,
 * 6 credits, 7 after a loss and 8 the win credits.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * One test a job of the game, played through the running MIDlet with the phone's keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

  GameScreen s;

  /**
   * Runs before every test, so each job starts from the main menu with entry 0 marked, whatever
   * state the previous test left.
   */
  @Before
  public void toMainMenu() {
    s = screen();
    home();
  }

  @Test
  public void job01StartShowsTheIntroThenTheMenuWithItsTune() {
    assertEquals(0, s.iShowIntroscreen);
    assertEquals(1, s.menu.iLogics);
    assertTrue(s.bVibrate);
    assertEquals(Player.STARTED, s.midi.getState());
  }

  @Test
  public void job02MainMenuMovesWrapsAndChooses() {
    // The main menu has five entries: K2 from entry 0 wraps up to 4, and DOWN from 4 wraps back to
    // 0.
    tap(K2);
    assertEquals(4, s.menu.iMenu);
    tap(DOWN);
    assertEquals(0, s.menu.iMenu);
    // The left soft key chooses like K5, so entry 1 opens options (4). K5 there returns with entry
    // 1 still marked, so one K8 and SELECT reach help (5).
    tap(K8);
    tap(LEFT_SOFT);
    assertEquals(4, s.menu.iLogics);
    tap(K5);
    tap(K8);
    tap(SELECT);
    assertEquals(5, s.menu.iLogics);
  }

  @Test
  public void job03CharacterChoiceRotatesAndGoesOnOrBack() {
    tap(K5);
    Menu m = s.menu;
    assertEquals(2, m.iLogics);
    int first = m.iPlayer;
    // K6 turns the choice back by one (adds 2 mod 3) and each K4 forward by one. For example,
    // first 0 gives 2 after K6, then 0 and 1 after the two K4 taps.
    tap(K6);
    // Reads the index only once the turn has finished, when both turn flags are clear again.
    waitFor(() -> !m.bPrevMenu && !m.bNextMenu);
    assertEquals((first + 2) % 3, m.iPlayer);
    tap(K4);
    waitFor(() -> !m.bPrevMenu && !m.bNextMenu);
    tap(K4);
    waitFor(() -> !m.bPrevMenu && !m.bNextMenu);
    assertEquals((first + 1) % 3, m.iPlayer);
    tap(K5);
    assertEquals(3, m.iLogics);
    // Each right soft tap backs out one step: level choice (3), then character choice (2), then
    // main menu (1).
    tap(RIGHT_SOFT);
    tap(RIGHT_SOFT);
    assertEquals(1, m.iLogics);
  }

  @Test
  public void job04LevelChoiceStartsTheChosenOpenLevel() {
    tap(K5);
    tap(K5);
    Menu m = s.menu;
    // Open levels are one past the value in int slot 1, at most 6. A saved 2 gives 3 open levels,
    // so two K8 taps reach level 3 and one more wraps to 1.
    int open = Math.min(6, new RecStore().iInts[1] + 1);
    for (int i = 1; i < open; i++) {
      tap(K8);
    }
    assertEquals(open, m.iLevel);
    tap(K8);
    assertEquals(1, m.iLevel);
    tap(RIGHT_SOFT);
    assertEquals(2, m.iLogics);
    tap(K5);
    int player = m.iPlayer;
    tap(K5);
    // Play is made by the game thread, so the test waits for it. iOriginalPlayer is the menu's
    // 0-based index plus 1.
    waitFor(() -> s.play != null);
    assertEquals(1, s.play.level);
    assertEquals(player + 1, s.play.iOriginalPlayer);
  }

  @Test
  public void job05OptionsSwitchSoundAtOnceAndSaveIt() {
    tap(K8);
    tap(K5);
    assertEquals(4, s.menu.iLogics);
    // The right soft key toggles sound at once: the music drops to PREFETCHED and 13 is saved in
    // int slot 2. The next tap restarts it and saves 1.
    tap(RIGHT_SOFT);
    assertFalse(s.bVibrate);
    assertEquals(Player.PREFETCHED, s.midi.getState());
    assertEquals(13, new RecStore().iInts[2]);
    tap(RIGHT_SOFT);
    assertEquals(Player.STARTED, s.midi.getState());
    assertEquals(1, new RecStore().iInts[2]);
    tap(K5);
    assertEquals(1, s.menu.iLogics);
  }

  @Test
  public void job06HelpShowsAndReturns() {
    tap(K8);
    tap(K8);
    tap(K5);
    assertEquals(5, s.menu.iLogics);
    tap(K5);
    assertEquals(1, s.menu.iLogics);
  }

  @Test
  public void job07CreditsScrollAndReturnOnFive() {
    tap(K2);
    tap(K2);
    tap(K5);
    Menu m = s.menu;
    assertEquals(6, m.iLogics);
    // Credits scroll by themselves; K5 is pressed only once the counter is past 5.
    waitFor(() -> m.iCredits > 5);
    tap(K5);
    assertEquals(1, m.iLogics);
  }

  @Test
  public void job09PlayALevelWalksScrollsAndKeepsInside() {
    final Vector<String[]> shown = new Vector<String[]>();
    // Records every string array this font prints, so the test can wait until the first tutorial
    // text has shown.
    s.myfont = new font(176, 202) {
      public void print(Graphics g, String[] ss, int xx, int yy) {
        shown.add(ss);
        super.print(g, ss, xx, yy);
      }
    };
    Play p = startLevel();
    assertEquals(104, p.scroller.iMapWi);
    assertEquals(Player.STARTED, s.midi.getState());
    waitFor(() -> shown.contains(s.myfont.sTut[0]));
    // Holding K2 climbs until y is 13. Two more ticks must leave it there, the top walking limit.
    hold(K2, () -> p.iPlayery == 13);
    ticks();
    assertEquals(13, p.iPlayery);
    // Once the view starts scrolling, the player's screen x must stay between 52 and 60.
    hold(K6, () -> p.iScrollPos > 0);
    assertTrue(p.iPlayerx - p.iScrollPos >= 52 && p.iPlayerx - p.iScrollPos <= 60);
    int x = p.iPlayerx;
    // Walking left with K1 must not set bPlayerMoveLeft.
    hold(K1, () -> p.iPlayerx < x - 20);
    assertFalse(p.bPlayerMoveLeft);
    // Pushing toward the left edge must keep the player's screen x above half the sprite width.
    hold(K4, () -> p.iPlayerx - p.iScrollPos < 30);
    ticks();
    assertTrue(p.iPlayerx - p.iScrollPos > p.I2Player.dx / 2);
  }

  @Test
  public void job10FightAtASpawnColumnUntilAllEnemiesAreGone() {
    Play p = startLevel();
    // A high life keeps the fight from ending in a loss.
    p.iPlayerLife = 99;
    hold(K6, () -> p.bAttackMode);
    assertEquals(1, p.iEnemyType1);
    int scroll = p.iScrollPos;
    // In attack mode, pressing right must not scroll the view.
    s.keyPressed(K6);
    ticks();
    ticks();
    assertEquals(scroll, p.iScrollPos);
    s.keyReleased(K6);
    // Once the fight ends, the held K5 leaves attack mode and the view moves on by exactly one.
    hold(K5, () -> !p.bAttackMode);
    assertEquals(scroll + 1, p.iScrollPos);
  }

  @Test
  public void job11LevelEndLoadsTheNextLevelAndOpensIt() {
    Play p = startLevel();
    // With every spawn column cleared, walking right reaches the level end without a fight.
    Arrays.fill(p.scroller.cLevelSpawnPoints, (byte) 0);
    hold(K6, () -> p.bLevelDone);
    waitFor(() -> p.level == 2 && p.iPlayerx < 100 && !p.bEnter);
    assertEquals(Player.STARTED, s.midi.getState());
    // Waits until the save records at least level 1 as done, then checks the level choice opens
    // level 2.
    waitFor(() -> new RecStore().iInts[1] >= 1);
    home();
    tap(K5);
    tap(K5);
    tap(K8);
    assertEquals(2, s.menu.iLevel);
  }

  @Test
  public void job12PauseStopsTheMusicAndLeavesToTheMenu() {
    Play p = startLevel();
    // The right soft key toggles pause and the music with it. From pause, the left soft key leaves
    // to the menu with the music playing again.
    tap(RIGHT_SOFT);
    assertTrue(p.bPause);
    assertEquals(Player.PREFETCHED, s.midi.getState());
    tap(RIGHT_SOFT);
    assertFalse(p.bPause);
    assertEquals(Player.STARTED, s.midi.getState());
    tap(RIGHT_SOFT);
    tap(LEFT_SOFT);
    waitFor(() -> s.menu != null);
    assertEquals(1, s.menu.iLogics);
    assertEquals(Player.STARTED, s.midi.getState());
  }

  @Test
  public void job13LosingShowsTheLoseScreenThenTheLevelChoice() {
    Play p = startLevel();
    p.iPlayerLife = 0;
    waitFor(() -> p.bShowLoose);
    waitFor(() -> s.menu != null && s.menu.iLogics == 7);
    tap(K5);
    assertEquals(3, s.menu.iLogics);
  }

  @Test
  public void job14WinningLevelSixShowsTheWinScreenAndCredits() {
    Play p = startLevel();
    // Cheat mode lets each K9 tap skip a level, so level 6 is reached without playing.
    p.cheat = true;
    while (p.level < 6) {
      tap(K9);
    }
    waitFor(() -> !p.bEnter);
    Arrays.fill(p.scroller.cLevelSpawnPoints, (byte) 0);
    hold(K6, () -> s.menu != null);
    Menu m = s.menu;
    waitFor(() -> m.iLogics == 8);
    // K5 is ignored early in the win credits; it returns only once the counter is past 30.
    tap(K5);
    assertEquals(8, m.iLogics);
    waitFor(() -> m.iCredits > 30);
    tap(K5);
    assertEquals(1, m.iLogics);
  }

  @Test
  public void job15LandingRockShakesThePhoneWhileSoundIsOn() {
    final Device phone = DeviceFactory.getDevice();
    final int[] shakes = {0};
    // Wraps the emulator's device in a proxy that counts vibrate calls and forwards every call.
    DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
            new Class[] {Device.class}, (proxy, method, args) -> {
              if (method.getName().equals("vibrate")) {
                shakes[0]++;
              }
              return method.invoke(phone, args);
            }));
    try {
      Play p = startLevel();
      p.iPlayerLife = 99;
      p.cheat = true;
      while (p.level < 4) {
        tap(K9);
      }
      waitFor(() -> !p.bEnter);
      hold(K6, () -> shakes[0] > 0);
      p.bVibrate = false;
      shakes[0] = 0;
      p.vibrate(100, 1000);
      assertEquals(0, shakes[0]);
    } finally {
      DeviceFactory.setDevice(phone);
    }
  }

  @Test
  public void lastQuitEndsTheMidlet() {
    // K2 wraps from entry 0 to the last entry, quit. K5 is held until the emulator's current
    // MIDlet changes.
    tap(K2);
    hold(K5, () -> MIDletBridge.getCurrentMIDlet() != game);
    assertTrue(s.menu.bQuit);
  }
}
