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

		softKeyPadding = TextRenderer.getPadding() << 1;
		labelIds = new int[] { 42, 24, 25, 26, 41, 18, 19, 43, 51, 56, 57, 58, 78, 92,
				27 };
	}

	private static void drawSoftKeyBar(Graphics graphics, boolean leftRounded,
			int startY, boolean rightRounded) {
		int height = softKeyImage.getHeight();

		if (leftRounded) {
			graphics.setClip(
					0,
					startY - softKeyImage.getHeight(),
					softKeyImage.getWidth() >> 1,
					softKeyImage.getHeight()
			);
			
			graphics.drawImage(
					softKeyImage,
					0,
					startY - softKeyImage.getHeight(),
					Graphics.LEFT | Graphics.TOP
			);
		}

		if (rightRounded) {
			graphics.setClip(
					176 - (softKeyImage.getWidth() >> 1),
					startY - softKeyImage.getHeight(),
					softKeyImage.getWidth() >> 1,
					softKeyImage.getHeight()
			);
			
			graphics.drawImage(
					softKeyImage,
					176 - softKeyImage.getWidth(),
					startY - softKeyImage.getHeight(),
					Graphics.LEFT | Graphics.TOP
			);
		}
	}

	public static void drawSoftKeys(Graphics graphics, int cols,
			boolean leftPressed, byte leftIndex, boolean rightPressed,
			byte rightIndex) {
		drawSoftKeyBar(graphics, leftPressed, 204, rightPressed);
		// The labels sit one font line plus 4 px above the bar's bottom; the right one is moved
		// left by the padding.
		if (leftPressed)
			drawSoftKeyLabel(graphics, leftIndex, 20, 204 - BitmapFont.ascent - 4);
		if (rightPressed)
			drawSoftKeyLabel(graphics, rightIndex, 156 - softKeyPadding, 204 - BitmapFont.ascent - 4);
	}

	// Clips to a full-width band two lines tall that starts 2 px above y.
	private static void drawSoftKeyLabel(Graphics graphics, int labelIndex, int x, int y) {
		graphics.setClip(0, y - 2, 176, TextRenderer.getLineHeight() << 1);
		graphics.setColor(0xffffffff);
		GameCanvas.fontData.drawText(graphics, GameCanvas.texts[labelIds[labelIndex]], x, y, 20);
	}

	private static void drawSoftKeyLabels(Graphics graphics,
			TextRenderer textRenderer, int color, boolean leftPressed,
			String leftText, int leftX, int leftY, boolean rightPressed,
			String rightText, int rightX, int rightY) {

		if (leftPressed)
			TextRenderer.drawBoxedString(
					graphics,
					leftText,
					color,
					leftX,
					(leftY - TextRenderer.getLineHeight()),
					Graphics.LEFT | Graphics.TOP
			);

		if (rightPressed)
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
			TextRenderer textRenderer, int color, boolean leftPressed,
			String softKeyLeft, boolean rightPressed, String softKeyRight) {
		drawSoftKeyLabels(
				graphics,
				textRenderer,
				color,
				leftPressed,
				softKeyLeft,
				0,
				208,
				rightPressed,
				softKeyRight,
				176,
				208
		);
	}
}
