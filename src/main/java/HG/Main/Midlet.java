/*
 * Runs the game: the constructor builds and initialises a GameCanvas, starts a thread that calls
 * its update method repeatedly while the static is_gamerun flag is true, and only then shows the
 * canvas, so the first updates can run before it is on screen.
 */
package HG.Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class Midlet extends MIDlet implements Runnable {
	public Thread thread = null;
	public Display display = null;
	public GameCanvas canvas = null;
	public static boolean is_gamerun = true;

	public Midlet() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		canvas.initGame();
		is_gamerun = true;
		thread = new Thread(this);
		thread.start();
		display.setCurrent(canvas);	
	}
	
	@Override
	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		
	}

	@Override
	public void pauseApp() {
		canvas.hideNotify();
	}

	@Override
	public void startApp() throws MIDletStateChangeException {	
		display.setCurrent(canvas);
	}
	
	public void run() {
		GameCanvas.lastTime = System.currentTimeMillis(); 
		// This loop has no pause of its own. Setting is_gamerun to false from anywhere ends it,
		// and notifyDestroyed then ends the MIDlet.
		while (is_gamerun) {
 			canvas.update();
		}
		notifyDestroyed();
	}
	
	public void Vibrate(){
		// Vibrates for 800 milliseconds.
		display.vibrate(800);
	}
	
	public void WebRequest(String url){
		try {
			platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
