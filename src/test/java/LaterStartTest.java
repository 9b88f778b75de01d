/*
 * Writes a record with the game started and language 1 while the intro plays. It then checks that
 * the intro leads to loading, screen 4, with text from the second string file.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaterStartTest extends GameHarness {

	@Test
	public void aSavedStartGoesFromTheIntroStraightToLoading() {
		start();
		// the record an earlier session left, written while the intro plays
		GameCanvas.gameStarted = 1;
		GameCanvas.language = 1;
		cubeMidlet.myGame.persist(true);
		// Resetting the live fields means the language and the skipped screens can only come from
		// the record.
		GameCanvas.gameStarted = 0;
		GameCanvas.language = 0;
		waitFor("the loading screen", () -> GameCanvas.screenId > 2);
		assertEquals(4, GameCanvas.screenId);
		assertEquals(2, GameCanvas.prevScreenId);
		assertEquals("Cargando...", GameCanvas.strings[10]);
		waitFor("the title", () -> GameCanvas.screenId == 5);
	}
}
