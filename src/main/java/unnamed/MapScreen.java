package unnamed;

import javax.microedition.lcdui.Graphics;

// fields
public final class MapScreen implements GameState {

	private CachedImage		button1;
	private CachedImage		button2;
	private CachedImage		wordButton;
	private CachedImage		gridImage;
	private CachedImage		actorImage;
	private int			selectedIndex;
	/**
	 * state 0 is the menu. STATE_UPGRADED and STATE_NO_ENERGY show a message until a key is
	 * pressed or the timer passes 2000 ms.
	 */
	private					int state					= 0;
	private static			int MIN_CHOICE			= 0;
	private static			int STATE_UPGRADED		= 1;
	private static			int STATE_NO_ENERGY 		= 2;
	private					String message;
	private					IconButton[] buttons				= new IconButton[3];
	/**
	 * exit clears this, so the next getInstance builds a new screen with a new buttons array.
	 */
	private static 			MapScreen instance;
	private					Turret unit;
	private CachedImage starImage;
	private CachedImage nextLevelImage;
	private RichText upgradeDialog;
	private Timer levelTimer;
	/**
	 * Holds the real upgradeLevel while the upgrade preview has raised it. 0 means no preview is
	 * waiting to be undone.
	 */
	private int savedLevel;
	public int unitSlot;
	private int returnTo;

// methods
	public static MapScreen getInstance() {
		if (instance == null) {
			instance = new MapScreen();
		}

		return instance;
	}

	/**
	 * Must be called before enter, because enter builds the actor sprite name from unit.unitIndex.
	 */
	public final void setUnit(Turret unit, int returnTo) {
		this.unit = unit;
		this.returnTo = returnTo;
	}

	public final void enter() {
		this.button2 = Widget2.createSprite("button_1");
		this.wordButton = Widget2.createSprite("btn_word", 31, 15);
		this.gridImage = Widget2.createSprite("grid_11");
		this.button1 = Widget2.createSprite("button_3");
		this.starImage = Widget2.createSprite("big_star");
		// Buttons are drawn top to bottom by index. Index 0 returns to GameScreen, 1 is the
		// upgrade and 2 leaves to screen 7.
		buttons[MIN_CHOICE + 2] = new IconButton(this.button2, this.wordButton, 0, 4);
		buttons[MIN_CHOICE] = new IconButton(this.button2, this.wordButton, 1, 5);
		buttons[MIN_CHOICE + 1] = new IconButton(this.button2, this.wordButton, 0, 1);
		selectedIndex = MIN_CHOICE;
		// For example, unitIndex 0 loads "actor_1". exit evicts the same name, so unit.unitIndex must
		// not change in between.
		actorImage = Widget2.createSprite("actor_" + (unit.unitIndex + 1));
		Widget2.createSprite("next_level_word");
		nextLevelImage = Widget2.createSprite("grid_9");
		levelTimer = new Timer();
		savedLevel=0;
	}

	public final void exit() {
		CachedImage.evict("button_1");
		CachedImage.evict("btn_word");
		CachedImage.evict("grid_11");
		CachedImage.evict("button_3");
		CachedImage.evict("big_star");
		CachedImage.evict("actor_" + (unit.unitIndex + 1));
		CachedImage.evict("next_level_word");
		CachedImage.evict("grid_9");
		levelTimer = null;
		button1 = null;
		button2 = null;
		wordButton = null;
		gridImage = null;
		actorImage = null;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = null;
		}

