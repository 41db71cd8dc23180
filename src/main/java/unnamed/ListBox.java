/*
 * A vertical list of MenuItem rows with a one-row selection highlight and a scrolling window of
 * visibleRows rows that starts at scrollOffset. handleInput moves selectedIndex by step, wraps at
 * both ends and adjusts scrollOffset so the selection stays inside the window. paintItems draws
 * the highlight at the selection's row in that window and then the visible items. The inherited x
 * and y hold the list's width and height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListBox extends Widget
{
  private CachedImage selectionImage;
  private Vector items = new Vector();
  private int itemHeight;
  private int visibleRows;
  private int selectedIndex = 0;
  private int scrollOffset = 0;
  private byte step = 1;

  public ListBox(int width, int height) {
    this.x = width;
    this.y = height;
    selectionImage = new CachedImage("selListIndex");
    itemHeight = selectionImage.getHeight();
    // Counts only rows that fit fully: a height of 150 with 25 px items gives 6.
    visibleRows = (this.y / this.itemHeight);
  }

  public final int getSize() {
    return items.size();
  }

  public final void addItem(int type, CachedImage background, CachedImage icon, CachedImage accessory, String label, String detail, int value)
  {
    items.addElement(new MenuItem(this, type, background, icon, accessory, label, null, value));
  }

  public final void setItemText(String text)
  {
    ((MenuItem)items.elementAt(selectedIndex)).label = text;
  }

  public final int getItemHeight() {
    return itemHeight;
  }

  public final int getSelectedIndex() {
    return selectedIndex;
  }

  public final void setSelectedIndex(int i) {
    selectedIndex = i;
    // Once the selection is past the first window, this puts it on the last visible row: with 6
    // rows, index 8 gives offset 3, which shows rows 3 to 8.
    scrollOffset = (selectedIndex + 1 - visibleRows);
    if (scrollOffset < 0)
      scrollOffset = 0;
  }

  public final void resetSelection()
  {
    selectedIndex = 0;
    scrollOffset = 0;
  }

  public final void handleInput() {
    if (GameView.isKeyPressed(65)) {
      int total = items.size();
      if (total > 0) {
        selectedIndex -= step;
        if (selectedIndex < 0) {
          selectedIndex = (total - step);
          scrollOffset = (total - visibleRows);
          if (scrollOffset <= 0)
            scrollOffset = 0;
        } else if (scrollOffset == selectedIndex + step) {
          scrollOffset -= step;
        } else if (scrollOffset <= 0) {
          scrollOffset = 0;
        }
      }
    } else if (GameView.isKeyPressed(4098)) {
      int total = items.size();
      if (total > 0) {
        selectedIndex += step;
        if (selectedIndex == total) {
          selectedIndex = (total - step);
          // Moving past the last item wraps the selection to index 0 and puts the window back at
          // the top.
          resetSelection();
        }
        if (selectedIndex - scrollOffset == visibleRows)
          scrollOffset += step;
      }
    }
  }

  public final void clear()
  {
    items.removeAllElements();
  }

  public final void release() {
    CachedImage.evict("number_2");
    CachedImage.evict("selListIndex");
    items.removeAllElements();
    items = null;
  }

  public final void paintItems(Graphics graphics, int x, int y) {
    int total = items.size();

    if (total <= 0) return;

    int offset = selectedIndex - scrollOffset;
    int idx = scrollOffset;

    int paintY = y + offset * itemHeight;
    selectionImage.draw(graphics, 20, paintY);
    y += 2;

    for (int i = 0; (i < visibleRows) && (idx < total); i++) {
      MenuItem item = (MenuItem)items.elementAt(idx);
      item.paint(graphics, 22, y);
      y += itemHeight;
      idx++;
    }
  }
}
