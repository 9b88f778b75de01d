/*
 * Opens the entry screen fresh before each test, starting the game only for the first test. It
 * checks typing, deleting, the ten-letter limit and both ways of confirming.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Name entry (screen 17) for the record of stage 1, typed with multi-tap. */
public class NameEntryTest extends GameHarness {
	/**
	 * Static, so it survives between the tests of the class, which all share one running game.
	 */
	static boolean started;

	@Before
	public void openNameEntry() {
		if (!started)
			toMainMenu();
		started = true;
		GameScreen.currentStage = 0;
		GameScreen.playerNames[0] = "";
		GameCanvas.setScreen(17);
		waitFor("the name entry", () -> GameCanvas.screenId == 17 && cubeMidlet.myGame.nameBuffer != null
				&& cubeMidlet.myGame.nameBuffer.length() == 0);
		frames(2);
	}

	static String typed() {
		return cubeMidlet.myGame.nameBuffer.toString();
	}

	@Test
	public void repeatedTapsCycleAKeysLettersStarDeletesAndLeftSoftConfirms() {
		press(SOFT_LEFT); // an empty name is not taken
		frames(2);
		assertEquals(17, GameCanvas.screenId);
		// Three taps on 2 close together cycle A, B, C.
		press('2', '2', '2');
		assertEquals("C", typed());
		press('9', '3');
		assertEquals("CWD", typed());
		press(STAR);
		assertEquals("CW", typed());
		press(SOFT_LEFT);
		waitFor("the stage list", () -> GameCanvas.screenId == 19);
		assertEquals("CW", GameScreen.playerNames[0]);
	}

	@Test
	public void aPressAfterASecondStartsANewLetterAndTheNameEndsAtTen() {
		press('2');
		// Waiting 17 frames ends the tap, so the next 2 adds a second A rather than turning the
		// first into B.
		frames(17);
		press('2');
		assertEquals("AA", typed());
		// Alternating keys never repeat a tap, so each press adds a letter until ten are held;
		// here the last two presses are dropped.
		for (int i = 0; i < 10; i++)
			press(i % 2 == 0 ? '3' : '4');
		assertEquals("AADGDGDGDG", typed());
		// Eleven deletes on ten letters: the extra delete on an empty name changes nothing.
		press(STAR, STAR, STAR, STAR, STAR, STAR, STAR, STAR, STAR, STAR, STAR);
		assertEquals("", typed());
		press('5');
		assertEquals("J", typed());
	}

	@Test
	public void rightSoftTakesTheDefaultName() {
		// The typed letter is discarded because right soft confirms the default name instead.
		press('2');
		press(SOFT_RIGHT);
		waitFor("the stage list", () -> GameCanvas.screenId == 19);
		assertEquals("Player1", GameScreen.playerNames[0]);
	}
}
