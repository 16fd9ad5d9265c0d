/*
 * Tests the game's own classes step by step against the shared running screen, instead of through
 * the game thread. Each Play test builds its own Play with blank image sets and reads its private
 * enemy arrays by reflection. The record store test restores the saved values, and the Menu and
 * Key tests use their own objects, except for the Key that this class's Plays and menus share.
 */
package game;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the jobs rest on, tried on the game's own classes inside the running phone.
 */
public class GameRulesTest {

  /**
   * Values of iEnemyDoing that the checks below set or expect.
   */
  static final int MOVE = 2, HIT = 3, DIE = 4, FLEE = 6, HEART = 7, BONUS = 8, STANDBY = 1;

  GameScreen s = Phone.screen();
  Key key = new Key();

  /**
   * Nine blank images 24 pixels wide, as many as the image set arguments of Play and Scroll take
   * here.
   */
  static Image[] buffers(int height) {
    Image[] images = new Image[9];
    for (int i = 0; i < 9; i++) {
      images[i] = Image.createImage(24, height);
    }
    return images;
  }

  /**
   * A Play of the given level on a 176 by 202 view, using the shared Key and the screen's font.
   */
  Play play(int level) {
    return new Play(level, 1, 176, 202, key, s.myfont, true, buffers(144), buffers(48), s);
  }

  /**
   * Private Play arrays and counters are read by name, so a renamed field fails here at run time.
   */
  static Object field(Play p, String name) throws Exception {
    Field f = Play.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(p);
  }

  @Test
  public void recordStoreKeepsLevelAndSoundInTheirSlots() throws Exception {
    RecStore old = new RecStore();
    try {
      // saveInt takes the value, then the int slot: slot 1 holds the level and slot 2 the sound
      // setting.
      s.saveInt(4, 1);
      s.saveInt(13, 2);
      assertEquals(4, s.loadInt(1));
      assertEquals(13, new RecStore().iInts[2]);
      // the ints follow the two strings: int slot 1 is record 4
      assertEquals("4", new String(RecordStore.openRecordStore("mightswo", false).getRecord(4)));
    } finally {
      // Restores the earlier values, since the store outlives this test and the menu reads slot 1.
      s.saveInt(old.iInts[1], 1);
      s.saveInt(old.iInts[2], 2);
    }
  }

  @Test
  public void loadLevelReadsTheHeaderAndTwoSpawnTypesInOneColumn() {
    Scroll scroll = new Scroll(8, 6, 2, 2, 24, 24, 0, null, buffers(144));
    assertEquals(104, scroll.iMapWi);
    assertEquals(9, scroll.iMapHe);
    // Spawn bytes pack two enemy types: column 30 holds 4 in the low four bits and 1 in the high
    // four.
    assertEquals(3, scroll.cLevelSpawnPoints[12]);
    assertEquals(4 | 1 << 4, scroll.cLevelSpawnPoints[30]);
    assertEquals(0, scroll.cLevelSpawnPoints[13]);
  }

  @Test
  public void walkLimitsKeepThePlayerOnTheGroundAndOnScreen() {
    Play p = play(1);
    assertFalse(p.walkable(100, 12));
    assertTrue(p.walkable(100, 13));
    assertTrue(p.walkable(100, 40));
    // The map is 104 columns wide, so a cell index is column plus row times 104. Tile 65 here
    // blocks y 13 and 40 but leaves 25 open.
    p.scroller.cLevel[4 + 5 * 104] = 65;
    p.scroller.cLevel[4 + 7 * 104] = 65;
    assertFalse(p.walkable(100, 13));
    assertTrue(p.walkable(100, 25));
    assertFalse(p.walkable(100, 40));

    p.iPlayerx = 100;
    p.iPlayery = 25;
    // moveMe returns true when the step is refused: 25 - 12 = 13 is now blocked, so y stays 25.
    assertTrue(p.moveMe(0, -12));
    assertEquals(25, p.iPlayery);
    // A step to x 10 would leave the view, so x stays 100.
    p.moveMe(-90, 0);
    assertEquals(100, p.iPlayerx);
    p.moveMe(7, 4);
    assertEquals(107, p.iPlayerx);
    assertEquals(29, p.iPlayery);
    assertFalse(p.bPlayerMoveLeft);
    p.iPlayerx = 130;
    p.iPlayery = 66;
    p.bPlayerWalkBackwards = true;
    // Walking backwards moves x to 137 and sets bPlayerMoveLeft, while the refused y step leaves y
    // at 66.
    p.moveMe(7, 4);
    assertEquals(137, p.iPlayerx);
    assertEquals(66, p.iPlayery);
    assertTrue(p.bPlayerMoveLeft);
    // A zero step is not refused.
    assertFalse(p.moveMe(0, 0));
  }

