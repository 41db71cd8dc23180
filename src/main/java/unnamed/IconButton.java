/*
 * A button that draws a base image and centres one frame of an overlay sheet on it. The inherited
 * x and y fields hold the base image's width and height, not a position, and are refreshed
 * whenever the base image changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 按钮控件
public final class IconButton extends Widget {
	private CachedImage baseImage; // 按钮背景图片
	private CachedImage overlayImage; // 按钮顶层图片
	private int frameCol;
	private int frameRow;

	public IconButton(CachedImage baseImage,
			CachedImage overlayImage, int col, int row) {
		this.baseImage = baseImage;
		this.overlayImage = overlayImage;
		this.x = this.baseImage.getWidth();
		this.y = this.baseImage.getHeight();

		this.frameCol = col;
		this.frameRow = row;
	}

	public final void setBaseImage(CachedImage baseImage) {
		this.baseImage = baseImage;
		this.x = this.baseImage.getWidth();
		this.y = this.baseImage.getHeight();
	}

	public final void paint(Graphics graphics, int pointX, int pointY) {
		if (this.baseImage != null)
			this.baseImage.draw(graphics, pointX, pointY);
		if (this.overlayImage != null) {
			// Centring example: a 100x30 base and a 31x15 frame give offsets (34, 7); the frame
			// then moves 2 px up, to (34, 5).
			this.overlayImage.drawFrame(graphics, this.frameCol, this.frameRow,
					0, pointX + (this.baseImage.getWidth() - this.overlayImage.getWidth()) / 2,
					pointY + (this.baseImage.getHeight() - this.overlayImage.getHeight()) / 2 - 2);
		}
	}

	public final void release() {
		this.baseImage = null;
		this.overlayImage = null;

		this.text = null;
	}
}
