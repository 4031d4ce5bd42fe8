package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoftKeyBar {
	public static Image softKeyImage = null;

	public static void loadImages() {
		try {
			softKeyImage = ScreenDraw.loadImage("/menu/softkey_bg.png");
		} catch (IOException exception) {
			System.out.println("loadPulicImage image error");
			exception.printStackTrace();
		}

		int picId[] = { 42, 24, 25, 26, 41, 18, 19, 43, 51, 56, 57, 58, 78, 92,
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
	}

	private static void drawSoftKeyLabels(Graphics graphics,
			TextRenderer textRenderer, int color, boolean leftPressed,
			String leftText, int leftX, int leftY, boolean rightPressed,
			String rightText, int rightX, int rightY) {

		if (leftPressed)
			TextRenderer.drawLabel(
					graphics,
					leftText,
					color,
					leftX,
					(leftY - TextRenderer.getLineHeight()),
					Graphics.LEFT | Graphics.TOP
			);

		if (rightPressed)
			TextRenderer.drawLabel(
					graphics,
					rightText,
					color,
					rightX - TextRenderer.measureWidth(rightText),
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
