package unnamed;

import static org.junit.Assert.*;
import static unnamed.ClueTopicTest.*;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Skills (11, 13), a unit's detail in a level (8), achievements (12), ranking (3) and about (17). */
public class UpgradeRankTest {
	@After
	public void tearDown() {
		stop();
	}

	/** Slot 0 with these power points and the first skill achievement already held, at the skill list. */
	static void toSkills(int points) throws Exception {
		toTitle(true, false);
		Object data = newSlot(0, "A");
		set(data, "kills", points);
		((String[]) get(data, "achievementNames"))[14] = "x";
		// Saved before Fire, so the level list loads these points as power points (700 in both
		// below) along with the held achievement.
		saveSlot(0);
		press(FIRE);
		at("PlayScreen");
		// Two Lefts lead from the level list through the achievements to the skills.
		press(LEFT);
		at("AchievementScreen");
		press(LEFT);
		at("SkillScreen2");
	}

	static int[][] skills() throws Exception {
		return (int[][]) get(cls("unnamed.GameView"), "levelData");
	}

	@Test(timeout = 120000)
	public void buyingASkillLevelSpendsPointsAndSavesIt() throws Exception {
		toSkills(1200);
		press(DOWN); // second category: rows 2 and 3
		press(FIRE);
		at("SkillUpgradeScreen");
		press(RIGHT); // its second skill, row 3
		press(FIRE);
		// The starting 1200 less this skill's price of 500.
		assertEquals(700, get(cls("unnamed.GameView"), "powerPoints"));
		assertEquals(1, skills()[3][0]);
		assertEquals(10, skills()[3][1]); // the effect play reads
		press(FIRE); // closes the message
		at("SkillScreen2");
		// Back on the list, the second category is still selected.
		assertEquals(1, get(call(view(), "getScreen"), "selectedIndex"));
		Object profile = get(view(), "profile");
		call(profile, "loadRecord", 2); // what the slot's record holds
		assertEquals(700, get(call(profile, "getData"), "kills"));
		assertEquals(1, ((int[][]) get(call(profile, "getData"), "counters"))[3][0]);
	}

	@Test(timeout = 120000)
	public void aSkillIsRefusedWhenPointsAreShort() throws Exception {
		// Below the price of the first skill, so nothing may be spent.
		toSkills(499);
		press(FIRE);
		at("SkillUpgradeScreen");
		press(FIRE);
		Object upgrade = call(view(), "getScreen");
		assertNotNull(get(upgrade, "message"));
		assertEquals(false, get(upgrade, "upgraded"));
		assertEquals(499, get(cls("unnamed.GameView"), "powerPoints"));
		assertEquals(0, skills()[0][0]);
		press(SOFT_RIGHT);
		at("SkillScreen2");
	}

	/** Level 1 started from the level list, a machine gunner placed in slot 4 and its detail opened. */
	static Object toUnitDetail() throws Exception {
		toLevelList();
		press(FIRE); // the level's story
		press(FIRE); // starts it
		waitFor("the level's opening scroll", 20000, () -> screen() == null && (Boolean) get(view(), "sessionActive")
				&& !(Boolean) call(get(view(), "session"), "isScrollBlocked"));
		press(SOFT_LEFT);
		at("GameScreen");
		press(FIRE); // empty slot 4
		at("UnitPlacementScreen");
		press(FIRE); // machine gunner, 100
		at("GameScreen");
		// The placed unit is paid out of the level's score.
		assertEquals(500, get(view(), "score"));
		press(FIRE);
		at("MapScreen");
		// The unit now standing in slot 4.
		return ((Object[]) get(view(), "items"))[4];
	}

	@Test(timeout = 120000)
	public void aUnitUpgradesOncePerStepForScoreAndRefusesWhenShortOrAtLevel4() throws Exception {
		Object unit = toUnitDetail();
		press(DOWN); // upgrade: previews level 2
		assertEquals(2, get(unit, "tier"));
		press(DOWN); // off it: the preview is undone
		assertEquals(1, get(unit, "tier"));
		// Back at tier 1, the attack shows no leftover preview bonus.
		assertEquals(12, get(unit, "attack"));
		press(UP);
		press(FIRE);
		assertEquals(2, get(unit, "tier"));
		assertEquals(16, get(unit, "attack"));
		// 500 less the 300 that level 2 costs.
		assertEquals(200, get(view(), "score"));
		assertEquals("升级成功！！", get(call(view(), "getScreen"), "message"));
		press(FIRE); // closes the message: back to the slot grid
		upgradeFromGrid(); // level 3 costs 600: refused
		assertEquals("能量不足,无法升级！！", get(call(view(), "getScreen"), "message"));
		press(FIRE); // leaving undoes the preview
		waitFor("the level", 5000, () -> screen() == null);
		assertEquals(2, get(unit, "tier"));
		assertEquals(16, get(unit, "attack"));
		assertEquals(200, get(view(), "score"));

		set(unit, "tier", 3);
		set(view(), "score", 5000);
		String[] notes = (String[]) get(call(get(view(), "profile"), "getData"), "achievementNames");
		notes[8] = "战术高手"; // held: with every unit at level 4 the upgrade also grants 战术大师
		// Reopens the slot grid for the next upgrade.
		press(SOFT_LEFT);
		upgradeFromGrid(); // level 4 costs 1200
		assertEquals("升级成功！！", get(call(view(), "getScreen"), "message"));
		assertEquals(4, get(unit, "tier"));
		// 5000 less the 1200 that level 4 costs.
		assertEquals(3800, get(view(), "score"));
		assertEquals("战术大师", notes[9]);
		press(FIRE);
		upgradeFromGrid();
		assertEquals("已达到满级,无法再升级！！", get(call(view(), "getScreen"), "message"));
		assertEquals(4, get(unit, "tier"));
		assertEquals(3800, get(view(), "score"));
		set(view(), "score", 100); // short of the top price as well: still the max-level message
		press(FIRE);
		waitFor("the level", 5000, () -> screen() == null);
		press(SOFT_LEFT);
		upgradeFromGrid();
		assertEquals("已达到满级,无法再升级！！", get(call(view(), "getScreen"), "message"));
	}

