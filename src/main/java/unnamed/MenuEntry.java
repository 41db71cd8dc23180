package unnamed;

/**
 * A menu entry; the one-argument form sets kind to 1, and level is only set by the byte-based
 * constructor.
 */
final class MenuEntry
{
  public byte kind;
  public byte level;
  public String label;

  public MenuEntry(byte kind, byte level)
  {
    this.kind = kind;
    this.level = level;
  }

  public MenuEntry(String label, byte kind) {
    this.kind = kind;
    this.label = label;
  }

  public MenuEntry(String label) {
    this.kind = 1;
    this.label = label;
  }
}
