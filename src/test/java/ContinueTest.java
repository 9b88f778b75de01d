/*
 * Plays part of the story's first stage, goes back to the main menu, then wipes the live board and
 * the picked pair. It then chooses Continue and checks that both come back unchanged. Finally it
 * finishes the stage on the restored board.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ContinueTest extends GameHarness {

	@Test
	public void continueBringsBackTheSavedBoardAndPickedPair() {
		toMainMenu();
		toStory();
		press(FIRE);
		play(StoryGameTest.STAGE_1.substring(0, 24)); // pair A joined, pair B picked and painted
		// Each row is cloned, so the copy keeps its values even if the game later changes its
		// arrays.
		byte[][][] board = new byte[3][3][3];
		for (int layer = 0; layer < 3; layer++)
			for (int row = 0; row < 3; row++)
				board[layer][row] = GameScreen.board[layer][row].clone();
		byte picked = GameScreen.selectedPiece;
		assertEquals(3, picked);
		leaveToMainMenu();
		// Clearing both makes the checks below prove that Continue restores them rather than
		// reusing what was left in memory.
		GameScreen.board = null;
		GameScreen.selectedPiece = -1;

		press(DOWN, FIRE); // continue
		waitFor("the stage", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 0);
		assertEquals(0, GameScreen.currentStage);
		assertEquals(picked, GameScreen.selectedPiece);
		for (int layer = 0; layer < 3; layer++)
			for (int row = 0; row < 3; row++)
				for (int col = 0; col < 3; col++)
					assertEquals(board[layer][row][col], GameScreen.board[layer][row][col]);
		assertEquals(-1, GameCanvas.savedStage);
		press(FIRE); // the rest of the stage is played on the restored board, from the cursor's start
		play("UR" + StoryGameTest.STAGE_1.substring(24));
		waitFor("the stage clear", () -> GameScreen.stageCompleted[0] == 1);
	}
}
