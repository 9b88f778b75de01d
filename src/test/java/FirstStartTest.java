import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstStartTest extends GameHarness {

	@Test
	public void firstStartRunsIntroLanguageSoundLoadingTitleToMainMenu() {
		long started = System.currentTimeMillis();
		toMainMenu();
		// 30 frames of intro animation, then 2 s before the language list
		assertTrue(System.currentTimeMillis() - started > 3500);
		assertEquals(1, GameCanvas.gameStarted);
		assertEquals(1, GameCanvas.soundOption);
		assertEquals("New game", GameCanvas.strings[12]);
		assertEquals(5, GameList.items.length); // no saved stage: no Continue
	}
}
