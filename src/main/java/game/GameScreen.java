/*
 * Runs the whole game on a background thread that the constructor starts. run first repaints until
 * paint has shown the two intro images, then switches between a menu phase and a level phase,
 * building a new Menu or Play at each switch and dropping the other one. Each pass calls menu.run
 * or play.run, requests a repaint, waits while a paint is in progress, then sleeps 50 ms. Key
 * events fill the shared Key object, and the highest reached level and the sound flag are kept in
 * RecStore.
 */
package game;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class GameScreen extends GameCanvas implements Runnable {

  game_2 midlet;
  private static final int SCREENWIDTH = 176;
  private static final int SCREENHEIGHT = 202;
  Menu menu = null;
  font myfont = new font(SCREENWIDTH, SCREENHEIGHT);
  Key key = new Key();
  int frames = 0;
  Play play = null;
  /**
   * Acts as the sound setting: startMidi plays only while it is true, and it is stored in the
   * sound slot as 1 for on and 13 for off.
   */
  boolean bVibrate = true;
  boolean draw = false;
  /**
   * Record indices passed to loadInt and saveInt, not values: slot 1 holds the highest reached
   * level and slot 2 the sound flag.
   */
  private static int LEVEL = 1;
  private static int SOUND = 2;
  int iPLevel = 0;
  private static final int TILESIZECOPY = 24;
  private static final int INTROSCREENTIME = 10;
  /**
   * Nine blank mutable images of 24 by 144 and 24 by 48 pixels, created once in run and passed to
   * every Menu and Play built afterwards.
   */
  Image[] IDBL1 = new Image[9];
  Image[] IDBL2 = new Image[9];
  /**
   * Counts down once per paint call, not once per loop pass, so the intro lasts ten paints: the
   * first draws the logo and the tenth the intro screen.
   */
  int iShowIntroscreen = INTROSCREENTIME;
  int maxmem = 0;
  /**
   * Set by paint for its whole body; after each repaint request the game thread spins on it, so
   * state does not advance while a paint already under way is drawing.
   */
  volatile boolean bDrawing = false;
  boolean bRunning = false;

  public GameScreen(game_2 m) {
    super(false);
    setFullScreenMode(true);
    midlet = m;
    (new Thread(this)).start();
  }

  public void keyPressed(int key_press) {
    key.keyPressed(key_press);
  }

  public void keyReleased(int key_release) {
    key.keyReleased(key_release);
  }
  InputStream in = null;
  Player midi = null;

  public void run() {
    int iLevel;
    int iPlayer;
    loadMidiFile(0);

    while (iShowIntroscreen != 0) {
      bRunning = false;
      repaint();

      while (bDrawing) {
      }

      bRunning = true;
      sleep(50);
    }

    if (loadInt(SOUND) == 13) {
      bVibrate = false;
    }

    for (int i = 0; i < 9; i++) {
      IDBL1[i] = Image.createImage(TILESIZECOPY, 6 * TILESIZECOPY);
      IDBL2[i] = Image.createImage(TILESIZECOPY, 2 * TILESIZECOPY);
    }
    int iMaxLevel = loadInt(LEVEL);
    boolean bRun = true;
    boolean bMenu = true;
    boolean bGame = false;
    menu = new Menu(SCREENWIDTH, SCREENHEIGHT, iMaxLevel, key, myfont, IDBL1, IDBL2);
    menu.bVibrate = bVibrate;
    startMidi();
    draw = true;

    while (bRun) {


      while (bMenu) {
        // The menu toggles its own bVibrate. Copying it back here starts or stops the music and
        // saves the choice, but only when the value has changed.
        if (bVibrate != menu.bVibrate) {
          bVibrate = menu.bVibrate;

          if (bVibrate == false) {
            stopMidi();
          } else {
            startMidi();
          }

          if (bVibrate == true) {
            saveInt(1, SOUND);
          } else {
            saveInt(13, SOUND);
          }
        }

        // A false return means the player chose quit or confirmed a level. The menu is then
        // dropped and, unless quitting, a Play is built with the chosen level and with the player
        // index plus one.
        if (menu.run() == false) {
          /* Game run */

          if (menu.bQuit) {
            bRun = false;
            bMenu = false;
          } else {
            draw = false;
            bMenu = false;
            iLevel = menu.iLevel;
            iPlayer = menu.iPlayer;
            bVibrate = menu.bVibrate;
            menu = null;
            System.gc();
            stopMidi();
            play = new Play(iLevel, iPlayer + 1, SCREENWIDTH, SCREENHEIGHT, key,
                    myfont, bVibrate, IDBL1, IDBL2, this);
            iPLevel = iLevel;
            bGame = true;
            loadMidiFile(iLevel);
            startMidi();
            draw = true;

          }
        }

        bRunning = false;
        repaint();

        while (bDrawing) {
        }
        bRunning = true;

        sleep(50);
      }

      while (bGame) {
        if (key.key_num[5]) {
          maxmem = 0;
        }
        if (play != null) {
          // Saves level minus one whenever it exceeds the stored maximum: with level 4 running and
          // iMaxLevel 2, the value 3 is saved. The check runs before play.run, so a level change
          // made there is stored on the next pass.
          if (play.level - 1 > iMaxLevel) {
            iMaxLevel = play.level - 1;
            saveInt(iMaxLevel, LEVEL);
          }
          if (play.run() == false) {
            // A finished level keeps the same Play object, and play.run is called again on the
            // next pass; only its enemy images are released here.
            if (play.bLevelDone) {
              play.I2Enemy1 = null;
              play.I2Enemy2 = null;
              System.gc();
            } else {
              boolean bShowLoose = play.bShowLoose;
              play = null;
              System.gc();
              bGame = false;
              bMenu = true;
              menu = new Menu(SCREENWIDTH, SCREENHEIGHT, iMaxLevel, key, myfont, IDBL1, IDBL2);
              menu.bVibrate = bVibrate;
              stopMidi();
              loadMidiFile(0);
              startMidi();
              // State 7 makes the new menu open on the losing screen instead of the main list.
              if (bShowLoose == true) {
                menu.iLogics = 7;
              }
            }
          }

          if (play != null) {
            // Passing scroll position 2200 in level 6 ends the game as won: the menu opens in
            // state 9, which Menu.run turns into the win and credits screen.
            if (play.level == 6 && play.iScrollPos > 2200) {
              play = null;
              System.gc();
              bGame = false;
              bMenu = true;
              menu = new Menu(SCREENWIDTH, SCREENHEIGHT, iMaxLevel, key, myfont, IDBL1, IDBL2);
              menu.bVibrate = bVibrate;
              stopMidi();
              loadMidiFile(0);
              startMidi();
              menu.iLogics = 9;
            }
          }
        }

        bRunning = false;
        repaint();
        while (bDrawing) {
        }
        bRunning = true;

        sleep(50);

      }
    }
    bRunning = false;
    midlet.quit();
  }

  /**
   * Each call opens a fresh RecStore, writes value into the int slot and saves at once.
   */
  void saveInt(int value, int slot) {
    RecStore R;
    R = new RecStore();
    R.saveInt(slot, value);
    R.save();
    R = null;
    System.gc();
  }

  /**
   * Reads the slot from the iInts array of a freshly built RecStore, so slot must be a valid index
   * into that array.
   */
  int loadInt(int slot) {
    RecStore R;
    R = new RecStore();
    int iValue = R.iInts[slot];
    R = null;
    System.gc();
    return iValue;
  }

  public void paint(Graphics g) {
    bDrawing = true;
    if (iShowIntroscreen == INTROSCREENTIME) {
      Image2 I2s = new Image2("/gfx/mediaplazza.png", 1, 1, true);
      I2s.draw(g, 28, 60);
      I2s = null;
      System.gc();
    }

    if (iShowIntroscreen != 0) {
      iShowIntroscreen--;
      if (iShowIntroscreen == 0) {
        Image2 I2s = new Image2("/gfx/introscreen.png", 1, 1, true);
        I2s.draw(g, 0, 0);
        I2s = null;
        System.gc();
      }
      bDrawing = false;
      return;
    }

    if (draw == false) {
      bDrawing = false;
      return;
    }
    // Local copies: the game thread may drop the menu or the level while this paint runs.
    Menu menu = this.menu;
    Play play = this.play;
    if (menu != null) {
      menu.paint(g);
    }
    if (play != null) {
      play.paint(g);
      if (play.cheat) {
        myfont.print(g, 1, 1 + ((frames >> 2) & 1), "Cheat 2");
      }
      if (play.level == 1) {
        int iScrollPos = play.iScrollPos;
        // Tutorial hints for level 1 depend on the scroll position: text 0 below 80, text 1 from
        // 86 to 189, text 2 from 201 to 289, and none in the gaps or beyond.
        if (iScrollPos < 80) {
          myfont.print(g, myfont.sTut[0], 0, -27);
        }
        if (iScrollPos > 85 && iScrollPos < 190) {
          myfont.print(g, myfont.sTut[1], 0, -27);
        }
        if (iScrollPos > 200 && iScrollPos < 290) {
          myfont.print(g, myfont.sTut[2], 0, -27);
        }

      }

    }
    frames++;

    bDrawing = false;
  }

  /**
   * Tune 0 is the intro and menu, 1 to 6 the levels; a missing tune or sound device leaves the
   * game silent.
   */
  void loadMidiFile(int iLevel) {
    try {
      if (midi != null) {
        midi.close();
      }
      if (in != null) {
        in.close();
      }
      in = getClass().getResourceAsStream("/sound/music_0" + iLevel + ".mid");
      midi = Manager.createPlayer(in, "audio/midi");
      // A loop count of -1 repeats the tune indefinitely. Realizing and prefetching here lets
      // startMidi begin playback without loading first.
      midi.setLoopCount(-1);
      midi.realize();
      midi.prefetch();
    } catch (Exception e) {
      midi = null;
    }
  }

  void startMidi() {
    try {
      if (bVibrate && midi != null) {
        midi.start();
      }
    } catch (Exception e) {
    }
  }

  void stopMidi() {
    try {
      if (midi != null) {
        midi.stop();
      }
    } catch (Exception e) {
    }
  }

  public void sleep(int mili) {
    try {
      Thread.sleep(mili);
    } catch (InterruptedException ie) {
    }
  }
}
