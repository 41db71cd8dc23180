package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Playing a level: level list, story page, units, monsters, win or loss, the quit prompt. */
public class LevelTest {
	@After
	public void tearDown() {
		stop();
	}

	@Test(timeout = 120000)
	public void winsLevelOneAndSavesTheResult() throws Exception {
		Object data = toLevelList(false);
		Object level = startLevel();
		set(view(), "score", 100000);
		placeUnit(); // a machine gun in slot 4, where the grid cursor starts
		// The slot holds the unit type, 1 for the first unit in the list; -1 marks an empty slot.
		assertEquals(1, ((int[]) get(view(), "slots"))[4]);
		spawnWithoutDelay();
		await("the win", () -> get(level, "state").equals(1));

		press(FIRE); // any key saves and goes back to the level list
		await("the level list", () -> "PlayScreen".equals(screen()));
		call(get(view(), "profile"), "loadRecord", 2);
		assertEquals("level 2 unlocked", 2, get(data, "levelsUnlocked"));
		assertEquals(new Vector<>(Arrays.asList("神秘机站1", "一号机站1", "任务地图1", "僵尸猴子2")), get(data, "clues"));
		// A first win gives the same 2400 as clue points and as power points, which are saved as
		// kills.
		assertEquals("clue points", 2400, get(data, "cluePoints"));
		assertEquals("power points", 2400, get(data, "kills"));
		assertEquals(0, get(data, "lives")); // the purchase flag is not touched
		// The level list now has two rows, one for each unlocked level.
		assertEquals(2, call(get(call(view(), "getScreen"), "pathView"), "getSize"));
	}

	@Test(timeout = 90000)
	public void aMonsterKillsTheUnitItRunsIntoAndScoreZeroLoses() throws Exception {
		Object data = toLevelList(false);
		Object level = startLevel();
		scrolled();
		// The one-element array lets the lambda hand back the monster it found.
		Object[] first = new Object[1];
		waitFor("the first monster", 10000, () -> (first[0] = firstMonster()) != null);
		int lane = (Integer) get(first[0], "layer");
		placeUnit(TO_LANE[lane]);
		// Each lane has three slots, so 1 + 3 * lane is that lane's middle slot, where TO_LANE
		// leads.
		Object unit = ((Object[]) get(view(), "items"))[1 + 3 * lane];
		set(unit, "attack", 0); // its shots do no harm, so the monster walks into it
		set(view(), "score", 20); // which costs 20 times the monster's class (1)
		await("the loss", () -> get(level, "state").equals(2));
		// The loss comes when the score reaches exactly 0.
		assertEquals(0, get(view(), "score"));
		// A unit that dies shows its die sprite.
		assertSame("the unit dies", get(unit, "dieSprite"), get(unit, "animation"));

		press(FIRE);
		await("the level list", () -> "PlayScreen".equals(screen()));
		call(get(view(), "profile"), "loadRecord", 2);
		assertEquals("nothing unlocked", 1, get(data, "levelsUnlocked"));
		assertEquals(0, ((Vector<?>) get(data, "clues")).size());
	}

