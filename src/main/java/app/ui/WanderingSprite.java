package app.ui;

/*
 * An encoded frame, as Sprite.paintFrame decodes it.
 */
public class WanderingSprite
{
    // the packed pixels and, where there is one, the mask
    byte[] canUp;
    byte[] mask;
    // width, height and bits per pixel
    int turnMode;
    int paused;
    int hitHeight;
}
