package app.ui;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*
 * A packaged sound (name.wav) played through MMAPI. Nothing here throws to
 * the screen that plays it: a phone without sound just stays silent.
 */
public class Sound
{
    private static int volume = 100;
    private Player player;

    /*
     * The range of the volume levels; sounds play at the top of it.
     */
    public static void setVolumeRange(int lowest, int highest)
    {
        // lowest is ignored. Only sounds made after this call take the new level, since the
        // constructor reads it.
        volume = highest;
    }

    public Sound(String name)
    {
        try
        {
            // A missing file gives a null stream, and createPlayer then throws. The catch below
            // leaves player null.
            this.player = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".wav"), "audio/x-wav");
            this.player.realize();
            VolumeControl control = (VolumeControl) this.player.getControl("VolumeControl");
            // Not every device offers a volume control.
            if (control != null)
                control.setLevel(volume);
        } catch (Exception exception)
        {
            System.out.println("sound " + name + ": " + exception.toString());
        }
    }

    public void play()
    {
        try
        {
            // Rewinds so a sound played again starts over. If player is null, the exception is
            // swallowed and nothing plays.
            this.player.setMediaTime(0);
            this.player.start();
        } catch (Exception exception)
        {
        }
    }

    public void stop()
    {
        try
        {
            this.player.stop();
        } catch (Exception exception)
        {
        }
    }

    public void close()
    {
        try
        {
            this.player.close();
        } catch (Exception exception)
        {
        }
    }
}
