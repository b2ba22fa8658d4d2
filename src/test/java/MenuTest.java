/*
 * Drives the trial's menus through the Game helper: the sound prompt, the main menu, the Help and
 * About texts and their line layout, Options, Stats, the in-game menu, saving on exit and the Buy
 * links. Each test restarts the MIDlet and presses keys on the emulator's event thread. It then
 * checks canvas, menu and store fields, what the game printed, and that painting leaves System.err
 * empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest {
	private static CrosswordCanvas c() {
		return Game.canvas;
	}

	private static PuzzleMenu menu() {
		return Game.canvas.gameScreen;
	}

	@Test
	public void soundPromptYesStartsTrackZeroAtVolumeTwo() throws Exception {
		Game.start();
		Game.waitFor(() -> CrosswordCanvas.state == CrosswordCanvas.SOUND_KEY, 10000);
		// pressAndRead captures System.out, where the game reports the music type and volume it
		// starts. Answering yes starts type 0 at volume 2.
		String out = Game.pressAndRead(Game.LEFT_SOFT);
		// no audio device here: the player is still made for track 0 and its failure is caught
		assertTrue(out.contains("type==0  canvas.volume ==2"));
		assertNotNull(MusicPlayer.player);
		assertTrue(c().soundEnabled);
		assertEquals(2, c().volume);
		assertEquals(CrosswordCanvas.PRESS_KEY, CrosswordCanvas.state);
		Game.press('5');
		assertEquals(CrosswordCanvas.GAME_MENU, CrosswordCanvas.state);
		assertEquals(1, menu().selIdx);
	}

	@Test
	public void mainMenuWrapsAndRightSoftKeyAsksToExit() throws Exception {
		Game.toMainMenu(false);
		Game.press(Game.UP);
		assertEquals(0, menu().selIdx);
		Game.press(Game.UP);
		// The main menu has seven items: up from item 0 wraps to 6, and down from 6 wraps to 0.
		assertEquals(6, menu().selIdx);
		Game.press(Game.DOWN);
		assertEquals(0, menu().selIdx);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.EXITCONFIRM, menu().currentScreen);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
	}

	@Test
	public void helpAndAboutScrollWithinTheirLines() throws Exception {
		Game.toMainMenu(false);
		// Main menu items 2 and 5 open Help and About.
		int[] items = { 2, 5 };
		int[] screens = { PuzzleMenu.HELP, PuzzleMenu.ABOUT };
		for (int i = 0; i < 2; i++) {
			while (menu().selIdx < items[i]) Game.press(Game.DOWN);
			Game.press(Game.SELECT);
			assertEquals(screens[i], menu().currentScreen);
			PageText text = c().textRenderer;
			assertEquals("", Game.paint());
			Game.press(Game.UP);
			assertEquals(0, text.topLine);
			Game.scrollThrough(text);
			Game.press(Game.RIGHT_SOFT);
			assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
		}
	}

	/**
	 * The timeout ends the test if layout never finishes on these inputs.
	 */
	@Test(timeout = 30000)
	public void textLayoutKeepsLongTextsAndGivesAWordWiderThanTheBoxItsOwnLine() throws Exception {
		Game.toMainMenu(false);
		PageText text = c().textRenderer;
		String wide = "WWWWWWWWWWWWWWW";
		StringBuffer many = new StringBuffer("ab");
		for (int i = 0; i < 300; i++) many.append(" ab");
		// Three texts: a word wider than the box, first alone and then after a short word, and 301
		// short words. The wide word must get a line of its own.
		String[] texts = { wide + " end", "ab " + wide + " end", many.toString() };
		String[][] lines = { { wide, "end" }, { "ab", wide, "end" }, null };
		for (int t = 0; t < texts.length; t++) {
			text.text = texts[t];
			// as the Help screen lays out its text
			text.layout(28, 75, 180, 220, null, 0);
			StringBuffer joined = new StringBuffer();
			for (int i = 0; i < text.lineCount; i++) {
				joined.append(i == 0 ? "" : " ").append(text.lines.elementAt(i));
				if (lines[t] != null) assertEquals(lines[t][i], text.lines.elementAt(i));
			}
			// Rejoining the lines with single spaces must give back the exact text, so layout only
			// breaks lines and loses no word.
			assertEquals(texts[t], joined.toString());
		}
		// The 301 words need more lines than the box shows, so the last text can scroll.
		assertTrue(text.lineCount > text.visibleLines);
	}

	@Test
	public void optionsStepTheVolumeAndChooseATheme() throws Exception {
		Game.toMainMenu(false);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.OPTIONS, menu().currentScreen);
		assertEquals(2, menu().itemCount);
		// Sound was declined, so the volume starts at 0. Each select on item 0 steps it to 1, 2, 3
		// and back to 0, and sound is on exactly when the volume is not 0.
		int[] bySelect = { 1, 2, 3, 0 };
		for (int i = 0; i < 4; i++) {
			Game.press(Game.SELECT);
			assertEquals(bySelect[i], c().volume);
			assertEquals(bySelect[i] != 0, c().soundEnabled);
		}
		// Right and left each step by one and wrap: right from 0 gives 1, and left from 0 gives 3.
		Game.press(Game.RIGHT);
		assertEquals(1, c().volume);
		Game.press(Game.LEFT);
		assertEquals(0, c().volume);
		assertFalse(c().soundEnabled);
		Game.press(Game.LEFT);
		assertEquals(3, c().volume);
		Game.press(Game.LEFT);
		assertEquals(2, c().volume);
		assertEquals("", Game.paint());
		Game.press(Game.DOWN);
		// Item 1 opens the three-item theme screen; choosing the third theme returns to Options.
		Game.press(Game.SELECT);
		assertEquals(CrosswordCanvas.GAME_SCREENS, CrosswordCanvas.state);
		assertEquals(PuzzleScreens.ThemeScreen, PuzzleScreens.screenState);
		assertEquals(3, c().levelScreen.itemCount);
		assertEquals("", Game.paint());
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(CrosswordCanvas.GAME_MENU, CrosswordCanvas.state);
		assertEquals(PuzzleMenu.OPTIONS, menu().currentScreen);
		assertEquals(2, c().levelScreen.themeSelect);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
		assertFalse(c().paused);
	}

	@Test
	public void statsShowTheStoredValuesAndTheirAverage() throws Exception {
		Game.toMainMenu(false);
		StatsStore stats = Game.midlet.stats;
		stats.solved[0] = 2;
		stats.bestScore[0] = 300;
		stats.bestScore[2] = 50;
		stats.bestTime[0] = 700;
		stats.attempts[0] = 7;
		for (int i = 0; i < 3; i++) Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.STATS, menu().currentScreen);
		assertEquals(5, menu().itemCount);
		// The stats screen must show the store's own arrays, not copies.
		assertSame(stats.solved, menu().gamesPlayed);
		assertSame(stats.bestScore, menu().gamesWon);
		assertSame(stats.bestTime, menu().totalSolveTime);
		// These values agree with attempts / solved in integer division (7 / 2 = 3), with 0 where
		// nothing was solved, and with a total of 300 + 50 summed over bestScore.
		assertEquals(3, menu().avgSolveTime[0]);
		assertEquals(0, menu().avgSolveTime[1]);
		assertEquals(350, menu().totalScore);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
	}

	@Test
	public void inGameMenuResumesStepsSoundChangesThemeAndBuys() throws Exception {
		Game.toGrid();
		Game.find(0, false);
		// The left soft key on the grid opens the four-item in-game menu; item 0 resumes with the
		// found word kept.
		Game.press(Game.LEFT_SOFT);
		assertEquals(PuzzleScreens.SubMenuScreen, PuzzleScreens.screenState);
		assertEquals(4, c().levelScreen.itemCount);
		assertEquals("", Game.paint());
		Game.press(Game.SELECT);
		assertEquals(PuzzleScreens.PuzzleGridScreen, PuzzleScreens.screenState);
		assertEquals(1, c().foundCount);
		assertTrue(c().solvedClues[0]);
		Game.press(Game.LEFT_SOFT);
		// Item 1 is sound: it raises the volume from 0 to 1 and restarts track 0.
		Game.press(Game.DOWN);
		String out = Game.pressAndRead(Game.SELECT);
		assertEquals(1, c().volume);
		assertTrue(out.contains("type==0  canvas.volume ==1"));
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(PuzzleScreens.ThemeScreen, PuzzleScreens.screenState);
		// Picking theme 1 restarts the music as type 1 at the same volume and returns to the
		// in-game menu.
		Game.press(Game.DOWN);
		out = Game.pressAndRead(Game.SELECT);
		assertEquals(PuzzleScreens.SubMenuScreen, PuzzleScreens.screenState);
		assertEquals(1, c().levelScreen.themeSelect);
		assertTrue(out.contains("type==1  canvas.volume ==1"));
		assertEquals("", Game.paint());
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(PuzzleScreens.BuyScreen, PuzzleScreens.screenState);
		assertEquals("", Game.paint());
	}

	@Test
	public void exitSavesProgressThatANewStoreRestores() throws Exception {
		Game.toGrid();
		Game.find(0, false);
		// Parks the cursor at column 4, row 6, so the restore can show that the cursor position is
		// saved.
		Game.moveTo(4, 6);
		// The in-game menu's theme item selects theme 2, then Buy and back lead to the main menu.
		// The saved theme therefore differs from theme 0.
		Game.press(Game.LEFT_SOFT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
		Game.press(Game.UP);
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.EXITCONFIRM, menu().currentScreen);
		boolean[][] cells = c().solvedCells;
		int remaining = c().remainingTime;
		// Confirming the exit saves the progress to the memory record store.
		Game.press(Game.LEFT_SOFT);

		// Each restored field is overwritten first, so every assert below can pass only if
		// StatsStore.create read the value back from the store.
		c().levelScreen.themeSelect = 0;
		c().levelIndex = 0;
		c().foundCount = 0;
		c().volume = 2;
		c().cursorCol = 1;
		c().solvedClues = null;
		c().solvedCells = new boolean[10][10];
		StatsStore.create(Game.midlet);
		assertEquals(2, c().levelScreen.themeSelect);
		// The volume returns as 0 because sound was declined at the prompt.
		assertEquals(0, c().volume);
		assertEquals("Elementary", c().difficulty);
		assertEquals(1, c().levelIndex);
		assertEquals(remaining, c().remainingTime);
		assertEquals(1, c().foundCount);
		assertEquals(4, c().cursorCol);
		assertEquals(6, c().cursorRow);
		assertTrue(c().solvedClues[0]);
		for (int r = 0; r < 10; r++)
			for (int col = 0; col < 10; col++)
				assertEquals(cells[r][col], c().solvedCells[r][col]);
	}

	@Test
	public void everyBuyOpensTheBuyPageAndEndsTheMidlet() throws Exception {
		String url = "http://localhost:18080/buy?gid=1";
		// main menu item 0, then the in-game menu's Buy and BUY NOW on the buy screen
		for (int way = 0; way < 2; way++) {
			if (way == 0) {
				Game.toMainMenu(false);
				Game.press(Game.UP);
			} else {
				Game.toGrid();
				Game.press(Game.LEFT_SOFT);
				for (int i = 0; i < 3; i++) Game.press(Game.DOWN);
				Game.press(Game.SELECT);
				assertEquals(PuzzleScreens.BuyScreen, PuzzleScreens.screenState);
			}
			final List<String> calls = new ArrayList<String>();
			final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
			// The proxy over the emulator records platformRequest URLs and notifyDestroyed calls,
			// then passes each call on, so the page request and the exit still happen.
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
						if (method.getName().equals("platformRequest")) calls.add((String) args[0]);
						if (method.getName().equals("notifyDestroyed")) calls.add("destroyed");
						return method.invoke(emulator, args);
					}));
			try {
				Game.press(Game.LEFT_SOFT);
			} finally {
				// The emulator is restored even if the press throws, so later tests do not run
				// through the proxy.
				MIDletBridge.setMicroEmulator(emulator);
			}
			// Exactly two calls are expected, in order: the buy page request, then the MIDlet's
			// end.
			assertEquals(2, calls.size());
			assertEquals(url, calls.get(0));
			assertEquals("destroyed", calls.get(1));
		}
	}
}
