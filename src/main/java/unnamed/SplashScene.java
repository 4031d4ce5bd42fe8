/*
 * Shows a start-up splash image with a line of texts[40] blinking under it, and moves to scene
 * (1,0) on any key press. update() loads the image and sets state to 7, which is the only state
 * paint draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScene extends Scene {

    private int state = 0;
    private Image splashImage = null;
    /**
     * Counts paints for the blink and is wrapped to 0–9 before use.
     */
    private short frameCounter = 0;

    public SplashScene(GameCanvas canvas) {
        super(canvas);
    }

    @Override
    public void update() {
        try {
            this.loadSplash();
            parent.scene.transition.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void paint(Graphics g) {
        // Only state 7 draws, so after hide() sets state back to 0 nothing is painted.
        switch (state) {
            case 7:
                drawSplash(g);
                break;
        }
    }

    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public void pointerReleased(int x, int y) {
    }

    @Override
    public void keyPressed(int keyCode) {
        if (GameView.paused) {
            GameView.paused = false;
            return;
        }

        // Any key press leaves the splash, except one that only clears the pause flag.
        goToNext();
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void hide() {
        state = 0;
        splashImage = null;
        System.gc();
    }

    @Override
    public void show() {
    }

    private void drawSplash(Graphics g) {
        ScreenDraw.fillScreen(g, 0x0);
        g.drawImage(splashImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        // The text shows while the counter is 0–4 and hides for 5–9, so it is on for five paints
        // and off for five.
        frameCounter %= 10;
        if (frameCounter < 5) {
            TextRenderer.drawOutlinedString(g, GameCanvas.texts[40], 0xffff00, 0xff0000,
                    88, 208 - TextRenderer.getLineHeight() * 2, Graphics.HCENTER | Graphics.TOP);
        }
        frameCounter++;
    }

    private void loadSplash() {
        state = 7;

        try {
            splashImage = ScreenDraw.loadImage("/CG/splashBk.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToNext() {
        parent.scene.changeScene((byte) 1, (byte) 0, false, false);
    }

    /**
     * Only index 0 of splashFont.anu maps to a file. Every other name or index returns null.
     */
    public String resolvePath(String path, int index) {
        String filename = null;
        if (path.equals("/CG/splashFont.anu")) {
            switch (index) {
                case 0:
                    filename = "/CG/splashFont.png";
                    break;
            }
        }

        return filename;
    }
}
