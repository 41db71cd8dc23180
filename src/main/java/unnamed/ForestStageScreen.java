/*
 * Shows the detail of one clue: a background, a grid frame centred across the screen with the
 * clue's name centred inside it, the clue image below the frame, and a back button. getInstance
 * builds the single screen and enter loads the sprites. setStage picks the clue and loads its
 * image, and paint reads the fields that both of them fill. exit evicts each image by name and
 * drops the instance, so the next getInstance builds a new screen. update switches to screen 9 on
 * any of three key codes and scrolls that list back to the saved row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Clue detail: the name and image of one clue won; setStage must be called after enter. Back
 * returns to the clue list at the same row.
 */
public final class ForestStageScreen implements GameState {
    private static ForestStageScreen instance;

    private CachedImage background;
    private CachedImage button1;
    private CachedImage wordButton;
    private CachedImage grid;
    private CachedImage clueImage;
    private IconButton backButton;
    private String clueName;
    private int clueImageIndex;
    private int listPosition;

    public static ForestStageScreen getInstance() {
        if (instance == null) {
            instance = new ForestStageScreen();
        }
        return instance;
    }

    public final void enter() {
        background = Widget2.createSprite("bg_1");
        button1 = Widget2.createSprite("button_1");
        wordButton = Widget2.createSprite("btn_word", 31, 15);
        grid = Widget2.createSprite("grid_14");
        backButton = new IconButton(button1, wordButton, 3, 3);
    }

    /**
     * clueIndex picks the clue in ClueScreen.clueNames (its image is "clue_" + (clueIndex + 1));
     * listPosition is the row to return to.
     */
    public final void setStage(int clueIndex, int listPosition) {
        // The image index is one-based: clueIndex 20 gives clueImageIndex 21 and the image
        // "clue_21", while the name comes from clueNames[20].
        this.clueImageIndex = clueIndex + 1;
        this.listPosition = listPosition;
        clueName = ClueScreen.clueNames[clueIndex];
        clueImage = new CachedImage("clue_" + clueImageIndex);
    }

    public final void exit() {
        CachedImage.evict("bg_1");
        CachedImage.evict("button_1");
        CachedImage.evict("btn_word");
        CachedImage.evict("grid_14");
        // Uses the index setStage built the image name from; on a screen where setStage never ran,
        // this evicts "clue_0".
        CachedImage.evict("clue_" + clueImageIndex);
        background = null;
        button1 = null;
        wordButton = null;
        grid = null;
        clueImage = null;
        backButton = null;
        // Clearing the singleton means enter and setStage must run again on the next instance
        // before paint.
        instance = null;
    }

    public final void update() {
        if (GameView.isKeyPressed(65536) || GameView.isKeyPressed(131072) || GameView.isKeyPressed(260)) {
            // The screen is switched first and the list's singleton is scrolled after, to the row
            // setStage stored.
            ScreenManager.getInstance().setScreen(9);
            ClueScreen.getInstance().scrollTo(listPosition);
        }
    }

    public final void paint(Graphics g) {
        background.draw(g, 0, 0);
        // Centres the grid: with a screen width of 240 and a grid width of 200, x is 20.
        int x = (UiConfig.SCREEN_WIDTH - grid.getWidth()) / 2;
        grid.draw(g, x, 30);
        g.setFont(UiConfig.smallFont);
        g.setColor(12535049);
        if (clueName != null) {
            // The name is centred both ways inside the grid drawn at y 30; anchor 0 is TOP|LEFT in
            // MIDP Graphics.
            g.drawString(clueName, x + (grid.getWidth() - UiConfig.smallFont.stringWidth(clueName)) / 2, 30 + (grid.getHeight() - UiConfig.smallFont.getHeight()) / 2, 0);
        }
        if (clueImage != null) {
            // The image starts 10 px below the grid's bottom edge (30 plus the grid height, plus
            // 10).
            clueImage.draw(g, (UiConfig.SCREEN_WIDTH - clueImage.getWidth()) / 2, 40 + grid.getHeight());
        }
        backButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 40);
    }
}
