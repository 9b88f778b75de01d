/*
 * Plays time attack through key input: a locked stage does not open, a first clear stores a time
 * and keeps the default name when name entry is left with the left soft key, and a slower clear
 * leaves the stored best unchanged. Retry must restart the clock and reset the board; back returns
 * to the stage list.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeAttackTest extends GameHarness {

	@Test
	public void aFinishedStageIsReplayedAgainstItsBestTime() {
		toMainMenu();
		toTimeAttack();
		press(DOWN, FIRE); // stage 2 is locked
		// Three frames give a locked entry time to react, if it would, before screen 19 is
		// checked.
		frames(3);
		assertEquals(19, GameCanvas.screenId);
		press(UP, FIRE);
		waitFor("the stage intro", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 0);
		assertEquals(1, GameScreen.mode);
		assertEquals(0, GameScreen.currentStage);
		press(FIRE);
		play(StoryGameTest.STAGE_1);
		waitFor("the new record", () -> GameScreen.screenState == 5 && !GameScreen.screenFirstFrame);
		int time = GameScreen.bestTimes[0];
		// Any real play of STAGE_1 takes more than a second, so this proves a new time was stored.
		assertTrue(time > 1000);
		assertEquals("Player1", GameScreen.playerNames[0]);
		press(FIRE);
		waitFor("the name entry", () -> GameCanvas.screenId == 17);
		// The left soft key leaves name entry without changing the default.
		press(SOFT_LEFT);
		waitFor("the stage list", () -> GameCanvas.screenId == 19);
		assertEquals("Player1", GameScreen.playerNames[0]);

		// One second cannot be beaten by a real play, so the next clear must show state 9.
		GameScreen.bestTimes[0] = 1000; // a time that is not beaten
		press(FIRE);
		waitFor("the stage intro", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 0);
		press(FIRE);
		play(StoryGameTest.STAGE_1);
		waitFor("no record", () -> GameScreen.screenState == 9);
		assertEquals(1000, GameScreen.bestTimes[0]);
		press(FIRE); // retry
		waitFor("the stage intro", () -> GameScreen.screenState == 0);
		assertEquals(0, GameScreen.elapsedMillis);
		// Checking the first cell against the stage's starting table shows that retry reloaded the
		// board.
		assertEquals(PoseLookupTables.group1[0][0], GameScreen.board[0][0][0]);
		press(FIRE);
		play(StoryGameTest.STAGE_1);
		waitFor("no record", () -> GameScreen.screenState == 9);
		press(SOFT_RIGHT); // back
		waitFor("the stage list", () -> GameCanvas.screenId == 19);
	}
}
