/*
 * Draws the soft key bar along the bottom of a 240-pixel-wide screen, either as a background image
 * with labels from the language strings or as plain text in the corners. init() must run first. It
 * loads the background and sets the label padding and the table of string ids, which the draw
 * methods use without checks. The clip rectangles last used for the two image keys are kept in
 * public fields.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeys {
    public static Image softKeyBackground = null;
    public static int softKeyPadding = 0;
    /**
     * Maps a label index to an index into GameCanvas.texts; e.g. label 0 gives string 42.
     */
    private static int[] labelIds = null;
    /**
     * {x, y, width, height} of the clip last used for each key; replaced only when its y changes.
     */
    public static int[] leftClip = {0, 0, 0, 0};
    public static int[] rightClip = {0, 0, 0, 0};

    public static void init() {
        try {
            softKeyBackground = ScreenDraw.loadImage("/menu/softkey_bg.png");
        } catch (IOException e) {
            System.out.println("loadPulicImage image error");
            e.printStackTrace();
        }
        softKeyPadding = TextRenderer.getPadding() << 1;
        labelIds = new int[]{42, 24, 25, 26, 41, 18, 19, 43, 51, 56, 57, 58, 78, 92, 27};
    }

    /**
     * Clips to a full-width band two lines tall that starts 2 px above y, so the label stays
     * inside the bar.
     */
    private static void drawSoftKeyLabel(final Graphics g, final int labelIndex, final int x, final int y) {
        g.setClip(0, y - 2, 240, TextRenderer.getLineHeight() << 1);
        g.setColor(0xffffffff);
        GameCanvas.fontData.drawText(g, GameCanvas.texts[labelIds[labelIndex]], x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawSoftKeyBarFull(final Graphics g, final int color, final boolean leftVisible, final byte leftLabel, final int leftX, final int leftY, final boolean rightVisible, final byte rightLabel, final int rightX, final int rightY) {
        // Only half the background shows per key. The left key clips to the image's top half,
        // while the right key draws the image a full height higher so its bottom half falls in the
        // same clip. Both keys use leftY for the bar, and rightY only places the right label.
        final int halfHeight = softKeyBackground.getHeight() >> 1;
        if (leftVisible == true) {
            g.setClip(0, leftY - halfHeight, softKeyBackground.getWidth(), halfHeight);
            if (leftClip[1] != leftY - halfHeight) {
                leftClip = new int[]{0, leftY - halfHeight, softKeyBackground.getWidth(), halfHeight};
            }
            g.drawImage(softKeyBackground, 0, leftY - halfHeight, Graphics.TOP | Graphics.LEFT);
            // The label sits one font line plus 4 px above leftY.
            drawSoftKeyLabel(g, leftLabel, leftX, leftY - BitmapFont.ascent - 4);
        }
        if (rightVisible == true) {
            g.setClip(240 - softKeyBackground.getWidth(), leftY - halfHeight, softKeyBackground.getWidth(), halfHeight);
            if (rightClip[1] != leftY - halfHeight) {
                rightClip = new int[]{240 - softKeyBackground.getWidth(), leftY - halfHeight, softKeyBackground.getWidth(), halfHeight};
            }
            g.drawImage(softKeyBackground, 240 - softKeyBackground.getWidth(), leftY - softKeyBackground.getHeight(), Graphics.TOP | Graphics.LEFT);
            // The right label is moved left of rightX by the padding.
            drawSoftKeyLabel(g, rightLabel, rightX - softKeyPadding, rightY - BitmapFont.ascent - 4);
        }
    }

    public static void drawSoftKeyBar(final Graphics g, final int color, final boolean leftVisible, final byte leftLabel, final boolean rightVisible, final byte rightLabel) {
        // Fixed layout: labels at x 20 and 220, and the bar's bottom at y 316.
        drawSoftKeyBarFull(g, color, leftVisible, leftLabel, 20, 316, rightVisible, rightLabel, 220, 316);
    }

    private static void drawTextKeyBarFull(final Graphics g, final TextRenderer textRenderer, final int color, final boolean leftVisible, final String leftText, final int leftX, final int leftY, final boolean rightVisible, final String rightText, final int rightX, final int rightY) {
        if (leftVisible == true) {
            TextRenderer.drawBoxedString(g, leftText, color, leftX, leftY - TextRenderer.getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (rightVisible == true) {
            // Right text is right-aligned by subtracting its width from rightX.
            TextRenderer.drawBoxedString(g, rightText, color, rightX - TextRenderer.getStringWidth(rightText), rightY - TextRenderer.getLineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawTextKeyBar(final Graphics g, final TextRenderer textRenderer, final int color, final boolean leftVisible, final String leftText, final boolean rightVisible, final String rightText) {
        // The texts sit in the bottom corners, one line above y 320.
        drawTextKeyBarFull(g, textRenderer, color, leftVisible, leftText, 0, 320, rightVisible, rightText, 240, 320);
    }
}
