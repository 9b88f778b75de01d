/*
 * Calls the host's pauseApp and startApp while a timed stage runs. It checks that pausing stops
 * the timer and that resuming opens the pause menu, state 3. Continue then returns to play, state
 * 2, with 2 recorded as the state before.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HostPauseTest extends GameHarness {

	@Test
	public void pausingStopsTheTimerAndResumingInPlayOpensThePauseMenu() {
		toMainMenu();
		toTimeAttack();
		press(FIRE);
		waitFor("the stage intro", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 0);
		press(FIRE);
		waitFor("the timer", () -> GameScreen.timerRunning && GameScreen.elapsedMillis > 0);

		cubeMidlet.myMIDlet.pauseApp();
		assertFalse(GameScreen.timerRunning);
		int elapsed = GameScreen.elapsedMillis;
		cubeMidlet.myMIDlet.startApp();
		assertEquals(3, GameScreen.screenState);
		frames(10);
		// Under 150 ms over ten frames shows the clock stayed stopped while the menu was up, with
		// a little slack.
		assertTrue(GameScreen.elapsedMillis - elapsed < 150);
		press(FIRE); // continue
		waitFor("play", () -> GameScreen.screenState == 2);
		assertEquals(2, GameScreen.previousScreenState);
	}
}
