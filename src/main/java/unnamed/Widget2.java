/*
 * Holds a sprite, an overlay image, a frame and a level as public fields, and supplies static
 * helpers that build CachedImage objects from a name, or from a name plus a frame size.
 */
package unnamed;

public class Widget2
{
  public CachedImage sprite;
  public CachedImage overlay;
  public int frame;
  public int level;

  public Widget2() {
  }

  public static CachedImage createSprite(String name) {
    return new CachedImage(name);
  }

  public static CachedImage createSprite(String name, int frameWidth, int frameHeight) {
    return new CachedImage(name, frameWidth, frameHeight);
  }

  /**
   * type is not used.
   */
  public Widget2(int type, CachedImage sprite, CachedImage overlay, int frame, int level) {
    this.sprite = sprite;
    this.overlay = overlay;
    this.frame = frame;
    this.level = level;
  }
}
