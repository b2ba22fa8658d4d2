/*
 * Plays puzzles through the Game helper: cursor movement, word selection in all directions, the
 * clue strip and word list, the timer, scoring per difficulty, and loading puzzles from the
 * bundled text files. Words are found by selecting their two end cells from wordCoords, which
 * holds four 1-based numbers per word: start column, start row, end column, end row. Results are
 * checked on canvas fields and on painted pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;

import org.junit.Test;

public class PlayTest {
	private static CrosswordCanvas c() {
		return Game.canvas;
	}

	private static int solvedCellCount() {
		int n = 0;
		for (int r = 0; r < 10; r++)
			for (int col = 0; col < 10; col++)
				if (c().solvedCells[r][col]) n++;
		return n;
	}

	/** Checks that word k's cells are marked and that its clue spells the grid along its line. */
	private static void assertWordMarked(int k) {
		int[] w = c().wordCoords;
		// Steps one cell at a time along the word. Each direction is -1, 0 or 1, and the length is
		// the longer span plus 1; from (2,3) to (5,6) this gives dx = dy = 1 and 4 cells.
		int dx = Integer.signum(w[4 * k + 2] - w[4 * k]), dy = Integer.signum(w[4 * k + 3] - w[4 * k + 1]);
		int len = Math.max(Math.abs(w[4 * k + 2] - w[4 * k]), Math.abs(w[4 * k + 3] - w[4 * k + 1])) + 1;
		StringBuffer letters = new StringBuffer();
		for (int i = 0; i < len; i++) {
			// Coordinates are 1-based and the arrays 0-based, hence the minus 1.
			int col = w[4 * k] + i * dx - 1, row = w[4 * k + 1] + i * dy - 1;
			assertTrue("cell of word " + k, c().solvedCells[row][col]);
			letters.append(c().gridLetters[row][col]);
		}
		// The letters, read from start to end, must equal the clue, which also shows the
		// coordinates run in the right direction.
		assertEquals(letters.toString(), c().clues[k]);
		assertTrue(c().solvedClues[k]);
	}

	private static int pixel(int x, int y) {
		int[] rgb = new int[1];
		Game.image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	private static void findAll() throws Exception {
		for (int k = 0; k < c().wordCount; k++) {
			Game.find(k, k % 2 == 1);
		}
	}

	@Test
	public void cursorMovesWrapsAndMovesDiagonally() throws Exception {
		Game.toGrid();
		assertEquals(5, CrosswordCanvas.state);
		assertEquals(0, PuzzleScreens.screenState);
		Game.press(Game.RIGHT);
		assertEquals(2, c().cursorCol);
		// Columns are 20 pixels apart starting at x 19, so cursorX = 19 + (col - 1) * 20; column 2
		// gives 39.
		assertEquals(39, c().cursorX);
		Game.press(Game.LEFT);
		Game.press(Game.LEFT);
		assertEquals(10, c().cursorCol);
		assertEquals(19 + 9 * 20, c().cursorX);
		Game.press(Game.RIGHT);
		assertEquals(1, c().cursorCol);
		assertEquals(19, c().cursorX);
		Game.press(Game.UP);
		assertEquals(10, c().cursorRow);
		assertEquals(56 + 9 * 20, c().cursorY);
		Game.press(Game.DOWN);
		assertEquals(1, c().cursorRow);
		assertEquals(56, c().cursorY);
		// at the top left corner 1, 3 and 7 stop at the edges
		Game.press('1');
		Game.press('3');
		Game.press('7');
		assertEquals(1, c().cursorCol);
		assertEquals(1, c().cursorRow);
		// From the corner, 9 moves down-right to (2,2) and 3 moves up-right to (3,1). Then 7 moves
		// down-left to (2,2), and 1 moves up-left back to the corner.
		Game.press('9');
		Game.press('3');
		assertEquals(3, c().cursorCol);
		assertEquals(1, c().cursorRow);
		Game.press('7');
		Game.press('1');
		assertEquals(1, c().cursorCol);
		assertEquals(1, c().cursorRow);
		assertEquals(19, c().cursorX);
		assertEquals(56, c().cursorY);
	}

	@Test
	public void findingAWordMarksItOnceAndANonWordCountsNothing() throws Exception {
		Game.toGrid();
		Game.find(0, false);
		assertEquals(1, c().foundCount);
		assertWordMarked(0);
		int cells = solvedCellCount();
		Game.find(0, false);
		assertEquals(1, c().foundCount);
		Game.find(1, true);
		assertEquals(2, c().foundCount);
		assertWordMarked(1);
		// the jungle board draws a black line from the first point to the cursor while it is open
		c().levelScreen.themeSelect = 1;
		Game.select(1, 1);
		Game.moveTo(1, 3);
		assertEquals("", Game.paint());
		// (29, 78) is a pixel on the path from (1,1) to (1,3). Once the selection closes, it must
		// no longer be black.
		assertEquals(0xFF000000, pixel(29, 78));
		// a pair of cells on no word
		Game.select(2, 3);
		assertEquals("", Game.paint());
		assertTrue(pixel(29, 78) != 0xFF000000);
		assertEquals(2, c().foundCount);
		assertFalse(c().firstPointSet);
		assertFalse(c().selectingActive);
		assertTrue(solvedCellCount() >= cells);
	}

	@Test
	public void oneWordLeftShowsThePanelThatReturnsByItself() throws Exception {
		Game.toGrid();
		for (int k = 0; k < c().wordCount - 1; k++) {
			Game.find(k, false);
		}
		assertEquals(PuzzleScreens.OneWordScreen, PuzzleScreens.screenState);
		assertEquals("", Game.paint());
		// The one-word panel returns to the grid by itself within 8 seconds, with no key pressed.
		Game.waitFor(() -> PuzzleScreens.screenState == PuzzleScreens.PuzzleGridScreen, 8000);
	}

	@Test
	public void solvingScoresThenSolvedBuyAndMainMenu() throws Exception {
		Game.toGrid();
		findAll();
		assertEquals(PuzzleScreens.SolvedScreen, PuzzleScreens.screenState);
		assertEquals(6, c().levelScreen.itemCount);
		assertEquals(c().wordCount, c().foundCount);
		assertEquals(100, c().bonus);
		// Elementary scoring: (200 - savedSeconds) * 2 for the level, and the total adds 100.
		assertEquals((200 - c().savedSeconds) * 2, c().levelScore);
		assertEquals(c().levelScore + 100, c().totalScore);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleScreens.BuyScreen, PuzzleScreens.screenState);
		assertEquals("", Game.paint());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(CrosswordCanvas.GAME_MENU, CrosswordCanvas.state);
		assertEquals(PuzzleMenu.MAIN, c().gameScreen.currentScreen);
	}

	@Test
	public void timerRunsOutAndSelectRestartsThePuzzle() throws Exception {
		Game.toGrid();
		Game.find(0, false);
		// Seeing the time drop below 200 shows the timer runs before it is forced to 0.
		Game.waitFor(() -> c().remainingTime < 200, 6000);
		c().remainingTime = 0;
		Game.waitFor(() -> PuzzleScreens.screenState == PuzzleScreens.HelpScreen, 6000);
		assertEquals(2, c().levelScreen.itemCount);
		assertEquals("", Game.paint());
		// Select on the two-item timeout screen restarts the same puzzle with 200 seconds and
		// nothing found or marked.
		Game.press(Game.SELECT);
		assertEquals(PuzzleScreens.PuzzleGridScreen, PuzzleScreens.screenState);
		assertEquals(200, c().remainingTime);
		assertEquals(0, c().foundCount);
		assertEquals(0, solvedCellCount());
		assertFalse(c().solvedClues[0]);
	}

	@Test
	public void listShowsFoundWordsUnderlinedAndScrolls() throws Exception {
		Game.toGrid("Expert");
		Game.find(0, false);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleScreens.ListScreen, PuzzleScreens.screenState);
		PageText list = c().levelScreen.textRenderer;
		// Each list line is a 3-character prefix followed by the clue.
		assertEquals(c().clues[0], ((String) list.lines.elementAt(0)).substring(3));
		assertTrue(list.underlinedLines[0]);
		assertFalse(list.underlinedLines[1]);
		assertEquals("", Game.paint());
		Game.scrollThrough(list);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(PuzzleScreens.PuzzleGridScreen, PuzzleScreens.screenState);
	}

	@Test
	public void boardDrawsInEveryThemeAndTheClueStripAdvances() throws Exception {
		Game.toGrid();
		for (int theme = 0; theme < 3; theme++) {
			c().levelScreen.themeSelect = theme;
			assertEquals("", Game.paint());
			// More than two colours shows each theme draws a board rather than a blank image.
			assertTrue(Game.colours() > 2);
		}
		// each frame moves the strip left; once the first clue is off screen the next one leads
		for (int i = 0; i < 400 && c().firstWord == 0; i++) {
			Game.paint();
			Thread.sleep(1);
		}
		assertEquals(1, c().firstWord);
	}

	@Test
	public void wordsInAllEightDirectionsAreCheckedAndMarked() throws Exception {
		Game.toGrid("Expert");
		HashSet<String> directions = new HashSet<String>();
		int[] w = c().wordCoords;
		for (int k = 0; k < c().wordCount; k++) {
			// Each word's direction is the pair of signs of its column and row spans; Expert
			// puzzle 1 must contain all eight.
			directions.add(Integer.signum(w[4 * k + 2] - w[4 * k]) + "," + Integer.signum(w[4 * k + 3] - w[4 * k + 1]));
			Game.find(k, k % 2 == 1);
			assertWordMarked(k);
		}
		assertEquals(8, directions.size());
		assertEquals(PuzzleScreens.SolvedScreen, PuzzleScreens.screenState);
	}

	@Test
	public void scoreDependsOnDifficultyAndOnlyTheFirstSolveScores() throws Exception {
		// Each row holds base seconds, multiplier and bonus. Intermediate totals (550 -
		// savedSeconds) * 3 + 200, and Expert (900 - savedSeconds) * 4 + 300.
		int[][] rules = { { 550, 3, 200 }, { 900, 4, 300 } };
		String[] names = { "Intermediate", "Expert" };
		for (int d = 0; d < 2; d++) {
			Game.toGrid(names[d]);
			findAll();
			assertEquals(PuzzleScreens.SolvedScreen, PuzzleScreens.screenState);
			assertEquals((rules[d][0] - c().savedSeconds) * rules[d][1], c().levelScore);
			assertEquals(c().levelScore + rules[d][2], c().totalScore);
		}
		// a puzzle whose solved flag a saved store restored scores nothing
		Game.toMainMenu(false);
		// Flag 0 is Elementary puzzle 1, which the three selects open.
		c().elementarySolved[0] = 1;
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		Game.press(Game.SELECT);
		findAll();
		assertEquals(PuzzleScreens.SolvedScreen, PuzzleScreens.screenState);
		assertEquals(0, c().levelScore);
		assertEquals(0, c().totalScore);
	}

	@Test
	public void puzzleAndClueFilesAreReadForALaterPuzzle() throws Exception {
		Game.toMainMenu(false);
		c().difficulty = "Intermediate";
		c().levelIndex = 7;
		c().resetLevel(false);
		// Puzzles in the file are separated by '$', so element 7 is levelIndex 7's text. Its grid
		// is the part before '~', with one comma-separated row per line.
		String puzzle = read("/IntermediatePuzzle.txt").split("\\$")[7];
		String[] rows = puzzle.substring(0, puzzle.indexOf('~')).split("\n");
		for (int r = 0; r < 10; r++) {
			assertArrayEquals(rows[r].split(","), c().gridLetters[r]);
		}
		String[] line = read("/IntermediateClue.txt").split("\n")[6].split(",");
		int[] coords = new int[line.length - 1];
		for (int i = 1; i < line.length; i++) {
			coords[i - 1] = Integer.parseInt(line[i]);
		}
		assertEquals(Integer.parseInt(line[0]), coords.length);
		assertArrayEquals(coords, c().wordCoords);
		assertEquals(coords.length / 4, c().clues.length);
	}

	private static String read(String name) {
		InputStream in = PlayTest.class.getResourceAsStream(name);
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// resource as one token.
		Scanner s = new Scanner(in, "US-ASCII").useDelimiter("\\A");
		return s.next();
	}
}
