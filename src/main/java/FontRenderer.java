import app.ui.Sprite;

/**
 * Draws text from a single-row font strip of 4x8 glyphs, laid out in the same order as charset.
 */
public class FontRenderer {

  short[] fontPixels;
  /**
   * There are 46 glyphs of 4 pixels each, so a strip row is 46 * 4 = 184 pixels.
   */
  static final int FONT_WIDTH = 184;
  char[] charset = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
      'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
      '.', ',', '?', '!', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      ':', ' ', 'ä', 'ö', 'ü', 'ß' };

  public void drawChar(Sprite target, int x, int y, char ch) {
    short[] pixels = target.getPixels();
    this.blitChar(pixels, x, y, target.getWidth(), ch);
    target.setPixels(pixels);
  }

/**
 * Copies one 4x8 glyph from the font strip into a pixel buffer.
 *
 * @param pixels array of pixels
 * @param x x position
 * @param y y position
 * @param width image width
 * @param ch the char to draw
 */
  public void blitChar(short[] pixels, int x, int y, int width, char ch) {
    // The 4x8 cell must lie inside the buffer, so x + 4 must not exceed width and the 8 rows from
    // y must exist.
    int dest = y * width + x;
    int glyph = -1;
    for (int index = 0; index < this.charset.length; index++) {
       if (ch == this.charset[index]) {
    	   glyph = index;
       }
    }
    // characters missing from the charset use the first glyph
    if (glyph < 0) {
       glyph = 0;
    }
    // Glyph n starts n * 4 pixels into the strip, so '0' (index 30) starts at column 120.
    int src = glyph << 2;

    for (byte row = 0; row < 8; row++) {
       byte column = 0;
       do {
    	   pixels[dest + column] = this.fontPixels[src + column];
       } while (++column < 4);

       dest += width;
       src += FONT_WIDTH;
    }
   }

  public FontRenderer() {
     try {
    	 // If loading fails, the error is only printed and fontPixels stays null.
    	 this.fontPixels = (new Sprite("font4.mbp")).getPixels();
     } catch (Exception e) {
        System.out.println(e.toString());
     }
  }

  public void drawString(Sprite target, String text, int x, int y) {
	short[] pixels = target.getPixels();

    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    int width = target.getWidth();
    for (int index = 0; index < chars.length; ++index) {
       // Glyphs sit edge to edge, 4 pixels apart, with no wrapping.
       this.blitChar(pixels, x + (index << 2), y, width, chars[index]);
    }
    target.setPixels(pixels);
  }
}