	@Test(timeout = 90000)
	public void spawnsFromTheWaveListAndAShotMonsterDies() throws Exception {
		toLevelList(false);
		Object level = startLevel();
		Vector<?> pending = (Vector<?>) get(cls("unnamed.GameView"), "spawnQueue");
		// The queue is copied because spawning removes entries from the live queue.
		Vector<Object> waves = new Vector<Object>(pending); // {class, tier, lane, delay} each
		assertEquals(waves.size(), get(level, "enemyCount"));
		scrolled();
		Object[] first = new Object[1];
		waitFor("the first monster", 10000, () -> (first[0] = firstMonster()) != null);
		Object monster = first[0];
		Vector<Object> taken = new Vector<Object>(waves);
		taken.removeAll(pending); // arrays compare by identity
		assertEquals(1, taken.size());
		int lane = (Integer) get(monster, "layer");
		// Only class, tier and lane are compared; the fourth field is the delay.
		assertArrayEquals(Arrays.copyOf((int[]) taken.get(0), 3),
				new int[] {(Integer) get(monster, "monsterType"), (Integer) get(monster, "tier"), lane});
		assertEquals("a spawn is no kill", waves.size(), get(level, "enemyCount"));

		int slot = 1 + 3 * lane;
		set(view(), "score", 100); // a unit costs 100, and the score must stay above 0
		press(SOFT_LEFT);
		await("the slot grid", () -> "GameScreen".equals(screen()));
		for (int key : TO_LANE[lane]) {
			press(key);
		}
		press(FIRE);
		await("the unit list", () -> "UnitPlacementScreen".equals(screen()));
		press(FIRE);
		// With 100 the unit would bring the score to 0, so the list refuses it (state 2) and
		// nothing is spent.
		assertEquals("refused", 2, get(call(view(), "getScreen"), "state"));
		// The refusal closes by itself, which leaves no screen over the level.
		await("the refusal to close", () -> screen() == null);
		assertEquals(100, get(view(), "score"));
		assertEquals(-1, ((int[]) get(view(), "slots"))[slot]);
		set(view(), "score", 600);
		placeUnit(TO_LANE[lane]);
		// The unit cost 100: 600 - 100 = 500.
		assertEquals(500, get(view(), "score"));
		assertEquals(1, ((int[]) get(view(), "slots"))[slot]);

		Object unit = ((Object[]) get(view(), "items"))[slot];
		set(unit, "powered", true); // powered 10 s ago, past the 2 s it lasts: its next hit ends it
		set(get(unit, "statusTimer"), "startTime", System.currentTimeMillis() - 10000);
		Callable<Object> firstShot = () -> {
			Vector<?>[] pools = (Vector<?>[]) get(cls("unnamed.Projectile"), "bulletPools");
			// The pools do not exist before the first shot, and each lane has its own.
			return pools == null || pools[lane].isEmpty() ? null : pools[lane].elementAt(0);
		};
		waitFor("a shot", 15000, () -> firstShot.call() != null);
		Object shot = firstShot.call();
		long start = System.currentTimeMillis();
		int x = (Integer) get(shot, "posX");
		// The shot is measured over about 700 ms. At most 60 px a second plus 5 px of slack, that
		// allows up to 47 px.
		Thread.sleep(700);
		int moved = (Integer) get(shot, "posX") - x;
		long took = System.currentTimeMillis() - start;
		// The field named selected is false while the shot is still flying.
		assertFalse("still flying", (Boolean) get(shot, "selected"));
		// 60 px a second of game time, which runs at most as fast as the clock
		assertTrue(moved + " px in " + took + " ms", moved > 0 && moved <= 60 * took / 1000 + 5);

		int hp = (Integer) get(monster, "hitPoints");
		waitFor("a shot", 15000, () -> (Integer) get(monster, "hitPoints") < hp);
		assertEquals("the hit ended the powered state", false, get(unit, "powered"));
		Vector<?> monsters = ((Vector<?>[]) get(cls("unnamed.Monster"), "monstersByLayer"))[lane];
		waitFor("its death", 15000, () -> !monsters.contains(monster));
		// A monster that reaches the left edge is not counted as shot down.
		assertTrue("shot down before the left edge", (Integer) get(monster, "posX") > 0);
		assertEquals("not by running into the unit", 1, ((int[]) get(view(), "slots"))[slot]);
		assertTrue((Integer) get(level, "enemyCount") < waves.size());
	}

	@Test(timeout = 90000)
	public void quitPromptResumesOrSavesAndLeaves() throws Exception {
		Object data = toLevelList(false);
		startLevel();
		scrolled();
		press(SOFT_RIGHT);
		await("the quit prompt", () -> dialog() != null);
		// itemUsed holds the level still while the prompt is open.
		assertEquals(true, get(view(), "itemUsed")); // the level waits under the prompt
		press(SOFT_RIGHT);
		await("the level again", () -> dialog() == null);
		assertEquals(false, get(view(), "itemUsed"));
		assertEquals(true, get(view(), "sessionActive"));

		set(data, "achievementPoints", 7); // only a save writes this to the slot record
		press(SOFT_RIGHT);
		await("the quit prompt", () -> dialog() != null);
		press(SOFT_LEFT);
		waitForTitle();
		assertEquals(false, get(view(), "sessionActive"));
		assertNull(get(view(), "session"));
		set(data, "achievementPoints", 0);
		call(get(view(), "profile"), "loadRecord", 2);
		assertEquals(7, get(data, "achievementPoints"));
	}

	/** Sprites: a 16-colour run-length slot, and one larger than the 64 by 64 decode buffer. */
	@Test(timeout = 60000)
	public void decodesRunLengthSpritesOfAnySize() throws Exception {
		start(true); // a device for the images
		FrameSet sprite = new FrameSet();
		sprite.load("rle16"); // test data: slot 0 is 4x1, slot 1 80x60
		Image image = Image.createImage(80, 60);
		sprite.paintSlot(image.getGraphics(), 0, 0, 0, 0);
		int[] pixels = new int[4];
		image.getRGB(pixels, 0, 4, 0, 0, 4, 1);
		// The first two pixels use one colour and the next two another.
		assertArrayEquals(new int[] {0xFF111111, 0xFF111111, 0xFF222222, 0xFF222222}, pixels);
		sprite.paintSlot(image.getGraphics(), 1, 0, 0, 0);
		// The bottom-right pixel of the 80x60 slot is drawn, even though it lies outside the 64 by
		// 64 buffer.
		image.getRGB(pixels, 0, 1, 79, 59, 1, 1);
		assertEquals(0xFF333333, pixels[0]);
	}

