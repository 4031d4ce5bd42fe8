/*
 * Tests the in-battle pause menu tab by tab in name order, on one running game. openMenu reaches
 * the menu from any scene, tab steps tabs with the pound key, and num and on read the active
 * scene's private fields by reflection. Several tests plant state directly (bag contents, hero
 * stats, progress) before pressing keys and restore what later tests read. expBar paints the menu
 * off screen and measures the EXP bar from pixels, so it depends on the bar's row and start
 * column. The last test leaves the menu for the title with a save.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest extends GameTestBase {

	static int num(String field) {
		return intField(scene(), field);
	}

	static boolean on(String flag) {
		return (Boolean) field(scene(), flag);
	}

	static Hero hero() {
		return BattleScreen.getActivePlayer();
	}

	/** The in-battle menu: New Game's battle, then the right soft key. */
	static void openMenu() {
		// Tests run back to back, so most find the menu still open and skip the way in.
		if (scene() instanceof WukongPauseMenu) {
			return;
		}
		if (!(scene() instanceof BattleScreen)) {
			VillageTest.toBattle();
		}
		// Up to 20 tries: SELECT while the battle's inMenu flag is set, the right soft key
		// otherwise, until the pause menu is active.
		for (int i = 0; i < 20 && !(scene() instanceof WukongPauseMenu); i++) {
			press(((BattleScreen) scene()).inMenu ? SELECT : SOFT_RIGHT);
		}
		VillageTest.enter(WukongPauseMenu.class);
	}

	static void tab(int n) {
		// At most five pound presses; the assert fails if tab n was not reached by then.
		for (int i = 0; i < 5 && num("tabIndex") != n; i++) {
			press(POUND);
		}
		assertEquals(n, num("tabIndex"));
	}

	/** Paints the menu and measures the EXP bar (row 70 from x 95; the icon covers x 95..101). */
	static int expBar() {
		Image img = Image.createImage(176, 208);
		Graphics g = img.getGraphics();
		synchronized (canvas) {
			scene().paint(g);
		}
		int[] row = new int[81];
		// Reads 81 pixels of row 70 from x 95 and counts from the left up to the first pixel whose
		// RGB part is 0, whatever its alpha.
		img.getRGB(row, 0, 81, 95, 70, 81, 1);
		int n = 0;
		while (n < row.length && (row[n] & 0xffffff) != 0) {
			n++;
		}
		return n;
	}

	@Test
	public void t01_statusTabShowsExpOfTheLevel() {
		openMenu();
		assertEquals(0, num("tabIndex"));
		// The level and stat 9 are saved here and put back at the end, because the bar is computed
		// from them.
		int level = Hero.getLevel(), rest = Hero.getStats()[9];
		Hero.setLevel(2);
		Hero.getStats()[9] = 80;
		// Integer division: 33 * 69 / 113 = 2277 / 113 = 20 pixels, and below 100 * 69 / 113 = 61.
		assertEquals(33 * 69 / 113, expBar());
		Hero.getStats()[9] = 13;
		assertEquals(100 * 69 / 113, expBar());
		Hero.setLevel(level);
		Hero.getStats()[9] = rest;
	}

	@Test
	public void t02_weaponsTabEquipsABagWeapon() {
		openMenu();
		WeaponList bag = hero().weaponList;
		// The bag is emptied and refilled so positions are known: index 0 holds weapon 0 and index
		// 1 weapon 9.
		bag.weapons.removeAllElements();
		bag.addWeapon(new Weapon(0));
		bag.addWeapon(new Weapon(9));
		tab(1);
		// RIGHT moves to index 1 and SELECT marks it; the second SELECT equips it.
		press(RIGHT, SELECT);
		assertTrue(on("itemSelected"));
		press(SELECT);
		waitFor("the weapon icon", () -> hero().equipment.typeId == 9, 5000);
		// assertSame: the equipped weapon is the bag's own object, not an equal copy.
		assertSame(bag.getWeapon(1), hero().equipment);
	}

	@Test
	public void t03_weaponsTabRefusesEquippedEmptyAndCancel() {
		openMenu();
		WeaponList bag = hero().weaponList;
		bag.weapons.removeAllElements();
		bag.addWeapon(new Weapon(0));
		bag.addWeapon(new Weapon(9));
		// The weapon at index 1 is equipped before the tab opens, so selecting it must be refused.
		Weapon equipped = hero().equipment = bag.getWeapon(1);
		tab(1);
		// Keys are only sent once slotPlaced has cleared.
		waitFor("the effect", () -> !on("slotPlaced"), 5000);
		// Two LEFTs reach the first slot, then RIGHT gives itemCursor 1, the equipped weapon.
		press(LEFT, LEFT, RIGHT);
		assertEquals(1, num("itemCursor"));
		press(SELECT);
		assertFalse(on("itemSelected"));
		// Index 2 is past the two-entry bag, so selecting it is refused as empty.
		press(RIGHT, SELECT);
		assertFalse(on("itemSelected"));
		// Back at index 0, SELECT marks the weapon and the right soft key cancels, so nothing is
		// moved or equipped.
		press(LEFT, LEFT, SELECT, SOFT_RIGHT);
		assertFalse(on("itemSelected"));
		assertFalse(on("movingToSlot"));
		ticks(5);
		assertSame(equipped, hero().equipment);
	}

	@Test
	public void t04_magicTabPutsASkillInAQuickSlot() {
		openMenu();
		tab(2);
		Hero.getStats()[8] = 5;
		// DOWN, SELECT on magic entry 1 enters equipMode; RIGHT, SELECT then puts it in the first
		// quick slot, and the other two slots keep -1.
		press(DOWN, SELECT);
		assertTrue(on("equipMode"));
		press(RIGHT, SELECT);
		waitFor("the skill icon", () -> Hero.skillSlotA == 1 && !on("equipMode"), 5000);
		assertEquals(-1, Hero.skillSlotB);
		assertEquals(-1, Hero.skillSlotC);
		press(SOFT_RIGHT);
		waitScene(BattleScreen.class);
		// Back in the battle the hero holds a chain animation.
		assertTrue(field(hero(), "chainAnim") != null);
	}

	@Test
	public void t05_magicTabRefusesLockedSkillsAndWraps() {
		openMenu();
		tab(2);
		Hero.getStats()[8] = 5;
		byte a = Hero.skillSlotA, b = Hero.skillSlotB, c = Hero.skillSlotC;
		// At most four UPs bring magicIndex to 0; one more wraps it to 4, the last entry.
		for (int i = 0; i < 4 && num("magicIndex") != 0; i++) {
			press(UP);
		}
		press(UP);
		assertEquals(4, num("magicIndex"));
		// Entry 4 is refused, so equipMode stays off.
		press(SELECT);
		assertFalse(on("equipMode"));
		press(DOWN);
		assertEquals(0, num("magicIndex"));
		// SELECT enters equipMode on entry 0, then LEFT and the right soft key cancel, leaving all
		// three slots as they were.
		press(SELECT, LEFT, SOFT_RIGHT);
		assertFalse(on("equipMode"));
		assertEquals(a, Hero.skillSlotA);
		assertEquals(b, Hero.skillSlotB);
		assertEquals(c, Hero.skillSlotC);
	}

	@Test
	public void t06_stageTabTextFollowsProgress() {
		openMenu();
		int progress = GameConfig.progress;
		tab(2);
		// Progress is changed before entering the stage tab, and STAR then POUND leaves and
		// re-enters it, so each text shown follows the progress at entry.
		GameConfig.progress = 5;
		press(POUND);
		ticks(2);
		// Spaces are stripped from both texts before comparing.
		assertEquals(GameCanvas.texts[156].replace(" ", ""), VillageTest.shownText().replace(" ", ""));
		GameConfig.progress = 8;
		press(STAR, POUND);
		ticks(2);
		assertEquals(GameCanvas.texts[158].replace(" ", ""), VillageTest.shownText().replace(" ", ""));
		GameConfig.progress = progress;
	}

	@Test
	public void t07_optionsRowsHelpAndCancel() {
		openMenu();
		tab(4);
		// From the options tab, UP lands on row 2, which asks for confirmation; the right soft key
		// cancels it.
		press(UP);
		assertEquals(2, num("menuRow"));
		press(SELECT);
		assertTrue(on("confirming"));
		press(SOFT_RIGHT);
		assertFalse(on("subMenuOpen"));
		// Two DOWNs then SELECT open help; the right soft key closes it and leaves the menu open.
		press(DOWN, DOWN, SELECT);
		assertTrue(GameView.helpVisible);
		press(RIGHT);
		assertEquals(1, GameView.helpIndex);
		press(SOFT_RIGHT);
		assertFalse(on("subMenuOpen"));
		assertTrue(scene() instanceof WukongPauseMenu);
	}

	@Test
	public void t08_rightSoftKeyBackToTheBattle() {
		openMenu();
		BattleScreen battle = canvas.scene.battleScene;
		Object stage = field(battle, "stage");
		Hero h = hero();
		// The battle's frameDelta is kept so the test can show that the clock runs again after
		// returning.
		long t = battle.frameDelta;
		press(SOFT_RIGHT);
		waitScene(BattleScreen.class);
		// Same battle, stage and hero objects: returning resumes the battle instead of rebuilding
		// it.
		assertSame(battle, scene());
		assertSame(stage, field(battle, "stage"));
		assertSame(h, hero());
		waitFor("the battle clock", () -> battle.frameDelta > t, 5000);
	}

	@Test
	public void t09_optionsReturnToTheTitleWithASave() throws Exception {
		openMenu();
		tab(4);
		// A distinct score, checked in the saved record after leaving.
		Hero.setScore(4321);
		press(DOWN, DOWN, SELECT);
		assertTrue(on("confirming"));
		press(SELECT);
		VillageTest.enter(TitleScene.class);
		// Going back to the title drops the battle scene.
		assertNull(canvas.scene.battleScene);
		assertTrue(GameConfig.hasSave);
		// savedInts reads the record written on the way out; index 15 (5 + 10) holds the score.
		assertEquals(4321, VillageTest.savedInts()[5 + 10]);
	}
}
