/*
 * Drives the archive screen with key presses and the name form, and checks the data held by the
 * game's profile. key retries a press until the expected result shows. createSlot makes a named
 * slot the way a player would. values renders the data as text, so a snapshot can be compared
 * after a restart. The tests check the following: a named slot that won a level keeps every field
 * across a restart; each help hint opens once, and not again after a restart; deleting the active
 * slot clears it; the delete question and the name box act on the row they were opened on, even
 * when the cursor moves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

/** Save slots on the archive screen: create with a typed name, select, delete, and what a restart keeps. */
public class SaveSlotTest {
	@After
	public void tearDown() throws Exception {
		Thread.sleep(500); // lets a screen's enter finish before the MIDlet quits
		stop();
	}

	/** Presses a key until the game shows what it leads to (a press landing at a frame's end is lost). */
	static void key(int code, String what, Callable<Boolean> done) throws Exception {
		// Up to three presses: i runs 0, 1, 2, and only the third timeout is rethrown, because
		// Phone.press returns once a frame took the key, not once the key had its effect.
		for (int i = 0;; i++) {
			press(code);
			try {
				// Each attempt waits 4 s, so a key that never works fails after about 12 s plus
				// the press waits.
				waitFor(what, 4000, done);
				return;
			} catch (AssertionError e) {
				if (i == 2) {
					throw e;
				}
			}
		}
	}

	static Object current() throws Exception {
		return call(view(), "getScreen");
	}

	static Object profile() throws Exception {
		return get(view(), "profile");
	}

	static Object data() throws Exception {
		return call(profile(), "getData");
	}

	static void closeHint() throws Exception {
		// The hint box is PlacementScreen.instance; waiting for it first makes closeHint fail if
		// no hint opens within 10 s.
		waitFor("a help hint", 10000, () -> dialog() != null);
		key(FIRE, "the hint to close", () -> dialog() == null);
	}

	/** After a screen switch: lets its enter finish, then checks that no hint opened. */
	static void noHint() throws Exception {
		// A hint opens in the new screen's enter, so an assertNull without this sleep could pass
		// before the hint exists.
		Thread.sleep(500);
		assertNull(dialog());
	}

	/** On the archive screen's first free row: opens the name form, types the name, OK, creates the slot. */
	static void createSlot(String name) throws Exception {
		// The first Fire on a free row sets mode 1 (the name box). The second Fire replaces the
		// game canvas with a form whose inputField receives the name.
		key(FIRE, "the name box", () -> get(current(), "mode").equals(1));
		Display display = Display.getDisplay((MIDlet) get(cls("midlet.GameMidlet"), "midlet"));
		key(FIRE, "the name form", () -> display.getCurrent() != view());
		Object form = display.getCurrent();
		call(get(form, "inputField"), "setString", name);
		// Sends the form's OK command straight to its commandAction, as the device would on that
		// soft key.
		call(form, "commandAction", get(form, "okCommand"), form);
		// Waits until the canvas is current again and the screen's inputText holds the typed name.
		waitFor("the game back", 5000, () -> display.getCurrent() == view() && name.equals(get(current(), "inputText")));
		// A third Fire confirms the name, and the game then switches to SmsOrderScreen.
		key(FIRE, "the gift pack offer", () -> "SmsOrderScreen".equals(screen()));
	}

	/** The saved fields of the data in memory. */
	static String values() throws Exception {
		StringBuilder b = new StringBuilder();
		// Static fields of SaveData are listed too; Field.get ignores the instance for them.
		for (Field f : cls("unnamed.SaveData").getDeclaredFields()) {
			Object v = get(data(), f.getName());
			// Arrays are printed by content, so two snapshots compare equal as strings; an int[]
			// would otherwise print an identity hash.
			b.append(f.getName()).append('=').append(v instanceof Object[] ? Arrays.deepToString((Object[]) v)
					: v instanceof int[] ? Arrays.toString((int[]) v) : v).append('\n');
		}
		return b.toString();
	}

