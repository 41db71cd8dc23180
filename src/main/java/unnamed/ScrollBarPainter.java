package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 滚动条渲染工具类.
 *
 */
public final class ScrollBarPainter {

	private static CachedImage s_oBar;
	private static CachedImage s_oArrow;
	private static CachedImage s_oSlider;

	/**
	 * 绘制滚动条.
	 *
	 * @param g 图形上下文
	 * @param type 类型（未使用）
	 * @param x 屏幕绘制X坐标
	 * @param y 屏幕绘制Y坐标
	 * @param w 可视区域长度
	 * @param W 内容总长度
	 * @param dy 目录滚动值
	 */
	public static void drawScrollBar(Graphics g, int type, int x, int y, int w, int W, int dy) {
		// 内容不超出可视区域时不绘制
		if (w > W) {
			// Equal lengths still draw a bar; only content strictly shorter than the view skips
			// it.
			return;
		}

		// 延迟初始化
		if (s_oBar == null) {
			s_oBar = new CachedImage("scroll");
		}
		if (s_oArrow == null) {
			s_oArrow = new CachedImage("arrow_up");
		}
		if (s_oSlider == null) {
			s_oSlider = new CachedImage("arrow");
		}
		// 滑块位置
		int n = dy * s_oBar.getHeight() / (W + s_oArrow.getHeight());
		// 绘制箭头
		s_oArrow.drawFrame(g, 0, 0, 0, x, y);
		// Centres the bar horizontally under the arrow and places it just below the top arrow.
		s_oBar.drawFrame(g, 0, 0, 0, x + (s_oArrow.getWidth() - s_oBar.getWidth()) / 2, y + s_oArrow.getHeight());
		// Frame transform 3 draws the same arrow image turned for the bottom end of the bar.
		s_oArrow.drawFrame(g, 0, 0, 3, x - 2, y + s_oArrow.getHeight() + s_oBar.getHeight());
		// 绘制滑块
		s_oSlider.draw(g, x - (s_oSlider.getWidth() - s_oArrow.getWidth()) / 2, y + n + s_oArrow.getHeight());
	}
}
