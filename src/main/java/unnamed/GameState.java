/*
 * Contract for screens that GameView drives each frame by calling update and paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameState {
   void enter();

   void exit();

   void update();

   void paint(Graphics graphics);
}
