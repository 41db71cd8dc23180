package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Test;

/** Starting the game: splash, music prompt, title menu, and the title's Exit. */
public class StartTest {
	@After
	public void tearDown() {
		stop();
	}

	@Test(timeout = 90000)
	public void startsToTitleMenuAndExitEndsTheMidlet() throws Exception {
		start(true);
		// The long limit covers the splash.
		waitFor("the music prompt after the splash", 40000, () -> dialog() != null);
		press(SOFT_LEFT); // music on
		// the title takes keys once its splash flag is down again (TitleScreen.update)
		waitFor("the title menu", 10000, () -> dialog() == null && "TitleScreen".equals(screen())
				&& get(cls("unnamed.TitleScreen"), "logoFinished").equals(false));

		press(UP); // from the first button up to the sixth, Exit
		Object title = call(view(), "getScreen");
		// Index 5 is the sixth button, so Up from the first wraps round to Exit.
		assertEquals(5, get(title, "selectedIndex"));
		press(FIRE);
		// Exit ends the MIDlet itself, not just a screen.
		waitFor("the MIDlet to end", 5000, () -> !running());
	}
}
