/*
 * Drives the village scene through simulated key presses on the shared canvas, and checks results
 * by reading scene fields reflectively and the game's static state. Helper methods reach the
 * village from the title through New Game, the battle, the pause menu and Continue, and then walk
 * to hotspots and clear dialogs. The tests cover villager talk, the potion shop, stat points,
 * skill experience, weapon merging, leaving, and story dialogs. All tests share one running game,
 * so hero gold, stats, inventory and the open scene carry over from one test to the next.
 */
package unnamed;

import java.lang.reflect.Field;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Name order makes the tests run t01 to t14; t13 relies on the help screen that t12 leaves open,
 * and runs t12 itself when that screen is absent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VillageTest extends GameTestBase {

	/**
	 * The value is unboxed, so the named scene field must hold a boolean.
	 */
	static boolean on(String flag) {
		return (Boolean) field(scene(), flag);
	}

	static int num(String field) {
		return intField(scene(), field);
	}

	static Hero hero() {
		return BattleScreen.getActivePlayer();
	}

	/** Waits for a scene and closes its "press any key" screen. */
	static void enter(Class<? extends Scene> c) {
		// The loading wait lasts at most 5000 ms and ends as soon as the scene is loaded or its
		// overlay is up.
		waitScene(c);
		waitFor("the loading screen", () -> loaded() || overlay(), 5000);
		// SELECT is sent only while the overlay shows, so an already loaded scene gets no extra
		// key press.
		if (overlay()) {
			press(SELECT);
		}
	}

	/** New Game from the title; holding 2 speeds the story scroller up. */
	static void toBattle() {
		toTitle();
		press(SELECT);
		enter(VillageScene.class);
		// Presses UP again every 3 ticks until the battle scene replaces the village scroller,
		// then releases it once.
		while (!(scene() instanceof BattleScreen)) {
			canvas.keyPressed(UP);
			ticks(3);
		}
		canvas.keyReleased(UP);
		enter(BattleScreen.class);
	}

	/** The village from the start: New Game, the battle's menu saves to the title, Continue, the level map's area 0. */
	static void toVillage() {
		// When the village is already loaded, panels are closed with up to 8 SOFT_RIGHT presses
		// instead of restarting from the title.
		if (scene() instanceof VillageScene2 && loaded()) {
			for (int i = 0; i < 8 && on("inPanel"); i++) {
				press(SOFT_RIGHT);
			}
			return;
		}
		toBattle();
		press(SOFT_RIGHT);
		enter(WukongPauseMenu.class);
		press(STAR, DOWN, DOWN, SELECT, SELECT);
		enter(TitleScene.class);
		press(SELECT, SELECT);
		enter(LevelMapScreen.class);
		press(SELECT, SELECT);
		enter(VillageScene2.class);
	}

	/** Holds left or right until the player stands in the hotspot. */
	static void walkTo(int spot) {
		// Returns at once if the player is already hovering that hotspot.
		if (on("hotspotHovered") && num("selectedHotspot") == spot) {
			return;
		}
		int[] h = ((int[][]) field(scene(), "hotspots"))[spot];
		// Compares the hotspot's centre minus 10 with the player's screen x. For example, h[0]=100
		// and h[2]=40 give 110; with playerX 300 and scrollX 240 the screen x is 60, so RIGHT is
		// held.
		int key = h[0] - 10 + h[2] / 2 > num("playerX") - num("scrollX") ? RIGHT : LEFT;
		canvas.keyPressed(key);
		waitFor("hotspot " + spot, () -> on("hotspotHovered") && num("selectedHotspot") == spot, 20000);
		// The key is released only after the hover check passes, which takes at most 20 s;
		// ticks(2) then lets the scene settle.
		canvas.keyReleased(key);
		ticks(2);
	}

	/** Presses 5 until the dialog box is done. */
	static void talkThrough() {
		// At most 20 presses; the assertion fails if the dialog is still open after them.
		for (int i = 0; i < 20 && on("showingDialog"); i++) {
			press(SELECT);
		}
		assertFalse(on("showingDialog"));
	}

	static void toLevelMap() {
		if (scene() instanceof LevelMapScreen) {
			return;
		}
		toVillage();
		canvas.keyPressed(RIGHT);
		// Holds RIGHT for up to 30 s until the exit prompt appears at the map's right end.
		waitFor("the exit prompt", () -> on("showingTextBox"), 30000);
		canvas.keyReleased(RIGHT);
		press(SELECT);
		enter(LevelMapScreen.class);
	}

	static byte[] record() throws Exception {
		// Passing false opens the store without creating it, so this throws if no save exists.
		javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("GoWest", false);
		byte[] r = rs.getRecord(1);
		rs.closeRecordStore();
		return r;
	}

	/** The last int of the save. */
	static int savedProgress() throws Exception {
		byte[] r = record();
		int n = r.length;
		// Big-endian int from the last four bytes; & 255 stops sign extension. Bytes 0,0,0,3 give
		// 3.
		return (r[n - 4] & 255) << 24 | (r[n - 3] & 255) << 16 | (r[n - 2] & 255) << 8 | r[n - 1] & 255;
	}

	static String shownText() {
		return String.join(" ", (String[]) field(canvas.renderer, "lines"));
	}

	static int potions(int i) {
		// Any negative count reads as zero, so the before and after counts compare as plain
		// quantities.
		return Math.max(0, hero().inventory.getCount(i));
	}

	/** The saved record's ints: five config ints, then the hero's stats (gold at 10). */
	static int[] savedInts() throws Exception {
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record()));
		int[] v = new int[5 + Hero.getStats().length];
		for (int i = 0; i < v.length; i++) {
			// readInt reads big-endian, so the fields are taken in order from the start of the
			// record.
			v[i] = in.readInt();
		}
		return v;
	}

	@Test
	public void t01_walkAndTalkToVillagers() {
		toVillage();
		// Seven hotspots before the story advances; t14 expects six once progress reaches 10.
		assertEquals(7, ((int[][]) field(scene(), "hotspots")).length);
		int x = num("playerX") - num("scrollX");
		hold(RIGHT, 4);
		assertTrue(num("playerX") - num("scrollX") > x);
		// Each pair is a hotspot index and a regex for its dialog; a character class accepts any
		// of several lines.
		String[][] lines = {{"0", "Villager line 1[012]\\."}, {"4", "Villager line 13\\."}, {"6", "Villager line 1[45]\\."}};
		for (String[] l : lines) {
			walkTo(Integer.parseInt(l[0]));
			press(SELECT);
			assertTrue(on("showingDialog"));
			assertTrue(shownText(), shownText().matches(l[1]));
			talkThrough();
			assertFalse(on("inPanel"));
		}
	}

	@Test
	public void t02_laoziSellsPotions() {
		toVillage();
		walkTo(5);
		// With 1000 gold, the first potion costs 100 (1000 to 900) and the second 150 (900 to
		// 750).
		Hero.setScore(1000);
		int p0 = potions(0), p1 = potions(1);
		press(SELECT);
		talkThrough();
		assertTrue(on("showingBottleShop"));
		press(SELECT, SELECT);
		assertEquals(p0 + 1, potions(0));
		assertEquals(900, Hero.getScore());
		// The next purchase waits until the bottle animation has finished.
		waitFor("the bottle", () -> !on("bottleFlying"), 5000);
		press(DOWN, SELECT, SELECT);
		assertEquals(p1 + 1, potions(1));
		assertEquals(750, Hero.getScore());
		press(SOFT_RIGHT);
		talkThrough();
		assertFalse(on("inPanel"));
	}

	@Test
	public void t03_laoziRefusesWithoutGold() {
		toVillage();
		walkTo(5);
		// 99 gold is below the 100 price, so the shop reports bottleResult 2 and nothing changes.
		Hero.setScore(99);
		int p0 = potions(0);
		press(SELECT);
		talkThrough();
		press(SELECT);
		assertEquals(2, num("bottleResult"));
		press(SELECT);
		assertFalse(on("bottleConfirming"));
		assertEquals(99, Hero.getScore());
		assertEquals(p0, potions(0));
		press(SOFT_RIGHT);
		talkThrough();
	}

	@Test
	public void t04_laoziRefusesATenthPotion() {
		toVillage();
		walkTo(5);
		Hero.setScore(1000);
		// Potion 0 is filled to 9, so buying one more gives bottleResult 1; potion 1 then gives 0,
		// and SOFT_RIGHT cancels it unbought.
		while (potions(0) < 9) {
			hero().inventory.addItem(0);
		}
		int p1 = potions(1);
		press(SELECT);
		talkThrough();
		press(SELECT);
		assertEquals(1, num("bottleResult"));
		press(SELECT);
		assertEquals(9, potions(0));
		assertEquals(1000, Hero.getScore());
		press(DOWN, SELECT);
		assertEquals(0, num("bottleResult"));
		press(SOFT_RIGHT);
		assertFalse(on("bottleConfirming"));
		assertEquals(p1, potions(1));
		assertEquals(1000, Hero.getScore());
		press(SOFT_RIGHT);
		talkThrough();
	}

	@Test
	public void t05_earthGodSpendsStatPoints() {
		toVillage();
		walkTo(3);
		Hero.setEnergy(3);
		int[] s = Hero.getStats().clone();
		press(SELECT);
		talkThrough();
		assertTrue(on("showingStatPanel"));
		// Three points allow three RIGHTs; the fourth is refused with energy at 0, and stats stay
		// unchanged until SELECT confirms.
		press(RIGHT, DOWN, RIGHT, DOWN, RIGHT, RIGHT);
		assertEquals(0, Hero.getEnergy());
		assertEquals(s[0], Hero.getStats()[0]);
		press(SELECT, SELECT);
		assertEquals(s[0] + 10, Hero.getStats()[0]);
		assertEquals(s[1] + 5, Hero.getStats()[1]);
		// The confirmed spend gives s[0] +10, s[1] +5 and s[3] +1, while s[2] is untouched.
		assertEquals(s[3] + 1, Hero.getStats()[3]);
		assertEquals(s[2], Hero.getStats()[2]);
		press(SOFT_RIGHT);
		talkThrough();
		assertFalse(on("inPanel"));
	}

	@Test
	public void t06_earthGodRefundsUnconfirmedPoints() {
		toVillage();
		walkTo(3);
		Hero.setEnergy(2);
		int hp = Hero.getStats()[0];
		press(SELECT);
		talkThrough();
		// Cancelling the confirmation with SOFT_RIGHT refunds the pending point and leaves the
		// stat unchanged.
		press(RIGHT, SELECT, SOFT_RIGHT);
		assertEquals(2, Hero.getEnergy());
		assertEquals(hp, Hero.getStats()[0]);
		press(RIGHT, SELECT, SELECT);
		assertEquals(hp + 10, Hero.getStats()[0]);
		waitFor("the stat effect", () -> !on("showingLevelUp"), 5000);
		press(RIGHT);
		assertEquals(0, Hero.getEnergy());
		// Closing the panel refunds a point that was spent but not confirmed, while the confirmed
		// +10 stays.
		press(SOFT_RIGHT);
		assertEquals(1, Hero.getEnergy());
		assertEquals(hp + 10, Hero.getStats()[0]);
		talkThrough();
		press(SELECT);
		talkThrough();
		// After reopening the panel, an unconfirmed point is again returned on close.
		press(RIGHT, SOFT_RIGHT);
		assertEquals(1, Hero.getEnergy());
		assertEquals(hp + 10, Hero.getStats()[0]);
		talkThrough();
	}

	@Test
	public void t07_guanyinTurnsGoldIntoSkillExp() {
		toVillage();
		walkTo(2);
		Hero.setScore(500);
		// Skill experience is zeroed first, so gold plus experience must total the 500 set above.
		Hero.getStats()[13] = 0;
		press(SELECT);
		talkThrough();
		assertTrue(on("showingUpgradePanel"));
		hold(SELECT, 15);
		int gold = Hero.getScore(), exp = Hero.getStats()[13];
		assertTrue("exp " + exp, exp > 10);
		assertEquals(500, gold + exp);
		// Three more ticks after release must leave gold unchanged, showing that conversion stops
		// with the key.
		ticks(3);
		assertEquals(gold, Hero.getScore());
		press(SOFT_RIGHT);
		talkThrough();
		assertFalse(on("inPanel"));
	}

	@Test
	public void t08_guanyinSkillListWrapsAndLocks() {
		toVillage();
		walkTo(2);
		int[] s = Hero.getStats();
		int level = s[8];
		// With s[8] at 1, slot 4 refuses gold; at 17 it takes gold into s[17]. UP from slot 0
		// wraps to 4 and DOWN wraps back to 0, whose spending goes to s[13].
		s[8] = 1;
		s[13] = s[17] = 0;
		Hero.setScore(500);
		press(SELECT);
		talkThrough();
		press(UP);
		assertEquals(4, num("selectedSlot"));
		hold(SELECT, 5);
		assertEquals(500, Hero.getScore());
		assertEquals(0, s[17]);
		s[8] = 17;
		hold(SELECT, 5);
		assertTrue(s[17] > 0);
		assertEquals(500, Hero.getScore() + s[17]);
		press(DOWN);
		assertEquals(0, num("selectedSlot"));
		hold(SELECT, 5);
		assertTrue(s[13] > 0);
		assertEquals(500, Hero.getScore() + s[17] + s[13]);
		// Restores the level so later tests see the hero's previous value.
		s[8] = level;
		press(SOFT_RIGHT);
		talkThrough();
	}

	@Test
	public void t09_dragonMergesTwoWeapons() {
		toVillage();
		walkTo(1);
		WeaponList bag = hero().weaponList;
		// The bag is reset to weapons 0 and 1, whose merge yields type 7 and uses all 800 gold.
		bag.weapons.removeAllElements();
		bag.addWeapon(new Weapon(0));
		bag.addWeapon(new Weapon(1));
		Hero.setScore(800);
		press(SELECT);
		talkThrough();
		assertTrue(on("showingMergePanel"));
		press(SELECT, SELECT, SELECT, SELECT);
		assertEquals(7, ((Weapon) field(scene(), "mergedItem")).typeId);
		press(SELECT);
		waitFor("the merge", () -> on("mergeDone") && !on("iconFlying"), 15000);
		assertEquals(0, Hero.getScore());
		assertEquals(7, hero().equipment.typeId);
		assertEquals(0, bag.weapons.size());
		press(SELECT);
		talkThrough();
		// Once the dialog closes, the equipped merged weapon is the bag's only entry.
		assertEquals(1, bag.weapons.size());
		assertSame(hero().equipment, bag.getWeapon(0));
		assertFalse(on("inPanel"));
	}

	@Test
	public void t10_dragonRefusesWithoutGold() {
		toVillage();
		walkTo(1);
		WeaponList bag = hero().weaponList;
		bag.weapons.removeAllElements();
		bag.addWeapon(new Weapon(7));
		bag.addWeapon(new Weapon(8));
		Weapon equipped = hero().equipment;
		// Merging 7 and 8 gives a tier 3 item; 1799 gold is too little, so gold, both weapons and
		// the equipment are unchanged.
		Hero.setScore(1799);
		press(SELECT);
		talkThrough();
		press(SELECT, SELECT, SELECT, SELECT);
		assertEquals(3, ((Weapon) field(scene(), "mergedItem")).tier);
		press(SELECT);
		assertTrue(on("insufficientFunds"));
		ticks(10);
		assertEquals(1799, Hero.getScore());
		assertEquals(2, bag.weapons.size());
		assertEquals(1, bag.getWeapon(0).level);
		assertEquals(1, bag.getWeapon(1).level);
		assertSame(equipped, hero().equipment);
		press(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT);
		talkThrough();
		assertFalse(on("inPanel"));
	}

	@Test
	public void t11_leaveByTheRightEdge() throws Exception {
		toVillage();
		Hero.setScore(1234);
		canvas.keyPressed(RIGHT);
		waitFor("the exit prompt", () -> on("showingTextBox"), 30000);
		canvas.keyReleased(RIGHT);
		// The prompt is dismissed once and reopened with RIGHT before SELECT confirms leaving.
		ticks(2);
		press(SOFT_RIGHT);
		assertFalse(on("inPanel"));
		press(RIGHT);
		assertTrue(on("showingTextBox"));
		press(SELECT);
		enter(LevelMapScreen.class);
		// Gold sits after the five config ints, so it is at index 15.
		assertEquals(1234, savedInts()[5 + 10]);
	}

	@Test
	public void t12_storyDialogOnArrival() throws Exception {
		toLevelMap();
		// Progress 2 is set on the level map before entering, so the arrival plays the stage 6
		// dialog, and skipping it saves progress 3.
		GameConfig.progress = 2;
		press(SELECT, SELECT);
		enter(VillageScene2.class);
		assertTrue(on("showingDialog"));
		assertEquals(6, MenuState.currentStage);
		press(SOFT_RIGHT);
		assertEquals(3, GameConfig.progress);
		assertEquals(3, savedProgress());
		assertTrue(on("showingHelp"));
		assertEquals(7, GameView.helpIndex);
	}

	@Test
	public void t13_helpPages() throws Exception {
		// Lets this test run on its own by first producing the help screen.
		if (!(scene() instanceof VillageScene2) || !on("showingHelp")) {
			t12_storyDialogOnArrival();
		}
		assertTrue(GameView.helpVisible);
		press(RIGHT);
		assertEquals(8, GameView.helpIndex);
		press(LEFT);
		assertEquals(7, GameView.helpIndex);
		press(SOFT_RIGHT);
		assertFalse(on("showingHelp"));
		assertFalse(on("inPanel"));
	}

	@Test
	public void t14_laterStoryDialogsPlayOnce() throws Exception {
		toVillage();
		// Each row gives the progress set before returning, the expected stage, and the progress
		// that is saved afterwards.
		int[][] cases = {{4, 7, 5}, {6, 15, 7}, {9, 24, 10}};
		for (int[] c : cases) {
			GameConfig.progress = c[0];
			leaveAndReturn();
			assertTrue(on("showingDialog"));
			assertEquals(c[1], MenuState.currentStage);
			assertEquals(c[2], GameConfig.progress);
			assertEquals(c[2], savedProgress());
			press(SOFT_RIGHT);
			assertFalse(on("inPanel"));
		}
		assertEquals(6, ((int[][]) field(scene(), "hotspots")).length);
		leaveAndReturn();
		assertFalse(on("inPanel"));
		// Progress 10 triggers no further dialog on return.
		assertEquals(10, GameConfig.progress);
	}

	/** Puts the player at the map's right end, leaves by the exit prompt and comes back from the level map. */
	static void leaveAndReturn() throws Exception {
		// scrollX puts the map's right edge at x 176; with 40 columns of 16 px it becomes 176 -
		// 640 = -464, and playerX 170 leaves one RIGHT press before the exit.
		ObjectPool map = (ObjectPool) field(scene(), "tileMap");
		set("scrollX", 176 - map.mapColumns * map.tileWidth);
		set("playerX", 170);
		press(RIGHT);
		assertTrue(on("showingTextBox"));
		press(SELECT);
		enter(LevelMapScreen.class);
		press(SELECT, SELECT);
		enter(VillageScene2.class);
	}

	static void set(String name, int value) throws Exception {
		// Only fields declared on VillageScene2 can be set, and the current scene must be one.
		Field f = VillageScene2.class.getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(scene(), value);
	}
}
