/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no registry serves:
 * written from this game's callers, on MIDP 2.0. A Canvas in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Unlike Nokia's FullCanvas, which throws on addCommand, this stub allows commands.
 */
public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        super();
        setFullScreenMode(true);
    }
}
