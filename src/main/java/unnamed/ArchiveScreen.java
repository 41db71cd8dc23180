/*
 * Lists up to ten save archives by name and lets the player pick one to play, create a new one or
 * delete one, with the mode field deciding what each key does. enter copies the non-empty names
 * from the profile's nameSlots into archiveNames and into a ten-row ListBox, where every row after
 * the names carries the same new-archive label. update reads key presses each frame and changes
 * mode, the name slots and the stored records. paint draws the list plus the dialog for the
 * current mode. Name slot i is paired with record id i + 2, and record 1 is saved after the slots
 * or the current index change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.GameMidlet;

public final class ArchiveScreen implements GameState {
    /**
     * Cleared in exit, so the first getInstance after an exit builds a fresh object with mode 0
     * and an empty inputText.
     */
    private static ArchiveScreen instance;

    private CachedImage buttonOne;
    private CachedImage wordSprite;
    private CachedImage archiveGrid;
    private CachedImage background;
    private CachedImage headerBar;
    private CachedImage inputBox;
    private IconButton okButton;
    private IconButton backButton;
    private IconButton dialogLeftButton;
    private IconButton dialogRightButton;
    /**
     * Set only to "" in this class; update reads it as the new archive name and opens an InputForm
     * while it is still empty.
     */
    public String inputText = "";
    private ListBox archiveList;
    /**
     * Non-empty names in slot order; list row r shows element r while r is below size(), so a
     * selected index below size() means an existing archive.
     */
    private Vector archiveNames;
    /**
     * Name in the slot whose index equals saveData.currentIndex - 2; while it is empty, paint
     * shows the fixed heading instead.
     */
    private String currentArchive = "";
    private SaveData saveData;
    private int mode; // 0 = browse, 1 = enter new archive name, 2 = confirm delete
    /**
     * Pixel values handed to the scroll bar, recomputed at the start of update: ten rows of height
     * 20 with row 3 selected give 200 and 60.
     */
    private int contentHeight;
    private int scrollOffset;

    public static ArchiveScreen getInstance() {
        if (instance == null) {
            instance = new ArchiveScreen();
        }
        return instance;
    }

    public final void enter() {
        buttonOne = Widget2.createSprite("button_1");
        wordSprite = Widget2.createSprite("btn_word", 31, 15);
        archiveGrid = Widget2.createSprite("grid_14");
        background = Widget2.createSprite("bg_1");
        headerBar = Widget2.createSprite("button_2");
        inputBox = Widget2.createSprite("inputName");
        saveData = GameView.getInstance().profile.getData();
        archiveNames = new Vector();
        // Empty strings mark free slots and are skipped. currentIndex 2 makes slot 0 current,
        // while currentIndex 0 matches no slot, since 0 - 2 is -2.
        for (int i = 0; i < saveData.nameSlots.length; ++i) {
            if (!saveData.nameSlots[i].equals("")) {
                archiveNames.addElement(saveData.nameSlots[i]);
                if (saveData.currentIndex - 2 == i) {
                    currentArchive = saveData.nameSlots[i];
                }
            }
        }
        archiveList = new ListBox(archiveGrid.getWidth(), 5 * archiveGrid.getHeight());
        // The list always has ten rows: the names first, then the new-archive label on each
        // remaining row, so with 3 names rows 3 to 9 carry the label.
        for (int i = 0; i < 10; ++i) {
            if (i < archiveNames.size()) {
                String s = (String)archiveNames.elementAt(i);
                archiveList.addItem(5, archiveGrid, null, null, s, null, -1);
                continue;
            }
            archiveList.addItem(5, archiveGrid, null, null, "\u5efa\u7acb\u65b0\u6863\u6848", null, -1);
        }
        // stats[0] acts as a seen flag: it is set to 1 and record 1 is saved, so the text passed
        // to PlacementScreen is shown only while the flag is still zero.
        if (GameView.getInstance().saveData.stats[0] == 0) {
            GameView.getInstance().saveData.stats[0] = 1;
            GameView.getInstance().profile.saveRecord(1);
            PlacementScreen.getInstance().init("*2^2\u6863\u6848^0&\u73a9\u5bb6\u53ef\u4ee5\u5efa\u7acb\u4e0d\u540c\u7684\u6863\u6848\uff0c\u6765\u91cd\u590d\u8fdb\u884c\u6e38\u620f\u3002\u5728\u4e00\u4e2a\u65b0\u6863\u6848\u4e2d\uff0c\u6240\u6709\u6570\u636e\u90fd\u662f\u521d\u59cb\u503c\u3002\u5728\u6863\u6848\u5217\u8868\u4e2d\u9009\u62e9\u67d0\u4e00\u4e2a\u6863\u6848\uff0c\u5c31\u53ef\u4ee5\u4ee5\u8be5\u6863\u6848\u8fdb\u5165\u6e38\u620f\u3002\u4e0d\u7528\u7684\u6863\u6848\u4e5f\u53ef\u4ee5\u5c06\u5176\u5220\u9664\uff0c\u6e38\u620f\u4e2d\u4e00\u5171\u53ef\u4ee5\u5efa\u7acb10\u4e2a\u6863\u6848\u3002", 15);
        }
        okButton = new IconButton(buttonOne, wordSprite, 0, 4);
        backButton = new IconButton(buttonOne, wordSprite, 0, 2);
        dialogLeftButton = new IconButton(buttonOne, wordSprite, 1, 2);
        dialogRightButton = new IconButton(buttonOne, wordSprite, 2, 2);
    }

    public final void exit() {
        buttonOne = null;
        wordSprite = null;
        archiveGrid = null;
        background = null;
        headerBar = null;
        inputBox = null;
        // The list is emptied before it is dropped, and each image loaded in enter is evicted
        // below by the same name.
        archiveList.clear();
        archiveList = null;
        okButton = null;
        backButton = null;
        dialogLeftButton = null;
        dialogRightButton = null;
        CachedImage.evict("button_1");
        CachedImage.evict("btn_word");
        CachedImage.evict("grid_14");
        CachedImage.evict("bg_1");
        CachedImage.evict("button_2");
        CachedImage.evict("inputName");
        instance = null;
    }

    public final void update() {
        // Guards against a call before enter or after exit, when archiveList is null.
        if (archiveList == null) {
            return;
        }
        contentHeight = archiveList.getSize() * archiveList.getItemHeight();
        scrollOffset = archiveList.getSelectedIndex() * archiveList.getItemHeight();
        // The list moves only while browsing, so a dialog acts on the row it was opened on.
        if (mode == 0) archiveList.handleInput();
        // After handleInput, a key 65 press that leaves the selection beyond the first free row
        // pulls it back one row; with 3 names, row 4 goes back to 3. Row 9 is reset with
        // resetSelection instead. Each key branch returns, so only one key is handled per frame.
        if (GameView.isKeyPressed(65)) {
            if (archiveList.getSelectedIndex() > archiveNames.size()) {
                if (archiveList.getSelectedIndex() == 9) {
                    archiveList.resetSelection();
                    return;
                }
                archiveList.setSelectedIndex(archiveList.getSelectedIndex() - 1);
                return;
            }
            return;
        }
        // Same pull-back for key 4098, without the special case for row 9.
        if (GameView.isKeyPressed(4098)) {
            if (archiveList.getSelectedIndex() > archiveNames.size()) {
                archiveList.setSelectedIndex(archiveList.getSelectedIndex() - 1);
                return;
            }
            return;
        }
        // Key 65536 opens the delete dialog on a name row while browsing, commits the typed name
        // in mode 1 and performs the delete in mode 2.
        if (GameView.isKeyPressed(65536)) {
            if (mode == 0 && archiveList.getSelectedIndex() < archiveNames.size()) {
                mode = 2;
                return;
            }
            if (mode == 1) {
                // An empty name opens the text form instead, and mode stays 1 until a non-empty
                // name is present.
                if (inputText.equals("")) {
                    GameMidlet.setDisplayable(new InputForm("\u8bf7\u8f93\u5165\u6863\u6848\u540d\u79f0:", "", 4, 0));
                    return;
                }
                // mode goes back to 0 before the duplicate check, so a name already in
                // archiveNames closes the dialog without creating anything.
                mode = 0;
                for (int i = 0; i < archiveNames.size(); ++i) {
                    String s = (String)archiveNames.elementAt(i);
                    if (!inputText.equals(s)) continue;
                    return;
                }
                archiveList.setItemText(inputText);
                // Finds the first free slot; its archive is stored as record slot + 2. With slots
                // 0 and 1 in use, slot is 2 and the record id is 4.
                int slot = 0;
                while (slot < saveData.nameSlots.length && !saveData.nameSlots[slot].equals("")) {
                    ++slot;
                }
                saveData.nameSlots[slot] = inputText;
                archiveNames.addElement(inputText);
                // The name list is saved to record 1 first; then saveData is reset and saved under
                // slot + 2, so the new archive starts from reset values with sceneFlags[0] set to
                // 1.
                GameView.getInstance().profile.saveRecord(1);
                saveData.reset();
                saveData.sceneFlags[0] = 1;
                GameView.getInstance().profile.saveRecord(slot + 2);
                SmsOrderScreen.getInstance().setSendIndex(slot + 2);
                // With lives at 0, screen 16 is shown and the order screen is opened with a
                // message and the argument "6"; otherwise the player stays on this screen.
                if (saveData.lives == 0) {
                    ScreenManager.getInstance().setScreen(16);
                    SmsOrderScreen.getInstance().open("\u82b1\u8d396\u5143\u8d2d\u4e70\u5927\u793c\u5305,\u5c06\u83b7\u5f97\u6e38\u620f\u6b63\u5f0f\u6743\u9650\u548c10000\u6280\u80fd\u70b9\u6570", 4, 1, "6");
                }
                return;
            }
            if (mode == 2) {
                // The selected row indexes archiveNames directly, which holds because mode 2 is
                // entered only from a name row.
                String s = (String)archiveNames.elementAt(archiveList.getSelectedIndex());
                int slot = 0;
                // Clears the matching slot. Deleting the current archive also sets currentIndex to
                // 0 and empties currentArchive, so afterwards no slot is current.
                while (slot < saveData.nameSlots.length) {
                    if (saveData.nameSlots[slot] != s) {
                        ++slot;
                        continue;
                    }
                    saveData.nameSlots[slot] = "";
                    if (slot + 2 == saveData.currentIndex) {
                        saveData.currentIndex = 0;
                        currentArchive = "";
                    }
                    break;
                }
                GameView.getInstance().profile.saveRecord(1);
                archiveNames.removeElement(s);
                // The rows are rebuilt from scratch because each name after the deleted one moves
                // up a row; the selection is reset.
                archiveList.clear();
                archiveList.resetSelection();
                for (int i = 0; i < 10; ++i) {
                    if (i < archiveNames.size()) {
                        String itemName = (String)archiveNames.elementAt(i);
                        archiveList.addItem(5, archiveGrid, null, null, itemName, null, -1);
                        continue;
                    }
                    archiveList.addItem(5, archiveGrid, null, null, "\u5efa\u7acb\u65b0\u6863\u6848", null, -1);
                }
                mode = 0;
                return;
            }
        } else {
            // Key 131072 goes to screen 1 while browsing; in either dialog it only closes the
            // dialog.
            if (GameView.isKeyPressed(131072)) {
                if (mode == 0) {
                    ScreenManager.getInstance().setScreen(1);
                    TitleScreen.setLogoFinished(false);
                    return;
                }
                mode = 0;
                return;
            }
            // Key 328192 opens the name dialog with inputText cleared on a new-archive row,
            // commits like key 65536 in mode 1, and on a name row makes that archive current.
            if (GameView.isKeyPressed(328192)) {
                if (mode == 0 && archiveList.getSelectedIndex() >= archiveNames.size()) {
                    inputText = "";
                    mode = 1;
                    return;
                }
                if (mode == 1) {
                    if (inputText.equals("")) {
                        GameMidlet.setDisplayable(new InputForm("\u8bf7\u8f93\u5165\u6863\u6848\u540d\u79f0:", "", 4, 0));
                        return;
                    }
                    mode = 0;
                    for (int i = 0; i < archiveNames.size(); ++i) {
                        String s = (String)archiveNames.elementAt(i);
                        if (!inputText.equals(s)) continue;
                        return;
                    }
                    archiveList.setItemText(inputText);
                    int slot = 0;
                    while (slot < saveData.nameSlots.length && !saveData.nameSlots[slot].equals("")) {
                        ++slot;
                    }
                    saveData.nameSlots[slot] = inputText;
                    archiveNames.addElement(inputText);
                    GameView.getInstance().profile.saveRecord(1);
                    saveData.reset();
                    saveData.sceneFlags[0] = 1;
                    GameView.getInstance().profile.saveRecord(slot + 2);
                    SmsOrderScreen.getInstance().setSendIndex(slot + 2);
                    if (saveData.lives == 0) {
                        ScreenManager.getInstance().setScreen(16);
                        SmsOrderScreen.getInstance().open("\u82b1\u8d396\u5143\u8d2d\u4e70\u5927\u793c\u5305\uff0c\u5c06\u83b7\u5f97\u6e38\u620f\u6b63\u5f0f\u7248\u6743\u9650\u548c10000\u529b\u91cf\u70b9\u6570\uff0c\u529b\u91cf\u70b9\u6570\u53ef\u7528\u4e8e\u6280\u80fd\u5347\u7ea7.", 4, 1, "6");
                    }
                    return;
                }
                if (mode == 0 && archiveList.getSelectedIndex() < archiveNames.size()) {
                    currentArchive = (String)archiveNames.elementAt(archiveList.getSelectedIndex());
                    // The matched slot i becomes record id i + 2, and record 1 is saved with the
                    // new currentIndex; screen 5 is set whether or not a slot matched.
                    for (int i = 0; i < saveData.nameSlots.length; ++i) {
                        if (saveData.nameSlots[i] != currentArchive) continue;
                        saveData.currentIndex = i + 2;
                        GameView.getInstance().profile.saveRecord(1);
                        break;
                    }
                    ScreenManager.getInstance().setScreen(5);
                }
            }
        }
    }

    public final void paint(Graphics g) {
        background.draw(g, 0, 0);
        g.setFont(UiConfig.smallFont);
        // The header is centred at y 15, and its two word frames sit either side of the screen's
        // centre line, centred vertically in the header.
        headerBar.draw(g, (UiConfig.SCREEN_WIDTH - headerBar.getWidth()) / 2, 15);
        wordSprite.drawFrame(g, 1, 4, 0, UiConfig.SCREEN_WIDTH / 2 - wordSprite.getWidth(), 15 + (headerBar.getHeight() - wordSprite.getHeight()) / 2);
        wordSprite.drawFrame(g, 2, 4, 0, UiConfig.SCREEN_WIDTH / 2, 15 + (headerBar.getHeight() - wordSprite.getHeight()) / 2);
        // The heading cell is drawn just under the header, and the list rows start directly below
        // that cell.
        int y = headerBar.getHeight() + 16;
        archiveGrid.draw(g, 20, y);
        String s = "\u5f53\u524d\u6863\u6848:";
        if (currentArchive != null && !currentArchive.equals("")) {
            s = currentArchive;
        }
        g.drawString(s, 20 + (archiveGrid.getWidth() - UiConfig.smallFont.stringWidth(s)) / 2, y + 2, 0);
        archiveList.paintItems(g, 20, y + archiveGrid.getHeight());
        ScrollBarPainter.drawScrollBar(g, 1, 210, 10 + archiveGrid.getHeight(), archiveList.y, contentHeight, scrollOffset);
        okButton.paint(g, 138, UiConfig.SCREEN_HEIGHT - 40);
        backButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 40);
        // Modes 1 and 2 draw the same box and buttons and differ only in their text: the typed
        // name or a fixed prompt.
        if (mode == 1) {
            // Shift binds looser than subtraction, so (width - box width) >> 1 centres the box: a
            // 240-pixel screen and a 200-pixel box give x 20.
            inputBox.draw(g, UiConfig.SCREEN_WIDTH - inputBox.getWidth() >> 1, UiConfig.SCREEN_HEIGHT - inputBox.getHeight() >> 1);
            dialogLeftButton.paint(g, 20, (UiConfig.SCREEN_HEIGHT - inputBox.getHeight()) / 2 + inputBox.getHeight() - 5 - dialogLeftButton.y);
            dialogRightButton.paint(g, 138, (UiConfig.SCREEN_HEIGHT - inputBox.getHeight()) / 2 + inputBox.getHeight() - 5 - dialogRightButton.y);
            g.drawString(inputText, 47, UiConfig.SCREEN_HEIGHT / 2 - 10, 0);
        } else if (mode == 2) {
            inputBox.draw(g, UiConfig.SCREEN_WIDTH - inputBox.getWidth() >> 1, UiConfig.SCREEN_HEIGHT - inputBox.getHeight() >> 1);
            dialogLeftButton.paint(g, 20, (UiConfig.SCREEN_HEIGHT - inputBox.getHeight()) / 2 + inputBox.getHeight() - 5 - dialogLeftButton.y);
            dialogRightButton.paint(g, 138, (UiConfig.SCREEN_HEIGHT - inputBox.getHeight()) / 2 + inputBox.getHeight() - 5 - dialogRightButton.y);
            g.drawString("\u662f\u5426\u5220\u9664\u6863\u6848?", 47, UiConfig.SCREEN_HEIGHT / 2 - 10, 0);
        }
    }
}
