/*
 * Runs one full-screen state chosen by screenMode: 0 shows a message, 1 a status page with lives
 * or level, 2 the high-score table, and 3 a game-over text that calls enter with highScoreScreen
 * or gameOverScreen. Mode 4 shows paged help text, 5 animated credits, 6 name entry, and 7 a timed
 * fade of an image. onStart builds the images for the mode and sets redraw last; paint and
 * keyPressed do nothing until redraw is true. keyPressed mostly sets request flags or states that
 * paint acts on in the next frame, and frameDelta paces the animations in 32 ms units. reset
 * either saves scores or hands the typed name to HighScores, then releases images and music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.BaseScreen;
import app.ui.Sound;
import app.ui.Sprite;

public class TextScreen extends BaseScreen {
   /**
    * Both are fetched from shared values in onStart; highScores is read and updated by the table,
    * game-over and name-entry modes.
    */
   PlayerData playerData;
   HighScores highScores;
   /**
    * Follow-up screens for mode 3: highScoreScreen when the score ranks, gameOverScreen otherwise.
    */
   BaseScreen gameOverScreen;
   BaseScreen highScoreScreen;
   FontRenderer textRenderer;
   Sprite textImage;
   Sprite offscreenImage;
   Sprite[] creditFrames;
   Sprite[] spareFrames;
   Sprite cursorImage;
   Sprite creditsImage;
   /**
    * Used only in mode 7: pixelBuffer receives the faded copy each frame, while savedPixels keeps
    * the image's original 96x64 pixels.
    */
   short[] pixelBuffer;
   short[] savedPixels;
   Sound musicPlayer;
   /**
    * Name being typed in mode 6, one byte per slot; charIndex is the slot under the cursor and
    * currentChar its character code.
    */
   byte[] nameChars;
   public String newEntryName;
   public int nameLength;
   int currentChar;
   int charIndex;
   int drawX;
   int drawY;
   /**
    * scrollOffset (0..63) indexes stepTable to shift the credits vertically; scrollState 1 moves
    * it toward 0, state 0 restarts the outward move, and state 2 moves it toward 63.
    */
   int scrollOffset;
   int scrollState;
   int creditStep;
   int spareCounter;
   int pendingFlag;
   int pendingCount;
   int frameCounter;
   int pageIndex;
   int pageCount;
   long startTime;
   long elapsedTime;
   long lastTime;
   /**
    * Milliseconds since lastTime divided by 32, recomputed at the start of each paint.
    */
   long frameDelta;
   /**
    * fadeState is 1 while fading in, 0 while holding, 2 while fading out and 3 when done;
    * fadeLevel runs 0..15, where 15 shows the image unchanged.
    */
   int fadeState;
   int fadeLevel;
   /**
    * Vertical shift in pixels for each scrollOffset, never decreasing from 0 to 62, with the first
    * eight entries at zero.
    */
   static final byte[] stepTable;
   public String backgroundFile;
   public String musicFile;
   public String extraText;
   public String saveStoreName;
   public String messageText;
   /**
    * Help lines per page in mode 4, which is also the row count drawTextPage uses.
    */
   public int linesPerPage;
   public int creditsOffset;
   public int bannerY;
   public int textY = 24;
   public int screenMode;
   public int infoMode;
   public int backgroundColor;
   /**
    * Opaque colour with four bits per channel derived from backgroundColor, used to clear the text
    * and name images.
    */
   short paletteColor;
   int randomSeed;
   /**
    * Request flags set by key handling and cleared once paint has acted on them.
    */
   int advanceRequest;
   int moveLeftRequest;
   int moveRightRequest;
   /**
    * Set in onStart when the display exceeds 96x64, so paint blacks out the whole display once
    * before clipping to this screen.
    */
   int clearScreen;
   int inputDirty;
   /**
    * True once mode 2 has inserted a new entry, so reset writes the table only when it changed.
    */
   boolean scoreSaved;

   /**
    * Draws the strips for creditStep shifted down by stepTable[scrollOffset], then advances the
    * scroll: from 63 it falls to 0 (state 1), restarts (state 0 to 2), climbs back to 63 and moves
    * to the next step, wrapping from 5 to 0. The state update comes after drawing, so each new
    * offset shows in the next frame.
    */
   void drawCredits(Graphics graphics) {
      this.drawX = 16 + this.centerX;
      this.drawY = 32 + this.centerY + stepTable[this.scrollOffset];
      if(this.creditStep == 0) {
         this.creditFrames[0].draw(graphics, this.drawX, this.drawY);
      }

      // Steps 1 to 4 draw a second strip 16 pixels below the first; step 5 draws a single strip 8
      // pixels lower.
      if(this.creditStep == 1) {
         this.creditFrames[1].draw(graphics, this.drawX, this.drawY);
         this.creditFrames[5].draw(graphics, this.drawX, this.drawY + 16);
      }

      if(this.creditStep == 2) {
         this.creditFrames[2].draw(graphics, this.drawX, this.drawY);
         this.creditFrames[6].draw(graphics, this.drawX, this.drawY + 16);
      }

      if(this.creditStep == 3) {
         this.creditFrames[3].draw(graphics, this.drawX, this.drawY);
         this.creditFrames[5].draw(graphics, this.drawX, this.drawY + 16);
      }

      if(this.creditStep == 4) {
         this.creditFrames[4].draw(graphics, this.drawX, this.drawY);
         this.creditFrames[8].draw(graphics, this.drawX, this.drawY + 16);
      }

      if(this.creditStep == 5) {
         this.creditFrames[9].draw(graphics, this.drawX, this.drawY + 8);
      }

      if(this.scrollState == 0) {
         this.scrollOffset = 0;
         this.scrollState = 2;
      }

      if(this.scrollState == 1) {
         this.scrollOffset = (int)(this.scrollOffset - this.frameDelta);
         if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
            this.scrollState = 0;
         }
      }

      if(this.scrollState == 2) {
         this.scrollOffset = (int)(this.scrollOffset + this.frameDelta);
         // Clamping keeps scrollOffset within stepTable's 0..63 even when a slow frame gives a
         // large frameDelta; e.g. offset 60 with frameDelta 5 reaches 65 and is pinned at 63.
         if(this.scrollOffset > 63) {
            this.scrollOffset = 63;
            ++this.creditStep;
            if(this.creditStep > 5) {
               this.creditStep = 0;
            }

            this.scrollState = 1;
         }
      }

   }

   public void reset() {
      try {
         // Cleared first so that paint and keyPressed stop while resources are released. In mode 2
         // the table is saved only if scoreSaved is set, and in mode 6 nameChars goes to
         // HighScores.setPlayerName for the next table screen to insert. All exceptions are
         // ignored.
         this.redraw = false;
         if(this.screenMode == 2 && this.scoreSaved) {
            this.highScores.saveScores(this.saveStoreName);
         }

         if(this.screenMode == 6) {
            this.highScores.setPlayerName(this.nameChars);
         }

         if(this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer = null;
         }

         this.pixelBuffer = null;
         this.savedPixels = null;
         this.cursorImage = null;
         this.textImage = null;
         this.offscreenImage = null;
         this.creditFrames = null;
         this.textRenderer = null;
         System.gc();
      } catch (Exception e) {
         ;
      }

   }

   public TextScreen() {
      super("textscr");
      this.linesPerPage = 8;
      this.creditsOffset = 0;
   }

   public void paint(Graphics graphics) {
      if(this.redraw) {
         try {
            long now = System.currentTimeMillis();
            this.randomSeed = (int)System.currentTimeMillis() >> 4;
            // Subtraction binds before >>, so this is elapsed ms / 32. lastTime advances only when
            // at least one whole unit has passed, so frames shorter than 32 ms keep accumulating
            // instead of losing their time.
            this.frameDelta = now - this.lastTime >> 5;
            if(this.frameDelta > 0L) {
               this.lastTime = now;
            }

            if(this.clearScreen == 1) {
               // Blacks out the whole display once when it is larger than the 96x64 area; later
               // drawing is clipped to this screen's rectangle.
               graphics.setClip(0, 0, this.getWidth(), this.getHeight());
               graphics.setColor(0);
               graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
               this.clearScreen = 0;
            }

            graphics.setClip(this.x, this.y, this.width, this.height);
            if(this.screenMode == 4) {
               if(this.offscreenImage != null) {
                  this.offscreenImage.draw(graphics, this.centerX, this.centerY);
               }

               this.textImage.draw(graphics, this.centerX, this.centerY + this.creditsOffset);
               // The next page is drawn into textImage after the current one has been shown, so it
               // appears in the following frame.
               if(this.advanceRequest == 1) {
                  this.textImage.setBackgroundColor(this.paletteColor);
                  this.drawTextPage(this.pageIndex);
                  this.advanceRequest = 0;
               }

               return;
            }

            if(this.screenMode == 7) {
               // After 4096 ms the fade-out starts regardless of the current state; in state 3 the
               // screen calls leave.
               this.elapsedTime = System.currentTimeMillis() - this.startTime;
               fadeBuffer(this.pixelBuffer, this.savedPixels, this.fadeLevel);
               this.textImage.setPixels(this.pixelBuffer);
               // Centres the image in the 96x64 area; the minus binds before >>, so e.g. a width
               // of 80 gives an x offset of 8.
               this.textImage.draw(graphics, this.centerX + (96 - this.textImage.getWidth() >> 1), this.centerY + (64 - this.textImage.getHeight() >> 1));
               if(this.elapsedTime > 4096L) {
                  this.fadeState = 2;
               }

               if(this.fadeState == 1) {
                  // Fading in adds frameDelta each frame up to 15, then holds in state 0.
                  this.fadeLevel = (int)(this.fadeLevel + this.frameDelta);
                  if(this.fadeLevel >= 15) {
                     this.fadeLevel = 15;
                     this.fadeState = 0;
                  }
               }

               if(this.fadeState == 2) {
                  this.fadeLevel = (int)(this.fadeLevel - this.frameDelta);
                  if(this.fadeLevel <= 0) {
                     this.fadeState = 3;
                     this.fadeLevel = 0;
                  }
               }

               if(this.fadeState == 3) {
                  this.leave();
                  return;
               }

               return;
            }

            if(this.screenMode == 6) {
               this.drawNameEntry(graphics);
               return;
            }

            // Modes other than 4, 6 and 7 show the prepared image; mode 5 then draws the credits
            // over it.
            this.textImage.draw(graphics, this.centerX, this.centerY);
            if(this.screenMode != 5) {
               return;
            }

            this.drawCredits(graphics);
         } catch (Exception e) {
            ;
         }
      }

   }

   public void keyPressed(int keyCode) {
      if(this.redraw) {
         // Mode 4: -7 or star leaves, and any other key turns the page, leaving after the last
         // one. Mode 5 leaves only on FIRE, -6, -7 or star. Mode 7 starts the fade-out only while
         // holding and ignores keys during the fades. Mode 6 edits the name, and every other mode
         // leaves on any key.
         int gameAction = this.getGameAction(keyCode);
         if(this.screenMode != 4) {
            if(this.screenMode != 5) {
               if(this.screenMode == 7) {
                  if(this.fadeState == 0) {
                     this.fadeState = 2;
                     return;
                  }
               } else {
                  if(this.screenMode == 6) {
                     this.changeCharacter(gameAction);
                     return;
                  }

                  this.leave();
               }

            } else {
               if(gameAction == Canvas.FIRE || keyCode == -6 || keyCode == -7 || keyCode == Canvas.KEY_STAR) {
                  this.leave();
               }

            }
         } else {
            if(keyCode != -7 && keyCode != Canvas.KEY_STAR) {
               // pageIndex counts from 0, so with pageCount 2 the first key shows page 1 and the
               // second key leaves.
               ++this.pageIndex;
               if(this.pageIndex < this.pageCount) {
                  this.advanceRequest = 1;
                  return;
               }

               this.leave();
            } else {
               this.leave();
            }

         }
      }
   }

   // Cycles the selected character through a-z, space and 0-9.
   void changeCharacter(int gameAction) {
      // UP steps through a..z, then 0..9, then space, then back to a. E.g. UP on 'z' (122) gives
      // 123, which wraps to '0'; UP on '9' gives 58, mapped to space; UP on space gives 33, mapped
      // to 'a'.
      if(gameAction == Canvas.UP) {
         ++this.currentChar;
         if(this.currentChar > 122) {
            this.currentChar = 48;
         }

         if(this.currentChar > 57 && this.currentChar < 97) {
            this.currentChar = 32;
         }

         if(this.currentChar == 33) {
            this.currentChar = 97;
         }
      }

      if(gameAction == Canvas.DOWN) {
         // DOWN walks the same cycle backwards: 'a' gives 96, mapped to space; space gives 31,
         // mapped to '9'; '0' gives 47, mapped to 'z'.
         --this.currentChar;
         if(this.currentChar > 57 && this.currentChar < 97) {
            this.currentChar = 32;
         }

         if(this.currentChar == 31) {
            this.currentChar = 57;
         }

         if(this.currentChar > 32 && this.currentChar < 48) {
            this.currentChar = 122;
         }
      }

      // Cursor moves and confirmation are only flagged here; drawNameEntry applies them in the
      // next paint.
      if(gameAction == Canvas.LEFT) {
         this.moveLeftRequest = 1;
         this.inputDirty = 1;
      }

      if(gameAction == Canvas.RIGHT) {
         this.moveRightRequest = 1;
         this.inputDirty = 1;
      }

      if(gameAction == Canvas.FIRE) {
         this.advanceRequest = 1;
         this.inputDirty = 1;
      }

      // The character under the cursor is written back after every key, so UP and DOWN show at
      // once.
      this.nameChars[this.charIndex] = (byte)this.currentChar;
   }

   // Darkens each 4-bit colour channel of a 96x64 ARGB4444 image by 15 - level, clamping at zero.
   public static void fadeBuffer(short[] target, short[] source, int level) {
      // Works on the inverted colour, where darkening becomes adding darkness with saturation at
      // 15. Red and blue share one word with their carry bits at 0x1010, and green is handled
      // separately, so a carry never runs into a neighbouring channel. Both arrays must hold at
      // least 6144 pixels; level 15 copies the colours unchanged and level 0 gives black.
      int darkness = 15 - level;
      int redBlueMask = 0x0f0f;
      int greenMask = 0xf0;
      int redBlueCarry = 0x1010;
      int greenCarry = 0x100;
      short redBlueAdd = (short)(darkness + (darkness << 8));
      short greenAdd = (short)(darkness << 4);
      int pixel = 0;
      int row = 0;

      do {
         int column = 0;

         do {
            short inverted = (short)(source[pixel] ^ 0xffff);
            short green = (short)((inverted & greenMask) + greenAdd);
            short redBlue = (short)((inverted & redBlueMask) + redBlueAdd);
            short greenOverflow = (short)(green & greenCarry);
            short redBlueOverflow = (short)(redBlue & redBlueCarry);
            // overflow - (overflow >> 4) turns each carry bit into an all-ones nibble (0x10 - 0x1
            // = 0xf), which is ORed in to saturate that channel, and inverting back then gives 0.
            // E.g. red 0x3 with darkness 5: 0xc + 5 = 0x11, the carry is set, the nibble becomes
            // 0xf and inverts to 0. Alpha is forced to 0xf.
            target[pixel] = (short)(0xf000 | (short)((redBlueOverflow - (redBlueOverflow >> 4) | redBlue) & redBlueMask) + ((greenOverflow - (greenOverflow >> 4) | green) & greenMask) ^ 0xffff);
            ++pixel;
         } while(++column < 96);
      } while(++row < 64);

   }

   // Draws one page of the text lines stored from index 8 on.
   void drawTextPage(int page) {
      int lineTotal;
      // The help text starts at string index 8 and has stringCount - 8 lines. The last page draws
      // only the remainder, and a count of zero or less draws nothing. E.g. 20 lines at 8 per
      // page: page 2 shows 4.
      if(this.playerData.stringCount - 8 - page * this.linesPerPage < this.linesPerPage) {
         lineTotal = this.playerData.stringCount - 8 - page * this.linesPerPage;
      } else {
         lineTotal = this.linesPerPage;
      }

      for(int row = 0; row < lineTotal; ++row) {
         String line = this.playerData.strings[row + page * this.linesPerPage + 8];
         // x = 48 - 2 * length, so a 10-character line starts at x 28; rows are 8 pixels apart.
         this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), row * 8);
      }

   }

   public void onStart() {
      Sound.setVolumeRange(0, 100);
      // Must run before paint or keyPressed can act: it fetches shared data, builds the images for
      // screenMode, starts music and resets timers and request flags. An exception here is
      // swallowed before redraw is set, leaving redraw unchanged.
      this.playerData = (PlayerData)this.getValue("playerdata");
      this.highScores = (HighScores)this.getValue("highscores");

      try {
         this.scoreSaved = false;
         if(this.screenMode == 4) {
            // 0xRRGGBB reduced to an opaque 4-bit-per-channel colour.
            this.paletteColor = (short)(0xf000 + ((this.backgroundColor & 0xff0000) >> 20 << 8) + ((this.backgroundColor & 0xff00) >> 12 << 4) + ((this.backgroundColor & 255) >> 4));
            if(this.backgroundFile == null || this.backgroundFile == "") {
               this.textImage = new Sprite(96, 64, this.paletteColor);
            } else {
               this.offscreenImage = new Sprite(this.backgroundFile);
               // With a background, the text image is 12 pixels tall per line and is drawn over
               // the background at creditsOffset.
               this.textImage = new Sprite(96, 12 * this.linesPerPage, this.paletteColor);
            }
         } else {
            this.textImage = new Sprite(this.backgroundFile);
         }

         if(this.screenMode == 7) {
            // 6144 is 96 x 64, and the image must be that size because fadeBuffer processes
            // exactly that many pixels. Starting at level 0 fades in from black.
            this.pixelBuffer = new short[6144];
            this.savedPixels = this.textImage.getPixels();
            this.textImage.setPixels(this.pixelBuffer);
            this.fadeState = 1;
            this.fadeLevel = 0;
         }

         String line;
         String secondLine;
         String entry;
         if(this.screenMode < 7) {
            this.textRenderer = new FontRenderer();
            if(this.screenMode == 0) {
               line = this.messageText;
               this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY);
            }

            if(this.screenMode == 1) {
               line = this.playerData.strings[0];
               this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 4);
               if(this.infoMode == 1) {
                  line = this.playerData.strings[1] + ": " + this.playerData.lives;
                  this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 16);
               }

               if(this.infoMode == 2) {
                  line = this.playerData.strings[2] + ": " + (this.playerData.level + 1);
                  this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 16);
               }

               if(this.infoMode == 3) {
                  line = this.playerData.strings[1] + ": " + this.playerData.lives;
                  this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 12);
                  secondLine = this.playerData.strings[2] + ": " + (this.playerData.level + 1);
                  this.textRenderer.drawString(this.textImage, secondLine, 48 - (secondLine.length() << 1), this.textY + 20);
               }

               line = this.playerData.strings[3];
               this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 28);
            }

            if(this.screenMode == 2) {
               // A name left by the mode-6 reset marks a pending entry. It is inserted once with
               // the current score, then the name and score are cleared so a later visit does not
               // insert it again.
               this.newEntryName = this.highScores.playerName;
               if(this.newEntryName != null) {
                  this.highScores.insertScore(this.newEntryName, this.playerData.score);
                  this.newEntryName = null;
                  this.highScores.playerName = null;
                  this.playerData.score = 0;
                  this.scoreSaved = true;
               }

               line = this.playerData.strings[5];
               this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY);

               for(int rank = 0; rank < this.highScores.count; ++rank) {
                  entry = (rank + 1) + " " + this.highScores.names[rank] + " " + this.highScores.scores[rank];
                  // Entries are 6 pixels apart, starting 8 pixels below the heading at textY.
                  this.textRenderer.drawString(this.textImage, entry, 24, this.textY + 8 + rank * 6);
               }
            }

            if(this.screenMode == 3) {
               line = this.playerData.strings[4];
               this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 16);
               // The follow-up screen is chosen at start-up, based on whether the score beats any
               // table entry.
               if(this.highScores.isHighScore(this.playerData.score) > 0) {
                  this.enter(this.highScoreScreen);
               } else {
                  this.enter(this.gameOverScreen);
               }
            }

            if(this.screenMode == 4) {
               // Integer division plus one gives the page count, e.g. 12 lines at 8 per page give
               // 2 pages.
               this.pageCount = this.playerData.helpLineCount / this.linesPerPage + 1;
               this.drawTextPage(0);
            }

            if(this.screenMode == 5) {
               this.creditsImage = new Sprite("credtext.mbp");
               this.creditFrames = new Sprite[10];

               for(int frame = 0; frame < 10; ++frame) {
                  // Cuts ten 64x8 strips stacked in the credits image; the full image is released
                  // afterwards.
                  this.creditFrames[frame] = this.creditsImage.crop(0, frame * 8, 64, 8);
               }

               this.creditsImage = null;
               this.creditStep = 0;
               // Starts at the far end of stepTable so the first strip moves in toward offset 0.
               this.scrollOffset = 63;
               this.scrollState = 1;
            }

            if(this.screenMode == 6) {
               this.cursorImage = new Sprite("arrow2.mbp");
               this.paletteColor = (short)(0xf000 + ((this.backgroundColor & 0xff0000) >> 20 << 8) + ((this.backgroundColor & 0xff00) >> 12 << 4) + ((this.backgroundColor & 255) >> 4));
               // The 40x8 strip holds one 8-pixel cell per name character.
               this.offscreenImage = new Sprite(40, 8, this.paletteColor);
               line = this.messageText;
               this.textRenderer.drawString(this.textImage, line, 48 - (line.length() << 1), this.textY + 4);
               this.textRenderer.drawString(this.offscreenImage, "a b c d e", 0, 0);
               // HighScores reads five characters of each name when saving or submitting, so
               // nameLength must supply at least five.
               this.nameChars = new byte[this.nameLength];

               for(int position = 0; position < this.nameLength; ++position) {
                  this.nameChars[position] = (byte)(97 + position);
               }

               this.currentChar = 97;
               this.charIndex = 0;
            }
         }

         System.gc();
         // Music plays only when soundLevel is 1 and a file name is given.
         if(this.playerData.soundLevel == 1 && this.musicFile != "" && this.musicFile != null) {
            this.musicPlayer = new Sound(this.musicFile);
            this.musicPlayer.play();
         }

         this.startTime = System.currentTimeMillis();
         this.lastTime = this.startTime;
         this.randomSeed = 0;
         this.pageIndex = 0;
         this.frameCounter = 0;
         this.moveLeftRequest = 0;
         this.moveRightRequest = 0;
         this.inputDirty = 0;
         this.advanceRequest = 0;
         // Triggers the one-time full-display clear in paint.
         if(this.getWidth() > 96 || this.getHeight() > 64) {
            this.clearScreen = 1;
         }

         // Set last so drawing and input start only once the mode's resources are in place.
         this.redraw = true;
      } catch (Exception e) {
         ;
      }

   }

   void drawNameEntry(Graphics graphics) {
      // Applies the flags set by changeCharacter, keeps the cursor within 0..nameLength-1, and on
      // FIRE in the last slot calls leave. currentChar is reloaded from the new slot, so UP and
      // DOWN continue from that slot's stored character. All flags are cleared each frame, so one
      // key acts only once.
      if(this.moveLeftRequest == 1) {
         if(this.charIndex > 0) {
            --this.charIndex;
         }

         this.currentChar = this.nameChars[this.charIndex];
      }

      if(this.moveRightRequest == 1) {
         if(this.charIndex < this.nameLength - 1) {
            ++this.charIndex;
         }

         this.currentChar = this.nameChars[this.charIndex];
      }

      if(this.advanceRequest == 1) {
         if(this.charIndex < this.nameLength - 1) {
            ++this.charIndex;
         } else {
            this.leave();
         }

         this.currentChar = this.nameChars[this.charIndex];
      }

      this.moveLeftRequest = 0;
      this.moveRightRequest = 0;
      this.advanceRequest = 0;
      this.inputDirty = 0;
      // The strip is cleared and every character redrawn each frame in 8-pixel steps.
      this.offscreenImage.setBackgroundColor(this.paletteColor);

      for(int position = 0; position < this.nameLength; ++position) {
         this.textRenderer.drawChar(this.offscreenImage, position << 3, 0, (char)this.nameChars[position]);
      }

      this.textImage.draw(graphics, this.centerX, this.centerY);
      this.offscreenImage.draw(graphics, 30 + this.centerX, 20 + this.centerY + this.textY);
      // The cursor sits 8 pixels below the strip under the active slot; e.g. charIndex 2 puts it
      // at x centerX + 46.
      this.cursorImage.draw(graphics, 30 + this.centerX + (this.charIndex << 3), 28 + this.centerY + this.textY);
   }

   static {
      // Entries 0 to 7 keep the default 0, so the first eight offsets leave the strips unshifted.
      byte[] steps = new byte[64];
      steps[8] = 1;
      steps[9] = 1;
      steps[10] = 1;
      steps[11] = 2;
      steps[12] = 2;
      steps[13] = 3;
      steps[14] = 3;
      steps[15] = 4;
      steps[16] = 4;
      steps[17] = 5;
      steps[18] = 6;
      steps[19] = 6;
      steps[20] = 7;
      steps[21] = 8;
      steps[22] = 9;
      steps[23] = 9;
      steps[24] = 10;
      steps[25] = 11;
      steps[26] = 12;
      steps[27] = 13;
      steps[28] = 14;
      steps[29] = 15;
      steps[30] = 16;
      steps[31] = 17;
      steps[32] = 18;
      steps[33] = 19;
      steps[34] = 21;
      steps[35] = 22;
      steps[36] = 23;
      steps[37] = 24;
      steps[38] = 25;
      steps[39] = 27;
      steps[40] = 28;
      steps[41] = 29;
      steps[42] = 31;
      steps[43] = 32;
      steps[44] = 33;
      steps[45] = 35;
      steps[46] = 36;
      steps[47] = 38;
      steps[48] = 39;
      steps[49] = 40;
      steps[50] = 42;
      steps[51] = 43;
      steps[52] = 45;
      steps[53] = 46;
      steps[54] = 48;
      steps[55] = 49;
      steps[56] = 51;
      steps[57] = 53;
      steps[58] = 54;
      steps[59] = 56;
      steps[60] = 57;
      steps[61] = 59;
      steps[62] = 60;
      steps[63] = 62;
      stepTable = steps;
   }
}
