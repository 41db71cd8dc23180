package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 放置部件类.此类表示是每个放置部件的基类
 *
 */
public class Panel extends Sprite {

	/** 生命值 */
	public int hitPoints = 0;

	public int tier = 0;

	public int attack = 0;

	/** 是否被选择 */
	public boolean selected = false;

	/**
	 * 构造函数.
	 *
	 * @param name 部件名称
	 * @param hp 未使用
	 */
	public Panel(String name, int hp) {
		this.name = name;
	}

	/**
	 * 重置.
	 */
	public void update() {
	}

	/**
	 * 绘制.
	 *
	 * @param g Graphic 对象
	 */
	public void draw(Graphics g) {

		// A panel with no animation draws nothing.
		if (animation != null) {
			// Screen position comes from the level, so it follows the level's scrolling each
			// frame.
			int screenX = GameLevel.getInstance().screenX(this);
			int screenY = GameLevel.getInstance().screenY(this);

			animation.setPosition(screenX, screenY);
			// Advancing inside draw ties the animation speed to the paint rate.
			animation.advance();
			animation.draw(g);
		}
	}
}
