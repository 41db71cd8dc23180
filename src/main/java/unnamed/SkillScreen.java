/*
 * Shows a scrolling list of entry names, draws the description of the selected row below it, and
 * reports a choice to SkillManager. enter builds the list and sprites, so it must run before
 * setSkills, which fills the list; exit empties the list and clears the singleton. On key 65536,
 * update passes the topic index given to setSkills, not the selected row, to
 * SkillManager.selectSkill.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillScreen implements GameState {
    private static SkillScreen instance;

    private ListBox skillList;
    private RichText[] skillItems;
    private int selectedIndex;
    private CachedImage button4;
    private CachedImage titleWord;
    private CachedImage gridSprite;
    private CachedImage button2;
    private CachedImage skillTitle;
    private CachedImage background;
    private IconButton backButton;
    /**
     * Starts at 100, the list's height, and is replaced in update by the row count times the row
     * height.
     */
    private int contentHeight = 100;
    private int scrollOffset;

    public static SkillScreen getInstance() {
        if (instance == null) {
            instance = new SkillScreen();
        }
        return instance;
    }

    public final void enter() {
        button4 = Widget2.createSprite("button_4");
        titleWord = Widget2.createSprite("btn_word", 31, 15);
        Widget2.createSprite("arrow");
        background = Widget2.createSprite("bg_1");
        button2 = Widget2.createSprite("button_2");
        skillTitle = Widget2.createSprite("skill_title");
        backButton = new IconButton(button4, titleWord, 0, 4);
        gridSprite = Widget2.createSprite("grid_14");
        skillList = new ListBox(192, 100);
    }

    public final void exit() {
        CachedImage.evict("button_4");
        CachedImage.evict("btn_word");
        CachedImage.evict("arrow");
        CachedImage.evict("bg_1");
        CachedImage.evict("button_2");
        CachedImage.evict("skill_title");
        CachedImage.evict("grid_14");
        skillList.clear();
        skillList = null;
        background = null;
        button4 = null;
        titleWord = null;
        button2 = null;
        backButton = null;
        instance = null;
    }

    public final void update() {
        contentHeight = skillList.getSize() * skillList.getItemHeight();
        scrollOffset = skillList.getSelectedIndex() * skillList.getItemHeight();
        skillList.handleInput();
        // selectSkill is called only for a key 65536 press when none of keys 260, 1032, 65 or 4098
        // is reported in the same frame.
        if (!GameView.isKeyPressed(260) && !GameView.isKeyPressed(1032)) {
            if (GameView.isKeyPressed(65) || GameView.isKeyPressed(4098)) {
                return;
            }
            if (GameView.isKeyPressed(65536)) {
                SkillManager.getInstance().selectSkill(selectedIndex);
            }
        }
    }

    public final void setSkills(int topicIndex, String[] entryNames, RichText[] entryTexts) {
        // Rows are appended to the list built in enter, which is emptied only in exit.
        selectedIndex = topicIndex;
        // Index 0 of entryNames is skipped, so list row r shows entryNames[r + 1].
        for (int i = 1; i < entryNames.length; ++i) {
            skillList.addItem(5, gridSprite, null, null, entryNames[i], null, -1);
        }
        skillItems = entryTexts;
    }

    public final void paint(Graphics g) {
        background.draw(g, 0, 0);
        // The scroll bar sits 24 pixels from the right edge and lines up with the top of the list
        // at y 67.
        ScrollBarPainter.drawScrollBar(g, 1, UiConfig.SCREEN_WIDTH - 24, 67, skillList.y, contentHeight, scrollOffset);
        skillList.paintItems(g, 20, 67);
        backButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 40);
        // entryTexts is indexed by list row; a row past its end has no description.
        if (skillItems != null && skillList.getSelectedIndex() < skillItems.length)
            skillItems[skillList.getSelectedIndex()].draw(g, 20, 67 + skillList.y);
    }
}
