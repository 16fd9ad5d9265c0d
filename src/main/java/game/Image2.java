/*
 * Wraps a PNG resource as a sheet of equal frames, px across and py down, loaded either on
 * construction or on the first draw. Drawing clips to one frame cell and shifts the whole sheet so
 * that this cell lands at the requested point.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {

  public int SCREENHEIGHT = 208;
  public int SCREENWIDTH = 176;

  public Image im;
  public Image im2;
  private boolean loaded;
  private String name;
  public int px = 1;
  public int py = 1;
  public int wi = 0;
  public int he = 0;
  public int dx = 1;
  public int dy = 1;
  private int animFrame = 0;
  private int dAnimFrame = 1;
  public boolean bPongAnim = false;
  private boolean specialAnim = false;
  private int[] anim = null;
  private int specialAnims = 0;

  public void draw(Graphics g, int x, int y, int dir) {
    if (!loaded) {
      load();
    }
    if (loaded) {
      int xx = 0;
      int yy = 0;
      // Anchors against this object's own screen size: BOTTOM and RIGHT align the frame's far
      // edge. Because the centre tests come later, HCENTER or VCENTER override them when combined.
      if ((dir & Graphics.BOTTOM) != 0) {
        yy = SCREENHEIGHT - dy;
      }
      if ((dir & Graphics.RIGHT) != 0) {
        xx = SCREENWIDTH - dx;
      }
      if ((dir & Graphics.HCENTER) != 0) {
        xx = (SCREENWIDTH - dx) / 2;
      }
      if ((dir & Graphics.VCENTER) != 0) {
        yy = (SCREENHEIGHT - dy) / 2;
      }

      draw(g, xx + x, yy + y);
    }
  }

  public void draw(Graphics g, int x, int y) {
    if (!loaded) {
      load();
    }
    if (!loaded) {
      return;
    }
    // animFrame is not changed anywhere in this class, so this overload draws frame 0.
    int frame = animFrame;
    g.setClip(x, y, dx, dy);
    int fx = frame % px;
    if (fx < 0) {
      fx = -fx;
    }
    g.drawImage(im, x - fx * dx, y - (frame / px) * dy, 0);
  }

  void drawCenteredFrame(Graphics g, int x, int y, int frame) {
    this.drawFrame(g, x - (dx >> 1), y - (dy >> 1), frame);
  }

  public void drawFrame(Graphics g, int x, int y, int frame) {
    if (!loaded) {
      load();
    }
    if (!loaded) {
      return;
    }
    g.setClip(x, y, dx, dy);
    // The column is frame modulo px and the row is frame divided by px. With px 6 and dx 10, frame
    // 8 gives column 2 and row 1, so the sheet is drawn 20 pixels left and dy pixels up.
    int fx = frame % px;
    if (fx < 0) {
      fx = -fx;
    }
    g.drawImage(im, x - fx * dx, y - (frame / px) * dy, 0);
  }

  public boolean load() {
    try {
      this.im = Image.createImage(name);
      wi = this.im.getWidth();
      he = this.im.getHeight();
      // Frame size comes from the loaded image; dx and dy stay at their default of 1 until a load
      // succeeds.
      dx = wi / px;
      dy = he / py;
      loaded = true;
    } catch (Exception e) {
      loaded = false;
    }
    return loaded;
  }

  public void deLoad() {
    im = null;
    loaded = false;
  }

  public Image2(String name, int px, int py, boolean load) {
    this.name = name;
    this.px = px;
    this.py = py;
    im = null;
    loaded = false;
    if (load == true) {
      load();
    }
  }

  public Image2(String name, int px, int py, boolean load, int sx, int sy) {
    this.name = name;
    this.px = px;
    this.py = py;
    SCREENWIDTH = sx;
    SCREENHEIGHT = sy;
    im = null;
    loaded = false;
    if (load == true) {
      load();
    }
  }
}
