/*
 * Drives the live game through its canvas to check behaviour shared by many screens: pause on
 * hide, help pages from two menus, the loading prompt, saving and continuing, animation playback,
 * the tick rate and two low-level decoders. The tests run in name order on one running game, so
 * each starts where the last stopped: t3 needs the title cursor on row 0 as t2 leaves it, t4
 * begins in the village scene t3 entered, and t5 begins in the system menu t4 left open.
 * setStartValues puts the progress globals to known values before a restart or a load, so each
 * later assertion shows that the value was restored.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameworkTest extends GameTestBase {

	/** Paints the whole screen once on the test thread; throws if the screen cannot be drawn. */
	static void paintScreen() {
		// Holding the canvas monitor keeps this paint from interleaving with any other code that
		// synchronizes on the canvas.
		synchronized (canvas) {
			// The target is a throwaway off-screen image; only the absence of an exception is
			// checked, not its pixels.
			canvas.paint(Image.createImage(176, 220).getGraphics());
		}
	}

	/**
	 * Every value here differs from the matching value that t5 and t7 save, so an assertion after
	 * a load or restart can only pass if the stored value came back.
	 */
	static void setStartValues() {
		GameConfig.savedLevel = 0;
		GameConfig.startLevel = 1;
		GameConfig.startStage = 0;
		GameConfig.lastWonLevel = -1;
		GameConfig.lastUnlockedLevel = -1;
		GameConfig.progress = 0;
		GameConfig.stageUnlocked[4][0] = false;
		// Cleared so that the later check on hasSave shows the GameView constructor set it again
		// from the record store.
		GameConfig.hasSave = false;
	}

	@Test
	public void t0_noSaveAtStart() {
		// Runs before anything is saved: with no record, loadGame returns 0 and must leave
		// progress alone, and 3 is a marker that a load would overwrite.
		assertFalse(SaveManager.hasSavedGame());
		assertFalse(GameConfig.hasSave);
		GameConfig.progress = 3;
		assertEquals(0, SaveManager.loadGame());
		assertEquals("nothing is restored", 3, GameConfig.progress);
		// Puts progress back so later tests start from 0.
		GameConfig.progress = 0;
	}

	@Test
	public void t1_pauseOnHideResumesWithAKey() {
		TitleScene title = toTitle();
		press(DOWN);
		// One DOWN moves the title cursor from row 0 to row 1, giving a visible position to test
		// against after the pause.
		assertEquals(1, intField(title, "menuIndex"));
		// hideNotify is the MIDP callback for the canvas leaving the screen; calling it directly
		// sets the pause.
		canvas.hideNotify();
		assertTrue(GameView.paused);
		// Ticks and a paint while paused must neither clear the pause nor throw.
		ticks(3);
		paintScreen();
		press(DOWN);
		assertFalse(GameView.paused);
		assertEquals("the resuming key is swallowed", 1, intField(title, "menuIndex"));
		press(UP);
		assertEquals(0, intField(title, "menuIndex"));
		// a hide on the tick of a scene switch: one key lifts the pause, and the switch goes on
		canvas.hideNotify();
		// The scene change is requested while paused; the resuming key must not cancel it, so a
		// new TitleScene instance must appear within 10 s.
		canvas.scene.changeScene((byte) 1, (byte) 0, false, true);
		press(DOWN);
		assertFalse(GameView.paused);
		assertNotSame(title, waitScene(TitleScene.class, 10000));
	}

	@Test
	public void t2_helpPagesFromTitleMenu() {
		TitleScene title = toTitle();
		// DOWN then SELECT picks row 1, which opens help at page 0 and records menuItem 8 in the
		// title.
		press(DOWN, SELECT);
		assertTrue(GameView.helpVisible);
		assertEquals(8, intField(title, "menuItem"));
		assertEquals(0, GameView.helpIndex);
		press(RIGHT);
		assertEquals(1, GameView.helpIndex);
		// The digit keys arrive as their character codes ('6' is 54, '4' is 52) and step pages
		// like RIGHT and LEFT.
		press('6');
		assertEquals(2, GameView.helpIndex);
		press('4');
		assertEquals(1, GameView.helpIndex);
		press(LEFT, LEFT);
		assertEquals(0, GameView.helpIndex);
		// Eleven more RIGHTs from page 0: the index climbs 1 to 10 and then stays, so i = 11
		// expects min(11, 10) = 10; painting after each step checks that every page draws.
		for (int i = 1; i <= 11; i++) {
			press(RIGHT);
			paintScreen();
			assertEquals(Math.min(i, 10), GameView.helpIndex);
		}
		press(SOFT_RIGHT);
		assertFalse(GameView.helpVisible);
		assertEquals(0, intField(title, "menuLevel"));
		assertSame(title, scene());
		press(UP); // back to Game for t3
	}

	@Test
	public void t3_loadingScreenWaitsForAKey() {
		TitleScene title = toTitle();
		// Relies on t2 ending with UP, so row 0 is selected.
		assertEquals(0, intField(title, "menuIndex"));
		press(SELECT);
		VillageScene story = waitScene(VillageScene.class);
		// waitScene returns once the transition is no longer active, but the transition object
		// keeps its last values, read below.
		SceneTransition loading = canvas.scene.transition;
		assertTrue(overlay());
		assertEquals(1, loading.phase);
		assertEquals(125, intField(loading, "barWidth"));
		assertTrue("the loader advanced the bar", intField(loading, "elapsed") > 0);
		ticks(5);
		assertTrue(overlay());
		assertEquals("the scene waits behind the prompt", 0, intField(story, "stage"));
		// With the pause and the prompt both up, the first SELECT only lifts the pause and the
		// second closes the prompt.
		canvas.hideNotify();
		press(SELECT);
		assertFalse("one key lifts the pause", GameView.paused);
		assertTrue("and only that", overlay());
		press(SELECT);
		assertFalse(overlay());
		ticks(3);
		// Once the prompt is gone, the village scene starts advancing its stage.
		assertTrue(intField(story, "stage") > 0);
	}

	@Test
	public void t4_helpPagesFromSystemMenu() {
		// no key over the last lines: a key in the tick of the switch closes the prompt before it shows
		VillageScene story = (VillageScene) scene();
		// Holding UP speeds the scroll; the loop stops once stage reaches 3 and the text bottom
		// (scrollY + textHeight) is at or above 80, then lets the switch to battle happen without
		// a key.
		while (intField(story, "stage") < 3 || intField(story, "scrollY") + intField(story, "textHeight") > 80) {
			hold(UP, 5);
		}
		waitScene(BattleScreen.class);
		// Waits up to 5 s for the battle's prompt; SELECT closes it and the left soft key opens
		// the system menu.
		waitFor("the prompt", () -> overlay(), 5000);
		press(SELECT);
		press(SOFT_LEFT);
		SystemMenuScreen menu = waitScene(SystemMenuScreen.class);
		// DOWN, SELECT picks the help row, which sets page to 1 while help shows.
		press(DOWN, SELECT);
		assertTrue(GameView.helpVisible);
		assertEquals(1, intField(menu, "page"));
		press(RIGHT);
		assertEquals(1, GameView.helpIndex);
		press('6');
		assertEquals(2, GameView.helpIndex);
		paintScreen();
		press(LEFT);
		assertEquals(1, GameView.helpIndex);
		// The system menu stays open for t5.
		press(SOFT_RIGHT);
		assertFalse(GameView.helpVisible);
		assertEquals(0, intField(menu, "page"));
	}

	@Test
	public void t5_saveThenContinue() {
		assertTrue(scene() instanceof SystemMenuScreen);
		// Distinct non-start values for every global the save covers, stageUnlocked[4][0]
		// included, so each check after the reload shows a round trip.
		GameConfig.savedLevel = 2;
		GameConfig.startLevel = 3;
		GameConfig.startStage = 1;
		GameConfig.lastWonLevel = 0;
		GameConfig.lastUnlockedLevel = 4;
		GameConfig.progress = 5;
		GameConfig.stageUnlocked[4][0] = true;
		// The cursor is still on the help row from t4, so one DOWN reaches the third row; SELECT
		// asks and the left soft key confirms the save and quit.
		press(DOWN, SELECT);
		ticks(5);
		press(SOFT_LEFT);
		TitleScene title = waitScene(TitleScene.class);
		assertTrue(SaveManager.hasSavedGame());
		// a later start: fresh globals, then the start-up reads the record store
		setStartValues();
		new GameView(canvas);
		// Set again by the GameView constructor, which setStartValues had cleared.
		assertTrue(GameConfig.hasSave);
		// With a save, SELECT on row 0 opens a second menu level in the same title instead of
		// starting; the next SELECT continues, which loads and opens the level map.
		press(SELECT);
		assertSame("Continue is offered", title, scene());
		assertEquals(1, intField(title, "menuLevel"));
		press(SELECT);
		waitScene(LevelMapScreen.class);
		assertEquals(2, GameConfig.savedLevel);
		assertEquals(3, GameConfig.startLevel);
		assertEquals(1, GameConfig.startStage);
		assertEquals(0, GameConfig.lastWonLevel);
		assertEquals(4, GameConfig.lastUnlockedLevel);
		assertEquals(5, GameConfig.progress);
		assertTrue(GameConfig.stageUnlocked[4][0]);
		// An entry never set before the save must still be false after the load.
		assertFalse(GameConfig.stageUnlocked[5][0]);
	}

	@Test
	public void t6_animationPlaysOnceOrLoops() throws Exception {
		AnimatedSprite s = new AnimatedSprite(AnimLoader.loadAnimation("/menu/GW_UI_Help.anu", true, canvas.scene), 88, 104);
		s.setAnimation(0);
		s.loopFrame = -1;
		assertTrue(s.playing);
		int n = 0;
		// Counts frames until nextFrame returns false; the 500 cap turns an endless loop into a
		// failure.
		while (s.nextFrame()) {
			assertTrue("a play-once animation ends", ++n < 500);
		}
		assertFalse(s.playing);
		assertFalse(s.nextFrame());
		s.start(0, -1);
		// 2n + 10 frames run past two whole passes, so a looping animation must restart at least
		// twice.
		for (int i = 0; i < 2 * n + 10; i++) {
			assertTrue("a looping animation keeps playing", s.nextFrame());
		}
		s.stop();
		assertFalse(s.nextFrame());
		s.start(0, 1);
		int m = 0;
		while (s.nextFrame()) {
			m++;
		}
		// start(0, 1) must play exactly as many frames as the first play-once run.
		assertEquals(n, m);
	}

	@Test
	public void t7_saveRoundTripKeepsEveryField() {
		Hero hero = BattleScreen.getActivePlayer();
		Hero.skillSlotA = 2;
		Hero.skillSlotB = 4;
		Hero.skillSlotC = 1;
		Hero.weaponId = 2;
		hero.equipment = new Weapon((byte) 3);
		hero.weaponList.addWeapon(new Weapon((byte) 5));
		// Level 7 goes on the last bag entry, the weapon just added.
		hero.weaponList.getWeapon(hero.weaponList.weapons.size() - 1).level = 7;
		hero.inventory.addItem(1);
		hero.inventory.getItem(1).count = 6;
		Hero.skillUnlocked[3] = true;
		GameConfig.stageUnlocked[6][2] = true;
		GameConfig.progress = 9;
		GameConfig.lastWonLevel = 1;
		Hero.getStats()[0] = 321;
		SaveManager.saveGame();
		// Stats and bag size are captured after the save so they can be compared with the loaded
		// player.
		int[] stats = Hero.getStats().clone();
		int weapons = hero.weaponList.weapons.size();

		// A new BattleScreen is built and hero is fetched again, so the checks read whatever
		// player is active after the rebuild.
		new BattleScreen(canvas);
		hero = BattleScreen.getActivePlayer();
		Hero.skillSlotA = Hero.skillSlotB = Hero.skillSlotC = 0;
		Hero.weaponId = 0;
		Hero.skillUnlocked[3] = false;
		GameConfig.stageUnlocked[6][2] = false;
		setStartValues();
		// With a record present loadGame returns 1, against 0 in t0.
		assertEquals(1, SaveManager.loadGame());

		assertEquals(321, hero.baseStats[0]);
		assertArrayEquals(stats, hero.baseStats);
		assertEquals(2, Hero.skillSlotA);
		assertEquals(4, Hero.skillSlotB);
		assertEquals(1, Hero.skillSlotC);
		assertEquals(2, Hero.weaponId);
		assertEquals(3, hero.equipment.typeId);
		assertEquals(weapons, hero.weaponList.weapons.size());
		assertEquals(5, hero.weaponList.getWeapon(weapons - 1).typeId);
		assertEquals(7, hero.weaponList.getWeapon(weapons - 1).level);
		assertEquals(6, hero.inventory.getItem(1).count);
		assertTrue(Hero.skillUnlocked[3]);
		assertTrue(GameConfig.stageUnlocked[6][2]);
		// Saved as true from t5's restored values and cleared by setStartValues, so only the load
		// sets it.
		assertTrue(GameConfig.stageUnlocked[4][0]);
		assertEquals(9, GameConfig.progress);
		assertEquals(1, GameConfig.lastWonLevel);
		// 2 is t5's savedLevel, carried through this save after setStartValues reset it to 0.
		assertEquals(2, GameConfig.savedLevel);
	}

	@Test
	public void t8_loopRunsOneTickPer100ms() {
		// Leaves whatever scene t7 ended in; toTitle then steps through to the title.
		canvas.scene.changeScene((byte) 1, (byte) 0, false, true);
		TitleScene title = toTitle();
		int before = intField(title, "frameCounter");
		ticks(20);
		int frames = intField(title, "frameCounter") - before;
		// 20 sleeps of 110 ms take 2.2 s, about 22 ticks at 100 ms each; the range 10 to 24 allows
		// for a slow or busy game thread.
		assertTrue(frames + " frames in 2.2 s", frames >= 10 && frames <= 24);
	}

	@Test
	public void t91_wideAnimationDataReadsLowBytesUnsigned() {
		// a wide .aej: one 2x200 bitmap drawn twice in one composition, at dy 0 and dy 144
		FrameAnimation anim = new FrameAnimation(new byte[]{1, 1, 0, 1, 0, 2, 0, (byte) 200, 1, 1, 0, -1, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 144, 0, 1, 0, 1, 0, 1, 0}, 0, true);
		// (byte) 200 and (byte) 144 are negative as signed Java bytes, so this extent is reached
		// only if those bytes are read unsigned.
		assertEquals("from y 0 to 144 + 200", 344, anim.getFrameExtent(0, 0));
	}

	@Test
	public void t92_glyphsFrom128DrawWideRows() {
		// a glyph for a code of 128 or more, stored as loadFont stores it: the wide raster size, top row set
		byte[] raster = new byte[BitmapFont.wideGlyphBytes];
		// -1 sets all 8 bits of the first byte and -16 (0xF0) the top 4 of the second: 12 set
		// bits, the whole wide row 0, checked against wideWidth 12 below.
		raster[0] = -1;
		raster[1] = -16;
		GameCanvas.fontData.glyphs.put(new Character('\u00e9'), raster);
		Image img = Image.createImage(40, 20);
		GameCanvas.fontData.drawText(img.getGraphics(), "\u00e9", 0, 0, 20);
		// Removed again so later text drawing uses the font as loaded.
		GameCanvas.fontData.glyphs.remove(new Character('\u00e9'));
		assertEquals(12, BitmapFont.wideWidth);
		int[] rows = new int[24];
		// Reads rows 0 and 1, 12 pixels each, into one array, so row 1 starts at index 12.
		img.getRGB(rows, 0, 12, 0, 0, 12, 2);
		for (int x = 0; x < 12; x++) {
			// Set bits draw opaque black; row 1 has no set bits and keeps the mutable image's
			// initial white.
			assertEquals("row 0, x " + x, 0xFF000000, rows[x]);
			assertEquals("row 1, x " + x, 0xFFFFFFFF, rows[12 + x]);
		}
	}
}
