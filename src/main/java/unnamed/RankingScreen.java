/*
 * Builds and shows a ranking of saved profiles. enter collects a record key for each non-empty
 * name slot and has sortRankings order the keys by each record's achievementPoints plus
 * cluePoints, caching both scores per rank in rankScores. It then fills a ListBox with one row per
 * name slot, the leading rows carrying the ranked names. update moves the list and toggles a
 * detail state. paint draws the list, a scroll bar and, while the detail state is 1 and a ranked
 * row is selected, a three-line score box read from rankScores. Names and scores all come through
 * GameView's shared profile, whose loaded record the sort changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen listing saved profiles ranked by achievement points plus clue points, with a three-line detail box for the
 * selected entry.
 */
public final class RankingScreen implements GameState {
    /**
     * 0 means the detail box is hidden and 1 means it is shown; update flips it and paint reads
     * it.
     */
    private int detailState = 0;
    private CachedImage bgImage;
    private CachedImage button1Image;
    private CachedImage titleImage;
    private CachedImage gridImage;
    private CachedImage button2Image;
    private IconButton backButton;
    private IconButton closeButton;
    private ListBox rankList;
    /**
     * Pixel values for the scroll bar, recomputed at the start of each update from the list's item
     * count and selected index.
     */
    private int scrollOffset;
    private int contentHeight;
    /**
     * Record keys as decimal strings, one per non-empty name slot, with slot i giving key i + 2;
     * sortRankings reorders them in place by rank.
     */
    private Vector rankKeys;
    private static RankingScreen instance;
    // Two entries per ranked record: achievementPoints, then cluePoints.
    private int[] rankScores;

    /**
     * Creates the single screen on first use; exit clears instance, so the next call builds a
     * fresh one with detailState back at 0.
     */
    public static RankingScreen getInstance() {
        if (instance == null) {
            instance = new RankingScreen();
        }
        return instance;
    }

    /**
     * Bubble sort in descending order of achievementPoints + cluePoints; every comparison reloads both records
     * through the shared profile, so the profile's loaded record afterwards is the last one read.
     */
    private void sortRankings(Vector keys) {
        // Room for two ints per key; with no keys the array is empty and every loop below does
        // nothing.
        this.rankScores = new int[keys.size() << 1];
        for (int i = 0; i < keys.size(); i++) {
            // Each outer pass moves the lowest remaining total to the end, so j stops one place
            // earlier on each pass.
            for (int j = 0; j < keys.size() - i - 1; j++) {
                String key = (String) keys.elementAt(j);
                String nextKey = (String) keys.elementAt(j + 1);
                GameView.getInstance().profile.loadRecord(Integer.parseInt(key));
                int scoreA = GameView.getInstance().profile.getData().achievementPoints + GameView.getInstance().profile.getData().cluePoints;
                GameView.getInstance().profile.loadRecord(Integer.parseInt(nextKey));
                // Swaps only when the later record scores strictly higher, so ties keep their slot
                // order; keys "2" and "3" with totals 300 and 500 become "3", "2".
                if (scoreA < GameView.getInstance().profile.getData().achievementPoints + GameView.getInstance().profile.getData().cluePoints) {
                    keys.setElementAt(nextKey, j);
                    keys.setElementAt(key, j + 1);
                }
            }
        }
        // With the order fixed, each record is loaded once more to copy its two scores to indexes
        // 2 * rank and 2 * rank + 1, matching the reads in paint.
        int pos = 0;
        for (int j = 0; j < keys.size(); j++) {
            String key = (String) keys.elementAt(j);
            GameView.getInstance().profile.loadRecord(Integer.parseInt(key));
            this.rankScores[pos++] = GameView.getInstance().profile.getData().achievementPoints;
            this.rankScores[pos++] = GameView.getInstance().profile.getData().cluePoints;
        }
    }

    public final void enter() {
        button1Image = Widget2.createSprite("button_1");
        titleImage = Widget2.createSprite("btn_word", 31, 15);
        gridImage = Widget2.createSprite("grid_14");
        bgImage = Widget2.createSprite("bg_1");
        button2Image = Widget2.createSprite("button_2");
        rankList = new ListBox(gridImage.getWidth(), 200);
        SaveData saveData = GameView.getInstance().profile.getData();
        rankKeys = new Vector<>();
        String[] nameSlots = saveData.nameSlots;

        // Record keys are offset by two from slot indexes, so slot 0 maps to record 2; slots
        // holding the empty string are left out of the ranking.
        for (int i = 0; i < nameSlots.length; i++) {
            if (!nameSlots[i].equals("")) {
                rankKeys.addElement("" + (i + 2));
            }
        }
        sortRankings(rankKeys);
        // The list is five grid-image heights tall and gets one row per name slot, not just one
        // per ranked record.
        rankList = new ListBox(gridImage.getWidth(), 5 * gridImage.getHeight());
        for (int i = 0; i < nameSlots.length; i++) {
            if (i < rankKeys.size()) {
                // rankKeys has been sorted, so the name comes from the ranked record's slot (key - 2).
                String name = nameSlots[Integer.parseInt((String) rankKeys.elementAt(i)) - 2];
                rankList.addItem(3, gridImage, null, null, name, null, i + 1);
            } else {
                // Rows past the ranked count get a null name but keep their 1-based row number.
                rankList.addItem(3, gridImage, null, null, null, null, i + 1);
            }
        }
        // On the first visit stats[1] is 0, so it is set to 1 and record 1 is saved before the
        // help text goes to PlacementScreen; later visits that see 1 skip the text.
        if (GameView.getInstance().saveData.stats[1] == 0) {
            GameView.getInstance().saveData.stats[1] = 1;
            GameView.getInstance().profile.saveRecord(1);
            PlacementScreen.getInstance().init("*2^2\u6392\u884c\u699c^0&\u6392\u884c\u699c\u56de\u7edf\u8ba1\u672c\u673a\u5185\u7684\u524d\u5341\u4e2a\u6700\u9ad8\u5206\u6570\u7684\u6863\u6848\uff0c\u5e76\u8fdb\u884c\u6392\u540d\u3002\u6bcf\u4e2a\u6863\u6848\u7528\u6765\u6392\u540d\u7684\u5206\u6570\u662f\u8be5\u6863\u6848\u7ebf\u7d22\u5f97\u5206\u548c\u6210\u5c31\u5f97\u5206\u7684\u603b\u548c\u3002\u60f3\u548c\u81ea\u5df1\u7684\u670b\u53cb\u4e00\u8f83\u9ad8\u4e0b\u5417\uff0c\u53bb\u5b8c\u6210\u6240\u6709\u7684\u7ebf\u7d22\u548c\u6210\u5c31\u5427\u3002", 15);
        }
        backButton = new IconButton(button2Image, titleImage, 0, 5);
        closeButton = new IconButton(button1Image, titleImage, 0, 4);
    }

