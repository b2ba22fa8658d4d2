/*
 * Drives the game from launch to the How To Play screen by waiting on CrosswordCanvas.state and
 * sending key presses, and after each step checks that Game.paint() returns an empty string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
	@Test
	public void startsThroughSoundPromptAndSplashToMainMenu() throws Exception {
		Game.start();
		assertEquals("", Game.paint());
		// intro and logo pass by themselves
		Game.waitFor(() -> CrosswordCanvas.state == CrosswordCanvas.LOGO, 10000);
		assertEquals("", Game.paint());
		Game.waitFor(() -> CrosswordCanvas.state == CrosswordCanvas.SOUND_KEY, 10000);
		assertEquals("", Game.paint());
		// The right soft key answers the sound prompt with sound off, so the volume stays at 0.
		Game.press(Game.RIGHT_SOFT);
		assertEquals(CrosswordCanvas.PRESS_KEY, CrosswordCanvas.state);
		assertFalse(Game.canvas.soundEnabled);
		assertEquals(0, Game.canvas.volume);
		assertEquals("", Game.paint());
		Game.press('0');
		assertEquals(CrosswordCanvas.GAME_MENU, CrosswordCanvas.state);
		assertEquals(PuzzleMenu.MAIN, Game.canvas.gameScreen.currentScreen);
		// The main menu opens with index 1 of its 7 items selected, which SELECT then opens.
		assertEquals(1, Game.canvas.gameScreen.selIdx);
		assertEquals(7, Game.canvas.gameScreen.itemCount);
		assertEquals("", Game.paint());
		assertTrue(Game.colours() > 2);
		// Play opens the start screen, then How To Play
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.PLAYSCREEN, Game.canvas.gameScreen.currentScreen);
		assertEquals("", Game.paint());
		Game.press(Game.SELECT);
		assertEquals(PuzzleMenu.HOWTO, Game.canvas.gameScreen.currentScreen);
		assertEquals("", Game.paint());
	}
}
