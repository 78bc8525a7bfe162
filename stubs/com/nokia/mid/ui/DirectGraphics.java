/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves:
 * written from this game's callers, on MIDP 2.0. Pixels are 16-bit ARGB 4444.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    private Graphics graphics;

    DirectGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    /**
     * manipulation and format are ignored in this stub: pixels are always ARGB 4444 and never
     * turned, unlike Nokia's class, which applies both.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format)
    {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++)
        {
            for (int column = 0; column < width; column++)
            {
                int pixel = pixels[offset + row * scanlength + column];
                int alpha = transparency ? (pixel >> 12 & 0xf) * 0x11 : 0xff;
                argb[row * width + column] = alpha << 24 | (pixel >> 8 & 0xf) * 0x110000 | (pixel >> 4 & 0xf) * 0x1100 | (pixel & 0xf) * 0x11;
            }
        }
        this.graphics.drawRGB(argb, 0, width, x, y, width, height, transparency);
    }

    /*
     * Reads back the pixels of the image that this Graphics draws on: MicroEmulator's
     * DisplayGraphics.getImage(), called by name, since the emulator's MIDlet class
     * loader keeps a copy of that interface of its own.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format)
    {
        int[] argb = new int[width * height];
        try
        {
            Image image = (Image) this.graphics.getClass().getMethod("getImage").invoke(this.graphics);
            image.getRGB(argb, 0, width, x, y, width, height);
        } catch (ReflectiveOperationException exception)
        {
            throw new RuntimeException(exception.toString());
        }
        for (int row = 0; row < height; row++)
        {
            for (int column = 0; column < width; column++)
            {
                int pixel = argb[row * width + column];
                pixels[offset + row * scanlength + column] = (short) (pixel >>> 16 & 0xf000 | pixel >> 12 & 0xf00 | pixel >> 8 & 0xf0 | pixel >> 4 & 0xf);
            }
        }
    }

    /*
     * manipulation: 8192 flips horizontally, 16384 vertically, 90, 180 and 270
     * rotate counter-clockwise after the flip.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation)
    {
        boolean mirror = (manipulation & 8192) != 0;
        int rotation = (manipulation & 0x1fff) % 360;
        if ((manipulation & 16384) != 0)
        {
            // a vertical flip is a horizontal one turned half way round
            mirror = !mirror;
            rotation += 180;
        }
        int[] turns = mirror
            ? new int[] {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT90}
            : new int[] {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90};
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), turns[rotation / 90 % 4], x, y, anchor);
    }
}
