/*
 * Checks the text data loader on the packaged language file and on a long file, and the font's
 * copying of one glyph into a pixel buffer, with a phone started once for the class.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TextDataTest
{
    static hokeypokey game;

    @BeforeClass
    public static void startPhone()
    {
        game = Phone.start(); // the font's image needs the phone's display
    }

    @AfterClass
    public static void stopPhone()
    {
        Phone.stop(game);
    }

    @Test
    public void languageDatHoldsTheScreensStringsAndTheHelp()
    {
        PlayerData data = new PlayerData();
        data.load("language.dat");
        assertEquals(22, data.stringCount);
        assertEquals(14, data.helpLineCount);
        assertEquals(36, data.soundToggleX);
        assertEquals("get ready", data.strings[0]);
        assertEquals("enter your name", data.strings[7]);
        assertEquals("beat the clock!", data.strings[21]);
    }

    @Test
    public void moreThan127EntriesAndAnEntryOf127CharactersLoad()
    {
        PlayerData data = new PlayerData();
        data.load("long.dat");
        // 130 entries pass 127, the largest signed byte, and so does an entry 127 characters long.
        assertEquals(130, data.stringCount);
        assertEquals(127, data.strings[0].length());
        assertEquals("b", data.strings[1]);
        assertEquals("z", data.strings[129]);
    }

    @Test
    public void aGlyphLandsWhereItShouldAndAnUnknownOneTakesTheFirst()
    {
        FontRenderer font = new FontRenderer();
        // Each font pixel holds its own index, so every copied value names its source; the font
        // rows are 184 pixels wide.
        font.fontPixels = new short[184 * 8];
        for (int i = 0; i < font.fontPixels.length; i++)
            font.fontPixels[i] = (short) i;
        short[] pixels = new short[20 * 10];
        font.blitChar(pixels, 5, 2, 20, 'c');
        // 'c' copies a 4-pixel-wide, 8-row glyph from font column 8: (5,2) gets 8, (8,2) gets 11,
        // (8,9) gets 7 * 184 + 11 and column 9 stays 0.
        assertEquals(8, pixels[2 * 20 + 5]);
        assertEquals(11, pixels[2 * 20 + 8]);
        assertEquals(7 * 184 + 11, pixels[9 * 20 + 8]);
        assertEquals(0, pixels[2 * 20 + 9]);
        font.blitChar(pixels, 0, 0, 20, '#');
        // An unknown character takes the first glyph: (3,1) gets 184 + 3.
        assertEquals(184 + 3, pixels[20 + 3]);
    }
}
