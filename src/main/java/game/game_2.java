package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it makes the one GameScreen current and ends when the menu quits.
 */
public class game_2 extends MIDlet {

  GameScreen screen = null;

  /**
   * The phone calls this again after pauseApp(), so the screen is made on the first call only.
   */
  public void startApp() {
    if (screen == null) {
      screen = new GameScreen(this);
    }
    // Made current on every call, so after a pause the same screen comes back.
    Display.getDisplay(this).setCurrent(screen);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  void quit() {
    notifyDestroyed();
  }
}
