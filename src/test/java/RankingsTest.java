/*
 * Opens the rankings and holds DOWN until the scroll offset reaches its bottom, then holds UP
 * until it reaches 0. It checks that holding past either end moves nothing further and that
 * scrolling stops on release.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RankingsTest extends GameHarness {

	@Test
	public void twentyRowsScrollBetweenTopAndBottomWhileAKeyIsHeld() {
		toMainMenu();
		press(DOWN, FIRE);
		waitFor("the rankings", () -> GameCanvas.screenId == 15);
		// Fewer visible rows than the 20 entries make scrolling necessary.
		assertTrue(Layout.rowCount < 20);
		// All rows' height less the visible height, the same value as Layout.scrollMax.
		int bottom = Layout.scrollLimit - Layout.listClipHeight;
		cubeMidlet.myGame.keyPressed(DOWN);
		waitFor("the last row", () -> GameCanvas.scrollOffset == bottom);
		frames(3);
		cubeMidlet.myGame.keyReleased(DOWN);
		assertEquals(bottom, GameCanvas.scrollOffset);
		// the thumb ends where the track does
		assertEquals(Layout.scrollTrackHeight - Layout.scrollArrowHeight,
				Layout.scrollArrowHeight + Layout.scrollRange * bottom / Layout.scrollMax + Layout.thumbHeight);
		frames(2);
		int kept = GameCanvas.scrollOffset;
		frames(3);
		assertEquals(kept, GameCanvas.scrollOffset); // released: no more scrolling
		cubeMidlet.myGame.keyPressed(UP);
		waitFor("the first row", () -> GameCanvas.scrollOffset == 0);
		frames(3);
		cubeMidlet.myGame.keyReleased(UP);
		assertEquals(0, GameCanvas.scrollOffset);
		press(SOFT_RIGHT);
		waitFor("the main menu", () -> GameCanvas.screenId == 6);
	}
}
