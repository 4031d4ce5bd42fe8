/*
 * Draws the two soft-key corners at the bottom of a 176-pixel-wide screen: a background image
 * split into left and right halves, and a label over each visible half. loadImages must run first,
 * since the drawing methods read the image, padding and label table it sets. drawSoftKeys draws
 * the bar and labels taken from the game's text table by label number. drawSoftKeyTexts draws
 * caller-supplied strings at the two bottom corners instead.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar {
	public static Image softKeyImage = null;
	public static int softKeyPadding = 0;
	// label index -> index into GameCanvas.texts; e.g. label 0 gives string 42
	private static int[] labelIds = null;

	public static void loadImages() {
		try {
			softKeyImage = ScreenDraw.loadImage("/menu/softkey_bg.png");
		} catch (IOException exception) {
			System.out.println("loadPulicImage image error");
			exception.printStackTrace();
		}

		// Twice the renderer's padding; drawSoftKeys shifts the right label left by this amount.
		softKeyPadding = TextRenderer.getPadding() << 1;
		labelIds = new int[] { 42, 24, 25, 26, 41, 18, 19, 43, 51, 56, 57, 58, 78, 92,
				27 };
	}

	private static void drawSoftKeyBar(Graphics graphics, boolean leftVisible,
			int bottomY, boolean rightVisible) {
		int height = softKeyImage.getHeight();

		// Each corner is shown by clipping to half the image width, so one image serves as both
		// the left and the right corner.
		if (leftVisible) {
			graphics.setClip(
					0,
					bottomY - softKeyImage.getHeight(),
					softKeyImage.getWidth() >> 1,
					softKeyImage.getHeight()
			);
			
			graphics.drawImage(
					softKeyImage,
					0,
					bottomY - softKeyImage.getHeight(),
					Graphics.LEFT | Graphics.TOP
			);
		}

		if (rightVisible) {
			// The image is placed a full width in from the right edge while the clip covers only
			// the last half width, so the image's right half shows; with a 60-pixel image the clip
			// spans x 146 to 176 and the image starts at 116.
			graphics.setClip(
					176 - (softKeyImage.getWidth() >> 1),
					bottomY - softKeyImage.getHeight(),
					softKeyImage.getWidth() >> 1,
					softKeyImage.getHeight()
			);
			
			graphics.drawImage(
					softKeyImage,
					176 - softKeyImage.getWidth(),
					bottomY - softKeyImage.getHeight(),
					Graphics.LEFT | Graphics.TOP
			);
		}
	}

	public static void drawSoftKeys(Graphics graphics, int color,
			boolean leftVisible, byte leftLabel, boolean rightVisible,
			byte rightLabel) {
		drawSoftKeyBar(graphics, leftVisible, 204, rightVisible);
		// The labels sit one font line plus 4 px above the bar's bottom; the right one is moved
		// left by the padding.
		if (leftVisible)
			drawSoftKeyLabel(graphics, leftLabel, 20, 204 - BitmapFont.ascent - 4);
		if (rightVisible)
			drawSoftKeyLabel(graphics, rightLabel, 156 - softKeyPadding, 204 - BitmapFont.ascent - 4);
	}

	// Clips to a full-width band two lines tall that starts 2 px above y.
	private static void drawSoftKeyLabel(Graphics graphics, int labelIndex, int x, int y) {
		// drawSoftKeyBar leaves the clip on an image half, so it is replaced here by a band wide
		// enough for the text before drawing.
		graphics.setClip(0, y - 2, 176, TextRenderer.getLineHeight() << 1);
		graphics.setColor(0xffffffff);
		GameCanvas.fontData.drawText(graphics, GameCanvas.texts[labelIds[labelIndex]], x, y, Graphics.LEFT | Graphics.TOP);
	}

	private static void drawSoftKeyLabels(Graphics graphics,
			TextRenderer textRenderer, int color, boolean leftVisible,
			String leftText, int leftX, int leftY, boolean rightVisible,
			String rightText, int rightX, int rightY) {

		if (leftVisible)
			TextRenderer.drawBoxedString(
					graphics,
					leftText,
					color,
					leftX,
					(leftY - TextRenderer.getLineHeight()),
					Graphics.LEFT | Graphics.TOP
			);

		// The right text is right-aligned by starting it its own width left of rightX; both
		// strings are raised one line, so leftY and rightY mark their bottom edges.
		if (rightVisible)
			TextRenderer.drawBoxedString(
					graphics,
					rightText,
					color,
					rightX - TextRenderer.getStringWidth(rightText),
					(rightY - TextRenderer.getLineHeight()),
					Graphics.LEFT | Graphics.TOP
			);
	}

	public static void drawSoftKeyTexts(Graphics graphics,
			TextRenderer textRenderer, int color, boolean leftVisible,
			String leftText, boolean rightVisible, String rightText) {
		// Anchors the texts at the screen's bottom corners, x 0 and 176, with a bottom edge of
		// 208.
		drawSoftKeyLabels(
				graphics,
				textRenderer,
				color,
				leftVisible,
				leftText,
				0,
				208,
				rightVisible,
				rightText,
				176,
				208
		);
	}
}