    /**
     * Evicts the five sprites loaded in enter and drops the image and button references; clearing
     * instance means getInstance no longer returns this object.
     */
    public final void exit() {
        CachedImage.evict("button_1");
        CachedImage.evict("grid_14");
        CachedImage.evict("btn_word");
        CachedImage.evict("bg_1");
        CachedImage.evict("button_2");
        button1Image = null;
        titleImage = null;
        gridImage = null;
        bgImage = null;
        button2Image = null;
        backButton = null;
        closeButton = null;
        instance = null;
    }

    public final void update() {
        // Both values are taken before handleInput, so the scroll bar drawn this frame reflects
        // the selection as it stood before this frame's input.
        contentHeight = this.rankList.getSize() * this.rankList.getItemHeight();
        scrollOffset = this.rankList.getSelectedIndex() * this.rankList.getItemHeight();
        this.rankList.handleInput();
        // While key code 65 or 4098 is pressed, no other key is acted on this frame.
        if (!GameView.isKeyPressed(65) && !GameView.isKeyPressed(4098)) {
            if (GameView.isKeyPressed(65536) || GameView.isKeyPressed(328192)) {
                // The box opens only when it is closed and the selected row holds a ranked record;
                // any other press of these keys closes it.
                if (this.detailState == 0 && this.rankList.getSelectedIndex() < this.rankKeys.size()) {
                    this.detailState = 1;
                    return;
                }
                this.detailState = 0;
                return;
            }
            if (GameView.isKeyPressed(131072)) {
                ScreenManager.getInstance().setScreen(1);
                TitleScreen.setLogoFinished(false);
            }
        }
    }

    public final void paint(Graphics graphics) {
        this.bgImage.draw(graphics, 0, 0);
        this.backButton.paint(graphics, (UiConfig.SCREEN_WIDTH - this.backButton.x) / 2, 15);
        int listY = this.button2Image.getHeight() + 16;
        this.rankList.paintItems(graphics, 20, listY);
        // The index check keeps rankScores reads within its 2 * rankKeys.size() entries, since
        // rows past the ranked ones have no scores.
        if (this.detailState == 1 && this.rankList.getSelectedIndex() < this.rankKeys.size()) {
            int boxX = (UiConfig.SCREEN_WIDTH - this.gridImage.getWidth()) / 2;
            // Three stacked grid cells are centered vertically; with a grid height of 30 on a
            // 320-pixel screen, the box starts at y 115 and its rows sit at 115, 145 and 175.
            int boxY = (UiConfig.SCREEN_HEIGHT - this.gridImage.getHeight() * 3) / 2;
            // Each line pairs a label with, in order, rankScores at 2 * index, at 2 * index + 1,
            // and the sum of the two.
            String[] lines = {"\u6210\u5c31\u5f97\u5206:" + this.rankScores[this.rankList.getSelectedIndex() * 2],
                    "\u7ebf\u7d22\u5f97\u5206:" + this.rankScores[this.rankList.getSelectedIndex() * 2 + 1],
                    "\u603b\u5206:" + (this.rankScores[this.rankList.getSelectedIndex() * 2] + this.rankScores[this.rankList.getSelectedIndex() * 2 + 1])};
            for (int i = 0; i < 3; i++) {
                this.gridImage.draw(graphics, boxX, boxY);
                // Each line is centered inside its cell using the small font's string width and
                // height.
                graphics.drawString(lines[i], boxX + (this.gridImage.getWidth() - UiConfig.smallFont.stringWidth(lines[i])) / 2, boxY + (this.gridImage.getHeight() - UiConfig.smallFont.getHeight()) / 2, 0);
                boxY += this.gridImage.getHeight();
            }
        }
        ScrollBarPainter.drawScrollBar(graphics, 1, 210, 10, this.rankList.y, contentHeight, scrollOffset);
        this.closeButton.paint(graphics, 138, UiConfig.SCREEN_HEIGHT - 40);
    }
}
