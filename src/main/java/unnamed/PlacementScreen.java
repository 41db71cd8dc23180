/*
 * A singleton modal panel shows a wrapped hint inside a column of tiled grid images and waits for
 * a key. init sets the mode and text and must run before paint, which reads the parsed text. Modes
 * 1000 and 500 get two buttons. In mode 1000 one key tears down the level session and switches to
 * screen 1, and the other switches to screen -1. In mode 500 the two keys store music on or off.
 * Any other mode closes on any key, and every close goes through reset, which drops the singleton
 * and may chain a follow-up hint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlacementScreen implements GameState {

    private CachedImage gridMap;

    private RichText hintText;
    /**
     * Cleared by reset, so the next getInstance call builds a fresh panel with a newly loaded grid
     * image.
     */
    private static PlacementScreen instance;

    private int mode;
    private CachedImage button1Image;
    private CachedImage btnWordImage;
    private IconButton okButton;
    private IconButton cancelButton;
    private int textMargin = 0;

    public static PlacementScreen getInstance() {
        if (instance == null) {
            instance = new PlacementScreen();
        }
        return instance;
    }

    public static PlacementScreen peekInstance() {
        return instance;
    }

    public PlacementScreen() {
        gridMap = new CachedImage("grid_6");
    }

    /**
     * The instance is cleared before the mode switch on purpose. In mode 1, getInstance then
     * builds a new panel rather than reusing this one, whose gridMap was just set to null.
     */
    private void reset() {
        gridMap = null;
        hintText = null;

        instance = null;
        switch (mode) {
            case 0:
            case 6:
            case 7:
            case 1000:
                GameView.getInstance().itemUsed = false;
                return;
            case 1:
                // show the soldier placement hint once
                if (GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[3] == 0) {
                    // Setting sceneFlags[3] before chaining keeps the follow-up hint from
                    // reappearing on later passes through mode 1.
                    GameView.getInstance().saveData.sceneFlags[3] = 1;
                    getInstance().init("*2^2放置士兵^0&按方向键移动选框，在方阵中合适的位置按OK键放置一个士兵。", 2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void enter() {
    }

    public final void exit() {
    }

    /**
     * Only key codes 65536 and 131072 are acted on in modes 1000 and 500. In every other mode any
     * pressed key closes the panel.
     */
    public final void update() {
        if (mode == 1000) {
            if (GameView.isKeyPressed(65536)) {
                reset();
                // The level music is stopped, released and dropped only in mode 1, before the
                // session itself is torn down.
                if (GameView.musicOn == 1 && GameView.getInstance().session.music != null) {
                    GameView.getInstance().session.music.stop();
                    GameView.getInstance().session.music.release();
                    GameView.getInstance().session.music = null;
                }
                // The record is saved while the session still exists. The session is then
                // unloaded, flagged inactive and dropped before screen 1 is shown.
                GameView.getInstance().profile.saveRecord(GameView.currentStage);
                GameView.getInstance().session.unload();
                GameView.getInstance().sessionActive = false;
                GameView.getInstance().session = null;
                ScreenManager.getInstance().setScreen(1);
                TitleScreen.setLogoFinished(false);
                return;
            } else if (GameView.isKeyPressed(131072)) {
                reset();
                ScreenManager.getInstance().setScreen(-1);
                GameView.getInstance().itemUsed = false;
                return;
            }
        } else if (mode == 500) {
            if (GameView.isKeyPressed(65536)) {
                reset();
                // The chosen progress value (1 here, 0 below) is saved to record 1 together with
                // the matching GameView.musicOn; 0 also stops and drops the title music.
                GameView.getInstance().profile.getData().musicOn = 1;
                GameView.getInstance().profile.saveRecord(1);
                GameView.musicOn = 1;
                ScreenManager.getInstance().setScreen(1);
                TitleScreen.setLogoFinished(false);
                return;
            } else if (GameView.isKeyPressed(131072)) {
                reset();
                GameView.getInstance().profile.getData().musicOn = 0;
                GameView.getInstance().profile.saveRecord(1);
                GameView.musicOn = 0;
                if (TitleScreen.music != null) {
                    TitleScreen.music.stop();
                    TitleScreen.music.stopIfStarted();
                    TitleScreen.music = null;
                }
                ScreenManager.getInstance().setScreen(1);
                TitleScreen.setLogoFinished(false);
                return;
            }
        } else {
            if (GameView.getPressedKeys() != 0) {
                reset();
                return;
            }
            return;
        }
    }

    public final void init(String description, int mode) {
        this.mode = mode;
        // The text wraps 10 px narrower than the grid image, leaving the 5 px side insets that
        // paint uses.
        hintText = RichText.parse(description, gridMap.getWidth() - 10);
        // step past the text width one glyph at a time to center the wrapped lines
        int lineWidth = 0;
        while (lineWidth <= gridMap.getWidth() - 10) {
            lineWidth = lineWidth + UiConfig.smallFont.stringWidth("国");
        }
        // Example: a usable width of 190 and a 12 px glyph end the loop at 192, so 180 fits as 15
        // whole glyphs and the margin is (190 - 180) / 2 = 5.
        this.textMargin = (gridMap.getWidth() - 10 - (lineWidth -UiConfig.smallFont.stringWidth("国"))) / 2;
        // Buttons exist only for these two modes, so paint draws them only here; both share the
        // button_1 and btn_word sprites.
        if (this.mode == 1000 || this.mode == 500) {
            this.button1Image = Widget2.createSprite("button_1");
            this.btnWordImage = Widget2.createSprite("btn_word", 31, 15);
            this.cancelButton = new IconButton(this.button1Image, this.btnWordImage, 1, 2);
            if (this.mode == 500) {
                this.okButton = new IconButton(this.button1Image, this.btnWordImage, 2, 2);
            } else {
                this.okButton = new IconButton(this.button1Image, this.btnWordImage, 0, 4);
            }
        }
    }

    public final void paint(Graphics g) {
        int startX = (UiConfig.SCREEN_WIDTH - gridMap.getWidth()) / 2;
        int textHeight = hintText.totalHeight;

        // This is one row more than the text needs: a 50 px text on 40 px tiles gives 1 + 1 + 1 =
        // 3 rows, and an 80 px text gives 1 + 2 + 0 = 3.
        int gridRows = 1 + hintText.totalHeight / gridMap.getHeight() + (hintText.totalHeight % gridMap.getHeight() == 0 ? 0 : 1);
        int startY = (UiConfig.SCREEN_HEIGHT - gridMap.getHeight() * gridRows) / 2;
        int y = startY;

        for (int row = 0; row < gridRows; row++) {
            gridMap.draw(g, startX, y);
            y += gridMap.getHeight();
        }

        hintText.indent = textMargin;
        // The text is centered vertically inside the tiled column, and the indent shifts each line
        // by textMargin.
        hintText.draw(g, startX + 5, startY + ((gridMap.getHeight() * gridRows - textHeight) / 2));

        // Both buttons sit 5 px below the last tile, with cancel flush left and ok drawn at the
        // right edge minus okButton.x.
        if (okButton != null) {
            okButton.paint(g, (startX + gridMap.getWidth()) - okButton.x, y + 5);
            cancelButton.paint(g, startX, y + 5);
        }
    }
}
