import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The GameMidlet class manages the lifecycle of the word puzzle game.
 * <p>
 * It extends javax.microedition.midlet.MIDlet and is responsible for:
 * - Initializing the display.
 * - Creating and showing the main game canvas (CrosswordCanvas).
 * - Handling app startup, pause, and destruction events.
 * - Managing the StatsStore for persistent game statistics.
 */
public class GameMidlet extends MIDlet {

	/**
	 * The display object used to show the game canvas.
	 */
	private Display display;
	/**
	 * The primary game canvas.
	 */
	public CrosswordCanvas canvas;
	/**
	 * The store for game statistics and progress.
	 */
	public StatsStore stats;
	/**
	 * Length of the canvas' elementary progress array.
	 */
	public int elementaryLength = 10;
	/**
	 * Length of the canvas' intermediate progress array.
	 */
	public int intermediateLength = 10;
	/**
	 * Length of the canvas' expert progress array.
	 */
	public int expertLength = 10;

	/**
	 * Constructor for GameMidlet.
	 * <p>
	 * Initializes the display and the game canvas (CrosswordCanvas).
	 * It also attempts to create the StatsStore for game progress.
	 */
	public GameMidlet() {
		display = Display.getDisplay(this);
		canvas = new CrosswordCanvas(this);
		try {
			stats = StatsStore.create(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when the MIDlet is started.
	 * <p>
	 * Sets the current display to show the game canvas.
	 */
	public void startApp() {
		display.setCurrent(canvas);
	}

	/**
	 * Called when the MIDlet is paused.
	 * <p>
	 * Nothing is done on pause.
	 */
	public void pauseApp() {
	}

	/**
	 * Called when the MIDlet is being destroyed.
	 * <p>
	 * Attempts to save any pending game statistics using the StatsStore.
	 * 
	 * @param unconditional If true, clean up resources unconditionally. If
	 *                      false, clean up only if feasible.
	 */
	public void destroyApp(boolean unconditional) {
		try {
			stats.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