		buttons = null;
		instance = null;
		unit = null;
		starImage = null;
	}

	public final void update() {
		if (state == 0) {
			// select menu actions
			if (GameView.isKeyPressed(65)) {
				// Decrementing stops at MIN_CHOICE, while incrementing past MIN_CHOICE + 2 wraps
				// back to MIN_CHOICE.
				selectedIndex--;
				if (selectedIndex < MapScreen.MIN_CHOICE) {
					selectedIndex = MapScreen.MIN_CHOICE;
				}
			} else if (GameView.isKeyPressed(4098)) {
				selectedIndex++;
				if (selectedIndex > MapScreen.MIN_CHOICE + 2) {
					selectedIndex = MapScreen.MIN_CHOICE;
				}
			}
			// while the upgrade entry is selected, preview the next level's stats
			if (selectedIndex == 1 && upgradeDialog == null) {
				// The preview changes the unit in place: the real level is saved and the stats
				// are raised one level, capped at 4. A non-null upgradeDialog keeps this from
				// repeating each frame.
				savedLevel=unit.tier;
				if(unit.tier<4) {
					unit.setStats(++unit.tier, unit.unitType);
				}
				// The shown cost uses the raised level. From real level 2 the preview is 3, so it
				// shows prices[2] = 600.
				int[] prices={0, 300, 600, 1200, 1500};
				upgradeDialog = RichText.parse("*2  攻击*6" + (unit.attack) + "*2射速*6" + (unit.fireInterval) +
													 "*2范围*6" + (unit.hitWidth) + "*2射程*6" + (unit.range) + "*2能量*6"+prices[unit.tier-1], this.nextLevelImage.getWidth());
			} else if (selectedIndex != 1 && unit != null && savedLevel != 0) {
				// Moving off the upgrade entry puts the real level and stats back; coming back
				// previews again.
				unit.setStats(savedLevel, unit.unitType);
				unit.tier=savedLevel;
				savedLevel = 0;
				upgradeDialog = null;
			}

			if (!GameView.isKeyPressed(131072) && (GameView.isKeyPressed(328192) || GameView.isKeyPressed(65536))) {
				if (selectedIndex == MIN_CHOICE) {
					GameScreen.getInstance().selectedIndex = unitSlot;
					GameScreen.getInstance().enterWaitMode(1);
					ScreenManager.getInstance().setScreen(7);
				}

				// upgradeLevel here is already the previewed level. From real level 1 the preview
				// is 2, so the cost is prices[1] = 300. On success the preview is never undone,
				// and that is what commits the upgrade. The real level, savedLevel, decides the cap.
				int[] prices={0, 300, 600, 1200};
				if (selectedIndex == MIN_CHOICE + 1) {
					if ((GameView.getInstance().score - prices[unit.tier-1]) >= 0 && savedLevel<4) {
						GameView.getInstance().score -= prices[unit.tier-1];
						boolean anyBelowMax = false;
						// anyBelowMax becomes true if any non-null item still has upgradeLevel < 4.
						// The bonus is only granted when none does.
						for (int i = 0; i < GameView.getInstance().items.length; i++) {
							if (GameView.getInstance().items[i] != null && GameView.getInstance().items[i].tier < 4) {
								anyBelowMax = true;
								break;
							}
						}
						// The one-time reward needs names[8] set and names[9] empty. Writing
						// names[9] stops it from being granted again. Gold and bonus are copied
						// into the record before saving.
						if (!GameView.getInstance().profile.getData().achievementNames[8].equals("")
							&& GameView.getInstance().profile.getData().achievementNames[9].equals("") && !anyBelowMax) {
							GameView.achievementPoints += 1000;
							GameView.getInstance().profile.getData().achievementNames[9] = "战术大师";
							GameView.powerPoints += 1000;
							GameView.getInstance().profile.getData().achievementPoints = GameView.achievementPoints;
							GameView.getInstance().profile.getData().kills = GameView.powerPoints;
							GameView.getInstance().profile.saveRecord(GameView.currentStage);
						}

						state = STATE_UPGRADED;
						message = "升级成功！！";
						levelTimer.start();
					} else if  ((GameView.getInstance().score - prices[unit.tier-1])<0 && savedLevel<4) {
						message = "能量不足,无法升级！！";
						state = STATE_NO_ENERGY;
						levelTimer.start();
					} else if(savedLevel >=4) {
						message = "已达到满级,无法再升级！！";
						state = STATE_NO_ENERGY;
						levelTimer.start();
					}
				}

				if (selectedIndex == MIN_CHOICE + 2) {
					ScreenManager.getInstance().setScreen(7);
					// Leaving through the third entry undoes any pending preview first.
					if(savedLevel >0 && unit != null) {
						unit.tier=savedLevel;
						unit.setStats(savedLevel, unit.unitType);
					}
				}
			}
		} else if (GameView.getPressedKeys() != 0 || levelTimer.getElapsedTime() > 2000) {

			// After success, go back to screen 7 and reselect the returnTo grid. Otherwise undo the
			// preview, go to screen -1 and clear itemUsed.
			if (state == STATE_UPGRADED) {
				ScreenManager.getInstance().setScreen(7);
				GameScreen.getInstance().selectGrid(returnTo);
			} else {
				unit.tier = savedLevel;
				unit.setStats(savedLevel, unit.unitType);
				ScreenManager.getInstance().setScreen(-1);
				GameView.getInstance().itemUsed = false;
			}
		}
	}

	public final void paint(Graphics g) {
		g.setFont(UiConfig.smallFont);
		if (state == 0) {
			int startX = (UiConfig.SCREEN_WIDTH - this.gridImage.getWidth()) / 2;
			int startY = 66;

			for (int j = 0; j < 5; j++) {
				this.gridImage.draw(g, startX, startY);
				startY += this.gridImage.getHeight();
			}

			g.setColor(255, 0, 0);
			g.drawString(unit.name, startX + (this.gridImage.getWidth() - UiConfig.smallFont.stringWidth(unit.name)) / 2, 66, 0);
			this.actorImage.draw(g, startX + (this.gridImage.getWidth() - this.actorImage.getWidth()) / 2, 68 + UiConfig.smallFont.getHeight());

			int tx = startX;

			// Draws upgradeLevel - 1 stars centred as a group in the grid. Level 3 gives 2 stars.
			for (int i = 0; i < unit.tier-1; i++) {
				this.starImage.draw(g, tx + (this.gridImage.getWidth() - (unit.tier-1)*this.starImage.getWidth()) / 2, 70 + UiConfig.smallFont.getHeight() +
									this.actorImage.getHeight());
				tx += this.starImage.getWidth();
			}

			int y = 160;

			// The selected button gets button1 as its base. Rows are 30 px apart from y = 160, so
			// the preview panel sits below the last one.
			for (int i = 0; i < buttons.length; i++) {
				if (i == selectedIndex) {
					buttons[i].setBaseImage(button1);
				} else {
					buttons[i].setBaseImage(button2);
				}

				buttons[i].paint(g, startX + (this.gridImage.getWidth() - buttons[i].x) / 2, y);
				y += 30;
			}

			if (selectedIndex == 1) {
				int x = (UiConfig.SCREEN_WIDTH - this.nextLevelImage.getWidth()) / 2;
				this.nextLevelImage.draw(g, x, y);
				this.upgradeDialog.draw(g, x, y);
			}
		} else {
			this.nextLevelImage.draw(g, (UiConfig.SCREEN_WIDTH - this.nextLevelImage.getWidth()) / 2, (UiConfig.SCREEN_HEIGHT - this.nextLevelImage.getHeight()) / 2);
			g.setColor(255, 0, 0);
			g.drawString(message,
						 (UiConfig.SCREEN_WIDTH - this.nextLevelImage.getWidth()) / 2 + (this.nextLevelImage.getWidth() - UiConfig.smallFont.stringWidth(message)) / 2,
						 (UiConfig.SCREEN_HEIGHT - this.nextLevelImage.getHeight()) / 2 + 5, 0);
		}
	}
}
