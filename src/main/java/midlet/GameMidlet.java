/*
 * Starts the game on the first startApp call and quits it. The static midlet reference is set
 * there, and setDisplayable and quitApp both depend on it. Because of that, neither may be called
 * before startApp or after quitApp clears the reference.
 */
package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameView;
import unnamed.ScreenManager;

/**
 * 游戏主类.
 *
 */
public class GameMidlet extends MIDlet {

	/** 缓存本身的引用 */
	public static GameMidlet midlet;

	/** 初始状态（游戏主类） */
	private GameView gameState;

	/**
	 * 让程序退出.
	 */
	public static void quitApp() {
		try {
			midlet.destroyApp(true);
			GameView.muted = false;
			ScreenManager.getInstance().reset();
		} catch (MIDletStateChangeException ex) {
			ex.printStackTrace();
		}

		midlet.notifyDestroyed();
		midlet = null;
	}

	/**
	 * 程序开始.
	 *
	 */
	protected void startApp() {
		Displayable current = Display.getDisplay(this).getCurrent();

		// 初次开始
		if (current == null) {
			// This has to be set before setDisplayable below, because that method looks up the
			// Display through this static field.
			midlet = this;

			// 初始界面
			gameState = GameView.getInstance();

			// 顶层显示
			setDisplayable(gameState);

			// 游戏状态
			ScreenManager.getInstance();

			// 开始
			gameState.start();
		}
	}

	/**
	 * 设置要显示的对象.
	 *
	 * @param d 要显示的对象
	 */
	public static void setDisplayable(Displayable d) {
		Display.getDisplay(midlet).setCurrent(d);
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
}
