/*
 * Shows a scrollable list of the clues the player has collected and lets the player open one.
 * enter() loads the sprites, then matches each stored clue string against clueNames to build both
 * the list rows and clueIndices. update() handles the keys and switches screens through
 * ScreenManager, passing the chosen clue to ForestStageScreen. paint() draws the header arrows, a
 * scroll bar, the count and points texts, the list and the two button rows. exit() drops every
 * image and the singleton, so the next getInstance() builds a fresh screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ClueScreen implements GameState {
    private CachedImage background;
    private CachedImage button1;
    private CachedImage wordButton;
    private CachedImage arrow;
    private CachedImage button2;
    private CachedImage clueButton;
    private IconButton clueButtons;
    private CachedImage selArrow;
    private IconButton topButtons;
    private IconButton bottomButtons;
    private int selectedIndex;
    private static ClueScreen instance;
    private int contentHeight = 200;
    private int scrollOffset;
    private ListBox scrollList;
    private CachedImage grid;
    /**
     * The 52 names are in table order, so position k pairs with the image "clue_" + (k + 1): entry
     * 0 uses clue_1 and entry 51 uses clue_52.
     */
    public static String[] clueNames = new String[]{"神秘机站", "一号机站", "二号机站", "三号机站", "四号机站", "五号机站", "六号机站", "七号机站", "八号机站", "任务地图", "盘多树湾", "暗穴", "大峡谷", "恶魔遗迹", "最后一击", "白天的雾", "复活", "阿三", "镇魂石", "梦", "僵尸帝国", "僵尸", "僵尸猴子", "僵尸野狗", "僵尸大兵", "幽灵", "祭司", "僵尸变异体", "巨尸", "魔王", "昼伏夜出", "浓雾", "迷乱阵痛", "神秘波动", "进化", "视力", "力量", "敏捷", "神秘感应", "天堂鸟", "植物层", "树颠世界", "动物天堂", "侵蚀洞穴", "水晶蘑菇", "黑暗中的声音", "大地的力量", "颓败的城基", "瓷器与黄金", "原始宗教", "原始禁忌", "僵尸巢穴"};
    /**
     * Holds one clueNames position per list row. It stays null when the profile has no clue
     * vector, and paint() then reports a count of 0.
     */
    private int[] clueIndices = null;
    
    public static ClueScreen getInstance() {
        if (instance == null) {
            instance = new ClueScreen();
        }
        return instance;
    }
    
    /**
     * Moves the list and selectedIndex together, so a later confirm opens the clue at this row.
     */
    public final void scrollTo(int index) {
        scrollList.setSelectedIndex(index);
        selectedIndex = index;
    }
    
    public final void enter() {
        // Flag 14 records that the message was shown, so it appears only once, and only after flag
        // 0 is set.
        if (GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[14] == 0) {
            GameView.getInstance().saveData.sceneFlags[14] = 1;
            PlacementScreen.getInstance().init("*2^2线索界面^0&在完成关卡的时候，会掉落各种各样的线索。这些线索会不断揭示雨林中隐藏的秘密，同时，每个线索还会增加600个力量点，用于学习技能和个人档案的排名。进入线索条目可以看到线索的详细内容。", 12);
        }
        GameView.getInstance().profile.saveRecord(GameView.currentStage);
        button1 = Widget2.createSprite("button_1");
        wordButton = Widget2.createSprite("btn_word", 31, 15);
        arrow = Widget2.createSprite("arrow");
        background = Widget2.createSprite("bg_1");
        button2 = Widget2.createSprite("button_2");
        selArrow = Widget2.createSprite("sel_arrow");
        clueButton = Widget2.createSprite("btn_clue");
        topButtons = new IconButton(button1, wordButton, 0, 4);
        bottomButtons = new IconButton(button1, wordButton, 3, 3);
        clueButtons = new IconButton(button2, clueButton, 0, 0);
        grid = Widget2.createSprite("grid_14");
        scrollList = new ListBox(grid.getWidth(), 200);
        Vector clues = GameView.getInstance().profile.getData().clues;
        if (clues != null) {
            clueIndices = new int[clues.size()];
            CachedImage[] clueImages = new CachedImage[clueIndices.length];
            for (int i = 0; i < clues.size(); i++) {
                String name = (String) clues.elementAt(i);
                // stored entries carry one trailing character after the clue name
                String clueName = name.substring(0, name.length() - 1);
                // If no name matches, clueIndices[i] keeps its default of 0 and clueImages[i]
                // stays null. The row is still added, with no icon.
                for (int k = 0; k < clueNames.length; k++) {
                    if (clueNames[k].equals(clueName)) {
                        clueIndices[i] = k;
                        clueImages[i] = new CachedImage("clue_" + (k + 1));
                        break;
                    }
                }
                // Row ids start at 1, so the third clue gets id 3.
                scrollList.addItem(2, grid, null, clueImages[i], clueName, null, i + 1);
            }
        }
    }
    
    public final void exit() {
        background = null;
        button1 = null;
        wordButton = null;
        arrow = null;
        button2 = null;
        selArrow = null;
        topButtons = null;
        clueButtons = null;
        bottomButtons = null;
        clueButton = null;
        // Clearing the singleton makes getInstance() build a new screen, and enter() then rebuilds
        // clueIndices.
        instance = null;
        grid = null;
        scrollList.release();
        scrollList = null;
        CachedImage.evict("button_1");
        CachedImage.evict("btn_word");
        CachedImage.evict("arrow");
        CachedImage.evict("bg_1");
        CachedImage.evict("button_2");
        CachedImage.evict("sel_arrow");
        CachedImage.evict("btn_clue");
        CachedImage.evict("grid_14");
    }
    
    public final void update() {
        // Scroll-bar values come from the row count. For example, 5 rows of height 40 give a
        // content height of 200, and selecting row 2 gives an offset of 80.
        this.contentHeight = this.scrollList.getSize() * this.scrollList.getItemHeight();
        this.scrollOffset = this.scrollList.getSelectedIndex() * this.scrollList.getItemHeight();
        this.scrollList.handleInput();
        if (GameView.isKeyPressed(260)) {
            ScreenManager.getInstance().setScreen(10);
            return;
        }
        if (GameView.isKeyPressed(1032)) {
            ScreenManager.getInstance().setScreen(11);
            return;
        }
        // selectedIndex copies the list's selection only on these keys or through scrollTo(). The
        // confirm branch below uses this stored value.
        if (GameView.isKeyPressed(65) || GameView.isKeyPressed(4098)) {
            this.selectedIndex = this.scrollList.getSelectedIndex();
            return;
        }
        if (GameView.isKeyPressed(131072)) {
            ScreenManager.getInstance().setScreen(5);
            return;
        }
        // The length check keeps an empty or missing clue list from being indexed. setStage gets
        // both the clueNames position and the row number.
        if ((GameView.isKeyPressed(65536) || GameView.isKeyPressed(328192)) && this.clueIndices != null && this.clueIndices.length > 0) {
            ScreenManager.getInstance().setScreen(15);
            ForestStageScreen.getInstance().setStage(this.clueIndices[this.selectedIndex], this.selectedIndex);
        }
    }
    
    public final void paint(Graphics graphics) {
        background.draw(graphics, 0, 0);
        clueButtons.paint(graphics, 0, 10);
        int arrowX = clueButtons.x - 8;
        // Four header slots are spaced by the plain arrow's width. Slot 1 draws the selected arrow
        // instead, 11 px further left and 4 px higher.
        for (int k = 0; k < 4; k++) {
            if (k == 1) {
                selArrow.draw(graphics, arrowX - 11, 6);
            } else {
                arrow.draw(graphics, arrowX, 10);
            }
            arrowX += arrow.getWidth();
        }
        graphics.setFont(UiConfig.smallFont);
        // The bar spans a fixed 200 px, the same height the list was created with in enter().
        ScrollBarPainter.drawScrollBar(graphics, 1, UiConfig.SCREEN_WIDTH - 24, 6 + selArrow.getHeight(), 200, this.contentHeight, this.scrollOffset);
        String rewardText = "获得奖励点数:" + GameView.cluePoints;
        String clueText = "已获得线索:" + (this.clueIndices == null ? 0 : this.clueIndices.length) + "/52";
        graphics.setColor(12535049);
        // Both texts end 10 px left of the list's x plus 20, so they line up on their right edge.
        // The count sits just above the list's top at y 67, and the points text sits below the
        // list.
        graphics.drawString(clueText, 20 + this.scrollList.x - UiConfig.smallFont.stringWidth(clueText) - 10, 67 - UiConfig.smallFont.getHeight(), 0);
        this.scrollList.paintItems(graphics, 20, 67);
        graphics.drawString(rewardText, 20 + this.scrollList.x - UiConfig.smallFont.stringWidth(rewardText) - 10, 67 + this.scrollList.y, 0);
        this.topButtons.paint(graphics, 138, UiConfig.SCREEN_HEIGHT - 30);
        this.bottomButtons.paint(graphics, 20, UiConfig.SCREEN_HEIGHT - 30);
    }
}
