/*
 * Runs one level of a two-player maze game on an MIDP canvas. onStart reads progress from the
 * shared PlayerData, builds a 96x64 playfield image from the tile maps and fills the objects
 * vector with enemies and items. After that, each paint draws the frame and then calls updateGame.
 * The key handlers only set held and moving flags, which updateGame turns into two-pixel steps on
 * a grid of 8x6 tiles, with the second player mirroring horizontal input. Completing a level,
 * dying, running out of time and the menu key each save progress through savePlayerData before
 * entering another screen, and reset releases the level's resources.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.BaseScreen;
import app.ui.Sound;
import app.ui.Sprite;

public class MazeGameScreen
    extends BaseScreen
{
    /**
     * Minimum milliseconds between movement steps in updateGame.
     */
    private static final int FRAME_DELAY = 20;
    /**
     * Parameters of the linear congruential generator used by randomBelow; the seed is static, so
     * every instance shares one sequence.
     */
    private static final long RANDOM_MODULUS = 139968L;
    private static final long RANDOM_MULTIPLIER = 3877L;
    private static final long RANDOM_INCREMENT = 29573L;
    private static long randomSeed = 42L;
    /**
     * Level time in milliseconds for each difficulty, indexed by difficulty 0 to 2 in onStart.
     */
    private final long[] levelTimeLimits = {70000L, 60000L, 50000L};
    /**
     * Shared progress object, read in onStart and written back by savePlayerData.
     */
    PlayerData playerData;
    /**
     * Screens entered on restart (after death, time-out or a completed level), on game over, after
     * the final level, and on the menu key.
     */
    BaseScreen restartScreen;
    BaseScreen gameOverScreen;
    BaseScreen levelClearScreen;
    BaseScreen menuScreen;
    /**
     * Enemies and items as WanderingSprite instances; entries are removed as they are collected or
     * shot.
     */
    Vector objects;
    Sprite[] digitSprites;
    Sprite[] arrowSprites;
    Sprite spareSpriteA;
    Sprite spareSpriteB;
    Sprite playfieldImage;
    Sprite player1RightSprite;
    Sprite player1LeftSprite;
    Sprite player2LeftSprite;
    Sprite player2RightSprite;
    Sound soundPlayer;
    /**
     * A 12-column by 10-row map indexed as row * 12 + column. onStart first fills it with the edge
     * map used to draw walls, then replaces it with the section data whose codes place objects;
     * collision treats a value of 1 as solid.
     */
    byte[] tiles;
    long startTime;
    long elapsed;
    long lastFrameTime;
    long frameStep;
    int spareCounterA;
    int spareCounterB;
    /**
     * Top-left corner of the centred 96x64 playfield on screen; objects and the HUD are drawn
     * relative to it.
     */
    int originX;
    int originY;
    /**
     * A moving flag keeps a step going until the player reaches a tile boundary; the held flags
     * record whether the key is still down.
     */
    boolean player1MovingLeft;
    boolean player1MovingRight;
    boolean player1MovingUp;
    boolean player1MovingDown;
    boolean player2MovingLeft;
    boolean player2MovingRight;
    boolean player2MovingUp;
    boolean player2MovingDown;
    boolean player1LeftHeld;
    boolean player1RightHeld;
    boolean player1UpHeld;
    boolean player1DownHeld;
    /**
     * Player positions in playfield pixels; a player is on a tile boundary when x is a multiple of
     * 8 and y a multiple of 6.
     */
    int player1X;
    int player1Y;
    int player2X;
    int player2Y;
    int spareHeldA;
    int spareHeldB;
    int spareHeldC;
    int spareHeldD;
    long lastMoveTime;
    int player1Facing;
    int player2Facing;
    int soundLevel;
    int lives;
    int score;
    int level;
    int difficulty;
    /**
     * Last direction key (0 left, 1 right, 2 up, 3 down); it selects the fire probe offsets and
     * the arrow sprites.
     */
    byte pressedDirection;
    boolean fireHeld = false;
    boolean spareKeyA;
    boolean spareKeyB;
    /**
     * True when the exit accepts the players; onStart clears it when the section has a key tile,
     * and collecting the key sets it again.
     */
    boolean doorOpen;
    /**
     * Score before the last addScore call and the time of that call, used by drawHud to animate
     * the change.
     */
    int previousScore;
    int startScore;
    long scoreChangedTime;
    long pausedTime;
    long timeLimit;
    /**
     * While nonzero, the clocks read pausedTime and objects are not updated.
     */
    int pauseState;
    int spareTimerA;
    /**
     * Set to 1 when the screen is larger than the playfield, so paint blacks out the whole canvas
     * once.
     */
    int needsClear;
    int spareStateA;
    BaseScreen spareScreenA;
    BaseScreen spareScreenB;
    BaseScreen spareScreenC;
    /**
     * Captured from getParent during construction and restored by setParent in onStart.
     */
    BaseScreen loadingScreen = getParent();
    BaseScreen spareScreenD;

    /**
     * Passes an empty title to the base screen.
     */
    public MazeGameScreen() {
        super("");
    }

    /**
     * Advances the seed as (seed * 3877 + 29573) mod 139968, then scales it into 0 to maxExclusive
     * - 1. From seed 42 the next seed is 192407 mod 139968 = 52439, and randomBelow(6) returns 6 *
     * 52439 / 139968 = 2.
     */
    public static int randomBelow(int maxExclusive) {
        randomSeed = (randomSeed * RANDOM_MULTIPLIER + RANDOM_INCREMENT) % RANDOM_MODULUS;
        return (int) (maxExclusive * randomSeed / RANDOM_MODULUS);
    }

    /**
     * Draws every object. Static items show their single frame; moving
     * ones alternate between two frames, chosen by horizontal direction
     * when they have four.
     */
    void drawObjects(Graphics g) {
        // Switches between 0 and 1 every 100 ms, which gives the two-frame animation.
        int blink = (int) ((System.currentTimeMillis() / 100L) & 1L);
        for (int i = 0; i < objects.size(); i++) {
            WanderingSprite sprite = (WanderingSprite) objects.elementAt(i);
            if (sprite.stationary) {
                sprite.frames[0].draw(g, originX + sprite.posX, originY + sprite.posY);
            } else {
                // The frame index is blink + directional * (dirX + 1). With directional 0 it is 0
                // or 1. With directional 1 it is 0 or 1 when dirX is -1, and 2 or 3 when dirX is
                // 1.
                sprite.frames[blink + sprite.directional * (sprite.dirX + 1)]
                        .draw(g, originX + sprite.posX, originY + sprite.posY);
            }
        }
    }

    /* Releases the level resources. */
    public void reset() {
        // Cleared first, so paint and the key handlers return early while the fields below are
        // nulled.
        redraw = false;
        // The sound is closed before its reference is dropped; onStart creates a new one.
        soundPlayer.close();
        soundPlayer = null;
        playfieldImage = null;
        player2RightSprite = null;
        player1LeftSprite = null;
        player2LeftSprite = null;
        player1RightSprite = null;
        objects = null;
        tiles = null;
        digitSprites = null;
        arrowSprites = null;
        // Asks the VM to reclaim the released images and arrays before the next level loads.
        System.gc();
    }

    public void paint(Graphics g) {
        // Draws nothing until onStart has finished, and nothing after reset.
        if (!redraw) {
            return;
        }
        try {
            // Runs only once per start, because needsClear is set back to 0.
            if (needsClear == 1) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                needsClear = 0;
            }
            // All later drawing is clipped to the inherited screen area.
            g.setClip(x, y, width, height);
            playfieldImage.draw(g, originX, originY);
            drawHud(g);
            drawObjects(g);
            drawPlayers(g);
            // Game logic runs once per paint, after drawing, so each frame shows the state from
            // before this update.
            updateGame();
        } catch (Exception e) {
        }
    }

    /**
     * Left/right move the two players in mirrored directions; up/down
     * move both the same way.
     */
    protected void keyPressed(int keyCode) {
        if (!redraw) {
            return;
        }
        // Maps the device key code to a game action.
        int action = getGameAction(keyCode);

        spareHeldA = 0;
        spareHeldB = 0;
        spareHeldC = 0;
        spareHeldD = 0;

        // Horizontal keys set opposite directions for the two players: LEFT starts player 1 moving
        // left and player 2 moving right. The other horizontal flags are cleared, so only one
        // direction is active.
        if (action == Canvas.LEFT) {
            player1LeftHeld = true;
            player2MovingRight = true;
            player1MovingLeft = true;
            player1RightHeld = false;
            player2MovingLeft = false;
            player1MovingRight = false;
            pressedDirection = 0;
        }
        if (action == Canvas.RIGHT) {
            player1RightHeld = true;
            player2MovingLeft = true;
            player1MovingRight = true;
            player1LeftHeld = false;
            player2MovingRight = false;
            player1MovingLeft = false;
            pressedDirection = 1;
        }
        // Vertical keys set the same direction for both players.
        if (action == Canvas.UP) {
            player1UpHeld = true;
            player2MovingUp = true;
            player1MovingUp = true;
            player1DownHeld = false;
            player2MovingDown = false;
            player1MovingDown = false;
            pressedDirection = 2;
        }
        if (action == Canvas.DOWN) {
            player1DownHeld = true;
            player2MovingDown = true;
            player1MovingDown = true;
            player1UpHeld = false;
            player2MovingUp = false;
            player1MovingUp = false;
            pressedDirection = 3;
        }
        // Key code -6 counts as fire, as does the FIRE action; any other key ends fire.
        if ((action == Canvas.FIRE) || (keyCode == -6)) {
            fireHeld = true;
        } else {
            fireHeld = false;
        }
        // Key code -7 or the star key stores progress and leaves for the menu screen.
        if ((keyCode == -7) || (keyCode == Canvas.KEY_STAR)) {
            savePlayerData();
            enter(menuScreen);
        }
    }

    /**
     * Advances one frame: time bookkeeping, player movement with tile
     * collision, and enemy / item / exit interactions for both players.
     */
    void updateGame() {
        long now = System.currentTimeMillis();
        elapsed = now - startTime;
        // Milliseconds since the last frame, divided by 32 and clamped to 1..2. A 70 ms gap gives
        // 2; a 10 ms gap gives 0, which is raised to 1.
        frameStep = (now - lastFrameTime) >> 5;
        if (frameStep < 1L) {
            frameStep = 1L;
        }
        if (frameStep > 2L) {
            frameStep = 2L;
        }
        lastFrameTime = now;

        // Movement runs at most once per FRAME_DELAY ms, whatever the paint rate.
        if (System.currentTimeMillis() - lastMoveTime > FRAME_DELAY) {
            // Player-is-moving flags: stop on solid or map edge.
            int tileA = (player1X >> 3) + player1Y / 6 * 12;
            if (player1MovingLeft) {
                // Walls are checked only when the player is exactly on a tile boundary; between
                // tiles the step continues. The test x > 7 excludes column 0, so tileA - 1 stays
                // in the same row.
                if ((player1X & 7) == 0) {
                    if (player1X > 7) {
                        if (tiles[tileA - 1] == 1) {
                            player1MovingLeft = false;
                        }
                    } else {
                        player1MovingLeft = false;
                    }
                }
                if (!player1LeftHeld && ((player1X & 7) == 0)) {
                    player1MovingLeft = false;
                }
                player1Facing = 1;
            }
            if (player1MovingRight) {
                if ((player1X & 7) == 0) {
                    // 88 is the x of column 11, the last column.
                    if (player1X < 88) {
                        if (tiles[tileA + 1] == 1) {
                            player1MovingRight = false;
                        }
                    } else {
                        player1MovingRight = false;
                    }
                }
                if (!player1RightHeld && ((player1X & 7) == 0)) {
                    player1MovingRight = false;
                }
                player1Facing = 0;
            }
            if (player1MovingUp) {
                // With two-pixel steps, y reaches a multiple of 6 every third step. The test y > 5
                // excludes row 0, and y < 54 excludes row 9.
                if (player1Y % 6 == 0) {
                    if (player1Y > 5) {
                        if (tiles[tileA - 12] == 1) {
                            player1MovingUp = false;
                        }
                    } else {
                        player1MovingUp = false;
                    }
                }
                // Releasing the key stops the player only once aligned, so players always come to
                // rest on a tile.
                if (!player1UpHeld && (player1Y % 6 == 0)) {
                    player1MovingUp = false;
                }
            }
            if (player1MovingDown) {
                if (player1Y % 6 == 0) {
                    if (player1Y < 54) {
                        if (tiles[tileA + 12] == 1) {
                            player1MovingDown = false;
                        }
                    } else {
                        player1MovingDown = false;
                    }
                }
                if (!player1DownHeld && (player1Y % 6 == 0)) {
                    player1MovingDown = false;
                }
            }

            // Player 2 uses the same tests on its own tile. Its held checks read player 1's keys
            // with left and right swapped, matching the mirrored input in keyPressed.
            int tileB = (player2X >> 3) + player2Y / 6 * 12;
            if (player2MovingLeft) {
                if ((player2X & 7) == 0) {
                    if (player2X > 7) {
                        if (tiles[tileB - 1] == 1) {
                            player2MovingLeft = false;
                        }
                    } else {
                        player2MovingLeft = false;
                    }
                }
                if (!player1RightHeld && ((player2X & 7) == 0)) {
                    player2MovingLeft = false;
                }
                player2Facing = 0;
            }
            if (player2MovingRight) {
                if ((player2X & 7) == 0) {
                    if (player2X < 88) {
                        if (tiles[tileB + 1] == 1) {
                            player2MovingRight = false;
                        }
                    } else {
                        player2MovingRight = false;
                    }
                }
                if (!player1LeftHeld && ((player2X & 7) == 0)) {
                    player2MovingRight = false;
                }
                player2Facing = 1;
            }
            if (player2MovingUp) {
                if (player2Y % 6 == 0) {
                    if (player2Y > 5) {
                        if (tiles[tileB - 12] == 1) {
                            player2MovingUp = false;
                        }
                    } else {
                        player2MovingUp = false;
                    }
                }
                if (!player1UpHeld && (player2Y % 6 == 0)) {
                    player2MovingUp = false;
                }
            }
            if (player2MovingDown) {
                if (player2Y % 6 == 0) {
                    if (player2Y < 54) {
                        if (tiles[tileB + 12] == 1) {
                            player2MovingDown = false;
                        }
                    } else {
                        player2MovingDown = false;
                    }
                }
                if (!player1DownHeld && (player2Y % 6 == 0)) {
                    player2MovingDown = false;
                }
            }

            // Positions change only after both players' flags are resolved, by two pixels per
            // active flag. keyPressed never leaves two opposite flags set for the same player.
            if (player1MovingLeft) player1X -= 2;
            if (player1MovingRight) player1X += 2;
            if (player1MovingUp) player1Y -= 2;
            if (player1MovingDown) player1Y += 2;
            if (player2MovingLeft) player2X -= 2;
            if (player2MovingRight) player2X += 2;
            if (player2MovingUp) player2Y -= 2;
            if (player2MovingDown) player2Y += 2;

            lastMoveTime = System.currentTimeMillis();
        }

        // While fire is held, each player attacks a 7x5 area beside them in the last pressed
        // direction; player 2's horizontal offset is negated to mirror player 1.
        if (fireHeld) {
            int probeX;
            int probeY;
            switch (pressedDirection) {
                case 0:
                    probeX = -7;
                    probeY = 4;
                    break;
                case 1:
                    probeX = 7;
                    probeY = 4;
                    break;
                case 2:
                    probeX = 0;
                    probeY = -3;
                    break;
                default:
                    probeX = 0;
                    probeY = 11;
                    break;
            }
            for (int i = 0; i < objects.size(); i++) {
                WanderingSprite sprite = (WanderingSprite) objects.elementAt(i);
                // Only moving objects can be hit, and each one removed adds 3 points.
                if (!sprite.stationary
                        && (sprite.overlapsRect(player1X + probeX, player1Y + probeY, 7, 5)
                            || sprite.overlapsRect(player2X - probeX, player2Y + probeY, 7, 5))) {
                    objects.removeElement(sprite);
                    addScore(3);
                }
            }
        }

        // Each object is moved unless the game is paused, then tested against an 8x5 box over the
        // lower part of each player (y + 4).
        for (int i = 0; i < objects.size(); i++) {
            WanderingSprite sprite = (WanderingSprite) objects.elementAt(i);
            if (pauseState == 0) {
                sprite.update(tiles);
            }
            if (sprite.overlapsRect(player1X, player1Y + 4, 8, 5)
                    || sprite.overlapsRect(player2X, player2Y + 4, 8, 5)) {
                if (sprite.stationary) {
                    // Item types are set in onStart: 1 pickup, 2 extra life, 3 exit, 4 key.
                    switch (sprite.itemType) {
                        case 1:
                            if (soundLevel > 0) {
                                soundPlayer.play();
                            }
                            addScore(2);
                            objects.removeElement(sprite);
                            break;
                        case 2:
                            if (soundLevel > 0) {
                                soundPlayer.play();
                            }
                            lives++;
                            objects.removeElement(sprite);
                            break;
                        case 3:
                            // The exit completes the level only when both players stand exactly on
                            // its tile and the door is open.
                            if ((sprite.posX == player1X) && (sprite.posY == player1Y)
                                    && (sprite.posX == player2X) && (sprite.posY == player2Y) && doorOpen) {
                                long clock = System.currentTimeMillis();
                                if (pauseState != 0) {
                                    clock = pausedTime;
                                }
                                // The bonus is the whole seconds left, shifted right by 2 -
                                // difficulty. With 30 s left this gives 7 at difficulty 0, 15 at
                                // difficulty 1 and 30 at difficulty 2.
                                addScore((int) ((timeLimit - (clock - startTime)) / 1000L) >> (2 - difficulty));
                                level++;
                                savePlayerData();
                                // After level 15, a difficulty below 2 rises by one and play
                                // restarts from level 0; at difficulty 2 the level clear screen
                                // follows.
                                if (level >= 15) {
                                    if (difficulty < 2) {
                                        playerData.level = 0;
                                        playerData.difficulty++;
                                        enter(restartScreen);
                                    } else {
                                        enter(levelClearScreen);
                                    }
                                } else {
                                    enter(restartScreen);
                                }
                            }
                            break;
                        case 4:
                            if (soundLevel > 0) {
                                soundPlayer.play();
                            }
                            doorOpen = true;
                            objects.removeElement(sprite);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Touching any moving object costs a life. Progress is saved either way, and
                    // at zero lives the game over screen follows.
                    lives--;
                    if (lives == 0) {
                        savePlayerData();
                        enter(gameOverScreen);
                    } else {
                        savePlayerData();
                        enter(restartScreen);
                    }
                }
            }
        }
    }

    /** Draws the score (with a short rise-count animation) and the clock. */
    void drawHud(Graphics g) {
        int shown;
        int dtChanged = (int) (System.currentTimeMillis() - scoreChangedTime);
        // For 500 ms after addScore, the shown score climbs linearly. For example, with previous
        // 10 and score 12, 250 ms later it shows 10 + 2 * 250 / 500 = 11.
        if (dtChanged < 500) {
            shown = previousScore + ((score - previousScore) * dtChanged / 500);
        } else {
            shown = score;
        }

        // Score: label, then three right-aligned digits.
        digitSprites[11].draw(g, originX, originY);
        int place = 1;
        // Digits are drawn ones first, at originX + 28, + 24 and + 20, so only the last three
        // digits of the score appear.
        for (int i = 0; i < 3; i++) {
            digitSprites[(shown / place) % 10].draw(g, originX + 12 + (4 - i) * 4, originY);
            place *= 10;
        }

        long clockNow = System.currentTimeMillis();
        if (pauseState != 0) {
            clockNow = pausedTime;
        }
        // Remaining time is in tenths of a second. A 60000 ms limit after 12345 ms gives 476,
        // drawn left to right as 4, 7, 6.
        int remaining = (int) ((timeLimit - (clockNow - startTime)) / 100L);
        // Running out of time saves progress and enters the restart screen, without changing lives
        // here.
        if (remaining < 0) {
            savePlayerData();
            enter(restartScreen);
        }
        place = 1;
        digitSprites[10].draw(g, originX + 60, originY);
        for (int j = 0; j < 3; j++) {
            digitSprites[(remaining / place) % 10].draw(g, originX + 76 + (3 - j) * 4, originY);
            place *= 10;
        }
    }

    /** Releasing any key clears fire and all held directions. */
    protected void keyReleased(int keyCode) {
        if (!redraw) {
            return;
        }
        // Any release clears every held flag, so releasing one key also stops another key still
        // held down. The moving flags carry on until the next tile boundary.
        fireHeld = false;
        player1RightHeld = false;
        player1LeftHeld = false;
        player1UpHeld = false;
        player1DownHeld = false;
        spareKeyA = false;
        spareKeyB = false;
    }

    public void addScore(int delta) {
        // Records the old score and the time, so drawHud can animate from them.
        previousScore = score;
        score += delta;
        scoreChangedTime = System.currentTimeMillis();
    }

    /**
     * Loads the current level (map data, sprites, moving objects),
     * resets the movement flags, and starts the game clock.
     */
    public void onStart() {
        // Level, lives, score and difficulty come from the shared PlayerData stored under
        // "playerdata".
        playerData = (PlayerData) getValue("playerdata");
        lives = playerData.lives;
        soundLevel = playerData.soundLevel;
        score = playerData.score;
        level = playerData.level;
        difficulty = playerData.difficulty;
        startScore = score;
        spareTimerA = 0;
        pauseState = 0;
        setParent(loadingScreen);
        timeLimit = levelTimeLimits[difficulty];
        try {
            digitSprites = new Sprite[12];
            Sprite digicons = new Sprite("outfont.mbp");
            int digit = 0;
            do {
                // Digits 0 to 9 are 8-pixel cells across the top of the font image; entries 10 and
                // 11 are the 24-pixel clock and score labels.
                digitSprites[digit] = digicons.crop(digit * 8, 0, 8, 8);
            } while (++digit < 10);
            digitSprites[10] = digicons.crop(80, 0, 24, 8);
            digitSprites[11] = digicons.crop(104, 0, 24, 8);
            short[] tilesetBase;

            // Centres the playfield; on a 128x128 screen, originX is 16 and originY is 32.
            originX = (getWidth() - 96) >> 1;
            originY = ((getHeight() - 64) >> 1);
            tilesetBase = new Sprite("sprites.mbp").getPixels();
            int x = 0;
            int y = 0;
            short[] composed = new short[6144];
            byte style = LevelData.levelStyles[level];
            tiles = LevelData.buildEdgeMap(level, style);
            int clearIndex = 0;
            // Clears the first 384 pixels, the four top rows above the tiles, since tile rows
            // start at y + 4.
            do {
                composed[clearIndex] = 0;
            } while (++clearIndex < 384);
            do {
                x = 0;
                do {
                    // Empty cells (values below 1) use tile 8. Each tile is 8x6 pixels, copied
                    // from a 40-pixel-wide tileset in which tile n starts at row (n - 1) * 6; the
                    // level style selects an 8-pixel column.
                    byte tileId = tiles[y * 12 + x];
                    if (tileId < 1) {
                        tileId = 8;
                    }
                    int line = 0;
                    do {
                        int column = 0;
                        do {
                            composed[(y * 6 + line + 4) * 96 + (x << 3) + column]
                                    = tilesetBase[(line + (tileId - 1) * 6) * 40 + column + (style << 3)];
                        } while (++column < 8);
                    } while (++line < 6);
                } while (++x < 12);
            } while (++y < 10);
            playfieldImage = new Sprite(composed, 96, 64, false);
            tilesetBase = null;
            composed = null;
            System.gc();
            // The map is replaced by the section data; from here on, tiles holds the object codes
            // and the solid cells used for collision.
            tiles = LevelData.loadSection(level);
            Sprite frames = new Sprite("sprites2.mbp");
            player1RightSprite = frames.crop(0, 0, 8, 9);
            player1LeftSprite = frames.crop(0, 9, 8, 9);
            player2LeftSprite = frames.crop(0, 18, 8, 9);
            player2RightSprite = frames.crop(0, 27, 8, 9);
            // Arrow frames: 0 up, 1 left, 2 right, 3 down.
            arrowSprites = new Sprite[4];
            int arrow = 0;
            do {
                // Arrow frames sit in the first column at rows 135, 144, 153 and 162.
                arrowSprites[arrow] = frames.crop(0, (arrow + 15) * 9, 8, 9);
            } while (++arrow < 4);
            // The door starts open and closes only if a key tile is found below.
            doorOpen = true;
            objects = new Vector();
            y = 0;
            do {
                x = 0;
                do {
                    byte type = tiles[y * 12 + x];
                    // Code 2 always spawns an enemy, code 3 only from difficulty 1, and code 10
                    // only at difficulty 2.
                    if (((type == 2)
                                || ((type == 3) && (difficulty > 0)) || ((type == 10) && (difficulty > 1)))) {
                        WanderingSprite enemy = new WanderingSprite(x << 3, y * 6, 50, false, tiles);
                        objects.addElement(enemy);
                        // Variants 0 and 1 use two frames from the first column (rows 36 and 45,
                        // or 54 and 63). Variants 2 to 5 use four frames from a 36-pixel block in
                        // the second column, so drawObjects picks their frames by direction.
                        int variant = randomBelow(6);
                        if ((variant == 0) || (variant == 1)) {
                            enemy.frames[0] = frames.crop(0, (4 + (variant << 1)) * 9, 8, 9);
                            enemy.frames[1] = frames.crop(0, (5 + (variant << 1)) * 9, 8, 9);
                            enemy.directional = 0;
                        } else {
                            enemy.frames[0] = frames.crop(8, (variant - 2) * 36, 8, 9);
                            enemy.frames[1] = frames.crop(8, (variant - 2) * 36 + 9, 8, 9);
                            enemy.frames[2] = frames.crop(8, (variant - 2) * 36 + 18, 8, 9);
                            enemy.frames[3] = frames.crop(8, (variant - 2) * 36 + 27, 8, 9);
                            enemy.directional = 1;
                        }
                        enemy.setHitBox(0, 3, 8, 6);
                    }
                    // Codes 4, 7, 9 and 8 become stationary items of types 1 to 4, and codes 5 and
                    // 6 set the two players' start positions.
                    if ((tiles[y * 12 + x] == 4)) {
                        WanderingSprite pickup = new WanderingSprite(x << 3, y * 6, 50, true, tiles);
                        pickup.itemType = 1;
                        objects.addElement(pickup);
                        int variant = randomBelow(4);
                        pickup.frames[0] = frames.crop(0, (11 + variant) * 9, 8, 9);
                        pickup.setHitBox(0, 3, 8, 6);
                    }
                    if ((tiles[y * 12 + x] == 7)) {
                        WanderingSprite bonus = new WanderingSprite(x << 3, y * 6, 50, true, tiles);
                        bonus.itemType = 2;
                        objects.addElement(bonus);
                        bonus.frames[0] = frames.crop(0, 72, 8, 9);
                        bonus.setHitBox(0, 3, 8, 6);
                    }
                    if ((tiles[y * 12 + x] == 9)) {
                        WanderingSprite goal = new WanderingSprite(x << 3, y * 6, 50, true, tiles);
                        goal.itemType = 3;
                        objects.addElement(goal);
                        goal.frames[0] = frames.crop(0, 81, 8, 9);
                        goal.setHitBox(0, 3, 8, 6);
                    }
                    if (tiles[y * 12 + x] == 8) {
                        doorOpen = false;
                        WanderingSprite key = new WanderingSprite(x << 3, y * 6, 50, true, tiles);
                        key.itemType = 4;
                        objects.addElement(key);
                        key.frames[0] = frames.crop(0, 90, 8, 9);
                        key.setHitBox(0, 3, 8, 6);
                    }
                    if (tiles[y * 12 + x] == 5) {
                        player1X = x << 3;
                        player1Y = y * 6;
                    }
                    if (tiles[y * 12 + x] == 6) {
                        player2X = x << 3;
                        player2Y = y * 6;
                    }
                } while (++x < 12);
            } while (++y < 10);
        } catch (Exception e) {
        }
        // The setup below runs even if loading threw, since the catch above is empty.
        System.gc();
        soundPlayer = new Sound("bonus");
        player1Facing = 0;
        player2Facing = 0;
        lastMoveTime = System.currentTimeMillis();
        // The seed is reset from the clock only after the objects are placed, so this level's
        // enemy variants come from the sequence left by earlier calls.
        randomSeed = System.currentTimeMillis() % 100L;
        player1DownHeld = false;
        player1UpHeld = false;
        player1RightHeld = false;
        player1LeftHeld = false;
        player2MovingDown = false;
        player2MovingUp = false;
        player2MovingRight = false;
        player2MovingLeft = false;
        player1MovingDown = false;
        player1MovingUp = false;
        player1MovingRight = false;
        player1MovingLeft = false;
        spareKeyA = false;
        spareKeyB = false;
        spareHeldA = 0;
        spareHeldB = 0;
        spareHeldC = 0;
        spareHeldD = 0;
        // The clocks start after loading, so load time does not count against the limit.
        startTime = System.currentTimeMillis();
        lastFrameTime = startTime;
        if ((getWidth() > 96) || (getHeight() > 64)) {
            needsClear = 1;
        }
        // Enabling redraw last means paint and key handling begin only after this setup.
        redraw = true;
    }

    /** Draws the attack arrows while fire is held, then both players facing their direction. */
    void drawPlayers(Graphics g) {
        // Positions are offset by the inherited centerX and centerY and moved 2 pixels down.
        int drawP1X = centerX + player1X;
        int drawP1Y = centerY + player1Y + 2;
        int drawP2X = centerX + player2X;
        int drawP2Y = centerY + player2Y + 2;
        // The arrows mark where the fire probe in updateGame hits; the horizontal arrows point
        // opposite ways for the two players.
        if (fireHeld) {
            switch (pressedDirection) {
                case 0:
                    arrowSprites[1].draw(g, drawP1X - 6, drawP1Y);
                    arrowSprites[2].draw(g, drawP2X + 9, drawP2Y);
                    break;
                case 1:
                    arrowSprites[2].draw(g, drawP1X + 9, drawP1Y);
                    arrowSprites[1].draw(g, drawP2X - 6, drawP2Y);
                    break;
                case 2:
                    arrowSprites[0].draw(g, drawP1X, drawP1Y - 7);
                    arrowSprites[0].draw(g, drawP2X, drawP2Y - 7);
                    break;
                case 3:
                    arrowSprites[3].draw(g, drawP1X, drawP1Y + 7);
                    arrowSprites[3].draw(g, drawP2X, drawP2Y + 7);
                    break;
            }
        }
        if (player1Facing == 0) {
            player1RightSprite.draw(g, drawP1X, drawP1Y);
        } else {
            player1LeftSprite.draw(g, drawP1X, drawP1Y);
        }
        // For player 2, facing 0 means left, the reverse of player 1's encoding.
        if (player2Facing == 0) {
            player2LeftSprite.draw(g, drawP2X, drawP2Y);
        } else {
            player2RightSprite.draw(g, drawP2X, drawP2Y);
        }
    }

    /** Persists lives, score and level so a retry resumes here. */
    void savePlayerData() {
        // Difficulty is not written here; the level-completion path in updateGame changes
        // playerData.difficulty directly.
        playerData.lives = lives;
        playerData.score = score;
        playerData.level = level;
    }
}
