/*
 * Draws dialog boxes. drawFrame stacks a translucent fill, a layered border and corner pieces.
 * openBox, growBox and drawBoxAnim grow a box outward from its centre, fadeColor fades message
 * text in, and drawTypedText pages long text through the shared renderer. The static settled flag
 * links these steps: openBox clears it, growBox sets it, and drawMessage draws text and soft keys
 * only once it is set. Because settled is static, every instance shares it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {

    public GameCanvas game = null;

    private Image edgeImage = null;

    private int shownHalfWidth = 0;

    private int shownHalfHeight = 0;

    private int halfWidth = 0;

    private int halfHeight = 0;

    private int centerX = 0;

    private int centerY = 0;

    /**
     * The current text colour during a fade, advanced by fadeColor.
     */
    public int fadeStep = 0;

    public static boolean settled = true;

    private byte textTimer = 0;

    private boolean textStarted = false;

    public DrawUtil(GameCanvas game) {
        this.game = game;
        try {
            edgeImage = ScreenDraw
                    .loadImage("/menu/dialog_edge.png");

        } catch (IOException e) {
            System.out.println("Dialog image error");

            e.printStackTrace();
        }
    }

    /**
     * Sizes below 4 are raised to 4. The box starts at half-size 4 by 4, an 8 by 8 square, around
     * the centre of the requested area. resetBox sets settled, so the assignment at the end must
     * come after it.
     */
    private void openBox(int x, int y, int w, int h) {
        resetFade();
        resetBox();
        if (w < 4) {
            w = 4;
        }
        if (h < 4) {
            h = 4;
        }
        shownHalfWidth = 4;
        shownHalfHeight = 4;
        halfWidth = w >> 1;
        halfHeight = h >> 1;
        centerX = x + (w >> 1);
        centerY = y + (h >> 1);

        settled = false;
    }

    private void resetBox() {
        shownHalfWidth = 0;
        shownHalfHeight = 0;
        halfWidth = 0;
        halfHeight = 0;
        centerX = 0;
        centerY = 0;
        fadeStep = 0;

        settled = true;
    }

    private void drawBoxAnim(Graphics g, int col) {
        // shownHalfWidth and shownHalfHeight are half-sizes, doubled here to give the drawn width and height.
        drawFrame(g, centerX - shownHalfWidth, centerY - shownHalfHeight, shownHalfWidth << 1, shownHalfHeight << 1);
    }

    // Grows the box to its full size in steps of 30 pixels, repainting after each step.
    public final void growBox() {

        // Height grows first, then width. Each loop stops once it is within 30 pixels of the
        // target and then snaps to it; for example, halfWidth 88 goes 4, 34, 64, then 88.
        while (shownHalfHeight < halfHeight - 30) {
            shownHalfHeight += 30;
            game.repaintNow();
        }
        shownHalfHeight = halfHeight;
        while (shownHalfWidth < halfWidth - 30) {
            shownHalfWidth += 30;
            game.repaintNow();
        }
        shownHalfWidth = halfWidth;
        game.repaintNow();
        settled = true;
    }

    private void resetFade() {
        fadeStep = 0;
    }

    private void fadeColor(Graphics g) {
        // Adds 0x222222 per call until the value passes 0xDDDDDD, then holds 0xFFFFFF. Starting
        // from 0, six calls reach 0xCCCCCC, the seventh gives 0xEEEEEE and the eighth gives white.
        fadeStep = (fadeStep > 14540253 ? 16777215 : (fadeStep + 2236962));
        g.setColor(fadeStep);
    }

    public final void show() {
        // Centres the box on y 104. For a line advance of 14, y is 92, the height is 24 and
        // centreY is 104.
        openBox(0, (104 - (TextRenderer
                .getLineAdvance() >> 1)) - 5, 176,
                TextRenderer.getLineAdvance() + 10);
    }

    public final void drawMessage(Graphics g, boolean animated, String text,
            int textColor, boolean leftVisible, byte leftLabel,
            boolean rightVisible, byte rightLabel) {
        if (animated) {
            drawBoxAnim(g, 0);
            if (settled) {
                fadeColor(g);
                TextRenderer.drawAnchored(g, text,
                        88,
                        104, Graphics.VCENTER
                                | Graphics.HCENTER);
                SoftKeyBar.drawSoftKeys(g, textColor, leftVisible,
                        leftLabel, rightVisible, rightLabel);
            }
        } else {
            // Without the animation, the frame is two lines tall and centred on y 104, and the
            // text is drawn straight away in white.
            drawFrame(g, 0, 104
                    - TextRenderer.getLineAdvance(), 176,
                    TextRenderer.getLineAdvance() << 1);
            g.setColor(0xffffff);
            TextRenderer.drawAnchored(g, text,
                    88,
                    104, Graphics.VCENTER
                            | Graphics.HCENTER);
            SoftKeyBar.drawSoftKeys(g, textColor, leftVisible,
                    leftLabel, rightVisible, rightLabel);
        }
    }

    public final void drawTypedText(Graphics g, String text, int color, int x, int y,
            int width, int height) {
        // The text goes to the renderer only on the first call after reset, so reset must run
        // before a new text can show.
        if (!textStarted) {
            textStarted = true;
            textTimer = 0;

            game.renderer.setText(text, x, y, width,
                    TextRenderer.linesFitting(height));
        }
        // The timer gains 4 per call, so the page changes on every 27th call, when the timer has
        // reached 104. It never goes above 104, which fits in a byte. After the last page, the
        // renderer returns to the start.
        if (textTimer > 100) {
            textTimer = 0;
            if (game.renderer.isLastPage()) {
                game.renderer.resetPosition();
            } else {
                game.renderer.scrollDown(false);
            }
        } else {
            textTimer += 4;
        }
        g.setColor(color);
        game.renderer.drawText(g, 0);
    }

    public final void reset() {
        textStarted = false;
        game.renderer.reset();
    }

    public final void drawFrame(Graphics g, int x, int y, int w, int h) {
        ScreenDraw.drawAlphaBlock(g, x, y, w, h);
        drawDialogBorder(g, x, y, w, h);
        drawEdgeCorners(g, x, y, w, h);
    }

    public static void drawDialogBorder(Graphics g, int x, int y, int w, int h) {
        ScreenDraw.drawColorLine(g, 0x481810, x + 1, y, x + w - 2, y);
        ScreenDraw.drawColorRect(g, 0x481810, x + 2, y + 2, w - 4, h - 4);
        ScreenDraw.drawColorRect(g, 0x481810, x, y + 2, w, h - 4);
        ScreenDraw.drawColorLine(g, 0x481810, x + 2, y + h - 1, x + w - 4, y + h - 1);
        ScreenDraw.drawColorRect(g, 0xf8d070, x + 1, y + 1, w - 2, h - 2);
        ScreenDraw.drawColorRect(g, 0x481810, x + 2, y + 2, w - 4, h - 4);
        ScreenDraw.drawColorRect(g, 0x989078, x + 3, y + 3, w - 6, h - 5);
        ScreenDraw.drawColorLine(g, 0x882820, x + 3, y + h - 3, x + w - 3, y + h - 3);
    }

    // Draws the four corner pieces from the edge image; the right corners are mirrored.
    private void drawEdgeCorners(Graphics g, int x, int y, int w, int h) {
        // The top corners use rows 0 to 3 of the edge image and the bottom corners use rows 4 to
        // 7; the bottom-left corner draws the image 8 pixels higher so its lower half lands inside
        // the clip. The clip is left set to the last corner.
        g.setClip(x, y, 4, 4);
        g.drawImage(edgeImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + w - 4, y, 4, 4);
        ScreenDraw.drawRegionClipped(g, edgeImage, 0, 0, 4, 4, Sprite.TRANS_MIRROR, x + w - 4, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y + h - 4, 4, 4);
        g.drawImage(edgeImage, x, y + h - 8, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + w - 4, y + h - 4, 4, 4);
        ScreenDraw.drawRegionClipped(g, edgeImage, 0, 4, 4, 4, Sprite.TRANS_MIRROR, x + w - 4, y + h - 4, Graphics.TOP | Graphics.LEFT);
    }
}
