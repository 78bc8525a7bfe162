/*
 * Plays the game end to end, one test per player job: each test starts the MIDlet through Phone,
 * steers it with key presses and waits until a given screen is shown and started. Fields of the
 * screens and settings are read and sometimes written directly, to place players, freeze or move
 * enemies, or set lives, score and level, so a test reaches a case without playing up to it. The
 * @After hook stops whatever game the test left running, so each test begins from a fresh start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/*
 * One test a job, each through the MIDlet hokeypokey on MicroEmulator's
 * headless device, driven by its keys.
 */
public class GameJobsTest
{
    hokeypokey game;

    @After
    public void stopGame()
    {
        // Phone.stop sets a time limit of zero, so the MIDlet's run loop leaves its inTime check
        // and ends, and then waits until the emulator's current MIDlet is another.
        Phone.stop(this.game);
    }

    @Test
    public void splashGivesWayToTheMenuOrEndsEarlyOnAKey()
    {
        this.game = Phone.start();
        TextScreen splash = this.game.splashScreen;
        Phone.press(Phone.FIRE); // while it fades in, a key is not taken
        // Phone.press settles the display's event queue, so this state is the one after the key
        // was handled.
        assertEquals(1, splash.fadeState);
        Phone.waitFor(() -> splash.fadeState == 0);
        assertEquals(15, splash.fadeLevel);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.menu));
        // Ended by the key, the splash's elapsed time stays under 4096.
        assertTrue(splash.elapsedTime < 4096);
        Phone.stop(this.game);

        // A second start with no key pressed reaches the menu only after the splash's elapsed time
        // has passed 4096.
        this.game = Phone.start();
        Phone.waitFor(() -> Phone.shows(this.game.menu));
        assertTrue(this.game.splashScreen.elapsedTime > 4096);
    }

    @Test
    public void mainMenuStaysWithinItsEntriesAndOpensEach()
    {
        this.game = Phone.startAtMenu();
        MenuScreen menu = this.game.menu;
        // UP on the first entry stays at index 0: the menu does not wrap.
        Phone.press(Phone.UP);
        assertEquals(0, menu.selectedIndex);
        for (int step = 0; step < 6; step++)
            Phone.press(Phone.DOWN);
        // Six DOWN presses stop at the last of the five entries.
        assertEquals(4, menu.selectedIndex);
        Phone.press(Phone.UP);
        assertEquals(3, menu.selectedIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.creditsScreen));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(menu));
        // Phone.select only presses DOWN before FIRE, so reaching entry 2 here needs the selection
        // to be at index 2 or lower once the menu shows again.
        Phone.select(menu, 2);
        Phone.waitFor(() -> Phone.shows(this.game.optionsMenu));
        // Entry 4 of the options menu leads back to the main menu.
        Phone.select(this.game.optionsMenu, 4);
        Phone.waitFor(() -> Phone.shows(menu));
        Phone.select(menu, 1);
        Phone.waitFor(() -> Phone.shows(this.game.helpScreen));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(() -> Phone.shows(menu));
        newGame();
        enterMaze();
        // STAR in the maze quits to the main menu.
        Phone.press(Phone.STAR);
        Phone.waitFor(() -> Phone.shows(menu));
        // Entry 4 of the main menu ends the MIDlet, so the emulator's current MIDlet changes.
        Phone.select(menu, 4);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != this.game);
    }

    @Test
    public void playersMoveAsMirrorImagesThroughALevel()
    {
        this.game = Phone.startAtMenu();
        PlayerData settings = this.game.settings;
        MazeGameScreen maze = this.game.mazeScreen;
        newGame();
        assertEquals(3, settings.lives);
        assertEquals(0, settings.level);
        settings.level = 10; // the level with an extra life and a key
        enterMaze();
        // With a move delay of Integer.MAX_VALUE the enemies keep still and cannot block or touch
        // the players.
        freezeEnemies(maze);
        assertFalse(maze.doorOpen);

        // right: player one goes right, player two left, each until a wall
        hold(Phone.RIGHT, () -> maze.player1X == 40 && maze.player2X == 56);
        // After a pause both positions are unchanged, so each stopped at a wall and the condition
        // did not just catch them passing.
        Phone.sleep(100);
        assertEquals(40, maze.player1X);
        assertEquals(56, maze.player2X);
        // UP moves both players the same way; only left and right are mirrored.
        hold(Phone.UP, () -> maze.player1Y == 42 && maze.player2Y == 42);
        hold(Phone.LEFT, () -> maze.player1X == 8 && maze.player2X == 88);
        assertEquals(2, maze.score); // player two took the item on the way

        place(maze, 56, 12, 88, 42);
        hold(Phone.DOWN, () -> maze.player1Y == 18);
        // Walking down onto the extra life raises the lives from 3 to 4.
        assertEquals(4, maze.lives);

        // both meet on the exit, but the door is shut
        place(maze, 40, 0, 56, 0);
        hold(Phone.RIGHT, () -> maze.player1X == 88 && maze.player2X == 0);
        // Still level 10 and still the maze: a shut door keeps the players in.
        assertEquals(10, maze.level);
        assertTrue(Phone.shows(maze));

        place(maze, 24, 0, 0, 0);
        // Player one steps down onto the key, which opens the door.
        hold(Phone.DOWN, () -> maze.player1Y == 6);
        assertTrue(maze.doorOpen);
        place(maze, 40, 0, 56, 0);
        // With the door open, meeting on the exit ends the level: the intro of level 11 follows,
        // the lives are kept and the score has grown past the item's 2.
        hold(Phone.RIGHT, () -> Phone.shows(this.game.getReadyScreen));
        assertEquals(11, settings.level);
        assertEquals(4, settings.lives);
        assertTrue(settings.score > 2);

        enterMaze();
        touchEnemy(maze);
        Phone.waitFor(() -> Phone.shows(this.game.getReadyScreen));
        // Touching an enemy costs one life, 4 down to 3, and goes back to the level intro.
        assertEquals(3, settings.lives);

        enterMaze();
        Phone.press(Phone.STAR);
        Phone.waitFor(() -> Phone.shows(this.game.menu));
        // Quitting with STAR leaves level and lives in the settings.
        assertEquals(11, settings.level);
        assertEquals(3, settings.lives);
    }

    @Test
    public void gameOverTakesAHighScoreToTheTableAndTheRecordStore()
    {
        this.game = Phone.startAtMenu();
        PlayerData settings = this.game.settings;
        newGame();
        settings.lives = 1;
        settings.score = 450;
        enterMaze();
        // Losing the last life with 450 points leads to the name entry, since 450 beats a score in
        // the table.
        touchEnemy(this.game.mazeScreen);
        TextScreen entry = this.game.nameEntryScreen;
        Phone.waitFor(() -> Phone.shows(entry));

        Phone.press(Phone.LEFT); // already at the first letter
        // The request goes back to 0 once the screen has handled the key.
        Phone.waitFor(() -> entry.moveLeftRequest == 0);
        assertEquals(0, entry.charIndex);
        Phone.press(Phone.UP);
        // UP changes the first letter to 'b'; the saved name bbcde shows that the other four
        // letters keep their starting c, d and e after it.
        assertEquals('b', entry.nameChars[0]);
        for (int letter = 1; letter < 5; letter++)
        {
            int next = letter;
            // Each FIRE moves to the next letter; four presses reach the fifth, index 4.
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> entry.charIndex == next);
        }
        // the cursor stands under the letter being changed, inside the play area
        int[] screen = screenOf(entry);
        // The cursor row lies 28 pixels below the text, and letter n starts 30 + 8n pixels right
        // of centerX: the fifth letter at 62 is yellow and the fourth at 54 is not.
        int cursorY = entry.centerY + entry.textY + 28;
        assertEquals(0xffff00, screen[cursorY * entry.getWidth() + entry.centerX + 30 + 4 * 8] & 0xffffff);
        assertFalse((screen[cursorY * entry.getWidth() + entry.centerX + 30 + 3 * 8] & 0xffffff) == 0xffff00);
        // FIRE on the last letter ends the entry and shows the table.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.highScoreScreen));
        // 450 goes in at index 1 under 500 and pushes 400 down to index 2.
        assertEquals("bbcde", this.game.highScores.names[1]);
        assertEquals(450, this.game.highScores.scores[1]);
        assertEquals(400, this.game.highScores.scores[2]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.optionsMenu));

        // read back as the game reads it when it starts
        HighScores stored = new HighScores();
        // A fresh table with the game's defaults, then loaded from the store named hokeypokey,
        // must give back the saved row.
        stored.initScores(5, 500, 100);
        stored.loadScores("hokeypokey");
        assertEquals("bbcde", stored.names[1]);
        assertEquals(450, stored.scores[1]);

        // a score that does not beat the table goes straight to the menu
        Phone.select(this.game.optionsMenu, 4);
        Phone.waitFor(() -> Phone.shows(this.game.menu));
        newGame();
        settings.lives = 1;
        enterMaze();
        touchEnemy(this.game.mazeScreen);
        // A new game without a set score loses its last life; the test expects that score to beat
        // no entry, so the menu follows with no name entry.
        Phone.waitFor(() -> Phone.shows(this.game.menu));
    }

    @Test
    public void lastLevelOnTheHardestDifficultyIsWon()
    {
        this.game = Phone.startAtMenu();
        PlayerData settings = this.game.settings;
        newGame();
        settings.difficulty = 1;
        // Level 14 is the last section LevelData holds.
        settings.level = 14;
        enterMaze();
        // Both players stand at x 48 on the top row; holding DOWN finishes the level.
        place(this.game.mazeScreen, 48, 0, 48, 0);
        hold(Phone.DOWN, () -> Phone.shows(this.game.getReadyScreen));
        // not yet the hardest difficulty: on to it, from the first level
        assertEquals(2, settings.difficulty);
        assertEquals(0, settings.level);

        settings.level = 14;
        enterMaze();
        place(this.game.mazeScreen, 48, 0, 48, 0);
        // At difficulty 2 the same finish shows the well-done screen, and FIRE then leads to the
        // name entry.
        hold(Phone.DOWN, () -> Phone.shows(this.game.wellDoneScreen));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.nameEntryScreen));
    }

    @Test
    public void helpPagesTurnOnEachKeyAndEndAfterTheLast()
    {
        this.game = Phone.startAtMenu();
        TextScreen help = this.game.helpScreen;
        Phone.select(this.game.menu, 1);
        Phone.waitFor(() -> Phone.shows(help));
        // The help text splits into two pages.
        assertEquals(2, help.pageCount);
        // The first page has text on the 8 rows from y 56.
        assertTrue(hasText(help.textImage.getPixels(), 56));
        Phone.press(Phone.FIRE);
        // The request goes back to 0 once the page has turned.
        Phone.waitFor(() -> help.advanceRequest == 0);
        assertEquals(1, help.pageIndex);
        assertTrue(hasText(help.textImage.getPixels(), 40));
        assertFalse(hasText(help.textImage.getPixels(), 56)); // the last page is shorter
        Phone.press(Phone.FIRE);
        // FIRE on the last page ends the help and returns to the menu.
        Phone.waitFor(() -> Phone.shows(this.game.menu));

        Phone.select(this.game.menu, 1);
        Phone.waitFor(() -> Phone.shows(help));
        Phone.press(Phone.STAR); // leaves at once
        Phone.waitFor(() -> Phone.shows(this.game.menu));
    }

    @Test
    public void optionsToggleShowTheTableAndGoBack()
    {
        this.game = Phone.startAtMenu();
        PlayerData settings = this.game.settings;
        MenuScreen options = this.game.optionsMenu;
        Phone.select(this.game.menu, 2);
        Phone.waitFor(() -> Phone.shows(options));
        Phone.press(Phone.FIRE);
        // Each FIRE on the first entry flips soundLevel, here to 0 and back to 1.
        assertEquals(0, settings.soundLevel);
        Phone.press(Phone.FIRE);
        assertEquals(1, settings.soundLevel);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The second entry flips secondToggle the same way.
        assertEquals(0, settings.secondToggle);
        Phone.press(Phone.FIRE);
        assertEquals(1, settings.secondToggle);

        // upload without a game id: only the message
        Phone.select(options, 3);
        assertEquals(1, options.showMessage);
        Phone.press(Phone.UP);
        // After UP the message is gone, and FIRE then opens the high-score table.
        assertEquals(0, options.showMessage);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.highScoreScreen));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(options));
        Phone.select(options, 4);
        Phone.waitFor(() -> Phone.shows(this.game.menu));
    }

    @Test
    public void creditsAnimateAndCloseOnFireOrASoftKey()
    {
        this.game = Phone.startAtMenu();
        TextScreen credits = this.game.creditsScreen;
        Phone.select(this.game.menu, 3);
        Phone.waitFor(() -> Phone.shows(credits));
        // The wait passes once the credits have scrolled under an offset of 32.
        Phone.waitFor(() -> credits.scrollOffset < 32);
        Phone.press(Phone.UP);
        Phone.sleep(100);
        // UP leaves the credits shown; only FIRE or a soft key closes them.
        assertTrue(Phone.shows(credits));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.menu));
        Phone.select(this.game.menu, 3);
        Phone.waitFor(() -> Phone.shows(credits));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(() -> Phone.shows(this.game.menu));
    }

    /* From the main menu to the level intro of a new game. */
    void newGame()
    {
        Phone.select(this.game.menu, 0);
        Phone.waitFor(() -> Phone.shows(this.game.getReadyScreen));
    }

    /* From the level intro into the maze. */
    void enterMaze()
    {
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.shows(this.game.mazeScreen));
    }

    /* Holds a direction until the condition holds, then lets go. */
    static void hold(int key, java.util.function.BooleanSupplier until)
    {
        // The key stays pressed until the condition holds, so the game sees it as held; settle
        // makes sure the press is handled before the wait starts.
        Phone.display().keyPressed(key);
        Phone.settle();
        Phone.waitFor(until);
        Phone.display().keyReleased(key);
    }

    /* Puts the players down, each on a free cell. */
    static void place(MazeGameScreen maze, int x1, int y1, int x2, int y2)
    {
        maze.player1Y = y1;
        maze.player1X = x1;
        maze.player2Y = y2;
        maze.player2X = x2;
    }

    static void freezeEnemies(MazeGameScreen maze)
    {
        // Every object is cast to WanderingSprite, so the test expects the maze's objects to be
        // only those.
        for (int i = 0; i < maze.objects.size(); i++)
            ((WanderingSprite) maze.objects.elementAt(i)).moveDelay = Integer.MAX_VALUE;
    }

    /* Moves the first enemy onto player one. */
    static void touchEnemy(MazeGameScreen maze)
    {
        for (int i = 0; i < maze.objects.size(); i++)
        {
            WanderingSprite sprite = (WanderingSprite) maze.objects.elementAt(i);
            // Stationary sprites are passed over; the first one that moves is put on player one.
            if (!sprite.stationary)
            {
                sprite.posY = maze.player1Y;
                sprite.posX = maze.player1X;
                return;
            }
        }
    }

    /* The screen's pixels as it paints them. */
    static int[] screenOf(TextScreen screen)
    {
        // Paints onto an offscreen image of the screen's size and reads it back row by row, so
        // pixel (x, y) is at y * width + x.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        image.getRGB(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        return pixels;
    }

    /* Whether the 8 rows of text from y on hold any of the font's white. */
    static boolean hasText(short[] pixels, int y)
    {
        // Rows are 96 pixels wide, so rows y to y + 7 run from y * 96 up to (y + 8) * 96; white in
        // 16-bit ARGB 4444 is 0xffff.
        for (int i = y * 96; i < (y + 8) * 96; i++)
            if (pixels[i] == (short) 0xffff)
                return true;
        return false;
    }
}
