package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen
  implements GameState
{
  private CachedImage background;
  private CachedImage button1Image;
  private CachedImage buttonWordImage;
  private IconButton firstButton;
  private IconButton secondButton;
  /**
   * Both entries parse the same text, and paint draws only index 0.
   */
  private RichText[] copyrightLines = { RichText.parse("*9版权声明：《魔劫余生-第一滴血》游戏版权归示例公司完全所有，任何公司与个人不得盗版改编，否则将追究由此产生的一切责任。如有任何问题，请发邮件至contact@mail.example与我们联系。 ", 190), RichText.parse("*9版权声明：《魔劫余生-第一滴血》游戏版权归示例公司完全所有，任何公司与个人不得盗版改编，否则将追究由此产生的一切责任。如有任何问题，请发邮件至contact@mail.example与我们联系。 ", 190) };

  private static AboutScreen instance;

  public static AboutScreen getInstance()
  {
    if (instance == null)
    {
      instance = new AboutScreen();
    }
    return instance;
  }

  public final void enter() {
    button1Image = Widget2.createSprite("button_1");
    buttonWordImage = Widget2.createSprite("btn_word", 31, 15);

    Widget2.createSprite("arrow");
    background = Widget2.createSprite("bg_1");
    Widget2.createSprite("button_2");

    // Both buttons share the button_1 base and the btn_word sheet of 31x15 frames, and differ only
    // in frame: column 0, row 4 against column 1, row 2.
    firstButton = new IconButton(button1Image, buttonWordImage, 0, 4);
    secondButton = new IconButton(button1Image, buttonWordImage, 1, 2);
  }

  public final void exit()
  {
    CachedImage.evict("button_1");
    CachedImage.evict("btn_word");
    CachedImage.evict("arrow");
    CachedImage.evict("button_2");
    CachedImage.evict("bg_1");

    background = null;
    button1Image = null;
    secondButton = null;
    buttonWordImage = null;
    firstButton = null;
    instance = null;
  }

  public final void update() {
    if ((GameView.isKeyPressed(65536)) || (GameView.isKeyPressed(328192)) || (GameView.isKeyPressed(131072)))
    {
      ScreenManager.getInstance().setScreen(1);
      TitleScreen.setLogoFinished(false);
    }
  }

  public final void paint(Graphics graphics) {
    background.draw(graphics, 0, 0);
    copyrightLines[0].draw(graphics, 25, 50);
    firstButton.paint(graphics, 138, UiConfig.SCREEN_HEIGHT - 40);
    secondButton.paint(graphics, 20, UiConfig.SCREEN_HEIGHT - 40);
  }
}
