/*
 * Draws a horizontally scrolling tile map from a level file, keeping one off-screen image per
 * visible tile column so that only one column is redrawn when a tile boundary is crossed. The
 * constructor loads the tileset, five sprite images and the level, or shares them with another
 * Scroll, then fills every column buffer through refresh. Each frame, next advances the scroll
 * offset and recycles the buffer that left the screen, and paint blits the buffers in ring order.
 * paintSprites overlays sprites from one map row, driven by its own offset that nextSprites
 * advances.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Scroll {

    int TILESWIDTH;
    int TILESHEIGHT;
    int DELTATILE;
    int tilewi;
    int tilehe;
    int iPngTileWi;
    int iPngTileHe;
    private int screenwidth;
    private int screenheight;
    private int iX;
    Image[] IDBL;
    Image ITiles;
    Image2[] I2Sprite;
    int nextx;
    private int iFlowers;
    byte[] cLevel;
    byte[] cLevelSpawnPoints;
    int cLevelWi, iMapWi, iMapHe;

    public Scroll(int tileswi, int tileshe, int deltatile, int level, int tilewi, int tilehe, int outs, Scroll s, Image[] IA) {
        this.screenwidth = tilewi * tileswi;
        this.screenheight = tilehe * tileshe;
        this.IDBL = IA;
        // One extra column is kept so that a partly scrolled tile can fill the right edge; the
        // screen size was taken before the increment.
        tileswi++;
        TILESWIDTH = tileswi;
        TILESHEIGHT = tileshe;
        this.DELTATILE = deltatile;
        this.tilewi = tilewi;
        this.tilehe = tilehe;

        if (s == null) {
            try {
                int n = level;
                if (level == 9)
                    n = 6;
                ITiles = Image.createImage("/gfx/tile_0" + n + ".png");
            } catch (IOException e) {
                System.out.println("Scroll Exception: File not found /gfx/tile_0" + level + ".png");
            }
            I2Sprite = new Image2[5];
            for (int i = 0; i < 5; i++)
                I2Sprite[i] = new Image2("/gfx/tile_0" + level + "_" + (char) ('b' + i) + ".png", 1, 1, true);
        } else {
            ITiles = s.ITiles;
            I2Sprite = s.I2Sprite;
        }
        // Number of tiles per row and per column in the tileset image.
        iPngTileWi = ITiles.getWidth() / tilewi;
        iPngTileHe = ITiles.getHeight() / tilehe;
        if (s == null)
            loadLevel("/level/level_0" + level + ".lyr");
        else {
            cLevel = s.cLevel;
            iMapWi = s.iMapWi;
            iMapHe = s.iMapHe;
            cLevelWi = s.cLevelWi;
            cLevelSpawnPoints = s.cLevelSpawnPoints;
        }
        this.refresh();
    }

    void loadTiles() {
    }

    /**
     * Tile n sits in a grid of 8 tiles per row, e.g. n=10 is column 2, row 1; the clip keeps only
     * the destination cell while the whole tileset is shifted under it.
     */
    void drawTile(Graphics g, int x, int y, int n) {
        x *= tilewi;
        y *= tilehe;
        g.setClip(x, y, tilewi, tilehe);
        x -= (n % 8) * tilewi;
        y -= (n / 8) * tilehe;
        g.drawImage(ITiles, x, y, 0);
    }

    void refresh() {
        Graphics g = null;
        for (int i = 0; i < TILESWIDTH; i++) {
            g = IDBL[i].getGraphics();
            for (int j = 0; j < TILESHEIGHT; j++) {
                // Map bytes hold tile numbers plus one, and DELTATILE is the first map row shown.
                drawTile(g, 0, j, cLevel[i + (j + DELTATILE) * cLevelWi] - 1);
            }
        }
        nextx = TILESWIDTH;
    }

    void drawCol(int j, int i) {
        Graphics g = IDBL[j].getGraphics();
        for (int x = 0; x < TILESHEIGHT; x++) {
            drawTile(g, 0, x, cLevel[i + (x + DELTATILE) * cLevelWi] - 1);
        }
    }

    public void next(int inc) {
        int s = iX / tilewi;
        // On crossing into a new tile column, the buffer that just scrolled off is redrawn with
        // the next map column, which wraps to 0 after the map's last column.
        if (s != (iX + inc) / tilewi) {
            drawCol(s, nextx++);
            if (nextx >= iMapWi)
                nextx = 0;
        }

        iX += inc;
        if (iX > (TILESWIDTH * tilewi))
            iX %= (TILESWIDTH * tilewi);
    }

    public void nextSprites(int inc) {
        iFlowers += inc;
    }

    public void paint(Graphics g, int x, int y) {
        g.setClip(x, y, screenwidth, screenheight);
        // Sub-tile shift to the left, e.g. tilewi 16 and iX 20 give -4, with buffer index 1.
        int delta = -iX % tilewi;
        int i = (iX / tilewi) % 9;
        for (int t = 0; t < TILESWIDTH; t++) {
            g.drawImage(IDBL[i], x + delta, y, 0);
            i = (i + 1) % 9;
            x += tilewi;
        }
    }

    public void paintSprites(Graphics g, int x, int y, int y2) {
        int k = iFlowers / tilewi;
        int delta = iFlowers % tilewi;
        int i = k + (y2) * cLevelWi;
        // Indexes past the map end are pulled back one row at a time, which keeps the scan in the
        // last row.
        while (i >= iMapHe * iMapWi)
            i -= iMapWi;
        for (int t = 0; t < TILESWIDTH; t++) {
            // Bytes from 'O' upward name sprites, each picked by its offset from 'O'.
            if ((cLevel[i] != 0) && (cLevel[i] >= 'O')) {
                I2Sprite[cLevel[i] - 'O'].draw(g, x - delta, 0);
            }
            i++;
            if (i == iMapHe * iMapWi) {
                i -= iMapWi;
            }
            x += tilewi;
        }
    }

    int bToi(byte b) {
        // Widens a byte as unsigned, e.g. -1 becomes 255.
        int I = b;
        if (I < 0)
            I += 256;
        return I;
    }

    void restartLevel() {
        nextx = TILESWIDTH;
        iX = iFlowers = 0;
        this.refresh();
    }

    void loadLevel(String sName) {
        nextx = TILESWIDTH;
        iX = iFlowers = 0;
        cLevel = null;
        cLevelSpawnPoints = null;
        System.gc();
        byte[] b = new byte[8];
        DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(sName));
        try {
            // header: map width and height, big-endian 16-bit each
            is.readFully(b, 0, 4);

            // e.g. bytes 1 and 44 give 1*256+44 = 300 columns.
            iMapWi = bToi(b[1]) + (bToi(b[0]) << 8);
            iMapHe = bToi(b[3]) + (bToi(b[2]) << 8);
            cLevelWi = iMapWi;
            cLevel = new byte[cLevelWi * iMapHe];
            cLevelSpawnPoints = new byte[iMapWi];

            // Map cells are stored row-major, one byte each.
            is.readFully(cLevel, 0, iMapWi * iMapHe);

            is.readFully(b, 0, 2);
            int spawns = bToi(b[1]) + (bToi(b[0]) << 8);

            for (int j = 0; j < iMapWi; j++)
                cLevelSpawnPoints[j] = 0;

            // each spawn entry: column, unused byte, type; a second spawn in a column goes in the high nibble
            for (int j = 0; j < spawns; j++) {
                is.readFully(b, 0, 3);
                // The low nibble takes the first spawn type of a column and the high nibble any
                // later one, both counted from 'P'.
                if (cLevelSpawnPoints[bToi(b[0])] == 0)
                    cLevelSpawnPoints[bToi(b[0])] = (byte) (b[2] - 'P');
                else
                    cLevelSpawnPoints[bToi(b[0])] += ((b[2] - 'P') << 4);
            }
        } catch (Exception e) {
            System.out.println("ERROR: chargement Level Exception: " + e);
        }
        try {
            is.close();
        } catch (Exception e) {
        }
        is = null;
        System.gc();
    }
}
