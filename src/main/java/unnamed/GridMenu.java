package unnamed;

import javax.microedition.lcdui.Graphics;

/** <b>组件</b><br>
 * 二维网格组件。
 */
public final class GridMenu extends Widget {

	/** 构造函数。
	 * @param width 组件宽度
	 * @param height 组件高度
	 * @param cellCount 格子总数
	 * @param cellWidth 格子宽度
	 * @param cellHeight 格子高度
	 * @param hoverStyle 悬浮格样式，false为边框，true为图片
	 * @param menuType 为0时加载默认格子图片
	 */
	public GridMenu(int width, int height, int cellCount, int cellWidth, int cellHeight, boolean hoverStyle, int menuType) {
		// menuType 0 loads the default images, and a hover grid of any type its selection
		// images. Other types must set cells themselves.
		if ( menuType == 0 || hoverStyle ) {
			if ( !hoverStyle ) {
				gridImage = Widget2.createSprite("grid_2");
				cellImage = Widget2.createSprite("grid_7");
			} else {
				selectedGridImage = Widget2.createSprite("grid_13");
				selectImage = Widget2.createSprite("grid_sel");
				selectBackImage = Widget2.createSprite("sel_back");
			}
		}

		// x and y store the view width and height, not a position. paint uses them to centre the
		// grid.
		x = width;
		y = height;

		// 所有格子的总数.
		itemCount = cellCount;
		// 当前焦点所在的格子.
		cursorIndex = 0;
		// 当前焦点所在的格子的垂直位置编号.
		cursorRow = 0;
		// 格子宽度
		this.cellWidth = cellWidth;
		// 格子高度
		this.cellHeight = cellHeight;
		// 记录视图中可以容纳的列的数量
		columns = width / cellWidth;
		// 记录视图中可以容纳的行的数量
		rowsVisible = height / cellHeight;
		// cellWidth larger than width makes columns 0, and the division in totalRows then throws.
		cells = new Widget2[cellCount];
		this.useSelection = hoverStyle;
		// 计算行数
		this.totalRows = cellCount / columns;
		// Rounds up: 7 cells in 3 columns give 3 rows.
		if ( cellCount % columns != 0 )
			this.totalRows++;
		if ( menuType == 0) {
			if ( !hoverStyle ) {
				// 将所有格子都指向一个格子的图片
				for ( int i = 0; i < cellCount; i++ ) {
					setCell(i, i, cellImage, 0, 0);
				}
			} else {
				for ( int i = 0; i < cellCount; i++ ) {
					setCell(i, i, null, 0, 0);
				}
			}
		}
		// 循环动画计时器
		animTimer = new Timer();
		animTimer.start();
	}

	/**
	 * 处理按键，移动焦点。
	 */
	public final void handleInput() {
		// Key codes are combined masks passed to GameView.isKeyPressed. Up, down, left and right
		// are checked in that order, so only one moves per call.
		if (GameView.isKeyPressed(65)) {
			// 向上移动焦点
			moveUp(true);
		} else if (GameView.isKeyPressed(4098)) {
			// 向下移动焦点
			moveDown(true);
		} else if (GameView.isKeyPressed(260)) {
			// 向左移动焦点
			cursorIndex--;
			// 检查焦点位置
			if ( cursorIndex >= 0) {
				int newRow = cursorIndex / columns;
				if ( newRow < cursorRow ) {
					// Stepping left past a row start either wraps to the previous row or, without
					// wrap, stays put. cursorIndex is already one lower, so moveUp(false) only
					// updates the row and scrolling.
					if (wrapCursor) {
						// 向上移动焦点到至右
						moveUp(false);
						return;
					} else {
						// 恢复焦点
						cursorIndex++;
					}
				}
			} else {
				// From index 0 there is nothing to the left, so the cursor is clamped instead of
				// wrapping.
				cursorIndex = 0;
			}
		} else if (GameView.isKeyPressed(1032)){
			// 向右移动焦点
			cursorIndex++;
			if ( cursorIndex >= itemCount) {
				cursorIndex = itemCount - 1;
			} else {
				int newRow = cursorIndex / columns;
				// Moving right across a row end wraps to the next row's first cell. The index is
				// already correct, so moveDown is told not to move it again.
				if ( newRow > cursorRow ) {
					if (wrapCursor) {
						// 向下移动焦点到至左
						moveDown(false);
						return;
					} else {
						// 恢复焦点
						cursorIndex--;
					}
				}
			}
		}
	}

