/*
 * Wraps a Nokia image and builds it from several sources: blank or solid fills, arrays of 16-bit
 * ARGB 4444 pixels, a cropped region of another sprite, or a packed resource file read in chunks
 * through ResourceReader. The file loader and paintFrame both pass indexed pixel data through
 * decodePixels, which maps each index through a palette and then sets the alpha nibble from a
 * one-bit mask. getPixels and setPixels move 4444 pixels in and out of the image, and
 * unpackMonochrome relies on that round trip to apply a mask to existing content. Plain draws use
 * Graphics, while flips and rotations go through DirectGraphics.
 */
package app.ui;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import game.engine.ResourceReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{

    protected Image image;
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    
    /**
     * Draws the whole source shifted by (-x, -y) into a new transparent image of the requested
     * size, so only the region starting at (x, y) lands inside it.
     */
    public Sprite crop(int x, int y, int width, int height)
    {
        Image image = DirectUtils.createImage(width, height, 0);
        Graphics g = image.getGraphics();
        g.drawImage(this.image, -x, -y, Graphics.TOP | Graphics.LEFT);
        return new Sprite(image);
    }
    
    public void draw(Graphics g, int x, int y)
    {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    public Sprite(int width, int height, boolean transparent)
    {
        super();
        // A fill of 0 gives a fully transparent image, while 0xff000000 gives opaque black.
        if (transparent)
        {
            image = DirectUtils.createImage(width, height, 0);
        } else
        {
            image = DirectUtils.createImage(width, height, 0xff000000);
        }
    }
    
    public Sprite(Image image)
    {
        super();
        this.image = image;
    }
    
    public Sprite(int width, int height, short color)
    {
        super();
        // expand the 4-bit components of a 12-bit colour to 8 bits each
        int red = color >> 8 & 0xf;
        int green = color >> 4 & 0xf;
        int blue = color >> 0 & 0xf;
        // Addition binds tighter than shifting, so each nibble moves to the top half of its 8-bit
        // channel. Colour 0xF80 gives 15 << 20, 8 << 12 and 0, which makes 0xFFF08000; the low
        // nibbles stay zero.
        int argb = 0xff000000 | red << 16 + 4 | green << 8 + 4 | blue << 0 + 4;
        image = DirectUtils.createImage(width, height, argb);
    }
    
    public Sprite(short pixels[], int width, int height, boolean transparent)
    {
        super();
        image = DirectUtils.createImage(width, height, 0xff000000);
        // Draws the 4444 pixels onto an opaque black base, and the transparent flag controls
        // whether their alpha nibbles are applied.
        DirectUtils.getDirectGraphics(image.getGraphics()).drawPixels(pixels, transparent, 0, width, 0, 0, width, height, 0, 4444);
    }
    
    public Sprite(String fileName)
    {
        super();
        try
        {
            byte data[] = null;
            short palette[] = null;
            short pixels[] = null;
            int offset = 0;
            // header: width, height (little endian), bits per pixel, mask bits per pixel, flags
            data = ResourceReader.read(fileName, 7, offset);
            offset += 7;
            // Width and height are read low byte first, so bytes 0x10 0x00 give 16.
            int width = (data[0] & 0xff) + ((data[1] & 0xff) << 8);
            int height = (data[2] & 0xff) + ((data[3] & 0xff) << 8);
            int bitsPerPixel = data[4] & 0xff;
            int maskBits = data[5] & 0xff;
            int flags = data[6] & 0xff;
            // Bit 0x40 of the flags says a palette follows the header. It has 256 entries unless
            // the depth is 2 or 4 bits, and each entry takes two bytes, so offset advances by
            // colorCount << 1.
            if ((flags & 0x40) > 0)
            {
                int colorCount = 256;
                if (bitsPerPixel == 2)
                    colorCount = 4;
                if (bitsPerPixel == 4)
                    colorCount = 16;
                data = ResourceReader.read(fileName, colorCount << 1, offset);
                offset += colorCount << 1;
                palette = new short[colorCount];
                for (int n = 0; n < colorCount; n++)
                {
                    // reduce a 15-bit palette entry to a 12-bit colour
                    int entry = (data[n << 1] & 0xff) + ((data[(n << 1) + 1] & 0xff) << 8);
                    // Each 5-bit field loses its lowest bit. The field in bits 10-14 lands in bits
                    // 0-3 and the field in bits 0-4 lands in bits 8-11; for example, 0x7C00
                    // becomes 0x000F.
                    entry = (entry >> 10 & 0x1f) >> 1 | (entry >> 5 & 0x1f) >> 1 << 4 | (entry & 0x1f) >> 1 << 8;
                    palette[n] = (short) entry;
                }
                
                data = null;
            }
            // A 16x16 image at 4 bits per pixel gives 16 * 16 * 4 >> 3 = 128 bytes of pixel data,
            // which start right after the palette.
            int dataSize = width * height * bitsPerPixel >> 3;
            data = ResourceReader.read(fileName, dataSize, offset);
            offset += dataSize;
            // Bit 0x80 of the flags says a mask of maskBits per pixel follows the pixel data.
            boolean masked = (flags & 0x80) > 0;
            int maskSize = width * height * maskBits >> 3;
            byte mask[] = null;
            if (masked)
            {
                mask = ResourceReader.read(fileName, maskSize, offset);
                offset += maskSize;
            }
            pixels = decodePixels(data, 0, mask, 0, width * height, palette, bitsPerPixel, masked);
            data = null;
            palette = null;
            System.gc();
            image = DirectUtils.createImage(width, height, 16776960);
            DirectUtils.getDirectGraphics(image.getGraphics()).drawPixels(pixels, masked, 0, width, 0, 0, width, height, 0, 4444);
            pixels = null;
            data = null;
            System.gc();
        } catch (Exception exception)
        {
            System.out.println(exception.toString());
        }
    }
   
    public void drawTransformed(Graphics g, int x, int y, int transform)
    {
        DirectUtils.getDirectGraphics(g).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT, transform);
    }
    
    /**
     * Reads one bit per pixel, most significant bit first, and ORs 0xf000 into the alpha nibble of
     * each pixel whose bit is set. Bits that are clear leave the pixel's existing alpha unchanged.
     */
    public void unpackMonochrome(byte bytesIn[])
    {
        int index = 0;
        short pixels[] = getPixels();
        int width = image.getWidth();
        int height = image.getHeight();
        // Covers (width * height) >> 3 input bytes, so pixels past the last complete group of
        // eight get no bit.
        for (int n = 0; n < (width * height) >> 3; n++)
        {
            byte b = bytesIn[n];
            pixels[index++] |= ((b & 0x80) >> 7) * 0xf000;
            pixels[index++] |= ((b & 0x40) >> 6) * 0xf000;
            pixels[index++] |= ((b & 0x20) >> 5) * 0xf000;
            pixels[index++] |= ((b & 0x10) >> 4) * 0xf000;
            pixels[index++] |= ((b & 8) >> 3) * 0xf000;
            pixels[index++] |= ((b & 4) >> 2) * 0xf000;
            pixels[index++] |= ((b & 2) >> 1) * 0xf000;
            pixels[index++] |= (b & 1) * 0xf000;
        }
        
        setPixels(pixels);
        pixels = null;
        System.gc();
    }
    
    public byte[] getBytes()
    {
        return null;
    }
    
    /**
     * Each depth packs pixels high bits first: at 4 bits, byte 0x3A yields palette entries 3 then
     * 10. Depths other than 8, 4 and 2 leave every pixel 0.
     */
    public short[] decodePixels(byte data[], int dataOffset, byte mask[], int maskOffset, int count, short palette[], int bitsPerPixel, boolean masked)
    {
        int out = 0;
        short pixels[] = new short[count];
        if (bitsPerPixel == 8)
        {
            for (int n = 0; n < count; n++)
                pixels[n] = palette[data[n + dataOffset] & 0xff];
        }
        if (bitsPerPixel == 4)
        {
            for (int n = 0; n < count >> 1; n++)
            {
                byte b = data[n + dataOffset];
                pixels[out++] = palette[(b & 0xff) >> 4];
                pixels[out++] = palette[(b & 0xf) >> 0];
            }
            
        }
        if (bitsPerPixel == 2)
        {
            for (int n = 0; n < count >> 2; n++)
            {
                byte b = data[n + dataOffset];
                pixels[out++] = palette[(b & 0xff) >> 6 & 3];
                pixels[out++] = palette[(b & 0xff) >> 4 & 3];
                pixels[out++] = palette[(b & 0xff) >> 2 & 3];
                pixels[out++] = palette[(b & 0xff) >> 0 & 3];
            }
            
        }
        // maskOffset counts bits and is turned into a byte offset. Pixels without a set mask bit
        // keep whatever alpha their palette entry carries.
        if (masked)
        {
            // one mask bit per pixel sets the alpha nibble
            int index = 0;
            int maskByteOffset = maskOffset >> 3;
            for (int n = 0; n < count >> 3; n++)
            {
                byte b = mask[n + maskByteOffset];
                pixels[index++] |= ((b & 0x80) >> 7) * 0xf000;
                pixels[index++] |= ((b & 0x40) >> 6) * 0xf000;
                pixels[index++] |= ((b & 0x20) >> 5) * 0xf000;
                pixels[index++] |= ((b & 0x10) >> 4) * 0xf000;
                pixels[index++] |= ((b & 8) >> 3) * 0xf000;
                pixels[index++] |= ((b & 4) >> 2) * 0xf000;
                pixels[index++] |= ((b & 2) >> 1) * 0xf000;
                pixels[index++] |= (b & 1) * 0xf000;
            }
            
            return pixels;
        } else
        {
            return pixels;
        }
    }
    
    public void setPixels(short pixels[])
    {
        DirectGraphics graphics = DirectUtils.getDirectGraphics(image.getGraphics());
        int width = image.getWidth();
        // Writes the whole image with transparency on, so the alpha nibble of each pixel takes
        // effect.
        graphics.drawPixels(pixels, true, 0, width, 0, 0, width, image.getHeight(), 0, 4444);
    }
    
    public short[] getPixels()
    {
        DirectGraphics graphics = DirectUtils.getDirectGraphics(image.getGraphics());
        int width = image.getWidth();
        int height = image.getHeight();
        short pixels[] = new short[width * height];
        // Fills the array row by row with a scan length equal to the width, in the same 4444
        // format that setPixels and decodePixels use.
        graphics.getPixels(pixels, 0, width, 0, 0, width, height, 4444);
        return pixels;
    }
    
    public Graphics getGraphics()
    {
        return image.getGraphics();
    }
    
    public void paintFrame(EncodedFrame frame, short palette[])
    {
        short pixels[] = null;
        // A frame with a mask is decoded with alpha and drawn onto a fresh transparent image of
        // the frame's size. A frame without a mask is drawn over the current image, which is kept.
        if (frame.mask == null)
        {
            pixels = decodePixels(frame.data, 0, null, 0, frame.width * frame.height, palette, frame.bitsPerPixel, false);
        } else
        {
            pixels = decodePixels(frame.data, 0, frame.mask, 0, frame.width * frame.height, palette, frame.bitsPerPixel, true);
        }
        if (frame.mask != null)
            image = DirectUtils.createImage(frame.width, frame.height, 0);
        System.gc();
        DirectUtils.getDirectGraphics(image.getGraphics()).drawPixels(pixels, true, 0, frame.width, 0, 0, frame.width, frame.height, 0, 4444);
        pixels = null;
        palette = null;
        System.gc();
    }
    
    public int getHeight()
    {
        return image.getHeight();
    }
    
    /**
     * Replaces the image with a new one of the same size filled with the colour, expanded as in
     * the colour constructor, so the previous contents are discarded.
     */
    public void setBackgroundColor(short color)
    {
        int red = color >> 8 & 0xf;
        int green = color >> 4 & 0xf;
        int blue = color >> 0 & 0xf;
        int argb = 0xff000000 | red << 16 + 4 | green << 8 + 4 | blue << 0 + 4;
        image = DirectUtils.createImage(image.getWidth(), image.getHeight(), argb);
        System.gc();
    }
    
    public int getWidth()
    {
        return image.getWidth();
    }
}
