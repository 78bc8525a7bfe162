/*
 * Moves a sprite pixel by pixel through a maze stored as a byte array with 12 cells per row, each
 * cell 8 pixels wide and 6 high, where a byte of 1 is a wall. The constructor picks a first open
 * heading from the start position. update is called repeatedly with the same maze and advances one
 * pixel once moveDelay milliseconds have passed. It keeps going while the heading is open, may
 * turn into a side passage at cell corners, and picks a new heading when blocked, using
 * MazeGameScreen.randomBelow for these choices. collidesWith and overlapsRect test the hit box,
 * offset from the position, against another sprite or a rectangle.
 */
import app.ui.Sprite;

public class WanderingSprite
{
  public int posX;
  public int posY;
  public int dirX;
  public int dirY;
  boolean canDown;
  boolean canUp;
  boolean canLeft;
  boolean canRight;
  /**
   * Time of the last step; update moves only when more than moveDelay milliseconds have passed
   * since it.
   */
  long lastMoveTime;
  int moveDelay;
  byte itemType;
  /**
   * Hit box offset from posX/posY and its size, set by setHitBox and used by both overlap tests.
   */
  int hitX;
  int hitY;
  int hitWidth;
  int hitHeight;
  int directional;
  public Sprite[] frames;
  public boolean stationary;
  
  public WanderingSprite(int posX, int posY, int moveDelay, boolean stationary, byte[] maze)
  {
    this.itemType = 0;
    this.posX = posX;
    this.posY = posY;
    this.moveDelay = moveDelay;
    this.stationary = stationary;
    this.frames = new Sprite[4];
    // Each probe reads the cell just beyond one edge: column (posX + 8) >> 3 for the right, (posX
    // - 1) >> 3 for the left, and rows (posY - 1) / 6 and (posY + 6) / 6 for up and down. For
    // example, posX 16, posY 12 probes index (24 >> 3) + 2 * 12 = 27 to the right.
    boolean canExitRight = true;
    boolean canExitLeft = true;
    boolean canExitUp = true;
    boolean canExitDown = true;
    // the maze has 12 cells per row, each 8 pixels wide and 6 pixels high
    if (posX < 88)
    {
      if (maze[(posX + 8 >> 3) + posY / 6 * 12] == 1) {
        canExitRight = false;
      }
    }
    else {
      // posX 88 starts the last of 12 columns (12 * 8 = 96), so anything further right counts as a
      // wall without reading the maze.
      canExitRight = false;
    }
    if (posX > 0)
    {
      if (maze[(posX - 1 >> 3) + posY / 6 * 12] == 1) {
        canExitLeft = false;
      }
    }
    else {
      canExitLeft = false;
    }
    if (posY > 0)
    {
      if (maze[(posX >> 3) + (posY - 1) / 6 * 12] == 1) {
        canExitUp = false;
      }
    }
    else {
      canExitUp = false;
    }
    // 54 = 9 * 6 is the top of row 9, so from there down counts as a wall and the probes never
    // read past that row.
    if (posY < 54)
    {
      if (maze[(posX >> 3) + (posY + 6) / 6 * 12] == 1) {
        canExitDown = false;
      }
    }
    else {
      canExitDown = false;
    }
    // Later checks overwrite earlier ones, so up wins over down, down over left and left over
    // right; with right and down both open the sprite starts downward, and with none open dirX and
    // dirY stay 0.
    if (canExitRight)
    {
      this.dirX = 1;
      this.dirY = 0;
    }
    if (canExitLeft)
    {
      this.dirX = -1;
      this.dirY = 0;
    }
    if (canExitDown)
    {
      this.dirX = 0;
      this.dirY = 1;
    }
    if (canExitUp)
    {
      this.dirX = 0;
      this.dirY = -1;
    }
    // The delay counts from construction, so the first step waits a full moveDelay.
    this.lastMoveTime = System.currentTimeMillis();
  }
  
  public boolean collidesWith(WanderingSprite other)
  {
    // A null other never collides.
    if (other == null) {
      return false;
    }
    // The overlap test uses strict comparisons, so boxes that only touch do not collide: a box at
    // x 0 with width 8 and one at x 8 give 8 < 8, which is false, so they are apart.
    boolean apartX = !((this.posX + this.hitX < other.posX + other.hitX + other.hitWidth) && (other.posX + other.hitX < this.posX + this.hitX + this.hitWidth));
    boolean apartY = !((this.posY + this.hitY < other.posY + other.hitY + other.hitHeight) && (other.posY + other.hitY < this.posY + this.hitY + this.hitHeight));
    return (!apartX) && (!apartY);
  }
  
  public boolean overlapsRect(int x, int y, int width, int height)
  {
    // The same strict test, against a plain rectangle in the same pixel coordinates.
    boolean apartX = !((x < this.posX + this.hitX + this.hitWidth) && (this.posX + this.hitX < x + width));
    boolean apartY = !((y < this.posY + this.hitY + this.hitHeight) && (this.posY + this.hitY < y + height));
    return (!apartX) && (!apartY);
  }
  
  public void setHitBox(int x, int y, int width, int height)
  {
    this.hitX = x;
    this.hitY = y;
    this.hitWidth = width;
    this.hitHeight = height;
  }
  