	/** 绘制组件.
	 * @param g 内存图像.
	 * @param x 指定视图x坐标
	 * @param y 指定视图y坐标
	 */
	public final void paint(Graphics g, int x, int y) {
		// 居中输出
		x += this.x - columns * cellWidth >> 1;
		// Centres the grid: a 240-wide view with 5 columns of 45 leaves 15, giving an offset of 7.
		y += ( this.y - rowsVisible * cellHeight ) >> 1;
		int x2 = x;
		int y2 = y;

		int col = 0;

		// 起始行
		int startRow = firstRow;
		// 起始单元格编号
		int start = startRow * columns;
		// 结束行
		int endRow = firstRow + rowsVisible;
		// 结束单元格编号
		int end = endRow * columns;
		// 如果结束单元格编号大于单元格总数，则对单元格编号进行调整
		end = end <= itemCount ? end : itemCount;

		// The alt selection image is drawn before the cells so it shows behind them. The normal
		// cursor is drawn after them, on top.
		if ( useAltSelectImage ) {
			paintCursor( g, x, y );
		}
		for ( int i = start; i < end; i++ ) {
			// When a row is full, the else branch moves to the next line and i-- repeats the same
			// cell there.
			if (col < columns) {
				Widget2 cell = cells[i];
				if (cell != null) {
					if ( cell.sprite != null ) {
						// 居中输出
						cell.sprite.draw(g, x + (cellWidth - cell.sprite.getWidth()) / 2, y + (cellHeight - cell.sprite.getHeight()) / 2);
					}
					if (cell.overlay != null) {
						// 居中输出
						cell.overlay.drawFrame(g, cell.frame, 0, 0, x + (cellWidth - cell.overlay.getWidth()) / 2, y + (cellHeight - cell.overlay.getHeight()) / 2);
						// 绘制等级图标
						if ( levelIcon != null ) {
							int xLevel = x + (cellWidth - cell.overlay.getWidth()) / 2;
							// 底对齐输出
							int yLevel = y + (cellHeight - cell.overlay.getHeight()) / 2 + cellHeight;

							for ( int j = 0; j < cell.level; j++ ) {
								levelIcon.draw(g, xLevel, yLevel);
								// Icons advance by their height, which assumes square icons.
								xLevel += levelIcon.getHeight();
							}
						}
					}
				} else {
					if ( cell != null && cell.sprite != null ) {
						cell.sprite.draw(g, x + (cellWidth - cell.sprite.getWidth()) / 2, y + (cellHeight - cell.sprite.getHeight()) / 2);
					}
				}
				// 输出下一个
				x += cellWidth;
				col++;
			} else {
				col = 0;
				x = x2;
				y += cellHeight;
				i--;
			}
		}
		if ( !useAltSelectImage ) {
			paintCursor( g, x2, y2 );
		}
	}

	/**
	 * 释放本组件使用的图片资源。
	 */
	public final void release() {
		gridImage = null;
		cellImage = null;
		selectedGridImage = null;
		selectImage = null;
		selectBackImage = null;
		// Evicts the shared image cache entries, so other users of these names reload them
		// afterwards.
		CachedImage.evict("grid_sel");
		CachedImage.evict("sel_back");
		CachedImage.evict("grid_7");
		CachedImage.evict("grid_13");
		CachedImage.evict("grid_2");
		CachedImage.evict("level_icon");
	}

