package app.ui;

/*
 * An encoded frame, as Sprite.paintFrame decodes it.
 */
public class EncodedFrame
{
    // the packed pixels and, where there is one, the mask
    byte[] data;
    byte[] mask;
    int width;
    int height;
    int bitsPerPixel;
}
