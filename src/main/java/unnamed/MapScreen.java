package unnamed;

import javax.microedition.lcdui.Graphics;

// fields
public final class MapScreen implements Screen {

	private Sprite		button1;
	private Sprite		button2;
	private Sprite		wordButton;
	private Sprite		gridImage;
	private Sprite		actorImage;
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
	private					Button[] buttons				= new Button[3];
	/**
	 * exit clears this, so the next getInstance builds a new screen with a new buttons array.
	 */
	private static 			MapScreen instance;
	private					Turret player;
	private Sprite starImage;
	private Sprite nextLevelImage;
	private SkillIcon upgradeDialog;
	private Timer levelTimer;
	/**
	 * Holds the real upgradeLevel while the upgrade preview has raised it. 0 means no preview is
	 * waiting to be undone.
	 */
	private int savedLevel;
	public int returnState;
	private int returnTo;

// methods
	public static MapScreen getInstance() {
		if (instance == null) {
			instance = new MapScreen();
		}

		return instance;
	}

	/**
	 * Must be called before enter, because enter builds the actor sprite name from player.level.
	 */
	public final void setPlayer(Turret player, int returnTo) {
		this.player = player;
		this.returnTo = returnTo;
	}

	public final void enter() {
		this.button2 = ImageLoader.createSprite("button_1");
		this.wordButton = ImageLoader.createSprite("btn_word", 31, 15);
		this.gridImage = ImageLoader.createSprite("grid_11");
		this.button1 = ImageLoader.createSprite("button_3");
		this.starImage = ImageLoader.createSprite("big_star");
		// Buttons are drawn top to bottom by index. Index 0 returns to GameScreen, 1 is the
		// upgrade and 2 leaves to screen 7.
		buttons[MIN_CHOICE + 2] = new Button(this.button2, this.wordButton, 0, 4);
		buttons[MIN_CHOICE] = new Button(this.button2, this.wordButton, 1, 5);
		buttons[MIN_CHOICE + 1] = new Button(this.button2, this.wordButton, 0, 1);
		selectedIndex = MIN_CHOICE;
		// For example, level 0 loads "actor_1". exit evicts the same name, so player.level must
		// not change in between.
		actorImage = ImageLoader.createSprite(new StringBuffer("actor_").append(player.level + 1).toString());
		ImageLoader.createSprite("next_level_word");
		nextLevelImage = ImageLoader.createSprite("grid_9");
		levelTimer = new Timer();
		savedLevel=0;
	}

	public final void exit() {
		Sprite.evict("button_1");
		Sprite.evict("btn_word");
		Sprite.evict("grid_11");
		Sprite.evict("button_3");
		Sprite.evict("big_star");
		Sprite.evict(new StringBuffer("actor_").append(player.level + 1).toString());
		Sprite.evict("next_level_word");
		Sprite.evict("grid_9");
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
		player = null;
		starImage = null;
	}

