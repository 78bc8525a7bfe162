/*
 * Drives a menu screen with two layouts. onStart loads the images, cropped icons and sounds and
 * then sets redraw. paint draws the background, then either the option picture or the selector
 * with its toggle icons, and finally an arrow at the selected row. keyPressed moves the selection
 * and acts on it, often by calling enter with another screen. With menuMode 1 the rows change the
 * sound and second toggle values in PlayerData, open high scores or upload a score; otherwise they
 * start a game or open help, options or credits. reset drops every loaded resource and clears
 * redraw, so paint and keyPressed do nothing until onStart runs again.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import app.ui.BaseScreen;
import app.ui.Sound;
import app.ui.Sprite;

public class MenuScreen
  extends BaseScreen
{
  PlayerData playerData;
  HighScores highScores;
  Sprite background;
  Sprite optionImage;
  Sprite messageImage;
  Sprite arrowImage;
  Sprite offImage;
  Sprite onImage;
  Sprite selectorImage;
  Sprite level3Image;
  Sprite level2Image;
  Sprite sheet;
  /**
   * Milliseconds divided by 32, refreshed on each paint.
   */
  int ticks;
  /**
   * Set to 1 by onStart when the canvas is larger than 96 by 64; paint then blanks the whole
   * canvas once and sets it back to 0.
   */
  int clearScreen;
  int counter;
  Sound jingle;
  Sound moveSound;
  Sound selectSound;
  public BaseScreen gameScreen;
  public BaseScreen helpScreen;
  public BaseScreen optionsScreen;
  public BaseScreen creditsScreen;
  public BaseScreen highScoreScreen;
  public BaseScreen mainScreen;
  public String backgroundFile;
  public String optionFile;
  public String selectorFile;
  public String jingleFile;
  /**
   * Number of rows; the last row (itemCount - 1) is checked before any per-index action and always
   * leaves the menu.
   */
  public int itemCount;
  public int offsetX;
  public int offsetY;
  public int rowHeight;
  public int labelOffsetX;
  public int labelOffsetY;
  /**
   * 1 selects the options layout and its key handling; any other value gives the main menu.
   */
  public int menuMode;
  int selectedIndex;
  /**
   * 1 shows the message strip cropped from loading.mbp; it is set when an upload is chosen without
   * a gameId and cleared by any up or down move.
   */
  int showMessage;
  
  public MenuScreen()
  {
    super("menu");
  }
  
  public void paint(Graphics graphics)
  {
    if (!this.redraw) {
      return;
    }
    try
    {
      // The cast keeps only the low 32 bits of the time before the shift, so the value wraps.
      this.ticks = ((int)System.currentTimeMillis() >> 5);
      if (this.clearScreen == 1)
      {
        // The whole canvas is blanked before the clip below narrows drawing to this screen's
        // rectangle, so a larger display gets no leftover pixels around it.
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        this.clearScreen = 0;
      }
      graphics.setClip(this.x, this.y, this.width, this.height);
      this.background.draw(graphics, this.centerX, this.centerY);
      if (this.menuMode == 1)
      {
        this.selectorImage.draw(graphics, this.centerX + this.offsetX, this.centerY + this.offsetY);
        // soundLevel 3 and 2 have their own icons, any other positive value shows on, and zero or
        // below shows off.
        if (this.playerData.soundLevel > 0)
        {
          if (this.playerData.soundLevel == 3) {
            this.level3Image.draw(graphics, this.centerX + this.offsetX + this.playerData.soundToggleX, this.centerY + this.offsetY);
          } else if (this.playerData.soundLevel == 2) {
            this.level2Image.draw(graphics, this.centerX + this.offsetX + this.playerData.soundToggleX, this.centerY + this.offsetY);
          } else {
            this.onImage.draw(graphics, this.centerX + this.offsetX + this.playerData.soundToggleX, this.centerY + this.offsetY);
          }
        }
        else {
          this.offImage.draw(graphics, this.centerX + this.offsetX + this.playerData.soundToggleX, this.centerY + this.offsetY);
        }
        // The second toggle sits one rowHeight below the sound toggle; a value of 2 reuses the
        // level-3 icon.
        if (this.playerData.secondToggle == 2) {
          this.level3Image.draw(graphics, this.centerX + this.offsetX + this.playerData.secondToggleX, this.centerY + this.offsetY + this.rowHeight);
        } else if (this.playerData.secondToggle == 1) {
          this.onImage.draw(graphics, this.centerX + this.offsetX + this.playerData.secondToggleX, this.centerY + this.offsetY + this.rowHeight);
        } else {
          this.offImage.draw(graphics, this.centerX + this.offsetX + this.playerData.secondToggleX, this.centerY + this.offsetY + this.rowHeight);
        }
      }
      else
      {
        this.optionImage.draw(graphics, this.centerX + this.offsetX, this.centerY + this.offsetY);
      }
      // The arrow moves down one rowHeight per row; with rowHeight 10, row 2 sits 20 pixels below
      // row 0.
      this.arrowImage.draw(graphics, this.centerX + this.offsetX + this.labelOffsetX, this.centerY + this.labelOffsetY + this.offsetY + this.selectedIndex * this.rowHeight);
      if (this.showMessage == 1) {
        this.messageImage.draw(graphics, this.centerX + 8, this.centerY + 56);
      }
    }
    catch (Exception ex)
    {
      System.out.println("menu: " + ex.toString());
    }
  }
  
  public void keyPressed(int keyCode)
  {
    if (!this.redraw) {
      return;
    }
    int gameAction = getGameAction(keyCode);
    if (gameAction == Canvas.UP)
    {
      // The selection is clamped to 0..itemCount-1 with no wrap, but the move sound still plays
      // when the selection cannot move.
      if (this.selectedIndex > 0) {
        this.selectedIndex -= 1;
      }
      if (this.playerData.soundLevel > 0) {
        this.moveSound.play();
      }
      this.showMessage = 0;
    }
    if (gameAction == Canvas.DOWN)
    {
      if (this.selectedIndex < this.itemCount - 1) {
        this.selectedIndex += 1;
      }
      if (this.playerData.soundLevel > 0) {
        this.moveSound.play();
      }
      this.showMessage = 0;
    }
    // Key code -6 triggers selection the same way as the fire action.
    if ((gameAction == Canvas.FIRE) || (keyCode == -6))
    {
      if (this.playerData.soundLevel > 0) {
        this.selectSound.play();
      }
      if (this.menuMode == 1)
      {
        // Because the last row is checked first, it always returns to mainScreen; with itemCount
        // 3, row 2 leaves instead of opening high scores.
        if (this.selectedIndex == this.itemCount - 1) {
          enter(this.mainScreen);
        } else {
          // Adds one and sends anything above 1 back to 0, so 0 and 1 flip each other and 2
          // becomes 0; level 3 is left as it is.
          if ((this.selectedIndex == 0) && (this.playerData.soundLevel < 3)) {
            this.playerData.soundLevel += 1;
            if (this.playerData.soundLevel > 1) {
              this.playerData.soundLevel = 0;
            }
          }
          // Flips between 0 and 1; a value of 2 is not changed here.
          if ((this.selectedIndex == 1) && (this.playerData.secondToggle < 2)) {
            if (this.playerData.secondToggle == 0) {
              this.playerData.secondToggle = 1;
            } else {
              this.playerData.secondToggle = 0;
            }
          }
          if (this.selectedIndex == 2) {
            enter(this.highScoreScreen);
          }
          if (this.selectedIndex == 3) {
            // An upload needs a positive gameId; otherwise the message strip appears and stays
            // until the next up or down key.
            if (this.playerData.gameId > 0) {
              try
              {
                this.highScores.submitScore("http://scores.example", this.playerData.gameId);
              }
              catch (Exception ex)
              {
                System.out.println("upload: " + ex.toString());
              }
            } else {
              this.showMessage = 1;
            }
          }
        }
        if ((keyCode == Canvas.KEY_STAR) || (keyCode == -7)) {
          enter(this.mainScreen);
        }
      }
      else
      {
        // The last row calls enter(null) and returns at once, before the row checks below.
        if (this.selectedIndex == this.itemCount - 1)
        {
          enter(null);
          return;
        }
        if (this.selectedIndex == 0)
        {
          // Starting a game sets lives to 3 and level and score to 0 in PlayerData before
          // switching screens.
          this.playerData.lives = 3;
          this.playerData.level = 0;
          this.playerData.score = 0;
          enter(this.gameScreen);
        }
        if (this.selectedIndex == 1) {
          enter(this.helpScreen);
        }
        if (this.selectedIndex == 2) {
          enter(this.optionsScreen);
        }
        if (this.selectedIndex == 3) {
          enter(this.creditsScreen);
        }
      }
    }
  }
  
  public void reset()
  {
    try
    {
      // Cleared first so that paint and keyPressed return early while the fields below are being
      // nulled.
      this.redraw = false;
      if (this.jingle != null)
      {
        this.jingle.close();
        this.jingle = null;
      }
      this.moveSound.close();
      this.selectSound.close();
      this.moveSound = null;
      this.selectSound = null;
      this.background = null;
      this.messageImage = null;
      this.optionImage = null;
      this.arrowImage = null;
      this.offImage = null;
      this.onImage = null;
      this.level2Image = null;
      this.level3Image = null;
      this.selectorImage = null;
      // With every reference dropped, the collection can reclaim the images and sounds.
      System.gc();
    }
    catch (Exception ex) {}
  }
  
  public void onStart()
  {
    // Both objects are fetched by key each time the screen starts; the options rows write their
    // changes into this PlayerData object.
    this.playerData = ((PlayerData)getValue("playerdata"));
    this.highScores = ((HighScores)getValue("highscores"));
    Sound.setVolumeRange(0, 100);
    try
    {
      this.sheet = new Sprite("loading.mbp");
      // Only an 80 by 8 strip at x 118 is kept from the loading sheet; nulling sheet and
      // collecting frees the full sheet before the next image loads.
      this.messageImage = this.sheet.crop(118, 0, 80, 8);
      this.sheet = null;
      System.gc();
      this.background = new Sprite(this.backgroundFile);
      // Only the image for the active mode is loaded; paint draws selectorImage in mode 1 and
      // optionImage otherwise.
      if (this.menuMode == 1) {
        this.selectorImage = new Sprite(this.selectorFile);
      } else {
        this.optionImage = new Sprite(this.optionFile);
      }
      this.arrowImage = new Sprite("arrow.mbp");
      this.sheet = new Sprite("onoff.mbp");
      // onoff.mbp is a row of 16 by 8 icons: off at x 0, on at 16, level 2 at 32 and level 3 at
      // 48.
      this.offImage = this.sheet.crop(0, 0, 16, 8);
      this.onImage = this.sheet.crop(16, 0, 16, 8);
      this.level2Image = this.sheet.crop(32, 0, 16, 8);
      this.level3Image = this.sheet.crop(48, 0, 16, 8);
      this.sheet = null;
      System.gc();
      this.moveSound = new Sound("move");
      this.selectSound = new Sound("select");
      // The jingle plays on start only when soundLevel is exactly 1 and a file name is set.
      if ((this.playerData.soundLevel == 1) && (this.jingleFile != "") && (this.jingleFile != null))
      {
        this.jingle = new Sound(this.jingleFile);
        this.jingle.play();
      }
      this.ticks = 0;
      this.counter = 0;
      this.selectedIndex = 0;
      this.showMessage = 0;
      if ((getWidth() > 96) || (getHeight() > 64)) {
        this.clearScreen = 1;
      }
      // Set last, so any exception while loading skips it and the empty catch discards the error.
      this.redraw = true;
    }
    catch (Exception ex) {}
  }
}
