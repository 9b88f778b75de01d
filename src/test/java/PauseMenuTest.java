/*
 * Runs through the pause menu entries in order within one story stage: continue, restart,
 * settings, main menu and exit. After each it checks the board, the pick, the screen and the saved
 * stage.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PauseMenuTest extends GameHarness {

	@Test
	public void pauseMenuContinuesRestartsOpensSettingsAndLeaves() {
		toMainMenu();
		toStory();
		press(FIRE);
		play("UUUUFUF"); // picks the pair at layer 0 (1, 0) and paints (0, 0)
		// Kept so later steps can show that continue and a return from settings leave the painted
		// cell alone.
		byte painted = GameScreen.board[0][0][0];
		pause();
		press(FIRE); // continue
		waitFor("play", () -> GameScreen.screenState == 2);
		assertEquals(painted, GameScreen.board[0][0][0]);

		pause();
		press(DOWN, FIRE); // restart
		waitFor("the stage intro", () -> GameScreen.screenState == 0);
		assertEquals(PoseLookupTables.group1[0][0], GameScreen.board[0][0][0]);
		assertEquals(-1, GameScreen.selectedPiece);
		press(FIRE);
		// The same keys repaint the cell, so the value kept before the restart applies again.
		play("UUUUFUF");

		pause();
		press(DOWN, DOWN, FIRE); // settings
		waitFor("the settings", () -> GameCanvas.screenId == 11);
		// The flag marks settings opened from play, and right soft there returns to the pause
		// menu.
		assertTrue(GameScreen.settingsFromGame);
		press(SOFT_RIGHT);
		waitFor("the pause menu", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 3);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 2);
		assertEquals(painted, GameScreen.board[0][0][0]);

		pause();
		press(DOWN, DOWN, DOWN, FIRE); // main menu
		waitFor("its question", () -> GameScreen.screenState == 7);
		press(DOWN, FIRE); // no
		waitFor("the pause menu", () -> GameScreen.screenState == 3);
		// The question's no returns to the pause menu, so the same keys reach main menu again.
		press(DOWN, DOWN, DOWN, FIRE);
		press(FIRE); // yes
		waitFor("the main menu", () -> GameCanvas.screenId == 6);
		frames(2);
		assertEquals(0, GameCanvas.savedStage); // resume data kept
		assertEquals(6, GameList.items.length); // with Continue

		press(DOWN, FIRE); // continue
		waitFor("the stage", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 0);
		press(FIRE);
		pause();
		press(DOWN, DOWN, DOWN, DOWN, FIRE); // exit
		waitFor("its question", () -> GameScreen.screenState == 8);
		cubeMidlet.myGame.keyPressed(FIRE); // yes: the game ends
		waitFor("the end", () -> cubeMidlet.myGame == null);
		assertEquals(-1, GameCanvas.screenId);
		// Although Continue was taken earlier, the saved stage reads 0 again after exit.
		assertEquals(0, GameCanvas.savedStage);
		assertNull(cubeMidlet.myGame);
	}
}
