/*
 * Plays the story mode through real key input: stage 1 in full, stage 5 leading into the 4 x 4
 * cube, and stage 20 to the story's end. Each STAGE string is a move list that play turns into
 * presses. resumeStoryAt marks earlier stages done and returns through the menu, so the story
 * opens at the requested stage without playing the ones before it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StoryGameTest extends GameHarness {
	// Cursor moves and fire presses that join every pair, from the cursor's start on layer 2
	static final String STAGE_1 = "UUUUFUFRFRFDLLLFDFRFRFRFUFLLLLFDFDF";
	/**
	 * Same notation as STAGE_1, for the layout of stage 5.
	 */
	static final String STAGE_5 = "UUUFLFDFDLFLFUFUFUFRFRFDFDFDFDFLLLLFUFUFRFDFDFLFDFDFRF";
	static final String STAGE_20 = "DDDLLLLLLFRFRFRFRFRFRFRFRFRFRFUFUUUUUUUULLFDFDFDFDFDFRFRFUUUUUULLLLFDFDFDFDFDFDF"
			+ "LFLFLFLFLFUUURRRRFLFLFLFLFLFRFRFRFRFUUUUURRRRRFDFDFDFDFDFDFLFLFUFUFUFUFUFLFLFDFDFDF"
			+ "DFDFDFDFLFLFLFLFLFLFLFDFDFRFRFRFRFRFRFRFRFRFUFUFRFRFDFDFULLLLLLLLLLFRFRFRFRFRFRF";

	/** Stages finished in an earlier session, then New game takes the story to the next one. */
	static void resumeStoryAt(int stage) {
		// Story picks the first stage not marked done, so marking 0 to stage-1 makes it open at
		// index stage.
		for (int i = 0; i < stage; i++)
			GameScreen.stageCompleted[i] = 1;
		leaveToMainMenu();
		toStory();
		assertEquals(stage, GameScreen.currentStage);
		press(FIRE);
	}

	@Test
	public void storyRunsTheStagesInOrderAndEndsInTimeAttack() {
		toMainMenu();
		GameCanvas.vibrationOption = 0; // vibration on
		toStory();
		assertEquals(0, GameScreen.currentStage);
		press(FIRE);
		assertEquals(2, GameScreen.screenState);
		// Eleven moves complete the first pair, which must trigger the 700 ms vibration.
		assertTrue(printedBy(() -> play(STAGE_1.substring(0, 11))) // the first pair joins
				.contains("vibrate 700 ms"));
		play(STAGE_1.substring(11));
		// State 4 is the clear animation; waiting past its first frame lets completion be recorded
		// before the checks.
		waitFor("the stage clear animation", () -> GameScreen.screenState == 4 && !GameScreen.screenFirstFrame);
		assertEquals(1, GameScreen.stageCompleted[0]);
		assertEquals(1, GameScreen.currentStage);
		waitFor("stage 2", () -> GameScreen.screenState == 2);

		resumeStoryAt(4);
		play(STAGE_5);
		// Clearing stage 5 moves to a larger cube, so a new intro is shown instead of the next
		// stage.
		waitFor("the 4 x 4 cube's intro", () -> GameScreen.newStageIntro);
		assertEquals(0, GameScreen.screenState);
		assertEquals(5, GameScreen.currentStage);
		assertEquals(4, GameScreen.board[0].length);
		press(FIRE);

		resumeStoryAt(19);
		// Stage 20 uses a cube six cells wide.
		assertEquals(6, GameScreen.board[0].length);
		play(STAGE_20);
		waitFor("the end of the story", () -> GameScreen.screenState == 10);
		press(FIRE);
		waitFor("the stage list", () -> GameCanvas.screenId == 19);
		// After the story's end the game opens the stage list in mode 1, time attack.
		assertEquals(1, GameScreen.mode);
		assertEquals(1, GameScreen.stageCompleted[19]);
	}
}
