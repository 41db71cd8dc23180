/*
 * A topic browser screen. enter fills a ListBox with one row per storyText group, labelled by the
 * group's first string. update lets that list take input, keeps selectedIndex in step with it and
 * switches screens on other keys. Confirm on a group with more than one string moves to screen 14
 * and hands its strings, with two parsed descriptions, to SkillScreen. The scroll bar drawn in
 * paint uses contentHeight and scrollOffset, which only update computes. exit evicts the images
 * and clears instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillManager implements GameState {
	private   CachedImage backgroundImage;
	private   CachedImage buttonImage;
	private   CachedImage wordImage;
	private   CachedImage arrowImage;
	private   CachedImage button2Image;
	private   CachedImage pointerImage;
	private   IconButton pointerButton;
	private   CachedImage selArrowImage;
	private   IconButton okButton;
	private   IconButton backButton;
	private   int selectedIndex;
	private   static SkillManager instance;
	/**
	 * Total list height for the scroll bar; the 200 here only holds until the first update sets it
	 * to rows times row height.
	 */
	private   int contentHeight                                                       = 200;
	private   int scrollOffset;
	private   ListBox topicList;
	private   CachedImage gridImage;
	/**
	 * Each row is one topic, and its first string is the list label. Of the 17 rows only rows 0, 3
	 * and 4 have more than one string, so only those open screen 14.
	 */
	private   String[][] storyText                                              = new String[][] {
		{
			"机站", "神秘机站", "机站放置路线"
		},
		{
			"额外的部队"
		},
		{
			"任务的真相？"
		},
		{
			"总攻", "盘多树湾", "暗穴", "大峡谷", "恶魔遗迹", "最后一击"
		},
		{
			"逃出生天", "白天的雾", "绝望", "遗失者", "远古回忆", "林中细语"
		},
		{
			"僵尸？"
		},
		{
			"他们来自哪里"
		},
		{
			"僵尸们"
		},
		{
			"迷雾"
		},
		{
			"变异"
		},
		{
			"为什么我们没有变成僵尸"
		},
		{
			"雨林"
		},
		{
			"洞穴"
		},
		{
			"火山"
		},
		{
			"遗迹"
		},
		{
			"祭坛"
		},
		{
			"僵尸巢穴"
		}
	};

	public static SkillManager getInstance() {
		if (instance == null) {
			instance = new SkillManager();
		}

		return instance;
	}

	public final void enter() {
		this.buttonImage = Widget2.createSprite("button_1");
		this.wordImage = Widget2.createSprite("btn_word", 31, 15);
		this.arrowImage = Widget2.createSprite("arrow");
		this.backgroundImage = Widget2.createSprite("bg_1");
		this.button2Image = Widget2.createSprite("button_2");
		this.selArrowImage = Widget2.createSprite("sel_arrow");
		this.pointerImage = Widget2.createSprite("pointSel");
		this.gridImage = Widget2.createSprite("grid_14");
		this.okButton = new IconButton(this.buttonImage, this.wordImage, 0, 4);
		this.backButton = new IconButton(this.buttonImage, this.wordImage, 3, 3);
		this.pointerButton = new IconButton(this.button2Image, this.pointerImage, 0, 0);
		this.topicList = new ListBox(192, 200);

		for (int i = 0; i < this.storyText.length; i++) {
			// Row ids run from 1, so storyText row 0 gets id 1.
			this.topicList.addItem(4, this.gridImage, null, null, this.storyText[i][0], null, i + 1);
		}
	}

	public final void exit() {
		CachedImage.evict("bg_1");
		CachedImage.evict("arrow");
		CachedImage.evict("btn_word");
		CachedImage.evict("button_1");
		CachedImage.evict("sel_arrow");
		CachedImage.evict("button_2");
		CachedImage.evict("pointSel");
		CachedImage.evict("grid_14");
		this.topicList.release();
		this.topicList = null;
		this.backgroundImage = null;
		this.buttonImage = null;
		this.wordImage = null;
		this.arrowImage = null;
		this.button2Image = null;
		this.selArrowImage = null;
		this.okButton = null;
		this.pointerButton = null;
		this.backButton = null;
		instance = null;
	}

	public final void update() {
		// Both values are read before handleInput, so the scroll bar trails a selection change by
		// one frame. With a row height of 30 and row 3 selected, the offset is 90.
		this.contentHeight = this.topicList.getSize() * this.topicList.getItemHeight();
		this.scrollOffset = this.topicList.getSelectedIndex() * this.topicList.getItemHeight();
		this.topicList.handleInput();

		if (GameView.isKeyPressed(260)) {
			ScreenManager.getInstance().setScreen(5);
		} else if (GameView.isKeyPressed(1032)) {
			ScreenManager.getInstance().setScreen(9);
		} else if (GameView.isKeyPressed(65) || GameView.isKeyPressed(4098)) {
			// Synced after handleInput has moved the list, so a later confirm uses the row the
			// list shows.
			this.selectedIndex = this.topicList.getSelectedIndex();
		} else if (GameView.isKeyPressed(65536)) {
			ScreenManager.getInstance().setScreen(5);
		} else if ((GameView.isKeyPressed(131072) || GameView.isKeyPressed(328192)) && this.storyText[this.selectedIndex].length > 1) {
			ScreenManager.getInstance().setScreen(14);
			RichText[] descriptions = new RichText[2];
			descriptions[0] = RichText.parse("*2问题是什么？？？？？？？？", 190);
			descriptions[1] = RichText.parse("*2天神下午 奔夺地？", 190);
			SkillScreen.getInstance().setSkills(this.selectedIndex, this.storyText[this.selectedIndex], descriptions);
		}
	}

	public final void setIndex(int index) {
		this.topicList.setSelectedIndex(index);
		this.selectedIndex = index;
	}

	/**
	 * Back from a topic's entries: the list is rebuilt on enter, so the row is set after it.
	 */
	public final void selectSkill(int index) {
		ScreenManager.getInstance().setScreen(10);
		// getInstance is used rather than this, so the index lands on whatever instance is current
		// after the switch.
		getInstance().setIndex(index);
	}

	public final void paint(Graphics g) {
		this.backgroundImage.draw(g, 0, 0);
		this.pointerButton.paint(g, 0, 10);
		int padding = 8;
		int xPos = this.pointerButton.x - padding;

		for (int i = 0; i < 5; i++) {
			// Tab 1 uses the selected arrow, drawn 11 to the left and at y 6. The step is always
			// arrowImage's width.
			if (i == 1) {
				this.selArrowImage.draw(g, xPos - 11, 6);
			} else {
				this.arrowImage.draw(g, xPos, 10);
			}

			xPos += this.arrowImage.getWidth();
		}

		ScrollBarPainter.drawScrollBar(g, 1, UiConfig.SCREEN_WIDTH - 24, 6 + this.selArrowImage.getHeight(), this.topicList.y, this.contentHeight, this.scrollOffset);
		this.topicList.paintItems(g, 20, 67);
		this.okButton.paint(g, 138, UiConfig.SCREEN_HEIGHT - 40);
		this.backButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 40);
	}
}