	/** From the slot grid: Fire on slot 4's unit, Down to its upgrade entry, Fire to upgrade. */
	private static void upgradeFromGrid() throws Exception {
		at("GameScreen");
		press(FIRE);
		at("MapScreen");
		press(DOWN);
		press(FIRE);
	}

	@Test(timeout = 120000)
	public void aUnitsMoveSwapsItIntoTheChosenSlot() throws Exception {
		Object unit = toUnitDetail();
		press(FIRE); // first entry: move
		at("GameScreen");
		press(RIGHT); // slot 5
		press(FIRE);
		waitFor("the level", 5000, () -> screen() == null);
		assertSame(unit, ((Object[]) get(view(), "items"))[5]);
		assertNull(((Object[]) get(view(), "items"))[4]);
		assertEquals(5, get(unit, "slot"));
		// -1 marks slot 4 as empty in the slot table.
		assertEquals(-1, ((int[]) get(view(), "slots"))[4]);
	}

	@Test(timeout = 120000)
	public void anAchievementOpensItsDetail() throws Exception {
		toTitle(true, false);
		Object data = newSlot(0, "A");
		((String[]) get(data, "achievementNames"))[1] = "僵尸屠夫";
		saveSlot(0);
		press(FIRE);
		at("PlayScreen");
		press(LEFT);
		at("AchievementScreen");
		Object screen = call(view(), "getScreen");
		// Only index 1 has a name, so one achievement is unlocked.
		assertEquals(1, get(screen, "unlockedCount"));
		press(DOWN);
		press(FIRE);
		assertEquals(1, get(screen, "state"));
		// One Down moved the list to its second entry.
		assertEquals(1, call(get(screen, "list"), "getSelectedIndex"));
		assertNotNull(get(screen, "tooltip"));
		// Draws the detail, so its painting runs at least once.
		paintScreen();
		press(SOFT_RIGHT); // back to the list
		assertEquals(0, get(screen, "state"));
		press(SOFT_RIGHT);
		at("PlayScreen");
	}

	@Test(timeout = 120000)
	public void rankingShowsEachSlotsNameWithItsScoreAndAboutReturnsToTheTitle() throws Exception {
		toTitle(true, false);
		Object data = newSlot(0, "Low");
		set(data, "achievementPoints", 100);
		saveSlot(0);
		data = newSlot(1, "High");
		set(data, "achievementPoints", 500);
		set(data, "cluePoints", 200);
		saveSlot(1);
		// Two Downs reach the third title button, the ranking.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		at("RankingScreen");
		waitFor("the ranking hint", 5000, () -> dialog() != null);
		press(FIRE); // closes it
		Object screen = call(view(), "getScreen");
		Vector rows = (Vector) get(get(screen, "rankList"), "items");
		// High comes first on its 500 achievement points against Low's 100.
		assertEquals("High", get(rows.elementAt(0), "label"));
		assertEquals("Low", get(rows.elementAt(1), "label"));
		assertArrayEquals(new int[] {500, 200, 100, 0}, (int[]) get(screen, "rankScores"));
		press(DOWN);
		press(FIRE); // the second row's detail
		assertEquals(1, get(screen, "detailState"));
		paintScreen();
		press(SOFT_RIGHT);
		waitFor("the title", 5000, () -> "TitleScreen".equals(screen()) && get(cls("unnamed.TitleScreen"), "logoFinished").equals(false));
		for (int i = 0; i < 4; i++) {
			press(DOWN); // to About
		}
		press(FIRE);
		at("AboutScreen");
		paintScreen();
		press(FIRE);
		Thread.sleep(300);
		waitFor("the title menu, with no splash again", 5000, () -> "TitleScreen".equals(screen())
				&& get(cls("unnamed.TitleScreen"), "logoFinished").equals(false));
		press(DOWN);
		// One Down lands on index 1, so the menu starts again from its first button and takes
		// keys.
		assertEquals(1, get(call(view(), "getScreen"), "selectedIndex"));
	}
}
