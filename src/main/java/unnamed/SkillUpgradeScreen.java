/*
 * Lets the player spend power points to raise one skill in a chosen group, then writes the result
 * to the profile. setup stores the group index and builds a GridMenu whose cells show each skill's
 * level from GameView.levelData, with the group's first row taken from skillIndexOffsets. update
 * moves the cursor and clears timed messages. On a confirm key it checks the level cap, the cost
 * and a prerequisite, then raises the level, grants any newly earned achievements and saves. enter
 * and setup must both run before update or paint, which use the timer, skillPanel and skillIcons.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillUpgradeScreen implements GameState {
    private CachedImage bgImage;
    private CachedImage button1Image;
    private CachedImage titleImage;
    private CachedImage button2Image;
    private CachedImage skillTitleImage;
    private IconButton confirmButton;
    private IconButton cancelButton;
    private int skillIndex;
    private static SkillUpgradeScreen instance;
    private GridMenu skillPanel;
    private CachedImage gridImage;
    private String message;
    private Timer messageTimer;
    /**
     * Maps a group index to its first row in GameView.levelData; a cell's row is that offset plus
     * the cell index, so cell 2 of group 4 is row 10.
     */
    private int[] skillIndexOffsets = {0, 2, 4, 6, 8, 12, 14};
    /**
     * Set only after a successful upgrade and never cleared in this object; a new instance after
     * exit starts with it false.
     */
    private boolean upgraded = false;
    /**
     * Per-cell descriptions; paint draws the entry at the cursor index.
     */
    private RichText[] skillIcons;

    public static SkillUpgradeScreen getInstance() {
        if (instance == null) {
            instance = new SkillUpgradeScreen();
        }
        return instance;
    }

    public final void setup(int width, int height, int cellCount, int cellWidth, int cellHeight, CachedImage[] images, RichText[] descriptions, int skillIndex, int[] levels) {
        this.skillIcons = descriptions;
        this.skillIndex = skillIndex;
        this.skillPanel = new GridMenu(160, 80, cellCount, cellWidth, cellHeight, false, 1);
        for (int i = 0; i < images.length; i++) {
            // Cell i shows images[i] together with the level held in column 0 of its levelData
            // row.
            this.skillPanel.setCell(i, i, images[i], 0, GameView.levelData[this.skillIndexOffsets[this.skillIndex] + i][0]);
        }
    }

    public final void enter() {
        this.button1Image = Widget2.createSprite("button_1");
        this.titleImage = Widget2.createSprite("btn_word", 31, 15);
        Widget2.createSprite("arrow");
        this.bgImage = Widget2.createSprite("bg_1");
        this.button2Image = Widget2.createSprite("button_2");
        Widget2.createSprite("sel_arrow");
        this.skillTitleImage = Widget2.createSprite("skill_title");
        this.confirmButton = new IconButton(this.button1Image, this.titleImage, 0, 4);
        this.cancelButton = new IconButton(this.button1Image, this.titleImage, 0, 1);
        // A fresh timer each visit; update treats a start time above zero as a message still on
        // screen.
        this.messageTimer = new Timer();
        this.gridImage = Widget2.createSprite("grid_9");
    }

    /**
     * Clearing instance means the next getInstance starts with upgraded false and no message.
     */
    public final void exit() {
        CachedImage.evict("button_4");
        CachedImage.evict("btn_word");
        CachedImage.evict("arrow");
        CachedImage.evict("button_2");
        CachedImage.evict("bg_1");
        CachedImage.evict("sel_arrow");
        CachedImage.evict("skill_title");
        CachedImage.evict("grid_9");
        this.gridImage = null;
        this.bgImage = null;
        this.button1Image = null;
        this.cancelButton = null;
        this.titleImage = null;
        this.button2Image = null;
        this.confirmButton = null;
        instance = null;
    }

    public final void update() {
        this.skillPanel.handleInput();
        // A shown message stays until a key is pressed or two seconds have passed.
        if (this.messageTimer.getStartTime() > 0L) {
            if (GameView.getPressedKeys() != 0 || this.messageTimer.getElapsedTime() > 2000) {
                this.message = null;
                this.messageTimer.reset();
                // After a success the dismissal also returns to screen 11 with the group selected,
                // and no further input is read in this call.
                if (this.upgraded) {
                    ScreenManager.getInstance().setScreen(11);
                    SkillScreen2.getInstance().setSelected(this.skillIndex);
                    return;
                }
            }
        }
        // Without a confirm key, the only action is leaving on key code 131072; either way the
        // method ends here.
        if (!GameView.isKeyPressed(65536) && !GameView.isKeyPressed(328192)) {
            if (GameView.isKeyPressed(131072)) {
                ScreenManager.getInstance().setScreen(11);
                SkillScreen2.getInstance().setSelected(this.skillIndex);
            }
            return;
        }
        // Levels are capped at 3; a row at or above the cap is clamped back to 3 and only a
        // message is shown.
        if (GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0] >= 3) {
            GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0] = 3;
            this.message = "技能已到上限等级";
            this.messageTimer.start();
            return;
        }
        // The cost is (level + 1) times 500 less the percentage held in levelData[16][1]; for
        // level 1 with 20 there, that is 2 * (500 - 10000 / 100) = 800. The multiplication comes
        // before the division, so with 33 the reduction is 16500 / 100 = 165.
        if (GameView.powerPoints >= (GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0] + 1) * (500 - 500 * GameView.levelData[16][1] / 100)) {
            // Rows 9 to 11 may not pass the level of row 8: with row 8 at level 1, row 10 at level
            // 1 is refused until row 8 is raised. This check runs only once the cost is
            // affordable, so with too few points the failure message is shown instead.
            if (this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex() >= 9 && this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex() <= 11 && GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0] >= GameView.levelData[8][0]) {
                this.message = "请先升级进化技能";
                this.messageTimer.start();
                return;
            }
            // The cost is recomputed from the level before the increment below, so it matches the
            // amount just checked.
            GameView.powerPoints -= (GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0] + 1) * (500 - 500 * GameView.levelData[16][1] / 100);
            // Column 1 takes the value for the current level from skillEffects before the level is
            // raised, so a level-0 skill reads entry 0.
            GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][1] = GameView.skillEffects[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0]];
            GameView.levelData[this.skillIndexOffsets[this.skillIndex] + this.skillPanel.getCursorIndex()][0]++;
            // Each award below is granted once, guarded by its achievementNames entry still being
            // empty, and adds to both achievementPoints and powerPoints.
            if (this.skillIndex <= 3) {
                if (GameView.getInstance().profile.getData().achievementNames[14].equals("")) {
                    GameView.achievementPoints += 500;
                    GameView.getInstance().profile.getData().achievementNames[14] = "枪械师";
                    GameView.powerPoints += 500;
                }
                if (GameView.getInstance().profile.getData().achievementNames[15].equals("")) {
                    int found = 0;
                    int total = 0;
                    // The running total of levels from row 8 onward is checked after each row, so
                    // levels 3, 3, 2, 2 reach 10 at the fourth row and the scan stops there; a
                    // total below 10 leaves found at 0.
                    for (int j = 8; j < GameView.levelData.length; j++) {
                        if ((total += GameView.levelData[j][0]) >= 10) {
                            found = 1;
                            break;
                        }
                    }
                    if (found != 0) {
                        GameView.achievementPoints += 1000;
                        GameView.getInstance().profile.getData().achievementNames[15] = "枪械专家";
                        GameView.powerPoints += 1000;
                    }
                }
                if (GameView.getInstance().profile.getData().achievementNames[16].equals("")) {
                    int notMaxed = 0;
                    // Every row from 8 to the end must be at level 3 or more; the first lower row
                    // ends the scan.
                    for (int j = 8; j < GameView.levelData.length; j++) {
                        if (GameView.levelData[j][0] < 3) {
                            notMaxed = 1;
                            break;
                        }
                    }
                    if (notMaxed == 0) {
                        GameView.achievementPoints += 1500;
                        GameView.getInstance().profile.getData().achievementNames[16] = "枪械宗师";
                        GameView.powerPoints += 1500;
                    }
                }
            } else if (this.skillIndex > 3) {
                // Same first-upgrade rule as above, written to entry 11 for groups above 3.
                if (GameView.getInstance().profile.getData().achievementNames[11].equals("")) {
                    GameView.achievementPoints += 500;
                    GameView.getInstance().profile.getData().achievementNames[11] = "发现者";
                    GameView.powerPoints += 500;
                }
                if (GameView.getInstance().profile.getData().achievementNames[12].equals("")) {
                    int found = 0;
                    int total = 0;
                    // Same running total over rows 8 onward as the entry 15 award, written here to
                    // entry 12.
                    for (int j = 8; j < GameView.levelData.length; j++) {
                        if ((total += GameView.levelData[j][0]) >= 10) {
                            found = 1;
                            break;
                        }
                    }
                    if (found != 0) {
                        GameView.achievementPoints += 1000;
                        GameView.getInstance().profile.getData().achievementNames[12] = "继承者";
                        GameView.powerPoints += 1000;
                    }
                }
                if (GameView.getInstance().profile.getData().achievementNames[13].equals("")) {
                    int notMaxed = 0;
                    // Only rows 0 to 7 are checked here, and the award adds 2000 achievement
                    // points but 200 power points.
                    for (int j = 0; j < 8; j++) {
                        if (GameView.levelData[j][0] < 3) {
                            notMaxed = 1;
                            break;
                        }
                    }
                    if (notMaxed == 0) {
                        GameView.achievementPoints += 2000;
                        GameView.getInstance().profile.getData().achievementNames[13] = "毁灭者";
                        GameView.powerPoints += 200;
                    }
                }
            }
            // Given once, after both the achievementNames[13] and achievementNames[16] awards are held.
            if (GameView.getInstance().profile.getData().achievementNames[17].equals("") && !GameView.getInstance().profile.getData().achievementNames[13].equals("") && !GameView.getInstance().profile.getData().achievementNames[16].equals("")) {
                // Adds 2000 achievement points and 200 power points.
                GameView.achievementPoints += 2000;
                GameView.getInstance().profile.getData().achievementNames[17] = "全能者";
                GameView.powerPoints += 200;
            }
            // The profile receives the new totals and the levelData array itself as counters, then
            // record currentStage is saved so the upgrade and any awards persist.
            GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
            GameView.getInstance().profile.getData().counters = GameView.levelData;
            GameView.getInstance().profile.getData().kills = GameView.powerPoints;
            GameView.getInstance().profile.saveRecord(GameView.currentStage);
            this.message = "升级成功！";
            // Setting upgraded makes the dismissal of this message in a later update leave the
            // screen.
            this.upgraded = true;
            this.messageTimer.start();
            return;
        }
        // Reached when the cost exceeds powerPoints; no level, points or record change.
        this.message = "升级失败，力量不足!";
        this.messageTimer.start();
    }

    public final void paint(Graphics graphics) {
        this.bgImage.draw(graphics, 0, 0);
        // The description follows the cursor and is drawn relative to the panel's y field.
        this.skillIcons[this.skillPanel.getCursorIndex()].draw(graphics, 25, 50 + this.skillPanel.y);
        this.skillPanel.paint(graphics, 25, 50);
        this.confirmButton.paint(graphics, 138, UiConfig.SCREEN_HEIGHT - 40);
        this.cancelButton.paint(graphics, 20, UiConfig.SCREEN_HEIGHT - 40);
        int boxX = (UiConfig.SCREEN_WIDTH - this.gridImage.getWidth()) / 2;
        int boxY = (UiConfig.SCREEN_HEIGHT - this.gridImage.getHeight()) / 2;
        // A message, while present, is drawn in red (0xFF0000) inside a grid box centered on
        // screen, until update clears it.
        if (this.message != null) {
            this.gridImage.draw(graphics, boxX, boxY);
            graphics.setColor(16711680);
            graphics.drawString(this.message, boxX + (this.gridImage.getWidth() - UiConfig.largeFont.stringWidth(this.message)) / 2, boxY + 5, 0);
        }
        String powerText = "力量点数:" + GameView.powerPoints;
        // The power text is right-aligned to end at 138 plus cancelButton.x and sits one
        // small-font line above the button row.
        graphics.drawString(powerText, 138 + this.cancelButton.x - UiConfig.smallFont.stringWidth(powerText), UiConfig.SCREEN_HEIGHT - 40 - UiConfig.smallFont.getHeight(), 0);
    }
}
