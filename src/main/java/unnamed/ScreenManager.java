/*
 * Switches the active screen by numeric id: it exits the screen GameView holds, looks up the
 * singleton for ids 1 to 17, installs it on GameView, clears pending keys and calls enter. The
 * previous screen's exit runs before the new getInstance call, so a screen that clears its own
 * singleton in exit, as ArchiveScreen does, comes back as a new object even when the same id is
 * set again. A short history of ids is kept in a Stack.
 */
package unnamed;

import java.util.Stack;

public final class ScreenManager {
    private static ScreenManager instance;

    private GameState currentScreen;
    private int currentScreenId;

    /**
     * Holds at most four ids: once it has more than three, the oldest is dropped before the next
     * push.
     */
    private Stack screenHistory = new Stack();

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public ScreenManager() {
        // Creating the manager enters the title screen at once.
        setScreen(1);
    }

    public final void setScreen(int screenId) {
        if (screenHistory.size() > 3) {
            screenHistory.removeElementAt(0);
        }
        GameState previous;
        if ((previous = GameView.getInstance().getScreen()) != null) {
            previous.exit();
        }
        currentScreen = null;
        switch (screenId) {
            case 1:
                currentScreen = TitleScreen.getInstance();
                break;

            case 2:
                currentScreen = DialogPanel.getInstance();
                break;

            case 3:
                currentScreen = RankingScreen.getInstance();
                break;

            case 4:
                currentScreen = ArchiveScreen.getInstance();
                break;

            case 5:
                currentScreen = PlayScreen.getInstance();
                break;

            case 6:
                currentScreen = UnitPlacementScreen.getInstance();
                break;

            case 7:
                currentScreen = GameScreen.getInstance();
                break;

            case 8:
                currentScreen = MapScreen.getInstance();
                break;

            case 9:
                currentScreen = ClueScreen.getInstance();
                break;

            case 10:
                currentScreen = SkillManager.getInstance();
                break;

            case 11:
                currentScreen = SkillScreen2.getInstance();
                break;

            case 12:
                currentScreen = AchievementScreen.getInstance();
                break;

            case 13:
                currentScreen = SkillUpgradeScreen.getInstance();
                break;

            case 14:
                currentScreen = SkillScreen.getInstance();
                break;

            case 15:
                currentScreen = ForestStageScreen.getInstance();
                break;

            case 16:
                currentScreen = SmsOrderScreen.getInstance();
                break;

            case 17:
                currentScreen = AboutScreen.getInstance();
                break;
        }
        // An id with no case leaves currentScreen null, so GameView gets no screen and enter is
        // skipped; such ids and repeats of the current id add nothing to the history.
        if (currentScreen != null && screenId != currentScreenId) {
            screenHistory.push(new Integer(screenId));
        }
        currentScreenId = screenId;
        GameView.getInstance().setScreen(currentScreen);
        GameView.clearKeys();
        if (currentScreen != null) {
            currentScreen.enter();
        }
    }

    public final void reset() {
        // -1 matches no case, so the current screen exits and GameView is left with no screen
        // before the image cache is cleared.
        setScreen(-1);
        currentScreen = null;
        screenHistory = null;
        CachedImage.imageCache.clear();
        GameView.shutdown();
        instance = null;
    }
}
