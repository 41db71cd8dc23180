/*
 * A form with a single text field of at most 4 characters. OK copies a non-empty entry into
 * ArchiveScreen's inputText. Both OK and Back then put GameView back on the display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import midlet.GameMidlet;

/** <b>组件</b><br>
 * 输入表单。
 * <p>本组件包含带标签的标准输入栏。
 */
public final class InputForm extends Form implements CommandListener {
	// 默认输入框初始值
	private static String defaultText = "";
	// 输入框对象
	private TextField inputField = null;
	// 返回按钮对象
	private Command backCommand;
	// 确定按钮对象
	private Command okCommand;

	// 构造函数
	public InputForm(String title, String texttitle, int xlocal, int ylocal) {
		super(title);
		// The third argument caps the entry at 4 characters.
		inputField = new TextField(texttitle, defaultText, 4, TextField.ANY);
		inputField.setLayout(Item.LAYOUT_CENTER);
		backCommand = new Command("返回", Command.BACK, 2);
		okCommand = new Command("确定", Command.OK, 1);

		this.append(inputField);
		this.addCommand(backCommand);
		this.addCommand(okCommand);
		this.setCommandListener(this);
	}

	/**
	 * Commands other than Back and OK do nothing. An empty entry on OK leaves inputText unchanged
	 * but still returns to the game view.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c != backCommand) {
			if (c != okCommand) {
				return;
			}
			if (inputField.getString() != null
					&& !inputField.getString().equals("")) {
				ArchiveScreen.getInstance().inputText = inputField.getString();
			}
		}
		Display.getDisplay(GameMidlet.midlet).setCurrent(GameView.getInstance());
	}
}
