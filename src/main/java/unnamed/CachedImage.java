/*
 * Wraps a PNG loaded from /res/<name>.png and shares decoded images across instances through a
 * static Hashtable keyed by name, so building the same name twice decodes it once. The
 * three-argument form treats the image as a sheet of equal frames, which drawFrame addresses by
 * column and row. evict only drops the cache entry, so existing instances keep drawing their own
 * image.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CachedImage {
	private Image image;
	private int width;
	private int height;
	public static Hashtable imageCache = new Hashtable();

	public CachedImage(String name) {
		try {
			this.image = (Image) imageCache.get(name);
			if (this.image == null) {
				this.image = Image.createImage("/res/" + name + ".png");
				imageCache.put(name, this.image);
			}
			if (this.image != null) {
				this.width = this.image.getWidth();
				this.height = this.image.getHeight();
			}
		} catch (IOException e) {
			System.out.println("图片生成失败！！！！！");
			e.printStackTrace();
		}
	}

	public CachedImage(String name, int frameWidth, int frameHeight) {
		try {
			this.image = (Image) imageCache.get(name);
			if (this.image == null) {
				this.image = Image.createImage("/res/" + name + ".png");
				imageCache.put(name, this.image);
			}
			if (this.image == null)
				return;
			if (frameWidth <= 0)
				this.width = this.image.getWidth();
			else {
				// A positive frame size gives the size of one frame in a sheet.
				this.width = frameWidth;
			}

			if (frameHeight <= 0)
				this.height = this.image.getHeight();
			else
				this.height = frameHeight;
		} catch (IOException e) {
			System.out.println("图片生成失败！！！！！");
			e.printStackTrace();
		}
	}

	public final void drawFrame(Graphics g, int col, int row, int transform, int x,
			int y) {
		// The source rectangle starts at col*width, row*height; for btn_word with 31x15 frames,
		// column 1, row 3 reads from (31, 45).
		HudRenderer.drawRegion(g, this.image, col * this.width, row
				* this.height, this.width, this.height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void draw(Graphics g, int x, int y) {
		g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public static void evict(String name) {
		imageCache.remove(name);
	}
}
