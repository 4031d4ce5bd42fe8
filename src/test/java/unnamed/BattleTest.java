package unnamed;

import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/* One game for the class: New Game -> battle 0 (drops, controls, win -> village) -> level map -> battle 1 (lose), rules, battle 5 (its boss), Continue. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameTestBase {

	/** While set, the level script is held (its clock reset, as the menus do), so the level cannot end. */
	static volatile boolean holdScript = false;

	static {
		Thread t = new Thread(() -> {
			while (true) {
				ticks(3);
				Scene s = canvas == null ? null : scene();
				EventTrack track = s instanceof BattleScreen ? ((BattleScreen) s).stage : null;
				if (holdScript && track != null) {
					track.reset();
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static Hero hero() {
		return BattleScreen.getActivePlayer();
	}

	static BattleScreen battle() {
		return (BattleScreen) scene();
	}

	/** Clears the emulator's pause and the loading screen's "press any key". */
	static void settle() {
		long end = System.currentTimeMillis() + 30000;
		while (!loaded() || overlay()) {
			assertTrue("the scene never settled", System.currentTimeMillis() < end);
			if (GameView.paused || overlay()) {
				press(SELECT);
			} else {
				ticks(1);
			}
		}
	}

	/** Presses a key (again while the hero was busy, e.g. hurt) until cond holds. */
	static void pressUntil(int key, BooleanSupplier cond) {
		for (int i = 0; i < 6 && !cond.getAsBoolean(); i++) {
			waitFor("the hero to stand", () -> hero().stateId == 0, 10000);
			press(key);
		}
		assertTrue("no response to key " + key, cond.getAsBoolean());
	}

	static int enemies() {
		int n = 0;
		for (Actor a : BattleScreen.actors) {
			if (a != null && a.alive && a.mode == 1) {
				n++;
			}
		}
		return n;
	}

	static boolean hasWeapon(int typeId) {
		for (Object w : hero().weaponList.weapons) {
			if (((Weapon) w).typeId == typeId) {
				return true;
			}
		}
		return false;
	}

	/** From a menu scene kept over the battle, back into the running battle. */
	static void backToBattle(int key) {
		for (int i = 0; i < 5 && !(scene() instanceof BattleScreen); i++) {
			press(key);
		}
		waitScene(BattleScreen.class, 10000);
		settle();
	}

	/** Starts the result sequence as the script's end row does, scored by the HP alone, and skips to its last phase. */
	static void result(int level, int score) {
		BattleScreen b = battle();
		b.inResultScreen = true;
		ticks(1);
		GameConfig.levelIndex = level;
		hero().hp = score - Hero.getKills() * 20 - Hero.getMaxCombo() * 30;
		b.startResultScreen();
		long end = System.currentTimeMillis() + 20000;
		while ((Integer) field(b, "resultPhase") < 7) {
			assertTrue("the result never reached its last phase", System.currentTimeMillis() < end);
			press(SELECT);
		}
		ticks(2);
	}

	/** Village -> its right end -> level map -> the given level. */
	static BattleScreen fromVillageTo(int level) {
		settle();
		long end = System.currentTimeMillis() + 60000;
		while (!(scene() instanceof LevelMapScreen)) {
			assertTrue("no way out of the village", System.currentTimeMillis() < end);
			if (GameView.paused || overlay() || !loaded()) {
				if (GameView.paused || overlay()) {
					press(SELECT);
				} else {
					ticks(1);
				}
			} else if (scene() instanceof VillageScene2 && ((Boolean) field(scene(), "showingTextBox") || (Boolean) field(scene(), "showingDialog"))) {
				press(SELECT);
			} else {
				hold(RIGHT, 5);
			}
		}
		settle();
		for (int i = 0; i < level; i++) {
			press(DOWN);
		}
		press(SELECT, SELECT);
		waitScene(BattleScreen.class);
		settle();
		assertEquals(level, GameConfig.levelIndex);
		return battle();
	}

	/** An enemy's hit takes the last HP: the fall, then the lose screen. */
	static void die(BattleScreen b) {
		hero().hp = 1;
		hero().shield = 0;
		for (int i = 0; i < 50 && hero().stateId != 13; i++) {
			hero().onHit(10, 1, null, b.frameDelta);
			ticks(1);
		}
		assertEquals(13, hero().stateId);
		assertEquals(0, hero().hp);
		waitFor("the lose screen", () -> b.loseScreen, 20000);
		ticks(10);
	}

	@Test
	public void t1_newGameLoadsBattle0() {
		toTitle();
		press(SELECT);
		waitScene(VillageScene.class);
		long end = System.currentTimeMillis() + 120000;
		while (!(scene() instanceof BattleScreen) || !loaded() || overlay()) {
			assertTrue("the scroller never ended in the battle", System.currentTimeMillis() < end);
			if (GameView.paused || overlay()) {
				press(SELECT);
			} else {
				hold(UP, 5);
			}
		}
		assertEquals(0, GameConfig.levelIndex);
		assertEquals(8, battle().stage.commands.length);
		assertEquals(GameConfig.levelEnemyIds[0].length, BattleSprite.animFrames.length);
		assertNotNull(BattleSprite.animFrames[0]);
		assertEquals(44, hero().getX());
		assertEquals(104, hero().getY());
		assertEquals(232, hero().hp);
		assertEquals(0, GameConfig.scrollY);
	}

	@Test
	public void t2_enemiesSpawnAndDropsAreCollected() {
		BattleScreen b = battle();
		Hero h = hero();
		waitFor("an enemy", () -> enemies() > 0, 20000);
		assertTrue(count(BattleScreen.actors, BattleSprite.class) > 0);
		// slash until a pickup falls, then step onto it
		int gold = Hero.getScore();
		long end = System.currentTimeMillis() + 60000;
		BouncingBullet pick = null;
		while (pick == null) {
			assertTrue("no pickup dropped", System.currentTimeMillis() < end && !b.inResultScreen);
			press(SELECT);
			for (Actor a : BattleScreen.topSprites) {
				pick = a != null && a.alive ? (BouncingBullet) a : pick;
			}
		}
		int kind = pick.kind;
		for (int i = 0; i < 50 && pick.alive; i++) {
			h.setX(pick.getX());
			h.setY(pick.getY() + 10);
			ticks(1);
		}
		assertFalse("the pickup was not collected", pick.alive);
		assertEquals(134 + kind, b.slotItem[kind == 0 ? 0 : 1]);
		// the killed enemies' souls fly to the hero: gold souls raise the gold
		waitFor("gold from souls", () -> Hero.getScore() > gold, 60000);
		assertTrue(Hero.getKills() > 0);
		holdScript = true;
		assertFalse(b.inResultScreen);
	}

	@Test
	public void t3_controls() {
		Hero h = hero();
		h.setX(88);
		h.setY(180);
		int[][] moves = {{UP, 0, -1}, {DOWN, 0, 1}, {50, 0, -1}, {56, 0, 1}, {LEFT, -1, 0}, {RIGHT, 1, 0}, {52, -1, 0}, {54, 1, 0}};
		for (int[] m : moves) {
			int x = h.getX(), y = h.getY();
			pressUntil(m[0], () -> Integer.signum(h.getX() - x) == m[1] && Integer.signum(h.getY() - y) == m[2]);
		}
		// the camera follows the hero down: world 320 high, screen 208
		hold(DOWN, 30);
		assertEquals(295, h.getY());
		assertEquals(112, GameConfig.scrollY);
		hold(UP, 30);
		assertEquals(Math.max(0, h.getY() - 104), GameConfig.scrollY);
		// 5 slashes; a press during a slash queues the next one of the combo
		int most = 0;
		for (int i = 0; i < 20; i++) {
			if (i % 2 == 0) {
				canvas.keyPressed(SELECT);
			} else {
				canvas.keyReleased(SELECT);
			}
			ticks(1);
			most = h.stateId == 1 ? Math.max(most, h.action) : most;
		}
		assertTrue("no combo: " + most + " state " + h.stateId + " action " + h.action + " result " + battle().inResultScreen + " paused " + battle().paused, most >= 6 && most <= 9);
		// skill slot A (0) needs 60 MP: the new hero's 59 is not enough
		waitFor("the hero to stand", () -> h.stateId == 0, 10000);
		Hero.setMagic(59);
		press(48);
		assertEquals(59, Hero.getMagic());
		assertFalse(battle().paused);
		// more MP (as the village's stat points give); slots A, B, C hold skills 0, 1, 2 (the in-battle menu loads them)
		Hero.getStats()[1] = 200;
		h.applyStats(false);
		Hero.skillSlotB = 1;
		Hero.skillSlotC = 2;
		h.loadAnimations();
		int[][] casts = {{48, 2, 60}, {STAR, 3, 95}, {POUND, 4, 120}};
		for (int[] c : casts) {
			Hero.setMagic(200);
			pressUntil(c[0], () -> h.stateId == c[1]);
			assertTrue("MP " + Hero.getMagic(), Hero.getMagic() >= 200 - c[2] && Hero.getMagic() <= 200 - c[2] + 2);
			waitFor("the skill to end", () -> h.stateId == 0 && !battle().paused, 20000);
		}
		// 7 and 9: potions
		h.inventory.addItem(0);
		h.inventory.addItem(1);
		h.hp = 100;
		pressUntil(55, () -> h.hp == 150);
		assertEquals(-1, h.inventory.getCount(0));
		Hero.setMagic(10);
		pressUntil(57, () -> Hero.getMagic() >= 40);
		assertEquals(-1, h.inventory.getCount(1));
		// 1: the stance
		pressUntil(49, () -> (Boolean) field(h, "sideMode"));
		pressUntil(49, () -> !(Boolean) field(h, "sideMode"));
		// left soft: system menu; right soft: in-battle menu; device pause: system menu
		press(SOFT_LEFT);
		waitScene(SystemMenuScreen.class, 10000);
		backToBattle(SOFT_RIGHT);
		press(SOFT_RIGHT);
		waitScene(WukongPauseMenu.class, 10000);
		backToBattle(SOFT_RIGHT);
		GameView.paused = true;
		press(SELECT);
		waitScene(SystemMenuScreen.class, 10000);
		backToBattle(SOFT_RIGHT);
		assertEquals(0, GameConfig.levelIndex);
	}

	@Test
	public void t4_winLevel0ToVillage() {
		holdScript = false;
		BattleScreen b = battle();
		long end = System.currentTimeMillis() + 90000;
		while (!b.inResultScreen) {
			assertTrue("the level never ended", System.currentTimeMillis() < end);
			press(SELECT);
		}
		while (scene() == b) {
			assertTrue("the result never left", System.currentTimeMillis() < end);
			press(SELECT);
			press(SOFT_LEFT);
		}
		waitScene(VillageScene2.class);
		assertTrue(GameConfig.stageUnlocked[0][2]);
		assertTrue(GameConfig.stageUnlocked[1][0]);
		assertEquals(1, GameConfig.lastUnlockedLevel);
		assertEquals(0, GameConfig.lastWonLevel);
		assertTrue(SaveManager.hasSavedGame());
		assertEquals("the first win raises the story progress", 1, GameConfig.progress);
	}

	@Test
	public void t5_levelMapBattle1LoseToLevelMap() {
		BattleScreen b = fromVillageTo(1);
		assertEquals(GameConfig.levelEnemyIds[1].length, BattleSprite.animFrames.length);
		int y = hero().getY();
		pressUntil(DOWN, () -> hero().getY() > y);
		// a dialog (a boss's arrival dialog is group 3) freezes an entering enemy and leaves it out of its entry state 4
		BattleSprite[] entering = new BattleSprite[1];
		waitFor("an entering enemy", () -> {
			for (Actor a : BattleScreen.actors) {
				entering[0] = a != null && a.alive && a.mode == 1 && a.stateId == 4 ? (BattleSprite) a : entering[0];
			}
			return entering[0] != null;
		}, 20000);
		b.openMenu(3);
		assertTrue(entering[0].frozen);
		assertEquals(0, entering[0].stateId);
		for (int i = 0; i < 20 && b.inMenu; i++) {
			press(SELECT);
		}
		assertFalse(b.inMenu);
		assertFalse(entering[0].frozen);
		// HP at 0: the fall, then the lose screen; right soft leaves to the level map
		die(b);
		press(SOFT_RIGHT);
		waitScene(LevelMapScreen.class);
	}

	@Test
	public void t6_potionsNoneLeftRanksAndUnlock() throws Exception {
		settle();
		press(DOWN, SELECT, SELECT);
		waitScene(BattleScreen.class);
		settle();
		Hero h = hero();
		// no potions: 7 and 9 change nothing
		assertEquals(-1, h.inventory.getCount(0));
		h.hp = 100;
		Hero.setMagic(10);
		press(55, 57);
		assertTrue(h.hp <= 100);
		assertTrue(Hero.getMagic() < 40);
		assertEquals(-1, h.inventory.getCount(1));
		// rank >= 4 earns the level's weapon: level 4 (weapon 10) at 1249 is rank 3, at 1800-1999 rank 5
		result(4, 1249);
		assertFalse(hasWeapon(10));
		result(4, 1900);
		assertTrue(hasWeapon(10));
		result(5, 999);
		assertFalse(hasWeapon(9));
		result(5, 1000);
		assertTrue(hasWeapon(9));
		// leaving level 1's result unlocks level 2, links it, saves, and goes to the village
		assertFalse(GameConfig.stageUnlocked[2][0]);
		result(1, 100);
		press(SOFT_LEFT);
		waitScene(VillageScene2.class);
		assertTrue(GameConfig.stageUnlocked[1][2]);
		assertTrue(GameConfig.stageUnlocked[2][0]);
		assertEquals(2, GameConfig.lastUnlockedLevel);
		assertEquals(1, GameConfig.lastWonLevel);
		// the win raised the progress to 2: the village plays the stage-6 dialog, then moves it on to 3
		settle();
		assertTrue((Boolean) field(scene(), "showingDialog"));
		assertEquals(6, MenuState.currentStage);
		press(SOFT_RIGHT);
		assertEquals(3, GameConfig.progress);
		assertEquals(3, VillageTest.savedProgress());
		press(SOFT_RIGHT);
	}

	@Test
	public void t7_level5BossBarStaysOnTheScreen() {
		GameConfig.stageUnlocked[5][0] = true;
		BattleScreen b = fromVillageTo(5);
		// the waves fall to the hero's slashes (a slash also closes the dialogs); then the hero goes up
		long end = System.currentTimeMillis() + 120000;
		BattleSprite boss = null;
		while (boss == null || boss.stateId == 4 || b.inMenu || hero().getY() > 104) {
			assertTrue("the boss never came", System.currentTimeMillis() < end && !b.inResultScreen);
			for (Actor a : BattleScreen.actors) {
				boss = a != null && a.alive && a.mode == 1 && ((BattleSprite) a).kind == 25 ? (BattleSprite) a : boss;
			}
			if (b.inMenu || boss == null) {
				press(SELECT);
			} else {
				hold(UP, 3);
			}
		}
		assertEquals(0, GameConfig.scrollY);
		assertTrue(BattleScreen.powerMeterActive);
		// the bar (y 167-179) lies inside the 208-high screen while the camera is at the top
		Image img = Image.createImage(176, 208);
		synchronized (canvas) {
			b.paint(img.getGraphics());
		}
		int[] bar = new int[1];
		img.getRGB(bar, 0, 1, 30, 176, 1, 1);
		assertTrue("boss bar pixel " + Integer.toHexString(bar[0]), java.util.Set.of(0xff0000, 0xff00, 0xff).contains(bar[0] & 0xffffff));
		die(b);
		press(SOFT_RIGHT);
		waitScene(LevelMapScreen.class);
	}

	@Test
	public void t8_loseAtLevel0ToTitle() {
		BattleScreen b = fromVillageTo(2);
		// the in-battle menu's stage tab shows the text of progress 3
		press(SOFT_RIGHT);
		waitScene(WukongPauseMenu.class, 10000);
		PauseMenuTest.tab(3);
		ticks(2);
		assertEquals(GameCanvas.texts[155].replace(" ", ""), VillageTest.shownText().replace(" ", ""));
		backToBattle(SOFT_RIGHT);
		holdScript = true;
		die(b);
		GameConfig.levelIndex = 0;
		press(SOFT_RIGHT);
		waitScene(TitleScene.class);
		holdScript = false;
	}

	@Test
	public void t9_continueToLevel9Ending() {
		settle();
		press(SELECT, SELECT);
		waitScene(LevelMapScreen.class);
		settle();
		press(DOWN, DOWN, SELECT, SELECT);
		waitScene(BattleScreen.class);
		settle();
		assertEquals(2, GameConfig.levelIndex);
		result(9, 100);
		press(SOFT_LEFT);
		waitScene(RankScene.class);
		assertEquals(-1, GameConfig.lastUnlockedLevel);
		assertEquals(-1, GameConfig.lastWonLevel);
	}
}
