/*
 * Checks time formatting and line wrapping with the game loop stopped, so only the test draws on a
 * private 240 x 320 image. formatTime is private and is called by reflection. Drawing fills shared
 * statics on TextRenderer (lines, textHeight, overflows, scrollOffset) that each test reads after
 * a draw. The scroll test controls GameCanvas.frameCount directly to choose when the offset may
 * advance.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Time formatting and wrapped text, with the game's loop ended so that only the test draws. */
public class TextRulesTest extends GameHarness {
	static Graphics g;

	@BeforeClass
	public static void endTheLoop() {
		start();
		// Screen -1 ends the loop; waiting for myGame to become null makes sure no frame draws
		// afterwards.
		GameCanvas.setScreen(-1);
		waitFor("the end", () -> cubeMidlet.myGame == null);
		TextRenderer.loadFont();
		g = Image.createImage(240, 320).getGraphics();
	}

	static String formatTime(int millis) throws Exception {
		Method m = GameCanvas.class.getDeclaredMethod("formatTime", int.class);
		m.setAccessible(true);
		// Static call, so the receiver is null.
		return (String) m.invoke(null, millis);
	}

	@Test
	public void timesShowMinutesSecondsAndHundredths() throws Exception {
		assertEquals("00:00.00", formatTime(0));
		assertEquals("01:23.45", formatTime(83456));
		assertEquals("09:05.09", formatTime(545099));
		// Minutes are not limited to two digits: six million milliseconds gives 100.
		assertEquals("100:00.00", formatTime(6000000));
	}

	static void draw(String text, int width, int height) {
		TextRenderer.drawWrapped(g, text, 0, 0, width, height, Graphics.HCENTER);
	}

	@Test
	public void textBreaksAtSpacesIntoLinesThatFit() {
		// Sizing the box to exactly "aaa bbb" forces a break after every second word.
		int width = TextRenderer.measureWidth("aaa bbb");
		draw("aaa bbb ccc ddd ee", width, 100);
		assertEquals(3, TextRenderer.lines.size());
		assertEquals("aaa bbb", TextRenderer.lines.elementAt(0));
		assertEquals("ccc ddd", TextRenderer.lines.elementAt(1));
		assertEquals("ee", TextRenderer.lines.elementAt(2));
		// Three lines of 15 pixels each.
		assertEquals(45, TextRenderer.textHeight);
		assertFalse(TextRenderer.overflows);
	}

	@Test
	public void noWordIsLostAtTheEndOrForBeingTooWide() {
		int width = TextRenderer.measureWidth("aaa bbb");
		draw("aaa bbb c", width, 100);
		assertEquals(2, TextRenderer.lines.size());
		assertEquals("c", TextRenderer.lines.elementAt(1));
		// A word wider than the box takes a line of its own instead of being cut, and the trailing
		// newline adds no empty line.
		draw("aaa bbbbbbbbbbbbbb ccc\n", width, 100);
		assertEquals(3, TextRenderer.lines.size());
		assertEquals("bbbbbbbbbbbbbb", TextRenderer.lines.elementAt(1));
		assertEquals("ccc", TextRenderer.lines.elementAt(2));
		assertEquals(45, TextRenderer.textHeight);
	}

	@Test
	public void textTallerThanItsBoxRisesAndStartsAgainFromBelow() {
		GameCanvas.frameCount = 1; // odd frames do not scroll
		String text = "one two three four five six seven eight nine ten";
		int width = TextRenderer.measureWidth("three four");
		// Thirty pixels holds two 15-pixel lines, so this text overflows.
		draw(text, width, 30);
		assertTrue(TextRenderer.overflows);
		assertEquals(0, TextRenderer.scrollOffset);
		GameCanvas.frameCount = 0;
		int calls = 0;
		do {
			draw(text, width, 30);
			calls++;
		} while (TextRenderer.scrollOffset > 0 && calls < 1000);
		// the last line must rise from below the box to above it first
		assertTrue(calls > TextRenderer.textHeight + 30);
		// The upper bound allows at most three line heights of extra travel before the offset
		// wraps to zero.
		assertTrue(calls < TextRenderer.textHeight + 30 + 3 * 15);
		draw(text, width, 30);
		draw(text, width, 30);
		// Two draws after the wrap give offset 2, one pixel per draw.
		assertEquals(2, TextRenderer.scrollOffset); // the same text keeps its place
		GameCanvas.frameCount = 1;
		draw("other", width, 30);
		// New text starts from offset 0.
		assertEquals(0, TextRenderer.scrollOffset);
	}
}
