/*
 * Static drawing helpers for the HUD: two clipped gauges, digit strings cut from a sprite sheet, a
 * rectangle overlap test and random helpers backed by one shared Random. The gauge sprites are
 * created once when the class initialises and are kept for as long as the class is loaded.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer {
    private static CachedImage[] arrowSprites = {
        new CachedImage("arrow_1"),
        new CachedImage("arrow_2"),
        new CachedImage("arrow_3"),
        Widget2.createSprite("flag")
    };

    private static CachedImage[] barSprites = {
        new CachedImage("arrow_4"),
        new CachedImage("arrow_5")
    };

    private static Random random = new Random();

    /**
     * The region is anchored at its top-left corner at (drawX, drawY).
     */
    public static void drawRegion(Graphics graphics, Image image, int x, int y, int width, int height, int transform, int drawX, int drawY, int alignment) {
        graphics.drawRegion(image, x, y, width, height, transform, drawX, drawY, Graphics.LEFT | Graphics.TOP);
    }

    public static final boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges count, so rectangles that only touch overlap: (0,0,10,10) and (10,0,5,5) overlap
        // because 10 <= 0 + 10.
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    public static void drawArrowGauge(Graphics graphics, int current, int max) {
        arrowSprites[1].draw(graphics, 5, 20);
        // The front sprite's visible width shrinks as current grows, and max must not be zero:
        // width 100, current 25 and max 100 give 75 pixels.
        int width = arrowSprites[1].getWidth() - current * arrowSprites[1].getWidth() / max;
        graphics.setClip(5, 20, width, arrowSprites[1].getHeight());
        arrowSprites[0].draw(graphics, 5, 20);
        // After drawing, the clip is the whole screen, whatever clip the caller had set before.
        graphics.setClip(0, 0, UiConfig.SCREEN_WIDTH, UiConfig.SCREEN_HEIGHT);
        // The marker is centred on the bar: half its extra height sits above it.
        arrowSprites[2].draw(graphics, width, 20 - ((arrowSprites[2].getHeight() - arrowSprites[1].getHeight()) >> 1));
        // The flag sits just above the right end of the bar.
        arrowSprites[3].draw(graphics, 5 + arrowSprites[1].getWidth(), 20 - arrowSprites[3].getHeight());
    }

    public static void drawBarGauge(Graphics graphics, int current, int max, int x, int y) {
        barSprites[1].draw(graphics, x, y);
        // Same clipped-overlay method as the arrow gauge, placed at (x, y) and without a marker.
        graphics.setClip(x, y, barSprites[1].getWidth() - current * barSprites[1].getWidth() / max, barSprites[1].getHeight());
        barSprites[0].draw(graphics, x, y);
        graphics.setClip(0, 0, UiConfig.SCREEN_WIDTH, UiConfig.SCREEN_HEIGHT);
    }

    public static int drawNumber(Graphics graphics, String value, CachedImage sprite, int x, int y, int row) {
        int width = 0;
        for (int i = 0; i < value.length(); ++i) {
            // Each character minus '0' picks the frame column, so only digits map to frames; "305"
            // with 8-pixel frames draws three frames and returns 24.
            sprite.drawFrame(graphics, value.charAt(i) - '0', row, 0, x + sprite.getWidth() * i, y);
            width += sprite.getWidth();
        }
        return width;
    }

    public static boolean chance(int percent) {
        // The remainder lies in -99..99, so abs gives 0..99: percent 0 is never true and percent
        // 100 is always true.
        return Math.abs(random.nextInt() % 100) < percent;
    }

    public static int randomInt(int max) {
        return Math.abs(random.nextInt() % 12);
    }
}
