/*
 * A title-screen petal that starts at a random point on the right or bottom screen edge and adds
 * itself to the given list. Each paint draws it and then moves it up-left by its fixed speed.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Petal {
	public int x;
	public int y;
	private Image image;
	private int speedX;
	private int speedY;

	public Petal(TitleScene scene, Vector particles, Image petalImage) {
		if (TitleScene.getSharedRandom() == null) {
			TitleScene.setSharedRandom(new Random());
		}

		image = petalImage;

		// y can start above the screen (as low as -51); such a petal is removed after its first
		// draw.
		if (TitleScene.getSharedRandom().nextInt() % 2 == 0) {
			x = 176;
			y = 208 - Math.abs(TitleScene.getSharedRandom().nextInt() % 260);
		} else {
			x = 176 - Math.abs(TitleScene.getSharedRandom().nextInt() % 200);
			y = 208;
		}

		// About one petal in five is fast (speedX 4-7, speedY 3-8); the rest use speedX 2-3 and
		// speedY 2-4.
		if (TitleScene.getSharedRandom().nextInt() % 5 == 0) {
			speedX = Math.abs(TitleScene.getSharedRandom().nextInt() % 4) + 4;
			speedY = Math.abs(TitleScene.getSharedRandom().nextInt() % 6) + 3;
		} else {
			speedX = Math.abs(TitleScene.getSharedRandom().nextInt() % 2) + 2;
			speedY = Math.abs(TitleScene.getSharedRandom().nextInt() % 3) + 2;
		}

		particles.addElement(this);
	}

	public final void paint(Graphics g) {
		g.drawImage(image, x, y, 0);
		x -= speedX;
		y -= speedY;
	}
}