  @Test
  public void spawnEnemiesDoublesOneTypeTwiceAndClosesInFromBothSides() throws Exception {
    Play p = play(1);
    // One type given in both nibbles doubles it to 4 enemies. The first starts at 400, the next
    // more than a 176-wide view to the left.
    p.spawnEnemies((byte) 0x22, 400);
    assertEquals(4, field(p, "iEnemies"));
    int[] x = (int[]) field(p, "iEnemyx");
    assertEquals(400, x[0]);
    assertTrue(x[1] < 400 - 176);
    // Two types give 3 enemies: the low nibble becomes type 1 and the high nibble type 2, and
    // attack mode starts.
    p.spawnEnemies((byte) 0x12, 400);
    assertEquals(3, field(p, "iEnemies"));
    assertEquals(2, p.iEnemyType1);
    assertEquals(1, p.iEnemyType2);
    assertTrue(p.bAttackMode);
  }

  @Test
  public void checkHitSparesRatsRocksDeadAndDroppedEnemies() throws Exception {
    Play p = play(1);
    p.spawnEnemies((byte) (1 | 6 << 4), 400);
    int[] x = (int[]) field(p, "iEnemyx");
    int[] life = (int[]) field(p, "iEnemyLife");
    int[] doing = (int[]) field(p, "iEnemyDoing");
    Arrays.fill(x, p.iPlayerx + 10);
    p.checkHit();
    // The first hit sends enemy 0 fleeing without taking its life; enemy 1 is not hurt.
    assertEquals(1, life[0]);
    assertEquals(FLEE, doing[0]);
    assertEquals(1, life[1]);
    // Enemies in state 0, HEART or BONUS take no hit.
    for (int state : new int[] {0, HEART, BONUS}) {
      doing[0] = state;
      p.checkHit();
      assertEquals(1, life[0]);
    }
    doing[0] = MOVE;
    // An enemy behind the player takes no hit; in front, the same enemy now dies.
    x[0] = p.iPlayerx - 10;
    p.checkHit();
    assertEquals(1, life[0]);
    x[0] = p.iPlayerx + 10;
    p.checkHit();
    assertEquals(DIE, doing[0]);

    p.spawnEnemies((byte) (2 | 7 << 4), 400);
    Arrays.fill(x, p.iPlayerx + 10);
    p.checkHit();
    // Here a hit leaves enemy 0 in STANDBY with value 5, and enemy 5 keeps its life.
    assertEquals(STANDBY, doing[0]);
    assertEquals(5, ((int[]) field(p, "iEnemyValue"))[0]);
    assertEquals(1, life[5]);
  }

  @Test
  public void enemiesAndRatsHurtThePlayerOnlyWhenNotInvincible() throws Exception {
    Play p = play(1);
    p.spawnEnemies((byte) 6, 400);
    int[] doing = (int[]) field(p, "iEnemyDoing");
    int[] x = (int[]) field(p, "iEnemyx");
    int[] y = (int[]) field(p, "iEnemyy");
    Arrays.fill(doing, 0);
    doing[0] = MOVE;
    x[0] = p.iPlayerx - 7;
    y[0] = p.iPlayery;
    ((int[]) field(p, "iEnemyFunny"))[0] = 1;
    // Two rounds of this enemy right beside the player leave life at 10.
    p.runEnemies();
    assertEquals(10, p.iPlayerLife);
    p.runEnemies();
    assertEquals(10, p.iPlayerLife);

    p.iPlayerInvincible = 0;
    p.spawnEnemies((byte) 2, 400);
    doing[0] = HIT;
    ((int[]) field(p, "iEnemyValue"))[0] = 3;
    // A hitting enemy with value 3 brings life from 10 to 6 and sets 20 ticks of invincibility.
    p.runEnemies();
    assertEquals(6, p.iPlayerLife);
    assertEquals(20, p.iPlayerInvincible);
  }

