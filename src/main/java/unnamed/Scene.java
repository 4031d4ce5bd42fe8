/*
 * Base for the game's screens, holding the owning canvas, a state value and a kind, with abstract
 * hooks for update, painting, input and lifecycle. Its image loaders pass the path from
 * resolvePath on to AnimLoader.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene {

	public GameCanvas parent = null;

	public int state = 0;
	public long sceneKind = 0;

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public abstract void keyPressed(int keyCode);

	public abstract void keyReleased(int keyCode);

	public abstract void show();

	public abstract void hide();

	public abstract void dispose();

	public Scene(GameCanvas parent) {
		this.parent = parent;
	}

	/**
	 * The base version returns an empty string for every file and index.
	 */
	public String resolvePath(String file, int index) {
		return "";
	}

	public final Image[] loadImages(String file, int index, int format) {
		return AnimLoader.loadImageFrames(resolvePath(file, index), format);
	}

	public final Image[] loadImageSlices(String file, int index, int left, int top, int width, int height, int format) {
		return AnimLoader.loadImageSet(resolvePath(file, index), left, top, width, height, format);
	}
}