	/** 设置格子信息.
	 * @param cellIndex 格子所指向的逻辑格子
	 * @param mainFrame 格子显示的主要帧
	 * @param mainImg 格子显示的图像
	 * @param subFrame 格子显示的次要帧
	 * @param level 格子显示的等级
	 * @return 如果设置成功，则返回ture，否则返回false.
	 */
	public final boolean setCell(int cellIndex, int mainFrame, CachedImage mainImg, int subFrame, int level) {
		Widget2 cell = null;
		if ( !useSelection )
			cell = new Widget2(mainFrame, gridImage, mainImg, 0, level);
		else
			cell = new Widget2(mainFrame, selectedGridImage, mainImg, 0, level);
		// The level icon is loaded lazily on the first cell with a level. release evicts it.
		if ( level > 0 && levelIcon == null ) {
			levelIcon = Widget2.createSprite("level_icon");
		}
		// Writes only when the array holds no more than itemCount slots. Too large a cellIndex
		// still throws ArrayIndexOutOfBounds.
		if ( cells.length <= itemCount ) {
			if ( cellIndex >= 0 ) {
				cells[cellIndex] = cell;
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/** 获得焦点单元格的索引号.
	 * @return 返回焦点单元格的索引号。
	 */
	public final int getCursorIndex() {
		return cursorIndex;
	}

	// 切换到下一行
	private void moveDown(boolean scroll) {
		// 将焦点移到下一行
		this.cursorRow++;
		// 检查焦点位置并作出相应调整
		if (this.cursorRow >= this.totalRows) {
			this.cursorRow = this.totalRows - 1;
		}
		else {
			if (scroll) {
				// 将图标焦点移到下一行
				cursorIndex += columns;
				if (cursorIndex >= itemCount)
					cursorIndex = itemCount - 1;
			}
		}
		// 可显示的行数
		int displayRows = totalRows < rowsVisible ? totalRows : rowsVisible;
		// 焦点单元格的位置编号是否超出了可视范围
		if ( cursorRow - firstRow == displayRows) {
			firstRow += 1;
		}
	}

	// 切换到上一行
	private void moveUp(boolean scroll) {
		// 将焦点移到上一行
		this.cursorRow--;
		// At the top row the index is left unchanged so it stays in row 0.
		if (this.cursorRow < 0)
			this.cursorRow = 0;
		else if (scroll) {
			// 将图标焦点移到上一行
			this.cursorIndex -= this.columns;
		}
		// 焦点单元格的位置编号是否超出了可视范围
		if (this.firstRow == this.cursorRow + 1) {
			this.firstRow -= 1;
		}
		if ( this.firstRow < 0 ) {
			this.firstRow = 0;
		}
	}

	// 在画布中绘制焦点图像
	private void paintCursor(Graphics g, int x, int y) {
		// 起点行
		int sr = cursorRow - firstRow;
		if ( sr < 0 )
			return;
		g.setColor(0xFF0000);
		// -1 means no selection. The colour is set before this check.
		if ( cursorIndex == -1 )
			return;
		// 计算焦点格子的位置
		y += sr * cellHeight;
		x += ( cursorIndex % columns ) * cellWidth;
		if ( !useSelection )
			g.drawRect(x + 1, y + 1, cellWidth - 2, cellHeight - 2);
		else
			if ( !useAltSelectImage )
				selectImage.draw(g, x, y);
			else
				selectBackImage.draw(g, x, y);
	}

	/** 获得焦点所在的行.
	 * @return 焦点所在的行号
	 */
	public final int getCursorRow() {
		return cursorRow;
	}

	/** 设置当前游标.
	 * @param index 游标在某种排序下所处的索引.
	 */
	public final void setCursorIndex(int index) {
		cursorIndex = index;
		// The row is derived from the index, and firstRow scrolls so that row is visible.
		cursorRow = cursorIndex / columns;
		if ( cursorRow < firstRow )
			firstRow = cursorRow;
		else if ( cursorRow >= firstRow + rowsVisible )
			firstRow = cursorRow - rowsVisible + 1;
	}
	public  boolean useAltSelectImage = false;
	// 背景图片
	private CachedImage gridImage;
	// 格子图片
	private CachedImage cellImage;
	// 选中背景图片
	private CachedImage selectedGridImage;
	// 格子的宽度
	private int cellWidth = 45;// 单元格的宽度.
	// 格子的高度
	private int cellHeight = 45;// 单元格的高度.
	// 格子的数量
	private int itemCount = 1;// 单元格总数.
	// 格子数据
	private Widget2[] cells; // 单元格数组.
	// 前焦点所在的单元格索引
	private int cursorIndex; // 当前焦点所在的单元格索引.
	// 当前焦点所在的行
	private int cursorRow = -1; // 当前焦点所在的行.
	// 列数.
	private int columns; // 显示的列数.
	// 可视的行数.
	private int rowsVisible; // 可显示的行数.
	// 总行数.
	private int totalRows;
	// 初始显示图像的行
	private int firstRow;
	// 记录是否循环指针
	private boolean wrapCursor = true;
	// 是否选中功能
	private boolean useSelection = false;
	// 循环动画计时器
	private Timer animTimer;
	// 选中框图片
	private CachedImage selectImage;
	// 选中背景图片
	private CachedImage selectBackImage;
	// 等级图标
	private CachedImage levelIcon;

}