	@Test(timeout = 180000)
	public void aNamedSlotKeepsItsValuesAfterARestart() throws Exception {
		toTitle(true, false);
		key(FIRE, "the archives", () -> "ArchiveScreen".equals(screen()));
		closeHint();
		createSlot("Ann");
		key(SOFT_RIGHT, "the archives", () -> "ArchiveScreen".equals(screen()));
		key(FIRE, "the level list", () -> "PlayScreen".equals(screen()));
		// currentIndex is the slot number plus 2, as newSlot sets it: slot 0 gives 2, matching the
		// record saveSlot writes.
		assertEquals(2, get(data(), "currentIndex"));
		closeHint();
		key(FIRE, "the story", () -> get(current(), "storyMode").equals(true));
		key(FIRE, "the level", () -> get(view(), "sessionActive").equals(true));
		closeHint();
		Class<?> game = cls("unnamed.GameView");
		set(game, "achievementPoints", 300); // achievement points
		Object level = get(view(), "session");
		set(level, "enemyCount", 0); // every monster gone: the level is won
		waitFor("the win", 10000, () -> get(level, "state").equals(1));
		key(FIRE, "the level list", () -> "PlayScreen".equals(screen()));
		// Gives the save and the level list's enter time to finish before the snapshot.
		Thread.sleep(500);
		String before = values();

		stop();
		// fresh false reuses the record store, so only what was saved survives into the new
		// statics.
		toTitle(false, false);
		key(FIRE, "the level list of the active slot", () -> "PlayScreen".equals(screen()));
		noHint();
		assertEquals(before, values());
		Object d = data();
		assertEquals("Ann", ((String[]) get(d, "nameSlots"))[0]);
		assertEquals(300, get(d, "achievementPoints"));
		assertEquals(2, get(d, "levelsUnlocked"));
		// The win added the same amount to clue points and to kills.
		assertTrue((Integer) get(d, "cluePoints") > 0 && get(d, "kills").equals(get(d, "cluePoints")));
		// Opening the level list copies the slot data into GameView's statics, under the names
		// cluePoints and powerPoints.
		assertEquals(get(d, "cluePoints"), get(game, "cluePoints"));
		assertEquals(get(d, "kills"), get(game, "powerPoints"));
		assertEquals(300, get(game, "achievementPoints"));
		assertEquals(2, get(game, "levelsUnlocked"));
		assertEquals(0, get(d, "lives"));
	}

