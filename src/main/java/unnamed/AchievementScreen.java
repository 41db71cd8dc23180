/*
 * Achievement screen. It has a list mode (state 0) and a detail mode (state 1). enter loads the
 * images and builds one list row per profile achievement name, counting the unlocked ones. update
 * reads keys to toggle between the two modes or to switch to another screen through ScreenManager.
 * paint draws either the list with its scroll bar and totals, or the selected title, condition and
 * reward. exit evicts the cached images and clears the singleton, so the next getInstance builds a
 * fresh screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AchievementScreen implements GameState {

	private int state;
	private CachedImage background;
	private CachedImage button1Image;
	private CachedImage btnWordImage;
	private CachedImage arrowImage;
	private CachedImage button2Image;
	private CachedImage becomeWordImage;
	private IconButton buttonPanel;
	private CachedImage selArrowImage;
	private IconButton firstButton;

	private IconButton secondButton;

	private static AchievementScreen instance;

	/**
	 * Starts at 200 and is recomputed on every update in list mode.
	 */
	private int scrollMax = 200;
	private int scrollValue;
	private ListBox list;
	private CachedImage[] smallImages = new CachedImage[3];
	private CachedImage gridImage;
	/**
	 * rewards, titles and descriptions are each indexed by the selected list row and hold 22
	 * entries, matching the "/22" shown in paint. The list must therefore have at most 22 rows.
	 */
	private int[] rewards = new int[]{500, 1000, 2000, 1000, 1000,
		1000, 1000, 2000, 500, 1000, 2000, 500, 1000, 2000, 500, 1000, 1500, 2000,
		500, 1000, 1500, 2000};
	private String[] titles = new String[]{"僵尸杀手", "僵尸屠夫", "僵尸收割机",
		"僵尸记录", "任务记录", "神秘力量记录", "雨林记录", "洞悉者", "战术高手",
		"战术大师", "战术宗师", "发现者", "继承者", "毁灭者", "枪械师", "枪械专家",
		"枪械宗师", " 全能者", "机站达成", "巢穴达成", "保留者", "金牌战士"};
	private String[] descriptions = new String[]{"累计消灭100个僵尸",
		"累计消灭1000个僵尸", "累计消灭10000个僵尸", "搜集到所有僵尸的种类信息",
		"搜集到所有任务相关的线索", "搜集到所有神秘力量相关的线索", "搜集到所有雨林相关的线索",
		"搜集到所有线索", "放置12个士兵", "12个兵都升到满级", "12个兵都升到满级并且移动10次以上",
		"学习到一个神秘力量相关的技能", "神秘力量类的技能加点达到10点", "所有神秘力量技能达到满级",
		"学习了一点强化技能强化技能", "强化类技能加点达到十点", "所有强化类技能达到满级",
		"所有技能达到满级", "完成所有机站关卡", "完成所有巢穴关卡", "完成第三章所有关卡，逃出雨林",
		"完成两个难度所有关卡"};
	/**
	 * Counted again on every enter. It is shown as the unlocked part of "x/22".
	 */
	private int unlockedCount;
	private RichText tooltip;

	/**
	 * 获取唯一实例.
	 *
	 * @return AchievementScreen
	 */
	public static AchievementScreen getInstance() {
		if (instance == null) {
			instance = new AchievementScreen();
		}

		return instance;
	}

	public final void enter() {

		// 创建用户界面
		button1Image = Widget2.createSprite("button_1");
		btnWordImage = Widget2.createSprite("btn_word", 31, 15);
		arrowImage = Widget2.createSprite("arrow");
		background = Widget2.createSprite("bg_1");
		button2Image = Widget2.createSprite("button_2");
		selArrowImage = Widget2.createSprite("sel_arrow");
		becomeWordImage = Widget2.createSprite("become_word");

		// 列表格子图片
		gridImage = Widget2.createSprite("grid_14");
		// 创建按钮
		firstButton = new IconButton(button1Image, btnWordImage, 0, 4);
		secondButton = new IconButton(button1Image, btnWordImage, 3, 3);
		buttonPanel = new IconButton(button2Image, becomeWordImage, 0, 0);

		for (int i = 0; i < smallImages.length; i++) {
			smallImages[i] = new CachedImage("small_" + (i + 1));
		}

		list = new ListBox(gridImage.getWidth(), 200);
		unlockedCount = 0;

		// One list row per achievementNames entry; an empty name marks a locked achievement and gets
		// the locked image and no text.
		int length = GameView.getInstance().profile.getData().achievementNames.length;
		for (int i = 0; i < length; i++) {
			if (!GameView.getInstance().profile.getData().achievementNames[i].equals("")) {
				unlockedCount++;
				list.addItem(3, gridImage, new CachedImage("become_" + (i + 1)),
						smallImages[1], GameView.getInstance().profile.getData().
						achievementNames[i], null, -1);
			} else {
				list.addItem(3, gridImage, new CachedImage("become_b_" + (i + 1)),
						null, "", null, -1);
			}
		}

		// When sceneFlags[0] is 1 and sceneFlags[16] is still 0, the intro text is shown once.
		// Setting flag 16 first stops it from appearing on later entries.
		if (GameView.getInstance().saveData.sceneFlags[0] == 1
				&& GameView.getInstance().saveData.sceneFlags[16] == 0) {
			GameView.getInstance().saveData.sceneFlags[16] = 1;
			PlacementScreen.getInstance()
					.init("*2^2成就界面^0&在游戏中满足条件后可以达成各种成就，达成"
					+ "成就的同时，还会获得力量点数，力量点数可以用于技能学习和个人档案"
					+ "排名。", 14);
		}

		GameView.getInstance().profile.saveRecord(GameView.currentStage);
	}

	public final void exit() {
		CachedImage.evict("button_1");
		CachedImage.evict("btn_word");
		CachedImage.evict("arrow");
		CachedImage.evict("bg_1");
		CachedImage.evict("button_2");
		CachedImage.evict("become_word");
		CachedImage.evict("sel_arrow");
		CachedImage.evict("grid_14");

		for (int i = 0; i < smallImages.length; i++) {
			CachedImage.evict("small_" + (i + 1));
			smallImages[i] = null;
		}
		smallImages = null;
		list.release();
		list = null;
		gridImage = null;
		background = null;
		button1Image = null;
		btnWordImage = null;
		arrowImage = null;
		button2Image = null;
		becomeWordImage = null;
		selArrowImage = null;
		firstButton = null;
		buttonPanel = null;
		secondButton = null;
		// Clearing the singleton matters because smallImages was set to null above. A fresh
		// instance re-runs the field initializers and gets a new array before enter uses it.
		instance = null;
	}

	public final void update() {
		if (state == 0) {
			// Scroll values are in pixels. For example, 22 rows of 30 px give scrollMax 660, and
			// selected row 5 gives scrollValue 150. The list only takes input in list mode.
			scrollMax = list.getSize() * list.getItemHeight();
			scrollValue = list.getSelectedIndex() * list.getItemHeight();
			list.handleInput();
		}

		// Each of these two keys leaves the screen at once, and the return skips the remaining key
		// checks for this frame.
		if (GameView.isKeyPressed(260)) {
			ScreenManager.getInstance().setScreen(11);

			return;
		}

		if (GameView.isKeyPressed(1032)) {
			ScreenManager.getInstance().setScreen(5);

			return;
		}

		// 这两个键不在此处理
		if (!GameView.isKeyPressed(65) && !GameView.isKeyPressed(4098)) {
			// In detail mode this key only goes back to the list. In list mode it leaves to screen
			// 5.
			if (GameView.isKeyPressed(131072)) {
				if (state == 0) {
					ScreenManager.getInstance().setScreen(5);

					return;
				}

				state = 0;

				return;
			}

			if (GameView.isKeyPressed(65536)
					|| GameView.isKeyPressed(328192)) {
				// From the list, the selected row's condition is wrapped into a tooltip at width
				// 200 and detail mode opens. From detail mode, the same keys go back to the list.
				if (state == 0) {
					tooltip = RichText.parse("*2达成条件:"
							+ descriptions[list.getSelectedIndex()], 200);
					state = 1;

					return;
				}

				state = 0;
			}
		}
	}

	public final void paint(Graphics g) {
		background.draw(g, 0, 0);

		buttonPanel.paint(g, 0, 10);

		int x = buttonPanel.x - 8;

		// Arrows are placed left to right from 8 px left of the button panel. The fourth one uses
		// the selected arrow image, shifted 11 px left and 4 px up.
		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				selArrowImage.draw(g, x - 11, 6);
			} else {
				arrowImage.draw(g, x, 10);
			}

			x += arrowImage.getWidth();
		}

		int scrollBarX = UiConfig.SCREEN_WIDTH - 24;

		// list.y is passed as the visible length, and drawScrollBar draws nothing when it exceeds
		// scrollMax.
		if (state == 0) {
			ScrollBarPainter.drawScrollBar(g, 1, scrollBarX,
					6 + selArrowImage.getHeight(), list.y, scrollMax,
					scrollValue);

			String str = "获得奖励点数:" + GameView.achievementPoints;
			String str2 = "已获得成就:" + unlockedCount + "/" + "22";
			g.setColor(0xbf4509);
			// The text is right-aligned so that it ends 10 px left of 20 + list.x.
			g.drawString(str2, 20 + list.x - UiConfig.smallFont
					.stringWidth(str2) - 10, 67
					- UiConfig.smallFont.getHeight(), 0);
			list.paintItems(g, 20, 67);
			g.setColor(0xbf4509);
			g.drawString(str, 20 + list.x - UiConfig.smallFont
					.stringWidth(str) - 10, 67 + list.y, 0);
		} else {
			g.setColor(0xff0000);
			g.drawString(titles[list.getSelectedIndex()], 25, 67, 0);
			int tooltipHeight = 0;

			// With no tooltip, tooltipHeight stays 0 and the reward line sits directly under the
			// title.
			if (tooltip != null) {
				tooltip.draw(g, 25, 67 + UiConfig.smallFont.getHeight());
				tooltipHeight = tooltip.totalHeight;
			}

			g.drawString("获得奖励:" + rewards[list.getSelectedIndex()],
					25, 67 + UiConfig.smallFont.getHeight() + tooltipHeight, 0);

			g.setColor(0xbf4509);

			String str = "获得奖励点数:" + GameView.achievementPoints;
			g.setColor(0xff0000);
			g.drawString(str, 20 + list.x - UiConfig.smallFont
					.stringWidth(str) - 10, 67 + list.y, 0);
		}

		firstButton.paint(g, 138, UiConfig.SCREEN_HEIGHT - 30);
		secondButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 30);
	}
}
