import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
 * Runs the MIDlet hokeypokey on MicroEmulator's headless device, with the
 * emulator's key codes, and waits for what the screens show.
 */
class Phone
{
    /**
     * The key codes MicroEmulator sends for the game keys. STAR is the character code of '*'.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int STAR = 42;

    static hokeypokey start()
    {
        // the system class loader lets the tests read the game's own objects
        Headless.main(new String[] {"--usesystemclassloader", "hokeypokey"});
        hokeypokey game = (hokeypokey) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> shows(game.splashScreen));
        return game;
    }

    /* Starts the game and skips the splash, as a player does. */
    static hokeypokey startAtMenu()
    {
        hokeypokey game = start();
        waitFor(() -> game.splashScreen.fadeState == 0);
        press(FIRE);
        waitFor(() -> shows(game.menu));
        return game;
    }

    static void stop(hokeypokey game)
    {
        // A limit of 0 makes inTime false, so the run loop ends and calls notifyDestroyed.
        game.setTimeLimit(0);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /* The screen is on the display and started. */
    static boolean shows(app.ui.BaseScreen screen)
    {
        // The null checks cover the moments with no MIDlet. redraw keeps a screen that is current
        // but not yet started from counting.
        return MIDletBridge.getMIDletAccess() != null && display() != null && display().getCurrent() == screen && screen.redraw;
    }

    static void press(int key)
    {
        display().keyPressed(key);
        // Released at once; a held key needs GameJobsTest.hold.
        display().keyReleased(key);
        settle();
    }

    /* Waits until the display's event queue has handled all that went before. */
    static void settle()
    {
        boolean[] done = new boolean[1];
        // callSerially runs this only after the events queued before it.
        display().getDisplay().callSerially(() -> done[0] = true);
        waitFor(() -> done[0]);
    }

    static void select(MenuScreen menu, int index)
    {
        // Only moves down. An index above the current one gets FIRE on the current entry.
        while (menu.selectedIndex < index)
            press(DOWN);
        press(FIRE);
    }

    static void waitFor(BooleanSupplier condition)
    {
        // Fifteen seconds, then the test fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        } catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