	@Test(timeout = 180000)
	public void hintsShowOnceAndDeletingTheActiveSlotClearsIt() throws Exception {
		toTitle(true, false);
		key(FIRE, "the archives", () -> "ArchiveScreen".equals(screen()));
		closeHint();
		key(SOFT_RIGHT, "the title", () -> "TitleScreen".equals(screen()));
		key(FIRE, "the archives again", () -> "ArchiveScreen".equals(screen()));
		noHint();
		createSlot("Bob");
		key(SOFT_RIGHT, "the archives", () -> "ArchiveScreen".equals(screen()));
		key(FIRE, "the level list", () -> "PlayScreen".equals(screen()));
		closeHint();
		key(LEFT, "the achievements", () -> "AchievementScreen".equals(screen()));
		closeHint();
		key(SOFT_RIGHT, "the level list", () -> "PlayScreen".equals(screen()));
		key(SOFT_RIGHT, "the title", () -> "TitleScreen".equals(screen()));
		// Up from index 0 wraps to 5; four Ups reach index 2, the same Ranking button that two
		// Downs reach after the restart.
		key(UP, "Ranking", () -> get(current(), "selectedIndex").equals(5));
		key(UP, "Ranking", () -> get(current(), "selectedIndex").equals(4));
		key(UP, "Ranking", () -> get(current(), "selectedIndex").equals(3));
		key(UP, "Ranking", () -> get(current(), "selectedIndex").equals(2));
		key(FIRE, "the ranking", () -> "RankingScreen".equals(screen()));
		closeHint();
		key(SOFT_RIGHT, "the title", () -> "TitleScreen".equals(screen()));

		// After the restart, every hint already seen must stay closed, which noHint checks on each
		// screen.
		stop();
		toTitle(false, false);
		key(FIRE, "the level list of the active slot", () -> "PlayScreen".equals(screen()));
		noHint();
		key(LEFT, "the achievements", () -> "AchievementScreen".equals(screen()));
		noHint();
		key(SOFT_RIGHT, "the level list", () -> "PlayScreen".equals(screen()));
		key(SOFT_RIGHT, "the title", () -> "TitleScreen".equals(screen()));
		key(DOWN, "Ranking", () -> get(current(), "selectedIndex").equals(1));
		key(DOWN, "Ranking", () -> get(current(), "selectedIndex").equals(2));
		key(FIRE, "the ranking", () -> "RankingScreen".equals(screen()));
		noHint();
		key(SOFT_RIGHT, "the title", () -> "TitleScreen".equals(screen()));
		key(DOWN, "Archives", () -> get(current(), "selectedIndex").equals(1));
		key(DOWN, "Archives", () -> get(current(), "selectedIndex").equals(2));
		key(DOWN, "Archives", () -> get(current(), "selectedIndex").equals(3));
		key(FIRE, "the archives", () -> "ArchiveScreen".equals(screen()));
		noHint();
		// The first left soft asks the question (mode 2), and the second confirms it, returning to
		// mode 0.
		key(SOFT_LEFT, "the delete question", () -> get(current(), "mode").equals(2));
		key(SOFT_LEFT, "the slot deleted", () -> get(current(), "mode").equals(0));
		// Deleting the active slot empties its name and sets currentIndex to 0, after which Start
		// on the title opens the archives instead of a level list.
		assertEquals("", ((String[]) get(data(), "nameSlots"))[0]);
		assertEquals(0, get(data(), "currentIndex"));
		key(SOFT_RIGHT, "the title", () -> "TitleScreen".equals(screen()));
		key(FIRE, "Start opening the archives", () -> "ArchiveScreen".equals(screen()));
	}

	/** The archive screen, opened from the title's fourth button with slot 0 named. */
	static Object archivesWith(String name) throws Exception {
		toTitle(true, false);
		// Only record 1 is saved here, which is enough for the archive screen to show row 0 named.
		newSlot(0, name);
		for (int i = 1; i <= 3; i++) {
			// n copies i because the lambda needs an effectively final value; three Downs end on
			// index 3, the Archives button.
			int n = i;
			key(DOWN, "Archives", () -> get(current(), "selectedIndex").equals(n));
		}
		key(FIRE, "the archives", () -> "ArchiveScreen".equals(screen()));
		closeHint();
		return current();
	}

	@Test(timeout = 120000)
	public void theDeleteQuestionDeletesTheRowItAsksAbout() throws Exception {
		Object archives = archivesWith("A");
		key(SOFT_LEFT, "the delete question", () -> get(archives, "mode").equals(2));
		// Moving the cursor while the question is open must not change which row the confirm
		// deletes.
		press(DOWN); // the list stays on A, not the empty row below
		key(SOFT_LEFT, "the slot deleted", () -> get(archives, "mode").equals(0));
		assertEquals("", ((String[]) get(data(), "nameSlots"))[0]);
	}

	@Test(timeout = 120000)
	public void aNewNameGoesOnTheFreeRowNotTheOneAbove() throws Exception {
		Object archives = archivesWith("A");
		// The row objects are kept, so their labels can be checked after the name is confirmed.
		Vector rows = (Vector) get(get(archives, "archiveList"), "items");
		Object a = rows.elementAt(0), free = rows.elementAt(1);
		press(DOWN);
		key(FIRE, "the name box", () -> get(archives, "mode").equals(1));
		press(UP); // the list stays on the free row
		set(archives, "inputText", "B"); // as the name form leaves it
		key(FIRE, "the gift pack offer", () -> "SmsOrderScreen".equals(screen()));
		assertEquals("A", get(a, "label"));
		assertEquals("B", get(free, "label"));
		// Row 1, the free row selected when the name box opened, gets the name in nameSlots[1].
		assertEquals("B", ((String[]) get(data(), "nameSlots"))[1]);
	}
}
