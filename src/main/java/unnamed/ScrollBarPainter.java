package unnamed;

import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条渲染工具类.
 *
 */
public final class ScrollBarPainter {

	private static CachedImage barImage;
	private static CachedImage arrowImage;
	private static CachedImage sliderImage;

	/**
	 * 绘制滚动条.
	 *
	 * @param g 图形上下文
	 * @param type 类型（未使用）
	 * @param x 屏幕绘制X坐标
	 * @param y 屏幕绘制Y坐标
	 * @param viewLength 可视区域长度
	 * @param contentLength 内容总长度
	 * @param scroll 目录滚动值
	 */
	public static void drawScrollBar(Graphics g, int type, int x, int y, int viewLength, int contentLength, int scroll) {
		// 内容不超出可视区域时不绘制
		if (viewLength > contentLength) {
			// Equal lengths still draw a bar; only content strictly shorter than the view skips
			// it.
			return;
		}

		// 延迟初始化
		if (barImage == null) {
			barImage = new CachedImage("scroll");
		}
		if (arrowImage == null) {
			arrowImage = new CachedImage("arrow_up");
		}
		if (sliderImage == null) {
			sliderImage = new CachedImage("arrow");
		}
		// 滑块位置
		int sliderY = scroll * barImage.getHeight() / (contentLength + arrowImage.getHeight());
		// 绘制箭头
		arrowImage.drawFrame(g, 0, 0, 0, x, y);
		// Centres the bar horizontally under the arrow and places it just below the top arrow.
		barImage.drawFrame(g, 0, 0, 0, x + (arrowImage.getWidth() - barImage.getWidth()) / 2, y + arrowImage.getHeight());
		// The same arrow image, turned, marks the bottom end of the bar.
		arrowImage.drawFrame(g, 0, 0, TRANS_ROT180, x - 2, y + arrowImage.getHeight() + barImage.getHeight());
		// 绘制滑块
		sliderImage.draw(g, x - (sliderImage.getWidth() - arrowImage.getWidth()) / 2, y + sliderY + arrowImage.getHeight());
	}
}
