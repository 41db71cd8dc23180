package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogPanel implements Screen {
	private Sprite			backgroundImage;
	private Sprite			buttonImage;
	private Sprite			wordImage;
	private Sprite			button2Image;
	private Button		   titleButton;
	private Button		   okButton;
	private Button		   backButton;
	private int				selected;
	private Sprite[]		musicImages					= new Sprite[4];
	private	static	DialogPanel	instance;

	public static DialogPanel getInstance() {
		if (instance == null) {
			instance = new DialogPanel();
		}

		return instance;
	}

	public final void enter() {
		// Starts on the slot saved in the current record.
		selected = Game.getInstance().profile.getCurrentRecord().selectedSlot;
		this.backgroundImage = ImageLoader.createSprite("bg_1");
		this.buttonImage = ImageLoader.createSprite("button_1");
		this.wordImage = ImageLoader.createSprite("btn_word", 31, 15);
		this.button2Image = ImageLoader.createSprite("button_2");
		this.okButton = new Button(this.buttonImage, this.wordImage, 3, 3);
		this.titleButton = new Button(this.button2Image, wordImage, 3, 1);
		this.backButton = new Button(this.buttonImage, this.wordImage, 0, 4);

		for (int i = 0; i < musicImages.length; i++) {
			musicImages[i] = new Sprite(new StringBuffer("music_").append(i + 1).toString());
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
		Sprite.evict("bg_1");
		Sprite.evict("button_1");
		Sprite.evict("btn_word");
		Sprite.evict("button_2");
		Sprite.evict("grid_4");
		instance = null;
	}

	public final void update() {
		// These keys are matched first so that no other branch runs for them.
		if (Game.isKeyPressed(65) || Game.isKeyPressed(4098)) {
		} else if (Game.isKeyPressed(260)) {
			// selected stays within 0..1.
			selected++;
			if (selected > 1) {
				selected = 1;
			}
		} else if (Game.isKeyPressed(1032)) {
			selected--;
			if (selected < 0) {
				selected = 0;
			}
		} else if(Game.isKeyPressed(65536) || Game.isKeyPressed(328192)) {
			// Confirm stores and saves the choice and sets Game.mode. Choice 0 also stops and
			// drops the current music.
			Game.getInstance().profile.getCurrentRecord().selectedSlot = selected;
			Game.getInstance().profile.saveProgress(1);
			Game.mode = selected;
			if (selected == 0 && SoundPlayer.music != null) {
				SoundPlayer.music.stop();
				SoundPlayer.music.stopIfStarted();
				SoundPlayer.music = null;
			}

			ScreenManager.getInstance().setScreen(1);
			SoundPlayer.getInstance().setLogoFinished(false);
		} else if (Game.isKeyPressed(131072)) {
			ScreenManager.getInstance().setScreen(1);
			SoundPlayer.getInstance().setLogoFinished(false);
		}
	}

	public final void paint(Graphics g) {
		backgroundImage.draw(g, 0, 0);
		titleButton.paint(g, (ScreenConfig.SCREEN_WIDTH - titleButton.width) / 2, 15);
		wordImage.drawFrame(g, 2, 0, 0, 103, 82);
		g.setFont(ScreenConfig.smallFont);
		// Choice 0 shows sprites 1 and 2, and choice 1 shows sprites 0 and 3.
		if (selected == 0) {
			musicImages[1].draw(g, 76, 135);
			musicImages[2].draw(g, 147, 135);
		} else {
			musicImages[0].draw(g, 76, 135);
			musicImages[3].draw(g, 147, 135);
		}

		okButton.paint(g, 20, ScreenConfig.SCREEN_HEIGHT - 40);
		backButton.paint(g, 138, ScreenConfig.SCREEN_HEIGHT - 40);
	}
}
