package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene {

	public GameCanvas parent = null;

	public int state = 0;
	public long startTime = 0;

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void show();

	public abstract void hide();

	public abstract void dispose();

	public Scene(GameCanvas p) {
		this.parent = p;
	}

	public String resolvePath(String file, int type) {
		return "";
	}

	public final Image[] loadImages(String file, int count, int hint) {
		return AnimLoader.loadImageFrames(resolvePath(file, count), hint);
	}

	public final Image[] loadImageSlices(String file, int count, int frameW, int frameH, int columns, int startRes, int rows) {
		return AnimLoader.loadImageSet(resolvePath(file, count), frameW, frameH, columns, startRes, rows);
	}
}