	public final void update() {
		if (state == 0) {
			// select menu actions
			if (Game.isKeyPressed(65)) {
				// Decrementing stops at MIN_CHOICE, while incrementing past MIN_CHOICE + 2 wraps
				// back to MIN_CHOICE.
				selectedIndex--;
				if (selectedIndex < MapScreen.MIN_CHOICE) {
					selectedIndex = MapScreen.MIN_CHOICE;
				}
			} else if (Game.isKeyPressed(4098)) {
				selectedIndex++;
				if (selectedIndex > MapScreen.MIN_CHOICE + 2) {
					selectedIndex = MapScreen.MIN_CHOICE;
				}
			}
			// while the upgrade entry is selected, preview the next level's stats
			if (selectedIndex == 1 && upgradeDialog == null) {
				// The preview changes the player in place: the real level is saved and the stats
				// are raised one level, capped at 4. A non-null upgradeDialog keeps this from
				// repeating each frame.
				savedLevel=player.upgradeLevel;
				if(player.upgradeLevel<4) {
					player.setStats(++player.upgradeLevel, player.unitType);
				}
				// The shown cost uses the raised level. From real level 2 the preview is 3, so it
				// shows prices[2] = 600.
				int[] prices={0, 300, 600, 1200, 1500};
				upgradeDialog = SkillIcon.parse("*2  攻击*6" + (player.attack) + "*2射速*6" + (player.fireInterval) +
													 "*2范围*6" + (player.damage) + "*2射程*6" + (player.range) + "*2能量*6"+prices[player.upgradeLevel-1], this.nextLevelImage.getWidth());
			} else if (selectedIndex != 1 && player != null && savedLevel != 0) {
				// Moving off the upgrade entry puts the real level and stats back.
				player.setStats(savedLevel, player.unitType);
				player.upgradeLevel=savedLevel;
			}

			if (!Game.isKeyPressed(131072) && (Game.isKeyPressed(328192) || Game.isKeyPressed(65536))) {
				if (selectedIndex == MIN_CHOICE) {
					GameScreen.getInstance().selectedIndex = returnState;
					GameScreen.getInstance().enterWaitMode(1);
					ScreenManager.getInstance().setScreen(7);
				}

				// upgradeLevel here is already the previewed level. From real level 1 the preview
				// is 2, so the cost is prices[1] = 300. On success the preview is never undone,
				// and that is what commits the upgrade.
				int[] prices={0, 300, 600, 1200};
				if (selectedIndex == MIN_CHOICE + 1) {
					if ((Game.getInstance().score - prices[player.upgradeLevel-1]) >= 0 && player.upgradeLevel<4) {
						Game.getInstance().score -= prices[player.upgradeLevel-1];
						boolean unlock = false;
						// unlock becomes true if any non-null item still has upgradeLevel <= 4.
						// The bonus is only granted when none does.
						for (int i = 0; i < Game.getInstance().items.length; i++) {
							if (Game.getInstance().items[i] != null && Game.getInstance().items[i].upgradeLevel <= 4) {
								unlock = true;
								break;
							}
						}
						// The one-time reward needs names[8] set and names[9] empty. Writing
						// names[9] stops it from being granted again. Gold and bonus are copied
						// into the record before saving.
						if (!Game.getInstance().profile.getCurrentRecord().names[8].equals("")
							&& Game.getInstance().profile.getCurrentRecord().names[9].equals("") && !unlock) {
							Game.goldCount += 1000;
							Game.getInstance().profile.getCurrentRecord().names[9] = "战术大师";
							Game.bonusLevel += 1000;
							Game.getInstance().profile.getCurrentRecord().gold = Game.goldCount;
							Game.getInstance().profile.getCurrentRecord().bonus = Game.bonusLevel;
							Game.getInstance().profile.saveProgress(Game.currentStage);
						}

						state = STATE_UPGRADED;
						message = "升级成功！！";
					} else if  ((Game.getInstance().score - prices[player.upgradeLevel-1])<0) {
						message = "能量不足,无法升级！！";
						state = STATE_NO_ENERGY;
						levelTimer.start();
					} else if(player.upgradeLevel >=4) {
						message = "已达到满级,无法再升级！！";
						state = STATE_NO_ENERGY;
						levelTimer.start();
					}
				}

				if (selectedIndex == MIN_CHOICE + 2) {
					ScreenManager.getInstance();
					ScreenManager.getInstance().setScreen(7);
					// Leaving through the third entry undoes any pending preview first.
					if(savedLevel >0 && player != null) {
						player.upgradeLevel=savedLevel;
						player.setStats(savedLevel, player.unitType);
					}
				}
			}
		} else if (Game.getInstance().getPressedKeys() != 0 || levelTimer.getElapsedTime() > 2000) {

			// After success, go back to screen 7 and reselect the returnTo grid. Otherwise go to
			// screen -1 and clear itemUsed.
			if (state == STATE_UPGRADED) {
				ScreenManager.getInstance().setScreen(7);
				GameScreen.getInstance().selectGrid(returnTo);
			} else {
				ScreenManager.getInstance().setScreen(-1);
				Game.getInstance().itemUsed = false;
			}
		}
	}

	public final void paint(Graphics g) {
		g.setFont(ScreenConfig.smallFont);
		if (state == 0) {
			int startX = (ScreenConfig.SCREEN_WIDTH - this.gridImage.getWidth()) / 2;
			int startY = 66;

			for (int j = 0; j < 5; j++) {
				this.gridImage.draw(g, startX, startY);
				startY += this.gridImage.getHeight();
			}

			g.setColor(255, 0, 0);
			g.drawString(player.name, startX + (this.gridImage.getWidth() - ScreenConfig.smallFont.stringWidth(player.name)) / 2, 66, 0);
			this.actorImage.draw(g, startX + (this.gridImage.getWidth() - this.actorImage.getWidth()) / 2, 68 + ScreenConfig.smallFont.getHeight());

			int tx = startX;

			// Draws upgradeLevel - 1 stars centred as a group in the grid. Level 3 gives 2 stars.
			for (int i = 0; i < player.upgradeLevel-1; i++) {
				this.starImage.draw(g, tx + (this.gridImage.getWidth() - (player.upgradeLevel-1)*this.starImage.getWidth()) / 2, 70 + ScreenConfig.smallFont.getHeight() +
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

				buttons[i].paint(g, startX + (this.gridImage.getWidth() - buttons[i].width) / 2, y);
				y += 30;
			}

			if (selectedIndex == 1) {
				int x = (ScreenConfig.SCREEN_WIDTH - this.nextLevelImage.getWidth()) / 2;
				this.nextLevelImage.draw(g, x, y);
				this.upgradeDialog.draw(g, x, y);
			}
		} else {
			this.nextLevelImage.draw(g, (ScreenConfig.SCREEN_WIDTH - this.nextLevelImage.getWidth()) / 2, (ScreenConfig.SCREEN_HEIGHT - this.nextLevelImage.getHeight()) / 2);
			g.setColor(255, 0, 0);
			g.drawString(message,
						 (ScreenConfig.SCREEN_WIDTH - this.nextLevelImage.getWidth()) / 2 + (this.nextLevelImage.getWidth() - ScreenConfig.mediumFont.stringWidth(message)) / 2,
						 (ScreenConfig.SCREEN_HEIGHT - this.nextLevelImage.getHeight()) / 2 + 5, 0);
		}
	}
}