  @Test
  public void eatenEnemyFormEndsWithItsLifeAndTheOwnLifeComesBack() {
    Play p = play(1);
    p.iPlayerLife = 5;
    // Taking form 3 from life 5 gives life 1, a second form 3 adds 1, and form 2 gives life 6.
    p.changePlayer(3);
    assertEquals(3, p.iPlayer);
    assertEquals(1, p.iPlayerLife);
    p.changePlayer(3);
    assertEquals(2, p.iPlayerLife);
    p.changePlayer(2);
    assertEquals(2, p.iPlayer);
    assertEquals(6, p.iPlayerLife);
    p.bEnter = false;
    p.iPlayerLife = 0;
    // With life 0 in a taken form, run() returns to form 0 with the kept life of 5.
    p.run();
    assertFalse(p.bImAnEnemy);
    assertEquals(0, p.iPlayer);
    assertEquals(5, p.iPlayerLife);
    assertEquals(0, p.iPlayerDo);
    p.iPlayerLife = 0;
    // With life 0 in the own form, iPlayerDo becomes 2 instead.
    p.run();
    assertEquals(2, p.iPlayerDo);
  }

  @Test
  public void levelChoiceOpensOnePastTheHighestAndCreditsEndByThemselves() {
    final Vector<String> printed = new Vector<String>();
    font recording = new font(176, 202) {
      public void print(Graphics g, int x, int y, String text) {
        printed.add(text);
      }
    };
    Menu m = new Menu(176, 202, 2, key, recording, null, null);
    m.iLogics = 3;
    key.key_num[2] = true;
    // With 2 saved levels, K2 from level 1 wraps to the highest open, 3, and K8 from 3 wraps to 1.
    m.run();
    assertEquals(3, m.iLevel);
    key.key_num[8] = true;
    m.run();
    assertEquals(1, m.iLevel);
    m.paint(Image.createImage(176, 202).getGraphics());
    // Open levels print their names and the rest print Locked, then the two soft key labels.
    assertEquals(Arrays.asList("The Magic Forest", "The Village", "The Valley", "Locked", "Locked",
            "Locked", "Ok", "Back"), printed);

    Menu closed = new Menu(176, 202, 0, key, recording, null, null);
    closed.iLogics = 3;
    key.key_num[2] = true;
    // With 0 saved, only level 1 is open, so K2 stays on 1.
    closed.run();
    assertEquals(1, closed.iLevel);

    m.iLogics = 6;
    // Credits (6) end on their own: they are still shown after 674 runs and return to the main
    // menu on the 675th.
    for (int i = 1; i < 675; i++) {
      m.run();
    }
    assertEquals(6, m.iLogics);
    m.run();
    assertEquals(1, m.iLogics);

    m.iLogics = 9;
    m.run();
    // From state 9, menu_left moves on to the win credits (8), which return to the main menu after
    // 664 more runs.
    key.menu_left = true;
    m.run();
    assertEquals(8, m.iLogics);
    for (int i = 1; i < 664; i++) {
      m.run();
    }
    assertEquals(8, m.iLogics);
    m.run();
    assertEquals(1, m.iLogics);
  }

  @Test
  public void keysMapToTheFlagsTheGameReads() {
    Key k = new Key();
    // Code 20 sets menu_left and pad together; 21 sets menu_left alone.
    k.keyPressed(20);
    assertTrue(k.menu_left && k.pad);
    k.keyReleased(20);
    assertFalse(k.menu_left || k.pad);
    k.keyPressed(21);
    assertTrue(k.menu_left && !k.pad);
    // Codes 22, 1, 6, 2 and 5 together set menu_right and the four directions, and 57 sets digit
    // 9.
    k.keyPressed(22);
    k.keyPressed(1);
    k.keyPressed(6);
    k.keyPressed(2);
    k.keyPressed(5);
    k.keyPressed(57);
    k.keyPressed(58);
    assertTrue(k.menu_right && k.up && k.down && k.left && k.right && k.key_num[9]);
    k.keyReleased(57);
    assertFalse(k.key_num[9]);
    // Codes -6 and 47 set no digit flag.
    k.keyPressed(-6);
    k.keyPressed(47);
    for (int i = 0; i < 9; i++) {
      assertFalse(k.key_num[i]);
    }
  }
}
