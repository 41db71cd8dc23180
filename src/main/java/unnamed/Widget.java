/*
 * Base control whose paint and release do nothing unless overridden.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
  public int x;
  public int y;
  public String text;

  public void paint(Graphics graphics, int x, int y)
  {
  }

  public void release()
  {
  }
}
