package unnamed;

/**
 * A menu entry; the one-argument form sets kind to 1, and value is only set by the byte-based
 * constructor.
 */
final class MenuEntry
{
  public byte kind;
  public byte value;
  public String label;

  public MenuEntry(byte kind, byte value)
  {
    this.kind = kind;
    this.value = value;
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
