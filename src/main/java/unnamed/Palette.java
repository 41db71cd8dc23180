/*
 * A fixed static table of ten int values, read by index.
 */
package unnamed;

public final class Palette
{
  public static final int[] colors = { 16777215, 7952689, 16711680, 65280, 3240953, 16740616, 4194432, 16711872, 39132, 12535049 };
}
