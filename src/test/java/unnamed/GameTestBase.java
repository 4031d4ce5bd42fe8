package unnamed;

import HG.Main.Midlet;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/*
 * Starts the real MIDlet in MicroEmulator's headless runner (record store in memory), once for each
 * test class, and drives it through its GameCanvas: keys go in as the phone sends them, and the game
 * runs one tick every 100 ms on its own thread.
 */
public abstract class GameTestBase {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static final int STAR = 42, POUND = 35;
	static Midlet midlet;
	static GameCanvas canvas;

	@BeforeClass
	public static synchronized void startGame() throws Exception {
		if (midlet == null) {
			Headless.main(new String[]{"--appclassloader", "system", "HG.Main.Midlet"});
			waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null, 10000);
			midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			canvas = midlet.canvas;
		}
	}

	static void waitFor(String what, BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ticks(1);
		}
	}

	static void ticks(int n) {
		try {
			Thread.sleep(110L * n);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** One press and release of a key, each delivered in its own tick. */
	static void press(int key) {
		canvas.keyPressed(key);
		ticks(2);
		canvas.keyReleased(key);
		ticks(2);
	}

	static void press(int... keys) {
		for (int k : keys) {
			press(k);
		}
	}

	/** Holds a key down for n ticks. */
	static void hold(int key, int n) {
		canvas.keyPressed(key);
		ticks(n);
		canvas.keyReleased(key);
		ticks(2);
	}

	static Scene scene() {
		return canvas.scene.activeScene;
	}

	static boolean loaded() {
		return !canvas.scene.transition.active && !GameView.paused;
	}

	/** GameView's "press any key" after a loading screen: the next key only closes it. */
	static boolean overlay() {
		return (Boolean) field(canvas.scene, "overlay");
	}

	/** A field of the object's own class, private ones included. */
	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int intField(Object o, String name) {
		return ((Number) field(o, name)).intValue();
	}

	/** Live actors of the given class in a battle pool. */
	static int count(Actor[] pool, Class<?> c) {
		int n = 0;
		for (Actor a : pool) {
			if (a != null && a.alive && c.isInstance(a)) {
				n++;
			}
		}
		return n;
	}

	/** Waits until the active scene is of the given class and its loading screen has closed. */
	static <T extends Scene> T waitScene(Class<T> c, long ms) {
		waitFor(c.getSimpleName(), () -> c.isInstance(scene()) && !canvas.scene.transition.active, ms);
		return c.cast(scene());
	}

	static <T extends Scene> T waitScene(Class<T> c) {
		return waitScene(c, 30000);
	}

	/**
	 * From the start: the logos, the splash, then the title menu. Keys clear the pause that the
	 * emulator's start sends and the loading screen's "press any key", then leave the splash.
	 */
	static TitleScene toTitle() {
		long end = System.currentTimeMillis() + 40000;
		while (!(scene() instanceof TitleScene) || !loaded() || overlay()) {
			assertTrue("the title never showed", System.currentTimeMillis() < end);
			if (GameView.paused || overlay() || scene() instanceof SplashScene) {
				press(SELECT);
			} else {
				ticks(1);
			}
		}
		return (TitleScene) scene();
	}
}
