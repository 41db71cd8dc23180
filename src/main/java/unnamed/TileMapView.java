/*
 * Draws a scrolling view of a tile map through an off-screen image used as a ring buffer, so that
 * each frame only the tile columns and rows newly scrolled into view are drawn. setup stores the
 * level, tile ids and map size, fixes the view at 240 by 320 pixels and copies the tile size from
 * GameLevel. createBuffer must then allocate the buffer before paint draws into it. paint tracks
 * the column and row spans last drawn, redraws only what changed through drawTiles, and copies the
 * buffer to the screen in up to four pieces where the view wraps past the buffer's edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapView {
    /**
     * Static, so every instance shares the tile size set by the last setup call.
     */
    private static byte tileWidth;
    private static byte tileHeight;
    private int viewWidth;
    private int viewHeight;
    private GameLevel level;
    private int[] tileIds;
    private int mapWidth;
    private int mapHeight;
    /**
     * When true, the next paint redraws every visible tile into the buffer; setup, createBuffer
     * and releaseBuffer all set it.
     */
    private boolean dirty;
    private Image buffer;
    private Graphics bufferGraphics;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Column and row spans last drawn into the buffer, inclusive at both ends.
     */
    private int lastCol;
    private int lastColEnd;
    private int lastRow;
    private int lastRowEnd;

    public final void setup(GameLevel level, int[] tileIds, int mapWidth, int mapHeight, int viewWidth, int viewHeight) {
        this.level = level;
        this.tileIds = tileIds;
        this.mapWidth = mapWidth;
        this.mapHeight = mapHeight;
        this.viewWidth = 240;
        this.viewHeight = 320;
        this.tileWidth = GameLevel.tileWidth;
        this.tileHeight = GameLevel.tileHeight;
        this.dirty = true;
    }

    public final void createBuffer() {
        // The buffer is two tiles larger than the view in each direction and is used as a wrap-around ring.
        this.bufferWidth = (this.viewWidth / this.tileWidth + 2) * this.tileWidth;
        this.bufferHeight = (this.viewHeight / this.tileHeight + 2) * this.tileHeight;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        this.dirty = true;
    }

    public final void releaseBuffer() {
        this.bufferGraphics = null;
        this.buffer = null;
        this.dirty = true;
        System.gc();
    }

    public final void paint(Graphics graphics, int x, int y) {
        // For x = 40 and 16-pixel tiles, columns 2 through 18 are needed; the + 1 covers a tile
        // cut at the right edge.
        int startCol = x / this.tileWidth;
        int endCol = startCol + this.viewWidth / this.tileWidth + 1;
        int startRow = y / this.tileHeight;
        int endRow = startRow + this.viewHeight / this.tileHeight + 1;
        if (this.dirty) {
            this.dirty = false;
            this.drawTiles(this.bufferGraphics, startCol, startRow, endCol, endRow);
            this.lastCol = startCol;
            this.lastRow = startRow;
            this.lastColEnd = endCol;
            this.lastRowEnd = endRow;
        }
        // Only the columns and rows that scrolled into view are redrawn into the buffer.
        if (this.lastCol != startCol) {
            int fromCol;
            int toCol;
            if (this.lastCol < startCol) {
                fromCol = this.lastColEnd + 1;
                toCol = endCol;
            } else {
                fromCol = startCol;
                toCol = this.lastCol - 1;
            }
            this.drawTiles(this.bufferGraphics, fromCol, startRow, toCol, endRow);
            this.lastCol = startCol;
            this.lastColEnd = endCol;
        }
        if (this.lastRow != startRow) {
            int fromRow;
            int toRow;
            if (this.lastRow < startRow) {
                fromRow = this.lastRowEnd + 1;
                toRow = endRow;
            } else {
                fromRow = startRow;
                toRow = this.lastRow - 1;
            }
            this.drawTiles(this.bufferGraphics, startCol, fromRow, endCol, toRow);
            this.lastRow = startRow;
            this.lastRowEnd = endRow;
        }
        // Buffer positions are view coordinates modulo the buffer size, and an end at or below the
        // start means the view wraps past the buffer edge; with width 272 and x = 100, bufX is 100
        // and bufXEnd is 68, so 172 pixels come from 100 onward and the last 68 from 0.
        int bufX = x % this.bufferWidth;
        int bufY = y % this.bufferHeight;
        int bufXEnd = (x + this.viewWidth) % this.bufferWidth;
        int bufYEnd = (y + this.viewHeight) % this.bufferHeight;
        if (bufXEnd > bufX) {
            if (bufYEnd > bufY) {
                this.copyRegion(graphics, bufX, bufY, this.viewWidth, this.viewHeight, 0, 0);
            } else {
                this.copyRegion(graphics, bufX, bufY, this.viewWidth, this.viewHeight - bufYEnd, 0, 0);
                this.copyRegion(graphics, bufX, 0, this.viewWidth, bufYEnd, 0, this.viewHeight - bufYEnd);
            }
        } else if (bufYEnd > bufY) {
            this.copyRegion(graphics, bufX, bufY, this.viewWidth - bufXEnd, this.viewHeight, 0, 0);
            this.copyRegion(graphics, 0, bufY, bufXEnd, this.viewHeight, this.viewWidth - bufXEnd, 0);
        } else {
            // Both axes wrap, so the four corner pieces are copied separately.
            this.copyRegion(graphics, bufX, bufY, this.viewWidth - bufXEnd, this.viewHeight - bufYEnd, 0, 0);
            this.copyRegion(graphics, bufX, 0, this.viewWidth - bufXEnd, bufYEnd, 0, this.viewHeight - bufYEnd);
            this.copyRegion(graphics, 0, bufY, bufXEnd, this.viewHeight - bufYEnd, this.viewWidth - bufXEnd, 0);
            this.copyRegion(graphics, 0, 0, bufXEnd, bufYEnd, this.viewWidth - bufXEnd, this.viewHeight - bufYEnd);
        }
        // copyRegion leaves the clip narrowed to the last piece, so it is restored to the full
        // view.
        graphics.setClip(0, 0, this.viewWidth, this.viewHeight);
    }

    private void drawTiles(Graphics graphics, int startCol, int startRow, int endCol, int endRow) {
        // A tile's buffer slot is its pixel position modulo the buffer size; the counters below
        // wrap back by a full buffer size instead of taking the modulo for each tile.
        int px = startCol * this.tileWidth % this.bufferWidth;
        int py = startRow * this.tileHeight % this.bufferHeight;
        for (int row = startRow; row <= endRow; row++) {
            int pxCur = px;
            for (int col = startCol; col <= endCol; col++) {
                // Only the low nine bits select the tile; positions outside the map get -1 and
                // draw nothing.
                int tileId = col >= 0 && col < this.mapWidth && row >= 0 && row < this.mapHeight ? this.tileIds[row * this.mapWidth + col] & 511 : -1;

                if (tileId >= 0) {
                    // The level also receives the tile's flat index in the map array.
                    this.level.drawTile(graphics, tileId, row * this.mapWidth + col, pxCur, py);
                }
                if ((pxCur += this.tileWidth) >= this.bufferWidth) {
                    pxCur -= this.bufferWidth;
                }
            }
            if ((py += this.tileHeight) >= this.bufferHeight) {
                py -= this.bufferHeight;
            }
        }
    }

    private void copyRegion(Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        // The image is offset so buffer point (srcX, srcY) lands on (destX, destY) and the clip
        // limits the copy to the region.
        graphics.drawImage(this.buffer, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
    }
}