  public void update(byte[] maze)
  {
    // Stationary sprites still refresh lastMoveTime but never move, and their can flags keep their
    // old values.
    if (System.currentTimeMillis() - this.lastMoveTime > this.moveDelay)
    {
      if (!this.stationary)
      {
        // The step is taken before the walls are probed, so the exits describe the new position.
        this.posX += this.dirX;
        this.posY += this.dirY;
        
        int canExitRight = 1;
        int canExitLeft = 1;
        int canExitUp = 1;
        int canExitDown = 1;
        if (this.posX < 88)
        {
          if (maze[(this.posX + 8 >> 3) + this.posY / 6 * 12] == 1) {
            canExitRight = 0;
          }
        }
        else {
          canExitRight = 0;
        }
        if (this.posX > 0)
        {
          if (maze[(this.posX - 1 >> 3) + this.posY / 6 * 12] == 1) {
            canExitLeft = 0;
          }
        }
        else {
          canExitLeft = 0;
        }
        if (this.posY > 0)
        {
          if (maze[(this.posX >> 3) + (this.posY - 1) / 6 * 12] == 1) {
            canExitUp = 0;
          }
        }
        else {
          canExitUp = 0;
        }
        if (this.posY < 54)
        {
          if (maze[(this.posX >> 3) + (this.posY + 6) / 6 * 12] == 1) {
            canExitDown = 0;
          }
        }
        else {
          canExitDown = 0;
        }
        // True when the current heading is not blocked; the sprite then keeps going, and only the
        // corner turn below can change its heading.
        if (((this.dirX != 1) || (canExitRight != 0)) && ((this.dirX != -1) || (canExitLeft != 0)) && ((this.dirY != 1) || (canExitDown != 0)) && ((this.dirY != -1) || (canExitUp != 0)))
        {
          // at a cell corner, sometimes turn into a free side passage
          if (((this.posX & 0x7) == 0) && (this.posY % 6 == 0))
          {
            // Only the first open side in the order up, down, left, right is considered; a
            // horizontal mover with up open never tries down, even when the up roll fails.
            if ((this.dirY == 0) && (canExitUp != 0))
            {
              // The turn happens only when randomBelow(100) returns more than 50; otherwise the
              // heading is kept.
              if (MazeGameScreen.randomBelow(100) > 50)
              {
                this.dirY = -1;
                this.dirX = 0;
              }
            }
            else if ((this.dirY == 0) && (canExitDown != 0))
            {
              if (MazeGameScreen.randomBelow(100) > 50)
              {
                this.dirY = 1;
                this.dirX = 0;
              }
            }
            else if ((this.dirX == 0) && (canExitLeft != 0))
            {
              if (MazeGameScreen.randomBelow(100) > 50)
              {
                this.dirY = 0;
                this.dirX = -1;
              }
            }
            else if ((this.dirX == 0) && (canExitRight != 0) && (MazeGameScreen.randomBelow(100) > 50))
            {
              this.dirY = 0;
              this.dirX = 1;
            }
          }
        }
        else
        {
          // When the way ahead is blocked, the random value picks one of four preference orders
          // and the first open direction in that order is taken; the reverse direction is
          // included, so in a dead end facing right only left is open and the sprite turns back.
          // If no side is open, dirX and dirY stay as they were.
          int chosenDirection = MazeGameScreen.randomBelow(4);
          switch (chosenDirection)
          {
          case 0: 
            if (canExitUp != 0)
            {
              this.dirX = 0;
              this.dirY = -1;
            }
            else if (canExitDown != 0)
            {
              this.dirX = 0;
              this.dirY = 1;
            }
            else if (canExitLeft != 0)
            {
              this.dirX = -1;
              this.dirY = 0;
            }
            else if (canExitRight != 0)
            {
              this.dirX = 1;
              this.dirY = 0;
            }
            break;
          case 1: 
            if (canExitDown != 0)
            {
              this.dirX = 0;
              this.dirY = 1;
            }
            else if (canExitLeft != 0)
            {
              this.dirX = -1;
              this.dirY = 0;
            }
            else if (canExitRight != 0)
            {
              this.dirX = 1;
              this.dirY = 0;
            }
            else if (canExitUp != 0)
            {
              this.dirX = 0;
              this.dirY = -1;
            }
            break;
          case 2: 
            if (canExitLeft != 0)
            {
              this.dirX = -1;
              this.dirY = 0;
            }
            else if (canExitRight != 0)
            {
              this.dirX = 1;
              this.dirY = 0;
            }
            else if (canExitUp != 0)
            {
              this.dirX = 0;
              this.dirY = -1;
            }
            else if (canExitDown != 0)
            {
              this.dirX = 0;
              this.dirY = 1;
            }
            break;
          case 3: 
            if (canExitRight != 0)
            {
              this.dirX = 1;
              this.dirY = 0;
            }
            else if (canExitUp != 0)
            {
              this.dirX = 0;
              this.dirY = -1;
            }
            else if (canExitDown != 0)
            {
              this.dirX = 0;
              this.dirY = 1;
            }
            else if (canExitLeft != 0)
            {
              this.dirX = -1;
              this.dirY = 0;
            }
            break;
          }
        }
        // The exit flags are saved only on steps where the sprite moved.
        this.canRight = canExitRight != 0;
        this.canLeft = canExitLeft != 0;
        this.canDown = canExitDown != 0;
        this.canUp = canExitUp != 0;
      }
      // Reset whether or not the sprite moved, so the next step waits another full moveDelay.
      this.lastMoveTime = System.currentTimeMillis();
    }
  }
}
