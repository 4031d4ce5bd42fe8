/*
 * Draws the framed dialog boxes used by the menus and scenes, and handles the text inside them.
 * open() sets up a box that animateOpen() then grows out from its centre. It grows first in
 * height, then in width, and the box is repainted after each step. paintMessage() draws either
 * that growing box or a fixed box, with a line of fading text and the soft-key labels. paintText()
 * hands a block of text to the shared game.renderer once and then scrolls it on a tick count.
 * paintBox() builds every box from a shaded fill, layered border lines and four 4×4 corner pieces
 * cut from edgeImage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DialogBox2 {

    public GameCanvas game = null;
    private Image edgeImage = null;

    private int openWidth = 0;
    private int openHeight = 0;
    private int fullWidth = 0;
    private int fullHeight = 0;
    private int originX = 0;
    private int originY = 0;

    public int fadeColor = 0;

    /**
     * Static, so every instance shares it. open() clears it, and animateOpen() or reset() sets it
     * again. paintMessage shows its animated text only while it is true.
     */
    public static boolean ready = true;
    /**
     * Counts up by 4 on each paintText call. Its largest value is 104, so the byte never
     * overflows.
     */
    private byte tickCounter = 0;
    private boolean textShown = false;

    public DialogBox2(GameCanvas gameRef) {
        game = gameRef;
        try {
            edgeImage = ScreenDraw.loadImage("/menu/dialog_edge.png");
        } catch (IOException ex) {
            System.out.println("Dialog image error");
            ex.printStackTrace();
        }
    }

    /**
     * Leaves the box half-size at 4×4, so the first repaint shows an 8×8 square at the centre.
     * fadeColor is reset here, so the text fades in again for each new dialog.
     */
    private void open(int x, int y, int w, int h) {
        resetFade();
        reset();
        if (w < 4) {
            w = 4;
        }

        if (h < 4) {
            h = 4;
        }

        openWidth = 4;
        openHeight = 4;
        // Half-extents are stored because drawBox paints from the centre outwards by openWidth and
        // openHeight on each side. An odd width loses one pixel: 241 gives 120.
        fullWidth = w >> 1;
        fullHeight = h >> 1;
        originX = x + (w >> 1);
        originY = y + (h >> 1);
        ready = false;
    }

    private void reset() {
        openWidth = 0;
        openHeight = 0;
        fullWidth = 0;
        fullHeight = 0;
        originX = 0;
        originY = 0;
        fadeColor = 0;
        ready = true;
    }

    private void drawBox(Graphics g, int f) {
        paintBox(g, originX - openWidth, originY - openHeight,
                openWidth << 1, openHeight << 1);
    }

    /**
     * Blocks the caller until the box is fully open. Example with full half-sizes 120×15: the
     * height loop never runs because 4 is not below -15, so the height snaps to 15. Width then
     * steps 4→34→64→94 with a repaint after each step, and finally snaps to 120 before the last
     * repaint.
     */
    public final void animateOpen() {
        for (; openHeight < fullHeight - 30; game.repaintNow()) {
            openHeight += 30;
        }

        openHeight = fullHeight;
        for (; openWidth < fullWidth - 30; game.repaintNow()) {
            openWidth += 30;
        }

        openWidth = fullWidth;

        game.repaintNow();
        ready = true;
    }

    private void resetFade() {
        fadeColor = 0;
    }

    /**
     * Brightens by 0x222222 per call, so eight calls run 0x222222 … 0xCCCCCC, 0xEEEEEE, then clamp
     * to 0xFFFFFF. Text starts dark and reaches white on the eighth paint.
     */
    private void stepFade(Graphics g) {
        fadeColor = fadeColor > 0xDDDDDD ? 0xffffff : fadeColor + 0x222222;
        g.setColor(fadeColor);
    }

    public final void openDialog() {
        // Centres the box on y=160. With a line height of 20 it gives y=145 and h=30, so originY =
        // 145+15 = 160, matching the text drawn at 160.
        open(0, 160 - (TextRenderer.getLineHeight() >> 1) - 5, 240, TextRenderer.getLineHeight() + 10);
    }

    /**
     * With false it does nothing at all: no fields change and ready keeps its value.
     */
    public final void openDialogWhen(boolean open) {
        if (open) {
            open(0, 160 - (TextRenderer.getLineHeight() >> 1) - 5, 240, TextRenderer.getLineHeight() + 10);
        }
    }

    public final void paintMessage(Graphics g, boolean animated,
            String text, int textColor, boolean leftKeyOn, byte leftKeyType,
            boolean rightKeyOn, byte rightKeyType) {
        if (animated) {
            drawBox(g, 0);

            // Until animateOpen has set ready, only the growing frame is drawn, with no text or
            // soft keys.
            if (ready) {
                stepFade(g);
                TextRenderer.drawAnchored(g, text, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                SoftKeys.drawSoftKeyBar(g, textColor, leftKeyOn, leftKeyType, rightKeyOn, rightKeyType);
            }
        } else {
            // The fixed box is two line heights tall and centred on y=160. Its text is always
            // plain white, with no fade.
            paintBox(g, 0, 160 - TextRenderer.getLineHeight(), 240, TextRenderer.getLineHeight() << 1);
            g.setColor(0xffffff);

            TextRenderer.drawAnchored(g, text, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            SoftKeys.drawSoftKeyBar(g, textColor, leftKeyOn, leftKeyType, rightKeyOn, rightKeyType);
        }
    }

    /**
     * The text is passed to textRenderer only on the first call after resetText. Later calls
     * ignore the text and size arguments.
     */
    public final void paintText(Graphics g, String text, int color, int x, int y, int w, int h) {

        if (!textShown) {
            textShown = true;
            tickCounter = 0;

            game.renderer.setText(text, x, y, w, TextRenderer.linesFitting(h));
        }

        // The counter reaches 100 after 25 calls and 104 on the 26th, so every 27th call scrolls
        // one step. Once the text is at its end, the next step rewinds it instead.
        if (tickCounter > 100) {
            tickCounter = 0;
            if (game.renderer.isLastPage()) {
                game.renderer.resetPosition();
            } else {
                game.renderer.scrollDown(false);
            }
        } else {
            tickCounter += 4;
        }

        g.setColor(color);
        game.renderer.drawText(g, 0);
    }

    public final void resetText() {
        textShown = false;
        game.renderer.reset();
    }

    /**
     * Order matters: the shaded fill goes first, so the border lines and corner images are drawn
     * over it.
     */
    public final void paintBox(Graphics g, int x, int y, int w, int h) {

        ScreenDraw.drawAlphaBlock(g, x, y, w, h);
        paintBorder(g, x, y, w, h);
        paintCorners(g, x, y, w, h);
    }

    /**
     * Layers dark 0x481810 outlines, an inner 0xF8D070 highlight, a 0x989078 inner frame and a
     * 0x882820 line near the bottom. Each layer is inset a few pixels from the last.
     */
    public static void paintBorder(Graphics g, int x, int y, int w, int h) {
        ScreenDraw.drawColorLine(g, 0x481810, x + 1, y, (x + w) - 2, y);
        ScreenDraw.drawColorRect(g, 0x481810, x + 2, y + 2, w - 4, h - 4);

        ScreenDraw.drawColorRect(g, 0x481810, x, y + 2, w, h - 4);
        ScreenDraw.drawColorLine(g, 0x481810, x + 2, (y + h) - 1, (x + w) - 4, (y + h) - 1);

        ScreenDraw.drawColorRect(g, 0xf8d070, x + 1, y + 1, w - 2, h - 2);
        ScreenDraw.drawColorRect(g, 0x481810, x + 2, y + 2, w - 4, h - 4);

        ScreenDraw.drawColorRect(g, 0x989078, x + 3, y + 3, w - 6, h - 5);
        ScreenDraw.drawColorLine(g, 0x882820, x + 3, (y + h) - 3, (x + w) - 3, (y + h) - 3);
    }

    /**
     * Each corner clips to its own 4×4 square before drawing, so only that part of edgeImage
     * shows. The clip is left on the bottom-right corner afterwards. The right-hand corners pass
     * Sprite.TRANS_MIRROR, which mirrors the region horizontally.
     */
    private void paintCorners(Graphics g, int x, int y, int w, int h) {
        // fill corner 0
        g.setClip(x, y, 4, 4);
        g.drawImage(edgeImage, x, y, Graphics.TOP | Graphics.LEFT);
        // fill corner 1
        g.setClip(x + w - 4, y, 4, 4);
        ScreenDraw.drawRegionClipped(g, edgeImage, 0, 0, 4, 4, Sprite.TRANS_MIRROR, x + w - 4, y, Graphics.TOP | Graphics.LEFT);
        // fill corner 2
        g.setClip(x, y + h - 4, 4, 4);
        // The image is drawn 8 pixels up, so the 4×4 clip shows its lower half, rows 4 to 7, as
        // the bottom-left corner.
        g.drawImage(edgeImage, x, (y + h) - 8, Graphics.TOP | Graphics.LEFT);
        // fill corner 3
        g.setClip(x + w - 4, y + h - 4, 4, 4);
        ScreenDraw.drawRegionClipped(g, edgeImage, 0, 4, 4, 4, Sprite.TRANS_MIRROR, x + w - 4, y + h - 4, Graphics.TOP | Graphics.LEFT);
    }
}
