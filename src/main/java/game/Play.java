/*
 * Runs one side-scrolling brawler session: run() advances the game by one tick and paint(Graphics)
 * draws the current state, with run returning false once the game should end. Each tick first
 * handles pause, cheat keys and the walk-in or walk-out between levels, then updates the enemy
 * group, fires map spawn points as the view scrolls, and steps the player state machine. Enemies
 * live in parallel per-slot arrays sharing the slot count iEnemies; spawnEnemies fills them,
 * runEnemies and checkHit change their states, and sortEnemyOrder orders them by depth for
 * drawAll. While a group is alive (bAttackMode) the view stops scrolling. Eating a dropped enemy
 * bonus turns the player into that enemy kind until that form's life runs out.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Play {


    /**
     * Enables key 9 (advance level) and key 7 (refill life and switch to a random enemy form) in
     * run.
     */
    public boolean cheat = false;
    /**
     * Cleared by loadEnemy while enemy images are swapped and set again afterwards and by each
     * unpaused run, so paint skips whole frames in between; volatile because paint reads it from
     * the drawing side.
     */
    private volatile boolean draw = false;
    /**
     * Tables from MAPMINHEIGHT to MAPBREAKLINEMAX are indexed by level 1 to 6, so index 0 is never
     * read in play. walkable uses them as logical y bounds: below MAPMINHEIGHT is blocked, between
     * MAPBREAKLINEMIN and MAPBREAKLINEMAX is always open, and spawned enemies stand at
     * MAPBREAKLINE.
     */
    private int MAPMINHEIGHT[] = {0, 13, 13, 13, 25, 13, 13};
    private int MAPBREAKLINEMIN[] = {0, 22, 22, 23, 41, 25, 33};
    private int MAPBREAKLINE[] = {0, 26, 26, 34, 44, 27, 41};
    private int MAPBREAKLINEMAX[] = {0, 33, 29, 45, 49, 29, 49};

    /**
     * Logical y stays small (the player is kept within 0 to 67), so this offset is added to every
     * logical y before drawing and in the falling-rock impact test.
     */
    private final static int DELTAY = 120;

    boolean bPause = false;
    Image2 I2Death;
    int SCREENWIDTH;
    int SCREENHEIGHT;
    Key key;
    private Random random;
    private int frame = 0;


    Scroll scroller;
    Scroll scroller2;
    Image2 I2Go;
    int iScrollPos;
    public int level;
    /**
     * Per-level tile index threshold for walkable: a map tile whose index is below this value can
     * be stepped on.
     */
    private int iTileBlocks[] = {0, 65, 68, 62, 57, 52, 56};

    Image2 I2Player;
    int iPlayer = 0;
    int iOriginalPlayer;
    int iOriginalLife;
    /**
     * True while the player uses an enemy form; iPlayer then holds that enemy kind instead of 0,
     * and iOriginalLife keeps the life to restore.
     */
    boolean bImAnEnemy = false;

    private final static int PLAYERWALKFRAMES = 8;
    private final static int PLAYERHITFRAMES = 2;
    private final static int PLAYERDIEFRAMES = 6;
    private final static int PLAYERWAITAFTERHIT = 4;
    int iPlayerx, iPlayery;
    int iPlayerFrame = 0;
    int iPlayerInvincible = 0;
    boolean bPlayerMoveLeft = false;
    int iPlayerLife;
    Image2 I2Life;
    Image2 I2EnemyBonus;
    Image2 I2Shadow;
    private final static int PLAYERMOVE = 0;
    private final static int PLAYERHIT = 1;
    private final static int PLAYERDIE = 2;
    private final static int PLAYERWAIT = 3;
    private final static int PLAYERINVINCIBLE = 20;
    /**
     * Player state, one of PLAYERMOVE, PLAYERHIT or PLAYERDIE; PLAYERWAIT is declared but the
     * attack cooldown is counted in iPlayerWait instead.
     */
    int iPlayerDo = PLAYERMOVE;
    int iPlayerWait;
    private final static int PLAYERSPEEDY = 4;
    /**
     * Set by keys 1 and 3 so the player moves one way while facing the other; moveMe flips the
     * facing when it is set.
     */
    boolean bPlayerWalkBackwards = false;

    /**
     * Per-kind enemy tables, indexed by enemy kind 0 to 10 (RATGUY 6, FALLINGROCK 7): starting
     * life, damage dealt, chase speed, how many spawn per group, whether and for how long a hit
     * enemy flees, and how long it blinks in standby after a hit.
     */
    int iEnemyStartLife[] = {12, 2, 6, 1, 2, 3, 1, 1, 0, 0, 0};
    int iEnemyForce[] = {1, 3, 4, 1, 2, 3, 2, 4, 0, 0, 0};
    int iEnemySpeed[] = {7, 12, 1, 4, 3, 2, 7, 1, 0, 0, 0};
    int iEnemySpawn[] = {0, 1, 2, 5, 4, 2, 3, 6, 0, 0, 0};
    boolean bEnemyFlee[] = {false, true, false, false, true, true, false, false, false, false};
    int iEnemyFlee[] = {0, 20, 5, 0, 14, 10, 0, 0, 0, 0, 0};
    int iEnemyBlink[] = {10, 20, 5, 5, 20, 10, 1, 1, 0, 0, 0};
    /**
     * Walking speed per player form, indexed by iPlayer: 7 for the normal player (form 0),
     * otherwise the speed of the enemy kind the player has become.
     */
    int iEnemySpeed4Player[] = {7, 12, 2, 5, 4, 3, 1, 1, 1};

    private static int DRAGONAMPLITUDE = 5;

    /// Enemy
    private final static int MAXNOFENEMIES = 12;
    /**
     * Slot count for the enemy arrays below, while iEnemyCount counts slots still alive;
     * runEnemies leaves attack mode when iEnemyCount reaches 0.
     */
    private int iEnemies = 0;
    private int iEnemyCount = 0;
    /**
     * Per-slot enemy state. iEnemyType is the group (0 uses kind iEnemy1 and I2Enemy1, 1 uses
     * iEnemy2 and I2Enemy2), not the kind itself. Rock x is kept in screen coordinates, all others
     * in world coordinates.
     */
    private int iEnemyx[] = new int[MAXNOFENEMIES];
    private int iEnemyy[] = new int[MAXNOFENEMIES];
    private int iEnemyDoing[] = new int[MAXNOFENEMIES];
    /**
     * Per-state counter: standby and wait countdown, walk animation step while moving, hit and
     * death frame counter.
     */
    private int iEnemyValue[] = new int[MAXNOFENEMIES];
    private boolean bEnemyLeft[] = new boolean[MAXNOFENEMIES];
    private int iEnemyType[] = new int[MAXNOFENEMIES];
    private int iEnemyLife[] = new int[MAXNOFENEMIES];
    /**
     * Per-state value: rat walking direction (-1 or 1), rock fall offset counting up from
     * -SCREENHEIGHT, flee countdown, or pickup lifetime for hearts and bonuses.
     */
    private int iEnemyFunny[] = new int[MAXNOFENEMIES];
    /**
     * Random 0 to 3 while waiting, rat bob phase while drawing, and the enemy kind a bonus pickup
     * turns the player into.
     */
    private int iEnemyChange[] = new int[MAXNOFENEMIES];
    /**
     * Slot indices sorted by y so that drawAll paints from back to front.
     */
    private int iEnemyOrder[] = new int[MAXNOFENEMIES];
    private final static int ENEMYDEAD = 0;
    private final static int ENEMYSTANDBY = 1;
    private final static int ENEMYMOVE = 2;
    private final static int ENEMYHIT = 3;
    private final static int ENEMYDIE = 4;
    private final static int ENEMYWAIT = 5;
    private final static int ENEMYFLEE = 6;
    private final static int ENEMYHEART = 7;
    private final static int ENEMYBONUS = 8;
    public Image2 I2Enemy1, I2Enemy2;
    private int iEnemy1 = 0;
    private int iEnemy2 = 0;
    private final static int HEARTPROBABILITY = 21;
    private final static int ENEMYHEARTTIME = 45;
    private final static int RATGUY = 6;
    private final static int RATGUYHITY = 8;
    private final static int FALLINGROCK = 7;
    private final static int FALLINGROCKHITX = 22;
    private final static int FALLINGROCKHITY = 11;
    private final static int FALLINGROCKSPEED = 8;
    private final static int iRockImageHe = 14;
    private final static int LIFE = 8;
    font myfont;
    font minifont;
    boolean bAttackMode = false;
    private final static int SCROLLSTART = 52;
    boolean bVibrate;
    /**
     * Per-level cloud speed, indexed by level; only level 1 has a nonzero value.
     */
    int iCloudSpeedArr[] = {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int iCloudSpeed = 0;
    /**
     * Set when the last spawn column is reached; it freezes walking and attacking, and paint
     * blinks the win banner while it is set.
     */
    boolean bLevelDone = false;

    /**
     * Frames left in the level-exit walk; 0 means the countdown has not started yet.
     */
    int iLevelCompletedBlink = 0;
    Image IDBL1[];
    Image IDBL2[];
    Image2 I2Interface;
    Image2 I2YouLoose;
    Image2 I2YouWin;
    GameScreen cGscr;

    /**
     * Keeps the shared screen, input, font and back-buffer references, loads the small font and
     * fixed images, loads form p<player> with 12 life, and then calls load() to build level
     * `level`.
     */
    public Play(int level, int player, int SCREENWIDTH, int SCREENHEIGHT, Key key, font myfont, boolean bVibrate, Image IDBL1[], Image IDBL2[], GameScreen cGscr) {
        this.SCREENWIDTH = SCREENWIDTH;
        this.SCREENHEIGHT = SCREENHEIGHT;
        this.myfont = myfont;
        this.key = key;
        this.level = level;
        this.bVibrate = bVibrate;
        this.IDBL1 = IDBL1;
        this.IDBL2 = IDBL2;
        this.cGscr = cGscr;
        minifont = new font(SCREENWIDTH, SCREENHEIGHT);
        minifont.loadFontImage("/gfx/font_range_small.png");
        minifont.CHARXSIZE = 8;
        minifont.CHARYSIZE = 9;
        minifont.CHARXSPACING = 6;
        minifont.CHARYSPACING = 9;
        random = new Random();
        loadPlayer(player);
        iPlayerLife = 12;
        I2Go = new Image2("/gfx/go.png", 1, 1, true);
        I2Life = new Image2("/gfx/bonus_coeur.png", 1, 1, true);
        I2EnemyBonus = new Image2("/gfx/enemy.png", 1, 1, true);
        I2Shadow = new Image2("/gfx/shadow.png", 1, 1, true);
        I2Death = new Image2("/gfx/a.png", 6, 1, true);
        I2Interface = new Image2("/gfx/interface.png", 1, 1, true);
        I2YouLoose = new Image2("/gfx/loosescreen_youlose.png", 1, 1, true);
        I2YouWin = new Image2("/gfx/winscreen_you_win.png", 1, 1, true);
        load();
    }

    /**
     * Enemy kind of the current form, or -1 when the player is in normal form; changePlayer uses
     * it to tell a repeat pickup of the same kind.
     */
    private int old_enemy = -1;

    /**
     * Switches the player into enemy kind `enemy`. The first switch saves the normal-form life;
     * eating the same kind again only adds that kind's starting life (kind 2 adds 6), while a
     * different kind resets life to its starting value and loads its 7x2 frame sheet.
     */
    void changePlayer(int enemy) {
        if (!bImAnEnemy) {
            iOriginalLife = iPlayerLife;
            bImAnEnemy = true;
        } else {
            if (old_enemy == enemy) {
                iPlayerLife += iEnemyStartLife[enemy];
                return;
            }
        }
        old_enemy = enemy;
        iPlayerLife = iEnemyStartLife[enemy];
        iPlayer = enemy;
        // The old image is dropped and System.gc requested before the new sheet loads, so both are
        // not held at once.
        I2Player = null;
        System.gc();
        I2Player = new Image2("/gfx/e" + enemy + ".png", 7, 2, true);
    }

    /**
     * Returns to the normal form when enemy-form life runs out, restoring the life saved by the
     * first changePlayer.
     */
    void changeBackPlayer() {
        old_enemy = -1;
        loadPlayer(iOriginalPlayer);
        iPlayerLife = iOriginalLife;
        bImAnEnemy = false;
    }

    /**
     * Loads the frame sheet of normal-form player `iOriginalPlayer` and resets iPlayer to 0 so
     * speed and force lookups use the normal-form entries.
     */
    void loadPlayer(int iOriginalPlayer) {
        this.iOriginalPlayer = iOriginalPlayer;
        iPlayer = 0;
        I2Player = null;
        System.gc();
        I2Player = new Image2("/gfx/p" + iOriginalPlayer + ".png", 7, 2, true);
    }

    /**
     * Resets a level: clears the enemy slots and images, places the player off screen left for the
     * walk-in, and builds both scroll layers again, so each spawn point can fire once more.
     */
    void load() {
        int i;
        iEnemies = 0;
        iEnemyCount = 0;
        I2Enemy1 = null;
        I2Enemy2 = null;
        System.gc();
        iPlayerx = -30;
        iPlayery = 25;
        bEnter = true;
        iScrollPos = 0;

        // iCloudSpeedArr is indexed by level directly; load runs only for levels 1 to 6 in the
        // shown code.
        iCloudSpeed = iCloudSpeedArr[level];
        // The second layer gets the first scroller as an argument; paint draws the first one two
        // tile heights lower.
        scroller = new Scroll(8, 6, 2, level, 24, 24, 0, null, IDBL1);
        scroller2 = new Scroll(8, 2, 0, level, 24, 24, 0, scroller, IDBL2);
        for (i = 0; i < MAXNOFENEMIES; i++) {
            iEnemyDoing[i] = ENEMYDEAD;
        }
    }

    /**
     * Loads the frame sheets for the two enemy groups, reloading a sheet only when its kind
     * differs from the cached iEnemyType1 or iEnemyType2. Kinds 6 and 7 use differently laid out
     * sheets; kind 0 in group two means no second group, so I2Enemy2 stays null.
     */
    void loadEnemy(int iEnemyType1, int iEnemyType2) {
        // Stops paint from starting and waits for any paint in progress to finish, so no frame
        // draws with a released enemy image.
        draw = false;
        while (bDrawing) ;
        // Resetting iEnemyType1 and iEnemyType2 to -1 (as run does on level change) forces both
        // sheets to reload on the next spawn.
        if (this.iEnemyType1 != iEnemyType1) {
            this.iEnemyType1 = iEnemyType1;
            I2Enemy1 = null;
            System.gc();
            if (iEnemyType1 == RATGUY) {
                I2Enemy1 = new Image2("/gfx/e6.png", 3, 2, true);
            } else if (iEnemyType1 == FALLINGROCK) {
                I2Enemy1 = new Image2("/gfx/e7.png", 7, 1, true);
            } else {
                I2Enemy1 = new Image2("/gfx/e" + iEnemyType1 + ".png", 7, 2, true);
            }
        }
        if (this.iEnemyType2 != iEnemyType2) {
            this.iEnemyType2 = iEnemyType2;
            I2Enemy2 = null;
            System.gc();
            if (iEnemyType2 > 0) {
                if (iEnemyType2 == RATGUY) {
                    I2Enemy2 = new Image2("/gfx/e6.png", 3, 2, true);
                } else if (iEnemyType2 == FALLINGROCK) {
                    I2Enemy2 = new Image2("/gfx/e7.png", 7, 1, true);
                } else {
                    I2Enemy2 = new Image2("/gfx/e" + iEnemyType2 + ".png", 7, 2, true);
                }
            }
        }
        // Re-enables painting only after both sheets are in place.
        draw = true;
    }

    boolean bEnter = false;
    boolean bExit = false;
    int iEnemyType1 = -1;
    int iEnemyType2 = -1;
    int speed = 0;
    boolean bStayStill = false;
    /**
     * Extra horizontal offset for rat spawns; at 0 it leaves dx unchanged.
     */
    private static int RATDELTASTART = 0;

    boolean bShowLoose = false;
    private static final int BARHEIGHT = 0;
    boolean bFirstDraw = true;
    /**
     * Set by paint for its whole body; loadEnemy spins on it before replacing images.
     */
    volatile boolean bDrawing = false;

    /**
     * Advances the game by one tick. Returns true to keep going and false when the player quits
     * from pause or the death animation has finished.
     */
    public boolean run() {

        int moveX, moveY;

        // While paused nothing moves: the right soft key resumes and restarts music with short
        // sleeps around the start, and the left soft key ends the game.
        if (bPause) {
            if (key.menu_right) {
                // wait
                key.menu_right = false;
                bPause = false;
                bFirstDraw = true;
                cGscr.sleep(50);
                cGscr.startMidi();
                cGscr.sleep(50);
            }
            if (key.menu_left) {
                key.menu_left = false;
                return false;
            }
            return true;
        } else {
            draw = true;
        }

        // The right soft key outside pause pauses the game and stops the music.
        if (key.menu_right) {
            key.menu_right = false;
            bPause = true;
            cGscr.stopMidi();
        }
        // Cheat level skip with the same wrap as the normal exit (after 6 comes 1); both cached
        // enemy kinds are reset so the new level reloads its sprites.
        if (key.key_num[9] && cheat) {
            key.key_num[9] = false;
            key.menu_left = false;
            iEnemyType1 = -1;
            iEnemyType2 = -1;
            level++;
            if (level == 7) {
                level = 1;
            }
            cGscr.stopMidi();
            load();
            cGscr.loadMidiFile(level);
            cGscr.startMidi();
        }
        // Sets life to 22 first, so if the player is in normal form, changePlayer saves 22 as the
        // life to return to.
        if (key.key_num[7] && cheat) {
            key.key_num[7] = false;
            iPlayerLife = 22;
            changePlayer(Math.abs(random.nextInt() % 5) + 1);
        }

        // During the walk-in and the walk-out the player walks right on its own and all other
        // logic is skipped. From x = -30 at speed 7 the walk-in ends after 9 ticks at x = 33.
        if (bEnter || bExit) {
            bPlayerMoveLeft = false;
            iPlayerx += iEnemySpeed4Player[iPlayer];

            iPlayerFrame++;
            iPlayerFrame = iPlayerFrame % PLAYERWALKFRAMES;
            if (bEnter && iPlayerx > 30) {
                bEnter = false;
                bLevelDone = false;
            }
            if (bExit) {
                iEnemyType1 = -1;
                iEnemyType2 = -1;
                // The first exit tick sets 22 and the next 22 ticks count down, so the walk-out
                // lasts 23 ticks before the next level loads.
                if (iLevelCompletedBlink == 0) {
                    iLevelCompletedBlink = 22;
                } else {
                    iLevelCompletedBlink--;
                }
                if (iLevelCompletedBlink == 0) {
                    bLevelDone = false;
                    level++;
                    if (level == 7) {
                        level = 1;
                    }
                    cGscr.stopMidi();
                    load();
                    cGscr.loadMidiFile(level);
                    cGscr.startMidi();
                    bExit = false;
                }
            }

            return true;
        }
        // Cleared each tick and set again only while the last spawn column is in view.
        bLevelDone = false;
        if (bAttackMode) {
            runEnemies();
        }

        // Map column at the right edge of the view. For example, with tilewi 24, TILESWIDTH 8 and
        // iScrollPos 100 it is 100/24 + 7 = 11.
        int spawnpoint = iScrollPos / scroller.tilewi + scroller.TILESWIDTH - 1;
        int rx;
        // Reaching the last map column starts the exit walk on the next tick.
        if (spawnpoint >= scroller.iMapWi - 1) {
            bExit = true;
            bLevelDone = true;
        }

        // A nonzero spawn byte is cleared right away so that the point fires only once; the group
        // is placed one tile in from the column's left edge.
        byte spawntile = scroller.cLevelSpawnPoints[spawnpoint];
        if (spawntile != 0) {
            scroller.cLevelSpawnPoints[spawnpoint] = 0;
            rx = spawnpoint * scroller.tilewi + 24;
            spawnEnemies(spawntile, rx);
        }

        // Each tick of invincibility is also read by drawMe to make the player flicker.
        if (iPlayerInvincible > 0) {
            iPlayerInvincible--;
        }
        switch (iPlayerDo) {
            case PLAYERMOVE:
                // Stays true only if no direction key is held; drawMe then shows the standing
                // frame.
                bStayStill = true;
                // Life is checked before input, so an enemy form that ran out falls back to normal
                // form, and only the normal form dies.
                if (iPlayerLife <= 0) {
                    if (bImAnEnemy) {
                        changeBackPlayer();
                    } else {
                        iPlayerDo = PLAYERDIE;
                        iPlayerFrame = 0;
                    }

                }
                speed = 0;
                moveY = 0;
                moveX = 0;
                if (key.key_num[2] || key.up) {
                    moveY = -PLAYERSPEEDY;
                    bStayStill = false;
                }
                if (key.key_num[8] || key.down) {
                    moveY = PLAYERSPEEDY;
                    bStayStill = false;
                }
                // Keys 1 and 7 and 3 and 9 move diagonally on the keypad, so they take part in
                // both the vertical and the horizontal checks.
                if (key.key_num[1] || key.key_num[4] || key.key_num[7] || key.left) {
                    moveX = -iEnemySpeed4Player[iPlayer];
                    bPlayerWalkBackwards = false;
                    bStayStill = false;
                }
                if (key.key_num[3] || key.key_num[6] || key.key_num[9] || key.right) {
                    moveX = iEnemySpeed4Player[iPlayer];
                    bPlayerWalkBackwards = false;
                    bStayStill = false;
                }

                // Keys 1 and 3 also walk backwards: the player moves sideways while still facing
                // the other way.
                if (key.key_num[1] || key.key_num[3]) {
                    bPlayerWalkBackwards = true;
                    bStayStill = false;
                }

                // With no movement the walk cycle restarts from frame 0.
                if ((moveX == 0 && moveY == 0) || bLevelDone) {
                    iPlayerFrame = 0;
                }

                // An attack can start only after the cooldown set by the previous swing has run
                // out.
                if ((key.key_num[5] || key.pad) && iPlayerWait == 0 && !bLevelDone) {
                    iPlayerDo = PLAYERHIT;
                    iPlayerFrame = 0;
                }

                if (iPlayerWait > 0) {
                    iPlayerWait--;
                }

                // The walk frame advances whenever a direction is held, even if walkable blocked
                // the step.
                if (!bLevelDone && moveMe(moveX, moveY)) {
                    iPlayerFrame++;
                    iPlayerFrame = iPlayerFrame % PLAYERWALKFRAMES;
                }

                // The view follows once the player is more than SCROLLSTART pixels into the screen
                // and is held still while enemies are active. Speed is capped at walk speed plus
                // 1: a normal player (speed 7) at screen x 70 scrolls 18, capped to 8.
                speed = iPlayerx - iScrollPos - SCROLLSTART;
                if (speed < 0 || bAttackMode) {
                    speed = 0;
                }
                if (speed > iEnemySpeed4Player[iPlayer] + 1) {
                    speed = iEnemySpeed4Player[iPlayer] + 1;
                }
                iScrollPos += speed;
                scroller.next(speed);
                // The sprite layer is moved by twice the scroll amount.
                scroller.nextSprites(speed << 1);
                scroller2.next(speed);

                break;

            // The swing lasts PLAYERHITFRAMES*2 = 4 ticks; the damage test in checkHit runs on the
            // last one, followed by a 4-tick cooldown.
            case PLAYERHIT:
                if (iPlayerLife <= 0) {
                    if (bImAnEnemy) {
                        changeBackPlayer();
                    } else {
                        iPlayerDo = PLAYERDIE;
                        iPlayerFrame = 0;
                    }

                }
                if (++iPlayerFrame == PLAYERHITFRAMES * 2) {
                    iPlayerDo = PLAYERMOVE;
                    iPlayerWait = PLAYERWAITAFTERHIT;
                    iPlayerFrame = 0;
                    checkHit();
                }
                break;

            // Death lasts PLAYERDIEFRAMES*6 = 36 ticks, six per frame of the death sheet, then run
            // returns false.
            case PLAYERDIE:
                if (++iPlayerFrame == PLAYERDIEFRAMES * 6) {
                    return false;
                }
                break;
        }

        sortEnemyOrder();

        return true;
    }

    /**
     * Steps every enemy slot through its state machine once, applies enemy attacks, rat contact
     * and rock impacts to the player, and turns dead enemies into pickups or empty slots. When the
     * last live slot is gone it leaves attack mode so scrolling can resume.
     */
    void runEnemies() {
        int rx, ry, a, b;
        int speedx, speedy;
        int i;
        int iAttackMove, iAttackMovex, iAttackMovey;
        int iFriendType;
        boolean bAttackDone;
        int iRockHit;
        iFriendType = 0;

        for (i = 0; i < iEnemies; i++) {
            // Converts the slot's group into the enemy kind that all the per-kind tables are
            // indexed by.
            iFriendType = iEnemy2;
            if (iEnemyType[i] == 0) {
                iFriendType = iEnemy1;
            }
            iAttackMove = 1;
            iAttackMovex = 0;
            iAttackMovey = 0;
            speedx = iEnemySpeed[iFriendType];
            speedy = iEnemySpeed[iFriendType];
            switch (iEnemyDoing[i]) {
                // Standby and wait count iEnemyValue down to 0 and then start moving; a slot that
                // began at 0 or below would never reach 0 here, which is why newEnemie raises it
                // to at least 1.
                case ENEMYSTANDBY:
                case ENEMYWAIT:
                    iEnemyChange[i] = random.nextInt() & 3;
                    if (--iEnemyValue[i] == 0) {
                        iEnemyDoing[i] = ENEMYMOVE;
                    }
                    // A rat picks its direction once, toward where the player is when it starts
                    // moving.
                    if (iFriendType == RATGUY) {
                        if (iEnemyx[i] > iPlayerx) {
                            iEnemyFunny[i] = -1;
                        } else {
                            iEnemyFunny[i] = 1;
                        }
                    }
                    // Each rock drop starts a full screen height above its target, at a random
                    // screen x from 10 to SCREENWIDTH - 11 and a logical y from 6 to 41.
                    if (iFriendType == FALLINGROCK) {
                        iEnemyFunny[i] = -SCREENHEIGHT;
                        // for logic enemy stays on y of creation the same
                        rx = SCREENWIDTH - 20;
                        iEnemyx[i] = 10 + Math.abs(random.nextInt() % rx);
                        iEnemyy[i] = 6 + Math.abs(random.nextInt() % 36);
                    }
                    break;

                case ENEMYMOVE:
                case ENEMYFLEE:
                case ENEMYHEART:
                case ENEMYBONUS:

                    rx = iEnemyx[i] - iPlayerx;
                    ry = iEnemyy[i] - iPlayery;

                    // A fleeing enemy runs away from the player for iEnemyFlee frames and then
                    // resumes chasing.
                    if (iEnemyDoing[i] == ENEMYFLEE) {
                        iEnemyFunny[i]--;
                        if (iEnemyFunny[i] <= 0) {
                            iEnemyDoing[i] = ENEMYMOVE;
                        }
                        iAttackMove = 0;
                        // just fleeing
                        if (rx > 0) {
                            iAttackMovex = speedx;
                        } else {
                            iAttackMovex = -speedx;
                        }
                        iAttackMovey = 0;
                        bEnemyLeft[i] = !bEnemyLeft[i];
                    } else {
                        // The enemy chases on each axis until it is within half the group-one
                        // sprite width horizontally and within one step vertically; if neither
                        // axis needs moving, iAttackMove stays 1, meaning it is in reach.
                        if (rx > I2Enemy1.dx >> 1) {
                            iAttackMove = 0;
                            iAttackMovex = -speedx;
                        }
                        if (rx < -I2Enemy1.dx >> 1) {
                            iAttackMove = 0;
                            iAttackMovex = speedx;
                        }

                        if (ry > speedy) {
                            iAttackMove = 0;
                            iAttackMovey = -speedy;
                        }
                        if (ry < -speedy) {
                            iAttackMove = 0;
                            iAttackMovey = speedy;
                        }

                        // Hearts and bonuses never move. They vanish after ENEMYHEARTTIME ticks or
                        // are collected once the player is in reach, giving +1 life for a heart or
                        // changing the player into the stored enemy kind for a bonus.
                        if (iEnemyDoing[i] == ENEMYHEART || iEnemyDoing[i] == ENEMYBONUS) {
                            iEnemyFunny[i]--;
                            if (iEnemyFunny[i] <= 0 || iAttackMove != 0) {
                                if (iAttackMove != 0) {
                                    if (iEnemyDoing[i] == ENEMYHEART) {
                                        iPlayerLife++;
                                    } else {
                                        // eat enemy
                                        changePlayer(iEnemyChange[i]);
                                    }
                                }
                                iEnemyDoing[i] = ENEMYDEAD;
                                iEnemyCount--;
                            }
                            iAttackMove = 0;
                            iAttackMovex = 0;
                            iAttackMovey = 0;
                        }
                    }

                    // Faces the enemy toward the player; a fleeing enemy faces away.
                    bEnemyLeft[i] = false;
                    if (rx > 0) {
                        bEnemyLeft[i] = true;
                    }
                    if (iEnemyDoing[i] == ENEMYFLEE) {
                        bEnemyLeft[i] = !bEnemyLeft[i];
                    }

                    bAttackDone = false;
                    // Normal walkers test each axis on its own with walkable, so a blocked step on
                    // one axis still lets the enemy slide along the other.
                    if (iFriendType < RATGUY) {

                        if (iAttackMovex != 0) {
                            if (walkable(iEnemyx[i] + iAttackMovex, iEnemyy[i])) {
                                iEnemyx[i] += iAttackMovex;
                                bAttackDone = true;
                            }
                        }

                        if (iAttackMovey != 0) {
                            if (walkable(iEnemyx[i], iEnemyy[i] + iAttackMovey)) {
                                iEnemyy[i] += iAttackMovey;
                                bAttackDone = true;
                            }
                        }
                        // A moving enemy that is stuck while more than 20 px outside the view is
                        // removed through the death sequence.
                        if (bAttackDone == false && iEnemyDoing[i] == ENEMYMOVE) {
                            if (iEnemyx[i] < iScrollPos - 20 || iEnemyx[i] > iScrollPos + SCREENWIDTH + 20) {
                                iEnemyValue[i] = 0;
                                iEnemyDoing[i] = ENEMYDIE;
                            }
                        }
                    } else {
                        // Rats ignore walkable and run straight, and are removed once more than
                        // 250 px outside the view.
                        if (iFriendType == RATGUY) {
                            iEnemyx[i] += speedx * iEnemyFunny[i];
                            bEnemyLeft[i] = true;
                            if (iEnemyFunny[i] > 0) {
                                bEnemyLeft[i] = false;
                            }
                            if (iEnemyx[i] < -250 + iScrollPos || iEnemyx[i] > SCREENWIDTH + iScrollPos + 250) {
                                iEnemyValue[i] = 0;
                                iEnemyDoing[i] = ENEMYDIE;
                            }
                        }
                        if (iFriendType == FALLINGROCK) {
                            // The fall offset goes up by 8 a tick from -SCREENHEIGHT; once it
                            // passes 0 the rock is gone.
                            iEnemyFunny[i] += FALLINGROCKSPEED;
                            if (iEnemyFunny[i] > 0) {
                                iEnemyCount--;
                                iEnemyDoing[i] = ENEMYDEAD;
                            }
                            // The drop image is drawn at the target y plus offset plus half the
                            // screen height, so it reaches the target when the offset is about
                            // minus half the screen height. With SCREENHEIGHT 128, the test below
                            // matches at offset -64, the one tick where both sides fall in the
                            // same 8-pixel band.
                            iRockHit = iEnemyy[i] + DELTAY + iEnemyFunny[i] + (SCREENHEIGHT >> 1);
                            if (iRockHit / FALLINGROCKSPEED == (iEnemyy[i] + DELTAY) / FALLINGROCKSPEED) {
                                vibrate(100, 1000);
                                a = Math.abs(iEnemyx[i] - (iPlayerx - iScrollPos));
                                // Rock x is in screen coordinates, so the player's x is converted
                                // with iScrollPos; the hit box is 22 px wide and 11 px tall,
                                // offset 20 px in y, and grants 80 ticks of invincibility.
                                b = Math.abs(iEnemyy[i] - iPlayery + 20);
                                if (a < FALLINGROCKHITX && b < FALLINGROCKHITY && iPlayerInvincible == 0) {
                                    iPlayerLife -= iEnemyForce[FALLINGROCK]; // falling rock
                                    iPlayerInvincible = 4 * PLAYERINVINCIBLE;
                                }
                                iRockHit += FALLINGROCKSPEED;
                            }
                        }
                    }

                    // Counts steps to drive the walk animation in drawAll.
                    if (iAttackMovex != 0 || iAttackMovey != 0) {
                        iEnemyValue[i]++;
                    }
                    // Contact with a rat hurts: the player's x must be within half the rat sprite
                    // width and y within 8 of the rat; damage is iEnemyForce[6] = 2, then 40 ticks
                    // of invincibility.
                    if (iFriendType == RATGUY) {
                        a = I2Player.dx;
                        if (iEnemyType[i] == 0) {
                            b = I2Enemy1.dx;
                        } else {
                            b = I2Enemy2.dx;
                        }
                        if (iPlayerx > iEnemyx[i] - (b >> 1) && iPlayerx < iEnemyx[i] + (b >> 1)) {
                            if (iPlayery > iEnemyy[i] - RATGUYHITY && iPlayery < iEnemyy[i] + RATGUYHITY && iPlayerInvincible == 0) {
                                iPlayerInvincible = PLAYERINVINCIBLE * 2;
                                iPlayerLife -= iEnemyForce[RATGUY];
                            }
                        }
                    }

                    // if no action from enemy
                    if (iAttackMove != 0) {
                        // new think, simulate evil
                        rx = random.nextInt() & 3;
                        // In reach, a normal walker has a 1 in 4 chance each tick to start an
                        // attack.
                        if (rx == 0 && iFriendType < RATGUY) {
                            iEnemyDoing[i] = ENEMYHIT;
                            iEnemyValue[i] = 0;
                        }
                    }
                    break;

                // The attack lands after 4 ticks unless the player is invincible, then the enemy
                // rests in ENEMYWAIT for 4 ticks before moving again.
                case ENEMYHIT:

                    iEnemyValue[i]++;
                    if (iEnemyValue[i] == PLAYERHITFRAMES * 2) {
                        // hit
                        if (iPlayerInvincible == 0) {
                            if (iEnemyType[i] == 0) {
                                iPlayerLife -= iEnemyForce[iEnemy1];
                            } else {
                                iPlayerLife -= iEnemyForce[iEnemy2];
                            }
                            iPlayerInvincible = PLAYERINVINCIBLE;
                        }
                        iEnemyDoing[i] = ENEMYWAIT;
                        iEnemyValue[i] = 4; // rest 4 frames
                    }
                    break;

                // After 6 ticks of death animation, a normal walker drops a pickup with chance 22
                // in 100; one drop in 5 is an enemy bonus of the enemy's own kind, the rest are
                // hearts.
                case ENEMYDIE:
                    iEnemyValue[i]++;
                    if (iEnemyValue[i] == PLAYERHITFRAMES * 3) {
                        rx = Math.abs(random.nextInt() % 100);
                        if (rx <= HEARTPROBABILITY && iFriendType != FALLINGROCK && iFriendType != RATGUY) {
                            rx = Math.abs(random.nextInt()) % 5;

                            if (rx == 0) {
                                // enemy bonus

                                iEnemyDoing[i] = ENEMYBONUS;
                                if (iEnemyType[i] == 0) {
                                    iEnemyChange[i] = iEnemyType1;
                                } else {
                                    iEnemyChange[i] = iEnemyType2;
                                }
                            } else {
                                // life bonus
                                iEnemyDoing[i] = ENEMYHEART;
                            }
                            iEnemyFunny[i] = ENEMYHEARTTIME;

                            // The drop is pushed 20 px away from the player and kept 5 px inside
                            // the view so it is not collected at once.
                            if (iEnemyx[i] > iPlayerx) {
                                iEnemyx[i] += 20;
                            } else {
                                iEnemyx[i] -= 20;
                            }

                            if ((iEnemyx[i] - iScrollPos) < 5) {
                                iEnemyx[i] = iScrollPos + 5;
                            }
                            if ((iEnemyx[i] - iScrollPos) > SCREENWIDTH - 5) {
                                iEnemyx[i] = SCREENWIDTH + iScrollPos - 5;
                            }
                            break;
                        }
                        // No drop: the slot is dead and counted out.
                        iEnemyDoing[i] = ENEMYDEAD;
                        iEnemyCount--;
                        break;
                    }
                    break;

                case ENEMYDEAD:
                default:
                    break;
            }
        }
        // Clearing the group ends attack mode and moves the view forward by one pixel.
        if (iEnemyCount == 0) {
            if (bAttackMode) {
                bAttackMode = false;
                iEnemies = 0;
                iScrollPos++;
            }
        }
    }

    /**
     * Applies the player's swing to every enemy slot. A slot is hit when it is alive and not a
     * pickup, its kind is not rat or rock, and it stands on the side the player faces within one
     * player sprite width.
     */
    void checkHit() {
        int rx, ry, i;
        int iFriendType;
        boolean bImmune;

        for (i = 0; i < iEnemies; i++) {

            bImmune = false;
            if (iEnemyType[i] == 0) {
                bImmune = false;
                iFriendType = iEnemy1;
            } else {
                iFriendType = iEnemy2;
            }
            if (iEnemyType[i] == 0) {
                if (iEnemy1 == RATGUY || iEnemy1 == FALLINGROCK) {
                    bImmune = true;
                }
            }
            if (iEnemyType[i] == 1) {
                if (iEnemy2 == RATGUY || iEnemy2 == FALLINGROCK) {
                    bImmune = true;
                }

            }

            if (!bImmune && iEnemyDoing[i] != ENEMYDEAD && iEnemyDoing[i] != ENEMYHEART && iEnemyDoing[i] != ENEMYBONUS) {
                rx = iPlayerx - iEnemyx[i];
                ry = iPlayery - iEnemyy[i];
// greater than number is the weapon size.
                if (bPlayerMoveLeft && rx >= 0 && rx < I2Player.dx || !bPlayerMoveLeft && rx <= 0 && rx > -I2Player.dx) {

                    // Damage comes from the player's current form: the normal form deals 1, so a
                    // kind 2 enemy with 6 life needs six hits.
                    iEnemyLife[i] -= iEnemyForce[iPlayer];
                    if (iEnemyLife[i] <= 0) {
                        iEnemyValue[i] = 0;
                        iEnemyDoing[i] = ENEMYDIE;
                    } else {
                        // A survivor either flees, if its kind flees, or blinks in standby for
                        // iEnemyBlink ticks.
                        if (bEnemyFlee[iFriendType]) {
                            iEnemyDoing[i] = ENEMYFLEE;
                            iEnemyFunny[i] = iEnemyFlee[iFriendType];
                        } else {
                            iEnemyValue[i] = iEnemyBlink[iFriendType];
                            iEnemyDoing[i] = ENEMYSTANDBY;
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills the next free slot with a standby enemy of group `type` and that group kind's starting
     * life.
     */
    void newEnemie(int x, int y, int type) {
        iEnemyType[iEnemies] = type;
        iEnemyDoing[iEnemies] = ENEMYSTANDBY;
        // Start delays are staggered by slot: slot 2 gets 33 plus a random -9 to 9, so 24 to 42
        // ticks; group-one enemies wait 4 ticks more.
        iEnemyValue[iEnemies] = (1 + iEnemies * 16) + random.nextInt() % 10;
        if (type == 1) {
            iEnemyValue[iEnemies] += 4;
        }
        // Slot 0 can come out as low as -8; the clamp makes sure the standby countdown reaches 0.
        if (iEnemyValue[iEnemies] < 1) {
            iEnemyValue[iEnemies] = 1;
        }
        iEnemyx[iEnemies] = x;
        iEnemyy[iEnemies] = y;
        if (type == 0) {
            iEnemyLife[iEnemies] = iEnemyStartLife[iEnemy1];
        } else {
            iEnemyLife[iEnemies] = iEnemyStartLife[iEnemy2];
        }
        iEnemies++;
        iEnemyCount++;
    }

    /**
     * Replaces the enemy group with the one encoded in `spawntile`, placing enemies around world x
     * `rx`, loading their sprites, restarting music when the kinds change and entering attack
     * mode.
     */
    void spawnEnemies(byte spawntile, int rx) {

        boolean spawnsingles = true;
        boolean left = true;
        // kill all old enemies

        iEnemies = 0;
        iEnemyCount = 0;

        // Low nibble is the kind for group one, high nibble for group two: 0x21 gives kinds 1 and
        // 2. When both nibbles match, as in 0x33, group two is dropped and group one spawns twice
        // as many (iEnemySpawn[3]*2 = 10).
        int spawn1 = (spawntile & 0x0f);
        int spawn2 = spawntile >> 4;
        int spawn_factor = 1;
        if (spawn1 == spawn2) {
            spawn2 = 0;
            spawn_factor = 2;
        }

        if ((iEnemySpawn[spawn1] + iEnemySpawn[spawn2]) * spawn_factor > 2) {
            spawnsingles = true; // spawn until 2 enemies per space
        }
        iEnemy1 = spawn1;
        iEnemy2 = spawn2;

        int i;

        boolean bNewMusic = false;
        // Music is stopped before loading sprites and started again after spawning only when the
        // enemy kinds change.
        if (iEnemyType1 != spawn1 || iEnemyType2 != spawn2) {
            bNewMusic = true;
            cGscr.stopMidi();
        }
        loadEnemy(spawn1, spawn2);

        int dx;
        int l = 0;
        int y;
        dx = 0;
        for (i = 0; i < iEnemySpawn[spawn1] * spawn_factor; i++) {

            // Placement alternates sides: `left` starts true and is flipped first, so the first
            // enemy stands at rx and the next one a screen width plus two tiles plus 24 px further
            // left, behind the player.
            if (spawnsingles) {
                dx = 0;
                left = !left;
                if (left) {
                    dx = -SCREENWIDTH - scroller.tilewi * 2 - 24;
                }
            }

            // Rats get a random logical y from 0 to 66, within the player's range; others stand on
            // the level's MAPBREAKLINE.
            if (spawn1 == RATGUY) {
                y = Math.abs(random.nextInt() % 67);
                if (left) {
                    dx -= RATDELTASTART;
                } else {
                    dx += RATDELTASTART;
                }
            } else {
                y = MAPBREAKLINE[level];
            }

            newEnemie(rx + dx, y, 0);
            // The index is read before l is incremented, so iEnemyOrder[l] gets l: the order
            // starts as 0, 1, 2 and so on.
            iEnemyOrder[l] = l++;
        }

        if (spawn2 != 0) {
            for (i = 0; i < iEnemySpawn[spawn2]; i++) {
                if (spawnsingles) {
                    dx = 0;
                    left = !left;
                    if (left) {
                        dx = -SCREENWIDTH - scroller.tilewi * 2 - 24;
                    }
                }

                y = MAPBREAKLINE[level];
                if (spawn2 == RATGUY) {
                    // Group-two rats get y from 1 to 35, because the remainder can be negative.
                    y = 18 + random.nextInt() % 18;
                    if (left) {
                        dx -= RATDELTASTART;
                    } else {
                        dx += RATDELTASTART;
                    }
                }
                newEnemie(rx + dx, y, 1);
                iEnemyOrder[l] = l++;
            }
        }
        bAttackMode = true;
        iEnemies = l;
        iEnemyCount = l;
        if (bNewMusic) {
            cGscr.startMidi();
        }
    }

    /**
     * Tells whether logical point (x, y) can be stood on: above MAPMINHEIGHT is blocked, the band
     * from MAPBREAKLINEMIN to MAPBREAKLINEMAX is always open, and otherwise the map tile in row 5
     * (above the band) or row 7 (below it) at column x/tilewi decides. On level 1, y 10 is
     * blocked, y 25 is open, y 18 checks row 5 and y 40 checks row 7.
     */
    boolean walkable(int x, int y) {
        int i;
        if (y < MAPMINHEIGHT[level]) {
            return false;
        }
        i = x / scroller.tilewi;
        int j = 5;
        // get true map points

        if (y >= MAPBREAKLINEMIN[level] && y <= MAPBREAKLINEMAX[level]) {
            return true;
        }
        if (y > MAPBREAKLINEMAX[level]) {
            j = 7;
        }

        // The map array is laid out row by row, cLevelWi tiles per row.
        if (scroller.cLevel[i + j * scroller.cLevelWi] < iTileBlocks[level]) {
            return true;
        }
        return false;
    }

    /**
     * Moves the player by (x, y) when the target is in range and walkable, and sets the facing.
     * Returns true when any movement was requested, even if it was blocked.
     */
    boolean moveMe(int x, int y) {
        int nx, ny;
        boolean bMove = false;

        if (bPlayerWalkBackwards) {
            if (x < 0) {
                bPlayerMoveLeft = false;
            }
            if (x > 0) {
                bPlayerMoveLeft = true;
            }
        } else {
            if (x < 0) {
                bPlayerMoveLeft = true;
            }
            if (x > 0) {
                bPlayerMoveLeft = false;
            }
        }

        nx = iPlayerx + x;
        ny = iPlayery + y;

        // Each axis out of range is reset to the current position, so a blocked vertical step
        // still allows the horizontal one; vertical range is 0 to 67, and horizontally the
        // sprite's half width stays inside the view.
        if (y != 0) {
            if (ny >= 0 && ny < 68) {
                bMove = true;
            } else {
                ny = iPlayery;
            }
        }
        if (x != 0) {
            if (nx > iScrollPos + (I2Player.dx >> 1) && nx < iScrollPos + SCREENWIDTH - (I2Player.dx >> 1)) {
                bMove = true;
            } else {
                nx = iPlayerx;
            }
        }

        // The combined target is tested once with walkable; if blocked, neither axis moves.
        if (bMove) {
            if (walkable(nx, ny)) {
                iPlayery = ny;
                iPlayerx = nx;
            }
        }
        if (x == 0 && y == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Bubble-sorts the order indices by enemy y, repeating passes until one pass swaps nothing;
     * with at most 12 slots this stays short.
     */
    void sortEnemyOrder() {
        int i, j, e1, e2;
        boolean ready = false;

        while (ready == false) {
            ready = true;
            for (i = 0; i < iEnemies - 1; i++) {
                j = i + 1;
                e1 = iEnemyOrder[i];
                e2 = iEnemyOrder[j];
                if (iEnemyy[e1] > iEnemyy[e2]) {
                    ready = false;
                    iEnemyOrder[i] = e2;
                    iEnemyOrder[j] = e1;
                }
            }
        }
    }

    /**
     * Draws a five-piece dragon (end frame, three body frames, other end) laid out rightwards from
     * x when facing left, using frames 5, 4 and 3, and leftwards from x otherwise, using frames 2,
     * 1 and 0.
     */
    void drawDragon(Graphics g, Image2 I2, int x, int y, boolean left) {
        int i, n = 3, dx = I2.dx;
        if (left) {
            I2.drawFrame(g, x, y, 5);
            x += dx;
            for (i = 0; i < n; i++) {
                I2.drawFrame(g, x, y, 4);
                x += dx;
            }
            I2.drawFrame(g, x, y, 3);
        } else {
            I2.drawFrame(g, x, y, 2);
            x -= dx;
            for (i = 0; i < n; i++) {
                I2.drawFrame(g, x, y, 1);
                x -= dx;
            }
            I2.drawFrame(g, x, y, 0);
        }
    }

    /**
     * Draws the player's shadow, then the enemies in depth order, inserting the player before the
     * first enemy whose y is at or below the player's, so nearer figures overlap farther ones.
     */
    void drawAll(Graphics g) {
        int frame = 0, temp, i, e;
        int x, y, ix, iy;
        boolean shadow;
        boolean playerdone = false;

        // DELTAY converts logical y to screen y. Logical x minus iScrollPos gives screen x.
        I2Shadow.draw(g, iPlayerx - iScrollPos - (I2Shadow.dx >> 1), BARHEIGHT + iPlayery + DELTAY - 2);
        // With no live enemies only the player is drawn.
        if (iEnemyCount == 0) {
            drawMe(g);
            return;
        }

        for (i = 0; i < iEnemies; i++) {
            shadow = true;
            e = iEnemyOrder[i];

            if (playerdone == false) {
                if (iEnemyy[e] >= iPlayery) {
                    playerdone = true;
                    drawMe(g);
                }
            }
// enemy 1 or 2

            temp = iEnemy1;
            if (iEnemyType[e] == 1) {
                temp = iEnemy2;
            }

            // Rocks are drawn only while falling: one frame at the target position and a second
            // one at the current drop height, with both frame indices picked from the fall
            // progress.
            if (temp == FALLINGROCK) {
                if (iEnemyDoing[e] == ENEMYMOVE) {
                    // Fall progress runs from 7 at the start of the drop down to 1 near its end
                    // (for offsets from -SCREENHEIGHT up to 0).
                    x = -(iEnemyFunny[e] * 7 + 6) / SCREENHEIGHT + 1;
                    if (iEnemyType[e] == 0) {
                        ix = (I2Enemy1.px << 1) - x;
                    } else {
                        ix = (I2Enemy2.px << 1) - x;
                    }
                    iy = 11;
                    y = iEnemyy[e] + DELTAY + iEnemyFunny[e] + (SCREENHEIGHT >> 1);
                    if (ix <= 10) {
                        y -= 96;
                        y <<= 1;
                        y += 96;
                    }
                    ix -= 7;
                    iy -= 7;
                    if (ix > 2) {
                        iy = ix + 2;
                        if (iy == 4) {
                            iy = 5;
                        }
                    }
                    if (ix > 3) {
                        ix = 5 - ix;
                    }

                    if (ix < 0) {
                        ix = 7;
                    }
                    // The falling image never goes below its target.
                    if (y > iEnemyy[e] + DELTAY) {
                        y = iEnemyy[e] + DELTAY;
                    }

                    if (iEnemyType[e] == 0) {
                        I2Enemy1.drawCenteredFrame(g, iEnemyx[e], iEnemyy[e] + DELTAY, ix);
                        I2Enemy1.drawCenteredFrame(g, iEnemyx[e], y, iy);
                    } else {
                        I2Enemy2.drawCenteredFrame(g, iEnemyx[e], iEnemyy[e] + DELTAY, ix);
                        I2Enemy2.drawCenteredFrame(g, iEnemyx[e], y, iy);
                    }
                }
            } else {


                switch (iEnemyDoing[e]) {

                    case ENEMYDEAD:
                        shadow = false;
                        frame = 10;
                        break;

                    case ENEMYSTANDBY:
                    case ENEMYWAIT:
                        // A standby enemy blinks by skipping its shadow, and thus its whole
                        // sprite, on even counter values.
                        if ((iEnemyValue[e] & 1) == 0 && iEnemyDoing[e] == ENEMYSTANDBY) {
                            shadow = false;
                        }
                        if (bEnemyLeft[e]) {
                            frame = 3;
                        } else {
                            frame = 8;
                        }
                        break;

                    // A fleeing enemy blinks every two ticks and then falls through to use the
                    // walk frames.
                    case ENEMYFLEE:
                        if ((iEnemyValue[e] >> 1 & 1) == 0) {
                            shadow = false;
                        }
                    case ENEMYMOVE:
                        // The walk cycle changes every two steps: frames 0 to 3 facing right, 11
                        // to 8 facing left.
                        frame = (iEnemyValue[e] >> 1) % 4;
                        if (bEnemyLeft[e]) {
                            frame = 11 - frame;
                        }
                        break;

                    case ENEMYHIT:
                        if (bEnemyLeft[e]) {
                            frame = 12 + (iEnemyValue[e] >> 1) % 2;
                        } else {
                            frame = 5 + (iEnemyValue[e] >> 1) % 2;
                        }
                        break;

                    // The death animation uses frames 0 to 5 of the shared death sheet while the
                    // counter runs to 6.
                    case ENEMYDIE:
                        frame = iEnemyValue[e];
                        I2Death.drawFrame(g, iEnemyx[e] - iScrollPos - 10, BARHEIGHT + iEnemyy[e] + DELTAY - I2Death.dy - 10, frame);
                        shadow = false;
                        break;

                }
                // An enemy sprite is drawn only together with its shadow, so clearing `shadow`
                // hides the enemy for that frame.
                if (shadow) {
                    x = iEnemyx[e] - iScrollPos;
                    y = iEnemyy[e] + DELTAY + BARHEIGHT;
                    I2Shadow.draw(g, x - (I2Shadow.dx >> 1), y - (I2Shadow.dy >> 1));

                    if (temp == RATGUY) {

                        if (iEnemyDoing[e] == ENEMYMOVE) {

                            // The rat's bob phase cycles 1 to 9 then 0, and is folded into a
                            // height offset of 1, 2, 3, 4, 5, 4, 3, 2, 1, 0 pixels.
                            iEnemyChange[e]++;
                            if (iEnemyChange[e] == DRAGONAMPLITUDE * 2) {
                                iEnemyChange[e] = 0;
                            }

                            temp = iEnemyChange[e];

                            if (temp > DRAGONAMPLITUDE) {
                                temp = DRAGONAMPLITUDE * 2 - temp;
                            }
                            if (iEnemyType[e] == 0) {
                                drawDragon(g, I2Enemy1, x - (I2Enemy1.dx >> 1), temp + y - I2Enemy1.dy, bEnemyLeft[e]);
                            } else {
                                drawDragon(g, I2Enemy2, x - (I2Enemy2.dx >> 1), temp + y - I2Enemy2.dy, bEnemyLeft[e]);
                            }
                        }
                    } else {

                        // heart
                        if (iEnemyDoing[e] == ENEMYHEART) {
                            // Pickups are drawn with their own single images, standing on the
                            // shadow.
                            I2Life.draw(g, x - (I2Life.dx >> 1), y - I2Life.dy);
                        } else if (iEnemyDoing[e] == ENEMYBONUS) {
                            I2EnemyBonus.draw(g, x - (I2EnemyBonus.dx >> 1), y - I2EnemyBonus.dy);
                        } else {
                            // normal
                            if (iEnemyType[e] == 0) {
                                I2Enemy1.drawFrame(g, x - (I2Enemy1.dx >> 1), y - I2Enemy1.dy, frame);
                            } else {
                                I2Enemy2.drawFrame(g, x - (I2Enemy2.dx >> 1), y - I2Enemy2.dy, frame);
                            }
                        }
                    }

                }
            }
        }

        // When every enemy is in front of the player, the player is drawn last.
        if (playerdone == false) {
            drawMe(g);
        }

    }

    /**
     * Draws the player with the frame chosen from state and facing, or the death animation. While
     * invincible the player is skipped on even counts, which makes it flicker.
     */
    void drawMe(Graphics g) {
        int frame = 0;
        boolean bDraw = true;
        int ix = iPlayerx - iScrollPos - (I2Player.dx >> 1);
        int iy = BARHEIGHT + iPlayery + DELTAY - I2Player.dy;
        if (iPlayerInvincible > 0) {
            if ((iPlayerInvincible & 1) == 0) {
                return;
            }
        }

        switch (iPlayerDo) {
            case PLAYERMOVE:
                // The walk counter 0 to 7 is halved to step 0 to 3: frames 1 to 4 facing right and
                // 11 to 8 facing left; standing uses 0 or 7.
                frame = iPlayerFrame >> 1;

                if (bStayStill) {

                    if (bPlayerMoveLeft) {
                        frame = 7;
                    } else {
                        frame = 0;
                    }

                    break;
                }

                if (bPlayerMoveLeft) {
                    frame = 11 - frame;
                } else {
                    frame = 1 + frame;
                }
                break;

            // Attack frames are 5 and 6 facing right, 12 and 13 facing left, changing every two
            // ticks.
            case PLAYERHIT:
                if (bPlayerMoveLeft) {
                    frame = 12 + (iPlayerFrame >> 1);
                } else {
                    frame = 5 + (iPlayerFrame >> 1);
                }
                break;

            case PLAYERDIE:
                // Each death frame lasts 6 ticks over the 36-tick death; the lose banner is turned
                // on here and the player sprite is not drawn.
                frame = iPlayerFrame / 6;
                if (frame < PLAYERDIEFRAMES) {
                    I2Death.drawFrame(g, ix + 12, iy + 28, frame);
                }
                bShowLoose = true;
                bDraw = false;
                break;

        }
        if (bDraw) {
            I2Player.drawFrame(g, ix, iy, frame);
        }
    }

    /**
     * Draws a full frame: both scroll layers, the interface bar, all figures, the banners, the
     * on-screen text, the life count and the pause screen. It does nothing while `draw` is false.
     */
    public void paint(Graphics g) {

        if (draw == false) {
            return;
        }
        // Marks the paint in progress so that loadEnemy waits before freeing images.
        bDrawing = true;
        scroller.paint(g, 0, BARHEIGHT + scroller.tilehe * 2);
        scroller2.paint(g, 0, BARHEIGHT);
        I2Interface.draw(g, 0, SCREENHEIGHT - I2Interface.dy);
        drawAll(g);
        // Banners blink two frames on and two off.
        if (bShowLoose) {
            if (((frame >> 1) & 1) == 0) {
                I2YouLoose.draw(g, 39, 35);
            }
        }
        // Outside a fight the go marker wobbles with offsets 0, 1, 2, 3, 4, 3, 2, 1.
        if (!bAttackMode && !bPause) {
            int gx = frame & 7;
            if (gx > 4) {
                gx = 8 - gx;
            }
            I2Go.draw(g, -6 + gx, 0, (Graphics.VCENTER | Graphics.RIGHT));
        }
        scroller.paintSprites(g, 0, SCREENHEIGHT - 16, 8); // text
        // While paused the clip is reset to the full screen before drawing the pause texts.
        if (bPause) {
            g.setClip(0, 0, SCREENWIDTH, SCREENHEIGHT);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, SCREENWIDTH, BARHEIGHT);
            minifont.print(g, -1, -1, myfont.sPause[0], Graphics.BOTTOM | Graphics.RIGHT);
            minifont.print(g, 1, -1, myfont.sPause[1], Graphics.BOTTOM);
            myfont.printMiddle(g, 0, SCREENHEIGHT >> 1, myfont.sPause[2]);
        } else {
            minifont.print(g, -1, -1, myfont.sPause[2], Graphics.BOTTOM | Graphics.RIGHT);
        }

        int fy = SCREENHEIGHT - myfont.CHARYSIZE - 1;
        int fx = 25 + myfont.CHARXSPACING * (7 + iPlayerLife / 10);

        // Life can go below zero from damage; it is clamped here before being shown.
        if (iPlayerLife < 0) {
            iPlayerLife = 0;
        }
        String s = "" + iPlayerLife;
        myfont.print(g, 90, fy - 1, s);
        if (bLevelDone) {
            if (((frame >> 1) & 1) == 0) {
                I2YouWin.draw(g, 28, 35);
            }
        }
        // Clearing the flag and counting the frame at the very end lets loadEnemy continue only
        // after the whole paint is done.
        bDrawing = false;
        frame++;
    }

    /**
     * Vibrates for `time` milliseconds only when vibration was enabled at construction.
     */
    void vibrate(int time, int freq) {
        if (bVibrate) {
            Display.getDisplay(cGscr.midlet).vibrate(time);
        }
    }
}
