/*
 * Hosts the game on a full-screen MIDP canvas and drives it one tick at a time. Key and pointer
 * events only record what happened. update() then repaints, passes the recorded press, release and
 * pointer to GameView, updates the scene and sleeps to pace the loop. initGame() must run before
 * update() uses scene, and the static font and texts it loads are read by other screens.
 */
package unnamed;

import HG.Main.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public Midlet midlet = null;
    public TextRenderer renderer = null;
    public static SaveManager textLoader = null;
    public static BitmapFont fontData = null;
    public GameView scene = null;
    public boolean autoRepaint = true;
    /**
     * Last key pressed since the previous tick. Only one press per tick is kept, so a second press
     * before update runs overwrites the first.
     */
    public int pendingKeyCode = 1024;
    public int pendingKeyReleased = 1024;

    /**
     * Pointer press waiting for update; -1 means none.
     */
    private int pointerX = -1;
    private int pointerY = -1;

    /**
     * Sum of all tick gaps in ms. The first tick adds the full clock value, because lastTime
     * starts at 0.
     */
    public static long elapsedTime = 0;
    public static long lastTime = 0;
    public static String[] texts = null;

    public GameCanvas(final Midlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
    }

    /**
     * Builds the text, language and font objects, then the game; the language strings are loaded
     * last.
     */
    public final void initGame() {
        renderer = new TextRenderer();
        textLoader = new SaveManager();
        fontData = new BitmapFont("/txt/font.dat");
        scene = new GameView(this);
        texts = textLoader.readStringArray("/txt/lang.data");
    }

    public final void paint(final Graphics g) {
        if (scene != null) {
            TextRenderer.applyFont(g);
            scene.paint(g);
            return;
        }
        ScreenDraw.fillScreen(g, 0);
    }

    public final synchronized void keyPressed(final int keyCode) {
        pendingKeyCode = keyCode;
    }

    public final synchronized void keyReleased(final int keyCode) {
        pendingKeyReleased = keyCode;
    }

    /**
     * One pass of the game loop. dt is the time since the previous tick started; when this tick's
     * own work took under 100 ms the tick sleeps the difference, e.g. 30 ms of work sleeps 70.
     */
    public final void update() {
        final long now = System.currentTimeMillis();
        final long dt = now - lastTime;
        lastTime = now;
        elapsedTime += dt;

        if (true == autoRepaint) {
            // Painting happens before input and update, so each frame shows the state left by the
            // previous tick.
            repaintNow();
        }

        // 1024 marks "no key pending". The input is taken and cleared under the lock the event
        // methods hold, so an event arriving while the scene handles the last one waits for the
        // next tick.
        final int key;
        final int released;
        final int x;
        final int y;
        synchronized (this) {
            key = pendingKeyCode;
            released = pendingKeyReleased;
            x = pointerX;
            y = pointerY;
            pendingKeyCode = 1024;
            pendingKeyReleased = 1024;
            pointerX = -1;
            pointerY = -1;
        }
        if (key != 1024) {
            scene.keyPressed(key);
        }

        if (released != 1024) {
            scene.keyReleased(released);
        }

        // Pointer state is cleared every tick, so a press is handled at most once.
        if (x != -1 && y != -1) {
            scene.pointerPressed(x, y);
        }

        scene.show();
        final long spent = System.currentTimeMillis() - now;
        if (spent < 100) {
            sleep(100 - spent);
        }
    }

    public final synchronized void pointerPressed(final int x, final int y) {
        // The bottom strip maps its corners to the soft keys
        if (y >= 188) {
            // In the strip, x below 44 acts as key -6 and x above 132 as key -7; the middle stays
            // a pointer press.
            if (x < 44) {
                pendingKeyCode = -6;
            } else if (x <= 132) {
                pointerX = x;
                pointerY = y;
                return;
            } else {
                pendingKeyCode = -7;
            }
            return;
        }
        pointerX = x;
        pointerY = y;
    }

    public final void pointerDragged(final int x, final int y) {
    }

    public final synchronized void pointerReleased(final int x, final int y) {
        // Releases split the strip at x 88 only, so a middle press that went through as a pointer
        // ends as a key release of -6 or -7.
        if (y >= 188) {
            if (x < 88) {
                pendingKeyReleased = -6;
            } else {
                pendingKeyReleased = -7;
            }
            return;
        }
        // Releases outside the strip go straight to the game instead of waiting for update.
        scene.pointerReleased(x, y);
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        scene.dispose();
    }

    public final void clearInput() {
        pendingKeyCode = 1024;
        pendingKeyReleased = 1024;
        pointerX = -1;
        pointerY = -1;
    }

    /**
     * serviceRepaints blocks until the pending paint has run.
     */
    public final void repaintNow() {
        repaint();
        serviceRepaints();
    }

    public static void sleep(final long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            System.out.println("Thread sleep error!");
        }
    }

    public static void exit() {
        Midlet.is_gamerun = false;
    }

    public static void log(final String msg) {
        System.out.println(msg);
    }
}
