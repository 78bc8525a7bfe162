package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet that runs the screens: the current one is shown, started and
 * repainted every frame until it enters or leaves; then its parent takes
 * over. A screen without a parent ends the MIDlet.
 */
public abstract class GameApp extends MIDlet implements Runnable
{
    /**
     * Milliseconds slept after each paint, so a frame lasts at least this long.
     */
    private static final int FRAME_TIME = 25;
    protected String appName;
    private BaseScreen screen;
    private long timeLimit = -1L;
    private long startTime;
    private boolean started;

    public abstract void startGame();

    public void setScreen(BaseScreen screen)
    {
        this.screen = screen;
    }

    /*
     * -1: no limit; otherwise the MIDlet ends once that many milliseconds have passed.
     */
    public void setTimeLimit(long timeLimit)
    {
        this.timeLimit = timeLimit;
    }

    public void startApp()
    {
        // A resumed MIDlet gets startApp again; this keeps it from starting a second game and loop
        // thread.
        if (this.started)
            return;
        this.started = true;
        this.startTime = System.currentTimeMillis();
        startGame();
        new Thread(this).start();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void run()
    {
        Display display = Display.getDisplay(this);
        while (this.screen != null && inTime())
        {
            // Set again on every entry, so a screen that left earlier can be shown again.
            this.screen.setActive(true);
            display.setCurrent(this.screen);
            this.screen.onStart();
            while (this.screen.isActive() && inTime())
            {
                this.screen.repaint();
                this.screen.serviceRepaints();
                try
                {
                    Thread.sleep(FRAME_TIME);
                } catch (InterruptedException e)
                {
                }
            }
            // A null parent ends the outer loop as well.
            this.screen = this.screen.getParent();
        }
        notifyDestroyed();
    }

    private boolean inTime()
    {
        // With a limit of 0 this is false at once, which ends both loops within a frame.
        return this.timeLimit < 0 || System.currentTimeMillis() - this.startTime < this.timeLimit;
    }
}
