/*
 * Full-screen canvas used as a base for screens: it works out a drawing area of at most 96x64
 * centred on the display, keeps a link to a parent screen and an active flag, and stores named
 * values in two parallel vectors. Values go in through putValue or putInt and come back out
 * through getValue or getInt by key matching; clear drops both vectors at once. The drawing,
 * command, reset, onStart and update methods have empty bodies here.
 */
package app.ui;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends FullCanvas implements CommandListener
{
    /**
     * Parent link, set by the two-argument constructor, setParent or enter.
     */
    private BaseScreen parent;
    private String title;
    private boolean active;
    /**
     * Parallel to keys: the key at index i names the value at index i. Both vectors are created
     * lazily by the put methods and set back to null by clear.
     */
    private Vector values;
    private Vector keys;
    
    /*
     * Offsets that centre a 96x64 area on the screen.
     */
    public int centerX = (getWidth() - 96) >> 1;
    
    /**
     * Field initializers run after the FullCanvas constructor, so getHeight is already valid here;
     * a height of 80 gives (80 - 64) >> 1 = 8.
     */
    public int centerY = (getHeight() - 64) >> 1;
    
    /*
     * Bounds of the 96x64 area, clipped to the screen size.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    
    public boolean redraw = false;
    
    private static final Command EXIT_COMMAND = new Command("Exit", Command.OK, 0);
    private static final Command OPTIONS_COMMAND = new Command("Options", Command.ITEM, 1);
    
    public void reset()
    {
    }
    
    /**
     * Appends without looking for an existing key, so putting the same key twice stores two
     * entries, and lookups then return the later one.
     */
    public void putValue(String key, Object object)
    {
        if (this.values == null)
            this.values = new Vector();
        if (this.keys == null)
            this.keys = new Vector();
        this.values.addElement(object);
        this.keys.addElement(key);
    }
    
    public void putInt(String key, int value)
    {
        if (this.values == null)
            this.values = new Vector();
        if (this.keys == null)
            this.keys = new Vector();
        this.values.addElement(new Integer(value));
        this.keys.addElement(key);
    }
    
    /**
     * Stores the given screen as this screen's parent, then calls reset and marks this screen
     * inactive.
     */
    public void enter(BaseScreen nextScreen)
    {
      this.parent = nextScreen;
      this.reset();
      this.active = false;
    }

    public void leave()
    {
      this.reset();
      this.active = false;
    }

    
    
    public BaseScreen(String title)
    {
        super();
        
        // A width of 128 gives x = 16 and width 96, while a width of 84 gives x = 0 and width 84,
        // so the area never extends past the screen.
        if(getWidth() > 96)
        {
            this.x = this.centerX;
            this.width = 96;
        }
        else
        {
            this.x = 0;
            this.width = this.getWidth();
        }
        
        if(getHeight() > 64)
        {
            this.y = this.centerY;
            this.height = 64;
        }
        else
        {
            this.y = 0;
            this.height = this.getHeight();
        }
    
        this.title = title;
        // Only the constructor sets active to true; enter and leave clear it.
        this.active = true;
    }
    
    public BaseScreen(String title, BaseScreen parent)
    {
        this(title);
        this.parent = parent;
    }
    
    public void paint(Graphics g)
    {
        
    }
    
   
    public void setParent(BaseScreen parentScreen)
    {
        this.parent = parentScreen;
    }

    protected BaseScreen getParent()
    {
      return this.parent;
    }
    
    public Object getValue(String key)
    {
        if (values == null)
            return null;
        // Scans every key and keeps the last match, so the most recently put value for a repeated
        // key wins. Returns null when nothing has been stored or the key is absent.
        int index = -1;
        for (int i = 0; i < keys.size(); i++)
        {
            String storedKey = (String) keys.elementAt(i);
            if (storedKey.equals(key))
                index = i;
        }
        if (index == -1)
            return null;
        return values.elementAt(index);
    }
    
    public void onStart()
    {
    }
    
    public void clear()
    {
        values = null;
        keys = null;
    }
    
    public void commandAction(Command command, Displayable displayable)
    {

    }
    
    public String getScreenTitle()
    {
        return title;
    }
    
    public void update()
    {

    }
    
    public int getInt(String key)
    {
        // Returns 0 when nothing has been stored at all but -1 when the key is absent. The value
        // must be an Integer, as putInt stores it, or the cast fails.
        if (values == null)
            return 0;
        int index = -1;
        for (int i = 0; i < keys.size(); i++)
        {
            String storedKey = (String) keys.elementAt(i);
            if (storedKey.equals(key))
                index = i;
        }
        if (index == -1)
            return -1;
        return ((Integer) values.elementAt(index)).intValue();
    }
    
    protected void setActive(boolean active)
    {
      this.active = active;
    }
    protected boolean isActive()
    {
      return this.active;
    }
}
