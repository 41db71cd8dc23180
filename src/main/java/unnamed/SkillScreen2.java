/*
 * Shows the skill menu: a scrolling list of seven skill categories, each with its icon and a
 * summary built from GameView.levelData, plus counters for learned skills and power points.
 * enter() loads the sprites, builds the list, may show a one-time tutorial and saves the record.
 * update() then reads keys each frame and either switches screens or fills in SkillUpgradeScreen
 * for the chosen category. paint() draws the frame from the same fields. exit() evicts the images
 * and clears the singleton, so the next getInstance() builds a new object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillScreen2 implements GameState  {

	private CachedImage background;
	private CachedImage button1;
	private CachedImage wordButton;
	private CachedImage arrow;
	private CachedImage button2;
	private CachedImage skillTitle;
	private IconButton titlePanel;
	private CachedImage selectArrow;
	private IconButton buttonPanel;
	private IconButton arrowPanel;
	private int selectedIndex;
	/**
	 * Singleton reference, set to null by exit(); this matters because exit() also nulls the icon
	 * arrays, so a reused object would fail in enter().
	 */
	private static SkillScreen2 instance;
	/**
	 * Starts at 200 for the scroll bar; from the first update() on it holds item count times item
	 * height.
	 */
	private int contentHeight = 200;
	private int scrollOffset;

	private ListBox skillGrid;
	private CachedImage gridImage;
	private CachedImage[] skillIcons = new CachedImage[7];
	private CachedImage[] skillIconsActive = new CachedImage[7];
	/**
	 * Number of levelData rows with a level above zero, counted once in enter() and shown as
	 * "learned x/18".
	 */
	private int learnedCount = 0;

	public static SkillScreen2 getInstance() {
		if (instance == null)
			instance = new SkillScreen2();
		return instance;
	}

	public final void enter() {
		button1 = Widget2.createSprite("button_1");
		wordButton = Widget2.createSprite("btn_word", 31, 15);
		arrow = Widget2.createSprite("arrow");
		background = Widget2.createSprite("bg_1");
		button2 = Widget2.createSprite("button_2");
		selectArrow = Widget2.createSprite("sel_arrow");
		skillTitle = Widget2.createSprite("skill_title");

		// Both bottom buttons share the same background and word sheet and differ only in the last
		// two arguments.
		buttonPanel = new IconButton(button1, wordButton, 0, 4);
		arrowPanel = new IconButton(button1, wordButton, 3, 3);

		titlePanel = new IconButton(button2, skillTitle, 0, 0);

		for (int i = 0; i < skillIcons.length; i++) {
			skillIcons[i] = new CachedImage("skill_" + (i + 1));
			skillIconsActive[i] = new CachedImage("skill_b_" + (i + 1));
		}
		gridImage = Widget2.createSprite("grid_14");

		// The list is as wide as the grid background sprite, so each row lines up with its frame.
		skillGrid = new ListBox(gridImage.getWidth(), 200);

		// Counts learned entries over every row of levelData, not only the rows summed below.
		for (int i = 0; i < GameView.levelData.length; i++) {
			if (GameView.levelData[i][0] > 0) {
				this.learnedCount++;
			}
		}

		// Each category's summary adds up the levels of its rows in levelData and scales the
		// total. Categories 0 to 3 use 10 percent per level over two rows, so levels 2 and 1 show
		// 30%. Categories 4 and 6 use 5 percent over four rows. Category 5 shows its two levels
		// separately.
		for (int i = 0; i < skillIcons.length; i++) {
			String text = "";
			if (i == 0) {
				int level = GameView.levelData[0][0] + GameView.levelData[1][0];
				text = "增加机枪输出" + (level * 10) + "%";
			} else if (i == 1) {
				int level = GameView.levelData[2][0] + GameView.levelData[3][0];
				text = "增加火焰输出" + (level * 10) + "%";
			} else if (i == 2) {
				int level = GameView.levelData[4][0] + GameView.levelData[5][0];
				text = "增加榴弹输出" + (level * 10) + "%";
			} else if (i == 3) {
				int level = GameView.levelData[6][0] + GameView.levelData[7][0];
				text = "增加狙击输出" + (level * 10) + "%";
			} else if (i == 4) {
				int level = GameView.levelData[8][0] + GameView.levelData[9][0] + GameView.levelData[10][0]
						+ GameView.levelData[11][0];
				text = "增加士兵能力" + (level * 5) + "%";
			} else if (i == 5) {
				int level1 = GameView.levelData[12][0];
				int level2 = GameView.levelData[13][0];
				text = "炮火支援" + level1 + "级,狂暴" + level2 + "级";
			} else if (i == 6) {
				int level = GameView.levelData[14][0] + GameView.levelData[15][0] + GameView.levelData[16][0]
						+ GameView.levelData[17][0];
				text = "增加能量获取能力" + (level * 5) + "%";
			}

			skillGrid.addItem(1, gridImage, skillIcons[i], null, text, null, -1);
		}

		// The tutorial text appears only once: it needs scene flag 0 set, and flag 15 is set to 1
		// before PlacementScreen is initialised, so later entries skip it.
		if (GameView.getInstance().saveData.sceneFlags[0] == 1) {
			if (GameView.getInstance().saveData.sceneFlags[15] == 0) {
				GameView.getInstance().saveData.sceneFlags[15] = 1;
				PlacementScreen.getInstance().init("*2^2技能界面^0&" + "你可以用获得线索和成就时得到的力量点数来升级技能"
						+ "，游戏中有7个技能条目，每个条目下都有若干技能，条目上显示总的技能效果。"
						+ "升级技能后，你将获得更强大的力量来对抗雨林中的怪物。",
						13);
			}
		}
		// The record is saved on every entry to this screen, whether or not the tutorial ran.
		GameView.getInstance().profile.saveRecord(GameView.currentStage);
	}

	 /**
	  * Releases every cached image by name and nulls the references; skillGrid.release() must run
	  * before the field is cleared.
	  */
	 public final void exit() {
		 CachedImage.evict("button_1");
	     CachedImage.evict("btn_word");
	     CachedImage.evict("arrow");
	     CachedImage.evict("bg_1");
	     CachedImage.evict("button_2");
	     CachedImage.evict("sel_arrow");
	     CachedImage.evict("skill_title");
	     CachedImage.evict("grid_9");

	     // Evicts both icon variants for all seven categories, matching the names loaded in
	     // enter().
	     for (int i = 0; i < skillIcons.length; ++i) {
	         CachedImage.evict("skill_" + (i + 1));
	         CachedImage.evict("skill_b_" + (i + 1));
	         skillIcons[i] = null;
	         skillIconsActive[i] = null;
	     }
	     skillIcons = null;
	     skillIconsActive = null;

	     CachedImage.evict("grid_14");
	     gridImage = null;
	     skillGrid.release();
	     skillGrid = null;

	     background = null;
	     button1 = null;
	     wordButton = null;
	     arrow = null;
	     button2 = null;
	     selectArrow = null;
	     buttonPanel = null;
	     titlePanel = null;
	     arrowPanel = null;

		 instance = null;
	}

	/**
	 * Scroll values are recalculated before handleInput(), so the scroll bar lags the selection by
	 * one frame. For example, 7 items of height 30 give a contentHeight of 210.
	 */
	public final void update() {
		contentHeight = skillGrid.getSize() * skillGrid.getItemHeight();
		scrollOffset = skillGrid.getSelectedIndex() * skillGrid.getItemHeight();
		// The list handles its own navigation first, so the key checks below see the selection
		// after this frame's move.
		skillGrid.handleInput();

		// Each key check returns early, so the first key that matches wins and the later checks do
		// not run that frame.
		if (GameView.isKeyPressed(260)) {
			ScreenManager.getInstance().setScreen(9);
			return;
		}
		if (GameView.isKeyPressed(1032)) {
			ScreenManager.getInstance().setScreen(12);
			return;
		}

		// These keys only record the list's current selection; the confirm branch below uses this
		// stored index, not the live one.
		if ((GameView.isKeyPressed(65)) || (GameView.isKeyPressed(4098))) {
			selectedIndex = skillGrid.getSelectedIndex();
			return;
		}

		if (GameView.isKeyPressed(131072)) {
			ScreenManager.getInstance().setScreen(5);
			return;
		}

		// The screen switch comes before the upgrade data is built. The code then fills in the
		// SkillUpgradeScreen singleton for the selected category.
		if ((GameView.isKeyPressed(65536))
				|| (GameView.isKeyPressed(328192))) {
			ScreenManager.getInstance().setScreen(13);

			CachedImage[] iconList = null;
			RichText[] contentText = null;
			int[] levelList = null;
			// k walks the levelData rows that belong to the category. Categories 0 to 3 use rows
			// 2i and 2i+1, category 4 uses rows 8 to 11, category 5 uses 12 and 13, and category 6
			// uses 14 to 17.
			int k = 0;
			int[][] levelData = GameView.levelData;
			if (selectedIndex == 0) {
				iconList = new CachedImage[2];
				levelList = new int[2];
				for (int i = 0; i < iconList.length; i++) {
					// The next level to buy is the current level plus one, capped at 3; the cost
					// is that value times 500. A current level of 0 gives 1 and costs 500, and a
					// level of 3 also gives 3 and costs 1500.
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					// k is read and then increased in the same expression, so the next pass reads
					// the next row. An entry with level 0 gets the "skill_b_" icon and any other
					// gets "skill_". The name is the category digit followed by i+1, so category
					// 1's second entry at level 0 loads "skill_b_12".
					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_1" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_1" + (i + 1));
					}
				}
				contentText = new RichText[] {
						RichText.parse("*2异化金属    升级费用: " + levelList[0] * 500
								+ "&物质间有更激烈的化学反应，增加机枪的伤害" + (levelList[0] * 10) + "%", 160),
						RichText.parse(
								"*2技术改造    升级费用:  " + levelList[1] * 500 + "&改进机枪的机关结构，增加射速" + (levelList[1] * 10) + "%.",
								160) };
			} else if (selectedIndex == 1) {
				iconList = new CachedImage[2];
				levelList = new int[2];
				k = 2;
				for (int i = 0; i < iconList.length; i++) {
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_2" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_2" + (i + 1));
					}
				}

				contentText = new RichText[]{RichText.parse(
						"*2混合燃料    升级费用:  " + levelList[0] * 500 + "&在燃料中混合晶石粉末后，能够使火焰喷射产生更强大的威力" + (levelList[0] * 10) + "%.", 160),
				RichText.parse("*2高压推进器    升级费用:  " + levelList[1] * 500 + "&增加火焰喷射的射速" + (levelList[1] * 10) + "%.",
				160)};
			} else if (selectedIndex == 2) {
				iconList = new CachedImage[2];
				levelList = new int[2];
				k = 4;
				for (int i = 0; i < iconList.length; i++) {
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_3" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_3" + (i + 1));
					}
				}

				contentText = new RichText[]{RichText.parse(
						"*2爆裂反应    升级费用:  " + levelList[0] * 500 + "&物质间有更激烈的化学反应，增加机枪和火焰的威力" + (levelList[0] * 10) + "%.", 160),
				RichText.parse("*2凯隆弹筒    升级费用:  " + levelList[1] * 500 + "&使用改良的弹筒来增加榴弹的射程。" + (levelList[1] * 10) + "%.",
				160)};
			} else if (selectedIndex == 3) {
				iconList = new CachedImage[2];
				levelList = new int[2];
				k = 6;
				for (int i = 0; i < iconList.length; i++) {
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_4" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_4" + (i + 1));
					}
				}

				contentText = new RichText[]{RichText.parse(
						"*2爆破子弹    升级费用:  " + levelList[0] * 500 + "&爆破子弹能够对僵尸造成巨大伤害。有几率使狙击产生暴击" + (levelList[0] * 5) + "%.", 160),
				RichText.parse("*2符文弹头    升级费用:  " + levelList[1] * 500 + "&牧师在子弹弹头刻下遗迹中的神秘曲线，使得狙击队僵尸有更大的杀伤力，增加狙击的威力" + (levelList[1] * 10) + "%.",
				160)};
			} else if (selectedIndex == 4) {
				iconList = new CachedImage[4];
				k = 8;
				levelList = new int[4];
				for (int i = 0; i < iconList.length; i++) {
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_5" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_5" + (i + 1));
					}
				}

				// In the reaction line, 2 / levelList[2] is integer division, giving 2, 1 and 0
				// for levels 1, 2 and 3.
				contentText = new RichText[]{RichText.parse(
						"*2进化    升级费用:  " + levelList[0] * 500 + "&迷雾开始作用，能够提升视力、反应和力量的等级上限" + levelList[0] + ".", 160),
					RichText.parse(
						"*2视力    升级费用:  " + levelList[1] * 500 + "&看得更远更清楚了，更容易瞄准要害，增加暴击" + (levelList[1] * 10) + "%1.5倍.", 160),
					RichText.parse(
						"*2反应    升级费用:  " + levelList[2] * 500 + "&行动更敏捷，能够降低更换位置后的准备时间,降低为" + (2 / levelList[2]) + "秒.", 160),
					RichText.parse(
					"*2力量    升级费用:  " + levelList[3] * 500 + "&增加士兵的身体强度，使其能够承受更多的伤害.增加生命" + (levelList[3] * 20) + ".", 160)};
			} else if (selectedIndex == 5) {
				iconList = new CachedImage[2];
				levelList = new int[2];
				k = 12;
				for (int i = 0; i < iconList.length; i++) {
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_6" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_6" + (i + 1));
					}
				}

				// The fire support damage is levelList[0] times 100 points, so levels 1 to 3 show
				// 100, 200 or 300.
				contentText = new RichText[]{RichText.parse(
						"*2炮火支援    升级费用:  " + levelList[0] * 500 + "&主动技能，呼叫援军的炮火支援，进行大范围轰炸.对每个单位造成" + (levelList[0] * 100) + "点伤害.", 160),
					RichText.parse(
					"*2狂暴    升级费用:  " + levelList[1] * 500 + "&杀死僵尸时有一定机率激发士兵的潜能，，使其在5秒内各项能力提升" + (levelList[1] * 10) + "%.", 160)};
			} else if (selectedIndex == 6) {
				iconList = new CachedImage[4];
				k = 14;
				levelList = new int[4];
				for (int i = 0; i < iconList.length; i++) {
					levelList[i] = (levelData[k][0] + 1);
					if (levelList[i] > 3) {
						levelList[i] = 3;
					}

					if (levelData[(k++)][0] == 0) {
						iconList[i] = new CachedImage("skill_b_7" + (i + 1));
					} else {
						iconList[i] = new CachedImage("skill_7" + (i + 1));
					}
				}

				// The second line adds a 50 point bonus at level 3, so it shows 150, 300 and then
				// 500.
				contentText = new RichText[]{RichText.parse(
						"*2力量派生    升级费用:  " + levelList[0] * 500 + "&消灭敌人后能够获得更多的能量，增加" + (levelList[0] * 3) + "%的僵尸能量掉落.", 160),
					RichText.parse(
					"*2隐秘空间    升级费用:  " + levelList[1] * 500 + "&增加" + (levelList[1] * 150 + (levelList[1] >= 3 ? 50 : 0)) + "点关卡初始能量.", 160),
					RichText.parse(
					"*2力量精纯    升级费用:  " + levelList[2] * 500 + "&只需要更少的力量就能完成相应的事情。降低消耗" + (levelList[2] * 3) + "%.", 160),
					RichText.parse(
					"*2力量源流    升级费用:  " + levelList[3] * 500 + "&能够更快的获取森林中的能量，每4秒增加" + (levelList[3] * 10) + "点.", 160)};
			}
			// The first icon's size plus 4 pixels sets the cell size for all entries, so iconList
			// must not be empty here. The entry count comes from iconList.length, which is 2 or 4.
			SkillUpgradeScreen.getInstance().setup(160, 80, iconList.length, iconList[0].getWidth() + 4, iconList[0].getHeight() + 4, iconList, contentText, selectedIndex, levelList);
		}
	}

  	/**
  	 * Keeps the stored index and the list's highlight in step when another screen sets the
  	 * selection.
  	 */
  	public final void setSelected(int i) {
  		selectedIndex = i;
  		skillGrid.setSelectedIndex(i);
  	}

  	public final void paint(Graphics g) {
  		background.draw(g, 0, 0);
  		titlePanel.paint(g, 0, 10);
  		// Four arrow slots start 8 pixels left of the title panel's x. Slot 2 uses the selection
  		// arrow, shifted 11 left and 4 up. Every slot advances by the plain arrow's width.
  		int xPos = titlePanel.x - 8;
  		for (int i = 0; i < 4; i++) {
  			if (i == 2)
  				selectArrow.draw(g, xPos - 11, 6);
  			else {
  				arrow.draw(g, xPos, 10);
  			}
  			xPos += arrow.getWidth();
  		}
  		// 16711680 is 0xFF0000, so both counters below are drawn in red.
  		g.setColor(16711680);

  		String text = "已学习" + this.learnedCount + "/18";
  		// The text's right edge sits 10 pixels left of skillGrid.x plus 20, and its top sits one
  		// small-font height above y 65, where the list is painted. Anchor 0 acts as TOP|LEFT in
  		// MIDP.
  		g.drawString(text, 20 + skillGrid.x -
  				UiConfig.smallFont.stringWidth(text) - 10, 65 - UiConfig.smallFont
  				.getHeight(), 0);
  		String levelText = "力量点数:" + GameView.powerPoints;
  		g.drawString(levelText, 20 + skillGrid.x -
  				UiConfig.smallFont.stringWidth(levelText) - 10, 65 + skillGrid.y, 0);

  		// Track height equals the grid height. contentHeight and scrollOffset carry content length and
  		// offset in item-height units from update().
  		ScrollBarPainter.drawScrollBar(g, 1, UiConfig.SCREEN_WIDTH - 24, 6 + selectArrow.getHeight(), skillGrid.y, contentHeight, scrollOffset);

  		// The list is painted after the scroll bar and counters, at the same origin of 20, 65 used
  		// to place the counters.
  		skillGrid.paintItems(g, 20, 65);
  		// Both bottom buttons sit 30 pixels above the screen's bottom edge, one at the right and
  		// one at the left.
  		buttonPanel.paint(g, 138, UiConfig.SCREEN_HEIGHT - 30);
  		arrowPanel.paint(g, 20, UiConfig.SCREEN_HEIGHT - 30);
  	}
}
