/*
 * Checks the list rules on the main menu and on the 20-row stage list. Selection wraps at both
 * ends, the visible window follows it, and a new selection plays pose 1 before a looping pose. A
 * title must stay fixed above the scrolled rows. The last part stops the game loop and draws one
 * frame itself to read its pixels.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ListRulesTest extends GameHarness {

	/**
	 * For example, at(6, 1, 1) means row 6 is selected, row 1 is first visible and scrollY is one
	 * item height above baseY.
	 */
	static void at(int selected, int first, int rowsUp) {
		assertEquals(selected, GameList.selectedIndex);
		assertEquals(first, GameList.firstVisible);
		assertEquals(GameList.baseY - rowsUp * GameList.itemHeight, GameList.scrollY);
	}

	@Test
	public void listsWrapAroundScrollTheirWindowAndAnimateTheNewSelection() {
		toMainMenu();
		press(UP);
		assertEquals(4, GameList.selectedIndex);
		assertEquals(1, GameList.sprites[0].poseState);
		waitFor("the looping pose", () -> GameList.sprites[0].poseState == 2);
		press(DOWN);
		assertEquals(0, GameList.selectedIndex);

		toTimeAttack();
		frames(2);
		at(0, 0, 0);
		press(UP);
		at(19, 14, 14);
		assertEquals(5, GameList.sprites[0].poseState); // a locked stage
		press(DOWN);
		at(0, 0, 0);
		assertEquals(1, GameList.sprites[0].poseState);
		press(DOWN, DOWN, DOWN, DOWN, DOWN);
		at(5, 0, 0);
		// Stepping past row 5 moves the window by one row, so six rows fit in it.
		press(DOWN);
		at(6, 1, 1);
		press(UP, UP, UP, UP, UP);
		at(1, 1, 1);
		press(UP);
		at(0, 0, 0);

		GameList.setItems(GameList.items, 8, Layout.centerY, -1); // a selection below the window
		press(DOWN);
		at(9, 4, 4);

		GameList.setItems(GameList.items, 0, Layout.centerY, 15); // with a title
		press(UP);
		at(19, 14, 14);
		GameCanvas.setScreen(-1); // only the test draws from here
		waitFor("the end", () -> cubeMidlet.myGame == null);
		Image screen = Image.createImage(Layout.width, Layout.height);
		GameCanvas.redraw = true;
		GameList.handleInput(screen.getGraphics());
		int[] row = new int[Layout.width];
		int titlePixels = 0;
		int half = TextRenderer.font.getHeight() >> 1;
		// Scans a font-high band centred 9 px above baseY for pixels of the title colour.
		for (int y = GameList.baseY - 9 - half; y < GameList.baseY - 9 + half; y++) {
			screen.getRGB(row, 0, Layout.width, 0, y, Layout.width, 1);
			for (int pixel : row)
				if ((pixel & 0xffffff) == 0xffcc22) titlePixels++;
		}
		assertTrue(titlePixels > 0); // the title stays in its slot above the scrolled rows
	}
}
