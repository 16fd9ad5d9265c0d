package game;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game running in MicroEmulator's headless phone, started once for all tests, and its keys.
 */
class Phone {

  static final int K1 = 49, K2 = 50, K4 = 52, K5 = 53, K6 = 54, K8 = 56, K9 = 57;
  static final int SELECT = 20, LEFT_SOFT = 21, RIGHT_SOFT = 22, DOWN = 6;
  static game_2 game;

  static synchronized GameScreen screen() {
    if (game == null) {
      // The system class loader makes the MIDlet's classes the same ones the tests cast to and
      // read.
      Headless.main(new String[] {"--usesystemclassloader", "game.game_2"});
      game = (game_2) MIDletBridge.getCurrentMIDlet();
      waitFor(() -> game.screen != null && game.screen.menu != null);
    }
    return game.screen;
  }

  static void waitFor(BooleanSupplier done) {
    // Fails after one minute instead of hanging the run.
    long end = System.currentTimeMillis() + 60000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("the game did not get there in time");
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
      }
    }
  }

  /** Waits until the game has run two more ticks. */
  static void ticks() {
    GameScreen s = screen();
    int frames = s.frames;
    waitFor(() -> s.frames > frames + 1);
  }

  /** Presses a key the menu or pause reads once, and releases it when the game has taken it. */
  static void tap(int code) {
    GameScreen s = screen();
    Key k = s.key;
    s.keyPressed(code);
    // The key counts as taken once the game clears its flag. Codes 48 to 57 are digits 0 to 9, and
    // other codes look at slot 0.
    waitFor(() -> !(k.up || k.down || k.left || k.right || k.menu_left || k.menu_right
            || k.key_num[code > 47 ? code - 48 : 0]));
    // Two more ticks before release, so the release is not read as part of this press.
    ticks();
    s.keyReleased(code);
  }

  /** Holds a key down until the game is done. */
  static void hold(int code, BooleanSupplier done) {
    screen().keyPressed(code);
    waitFor(done);
    screen().keyReleased(code);
  }

  /** Back to the main menu with Play marked, from wherever the last test left the game. */
  static void home() {
    GameScreen s = screen();
    if (s.play != null) {
      tap(RIGHT_SOFT);
      tap(LEFT_SOFT);
      waitFor(() -> s.menu != null);
    }
    Menu m = s.menu;
    while (m.iLogics != 1) {
      // States 9 and 8 ignore K5 until their credits are far enough, so the test waits for that
      // first.
      waitFor(() -> m.iLogics != 9 && (m.iLogics != 8 || m.iCredits > 30));
      // The character and level choices go back with the right soft key, and the other screens
      // with K5.
      tap(m.iLogics == 2 || m.iLogics == 3 ? RIGHT_SOFT : K5);
    }
    while (m.iMenu != 0) {
      tap(K2);
    }
  }

  /** Goes from the main menu through the character and level choice into level 1. */
  static Play startLevel() {
    GameScreen s = screen();
    tap(K5);
    tap(K5);
    tap(K5);
    waitFor(() -> s.play != null && !s.play.bEnter);
    return s.play;
  }
}
