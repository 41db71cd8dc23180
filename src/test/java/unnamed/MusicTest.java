/*
 * Checks which tunes play by reading the game's state through reflection. It reads
 * TitleScreen.music, GameView.musicOn, the saved musicOn flag, and the Arrow cache, which maps
 * tune file names to objects holding a player. The first test plays the title, a level, a win,
 * leaving, and quitting with music on, then restarts on the kept record store and answers the
 * prompt with off. The second test loses a level with music off and then switches music through
 * the settings dialog. player and state read a cached tune's player and its getState value.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.LevelTest.*;
import static unnamed.Phone.*;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Music on and off: the prompt and the settings set it; the title, level, win and loss tunes. */
public class MusicTest {
	/**
	 * Player.STARTED, compared with the getState values read through reflection.
	 */
	private static final int STARTED = 400; // Player.STARTED

	@After
	public void tearDown() {
		// Phone.stop releases the cached players and quits the MIDlet, so the next test starts
		// from fresh statics.
		stop();
	}

	@Test(timeout = 120000)
	public void musicOnPlaysTitleLevelAndWinAndRebuildsThePlayerAfterLeaving() throws Exception {
		toTitle(true, true);
		assertEquals(1, get(call(get(view(), "profile"), "getData"), "musicOn"));
		// With music on, "6.mid" is started as soon as the title shows.
		assertEquals(STARTED, state("6.mid"));

		toLevelList();
		Object level = startLevel();
		assertNull(get(cls("unnamed.TitleScreen"), "music"));
		// Starting a level stops the title tune and clears TitleScreen.music.
		assertNotEquals(STARTED, state("6.mid"));
		Object levelPlayer = player("1.mid");
		assertEquals(STARTED, state("1.mid"));

		set(view(), "score", 100000);
		spawnWithoutDelay();
		await("the win", () -> get(level, "state").equals(1));
		// A null here means the tune's entry left the cache, not just that it stopped.
		assertNull("the level tune is closed", player("1.mid"));
		assertEquals(STARTED, state("win.mid"));

		press(FIRE); // leaving the level
		await("the level list", () -> "PlayScreen".equals(screen()));
		assertNull("the win tune is closed", player("win.mid"));

		startLevel();
		scrolled();
		// Compared by identity: the second start of the level must build a new player rather than
		// reuse the closed one.
		assertNotSame("a fresh player", levelPlayer, player("1.mid"));
		assertEquals(STARTED, state("1.mid"));
		press(SOFT_RIGHT); // quitting from the prompt
		await("the quit prompt", () -> dialog() != null);
		press(SOFT_LEFT);
		waitForTitle();
		assertNull(player("1.mid"));
		assertEquals(STARTED, state("6.mid"));

		// toTitle(false, false) reuses the record store, where music was saved on; answering the
		// prompt with off must stop the title tune again.
		stop(); // saved on: the title tune starts again, and off at the prompt stops it
		toTitle(false, false);
		assertNotEquals(STARTED, state("6.mid"));
		assertNull(get(cls("unnamed.TitleScreen"), "music"));
		assertEquals(0, get(call(get(view(), "profile"), "getData"), "musicOn"));
	}

	@Test(timeout = 120000)
	public void musicOffLoadsNoneAndTheSettingsSwitchIt() throws Exception {
		toTitle(true, false);
		Object data = call(get(view(), "profile"), "getData");
		assertEquals(0, get(data, "musicOn"));
		toLevelList();
		Object level = startLevel();
		set(view(), "score", 20);
		await("the loss", () -> get(level, "state").equals(2));
		press(FIRE);
		await("the level list", () -> "PlayScreen".equals(screen()));
		// An empty cache shows that no tune was loaded at any point from the title to the loss.
		assertTrue("nothing loaded", ((Map<?, ?>) get(cls("unnamed.Arrow"), "cache")).isEmpty());

		press(SOFT_RIGHT);
		waitForTitle();
		settings(LEFT); // music on
		assertEquals(1, get(cls("unnamed.GameView"), "musicOn"));
		assertEquals(STARTED, state("6.mid"));
		settings(RIGHT); // music off
		assertNotEquals(STARTED, state("6.mid"));
		assertNull(get(cls("unnamed.TitleScreen"), "music"));
		// Reloading record 1 over the data in memory shows that the settings saved musicOn as 0.
		call(get(view(), "profile"), "loadRecord", 1);
		assertEquals(0, get(data, "musicOn"));
	}

	/** Title: Down to the settings button, Fire; there the arrow key picks on or off, Fire saves. */
	private static void settings(int choice) throws Exception {
		press(DOWN);
		press(FIRE);
		await("the settings", () -> "DialogPanel".equals(screen()));
		press(choice);
		press(FIRE);
		waitForTitle();
	}

	/**
	 * Returns null for a tune that is not cached.
	 */
	private static Object player(String tune) throws Exception {
		Object music = ((Map<?, ?>) get(cls("unnamed.Arrow"), "cache")).get(tune);
		return music == null ? null : get(music, "player");
	}

	private static int state(String tune) throws Exception {
		// Needs a cached tune: on a null player, Phone.type throws a NullPointerException.
		return (Integer) call(player(tune), "getState");
	}
}
