package act_02;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet that starts the game: the first startApp builds the GameCanvas (whose
 * constructor starts the game loop), later ones only show it again.
 */
public class Twin extends MIDlet {

	public static Twin instance;
	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			instance = this;
			canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	/**
	 * The AMS pauses the MIDlet (MicroEmulator: its window is minimised): the game pauses as
	 * on hideNotify, and a key resumes it once it is shown again.
	 */
	protected void pauseApp() {
		canvas.pause();
	}

	/**
	 * Public because GameCanvas's loop calls it from another package once it ends. Setting
	 * exitRequested ends that loop when the emulator destroys the MIDlet first.
	 */
	public void destroyApp(boolean unconditional) {
		canvas.exitRequested = true;
		notifyDestroyed();
	}
}
