/*
 * Stores a sprite's position, size, flags and image, and draws the image so that the sprite's
 * screen point is the bottom centre of the drawn frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite {

	 /**
     * 精灵x坐标
     */
    public int posX;
    
    /**
     * 精灵y坐标
     */
    public int posY;
    
    /**
     * 精灵宽高
     */
    public int width;
    public int height;
    
    public String name;  
    public int flags;
    public AnimatedSprite animation;
    
    /**
     * 精灵图片资源
     */
    public CachedImage image = null;


    public void update() {
    }

    public void draw(Graphics g) {
        int screenX = GameLevel.getInstance().screenX(this);
        int screenY = GameLevel.getInstance().screenY(this);
        if (this.image != null && (this.flags & 1) == 0) {
            // Bit 0 of flags hides the image. Bits 1 to 3 give a value from 0 to 7 for drawFrame;
            // for example, flags 6 gives 3.
            this.image.drawFrame(g, 0, 0, this.flags >> 1 & 7, screenX - width / 2, screenY - height);
        }
    }
}
