/*
 * Walks the help list through its three entries. The controls screen's pad sprite plays one pose
 * per held key and returns to pose 0 on release. The instructions and about screens are checked
 * against their string-table entries.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HelpTest extends GameHarness {

	/**
	 * The pose is polled rather than timed, so any delay up to the harness timeout passes.
	 */
	static void padPlays(int key, int pose) {
		cubeMidlet.myGame.keyPressed(key);
		waitFor("pose " + pose, () -> GameCanvas.controlsSprite.poseState == pose);
		cubeMidlet.myGame.keyReleased(key);
		waitFor("the pad at rest", () -> GameCanvas.controlsSprite.poseState == 0);
	}

	@Test
	public void helpShowsControlsInstructionsAndAbout() {
		toMainMenu();
		press(DOWN, DOWN, DOWN, FIRE);
		waitFor("the help list", () -> GameCanvas.screenId == 7);
		press(FIRE);
		waitFor("the controls", () -> GameCanvas.screenId == 8 && GameCanvas.controlsSprite != null);
		padPlays(FIRE, 1);
		padPlays(LEFT, 2);
		padPlays(RIGHT, 3);
		padPlays(UP, 4);
		padPlays(DOWN, 5);
		// Key '6' plays pose 3, the same pose as RIGHT.
		padPlays('6', 3);
		press(SOFT_RIGHT);
		waitFor("the help list", () -> GameCanvas.screenId == 7);
		press(DOWN, FIRE);
		waitFor("the instructions", () -> GameCanvas.screenId == 9);
		// Two frames let the screen set up its text before TextRenderer is read.
		frames(2);
		assertEquals(GameCanvas.strings[26], TextRenderer.text);
		assertTrue(TextRenderer.overflows); // the long text scrolls in its box
		press(SOFT_RIGHT);
		press(DOWN, DOWN, FIRE);
		waitFor("about", () -> GameCanvas.screenId == 10);
		frames(2);
		assertEquals(GameCanvas.strings[27], TextRenderer.text);
		press(SOFT_RIGHT);
		waitFor("the help list", () -> GameCanvas.screenId == 7);
	}
}
