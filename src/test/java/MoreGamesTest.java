/*
 * Moves to the fifth main menu entry and fires it, checking that the game then ends with screen id
 * -1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MoreGamesTest extends GameHarness {

	@Test
	public void moreGamesAsksForItsPageAndEndsTheGame() {
		toMainMenu();
		press(DOWN, DOWN, DOWN);
		cubeMidlet.myGame.keyPressed(DOWN);
		frames(2);
		cubeMidlet.myGame.keyPressed(FIRE);
		waitFor("the end", () -> cubeMidlet.myGame == null);
		assertEquals(-1, GameCanvas.screenId);
	}
}
