package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Phone.*;
import static unnamed.SaveSlotTest.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The SMS purchase screen (16) with the billing stand-in, from its three openings. */
public class SmsOrderTest {
	@After
	public void tearDown() throws Exception {
		// Lets a screen's enter finish before the MIDlet quits.
		Thread.sleep(500); // lets a screen's enter finish before the MIDlet quits
		stop();
		Connection.allowSends(false);
		Connection.sent.clear();
	}

	/** The text the purchase screen shows now. */
	static String smsText() throws Exception {
		Object screen = current();
		// Off the purchase screen this gives an empty string, so the waits below just poll until
		// the wanted text shows.
		Object text = screen == null || !"SmsOrderScreen".equals(screen()) ? null : get(screen, "hintText");
		StringBuilder b = new StringBuilder();
		for (Object part : text == null ? new Vector<Object>() : (Vector<?>) get(text, "segments")) {
			// A segment with no label adds nothing.
			b.append(get(part, "label") == null ? "" : get(part, "label"));
		}
		return b.toString();
	}

	/** Confirms every message of the open order until the screen returns to its opener. */
	static void buyAll() throws Exception {
		Object sms = current();
		while (current() == sms) {
			// Waits while the state is 2, the send under way, unless the screen has already
			// closed.
			waitFor("the send to end", 10000, () -> current() != sms || !get(sms, "state").equals(2));
			// Read before Fire, so the next wait ends on the first change of state and each press
			// moves the order on by one step.
			Object state = get(sms, "state");
			if (current() == sms) {
				key(FIRE, "the order to go on", () -> current() != sms || !get(sms, "state").equals(state));
			}
		}
	}

	/** From the title of a fresh store: the archives, a new slot (the gift pack offer opens), selected after Back. */
	static void newSlotOffer() throws Exception {
		toTitle(true, false);
		key(FIRE, "the archives", () -> "ArchiveScreen".equals(screen()));
		closeHint();
		createSlot("Ann");
		waitFor("the fee text", 5000, () -> smsText().contains("6\u6761\u77ed\u4fe1") && smsText().contains("placeholder"));
	}

	@Test(timeout = 120000)
	public void aRefusedSendLeavesTheSlotUnpaidAndTheLevelLockShut() throws Exception {
		newSlotOffer();
		key(FIRE, "the refusal", () -> smsText().contains("\u53d1\u9001\u4fe1\u606f\u5931\u8d25"));
		key(SOFT_RIGHT, "the archives", () -> "ArchiveScreen".equals(screen()));
		// No life was granted: the refused order left the slot unpaid.
		assertEquals(0, get(data(), "lives"));
		set(data(), "levelsUnlocked", 2); // the slot has won its first level
		call(profile(), "saveRecord", 2);
		key(FIRE, "the level list", () -> "PlayScreen".equals(screen()));
		closeHint();
		// Done twice to show a refusal leaves nothing behind: the same offer opens again and is
		// refused again.
		for (int i = 0; i < 2; i++) {
			key(DOWN, "the second level", () -> get(current(), "chapterIndex").equals(1));
			key(FIRE, "the full version offer", () -> smsText().contains("4\u6761\u77ed\u4fe1"));
			key(FIRE, "the refusal", () -> smsText().contains("\u53d1\u9001\u4fe1\u606f\u5931\u8d25"));
			key(SOFT_RIGHT, "the level list", () -> "PlayScreen".equals(screen()));
			assertEquals(0, get(data(), "lives"));
		}
		// Refused sends are never recorded.
		assertEquals(0, Connection.sent.size());
	}

	@Test(timeout = 180000)
	public void allowedSendsDeliverEachReward() throws Exception {
		Connection.allowSends(true);
		newSlotOffer();
		buyAll(); // gift pack: 6 messages
		assertEquals("ArchiveScreen", screen());
		assertEquals(6, Connection.sent.size());
		assertEquals(1, get(data(), "lives"));
		key(FIRE, "the level list", () -> "PlayScreen".equals(screen()));
		closeHint();
		assertEquals(10000, get(cls("unnamed.GameView"), "powerPoints")); // as loaded from the slot's record

		key(FIRE, "the story", () -> get(current(), "storyMode").equals(true));
		key(FIRE, "the level", () -> get(view(), "sessionActive").equals(true));
		closeHint();
		key(SOFT_LEFT, "the unit grid", () -> "GameScreen".equals(screen()));
		closeHint();
		key(SOFT_RIGHT, "the finish offer", () -> smsText().contains("2\u6761\u77ed\u4fe1"));
		// Taken before buying, so the win can be checked on this session after the purchase screen
		// closes.
		Object level = get(view(), "session");
		buyAll(); // finish the level: 2 messages
		waitFor("the win", 10000, () -> get(level, "state").equals(1));
		// 6 from the gift pack plus 2 for finishing the level.
		assertEquals(8, Connection.sent.size());
		key(FIRE, "the level list", () -> "PlayScreen".equals(screen()));
		closeHint();

		set(data(), "lives", 0); // a phone that has not bought the full version
		key(DOWN, "the second level", () -> get(current(), "chapterIndex").equals(1));
		key(FIRE, "the full version offer", () -> smsText().contains("4\u6761\u77ed\u4fe1"));
		buyAll(); // full version: 4 messages
		assertEquals("PlayScreen", screen());
		// 8 so far plus 4 for the full version.
		assertEquals(12, Connection.sent.size());
		assertEquals(1, get(data(), "lives"));
		key(DOWN, "the second level", () -> get(current(), "chapterIndex").equals(1));
		key(FIRE, "its story", () -> get(current(), "storyMode").equals(true));
	}

	@Test
	public void chargeCodesRefuseABadIdOrAnOddFee() {
		// Each row differs from {"580","002","01","102","4"} in one place: a shorter first id, a
		// non-digit, a one-digit third id, a longer fourth id, or a fee of 3 or 100.
		String[][] bad = { { "58", "002", "01", "102", "4" }, { "580", "0x2", "01", "102", "4" },
				{ "580", "002", "1", "102", "4" }, { "580", "002", "01", "1020", "4" },
				{ "580", "002", "01", "102", "3" }, { "580", "002", "01", "102", "100" } };
		for (String[] a : bad) {
			try {
				ChargeCodes.createPayInfo(a[0], a[1], a[2], a[3], a[4]);
				fail(String.join(",", a));
			} catch (IllegalArgumentException expected) {
				assertTrue(expected.getMessage().startsWith("\u65e0\u6548"));
			}
		}
	}
}
