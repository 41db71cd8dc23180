package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Clue detail (15) from the clue list (9), and story topics (10) with their entries (14). */
public class ClueTopicTest {
	@After
	public void tearDown() {
		stop();
	}

	/** Title, then slot 0 active holding these clues (won as type 1), then its level list. */
	static void toLevelList(int... clues) throws Exception {
		toTitle(true, false);
		Object data = newSlot(0, "A");
		for (int clue : clues) {
			((Vector) get(data, "clues")).addElement(((String[]) get(cls("unnamed.ClueScreen"), "clueNames"))[clue] + "1");
		}
		// Slot 0 is saved as record 2 (slot + 2), the record the level list reads.
		saveSlot(0);
		press(FIRE); // first title button: the active slot's level list
		at("PlayScreen");
	}

	/** Waits for that screen, and for the rest of the frame that switched to it. */
	static void at(String name) throws Exception {
		waitFor(name, 5000, () -> name.equals(screen()));
		// The sleep covers the rest of the frame that switched screens, since a key pressed during
		// that frame is lost.
		Thread.sleep(300);
	}

	static void paintScreen() throws Exception {
		// This paints the current screen onto a 240x320 image off screen, so a failure in paint
		// fails the test.
		call(call(view(), "getScreen"), "paint", Image.createImage(240, 320).getGraphics());
	}

	@Test(timeout = 120000)
	public void clueDetailOpensTheHighlightedClueAndBackReturnsToItsRow() throws Exception {
		toLevelList(3, 10, 20);
		String[] names = (String[]) get(cls("unnamed.ClueScreen"), "clueNames");
		press(RIGHT); // story topics
		at("SkillManager");
		press(RIGHT);
		at("ClueScreen");
		// Rows follow the clue order given, so two Downs select row 2, clue 20.
		press(DOWN);
		press(DOWN);
		for (int key : new int[] {FIRE, SOFT_LEFT}) { // both open the detail; left soft returns
			press(key);
			at("ForestStageScreen");
			Object detail = call(view(), "getScreen");
			assertEquals(names[20], get(detail, "clueName"));
			// clueImageIndex is always the clue index plus one.
			assertEquals(21, get(detail, "clueImageIndex")); // clue_21
			paintScreen();
			press(SOFT_LEFT);
			at("ClueScreen");
			Object list = call(view(), "getScreen");
			// Both the screen's own index and the list widget's must come back to row 2.
			assertEquals(2, get(list, "selectedIndex"));
			assertEquals(2, call(get(list, "scrollList"), "getSelectedIndex"));
		}
		// Row 1 holds clue 10.
		press(UP);
		press(FIRE);
		at("ForestStageScreen");
		assertEquals(names[10], get(call(view(), "getScreen"), "clueName"));
	}

	@Test(timeout = 120000)
	public void topicOpensItsEntriesShowsEveryRowAndBackReturnsToTheTopic() throws Exception {
		toLevelList();
		press(RIGHT);
		at("SkillManager");
		press(DOWN);
		press(DOWN);
		press(DOWN); // row 3: five entries
		press(FIRE);
		at("SkillScreen");
		Object entries = get(call(view(), "getScreen"), "skillList");
		assertEquals(5, call(entries, "getSize"));
		for (int row = 0; row < 5; row++) {
			assertEquals(row, call(entries, "getSelectedIndex"));
			paintScreen();
			// Down on the last of the five rows goes back to row 0.
			press(DOWN);
		}
		assertEquals(0, call(entries, "getSelectedIndex")); // wrapped to the top
		press(SOFT_LEFT);
		at("SkillManager");
		Object topics = call(view(), "getScreen");
		// Back returns to the topic that was open, both on the screen and in its list.
		assertEquals(3, get(topics, "selectedIndex"));
		assertEquals(3, call(get(topics, "topicList"), "getSelectedIndex"));
		press(SOFT_RIGHT); // opens the same topic again
		at("SkillScreen");
		assertEquals(5, call(get(call(view(), "getScreen"), "skillList"), "getSize"));
		press(SOFT_LEFT);
		at("SkillManager");
		press(LEFT); // the topics' Left leads to the level list
		at("PlayScreen");
	}
}
