/*
 * Draws a loading screen: a framed or black background, a block of text, a looping animation and a
 * progress bar that clipping reveals bit by bit. Loading code drives it by calling step
 * between its steps and finish at the end, and each of these repaints at once. start
 * picks a random string from GameCanvas.texts, and hide resets the bar and the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneTransition extends Scene {

    public DrawUtil dialog = null;

    public byte mode = 0;

    public boolean active = false;

    private int textId = 0;

    private int elapsed = 0;

    private int barWidth = 0;

    private int barMax = 0;

    private Image barImage = null;

    public int phase = 0;

    private AnimatedSprite progressAnim = null;

    public SceneTransition(GameCanvas canvas) {
        super(canvas);
        try {
            sceneKind = 2L;
            dialog = new DrawUtil(parent);
            barImage = ScreenDraw
                    .loadImage("/menu/Loading_fill.png");
            String[] imageNames = new String[2];
            imageNames[0] = "/village/Dragon.png";
            imageNames[1] = "/menu/Loading_Ani.png";
            ImageBundle bundle = new ImageBundle("/menu/UI_Loading.anu", imageNames);
            bundle.loadImages();
            progressAnim = new AnimatedSprite(bundle);
            // phase chooses the animation sequence. paint restarts the animation with the current
            // phase whenever a loop ends, so the change to 1 in finish shows from the next
            // loop.
            progressAnim.start(phase, 1);

            barMax = 125;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public final void dispose() {
    }

    public final void paint(Graphics g) {
        if (mode == 0) {
            dialog.drawFrame(g, 0, 0, 176, 208);
        } else {
            ScreenDraw.fillScreen(g, 0);
        }
        g.setColor(0xffffff);

        parent.renderer.drawText(g, 2);
        ScreenDraw.resetClip(g);

        progressAnim.draw(g, 88, 208);

        if (!progressAnim.nextFrame()) {
            progressAnim.start(phase, 1);
        }

        // Centres the bar image on x 88, then shifts it 11 pixels right. The clip below shows only
        // the first barWidth pixels of the image.
        int x = 88 - (barImage.getWidth() >> 1) + 11;

        g.setClip(x, 170, barWidth, 12);
        g.drawImage(barImage, x, 170, Graphics.TOP | Graphics.LEFT);
    }

    public final void show() {

    }

    public final void update() {
    }

    public final void start() {
        // hide clears the bar and the renderer first, so the new text starts from a blank state.
        hide();
        active = true;
        textId = RandomUtil.range(35, 39);

        parent.renderer.setText(GameCanvas.texts[textId], 5, 5, 166,
                TextRenderer.linesFitting(104));

    }

    public final void hide() {
        barWidth = 0;
        elapsed = 0;
        textId = 0;
        parent.renderer.reset();

        phase = 0;
    }

    public final void step() {

        elapsed += 4;
        // Each call adds 4 pixels, capped at barMax: 31 calls give 124, and the 32nd gives 128,
        // which is clamped to 125.
        barWidth = (elapsed >= barMax) ? barMax : (elapsed % barMax);
        parent.repaintNow();
    }

    public final void finish() {
        barWidth = barMax;
        phase = 1;
        parent.clearInput();
        parent.repaintNow();
    }

    public final void keyPressed(int keyCode) {
        if (GameView.paused == true) {
            GameView.paused = false;
            return;
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }
}
