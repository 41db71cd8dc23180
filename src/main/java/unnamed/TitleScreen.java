/*
 * The title state plays a logo sequence in paint, then shows a six-button menu that update
 * navigates and dispatches from. The static logoFinished flag gates both methods: while it is
 * true, update ignores all keys and paint runs the logo stages, and paint clears it when the last
 * stage ends. enter loads the sprites, reads the music setting from save record 1 and may start
 * the tune; exit evicts the sprites and clears the singleton.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import midlet.GameMidlet;

public final class TitleScreen
  implements GameState
{
  private CachedImage logoImage;
  private CachedImage backgroundImage;
  private CachedImage buttonImage;
  private CachedImage selectedButtonImage;
  private CachedImage buttonWordImage;
  private int selectedIndex;
  private int[][] menuLayout = { { 3, 1 }, { 3, 2 }, { 3, 4 }, { 0, 6 }, { 3, 0 } };

  private static TitleScreen instance;
  private CachedImage logo240Image;
  public static Arrow music = null;

  public static TitleScreen getInstance() {
    if (instance == null)
    {
      instance = new TitleScreen();
    }
    return instance;
  }

  private static boolean logoFinished = false;

  private static boolean showingLogo = true;
  private int frameCounter = 0;

  public final void enter() {
    logoImage = Widget2.createSprite("logo");
    backgroundImage = Widget2.createSprite("bg_2");
    buttonImage = Widget2.createSprite("button_2");
    selectedButtonImage = Widget2.createSprite("button_4");
    buttonWordImage = Widget2.createSprite("btn_word", 31, 15);

    // Only an entry with logoFinished false loads the large logo and starts the sequence by
    // setting the flag.
    if (!logoFinished)
    {
      logoFinished = true;
      logo240Image = Widget2.createSprite("logo240_320");
    }

    GameView.getInstance().profile.loadRecord(1);
    // The loaded profile's music choice sets musicOn; music starts only when it equals 1.
    GameView.musicOn = GameView.getInstance().profile.getData().musicOn;

    if (GameView.musicOn == 1)
      music = Arrow.getOrPlay("6.mid", -1);
  }

  public final void exit()
  {
    CachedImage.evict("logo");
    CachedImage.evict("bg_2");
    CachedImage.evict("button_2");
    CachedImage.evict("button_4");
    CachedImage.evict("btn_word");

    CachedImage.evict("mm");

    logoImage = null;
    logo240Image = null;
    buttonWordImage = null;
    selectedButtonImage = null;
    backgroundImage = null;
    buttonImage = null;
    instance = null;
  }

  public final void update() {
    if (logoFinished) {
      return;
    }

    // The selection runs from 0 to 5 over the six buttons and wraps at both ends.
    if (GameView.isKeyPressed(65)) {
      selectedIndex -= 1;
      if (selectedIndex < 0)
        selectedIndex = 5;
    }
    else
    {
      if (GameView.isKeyPressed(4098)) {
        selectedIndex += 1;
        if (selectedIndex > 5) {
          selectedIndex = 0;
        }

      }
      else if (GameView.isKeyPressed(328192)) {
        switch (selectedIndex) {
        case 0:
          // Selection 0 chooses screen 4 or screen 5 from the saved currentIndex.
          if (GameView.getInstance().profile.getData().currentIndex <= 0)
            ScreenManager.getInstance().setScreen(4);
          else {
            ScreenManager.getInstance().setScreen(5);
          }

          break;
        case 1:
          ScreenManager.getInstance().setScreen(2);
          break;
        case 2:
          ScreenManager.getInstance().setScreen(3);
          break;
        case 3:
          ScreenManager.getInstance().setScreen(4);
          break;
        case 4:
          ScreenManager.getInstance().setScreen(17);
          break;
        case 5:
          // The tune is stopped and closed before the screen is cleared and the app quits.
          if (music != null) {
            music.stop();
            music.close();
            music = null;
          }
          ScreenManager.getInstance().setScreen(-1);

          GameMidlet.quitApp();

          break;
        }
      }
      else if (GameView.isKeyPressed(131072))
      {
        if (music != null) {
          music.stop();
          music.close();
        }

        music = null;
        ScreenManager.getInstance().setScreen(-1);

        GameMidlet.quitApp();
      }
    }
  }

  public static void setLogoFinished(boolean finished) { logoFinished = false; }

  public final void paint(Graphics graphics)
  {
    if (backgroundImage == null) { return;
    }

    // Stage one shows the large logo for 61 paints, placed using the small logo's size, and then
    // sets logoFinished so that stage two follows. Nothing in this class sets showingLogo back to
    // true, so later entries start at stage two.
    if ((showingLogo) && (logo240Image != null)) {
      logo240Image.draw(graphics, UiConfig.SCREEN_WIDTH / 2 - logoImage.getWidth() / 2, UiConfig.SCREEN_HEIGHT / 2 - logoImage.getHeight() / 2);

      frameCounter += 1;
      if (frameCounter > 60)
      {
        frameCounter = 0;
        showingLogo = false;

        logoFinished = true;
      }
      return;
    }
    if (logoFinished)
    {
      // Stage two shows the large logo for another 41 paints and then drops it.
      if (logo240Image != null) {
        logo240Image.draw(graphics, UiConfig.SCREEN_WIDTH / 2 - logoImage.getWidth() / 2, UiConfig.SCREEN_HEIGHT / 2 - logoImage.getHeight() / 2);

        frameCounter += 1;
        if (frameCounter > 40)
        {
          frameCounter = 0;
          logo240Image = null;
        }
        return;
      }

      logoImage.draw(graphics, UiConfig.SCREEN_WIDTH / 2 - logoImage.getWidth() / 2, UiConfig.SCREEN_HEIGHT / 2 - logoImage.getHeight() / 2);

      // Stage three shows the small logo for 61 paints; then the flag clears, which reopens input,
      // and PlacementScreen is initialised with a text.
      frameCounter += 1;
      if (frameCounter > 60)
      {
        frameCounter = 0;
        logoFinished = false;

        PlacementScreen.getInstance().init("*9在游戏中如果发现有延迟现象，可以在首屏的设定界面中关闭音乐来增加游戏的流畅度。按确定开启音乐，按取消关闭音乐.", 500);
      }

      return;
    }

    backgroundImage.draw(graphics, 0, 0);

    // Buttons are centred and spaced 35 px apart from y 110; the selected one uses button_4.
    for (int i = 0; i < 6; i++) {
      // The word's base Y position, 115, or 110 when the button is selected and lifted by 5.
      int wordY = 115;
      int offsetY = 0;
      if (i == selectedIndex) {
        selectedButtonImage.draw(graphics, (UiConfig.SCREEN_WIDTH - selectedButtonImage.getWidth()) / 2, 110 + i * 35);

        // A selected word sits at 123 - 5 = 118 plus i*35, against 115 plus i*35 for the others;
        // at i = 2 that is 188 against 185.
        wordY = 123;
        offsetY = -5;
      }
      else {
        buttonImage.draw(graphics, (UiConfig.SCREEN_WIDTH - buttonImage.getWidth()) / 2, 110 + i * 35);
      }

      if (i == 0) {
        // The first label spans two 31-px frames, columns 0 and 1 of row 3, centred as a 60-px
        // word.
        buttonWordImage.drawFrame(graphics, 0, 3, 0, (UiConfig.SCREEN_WIDTH - 60) / 2, offsetY + wordY);
        buttonWordImage.drawFrame(graphics, 1, 3, 0, (UiConfig.SCREEN_WIDTH - 60) / 2 + 31, offsetY + wordY);
      } else {
        // Each other label takes one frame from menuLayout[i - 1], so i = 5 uses column 3, row 0.
        buttonWordImage.drawFrame(graphics, menuLayout[(i - 1)][0], menuLayout[(i - 1)][1], 0, (UiConfig.SCREEN_WIDTH - 30) / 2, offsetY + wordY + i * 35);
      }
    }
  }
}
