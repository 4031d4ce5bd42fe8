/*
 * Walks the game's screens in one ordered pass: logos, splash, title pages, the rank scroller, New
 * Game through the village scroller into battle, the system menu, save and quit, Continue to the
 * level map, the village and a second battle, a dialog box, and the exit. Each test starts where
 * the previous one stopped, and t01 expects the logo screen, so it needs a freshly started game.
 * enter waits for a scene while clearing the pause and the prompt, scrollTo holds UP through
 * scrolling scenes, row positions the title cursor, and saveAndQuit goes from battle to the title
 * with a save.
 */
package unnamed;

import HG.Main.Midlet;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest extends GameTestBase {

	/** Waits for a scene, closing the pause and the loading screen's "press any key" on the way. */
	static <T extends Scene> T enter(Class<T> c) {
		waitFor(c.getSimpleName(), () -> {
			// Done once the scene has class c, no transition runs, the game is not paused and no
			// prompt shows.
			if (c.isInstance(scene()) && loaded() && !overlay()) {
				return true;
			}
			// SELECT is pressed only for a pause, or for a prompt over a loaded scene, never
			// during a transition.
			if (GameView.paused || loaded() && overlay()) {
				press(SELECT);
			}
			return false;
		}, 30000);
		return c.cast(scene());
	}

	/** Waits for a scroller to hand over to c, holding up (the speed-up) again for each new text. */
	static <T extends Scene> T scrollTo(Class<T> c) {
		// A one-element array gives the lambda a counter it can change, since captured locals must
		// be effectively final.
		int[] n = {0};
		waitFor(c.getSimpleName() + " after the scroller", () -> {
			if (c.isInstance(scene())) {
				return true;
			}
			if (loaded() && overlay()) {
				press(SELECT);
			} else if (n[0]++ % 10 == 0) {
				canvas.keyPressed(UP);
			}
			return false;
		}, 30000);
		// The held UP is released once c is active, then enter waits for its load and prompt.
		canvas.keyReleased(UP);
		return enter(c);
	}

	/** Moves the title's main list to row n (clamped list: up to the top first). */
	static TitleScene row(int n) {
		TitleScene t = (TitleScene) scene();
		// The list clamps at its ends, so five UPs reach row 0 from any of rows 0 to 4.
		press(UP, UP, UP, UP, UP);
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		assertEquals(n, intField(t, "menuIndex"));
		return t;
	}

	/** From the battle: system menu, third row, left soft key: save and quit to the title. */
	static TitleScene saveAndQuit() {
		press(SOFT_LEFT);
		enter(SystemMenuScreen.class);
		press(DOWN, DOWN, SELECT);
		press(SOFT_LEFT);
		return enter(TitleScene.class);
	}

	@Test
	public void t01_logosThenSplashThenTitle() {
		// The very first scene of the run.
		assertTrue(scene() instanceof LogoScreen);
		enter(SplashScene.class);
		press(SELECT);
		enter(TitleScene.class);
		// No save exists yet.
		assertFalse(GameConfig.hasSave);
	}

	@Test
	public void t02_helpPages() {
		TitleScene t = row(1);
		press(SELECT);
		assertEquals(1, intField(t, "menuLevel"));
		assertEquals(8, intField(t, "menuItem"));
		assertTrue(GameView.helpVisible);
		for (int i = 0; i < 12; i++) {
			press(RIGHT);
		}
		// Twelve RIGHTs from page 0 stop at 10, and LEFT then gives 9.
		assertEquals(10, GameView.helpIndex);
		press(LEFT);
		assertEquals(9, GameView.helpIndex);
		press(SOFT_RIGHT);
		assertFalse(GameView.helpVisible);
		assertEquals(0, intField(t, "menuLevel"));
		assertEquals(1, intField(t, "menuIndex"));
	}

	@Test
	public void t03_textPageScrollsAndGoesBack() {
		TitleScene t = row(2);
		press(SELECT);
		assertEquals(9, intField(t, "menuItem"));
		assertEquals(0, intField(canvas.renderer, "firstLine"));
		// last = lineTotal - visibleLines is the highest firstLine allowed.
		int last = intField(canvas.renderer, "lineTotal") - intField(canvas.renderer, "visibleLines");
		assertTrue("the shipped text is longer than a page: " + last, last > 1);
		hold(DOWN, 6);
		int down = intField(canvas.renderer, "firstLine");
		assertTrue("held down scrolls several lines: " + down, down > 1);
		ticks(3);
		assertEquals("a release stops the scroll", down, intField(canvas.renderer, "firstLine"));
		// Holding for last + 5 ticks leaves room to overshoot, so what is checked is that the
		// scroll stops at the end.
		hold(DOWN, last + 5);
		assertEquals("it stops at the end", last, intField(canvas.renderer, "firstLine"));
		hold(UP, last + 5);
		assertEquals("and at the top", 0, intField(canvas.renderer, "firstLine"));
		press(SOFT_RIGHT);
		assertEquals(0, intField(t, "menuLevel"));
	}

	@Test
	public void t04_linkPagesGoBackWithoutLeaving() {
		TitleScene t = row(3);
		press(SELECT);
		assertEquals(1, intField(t, "menuLevel"));
		// Row 3 opens page 127 and loads gplusImage; the right soft key returns to the list.
		assertEquals(127, intField(t, "menuItem"));
		assertNotNull(field(t, "gplusImage"));
		press(SOFT_RIGHT);
		assertEquals(0, intField(t, "menuLevel"));
		row(4);
		press(DOWN);
		assertEquals("the list stops at its last row", 4, intField(t, "menuIndex"));
		press(SELECT);
		assertEquals(10, intField(t, "menuItem"));
		ticks(3);
		// After three ticks the message box has opened to a half width of 88.
		assertEquals("the message box has opened", 88, intField(field(t, "panel"), "shownHalfWidth"));
		assertFalse((Boolean) field(t, "gplusConfirmed"));
		press(SOFT_RIGHT);
		assertEquals(0, intField(t, "menuLevel"));
		// Backing out with the right soft key keeps the game running; t99 confirms instead and
		// ends it.
		assertTrue(Midlet.is_gamerun);
		assertSame(t, scene());
	}

	@Test
	public void t05_rankSceneEndsAtSplash() {
		// The scene change is requested while GameView.paused is set, two ticks after setting it,
		// and the pause is then cleared directly rather than with a key.
		GameView.paused = true;
		ticks(2);
		canvas.scene.changeScene((byte) 1, (byte) 8, false, true);
		GameView.paused = false;
		enter(RankScene.class);
		scrollTo(SplashScene.class);
		press(SELECT);
		enter(TitleScene.class);
	}

	@Test
	public void t06_newGameScrollerThenBattleLevel0() {
		// A non-zero levelIndex is planted so that the check below shows New Game reset it to 0.
		GameConfig.levelIndex = 5;
		row(0);
		press(SELECT);
		enter(VillageScene.class);
		scrollTo(BattleScreen.class);
		assertEquals(0, GameConfig.levelIndex);
		assertFalse(GameConfig.hasSave);
		assertSame(canvas.scene.battleScene, scene());
	}

	@Test
	public void t07_systemMenuResumesTheSameBattle() {
		BattleScreen b = canvas.scene.battleScene;
		EventTrack stage = b.stage;
		press(SOFT_LEFT);
		SystemMenuScreen m = enter(SystemMenuScreen.class);
		press(UP);
		// UP from row 0 wraps to row 2; DOWN returns to row 0, where SELECT resumes.
		assertEquals("the cursor wraps", 2, intField(m, "cursor"));
		press(DOWN);
		press(SELECT);
		assertSame(b, enter(BattleScreen.class));
		// Resuming keeps the same stage object, so the battle was not loaded again.
		assertSame("not reloaded", stage, b.stage);
		ticks(5);
		assertSame(b, scene());
		press(SOFT_LEFT);
		enter(SystemMenuScreen.class);
		// The right soft key also resumes the same battle.
		press(SOFT_RIGHT);
		assertSame(b, enter(BattleScreen.class));
		assertSame(stage, b.stage);
	}

	@Test
	public void t08_systemMenuHelp() {
		press(SOFT_LEFT);
		SystemMenuScreen m = enter(SystemMenuScreen.class);
		press(DOWN, SELECT);
		// The help row sets page 1; the first right soft key closes help and the second leaves the
		// menu.
		assertEquals(1, intField(m, "page"));
		assertTrue(GameView.helpVisible);
		press(RIGHT);
		assertEquals(1, GameView.helpIndex);
		press(SOFT_RIGHT);
		assertEquals(0, intField(m, "page"));
		assertFalse(GameView.helpVisible);
		assertSame(m, scene());
		press(SOFT_RIGHT);
		enter(BattleScreen.class);
	}

	@Test
	public void t09_saveAndQuitToTitle() {
		press(SOFT_LEFT);
		SystemMenuScreen m = enter(SystemMenuScreen.class);
		press(DOWN, DOWN, SELECT);
		assertEquals(1, intField(m, "page"));
		press(SELECT);
		assertSame("only the left soft key confirms", m, scene());
		press(SOFT_RIGHT);
		assertEquals(0, intField(m, "page"));
		// SELECT opens the question again, and this time the left soft key saves and quits.
		press(SELECT);
		press(SOFT_LEFT);
		enter(TitleScene.class);
		assertTrue(GameConfig.hasSave);
		assertTrue(SaveManager.hasSavedGame());
		assertEquals(null, canvas.scene.battleScene);
	}

	@Test
	public void t10_newGameWithSaveAsksFirst() {
		TitleScene t = row(0);
		press(SELECT);
		assertEquals(1, intField(t, "menuLevel"));
		// In the second menu level, DOWN sets pendingAction 11; SELECT then opens submenu 13,
		// where the right soft key goes straight back to the main list.
		press(DOWN);
		assertEquals(11, intField(t, "pendingAction"));
		press(SELECT);
		assertEquals(2, intField(t, "menuLevel"));
		assertEquals(13, intField(t, "subMenuId"));
		press(SOFT_RIGHT);
		assertEquals("back to the main list", 0, intField(t, "menuLevel"));
		assertSame(t, scene());
		assertTrue(GameConfig.hasSave);
		// The same path again, this time confirmed: a new game clears hasSave and drops the battle
		// scene.
		press(SELECT, DOWN, SELECT, SELECT);
		enter(VillageScene.class);
		assertFalse(GameConfig.hasSave);
		assertEquals(null, canvas.scene.battleScene);
	}

	@Test
	public void t11_continueOpensLevelMap() {
		// t10 left the village scroller running; the battle is reached, saved and quit, then row 0
		// with two SELECTs continues to the level map.
		scrollTo(BattleScreen.class);
		saveAndQuit();
		row(0);
		press(SELECT, SELECT);
		enter(LevelMapScreen.class);
		assertNotNull(canvas.scene.battleScene);
	}

	@Test
	public void t12_levelMapMovesAndLockedAreaStays() {
		LevelMapScreen m = (LevelMapScreen) scene();
		// UP from area 0 wraps to area 9, and DOWN wraps back.
		press(UP);
		assertEquals(9, intField(m, "selected"));
		press(DOWN);
		assertEquals(0, intField(m, "selected"));
		press(SELECT);
		assertTrue((Boolean) field(m, "confirming"));
		press(SOFT_RIGHT);
		assertFalse((Boolean) field(m, "confirming"));
		// Area 2 is locked: the SELECTs leave the map active, start no transition and leave
		// confirming set.
		press(DOWN, DOWN);
		assertFalse(GameConfig.stageUnlocked[2][0]);
		press(SELECT, SELECT, SELECT);
		assertSame(m, scene());
		assertFalse(canvas.scene.transition.active);
		assertTrue((Boolean) field(m, "confirming"));
		press(SOFT_RIGHT);
		assertFalse((Boolean) field(m, "confirming"));
		// Back to area 0 for t13.
		press(UP, UP);
	}

	@Test
	public void t13_levelMapArea0OpensVillage() {
		assertEquals(0, intField(scene(), "selected"));
		// A non-zero variant is planted so that the check below shows that entering the village
		// set it to 0.
		VillageScene2.variant = 3;
		press(SELECT, SELECT);
		enter(VillageScene2.class);
		assertEquals(0, VillageScene2.variant);
	}

	@Test
	public void t14_levelMapAreaStartsBattle() {
		// RIGHT is held until the village scene is gone or a text box shows; SELECT then returns
		// to the level map.
		waitFor("the village exit", () -> {
			if (!(scene() instanceof VillageScene2) || (Boolean) field(scene(), "showingTextBox")) {
				return true;
			}
			canvas.keyPressed(RIGHT);
			return false;
		}, 30000);
		canvas.keyReleased(RIGHT);
		ticks(2);
		press(SELECT);
		enter(LevelMapScreen.class);
		press(DOWN);
		// Area 1 is open after the level 0 battle, so two SELECTs start its battle and set
		// levelIndex 1.
		assertTrue(GameConfig.stageUnlocked[1][0]);
		press(SELECT, SELECT);
		enter(BattleScreen.class);
		assertEquals(1, GameConfig.levelIndex);
	}

	@Test
	public void t15_dialogBoxRevealsThenAdvancesAndSkips() {
		BattleScreen b = (BattleScreen) scene();
		// With the game paused, the test alone drives a dialog box built on the battle; the
		// finally block clears the pause even on failure.
		GameView.paused = true;
		ticks(2);
		try {
			DialogBox d = new DialogBox(b, null);
			d.start(new int[][]{{-1, 0, 0, -1}, {-1, 1, 1, -1}}, new String[]{"First row.", "Second row."}, null);
			d.layout();
			// UP is sent during the reveal, and the SELECT after it only ends the reveal.
			d.handleKey(UP);
			d.handleKey(SELECT);
			assertFalse("the first key only ends the reveal", d.needsLayout);
			d.handleKey(SELECT);
			assertTrue("then the next row", d.needsLayout);
			d.layout();
			d.handleKey(DOWN);
			assertFalse(d.finished);
			// 53 is the code of the '5' key, which moves past the last row.
			d.handleKey(53);
			assertTrue("past the last row", d.finished);
			d.start(new int[][]{{-1, 0, 0, -1}, {-1, 1, 1, -1}}, new String[]{"First row.", "Second row."}, null);
			d.layout();
			d.handleKey(SOFT_RIGHT);
			assertTrue("the right soft key skips", d.finished);
		} finally {
			GameView.paused = false;
		}
	}

	@Test
	public void t99_moreGamesConfirmExits() {
		// From the battle of t14, save and quit, then open the link page on row 3; SELECT there
		// confirms and clears is_gamerun.
		saveAndQuit();
		row(3);
		press(SELECT);
		assertTrue(Midlet.is_gamerun);
		press(SELECT);
		assertFalse(Midlet.is_gamerun);
	}
}
