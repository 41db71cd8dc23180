/*
 * Runs a singleton screen that shows a 3×4 grid of unit slots read from GameView.slots and
 * GameView.items, plus two buttons. mode decides what the confirm key does. In mode 0 it opens
 * placement for an empty slot or details for an occupied one. In mode 2 it is a quit dialog that
 * saves and unloads the session. In any other mode it swaps the unit at selectedIndex with the
 * cell under the cursor. enter must run before update or paint because it builds the grid and
 * images. exit releases them and clears the singleton, so the next getInstance builds a fresh
 * screen with mode back at 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen implements GameState {
    private int mode;
    private CachedImage button1Image;
    private CachedImage wordButtonImage;
    private CachedImage gridImage;
    private CachedImage waitIcon;
    private IconButton okButton;
    private IconButton cancelButton;
    private static GameScreen instance;
    /**
     * Slot of the unit picked for moving. It is the source of the swap and also sets where the
     * wait icon is drawn.
     */
    public int selectedIndex;
    private GridMenu grid;
    /**
     * Pixel positions of the 12 slots, as x,y pairs indexed by slot << 1. Example: slot 4 reads
     * entries 8 and 9, giving (51, 192). Columns are 46 apart and rows are 46 apart.
     */
    private int[] gridCoords = new int[]{5, 146, 51, 146, 97, 146, 5, 192, 51, 192, 97, 192, 5, 238, 51, 238, 97, 238, 5, 284, 51, 284, 97, 284};
    private int pendingMode = 0;

    public static GameScreen getInstance() {
        // Lazily creates the screen. getExistingInstance returns null after exit until this runs
        // again.
        if (instance == null) {
            instance = new GameScreen();
        }

        return instance;
    }

    public static GameScreen getExistingInstance() {
        return instance;
    }

    public final void selectGrid(int index) {
        this.grid.setCursorIndex(index);
    }

    public final void enter() {
        this.button1Image = Widget2.createSprite("button_1");
        this.wordButtonImage = Widget2.createSprite("btn_word", 31, 15);
        Widget2.createSprite("button_2");
        // Builds a 12-cell grid with 46-pixel cells, matching the 46-pixel steps used in
        // gridCoords and in paint.
        this.grid = new GridMenu(138, 184, 12, 46, 46, true, 0);
        this.gridImage = Widget2.createSprite("grid_5");
        int placedCount = 0;

        // Only occupied slots (not -1) get a grid cell, and their units are switched to their stop
        // animation. placedCount counts them for the move hint below.
        for (int i = 0; i < GameView.getInstance().slots.length; ++i) {
            if (GameView.getInstance().slots[i] != -1) {
                // 将单位的状态（animation）设置为停止动画。
                GameView.getInstance().items[i].animation = GameView.getInstance().items[i].stopSprite;
                this.grid.setCell(i, i, null, 0, 0);
                ++placedCount;
            }
        }

        // The cursor starts on slot 4, the middle cell of the second row.
        this.grid.setCursorIndex(4);
        if (this.mode == 1) {
            this.waitIcon = Widget2.createSprite("wait_icon");
        }

        this.okButton = new IconButton(this.button1Image, this.wordButtonImage, 0, 4);
        this.cancelButton = new IconButton(this.button1Image, this.wordButtonImage, 2, 6);
        // 一次性提示：小地图
        if (GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[2]==0) {
            GameView.getInstance().saveData.sceneFlags[2] = 1;
            PlacementScreen.getInstance().init("*2^2小地图^0&屏幕右上角的小地图显示了场景上所有怪物的位置，在放置士兵的时候参照小地图的情况，能够做出更有效率的放置！",1);
        }
        // 一次性提示：移动士兵
        if (GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[10]==0
                &&GameView.getInstance().session.levelId==1
                &&placedCount>=3
                ) {
            // The move hint also needs level 1 and at least three placed units. It sets itemUsed
            // and flag 10 so it does not appear again.
            GameView.getInstance().itemUsed = true;
            GameView.getInstance().saveData.sceneFlags[10] = 1;
            PlacementScreen.getInstance().init("*2^2移动^0&可以移动已经放置的士兵的位置，把特定兵种移动到某一行对付克制的怪物，这样能够增大胜算。移动士兵需要消耗这个事件，升级“敏捷”技能能够缩短这个时间。",8);
        }
    }

    /**
     * Releases the grid and evicts the cached images by name. Clearing instance means a later
     * getInstance starts fresh, with mode 0 and pendingMode 0.
     */
    public final void exit() {
        this.grid.release();
        CachedImage.evict("button_1");
        CachedImage.evict("btn_word");
        CachedImage.evict("button_2");
        CachedImage.evict("wait_icon");
        this.button1Image = null;
        this.wordButtonImage = null;
        this.gridImage = null;
        this.okButton = null;
        this.cancelButton = null;
        instance = null;
        this.grid = null;
    }

    public final void update() {
        // Grid input runs only while the cursor has a valid row.
        if (this.grid.getCursorRow() != -1) {
            this.grid.handleInput();
        }

        // 处理用户按键输入，根据不同的按键执行不同的操作
        if (GameView.isKeyPressed(131072)) {
            ScreenManager.getInstance().setScreen(16);
            SmsOrderScreen.getInstance().open("是否直接完成本关?.", -1, 3, "2");
        } else if (GameView.isKeyPressed(65536)) {
            // Outside the quit dialog this key closes the overlay (screen -1) and clears itemUsed.
            // In the dialog it stops music and returns to the title screen without saving.
            if (this.mode != 2) {
                ScreenManager.getInstance().setScreen(-1);
                GameView.getInstance().itemUsed = false;
            } else {
                // Music is stopped, released and cleared only when it is on and loaded, so a later
                // screen does not touch a released player.
                if (GameView.musicOn == 1 && GameView.getInstance().session.music != null) {
                    GameView.getInstance().session.music.stop();
                    GameView.getInstance().session.music.release();
                    GameView.getInstance().session.music = null;
                }

                ScreenManager.getInstance().setScreen(1);
                TitleScreen.setLogoFinished(false);
            }
        } else if (GameView.isKeyPressed(328192)) {
            if (this.mode == 0) {
                // An empty slot goes to the placement screen with the slot index. An occupied slot
                // goes to the map screen with that unit.
                if (GameView.getInstance().slots[this.grid.getCursorIndex()] == -1) {
                    UnitPlacementScreen.getInstance().slotIndex = this.grid.getCursorIndex();
                    ScreenManager.getInstance().setScreen(6);
                } else {
                    MapScreen.getInstance().unitSlot = this.grid.getCursorIndex();
                    MapScreen.getInstance().setUnit(GameView.getInstance().items[this.grid.getCursorIndex()], this.grid.getCursorIndex());
                    ScreenManager.getInstance().setScreen(8);
                }
            } else if (this.mode == 2) {
                if (GameView.musicOn == 1 && GameView.getInstance().session.music != null) {
                    GameView.getInstance().session.music.stop();
                    GameView.getInstance().session.music.release();
                    GameView.getInstance().session.music = null;
                }

                // The record is saved before the session is unloaded and cleared, because the save
                // reads the current stage while the session still exists.
                GameView.getInstance().profile.saveRecord(GameView.currentStage);
                GameView.getInstance().session.unload();
                GameView.getInstance().sessionActive = false;
                GameView.getInstance().session = null;
                ScreenManager.getInstance().setScreen(1);
                TitleScreen.setLogoFinished(false);
            } else {
                // 交换光标位置与已选位置上的单位
                Turret target = GameView.getInstance().items[this.grid.getCursorIndex()];
                // The unit under the cursor is kept in target first, so it can be placed in the
                // selected slot after the moved unit takes the cursor cell.
                GameView.getInstance().items[this.grid.getCursorIndex()] = GameView.getInstance().items[this.selectedIndex];
                // items[selectedIndex] still points to the moved unit here, so its moveCount is
                // the one that rises. The count is capped at 10.
                GameView.getInstance().items[this.selectedIndex].moveCount++;
                if (GameView.getInstance().items[this.selectedIndex].moveCount >= 10) {
                    GameView.getInstance().items[this.selectedIndex].moveCount = 10;
                }

                // anyBelowMax stays false only if every non-null unit has reached 10 moves.
                boolean anyBelowMax = false;

                for (int i = 0; i < GameView.getInstance().items.length; ++i) {
                    if (GameView.getInstance().items[i] != null && GameView.getInstance().items[i].moveCount < 10) {
                        anyBelowMax = true;
                        break;
                    }
                }

                // Grants the achievement once: slots 8 and 9 must be filled and slot 10 still
                // empty. It then adds 2000 to both point totals, copies them into the profile and
                // saves.
                if (!GameView.getInstance().profile.getData().achievementNames[8].equals("") && !GameView.getInstance().profile.getData().achievementNames[9].equals("") && GameView.getInstance().profile.getData().achievementNames[10].equals("") && !anyBelowMax) {
                    GameView.achievementPoints += 2000;
                    GameView.getInstance().profile.getData().achievementNames[10] = "战术宗师";
                    GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
                    GameView.powerPoints += 2000;
                    GameView.getInstance().profile.getData().kills = GameView.powerPoints;
                    GameView.getInstance().profile.saveRecord(GameView.currentStage);
                }

                // The stun after a move defaults to 3. A positive levelData[10][1] replaces it,
                // and levelData[10][0] >= 3 removes it. Example: {3, 5} gives 0, and {1, 5} gives
                // 5.
                int stunTime = 3;
                if (GameView.levelData[10][1] > 0) {
                    stunTime = GameView.levelData[10][1];
                }

                if (GameView.levelData[10][0] >= 3) {
                    stunTime = 0;
                }

                if (GameView.getInstance().items[this.grid.getCursorIndex()] != null) {
                    // The moved unit takes the cursor slot's coordinates and slot index, and is
                    // stunned for stunTime.
                    GameView.getInstance().items[this.grid.getCursorIndex()].posX = this.gridCoords[this.grid.getCursorIndex() << 1];
                    GameView.getInstance().items[this.grid.getCursorIndex()].posY = this.gridCoords[(this.grid.getCursorIndex() << 1) + 1];
                    GameView.getInstance().items[this.grid.getCursorIndex()].slot = this.grid.getCursorIndex();
                    GameView.getInstance().items[this.grid.getCursorIndex()].setStun(stunTime);
                }

                // The unit that was under the cursor, possibly none, goes to the selected slot.
                // setStun(stunTime) is its last stun call.
                GameView.getInstance().items[this.selectedIndex] = target;
                if (target != null) {
                    target.posX = this.gridCoords[this.selectedIndex << 1];
                    target.posY = this.gridCoords[(this.selectedIndex << 1) + 1];
                    target.setStun(this.selectedIndex);
                    target.slot = this.selectedIndex;
                    target.setStun(stunTime);
                }

                // The slots array is swapped separately from items so both stay matched to the
                // same cells.
                int swappedSlot = GameView.getInstance().slots[this.grid.getCursorIndex()];
                GameView.getInstance().slots[this.grid.getCursorIndex()] = GameView.getInstance().slots[this.selectedIndex];
                GameView.getInstance().slots[this.selectedIndex] = swappedSlot;
                // After the move the overlay closes and itemUsed is cleared.
                ScreenManager.getInstance().setScreen(-1);
                GameView.getInstance().itemUsed = false;
            }
        }
    }

    public final void paint(Graphics g) {
        g.setFont(UiConfig.smallFont);
        this.grid.paint(g, 5, 100);
        String message;
        int boxX;
        int boxY;
        if (this.mode == 2) {
            message = "是否退出游戏？？";
            // The quit dialog centres gridImage on the screen and centres the red text inside it
            // using smallFont's metrics.
            boxX = (UiConfig.SCREEN_WIDTH - this.gridImage.getWidth()) / 2;
            boxY = (UiConfig.SCREEN_HEIGHT - this.gridImage.getHeight()) / 2;
            this.gridImage.draw(g, boxX, boxY);
            g.setColor(16711680);
            g.drawString(message, boxX + (this.gridImage.getWidth() - UiConfig.smallFont.stringWidth(message)) / 2, boxY + (this.gridImage.getHeight() - UiConfig.smallFont.getHeight()) / 2, 0);
            // The quit dialog draws the two buttons in swapped corners compared with the other
            // modes.
            this.okButton.paint(g, UiConfig.SCREEN_WIDTH - this.cancelButton.x, UiConfig.SCREEN_HEIGHT - this.okButton.y);
            this.cancelButton.paint(g, 0, UiConfig.SCREEN_HEIGHT - this.cancelButton.y);
        } else {
            this.okButton.paint(g, 0, UiConfig.SCREEN_HEIGHT - this.okButton.y);
            this.cancelButton.paint(g, UiConfig.SCREEN_WIDTH - this.cancelButton.x, UiConfig.SCREEN_HEIGHT - this.cancelButton.y);
        }

        if (this.waitIcon != null) {
            // Converts selectedIndex into its grid cell (column index % 3, row index / 3, 46
            // pixels each, from origin 5,100) and centres the icon in that cell.
            this.waitIcon.draw(g, 5 + this.selectedIndex % 3 * 46 + (46 - this.waitIcon.getWidth()) / 2, 100 + this.selectedIndex / 3 * 46 + (46 - this.waitIcon.getHeight()) / 2);
        }

    }

    public final void enterWaitMode(int index) {
        this.mode = 1;
        // The index argument is not used. Only mode and pendingMode change.
        this.pendingMode = this.mode;
    }
}
