/*
 * Checks Sprite.decodePixels: indices packed high bits first at 2, 4 or 8 bits a pixel, looked up
 * in the palette, with a set mask bit giving full alpha.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SpriteTest
{
    @Test
    public void pixelsDecodeThroughThePaletteAndTheMaskSetsAlpha()
    {
        short[] palette = new short[256];
        for (int n = 0; n < 256; n++)
            palette[n] = (short) (n * 3);
        Sprite sprite = new Sprite((javax.microedition.lcdui.Image) null);
        // 0x1b at 2 bits is 0, 1, 2, 3, so 0, 3, 6, 9.
        assertArrayEquals(new short[] {0, 3, 6, 9}, sprite.decodePixels(new byte[] {0x1b}, 0, null, 0, 4, palette, 2, false));
        // 0xf1 at 4 bits is 15 and 1, so 45 and 3.
        assertArrayEquals(new short[] {45, 3}, sprite.decodePixels(new byte[] {(byte) 0xf1}, 0, null, 0, 2, palette, 4, false));
        short[] masked = sprite.decodePixels(new byte[] {(byte) 200, 0, 0, 0, 0, 0, 0, 0}, 0, new byte[] {(byte) 0xa0}, 0, 8, palette, 8, true);
        // Mask 0xa0 sets alpha on pixels 0 and 2; 200 maps to 600.
        assertArrayEquals(new short[] {(short) (0xf000 | 600), 0, (short) 0xf000, 0, 0, 0, 0, 0}, masked);
    }
}
