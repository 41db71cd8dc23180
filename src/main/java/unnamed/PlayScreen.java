/*
 * Runs the level-selection screen. enter loads the images and builds one list row per unlocked
 * level from the parallel level tables. It may also raise one-off PlacementScreen messages, each
 * guarded by a sceneFlags entry. update either drives that list or, in story mode, scrolls the
 * selected level's story text; a confirm in story mode fills GameView.spawnQueue with generated
 * entries and starts the level. paint draws whichever of the two views is active. A single
 * instance is shared through getInstance and dropped by exit, so enter must run on an instance
 * before update, paint or exit touch its images and list.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*下一关选择场景 */
public final class PlayScreen
	implements GameState
{
	/**
	 * False shows the level list; true shows the story page of chapterIndex. The first confirm
	 * sets it, and the back key or a fresh instance clears it.
	 */
	private boolean storyMode = false;
    private CachedImage background;
    private CachedImage button1;
    private CachedImage wordButton;
    private CachedImage arrow;
    private CachedImage button2;
    private CachedImage chapterIcon;
    private CachedImage pointSelector;
    private IconButton selectPanel;
    private CachedImage selectArrow;
    private IconButton topPanel;
    /**
     * Built in enter with one row per unlocked level. Its selected index is what update copies
     * into chapterIndex.
     */
    private ListBox pathView;
    private IconButton bottomPanel;
    /**
     * Index of the chosen level into the 34-entry tables. It is read as a bound for the level,
     * page and GameView per-level arrays.
     */
    private int chapterIndex;
    /**
     * Shared instance; exit sets it back to null so the next getInstance builds a fresh screen
     * with default state.
     */
    private static PlayScreen instance;
    /**
     * Total scrollable height handed to the scroll bar: list rows times row height, or the story
     * page's totalHeight.
     */
    private int contentHeight = 200;
    /**
     * Scroll position for the scroll bar. In list mode it follows the selected row; in story mode
     * it moves in steps of 10 between 0 and contentHeight.
     */
    private int scrollOffset;

    /**
     * Five images named point_1 to point_5. pointIndexes picks one per level, and the first one's
     * width also sets the list and story widths.
     */
    private CachedImage pointImages[] = new CachedImage[5];
    /**
     * Images named small_1 to small_3 loaded in enter; only the middle one is attached to list
     * rows.
     */
    private CachedImage smallImages[] = new CachedImage[3];

    /**
     * Per-level value passed as the last argument of ListBox.addItem. Its 34 entries are parallel
     * to levelNames, levelTiers and pointIndexes.
     */
    private int levelTypes[] = new int[] {
        1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 
        1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8, 1, 
        2, 3, 4, 5, 1, 2, 3, 4
    };
    /**
     * Row titles for the 34 levels. Entries 17 to 33 repeat entries 0 to 16 in the same order.
     */
    private String levelNames[] = new String[] {
        "一号机站", "猴群", "暗河", "洞穴深处", "地狱", "重回地面", "遗迹", "祭坛", "盘多树弯", 
        "暗穴", "大峡谷", "恶魔遗迹", "最后一击", "迷雾", "失散的战友", "远古回忆", "林中细语", "一号机站", 
        "猴群", "暗河", "洞穴深处", "地狱", "重回地面", "遗迹", "祭坛", "盘多树弯", 
        "暗穴", "大峡谷", "恶魔遗迹", "最后一击", "迷雾", "失散的战友", "远古回忆", "林中细语"
    };
    /**
     * Per-level first argument to GameView.startLevel when the level is launched from story mode.
     */
    private int levelTiers[] = new int[] {
        1, 1, 2, 2, 3, 1, 4, 5, 1, 2, 2, 4, 5, 
        1, 3, 4, 1, 1, 1, 2, 2, 3, 1, 4, 5, 1, 
        2, 2, 4, 5, 1, 3, 4, 1
    };
    /**
     * 1-based index into pointImages for each level's row image, so a value of 3 selects point_3
     * at array slot 2.
     */
    private int pointIndexes[] = new int[] {
        1, 1, 2, 2, 3, 1, 5, 4, 1, 2, 2, 5, 4, 
        1, 2, 3, 1, 1, 1, 2, 2, 3, 1, 5, 4, 1, 
        2, 2, 5, 4, 1, 2, 3, 1
    };

    /**
     * Number of entries in the profile's clues vector, shown over the fixed total of 52. If clues
     * is null the previous value stays.
     */
    private int hintCount;

	/**
	 * Seventeen story pages laid out at width 190. A level uses page chapterIndex % 17, so levels
	 * 17 to 33 reuse pages 0 to 16.
	 */
	private RichText storyPages[] = new RichText[] {
            RichText.parse( "*91942\u5e744\u670828\u65e5\uff0c\u6211\u4eec\u6b63\u5728\u6267\u884c\u4e00\u6b21\u7279\u6b8a\u7684\u4efb\u52a1\uff0c\u5728\u8fd9\u4e00\u5929\uff0c\u6211\u548c\u6211\u7684\u6218\u53cb\u4eec\uff0c\u4e00\u4e2a20\u4eba\u7684\u884c\u52a8\u5c0f\u961f\uff0c\u8fdb\u5165\u4e86\u975e\u6d32\u4e2d\u90e8\u65e0\u8fb9\u65e0\u9645\u7684\u96e8\u6797\u3002\u8fd9\u6b21\u7684\u4efb\u52a1\u662f\u8981\u5728\u96e8\u6797\u4e2d\u6309\u7167\u5730\u56fe\u6307\u793a\u653e\u7f6e\u7684\u4f4d\u7f6e\u5b89\u88c5\u516b\u4e2a\u5947\u5f62\u602a\u72b6\u7684\u673a\u7ad9\u3002\u8fdb\u5165\u96e8\u6797\u7b2c\u4e8c\u5929\uff0c\u5c31\u5230\u4e86\u7b2c\u4e00\u4e2a\u4fe1\u53f7\u7ad9\u5b89\u88c5\u7684\u4f4d\u7f6e\uff0c\u5f53\u6211\u4eec\u6b63\u51c6\u5907\u5b89\u88c5\u4fe1\u53f7\u7ad9\u7684\u65f6\u5019\uff0c\u4e00\u7fa4\u602a\u5f02\u7684\u751f\u7269\u88ad\u51fb\u4e86\u6211\u4eec\u3002", 190),
            RichText.parse( "*9\u5df2\u7ecf\u662f\u8fdb\u5165\u96e8\u6797\u7b2c\u4e03\u5929\u4e86\uff0c\u624e\u4e0b\u8425\u5730\u4e4b\u540e\uff0c\u6211\u548c\u4f2f\u6069\u8d1f\u8d23\u5230\u9644\u8fd1\u4e00\u6761\u5c0f\u6eaa\u8fb9\u53d6\u6c34\uff0c\u6b63\u5f53\u4f2f\u6069\u51c6\u5907\u628a\u6c34\u6876\u538b\u8fdb\u6c34\u91cc\u7684\u65f6\u5019\uff0c\u4ed6\u7a81\u7136\u8b66\u89c9\u7684\u76f4\u8d77\u8eab\uff0c\u201c\u6709\u4e1c\u897f\u5728\u76ef\u7740\u6211\u4eec\u3002\u201d\u4ed6\u8bf4\u3002\u987a\u7740\u4ed6\u7684\u76ee\u5149\uff0c\u6211\u53d1\u73b0\u5bf9\u9762\u7684\u6811\u836b\u4e2d\u8db4\u7740\u4e00\u53ea\u7334\u5b50\uff0c\u201c\u59ff\u52bf\u5f88\u5947\u602a\uff0c\u4e0d\u8fc7\u53ea\u662f\u53ea\u7334\u5b50\u561b\u3002", 190),
            RichText.parse( "*9\u5728\u8fd9\u6b21\u7684\u4efb\u52a1\u5730\u56fe\u4e0a\uff0c\u6563\u843d\u7740\u4e8c\u5341\u591a\u4e2a\u7ea2\u8272\u6807\u8bb0\uff0c\u6807\u8bb0\u7684\u4f4d\u7f6e\u5c31\u662f\u6211\u4eec\u8981\u653e\u7f6e\u673a\u7ad9\u7684\u4f4d\u7f6e\u3002\u8fd9\u4e9b\u6807\u8bb0\u8fde\u63a5\u8d77\u6765\u5c31\u662f\u4e00\u6761\u5f2f\u5f2f\u66f2\u66f2\u7684\u7ebf\uff0c\u4ece\u8fb9\u7f18\u4e00\u76f4\u5ef6\u4f38\u5230\u5927\u68ee\u6797\u7684\u6df1\u5904\uff0c\u5176\u4e2d\u51e0\u4e2a\u8fd8\u662f\u5728\u5730\u4e0b\u3002\u4e00\u5f00\u59cb\u8fd9\u6b21\u7684\u4efb\u52a1\u5c31\u8ba9\u6211\u4eec\u611f\u89c9\u6709\u4e9b\u5947\u602a\uff0c\u8981\u653e\u7f6e\u7684\u8fd9\u4e9b\u673a\u7ad9\u7684\u9020\u578b\u548c\u7528\u9014\u90fd\u5728\u6211\u4eec\u7684\u8ba4\u77e5\u8303\u56f4\u4e4b\u5916\uff0c",190),
            RichText.parse("*9\u6309\u7167\u8868\u4e0a\u7684\u65f6\u95f4\uff0c\u6211\u4eec\u5df2\u7ecf\u8fdb\u5165\u6d1e\u7a74\u4e09\u5929\u4e86\uff0c\u8fd9\u4e09\u5929\u6211\u4eec\u4e00\u76f4\u987a\u7740\u6697\u6cb3\u987a\u6d41\u800c\u4e0b\uff0c\u4e2d\u9014\u53c8\u9047\u5230\u4e86\u51e0\u6b21\u5f02\u5f62\u7684\u653b\u51fb\uff0c\u800c\u6d1e\u7a74\u4e5f\u65e0\u4f11\u6b62\u7684\u5411\u5730\u4e0b\u5ef6\u4f38\u4e0b\u53bb\u3002\u65e0\u5f62\u7684\u5e7d\u7075\u548c\u524d\u65b9\u65e0\u5c3d\u7684\u6df1\u6e0a\u5df2\u7ecf\u8ba9\u6240\u6709\u4eba\u90fd\u5f00\u59cb\u7a92\u606f\uff0c\u552f\u72ec\u9ed1\u6697\u4e2d\u70b9\u7f00\u7684\u70b9\u70b9\u84dd\u5149\u8ba9\u4eba\u611f\u5230\u83ab\u540d\u7684\u5b89\u5fc3\u3002", 190),
            RichText.parse("*9\u5e76\u4e0d\u662f\u6211\u6545\u610f\u8038\u4eba\u542c\u95fb\uff0c\u5f53\u4f60\u5728\u7ecf\u5386\u4e86\u5341\u591a\u5929\u7684\u70ed\u5e26\u96e8\u6797\u3001\u8be1\u5f02\u8ff7\u96fe\u3001\u5404\u79cd\u5404\u6837\u7684\u602a\u7269\u88ad\u51fb\uff0c\u5e76\u4e14\u8fd8\u6709\u597d\u51e0\u5929\u7684\u4e0d\u89c1\u5929\u65e5\uff0c\u4e00\u76f4\u5f80\u5730\u5e95\u6df1\u5904\u524d\u8fdb\u7684\u7ecf\u5386\u4e4b\u540e\uff0c\u7a81\u7136\u5728\u9ed1\u6697\u4e2d\u51fa\u73b0\u6ee1\u76ee\u7684\u706b\u5149\u4ee5\u53ca\u6392\u5c71\u5012\u6d77\u7684\u70ed\u6d6a\uff0c\u4f60\u7b2c\u4e00\u4e2a\u60f3\u5230\u7684\u8bcd\u4e00\u5b9a\u4e5f\u662f\u5730\u72f1\uff0c\u73b0\u5728\uff0c\u6211\u4eec\u4f4d\u4e8e\u4e00\u4e2a\u5730\u4e0b\u7684\u706b\u5c71\u53e3\u3002", 190),
            RichText.parse("*9\u5f53\u6211\u8d70\u51fa\u6d1e\u53e3\u7684\u65f6\u5019\u6211\u5e76\u6ca1\u6709\u610f\u8bc6\u5230\u5df2\u7ecf\u56de\u5230\u4e86\u5730\u9762\uff0c\u7b2c\u4e00\u4e2a\u53cd\u5e94\u8fc7\u6765\u7684\u4eba\u662f\u4f2f\u6069\uff0c\u5f53\u4ed6\u4ed4\u7ec6\u8fa8\u8ba4\u51fa\u963b\u6321\u4ed6\u524d\u8fdb\u7684\u4e1c\u897f\u662f\u4e00\u9897\u6811\u7684\u65f6\u5019\uff0c\u5174\u594b\u7684\u558a\u4e86\u51fa\u6765\u3002\u6709\u6811\uff0c\u80af\u5b9a\u5c31\u662f\u56de\u5230\u5730\u9762\u4e86\u3002", 190),
			RichText.parse("*9\u5728\u8fdb\u5165\u96e8\u6797\u7684\u7b2c\u5341\u4e94\u5929\uff0c\u6211\u4eec\u5230\u8fbe\u4e86\u4e00\u4e2a\u53e4\u4ee3\u7684\u9057\u8ff9\uff0c\u5728\u8fd9\u91cc\u653e\u4e0b\u4e86\u5012\u6570\u7b2c\u4e8c\u4e2a\u673a\u7ad9\u3002\u9057\u8ff9\u4f4d\u4e8e\u4e00\u5ea7\u5c71\u9876\u7684\u81ea\u7136\u5e73\u53f0\u4e0a\uff0c\u8349\u4e1b\u4e2d\u8def\u51fa\u4e00\u4e9b\u6b8b\u65e7\u7684\u96d5\u523b\u8fc7\u7684\u77f3\u6599\uff0c\u4e00\u4e9b\u5947\u602a\u7684\u66f2\u7ebf\u5728\u8fd9\u4e9b\u77f3\u6599\u4e0a\u65e0\u5904\u4e0d\u5728", 190),
			RichText.parse( "*9\u8fd9\u662f\u5730\u56fe\u4e0a\u6807\u8bb0\u7684\u6700\u540e\u4e00\u4e2a\u673a\u7ad9\u4f4d\u7f6e\uff0c\u653e\u7f6e\u597d\u8fd9\u4e2a\u673a\u7ad9\u540e\uff0c\u6211\u4eec\u5c06\u5f97\u5230\u4e0b\u4e00\u6b65\u7684\u884c\u52a8\u6307\u4ee4\u3002\u5f88\u663e\u7136\uff0c\u653e\u7f6e\u6700\u540e\u4e00\u4e2a\u673a\u7ad9\u4e0d\u4f1a\u662f\u4e00\u4e2a\u8f7b\u677e\u7684\u4efb\u52a1\uff0c\u5728\u521a\u521a\u80fd\u591f\u770b\u5230\u5c71\u9876\u796d\u575b\u7684\u65f6\u5019\uff0c\u6211\u4eec\u5c31\u95fb\u5230\u4e86\u65e0\u8fb9\u7684\u8150\u8089\u6c14\u5473\uff0c\u6b7b\u4ea1\u7684\u6c14\u606f\u5f25\u6f2b\u800c\u6765",190),
            RichText.parse( "*9\u653e\u7f6e\u5b8c\u673a\u7ad9\uff0c\u4f7f\u50f5\u5c38\u7684\u751f\u957f\u5f97\u5230\u627c\u5236\u540e\uff0c\u6211\u4eec\u5c31\u5230\u7684\u540e\u7eed\u4efb\u52a1\u5c31\u662f\u6d88\u706d\u5404\u4e2a\u50f5\u5c38\u7684\u805a\u96c6\u70b9\uff0c\u7b2c\u4e00\u4e2a\u8981\u6d88\u706d\u7684\u636e\u70b9\u5c31\u662f\u76d8\u591a\u6811\u6e7e\u3002\u5728\u7a46\u56fe\u5e93\u62c9\u6cb3\u7684\u4e00\u6761\u5927\u652f\u6d41\u7684\u56de\u65cb\u5904\uff0c\u7e41\u8302\u7684\u68ee\u6797\u6781\u5ea6\u6269\u5c55\uff0c\u5c55\u73b0\u51fa\u5996\u9b54\u4e00\u822c\u5f20\u626c\u7684\u59ff\u52bf\uff0c\u8fd9\u91cc\u88ab\u79f0\u4f5c\u76d8\u591a\u6811\u6e7e\u3002\u8fd9\u91cc\u7684\u690d\u7269\u5f02\u5e38\u8302\u5bc6\uff0c\u4f46\u73b0\u5728\uff0c\u8302\u5bc6\u7684\u96e8\u6797\u4e2d\u5230\u5904\u90fd\u6324\u6ee1\u4e86\u50f5\u5c38" , 190),
			RichText.parse( "*9\u4ece\u76d8\u591a\u6811\u6e7e\u5411\u897f\uff0c\u4f1a\u5230\u8fbe\u4e00\u4e2a\u9ed1\u6697\u7684\u5de8\u5927\u5730\u6d1e\uff0c\u8fd9\u91cc\u662f\u5927\u5ce1\u8c37\u7684\u5165\u53e3\uff0c\u5f2f\u66f2\u60a0\u957f\u7684\u5730\u6d1e\u4e2d\u6709\u65e0\u6570\u884c\u5c38\u8d70\u8089\u3002\u8fd9\u4e00\u7247\u771f\u6b63\u7684\u50f5\u5c38\u5de2\u7a74\u5728\u5927\u5ce1\u8c37\u4e2d\uff0c\u800c\u6d1e\u7a74\u4e2d\u7f3a\u5c11\u8db3\u591f\u7684\u6c27\u6c14\uff0c\u6240\u4ee5\u6211\u4eec\u7684\u76ee\u6807\u662f\u5feb\u901f\u901a\u8fc7\u8fd9\u91cc\uff0c\u6bc1\u706d\u5927\u5ce1\u8c37\u4e2d\u7684\u5de2\u7a74", 190),
            RichText.parse( " *9\u5927\u5ce1\u8c37\u4e2d\u50f5\u5c38\u7684\u6570\u91cf\u5df2\u7ecf\u96be\u4ee5\u5f62\u5bb9\uff0c\u5ce1\u8c37\u5e95\u90e8\u4f3c\u4e4e\u6709\u4ec0\u4e48\u4e1c\u897f\u52a0\u5f3a\u4e86\u8ff7\u96fe\u7684\u6548\u679c\uff0c\u8fd9\u91cc\u7684\u50f5\u5c38\u4e0d\u4ec5\u6570\u91cf\u591a\uff0c\u800c\u4e14\u6bd4\u5730\u9762\u4e0a\u7684\u66f4\u5f3a\uff0c\u5404\u79cd\u7c7b\u578b\u7684\u50f5\u5c38\u62e5\u6324\u5728\u4e00\u8d77\uff0c\u6f6e\u6c34\u822c\u6324\u8fc7\u6765\u3002\u9762\u5bf9\u8fd9\u6837\u7684\u573a\u666f\uff0c\u6211\u4eff\u4f5b\u6709\u4e00\u79cd\u611f\u89c9\uff0c\u60f3\u51b2\u8fdb\u53bb\uff0c\u53d8\u6210\u8fd9\u5730\u72f1\u7684\u4e00\u90e8\u5206\u3002\u4f46\u53ea\u662f\u4e00\u77ac\u95f4\uff0c\u6211\u4eec\u5c31\u6392\u597d\u9635\u578b\uff0c\u70ae\u706b\u75af\u72c2\u7684\u5411\u5c38\u7fa4\u503e\u6cfb\uff0c\u4e24\u80a1\u6f6e\u6c34\u77ac\u95f4\u78b0\u649e\u51fa\u672b\u65e5\u5ba1\u5224\u822c\u7684\u7ea2\u8272\u5de8\u6d6a\u3002", 190),
            RichText.parse( "*9  \u8fd9\u91cc\u662f\u53e4\u4ee3\u7684\u4e00\u4e2a\u5927\u578b\u9057\u8ff9\uff0c\u4ece\u9057\u8ff9\u7684\u89c4\u6a21\u548c\u5b8c\u597d\u7a0b\u5ea6\u6765\u770b\u5417\uff0c\u4f3c\u4e4e\u4e4b\u524d\u4ece\u672a\u88ab\u4e16\u4eba\u53d1\u73b0\u8fc7\u3002\u6216\u8bb8\u9057\u8ff9\u548c\u50f5\u5c38\u7684\u4ea7\u751f\u6709\u67d0\u79cd\u4e0d\u4e3a\u4eba\u77e5\u7684\u8054\u7cfb\uff0c\u603b\u4e4b\u8fd9\u91cc\u4e5f\u6709\u5f3a\u5316\u548c\u805a\u96c6\u50f5\u5c38\u7684\u4f5c\u7528\u3002\u4ece\u5ce1\u8c37\u51fa\u6765\u540e\uff0c\u6211\u4eec\u90fd\u5df2\u7ecf\u5f7b\u5e95\u9ebb\u6728\uff0c\u9762\u5bf9\u8986\u76d6\u4e86\u6574\u4e2a\u9057\u8ff9\u7684\u90a3\u4e9b\u4e1c\u897f\uff0c\u6211\u4eec\u719f\u7ec3\u7684\u6392\u597d\u9635\u578b\uff0c\u51c6\u5907\u597d\u5f39\u836f\uff0c\u5f00\u706b\uff0c\u6218\u6597", 190),
            RichText.parse( "*9\u8fd9\u662f\u6700\u540e\u4e00\u4e2a\u50f5\u5c38\u5de2\u7a74\uff0c\u65e0\u6570\u50f5\u5c38\u805a\u96c6\u5728\u8fd9\u91cc\uff0c\u6570\u5341\u4e2a\u9b54\u738b\u5728\u7fa4\u5c38\u7684\u62e5\u7c07\u4e0b\u53d1\u51fa\u6444\u4eba\u5fc3\u9b44\u7684\u4f4e\u543c\u3002\u6218\u6597\u975e\u5e38\u60e8\u70c8\uff0c\u70ae\u706b\u568e\u53eb\u7740\u4eff\u4f5b\u53e6\u4e00\u4e2a\u66f4\u52a0\u6050\u6016\u7684\u5de8\u517d\uff0c\u5411\u6f6e\u6c34\u4e00\u6837\u7684\u5c38\u7fa4\u4e2d\u503e\u6cfb\uff0c\u8150\u70c2\u7684\u3001\u65b0\u9c9c\u7684\u8089\u5757\u6f2b\u5929\u6a2a\u98de\u3002\u7ec8\u7a76\uff0c\u6211\u4eec\u8fd8\u662f\u51ed\u501f\u5f3a\u5927\u7684\u70ae\u706b\u653b\u52bf\u548c\u94a2\u94c1\u4e00\u6837\u7684\u519b\u4eba\u610f\u5fd7\u4e00\u6b65\u6b65\u5411\u524d\u63a8\u8fdb\uff0c\u8fd8\u80fd\u6d3b\u52a8\u7684\u50f5\u5c38\u8d8a\u6765\u8d8a\u5c11\u3002\u5f53\u6211\u4eec\u9ebb\u6728\u7684\u8e29\u7740\u5404\u79cd\u8089\u5757\uff0c\u7ec8\u4e8e\u5230\u8fbe\u96e8\u6797\u4e4b\u5fc3\u7684\u5c04\u7a0b\u8303\u56f4\uff0c\u51c6\u5907\u5f00\u706b\u7684\u65f6\u5019\uff0c\u7a81\u7136\u89c9\u5f97\u773c\u524d\u6709\u70b9\u6a21\u7cca\u3002\u8f6c\u8eab\u5411\u540e\uff0c\u8eab\u540e\u4e24\u7c73\u4e4b\u5916\u5df2\u7ecf\u770b\u4e0d\u5230\u4e1c\u897f\uff0c\u523a\u773c\u7684\u9633\u5149\u4e0b\u4e00\u5927\u7247\u7a81\u5982\u5176\u6765\u7684\u6d53\u5f97\u6709\u5982\u5b9e\u8d28\u7684\u96fe\u4ece\u5916\u5411\u5185\u5305\u56f4\u4e86\u6211\u4eec\uff0c\u7a81\u7136\u95f4\uff0c\u6240\u6709\u4eba\u90fd\u5df2\u8eab\u5904\u6781\u6d53\u7684\u96fe\u4e2d\u3002\u9633\u5149\u7a7f\u4e0d\u8fdb\u6d53\u96fe\uff0c\u96fe\u4e2d\u4e00\u7247\u9ed1\u6697\u3002\u5728\u4e00\u9635\u5bc2\u9759\u540e\uff0c\u6211\u9010\u6e10\u542c\u89c1\u4e00\u7247\u4e00\u7247\u6089\u6089\u7d22\u7d22\u7684\u54cd\u58f0\u2026\u2026", 190),
			RichText.parse( "*9\u4f3c\u4e4e\u6211\u4eec\u6240\u6709\u7684\u7ecf\u5386\u90fd\u53ea\u662f\u4e00\u573a\u73a9\u7b11\uff0c\u53ea\u662f\u8ff7\u96fe\u4e2d\u90a3\u4e2a\u6076\u6bd2\u610f\u5fd7\u7684\u4e00\u573a\u6d4b\u8bd5\u6216\u5f15\u8bf1\uff0c\u8fd9\u5728\u6211\u4eec\u4ee5\u4e3a\u9a6c\u4e0a\u5c31\u53ef\u4ee5\u51ed\u501f\u81ea\u5df1\u7684\u529b\u91cf\u6467\u6bc1\u4e8b\u4ef6\u7684\u6e90\u5934\uff0c\u63ed\u5f00\u771f\u76f8\u7684\u65f6\u5019\uff0c\u4ece\u6765\u4e0d\u5728\u767d\u5929\u51fa\u73b0\u7684\u96fe\u5c31\u90a3\u4e48\u65e0\u58f0\u65e0\u606f\u7684\u5305\u56f4\u4e86\u6211\u4eec\uff0c\u4ece\u6765\u90fd\u5b89\u5168\u65e0\u6bd4\u7684\u96fe\uff0c\u6b64\u65f6\u8ba9\u6240\u6709\u88ab\u6211\u4eec\u6d88\u706d\u4e86\u7684\u50f5\u5c38\uff0c\u5305\u62ec\u6211\u4eec\u6b7b\u53bb\u7684\u540c\u4f34\uff0c\u53c8\u722c\u4e86\u8d77\u6765\u3002\u6b64\u65f6\uff0c\u6211\u5934\u8111\u4e2d\u4e00\u7247\u7a7a\u767d\uff0c\u65e2\u65e0\u6cd5\u63a5\u53d7\u773c\u524d\u7684\u4e8b\u5b9e\uff0c\u4e5f\u4e0d\u662f\u9053\u8fd9\u4e2a\u65f6\u5019\u53ef\u4ee5\u505a\u51fa\u4ec0\u4e48\u6709\u7528\u7684\u52a8\u4f5c\u3002\u5c31\u5728\u4ea1\u8005\u590d\u6d3b\u7684\u6089\u7d22\u58f0\u8d8a\u6765\u8d8a\u5bc6\u96c6\u7684\u65f6\u5019\uff0c\u4e00\u4e2a\u4eba\u5f71\u98de\u5feb\u7684\u628a\u6211\u62c9\u8d70\u3002", 190),
			RichText.parse( "*9\u8ff7\u96fe\u7684\u8303\u56f4\u5f88\u5927\uff0c\u4e0d\u77e5\u9053\u662f\u4ec0\u4e48\u539f\u56e0\uff0c\u5e7f\u9614\u7684\u8ff7\u96fe\u8986\u76d6\u7684\u8303\u56f4\u4e2d\u7adf\u8fd8\u6709\u4e0d\u5c11\u7a7a\u6d1e\uff0c\u8fd9\u4e9b\u7a7a\u6d1e\u4e2d\u6ca1\u6709\u96fe\uff0c\u4f46\u56db\u5468\u5374\u662f\u51e0\u5341\u7c73\u9ad8\u7684\u767d\u5899\u3002\u6211\u548c\u963f\u4e09\u5728\u8ff7\u96fe\u91cc\u5f80\u6765\u65f6\u7684\u65b9\u5411\u7a7f\u884c\u3002\u6240\u5e78\u6211\u4eec\u4e00\u5f00\u59cb\u5c31\u9003\u79bb\u4e86\u6700\u4e2d\u5fc3\u7684\u533a\u57df\uff0c\u4e00\u8def\u4e0a\u867d\u7136\u6709\u50f5\u5c38\u88ad\u51fb\uff0c\u4f46\u6570\u91cf\u4e0a\u5e76\u4e0d\u6050\u6016\uff0c\u8fd8\u80fd\u5e94\u4ed8\u4e0b\u6765\u3002\u5728\u9003\u51fa\u8ff7\u96fe\u7684\u8fc7\u7a0b\u4e2d\uff0c\u6211\u4eec\u4e0d\u65ad\u9047\u5230\u4e00\u4e9b\u8d70\u6563\u7684\u6218\u53cb\uff0c\u73b0\u5728\uff0c\u4e00\u5207\u90fd\u5df2\u7ecf\u8d85\u51fa\u4e86\u9884\u671f\uff0c\u6ca1\u6709\u8ba1\u5212\uff0c\u6ca1\u6709\u547d\u4ee4\uff0c\u6ca1\u6709\u6218\u80dc\u7684\u5e0c\u671b\uff0c\u6211\u4eec\u552f\u4e00\u80fd\u505a\u7684\uff0c\u53ea\u6709\u9003\u51fa\u53bb\uff0c\u6d3b\u4e0b\u6765", 190),
			RichText.parse( "*9  \u6211\u4eec\u6e10\u6e10\u8d70\u51fa\u4e86\u8ff7\u96fe\u7684\u8303\u56f4\uff0c\u7167\u539f\u8def\u8fd4\u56de\u3002\u5728\u7ecf\u8fc7\u4e00\u4e2a\u6765\u65f6\u7684\u9057\u8ff9\u65f6\uff0c\u963f\u4e09\u7a81\u7136\u91cd\u65b0\u641c\u7d22\u4e86\u4e00\u904d\u9057\u8ff9\uff0c\u6700\u540e\uff0c\u4ed6\u627e\u5230\u4e86\u4e00\u5757\u7279\u522b\u7684\u77f3\u5934\u3002\u90a3\u5757\u77f3\u5934\u7ed9\u6211\u7684\u611f\u89c9\u5f88\u5947\u602a\uff0c\u5f53\u5929\u665a\u4e0a\uff0c\u6211\u5c31\u505a\u4e86\u4e00\u4e2a\u540c\u6837\u5947\u602a\u7684\u68a6", 190),
			RichText.parse( "*9\u6700\u540e\uff0c\u6211\u548c\u4ec5\u6709\u7684\u51e0\u4e2a\u5e78\u5b58\u8005\u4e00\u8d77\u79bb\u5f00\u4e86\u96e8\u6797\uff0c\u800c\u5728\u5bc2\u9759\u7684\u8ff7\u96fe\u7f2d\u7ed5\u7684\u6811\u6797\u4e2d\uff0c\u4fa7\u8033\u503e\u542c\uff0c\u5076\u5c14\u80fd\u591f\u542c\u5230\u6089\u6089\u7d22\u7d22\u7684\u7ec6\u8bed\uff0c\u90a3\u662f\u6811\u6728\u5728\u8212\u5c55\uff0c\u8fd8\u662f\u50f5\u5c38\u5728\u8bf4\u8bdd", 190)
    };

    /**
     * Source for randomInt, which drives slot placement and item choice when the spawn queue is
     * built.
     */
    private Random random = new Random();

    public PlayScreen()
    {
    }

    /**
     * Lazily creates the shared screen; after exit has cleared it, this returns a new one with all
     * fields at their defaults.
     */
    public static PlayScreen getInstance()
    {
        if(instance == null)
            instance = new PlayScreen();
        return instance;
    }

    /**
     * Loads every resource this screen draws, syncs GameView's current stage with the saved
     * profile and builds the level list. Afterwards it may queue first-time messages and save the
     * current stage's record. Must run before update, paint or exit, since they use pathView and
     * the images created here.
     */
    public void enter()
    {
        int i;
        int j;
        button1 = Widget2.createSprite("button_1");
        wordButton = Widget2.createSprite("btn_word", 31, 15);
        arrow = Widget2.createSprite("arrow");
        background = Widget2.createSprite("bg_1");
        button2 = Widget2.createSprite("button_2");
        selectArrow = Widget2.createSprite("sel_arrow");
        pointSelector = Widget2.createSprite("pointSel");
        chapterIcon = Widget2.createSprite("chapter");
        // Resets the GameView stage index and reloads the record for the profile's currentIndex,
        // so battles start from a known stage.
        GameView.stageIndex = 0;
        topPanel = new IconButton(button1, wordButton, 0, 4);
        bottomPanel = new IconButton(button1, wordButton, 3, 3);
        selectPanel = new IconButton(button2, pointSelector, 0, 0);
        GameView.currentStage = GameView.getInstance().profile.getData().currentIndex;
        GameView.getInstance().profile.loadRecord(GameView.currentStage);
        // The size is read first and then counts down the enumeration, so clearImages runs on each
        // cached FrameSet before the whole cache is cleared.
        int size = AnimatedSprite.frameCache.size();
		Enumeration enumeration = AnimatedSprite.frameCache.elements();
        for(j = size; --j >= 0;){
            ((FrameSet)enumeration.nextElement()).clearImages();
        }

        AnimatedSprite.frameCache.clear();
        // The clue count is read after loadSettings and the record load, so it reflects the stage
        // just loaded.
        GameView.getInstance().loadSettings();
        Vector hList = GameView.getInstance().profile.getData().clues;
        if(hList != null){
        	hintCount = hList.size();
        }
        // Resource names are 1-based, so slot 0 holds small_1. exit evicts the same names.
        for(i = 0; i < smallImages.length; i++)
            smallImages[i] = new CachedImage("small_" + (i + 1));

        for(i = 0; i < pointImages.length; i++)
            pointImages[i] = new CachedImage("point_" + (i + 1));

        // The list is as wide as the first point image and 200 pixels tall. paint clips story text
        // to this same box at (20, 67).
        pathView = new ListBox(pointImages[0].getWidth(), 200);
        // One row per unlocked level. levelsUnlocked must not exceed 34, or the level tables
        // overflow.
        for(i = 0; i < GameView.levelsUnlocked; i++)
            pathView.addItem(0, pointImages[pointIndexes[i] - 1], null, smallImages[1], levelNames[i], null, levelTypes[i]);

        // Each of these three checks runs only while sceneFlags[0] is 1. Each sets its own flag
        // before calling PlacementScreen.init, so each message is raised at most once per save.
        // This one also needs exactly two unlocked levels.
        if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[13] == 0 && GameView.levelsUnlocked == 2)
        {
        	GameView.getInstance().saveData.sceneFlags[13] = 1;
            PlacementScreen.getInstance().init("*2^2\u754c\u9762\u9009\u62e9^0&\u606d\u559c\u4f60\u5b8c\u6210\u4e86\u7b2c\u4e00\u4e2a\u4efb\u52a1\uff01\u73b0\u5728\uff0c\u4f60\u53ef\u4ee5\u6309\u5de6\u53f3\u952e\u5207\u6362\u5230\u4e0d\u540c\u7684\u754c\u9762\uff0c\u8fdb\u884c\u7ebf\u7d22\u3001\u6280\u80fd\u548c\u6210\u5c31\u65b9\u9762\u7684\u64cd\u4f5c\uff01", 11);
        }
        // Needs only sceneFlags[0] set and sceneFlags[12] still clear. All three checks are
        // independent, so one call to enter can trigger more than one of them.
        if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[12] == 0)
        {
        	GameView.getInstance().saveData.sceneFlags[12] = 1;
            PlacementScreen.getInstance().init("*2^2\u5173\u5361\u9009\u62e9\u754c\u9762^0&\u4f60\u53ef\u4ee5\u5728\u5173\u5361\u754c\u9762\u9009\u62e9\u67d0\u4e2a\u5173\u5361\u4ee5\u8fdb\u5165\u6218\u6597\u3002\u53e6\u5916\uff0c\u5173\u5361\u754c\u9762\u8fd8\u663e\u793a\u4e86\u5173\u5361\u540d\u79f0\u3001\u6240\u5c5e\u7ae0\u8282\u3001\u5df2\u5b8c\u6210\u5173\u5361\u6570\u91cf\u548c\u5df2\u83b7\u5f97\u7ebf\u7d22\u6570\u91cf\u7b49\u4fe1\u606f\u3002", 10);
        }
        // Triggered by GameView.levelData[12][1] being above zero. Its init call passes 9, where
        // the other two pass 11 and 10.
        if(GameView.getInstance().saveData.sceneFlags[0] == 1 && GameView.getInstance().saveData.sceneFlags[11] == 0 && GameView.levelData[12][1] > 0)
        {
        	GameView.getInstance().saveData.sceneFlags[11] = 1;
            PlacementScreen.getInstance().init("*2^2\u70ae\u706b\u652f\u63f4^0&\u4f60\u5df2\u7ecf\u5347\u7ea7\u4e86\u70ae\u706b\u652f\u63f4\u6280\u80fd\uff0c\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u547c\u53eb\u70ae\u706b\u652f\u63f4\u3002\u5728\u6218\u6597\u72b6\u6001\u4e0b\uff0c\u6309OK\u952e\u76f4\u63a5\u53d1\u52a8\u70ae\u706b\u652f\u63f4\uff0c\u5bf9\u573a\u666f\u4e0a\u7684\u6240\u6709\u602a\u7269\u9020\u6210\u4f24\u5bb3\u30021\u30012\u30013\u7ea7\u70ae\u706b\u652f\u63f4\u65bd\u653e\u4e00\u6b21\u9700\u8981\u7684\u80fd\u91cf\u5206\u522b\u662f500,\u30011100\u30012000", 9);
        }
        // Saves the current stage's record at the end of enter, after any sceneFlags changes
        // above.
        GameView.getInstance().profile.saveRecord(GameView.currentStage);
    }

    /**
     * Undoes enter: evicts every image name enter loaded, releases the list, nulls the references
     * and drops the shared instance. The arrays are nulled too, so this object cannot be entered
     * again; callers must go through getInstance.
     */
    public void exit()
    {
        AnimatedSprite.frameCache.clear();
        CachedImage.evict("button_1");
        CachedImage.evict("btn_word");
        CachedImage.evict("arrow");
        CachedImage.evict("bg_1");
        CachedImage.evict("sel_arrow");
        CachedImage.evict("button_2");
        CachedImage.evict("pointSel");
        CachedImage.evict("chapter");
        int i;
        // Evicts small_1 to small_3 and point_1 to point_5, matching the 1-based names used in
        // enter.
        for(i = 0; i < smallImages.length; i++)
        {
            CachedImage.evict("small_" + (i + 1));
            smallImages[i] = null;
        }

        smallImages = null;
        for(i = 0; i < pointImages.length; i++)
        {
            CachedImage.evict("point_" + (i + 1));
            pointImages[i] = null;
        }

        pointImages = null;
        // pathView is released before being nulled. This needs the list built by enter.
        pathView.release();
        background = null;
        button1 = null;
        wordButton = null;
        arrow = null;
        button2 = null;
        selectArrow = null;
        topPanel = null;
        selectPanel = null;
        bottomPanel = null;
        chapterIcon = null;
        instance = null;
        pathView = null;
    }

    /**
     * Maps a kind from 1 to 8 and a level from 1 to 4 to a fixed value through nested switches.
     * Any other kind or level gives 0. Kinds 2 and 4 share the same row. For example,
     * lookupStat(1, 1) returns 0x3f, which is 63. update divides 350 by this value to cap each
     * spawn entry's item count.
     */
    public static int lookupStat(int kind, int level) {
        int result = 0;
        switch (kind) {
            case 1:
                switch (level) {
                    case 1:
                        result = 0x3f;
                        break;
                    case 2:
                        result = 0x45;
                        break;
                    case 3:
                        result = 0x4c;
                        break;
                    case 4:
                        result = 0x53;
                        break;
                }
                break;
            case 2:
                switch (level) {
                    case 1:
                        result = 0x24;
                        break;
                    case 2:
                        result = 0x27;
                        break;
                    case 3:
                        result = 0x2b;
                        break;
                    case 4:
                        result = 0x2f;
                        break;
                }
                break;
            case 3:
                switch (level) {
                    case 1:
                        result = 0x36;
                        break;
                    case 2:
                        result = 0x3b;
                        break;
                    case 3:
                        result = 0x41;
                        break;
                    case 4:
                        result = 0x47;
                        break;
                }
                break;
            case 4:
                switch (level) {
                    case 1:
                        result = 0x24;
                        break;
                    case 2:
                        result = 0x27;
                        break;
                    case 3:
                        result = 0x2b;
                        break;
                    case 4:
                        result = 0x2f;
                        break;
                }
                break;
            case 5:
                switch (level) {
                    case 1:
                        result = 0x1f;
                        break;
                    case 2:
                        result = 0x22;
                        break;
                    case 3:
                        result = 0x26;
                        break;
                    case 4:
                        result = 0x29;
                        break;
                }
                break;
            case 6:
                switch (level) {
                    case 1:
                        result = 0x1b;
                        break;
                    case 2:
                        result = 0x1d;
                        break;
                    case 3:
                        result = 0x20;
                        break;
                    case 4:
                        result = 0x23;
                        break;
                }
                break;
            case 7:
                switch (level) {
                    case 1:
                        result = 0x21;
                        break;
                    case 2:
                        result = 0x25;
                        break;
                    case 3:
                        result = 0x28;
                        break;
                    case 4:
                        result = 0x2c;
                        break;
                }
                break;
            case 8:
                switch (level) {
                    case 1:
                        result = 0x10;
                        break;
                    case 2:
                        result = 0x11;
                        break;
                    case 3:
                        result = 0x13;
                        break;
                    case 4:
                        result = 0x15;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Handles one frame of input. It scrolls either the list or the story, switches to other
     * screens, and on confirm either enters story mode or, if already in it, builds the spawn
     * queue and starts the level. The back key leaves story mode first, and only a second back
     * press leaves the screen.
     */
    public void update()
    {
    	// In list mode both scroll values come from the list, so the scroll bar mirrors the
    	// selected row. For example, row 5 with 30-pixel rows gives scrollOffset 150.
    	if(!storyMode){
	        contentHeight = pathView.getSize() * pathView.getItemHeight();
	        scrollOffset = pathView.getSelectedIndex() * pathView.getItemHeight();
	        pathView.handleInput();
    	}else{
	        // In story mode the same two key codes that move the list instead scroll the text by
	        // 10. The offset is clamped to 0 at the top and to contentHeight at the bottom.
	        contentHeight = storyPages[chapterIndex % 17].totalHeight;
	        if(GameView.isKeyPressed(65)){
	        	scrollOffset -= 10;
	        	if(scrollOffset < 0){
	        		scrollOffset = 0;
	        	}
	        }else if(GameView.isKeyPressed(4098)){
	        	scrollOffset += 10;
	        	if(scrollOffset >= contentHeight){
	        		scrollOffset = contentHeight;
	        	}
	        }
    	}
        // Key codes 260 and 1032 switch to screens 12 and 10. They are checked after scrolling, so
        // the scrolling above has already happened on this frame.
        if(GameView.isKeyPressed(260)){
            ScreenManager.getInstance().setScreen(12);
        }else if(GameView.isKeyPressed(1032)){
            ScreenManager.getInstance().setScreen(10);
        }else if(GameView.isKeyPressed(65) || GameView.isKeyPressed(4098)){
            // chapterIndex follows the list's selection after any move. In story mode the list
            // does not handle input, so it keeps the same index.
            chapterIndex = pathView.getSelectedIndex();
        }
        // Confirm, given as either of two key codes. Level 0 may proceed with no lives; any higher
        // level needs lives above 0, or the purchase screen opens instead.
        if(GameView.isKeyPressed(65536) || GameView.isKeyPressed(328192)){
        	int n = GameView.getInstance().profile.getData().lives;
        	// Level 0, or any level once the full version is bought (lives), may proceed. Otherwise
        	// the purchase screen opens.
        	if(n > 0 || chapterIndex <= 0){
	        	// Only the second confirm reaches here, because the first one just sets storyMode
	        	// below. This branch builds GameView.spawnQueue wave by wave from the chosen
	        	// level's tables, then starts the level.
	        	if(storyMode){
		            int wave;
		            Monster.monstersByLayer = null;
		            Vector pending = GameView.spawnQueue;
		            pending.removeAllElements();
		            // Twelve slots, each -1 when empty or a level from 0 to 3. Waves grow the
		            // layout, and its slots are priced into sellPrices.
		            int layout[] = new int[12];
		            for(int i = 0; i < layout.length; i++)
		            	layout[i] = -1;
		            // Carry-over amount into the first wave's budget. It is updated after every
		            // wave.
		            int totalUsed = 260;
		            
		            // GameView.stageTimes gives how many waves of GameView.levelRules this level
		            // uses.
		            int limit = GameView.stageTimes[chapterIndex];
		            for(wave = 0; wave < limit; wave++){
		            	int beforeSize = pending.size();
		            	// A nonzero first rule value upgrades the lowest-level occupied slot by
		            	// one, capped at 3. A zero value places a new slot at level 0.
		            	if(GameView.levelRules[wave][0] != 0){
		            		// A copy of layout, so the sort leaves the slots in place.
		            		int sorted[] = new int[layout.length];
		            		System.arraycopy(layout, 0, sorted, 0, layout.length);
		            		int sort0 = 0;
		            		int k;
		            		for(sort0 = 0; sort0 < sorted.length; sort0++){
		            			for(k = 0; k < sorted.length -sort0 - 1; k++){
		            				if(sorted[k] > sorted[k + 1]){
		            					int tmp1 = sorted[k];
		            					sorted[k] = sorted[k + 1];
		            					sorted[k + 1] = tmp1;
		            				}
		            			}
		            		}
		            		
		            		// Skips the -1 entries that sort first, so k becomes the smallest
		            		// occupied level. For example, layout {-1, 1, 0, ...} sorts to -1s
		            		// then 0, 1, and k becomes 0.
		            		k = 0;
		            		for(k = 0; k < sorted.length; k++){
		            			if(sorted[k] != -1){
		            				break;
		            			}
		            		}
		            		k = sorted[k];
		            		int t = 0;
		            		// Only the first slot holding that level is raised. With layout {-1,
		            		// 1, 0, ...}, slot 2 goes from 0 to 1.
		            		for(t = 0; t < layout.length; t++){
		            			if(layout[t] == k){
		            				layout[t]++;
		            				if(layout[t] > 3){
		            					layout[t] = 3;
		            				}
		            				break;
		            			}
		            		}
		            	}else{
		            		// randomInt(120) / 10 gives a slot from 0 to 11. A taken slot gets one
		            		// more random try, then a scan for the first empty one. If all twelve
		            		// are taken, nothing is placed.
		            		int newPos = randomInt(120) / 10;
		            		if(layout[newPos] != -1){
		            			int newPos1 = randomInt(120) / 10;
		            			if(layout[newPos1] != -1){
		            				int k = 0;
		            				for(k = 0; k < layout.length; k++){
		            					if(layout[k] == -1){
		            						layout[k] = 0;
		            						break;
		            					}
		            				}
		            			}else{
		            				layout[newPos1] = 0;
		            			}
		            		}else{
		            			layout[newPos] = 0;
		            		}
		            		
		            	}
		            	
		            	// Scales the part of this wave's rule amount above the carry-over by 100
		            	// plus the level's spawnDelays percent. For example, with carry-over 260,
		            	// rule 1000 and 20%: available is 740, extra is 888, budget is 1148 and
		            	// the interim carry-over is 148.
		            	int available = GameView.levelRules[wave][1] - totalUsed;
		            	int extra = available * (100 + GameView.spawnDelays[chapterIndex]) / 100;
		            	// budget for this wave: scaled amount plus the carried-over remainder
		            	int budget = extra + totalUsed;
		            	totalUsed = budget - GameView.levelRules[wave][1];
			            
			            // A negative budget skips item generation for this wave. The carry-over
			            // then stays at budget minus the rule amount.
			            if(budget < 0){
			            	continue;
			            }
			            // Four groups of three slots, slots 0 to 2, 3 to 5 and so on. Each group
			            // sums GameView.towerStats for the level of each occupied slot, so a group
			            // at levels {0, -1, 2} gives towerStats[c][0] + towerStats[c][2].
			            int sellPrices[] = new int[layout.length / 3];
			            for(int t = 0; t < layout.length / 3; t++){
			            	for(int k = 0; k < layout.length / 4; k++){
			            		if(layout[t * 3 + k] >= 0){
			            			sellPrices[t] += GameView.towerStats[chapterIndex][layout[t * 3 + k]];
			            		}
			            	}
			            }
			            
		            	// Draws random items from the level's spawnTables, whose entries come in
		            	// pairs with the item at even offsets. Each is priced by upgradeTable at
		            	// the level's wave size, until the next one would pass the budget.
		            	int spent = 0;
		            	int newCount = 0;
		            	while(spent < budget){
		            		// Picks a pair from 0 to (pairs - 1); idx << 1 then reaches the pair's
		            		// first element.
		            		int idx = randomInt((GameView.spawnTables[chapterIndex].length / 2) * 10) / 10;
		            		spent += GameView.upgradeTable[GameView.spawnTables[chapterIndex][idx << 1] - 1][GameView.waveSizes[chapterIndex] - 1];
		                	// The item that would overshoot the budget is not added, and its cost
		                	// is undone so spent is the amount actually spent.
		                	if(spent > budget){
		                		spent -= GameView.upgradeTable[GameView.spawnTables[chapterIndex][idx << 1] - 1][GameView.waveSizes[chapterIndex] - 1];
		                		break;
		                	}
		                	int newItem[] = new int[4];
		                	newItem[0] = GameView.spawnTables[chapterIndex][idx << 1];
	                    	newItem[1] = GameView.waveSizes[chapterIndex];
	                    	GameView.spawnQueue.addElement(newItem);
	                    	newCount++;
		        		}
		            	// Whatever the loop left unspent carries into the next wave's budget.
		            	totalUsed = budget - spent;
		            	// Each new queue entry is bound to one nonzero group total from
		            	// sellPrices. Its last field becomes how many of that total are needed to
		            	// cover its price.
		            	if(newCount > 0){
		                	Vector metaBonuses = new Vector();
		                	for(int t = 0; t < sellPrices.length; t++){
		                		if(sellPrices[t] > 0){
		                			metaBonuses.addElement("" + sellPrices[t]);
		                		}
		                	}
		                	// Sixty precomputed random indices into metaBonuses, used in turn and
		                	// reused from the start after the sixtieth.
		                	int picks[] = new int[60];
		                	int nextPick = 0;
		                	for(int t = 0; t < picks.length; t++){
		                		picks[t] = randomInt(metaBonuses.size() * 10) / 10;
		                	}
		                	
		                	// Starts at beforeSize so only this wave's entries are assigned.
		                	// Entries added by earlier waves keep their values.
		                	for(int t = beforeSize; t < GameView.spawnQueue.size(); t++){
		                		int newItem[] = (int[])GameView.spawnQueue.elementAt(t);
		                		newItem[2] = picks[nextPick++];
		                		if(nextPick >= picks.length)
		                			nextPick = 0;
		                		
		                		String vect = (String)metaBonuses.elementAt(newItem[2]);
		                		int sellGold = Integer.parseInt(vect);
		                		// Rounded-up division of the entry's priceTable value by the bound
		                		// group total. For example, price 100 and total 30 give 3 + 1 = 4.
		                		// A result of 0 is raised to 1 below.
		                		newItem[3] = GameView.priceTable[newItem[0] - 1][newItem[1] - 1] / sellGold + (
		                                GameView.priceTable[newItem[0] - 1][newItem[1] - 1] % sellGold == 0 ? 0 : 1);
		                		// For kind 1 at level 1 the stat is 63 and 350 / 63 is 5, so an
		                		// entry needing 6 or more is dropped from the queue.
		                		int stat = lookupStat(newItem[0], newItem[1]);
		                		if(newItem[3] <= 0)
		                    	{
		                    		newItem[3] = 1;
		                    	}
		                		if(350 / stat < newItem[3])
	                        	{
		                			// Removing shifts later entries down one place, so t is
		                			// stepped back to avoid skipping the next one.
		                			GameView.spawnQueue.removeElement(newItem);
	                        		t--;
	                        	}
		                		
		                	}
		            	}
		            }
		            // The queue is complete before the game is reset and the level started with
		            // its levelTiers value and chapterIndex.
		            GameView.getInstance().resetGame();
		            GameView.getInstance().startLevel(levelTiers[chapterIndex], 1, chapterIndex);
		            GameView.getInstance().startSession(true);
		            ScreenManager.getInstance().setScreen(-1);
		            // Stops and clears the title music, if any, once the level has been started.
		            if(TitleScreen.music != null){
		            	TitleScreen.music.stop();
		            	TitleScreen.music.stopIfStarted();
		            	TitleScreen.music = null;
		            }
	        	}
	            // First confirm only: switches to story mode and shows the top of the page. The
	            // launch branch above runs on the next confirm.
	            if(!storyMode){
	            	storyMode = true;
	            	scrollOffset = 0;
	            }
        	}else{
            	ScreenManager.getInstance().setScreen(16);
            	SmsOrderScreen.getInstance().open("花费4元购买正式版后将能够解锁所有的34个关卡.", 5,2,"4");
        	}
        }else if(GameView.isKeyPressed(131072)){
        	// In story mode the back key only returns to the list. Otherwise it saves the current
        	// stage, goes to screen 1 and clears the TitleScreen logo-finished flag.
        	if(storyMode){
        		storyMode = false;
        		return;
        	}
        	
            GameView.getInstance().profile.saveRecord(GameView.currentStage);
            ScreenManager.getInstance().setScreen(1);
        	TitleScreen.setLogoFinished(false);
        }
    }

    /**
     * Takes the remainder of nextInt modulo bound and drops its sign, giving 0 to bound - 1.
     * randomInt(120) / 10 therefore yields 0 to 11.
     */
    private int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Draws the background and selection panel, then either the list view with its headers and
     * counters or the clipped story page. The two bottom panels are drawn last in both views.
     */
    public void paint(Graphics g)
    {
         background.draw(g, 0, 0);
        selectPanel.paint(g, 0, 10);
        // Three arrow images are drawn side by side, starting past the selection arrow's right
        // edge.
        if(!storyMode){
	        selectArrow.draw(g, selectPanel.x - 8, 6);
	        int x = (selectArrow.getWidth() + selectPanel.x) - 18;
	        for(int i = 0; i < 3; i++)
	        {
	            arrow.draw(g, x, 10);
	            x += arrow.getWidth();
	        }
	
	        chapterIcon.draw(g, 25, 50);
	        g.setColor(12535049);
	        // Chapter title by level index: three titles cover indexes 0 to 7, 8 to 12 and 13 to
	        // 16. Indexes 17 to 33 get an empty string.
	        String chapterName = "";
	        if(chapterIndex >= 0 && chapterIndex < 8)
	            chapterName = "密林任务";
	        else if(chapterIndex >= 8 && chapterIndex < 13)
	            chapterName = "巢穴";
	        else if(chapterIndex >= 13 && chapterIndex < 17)
	            chapterName = "无尽的迷雾";
	        // The text sits just past the icon's bottom-right corner.
	        g.drawString(chapterName, 25 + chapterIcon.getWidth(), 50 + chapterIcon.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
	        // Unlocked count over the fixed total of 34, right-aligned to end 10 pixels before the
	        // list area's right edge at x = 15 + width.
	        String str = GameView.levelsUnlocked + "/34";
	        int strX = 15 + pointImages[0].getWidth() - UiConfig.smallFont.stringWidth(str) - 10;
	        g.drawString(str, strX, 45, 0);
	        // The scroll bar uses the same contentHeight and scrollOffset that update computes for
	        // the active mode.
	        ScrollBarPainter.drawScrollBar(g, 1, UiConfig.SCREEN_WIDTH - 24, 6 + selectArrow.getHeight(), pathView.y, contentHeight, scrollOffset);
	        pathView.paintItems(g, 20, 67);
	        g.setColor(267386880);
	        // Clue count over 52, placed with its right end 10 pixels left of 20 + pathView.x, one
	        // pixel below 67 + pathView.y.
	        str = "获得线索:" + hintCount + "/52";
	        g.drawString(str, 20 + pathView.x - UiConfig.smallFont.stringWidth(str) - 10, 67 + pathView.y + 1, 0);
        }else{
        	// Clips to the same 200-pixel box the list occupies, so longer story text is cut at
        	// its edges.
        	g.setClip(20, 67, pointImages[0].getWidth(), 200);
        	// The text holds still until scrollOffset passes 200, then moves up by the excess. For
        	// example, an offset of 260 draws the page at y = 7.
        	storyPages[chapterIndex % 17].draw(g, 20, 67 - (scrollOffset - 200 > 0? scrollOffset - 200 : 0));
        	// Restores the full-screen clip so the scroll bar and bottom panels are not cut off.
        	g.setClip(0, 0, UiConfig.SCREEN_WIDTH, UiConfig.SCREEN_HEIGHT);
        	ScrollBarPainter.drawScrollBar(g, 1, UiConfig.SCREEN_WIDTH - 24, 6 + selectArrow.getHeight(), pathView.y, contentHeight, scrollOffset);
        }

        // Both panels sit 30 pixels above the bottom edge, at x = 138 and x = 20, in either mode.
        topPanel.paint(g, 138, UiConfig.SCREEN_HEIGHT- 30);
        bottomPanel.paint(g, 20, UiConfig.SCREEN_HEIGHT - 30);

    }
}
