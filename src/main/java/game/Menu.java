/*
 * Runs the front-end screens as a state machine keyed by iLogics: 1 main list, 2 character choice,
 * 3 level choice, 4 sound setting, 5 help, 6 credits, 7 losing screen, 8 win screen with credits,
 * and 9 a one-step entry into 8. GameScreen calls run once per tick to consume keys and advance
 * the state, and paint to draw it. run returns false only when a level is confirmed or quit is
 * chosen, leaving the result in iLevel, iPlayer and bQuit.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

  public boolean bVibrate = false;
  public int iNextPlayer = 1;
  public int iPlayer = 1;
  public int iLevel = 1;
  public int iLogics = 1;
  public boolean bQuit = false;
  private int iMaxLevel;
  int iMenu = 0;
  int iLogicsNext = 1;
  boolean bNextMenu = false;
  boolean bPrevMenu = false;
  int iMenuDx;
  int iCredits = 0;
  private boolean draw = false;

  int SCREENWIDTH;
  int SCREENHEIGHT;

  Key key;
  font myfont;

  Image2 I2Arrow;
  Image2 I2Title;
  Image2 I2Player[] = new Image2[3];
  /**
   * Three x, y pairs for the bottom centres of the character sprites; drawContents rotates the
   * three characters through these slots by iPlayer.
   */
  int iPlayerPos[] = {31, 156, 135, 181, 81, 203};
  int iPlayerPointerDPos[] = {11, 0, 11, -5, 10, 0};
  int frame = 0;

  Image2 I2Menu;

  Image2 I2WinScreen;
  Image2 I2LooseScreen;

  Image2 I2YouLoose;
  Image2 I2YouWin;

  /**
   * Let run and paint wait for each other; both methods are also synchronized on this object.
   */
  volatile boolean bRun = false;
  volatile boolean bPaint = false;

  int[] iTemp = new int[6];
  int[] iTempDec = new int[6];
  private static final int BARHEIGHT = 0;

  public Menu(int SCREENWIDTH, int SCREENHEIGHT, int iMaxLevel,
          Key key, font myfont,
          Image IDBL1[], Image IDBL2[]) {

    this.SCREENWIDTH = SCREENWIDTH;
    this.SCREENHEIGHT = SCREENHEIGHT;
    this.iMaxLevel = iMaxLevel;

    this.key = key;
    this.myfont = myfont;

    I2Arrow = new Image2("/gfx/menuscreen_arrow.png", 6, 1, true);
    I2Player[0] = new Image2("/gfx/menusprite_dwarf.png", 1, 1, true);
    I2Player[1] = new Image2("/gfx/menusprite_elve.png", 1, 1, true);
    I2Player[2] = new Image2("/gfx/menusprite_wizard.png", 1, 1, true);
    I2Title = new Image2("/gfx/title.png", 1, 1, true);

    I2Menu = new Image2("/gfx/Menuscreen.png", 1, 1, true);
    I2WinScreen = new Image2("/gfx/winscreen.png", 1, 1, false);
    I2LooseScreen = new Image2("/gfx/loosescreen.png", 1, 1, false);

    I2YouLoose = new Image2("/gfx/loosescreen_youlose.png", 1, 1, false);
    I2YouWin = new Image2("/gfx/winscreen_you_win.png", 1, 1, false);

    draw = true;
  }

  public synchronized boolean run() {
    while (bPaint) {
    } //warten bis das paint durch ist
    bRun = true;

    // Keypad digits double as directions: 1, 2, 3 mean up, 7, 8, 9 down, 1, 4, 7 left and 3, 6, 9
    // right, while 5 acts like menu_left.
    boolean up = (key.up | key.key_num[1]) | key.key_num[2] | key.key_num[3];
    boolean down = (key.down | key.key_num[7]) | key.key_num[8] | key.key_num[9];
    boolean left = (key.left | key.key_num[1]) | key.key_num[4] | key.key_num[7];
    boolean right = (key.right | key.key_num[3]) | key.key_num[6] | key.key_num[9];

    boolean menu_left = key.menu_left | key.key_num[5];
    boolean menu_right = key.menu_right;

    // All flags are cleared after sampling, so one run call consumes a press even if the key stays
    // down.
    for (int q = 0; q < 10; q++) {
      key.key_num[q] = false;
    }

    key.up = false;
    key.down = false;
    key.left = false;
    key.right = false;
    key.menu_left = false;
    key.menu_right = false;


    // During a slide, iMenuDx grows by 32 per call and input is ignored. After eight calls it
    // reaches 256, the pending state and player are committed and the offset resets.
    if (bNextMenu || bPrevMenu) {
      iMenuDx += 32;
      if (iMenuDx >= 256) {
        bNextMenu = false;
        bPrevMenu = false;
        iMenuDx = 0;
        iLogics = iLogicsNext;
        iPlayer = iNextPlayer;
      }

      bRun = false;
      return true;
    } else {
      switch (iLogics) {
        case 1:
          iCredits = 0;
          if (up) {
            iMenu--;
            if (iMenu == -1) {
              iMenu = 4;
            }
          }
          if (down) {
            iMenu++;
            if (iMenu == 5) {
              iMenu = 0;
            }
          }
          // Entry 0 opens character choice and entries 1 to 3 map to states 4 to 6. Entry 4 quits
          // at once by returning false with bQuit set.
          if (menu_left) {
            if (iMenu == 0) {
              iLogics = 2;
            } else {
              iLogics = (3 + iMenu);
            }
            if (iMenu == 4) {
              bQuit = true;
              bRun = false;
              return false;
            }
            iMenuDx = 0;
          }
          break;
        case 2:
          if (menu_left) {
            iLogics = 3;
            iMenuDx = 0;
          }
          if (right) {
            iLogicsNext = iLogics;
            iMenuDx = 0;
            // Right steps the rotation back and left steps it forward, wrapping between 0 and 2.
            // Either one starts a slide that returns to this same state.
            iNextPlayer = iPlayer - 1;
            if (iNextPlayer == -1) {
              iNextPlayer = 2;
            }

            bPrevMenu = true;
          }
          if (left) {
            iLogicsNext = iLogics;
            iMenuDx = 0;
            iNextPlayer = iPlayer + 1;
            if (iNextPlayer == 3) {
              iNextPlayer = 0;
            }
            bNextMenu = true;
          }
          if (menu_right) {
            iLogics = 1;
            iMenuDx = 0;
          }
          break;
        case 3:
          if (menu_right) {
            iLogics = 2;
            iMenuDx = 0;
          }
          if (menu_left) {
            bRun = false;
            return false;
          }
          if (up) {
            // Selectable levels run from 1 to iMaxLevel plus one, capped at 6. With iMaxLevel 2,
            // down goes 1, 2, 3, 1 and up from 1 wraps to 3; with iMaxLevel 0, up does nothing.
            if (iMaxLevel > 0) {
              iLevel--;
              if (iLevel == 0) {
                iLevel = iMaxLevel + 1;
                if (iLevel > 6) {
                  iLevel = 6;
                }
              }
            }
          }
          if (down) {
            iLevel++;
            if (iLevel > iMaxLevel + 1) {
              iLevel = 1;
            }
            if (iLevel > 6) {
              iLevel = 1;
            }
          }

          break;
        case 4:
        case 5:
        case 6:
          if (iLogics == 4) {
            if (menu_right) {
              bVibrate = !bVibrate;
            }
          }
          iCredits++;
          // Credits return to the main list by themselves after 675 calls; help and settings wait
          // for menu_left.
          if (menu_left || (iCredits >= 15 * 15 * 3 && iLogics == 6)) {
            iLogics = 1;
            iMenuDx = 0;
          }


          break;
        case 7:
          if (menu_left) {
            iLogics = 3;

          }
          break;
        case 8:
          iCredits++;
          if ((menu_left && iCredits > 30) || iCredits >= 665) {
            iLogics = 1;
          }
          break;
        case 9:
          iCredits = 0;
          // Resets the counter so the win screen's timing starts from zero.
          iLogics = 8;
          break;

      }
      bRun = false;
      return true;
    }
  }

  void drawContents(Graphics g, int iLogic, int dx) {

    int iFrame = (frame >> 2) % 4;
    if (iFrame == 3) {
      iFrame = 1;
    }

    switch (iLogic) {
      case 1:

        I2Title.draw(g, 20, 4);

        for (int i = 0; i <= 4; i++) {
          int dxx = 26;
          int dyy = 71 + i * 22;
          myfont.printMiddle(g, dx, dyy, myfont.sMenu[i]);

          if (i == iMenu) {
            I2Arrow.drawFrame(g, dxx + dx, dyy, iFrame);
            // Arrow frames 0 to 2 are drawn left of the selected entry and frames 3 to 5 to its
            // right, both animated by iFrame.
            I2Arrow.drawFrame(g, SCREENWIDTH - dxx - I2Arrow.dx + dx, dyy, 3 + iFrame);
          }
        }

        break;
      case 2:
        myfont.printMiddle(g, 0, 6, myfont.sChoose[0]);

        int iDPlayer1 = iPlayer;
        int iDPlayer2 = iNextPlayer;

        for (int i = 0; i < 3; i++) {
          // Sprite i moves from slot (iPlayer + i) mod 3 toward slot (iNextPlayer + i) mod 3, with
          // dx out of 256 as the fraction. At dx 128, moving from slot 0 (31, 156) to slot 1 (135,
          // 181), it stands at (83, 168).
          int ix1 = iPlayerPos[iDPlayer1 * 2];
          int iy1 = iPlayerPos[iDPlayer1 * 2 + 1];
          int ix2 = iPlayerPos[iDPlayer2 * 2];
          int iy2 = iPlayerPos[iDPlayer2 * 2 + 1];

          int xq = ix1 + (((ix2 - ix1) * dx) >> 8);
          int yq = iy1 + (((iy2 - iy1) * dx) >> 8);

          iTemp[i * 2] = xq;
          iTemp[i * 2 + 1] = yq;

          iTempDec[i * 2] = xq - (I2Player[i].dx >> 1);
          iTempDec[i * 2 + 1] = yq - (I2Player[i].dy);

          iDPlayer1++;
          iDPlayer1 %= 3;
          iDPlayer2++;
          iDPlayer2 %= 3;
        }

        // Sprites are drawn in order of increasing y, so one standing lower on the screen overlaps
        // those behind it.
        if (iTemp[1] < iTemp[3] && iTemp[1] < iTemp[5]) {
          I2Player[0].draw(g, iTempDec[0], iTempDec[1]);
          if (iTemp[3] < iTemp[5]) {
            I2Player[1].draw(g, iTempDec[2], iTempDec[3]);
            I2Player[2].draw(g, iTempDec[4], iTempDec[5]);
          } else {
            I2Player[2].draw(g, iTempDec[4], iTempDec[5]);
            I2Player[1].draw(g, iTempDec[2], iTempDec[3]);
          }
        } else if (iTemp[3] < iTemp[1] && iTemp[3] < iTemp[5]) {
          I2Player[1].draw(g, iTempDec[2], iTempDec[3]);
          if (iTemp[1] < iTemp[5]) {
            I2Player[0].draw(g, iTempDec[0], iTempDec[1]);
            I2Player[2].draw(g, iTempDec[4], iTempDec[5]);
          } else {
            I2Player[2].draw(g, iTempDec[4], iTempDec[5]);
            I2Player[0].draw(g, iTempDec[0], iTempDec[1]);

          }
        } else {
          I2Player[2].draw(g, iTempDec[4], iTempDec[5]);
          if (iTemp[1] < iTemp[3]) {
            I2Player[0].draw(g, iTempDec[0], iTempDec[1]);
            I2Player[1].draw(g, iTempDec[2], iTempDec[3]);
          } else {
            I2Player[1].draw(g, iTempDec[2], iTempDec[3]);
            I2Player[0].draw(g, iTempDec[0], iTempDec[1]);
          }
        }

        break;
      case 3:
        for (int i = 0; i < 6; i++) {
          int dyy = 25 + i * 27 + BARHEIGHT;
          // Rows above iMaxLevel show the label at sLevels[6], which matches the levels that run
          // lets the player select.
          if (i <= iMaxLevel) {
            myfont.printMiddle(g, dx - 1, dyy, myfont.sLevels[i]);
          } else {
            myfont.printMiddle(g, dx - 1, dyy, myfont.sLevels[6]);
          }

          if (i == iLevel - 1) {
            I2Arrow.drawFrame(g, dx, dyy + 1, iFrame);
            I2Arrow.drawFrame(g, SCREENWIDTH - I2Arrow.dx + dx, dyy + 1, 3 + iFrame);
          }
        }
        break;

      case 4:
        I2Title.draw(g, 20, 4);
        myfont.printMiddle(g, dx, 71, myfont.sMenu[5]);

        if (bVibrate) {
          myfont.printMiddle(g, dx, 94, myfont.sMenu[6]);
        } else {
          myfont.printMiddle(g, dx, 94, myfont.sMenu[7]);
        }

        break;
      case 5:
        I2Title.draw(g, 20, 4);
        myfont.print(g, myfont.sHelp, dx, 20);

        break;
      case 6:
      case 8:
        if (iLogic == 8) {
          I2WinScreen.draw(g, 0, SCREENHEIGHT - I2WinScreen.dy + 2);
          // The win banner blinks every four paints until iCredits passes 60 and then stays.
          if (iCredits > 15 * 4 || ((frame >> 2) & 1) == 0) {
            I2YouWin.draw(g, 28, 63);
          }
        }
        // Credits start below the screen and scroll up one pixel per run call.
        myfont.print(g, myfont.sCredits, dx, 332 - iCredits + 3);
        break;
      case 7:
        I2LooseScreen.draw(g, 0, SCREENHEIGHT - I2LooseScreen.dy + 2);
        // The banner blinks every two paints. Because of short-circuit evaluation, iCredits counts
        // only on the paints where the banner would be hidden, and once the count passes ten the
        // banner stays.
        if (((frame >> 1) & 1) == 0 || ++iCredits > 10) {
          I2YouLoose.draw(g, 39, 35);
        }

        break;
    }

  }

  void drawScroll(Graphics g, int dx) {
    I2Menu.draw(g, 0, 0);
  }

  public synchronized void paint(Graphics g) {
    if (draw == false) {
      return;
    }
    while (bRun) {
    }

    bPaint = true;
    g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
    // While sliding, iMenuDx is passed as the slide progress and the bottom hints are left out.
    if (bNextMenu || bPrevMenu) {
      drawScroll(g, 0);
      drawContents(g, iLogics, iMenuDx);
    } else {
      drawScroll(g, 0);
      drawContents(g, iLogics, 0);
      myfont.print(g, 1, -1, myfont.sMenu[8], Graphics.BOTTOM);
      if (iLogics == 2 || iLogics == 3) {
        myfont.print(g, -1, -1, myfont.sMenu[9], Graphics.RIGHT | Graphics.BOTTOM);
      }
      if (iLogics == 4) {
        myfont.print(g, -1, -1, myfont.sMenu[10], Graphics.RIGHT | Graphics.BOTTOM);
      }

    }
    frame++;
    bPaint = false;
  }
}