	/** The HUD: the wave marker is centred on its bar, and a unit's stun gauge leaves the clip whole. */
	@Test(timeout = 60000)
	public void hudGaugesSitOnTheirBarsAndLeaveTheClipWhole() throws Exception {
		start(true);
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		HudRenderer.drawArrowGauge(g, 0, 10); // the marker (8x12) at the end of the bar (100x8 at 5, 20): x 100, y 18
		int[] drawn = new int[1], marker = new int[1];
		// The marker's row 11 lands at y 18 + 11 = 29, and its column 1 at x 100 + 1 = 101.
		image.getRGB(drawn, 0, 1, 101, 29, 1, 1); // below the bar, in the marker's bottom row
		Image.createImage("/res/arrow_3.png").getRGB(marker, 0, 1, 1, 11, 1, 1);
		assertEquals(marker[0], drawn[0]);
		HudRenderer.drawBarGauge(g, 1, 2, 10, 100);
		// After the gauge the clip must still cover the whole 240x320 image.
		assertEquals(240, g.getClipWidth());
		assertEquals(320, g.getClipHeight());
	}

	// ---- helpers, also used by MusicTest

	/** Grid keys from slot 4, where the cursor starts, to the middle slot of lane 0 to 3. */
	private static final int[][] TO_LANE = {{UP}, {}, {DOWN}, {DOWN, DOWN}};

	/**
	 * Waits for the condition and then for the end of the frame that made it true: a screen is
	 * set before its enter() loads it, in the same frame, and a key pressed during that frame is
	 * lost. GameView.frameTimer restarts at the end of every frame.
	 */
	static void await(String what, Callable<Boolean> done) throws Exception {
		waitFor(what, 60000, done);
		// Only a frame timer restarted after this moment shows that the frame which made the
		// condition true has ended.
		long seen = System.currentTimeMillis();
		Object frame = get(cls("unnamed.GameView"), "frameTimer");
		waitFor("the frame to end", 10000, () -> (Long) call(frame, "getStartTime") > seen);
	}

	static void waitForTitle() throws Exception {
		await("the title menu", () -> dialog() == null && "TitleScreen".equals(screen()));
	}

	/** A save slot made as ArchiveScreen makes one (help off), then Start opens the level list. */
	static Object toLevelList() throws Exception {
		Object data = newSlot(0, "T");
		saveSlot(0);
		press(FIRE);
		await("the level list", () -> "PlayScreen".equals(screen()));
		return data;
	}

	static Object toLevelList(boolean music) throws Exception {
		toTitle(true, music);
		// The music answer decides whether the level loads any tunes.
		return toLevelList();
	}

	/** Fire on the first level opens its story page, Fire again starts it. */
	static Object startLevel() throws Exception {
		press(FIRE);
		await("the story page", () -> get(call(view(), "getScreen"), "storyMode").equals(true));
		press(FIRE);
		// The level runs with no screen set, while sessionActive is true.
		await("the level", () -> screen() == null && get(view(), "sessionActive").equals(true));
		return get(view(), "session");
	}

	/** The level takes keys once its intro scroll has ended. */
	static void scrolled() throws Exception {
		Object level = get(view(), "session");
		waitFor("the intro scroll", 20000, () -> !(Boolean) call(level, "isScrollBlocked"));
	}

	/** Left soft, the grid keys given, Fire on that slot, Fire on the first unit, left soft back. */
	static void placeUnit(int... gridKeys) throws Exception {
		scrolled();
		press(SOFT_LEFT);
		await("the slot grid", () -> "GameScreen".equals(screen()));
		for (int key : gridKeys) {
			press(key);
		}
		press(FIRE);
		await("the unit list", () -> "UnitPlacementScreen".equals(screen()));
		press(FIRE);
		await("the slot grid", () -> "GameScreen".equals(screen()));
		press(SOFT_LEFT);
		await("the level", () -> screen() == null);
	}

	/** Keeps a test short: the waves come one a frame instead of seconds apart. */
	static void spawnWithoutDelay() throws Exception {
		// Index 3 of each wave is its delay.
		for (Object effect : (Vector<?>) get(cls("unnamed.GameView"), "spawnQueue")) {
			((int[]) effect)[3] = 0;
		}
	}

	private static Object firstMonster() throws Exception {
		Vector<?>[] lanes = (Vector<?>[]) get(cls("unnamed.Monster"), "monstersByLayer");
		// monstersByLayer is null until a level builds it.
		for (int i = 0; lanes != null && i < lanes.length; i++) {
			if (lanes[i].size() > 0) {
				return lanes[i].elementAt(0);
			}
		}
		return null;
	}
}
