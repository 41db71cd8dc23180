/*
 * Holds the shared screen size and fonts: a 240 by 320 screen and plain system fonts in three
 * sizes. The fonts and the default font's height are resolved once in the static initializer.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class UiConfig {

   public static short SCREEN_WIDTH = 240;
   public static short SCREEN_HEIGHT = 320;

   public static Font defaultFont;
   public static int fontHeight;
   public static final Font mediumFont;
   public static final Font smallFont;
   public static final Font largeFont;

   static {
      defaultFont = Font.getDefaultFont();
      fontHeight = defaultFont.getHeight();
      // PlacementScreen measures one glyph of this font to center wrapped hint text.
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   }
}
