/*
 * Tests how TextScreen cycles name-entry letters and fades a picture in from black, after starting
 * a phone that the screens need.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextScreenTest
{
    static hokeypokey game;

    @BeforeClass
    public static void startPhone()
    {
        game = Phone.start(); // a screen needs the phone's display
    }

    @AfterClass
    public static void stopPhone()
    {
        Phone.stop(game);
    }

    /**
     * Sets the current letter, applies one game action and returns the first name byte that
     * results.
     */
    static char after(TextScreen entry, char letter, int gameAction)
    {
        entry.currentChar = letter;
        entry.changeCharacter(gameAction);
        return (char) entry.nameChars[0];
    }

    @Test
    public void nameLettersWrapThroughLettersSpaceAndDigits()
    {
        TextScreen entry = new TextScreen();
        entry.nameChars = new byte[1];
        // UP runs a to z, then 0 to 9, then space, and wraps back to a; DOWN runs the same cycle
        // backwards.
        assertEquals('0', after(entry, 'z', Canvas.UP));
        assertEquals(' ', after(entry, '9', Canvas.UP));
        assertEquals('a', after(entry, ' ', Canvas.UP));
        assertEquals(' ', after(entry, 'a', Canvas.DOWN));
        assertEquals('9', after(entry, ' ', Canvas.DOWN));
        assertEquals('z', after(entry, '0', Canvas.DOWN));
    }

    @Test
    public void theFadeRunsFromBlackToThePicture()
    {
        short[] picture = new short[6144];
        java.util.Arrays.fill(picture, (short) 0x0a3c);
        short[] faded = new short[6144];
        TextScreen.fadeBuffer(faded, picture, 0);
        // Level 0 leaves only full alpha, 0xf000.
        assertEquals((short) 0xf000, faded[0]);
        TextScreen.fadeBuffer(faded, picture, 15);
        // Level 15 gives the picture with alpha 0xf.
        assertEquals((short) 0xfa3c, faded[6143]);
        TextScreen.fadeBuffer(faded, picture, 8); // each channel darker by 7, none below 0
        // Red, green and blue 0xa, 0x3 and 0xc become 3, 0 and 5.
        assertEquals((short) 0xf305, faded[3000]);
    }
}
