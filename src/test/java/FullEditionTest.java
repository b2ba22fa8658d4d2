/*
 * Drives the full edition's screens through the Game helper: the licence-checked download, the
 * terms page, the range and puzzle lists, and the bonus screen's buttons. Each test restarts the
 * MIDlet and then either presses keys or sets the menu and screen fields directly, because the
 * trial's own menus never lead to these screens. Downloads run against a local port that holds one
 * of three things: a test server, nothing at all, or a socket that accepts and never replies.
 * Checks read canvas, menu and stored statistics fields, and every paint must leave System.err
 * empty.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Screens behind the trial and the licence: each test puts the game on its screen first. */
public class FullEditionTest {
	/**
	 * Set only by the test that starts a licence server. Stopping it after each test frees the
	 * port for the next test, which may bind its own socket there.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop(0);
	}

	private static CrosswordCanvas c() {
		return Game.canvas;
	}

	private static PuzzleMenu menu() {
		return Game.canvas.gameScreen;
	}

	/**
	 * Reaches the download's difficulty picker. Item 0 of the word-list screen turns the
	 * difficulty screen into a three-item download list (isDownloading), and the second select
	 * picks item 0 of it, which starts the download.
	 */
	private static void toDownloading() throws Exception {
		Game.toMainMenu(false);
		Game.showMenu(PuzzleMenu.WORDLIST);
		assertEquals("", Game.paint());
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.DIFFICULTY, menu().currentScreen);
		assertTrue(menu().isDownloading);
		assertEquals(3, menu().itemCount);
		Game.press(Game.SELECT);
	}

	/**
	 * Sets the level and the bonus screen inside one event-thread task, so no key or paint
	 * handling sees the fields half changed.
	 */
	private static void showBonus(final int levelIndex) throws Exception {
		Game.onEventThread(() -> {
			c().levelIndex = levelIndex;
			CrosswordCanvas.state = CrosswordCanvas.GAME_SCREENS;
			PuzzleScreens.screenState = PuzzleScreens.BonusScreen;
		});
	}

	/** Counts the tick marks drawn down the puzzle list's tick column. */
	private static int ticks() throws Exception {
		assertEquals("", Game.paint());
		int[] rgb = new int[320];
		Game.image.getRGB(rgb, 0, 1, 64 + 70 + 5, 0, 1, 320);
		int runs = 0;
		// Counts runs, not pixels: a run starts where a tick-coloured pixel follows a pixel of
		// another colour. A tick spanning rows 10 to 14 adds 1, while a run already under way at
		// row 0 is not counted.
		for (int y = 1; y < 320; y++) {
			if (rgb[y] == 0xFF00AA00 && rgb[y - 1] != 0xFF00AA00) runs++;
		}
		return runs;
	}

	@Test
	public void refusedLicenceShowsDownloadingFailedAndBackReturnsToMainMenu() throws Exception {
		server = LicenceServer.start(18080);
		toDownloading();
		Game.waitFor(() -> menu().currentScreen == PuzzleMenu.FAILED, 10000);
		assertFalse(menu().downloader.downloaded);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
		assertEquals(1, menu().selIdx);
	}

	@Test
	public void unreachableLicenceServerFailsTheDownloadToo() throws Exception {
		// Nothing listens on the port here, so the connection itself fails and the wait ends on
		// the same failed screen.
		toDownloading();
		Game.waitFor(() -> menu().currentScreen == PuzzleMenu.FAILED, 10000);
		assertFalse(menu().downloader.downloaded);
	}

	@Test
	public void cancelDuringDownloadingEndsItAndReturnsToMainMenu() throws Exception {
		// A listening socket with a backlog of 1 that never answers. The download connects and
		// then waits, which keeps the menu on the downloading screen for as long as the test
		// needs.
		ServerSocket silent = new ServerSocket(18080, 1, InetAddress.getByName("localhost"));
		try {
			toDownloading();
			// accept returns only after the downloader has connected, so the screen check cannot
			// run before the download has begun.
			Socket request = silent.accept();
			assertEquals(PuzzleMenu.DOWNLOADING, menu().currentScreen);
			assertEquals("", Game.paint());
			Game.press(Game.RIGHT_SOFT);
			assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
			assertTrue(menu().downloader.cancelled);
			request.close();
			Game.waitFor(() -> !menu().downloader.idle, 10000);
			// The extra 200 ms gives any late result from the download thread time to land; the
			// screen must still be the main menu with nothing downloaded.
			Thread.sleep(200);
			assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
			assertFalse(menu().downloader.downloaded);
		} finally {
			silent.close();
		}
	}

	@Test
	public void termsAndConditionsShowTheTextAndScroll() throws Exception {
		Game.toMainMenu(false);
		Game.showMenu(PuzzleMenu.WORDLIST);
		Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.TERMS, menu().currentScreen);
		PageText text = c().textRenderer;
		assertTrue(((String) text.lines.elementAt(0)).startsWith("Terms and Conditions"));
		assertEquals("", Game.paint());
		Game.scrollThrough(text);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.WORDLIST, menu().currentScreen);
		assertEquals(1, menu().selIdx);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
		assertEquals(1, menu().selIdx);
	}

	@Test
	public void storedPuzzlePlaysAsPuzzleElevenOfItsDifficulty() throws Exception {
		Game.toMainMenu(false);
		// Expert puzzle 1, sent as the first downloaded Elementary puzzle
		c().difficulty = "Expert";
		c().levelIndex = 1;
		c().resetLevel(false);
		String[] letters = c().flatLetters.clone();
		int[] coords = c().wordCoords.clone();
		// Builds the text that storePuzzles parses, as one comma list: every grid letter, then the
		// number of coordinates, then each coordinate. For example, two words give ",8" followed
		// by eight numbers.
		StringBuffer response = new StringBuffer(String.join(",", letters)).append(',').append(coords.length);
		for (int i = 0; i < coords.length; i++) response.append(',').append(coords[i]);
		Method store = PuzzleDownloader.class.getDeclaredMethod("storePuzzles", String.class, int.class, String.class);
		store.setAccessible(true);
		store.invoke(menu().downloader, "Elementary", 0, response.toString());
		assertEquals(0, Game.midlet.stats.puzzleCounts[0]);

		menu().difficulty = 0;
		Game.showMenu(PuzzleMenu.PUZZLE_DOWNLOADED);
		Game.press(Game.LEFT_SOFT);
		c().difficulty = "Elementary";
		// The built-in puzzles end at 10, so Next on the bonus for level 10 goes to level 11. That
		// level is the first downloaded Elementary puzzle, and it must carry the stored letters
		// and coordinates.
		showBonus(10);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(11, c().levelIndex);
		assertEquals(PuzzleScreens.PuzzleGridScreen, PuzzleScreens.screenState);
		assertArrayEquals(letters, c().flatLetters);
		assertArrayEquals(coords, c().wordCoords);
		for (int k = 0; k < c().wordCount; k++) Game.find(k, k % 2 == 0);
		assertEquals(PuzzleScreens.SolvedScreen, PuzzleScreens.screenState);
		// Elementary scoring: (200 - savedSeconds) * 2 for the level plus the 100 bonus. With
		// savedSeconds 30 this gives 340 + 100 = 440.
		assertEquals((200 - c().savedSeconds) * 2 + 100, c().totalScore);
	}

	@Test
	public void puzzleDownloadedNextGrowsTheFlagsAndShowsTheLastRange() throws Exception {
		Game.toMainMenu(false);
		Game.midlet.stats.puzzleCounts[1] = 69;
		c().intermediateSolved = new byte[60];
		c().intermediateSolved[5] = 1;
		menu().difficulty = 1;
		Game.showMenu(PuzzleMenu.PUZZLE_DOWNLOADED);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.PUZZLE_DOWNLOADED, menu().currentScreen);
		Game.press(Game.LEFT_SOFT);
		assertEquals(70, c().intermediateSolved.length);
		assertEquals(1, c().intermediateSolved[5]);
		assertEquals(PuzzleMenu.RANGES, menu().currentScreen);
		// Eight ranges share five rows, and the last range is selected. The window starts at range
		// 3 with the cursor on row 4, and 3 + 4 = 7 is the last range index.
		assertEquals(8, menu().puzzleRanges.length);
		assertEquals(5, menu().itemCount);
		assertEquals(4, menu().selIdx);
		assertEquals(3, menu().rangeIdx);
		assertEquals("", Game.paint());
	}

	@Test
	public void rangesAndPuzzlesScrollWithinBoundsAndShowSolvedTicks() throws Exception {
		Game.toMainMenu(false);
		// The flags at indexes 60 and 62 stand for puzzles 61 and 63.
		Game.midlet.stats.puzzleCounts[0] = 69;
		c().elementarySolved = new byte[80];
		c().elementarySolved[60] = 1;
		c().elementarySolved[62] = 1;
		Game.showMenu(PuzzleMenu.DIFFICULTY);
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.RANGES, menu().currentScreen);
		assertEquals(5, menu().itemCount);
		// Of the nine downs, four move the cursor to the last row, three scroll the window from
		// range 0 to 3, and the rest stop because range 7 is the last.
		for (int i = 0; i < 9; i++) Game.press(Game.DOWN);
		assertEquals(4, menu().selIdx);
		assertEquals(3, menu().rangeIdx);
		// Of the five ups, four bring the cursor to row 0 and the fifth scrolls the window back
		// from range 3 to 2.
		for (int i = 0; i < 5; i++) Game.press(Game.UP);
		assertEquals(0, menu().selIdx);
		assertEquals(2, menu().rangeIdx);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.DIFFICULTY, menu().currentScreen);
		assertEquals(0, menu().rangeIdx);
		Game.press(Game.SELECT);
		// Four downs reach row 4 and two scroll to range 2, so the selection is range 2 + 4 = 6,
		// which begins at puzzle 61.
		for (int i = 0; i < 6; i++) Game.press(Game.DOWN);
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.PUZZLES, menu().currentScreen);
		assertEquals(61, menu().puzzleNum);
		assertEquals(2, ticks());
		for (int i = 0; i < 10; i++) Game.press(Game.DOWN);
		assertEquals(4, menu().selIdx);
		assertEquals(5, menu().puzzleIdx);
		// Four downs reach the last row and the rest scroll, stopping at offset 5. Puzzles 61 and
		// 63 have left the view, so no tick is drawn.
		assertEquals(0, ticks());
		Game.press(Game.UP);
		assertEquals(3, menu().selIdx);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.RANGES, menu().currentScreen);
		assertEquals(4, menu().selIdx);
		assertEquals(2, menu().rangeIdx);
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleMenu.MAIN, menu().currentScreen);
		assertEquals(7, menu().itemCount);
	}

	@Test
	public void rangeCountFollowsTheStoredPuzzleCount() throws Exception {
		Game.toMainMenu(false);
		// Pairs of stored count and expected ranges. Each pair agrees with (count + 1) / 10 + 1 in
		// integer division: 19 gives 20 / 10 + 1 = 3, and -1 gives 1.
		int[][] countAndRanges = { { -1, 1 }, { 8, 1 }, { 9, 2 }, { 19, 3 } };
		for (int i = 0; i < countAndRanges.length; i++) {
			Game.midlet.stats.puzzleCounts[0] = countAndRanges[i][0];
			Game.showMenu(PuzzleMenu.DIFFICULTY);
			Game.press(Game.SELECT);
			assertEquals(countAndRanges[i][1], menu().puzzleRanges.length);
			assertEquals(Math.min(5, countAndRanges[i][1]), menu().itemCount);
		}
	}

	@Test
	public void bonusNextRecordsStatsOrShowsAlreadySolvedAndDownloadAsksDifficulty() throws Exception {
		Game.toMainMenu(false);
		StatsStore stats = Game.midlet.stats;
		c().totalScore = 500;
		c().levelScore = 400;
		showBonus(1);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(2, c().levelIndex);
		assertEquals(PuzzleScreens.PuzzleGridScreen, PuzzleScreens.screenState);
		// Next after level 1 records into slot 0: one solve, levelScore 400 as bestScore and
		// attempts, and totalScore 500 as bestTime.
		assertEquals(1, stats.solved[0]);
		assertEquals(400, stats.bestScore[0]);
		assertEquals(500, stats.bestTime[0]);
		assertEquals(400, stats.attempts[0]);

		// Flag 2 marks puzzle 3, the level after 2, as solved. Next then shows the already-solved
		// screen and adds no second solve, and the menu screen set here must survive the return.
		c().elementarySolved[2] = 1;
		menu().currentScreen = PuzzleMenu.PUZZLES;
		showBonus(2);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleScreens.AlreadySolvedScreen, PuzzleScreens.screenState);
		assertEquals(1, stats.solved[0]);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(CrosswordCanvas.GAME_MENU, CrosswordCanvas.state);
		assertEquals(PuzzleMenu.PUZZLES, menu().currentScreen);

		showBonus(3);
		Game.press(Game.LEFT_SOFT);
		assertEquals(CrosswordCanvas.GAME_MENU, CrosswordCanvas.state);
		assertEquals(PuzzleMenu.DIFFICULTY, menu().currentScreen);
		assertTrue(menu().isDownloading);
		assertEquals(3, menu().itemCount);
	}
}
