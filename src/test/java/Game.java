import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts GameMidlet in MicroEmulator headless with the project's descriptor and a
 * memory record store, and drives it through the emulator's display access.
 */
final class Game {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static GameMidlet midlet;
	static Display display;
	static CrosswordCanvas canvas;

	/** Starts a fresh MIDlet; the previous one's endless game loop is ended first. */
	@SuppressWarnings("deprecation")
	static void start() throws Exception {
		if (canvas != null) {
			canvas.gameThread.stop();
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMidlet",
				"--propertiesjad", "GameMidlet.jad" });
		midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
		display = Display.getDisplay(midlet);
	}

	/** Starts the game, waits for the sound prompt, answers it and presses a key on the splash. */
	static void toMainMenu(boolean sound) throws Exception {
		start();
		waitFor(() -> CrosswordCanvas.state == CrosswordCanvas.SOUND_KEY, 10000);
		press(sound ? LEFT_SOFT : RIGHT_SOFT);
		press('0');
	}

	/** Main menu, Play, then the start screen and How To Play, onto puzzle 1 of Elementary. */
	static void toGrid() throws Exception {
		toGrid("Elementary");
	}

	/** As toGrid, with the difficulty that a saved store would have restored. */
	static void toGrid(String difficulty) throws Exception {
		toMainMenu(false);
		canvas.difficulty = difficulty;
		press(SELECT);
		press(SELECT);
		press(SELECT);
	}

	/** Moves the grid cursor with the arrow keys to a 1-based column and row. */
	static void moveTo(int col, int row) throws Exception {
		while (canvas.cursorCol < col) press(RIGHT);
		while (canvas.cursorCol > col) press(LEFT);
		while (canvas.cursorRow < row) press(DOWN);
		while (canvas.cursorRow > row) press(UP);
	}

	/** Presses select on the grid and waits for the game loop to take the request. */
	static void select(int col, int row) throws Exception {
		moveTo(col, row);
		press(SELECT);
		waitFor(() -> !canvas.dragging, 5000);
		// processSelection clears the request first and acts after: let that pass finish
		Thread.sleep(100);
	}

	/** Selects word k of the puzzle from its first letter to its last, or the other way. */
	static void find(int k, boolean reversed) throws Exception {
		int[] w = canvas.wordCoords;
		int from = reversed ? 4 * k + 2 : 4 * k, to = reversed ? 4 * k : 4 * k + 2;
		waitFor(() -> PuzzleScreens.screenState == 0, 6000);
		select(w[from], w[from + 1]);
		select(w[to], w[to + 1]);
	}

	/** Runs r on the emulator's event thread, as key handling runs, and waits for it. */
	static void onEventThread(Runnable r) throws Exception {
		display.callSerially(r);
		sync();
	}

	/** Puts the menu on a screen that the trial's menus do not reach, as the full edition would. */
	static void showMenu(final int screen) throws Exception {
		onEventThread(() -> {
			CrosswordCanvas.state = CrosswordCanvas.GAME_MENU;
			canvas.gameScreen.currentScreen = screen;
			// the menu table has rows for the screens up to TERMS; the download screens list nothing
			if (screen <= PuzzleMenu.TERMS) {
				canvas.gameScreen.itemCount = canvas.gameScreen.countItems(screen);
			}
			canvas.gameScreen.selIdx = 0;
		});
	}

	/** Presses a key and returns what the game printed to System.out meanwhile. */
	static String pressAndRead(int keyCode) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			press(keyCode);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/** Scrolls a text past its end with down and back one line with up: it stays within its lines. */
	static void scrollThrough(PageText text) throws Exception {
		int last = text.lineCount - text.visibleLines;
		org.junit.Assert.assertTrue(text.lineCount + " lines", last > 0);
		for (int k = 0; k <= last; k++) press(DOWN);
		org.junit.Assert.assertEquals(last, text.topLine);
		press(UP);
		org.junit.Assert.assertEquals(last - 1, text.topLine);
	}

	static void press(int keyCode) throws Exception {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
		sync();
	}

	/** Waits until the emulator's event thread has handled everything queued before. */
	static void sync() throws Exception {
		final Object done = new Object();
		final boolean[] ran = { false };
		display.callSerially(() -> {
			synchronized (done) {
				ran[0] = true;
				done.notifyAll();
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + 5000;
			while (!ran[0] && System.currentTimeMillis() < end) {
				done.wait(100);
			}
		}
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(Condition c, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Paints the current screen into an image on the event thread. Returns what paint printed to
	 * System.err (its own catch blocks print there); the image is left in {@link #image}.
	 */
	static String paint() throws Exception {
		final ByteArrayOutputStream err = new ByteArrayOutputStream();
		final Exception[] thrown = { null };
		display.callSerially(() -> {
			PrintStream old = System.err;
			System.setErr(new PrintStream(err, true));
			try {
				image = Image.createImage(240, 320);
				canvas.paint(image.getGraphics());
			} catch (Exception e) {
				thrown[0] = e;
			} finally {
				System.setErr(old);
			}
		});
		sync();
		if (thrown[0] != null) {
			throw thrown[0];
		}
		return err.toString();
	}

	static Image image;

	/** Number of distinct colours in the last painted image. */
	static int colours() {
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
		for (int i = 0; i < rgb.length; i++) {
			seen.add(rgb[i]);
		}
		return seen.size();
	}
}
