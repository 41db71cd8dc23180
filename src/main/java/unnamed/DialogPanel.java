/*
 * A settings screen for the music flag, kept as a lazily built singleton. enter loads the sprites
 * and buttons and starts on the saved musicOn value. update moves the choice between 0 and 1, and
 * on confirm or back it returns to screen 1. paint shows the two images for the current choice.
 * exit evicts the cached images and clears instance, so the next getInstance builds a new panel
 * that needs enter again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel implements GameState {
	private CachedImage			backgroundImage;
	private CachedImage			buttonImage;
	private CachedImage			wordImage;
	private CachedImage			button2Image;
	private IconButton		   titleButton;
	private IconButton		   okButton;
	private IconButton		   backButton;
	/**
	 * Current choice, kept in 0..1 by update; 0 is the choice that stops the title music on
	 * confirm.
	 */
	private int				selected;
	private CachedImage[]		musicImages					= new CachedImage[4];
	private	static	DialogPanel	instance;

	public static DialogPanel getInstance() {
		if (instance == null) {
			instance = new DialogPanel();
		}

		return instance;
	}

	public final void enter() {
		// Starts on the music choice saved in the current record.
		selected = GameView.getInstance().profile.getData().musicOn;
		this.backgroundImage = Widget2.createSprite("bg_1");
		this.buttonImage = Widget2.createSprite("button_1");
		this.wordImage = Widget2.createSprite("btn_word", 31, 15);
		this.button2Image = Widget2.createSprite("button_2");
		this.okButton = new IconButton(this.buttonImage, this.wordImage, 3, 3);
		this.titleButton = new IconButton(this.button2Image, wordImage, 3, 1);
		this.backButton = new IconButton(this.buttonImage, this.wordImage, 0, 4);

		for (int i = 0; i < musicImages.length; i++) {
			musicImages[i] = new CachedImage("music_" + (i + 1));
		}
	}

	public final void exit() {
		backgroundImage = null;
		buttonImage = null;
		button2Image = null;
		titleButton.release();
		backButton.release();
		titleButton = null;
		backButton = null;
		okButton = null;
		CachedImage.evict("bg_1");
		CachedImage.evict("button_1");
		CachedImage.evict("btn_word");
		CachedImage.evict("button_2");
		CachedImage.evict("grid_4");
		instance = null;
	}

	public final void update() {
		// Keys 65 and 4098 are checked first and do nothing, so while either is pressed no other
		// key is handled in that frame.
		if (GameView.isKeyPressed(65) || GameView.isKeyPressed(4098)) {
		} else if (GameView.isKeyPressed(260)) {
			selected++;
			// Clamped rather than wrapped: pressing 260 while at 1 stays at 1.
			if (selected > 1) {
				selected = 1;
			}
		} else if (GameView.isKeyPressed(1032)) {
			selected--;
			if (selected < 0) {
				selected = 0;
			}
		} else if(GameView.isKeyPressed(65536) || GameView.isKeyPressed(328192)) {
			// Confirm stores and saves the choice and sets GameView.musicOn. Choice 0 also stops and
			// drops the current music.
			GameView.getInstance().profile.getData().musicOn = selected;
			GameView.getInstance().profile.saveRecord(1);
			GameView.musicOn = selected;
			if (selected == 0 && TitleScreen.music != null) {
				TitleScreen.music.stop();
				TitleScreen.music.stopIfStarted();
				TitleScreen.music = null;
			}

			ScreenManager.getInstance().setScreen(1);
			TitleScreen.setLogoFinished(false);
		} else if (GameView.isKeyPressed(131072)) {
			ScreenManager.getInstance().setScreen(1);
			TitleScreen.setLogoFinished(false);
		}
	}

	public final void paint(Graphics g) {
		backgroundImage.draw(g, 0, 0);
		titleButton.paint(g, (UiConfig.SCREEN_WIDTH - titleButton.x) / 2, 15);
		wordImage.drawFrame(g, 2, 0, 0, 103, 82);
		g.setFont(UiConfig.smallFont);
		// Choice 0 shows music_2 and music_3, choice 1 shows music_1 and music_4.
		if (selected == 0) {
			musicImages[1].draw(g, 76, 135);
			musicImages[2].draw(g, 147, 135);
		} else {
			musicImages[0].draw(g, 76, 135);
			musicImages[3].draw(g, 147, 135);
		}

		okButton.paint(g, 20, UiConfig.SCREEN_HEIGHT - 40);
		backButton.paint(g, 138, UiConfig.SCREEN_HEIGHT - 40);
	}
}
