package unnamed;

public class Widget2
{
  public CachedImage sprite;
  public CachedImage overlay;
  public int frame;
  public int frameIndex;

  public Widget2() {
  }

  /**
   * Each call makes a new CachedImage; any sharing depends on that class's own cache.
   */
  public static CachedImage createSprite(String name) {
    return new CachedImage(name);
  }

  public static CachedImage createSprite(String name, int overlayWidth, int overlayHeight) {
    return new CachedImage(name, overlayWidth, overlayHeight);
  }

  /**
   * type is not used; x and y become the frame and frame index.
   */
  public Widget2(int type, CachedImage sprite, CachedImage overlay, int x, int y) {
    frameIndex = -1;
    this.sprite = sprite;
    this.overlay = overlay;
    frame = x;
    frameIndex = y;
  }
}
