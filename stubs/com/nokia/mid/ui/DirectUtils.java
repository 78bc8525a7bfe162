/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectUtils, which no registry serves:
 * written from this game's callers, on MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
    /*
     * A mutable image filled with the colour; MIDP's mutable images are
     * opaque, so the alpha byte is dropped.
     */
    public static Image createImage(int width, int height, int argb)
    {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(argb);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static DirectGraphics getDirectGraphics(Graphics g)
    {
        return new DirectGraphics(g);
    }
}
