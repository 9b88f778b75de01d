/*
 * Drives the settings list with key presses and checks each option's effect: music starting and
 * stopping, a single vibration when vibration is switched on, the language tables, and a records
 * reset. musicField reads private statics of MusicPlayer by reflection and turns a lookup failure
 * into an AssertionError. choose waits for screen 11 and two frames before pressing, so keys reach
 * the list rather than a screen still being built. The test ends by loading tracks with one path
 * pointing at a missing file.
 */
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends GameHarness {

	static Object player() {
		// Non-null only while a track is playing, which the waits below rely on.
		return musicField("player");
	}

	static Object musicField(String name) {
		try {
			Field f = MusicPlayer.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void choose(int... keys) {
		waitFor("the settings", () -> GameCanvas.screenId == 11);
		// Two frames let the list finish appearing; keys pressed sooner can be lost.
		frames(2);
		press(keys);
	}

	@Test
	public void settingsSwitchSoundVibrationLanguageAndResetRecords() throws InterruptedException {
		toMainMenu();
		press(DOWN, DOWN, FIRE);
		waitFor("the settings", () -> GameCanvas.screenId == 11);
		frames(2);
		// The vibration entry is listed only when the device reports a vibrator, and the test
		// device does.
		assertArrayEquals(cubeMidlet.myGame.settingsItems, GameList.items); // the device can vibrate

		choose(FIRE, UP, FIRE); // sound: yes
		waitFor("the title track", () -> player() != null);
		assertEquals(0, GameCanvas.soundOption);
		choose(FIRE, DOWN, FIRE); // sound: no
		waitFor("the player released", () -> player() == null);

		String printed = printedBy(() -> {
			choose(DOWN, FIRE, UP, FIRE); // vibration: yes
			choose(DOWN, FIRE, DOWN, FIRE); // vibration: no
		});
		assertEquals(1, GameCanvas.vibrationOption);
		assertTrue(printed.contains("vibrate 700 ms"));
		// Equal first and last positions mean exactly one vibration: switching on gives one,
		// switching off gives none.
		assertEquals(printed.indexOf("vibrate"), printed.lastIndexOf("vibrate"));

		choose(DOWN, DOWN, FIRE, DOWN, FIRE); // language: the second entry
		waitFor("the settings", () -> GameCanvas.screenId == 11);
		assertEquals(1, GameCanvas.language);
		// Entry 12 switches to the second language's table as soon as it is chosen.
		assertEquals("Nueva partida", GameCanvas.strings[12]);

		GameScreen.stageCompleted[2] = 1;
		GameScreen.bestTimes[2] = 5000;
		GameScreen.playerNames[2] = "Ana";
		GameCanvas.savedStage = 2;
		choose(DOWN, DOWN, DOWN, FIRE, FIRE); // reset records: yes
		waitFor("records deleted", () -> GameCanvas.screenId == 14);
		assertEquals(0, GameScreen.stageCompleted[2]);
		assertEquals(0, GameScreen.bestTimes[2]);
		// After a reset, names take the placeholder from entry 36 of the current language table,
		// not a fixed string.
		assertEquals(GameCanvas.strings[36], GameScreen.playerNames[2]);
		assertEquals(-1, GameCanvas.savedStage);
		assertNotNull(GameCanvas.strings[32]);
		press(SOFT_RIGHT);
		choose(FIRE, UP, FIRE); // sound: yes, not saved yet
		choose(DOWN, DOWN, FIRE, FIRE); // language: the same
		waitFor("the settings", () -> GameCanvas.screenId == 11);
		assertEquals(0, GameCanvas.soundOption); // the saved record is not read back
		choose(FIRE, DOWN, FIRE); // sound: no
		choose(SOFT_RIGHT);
		waitFor("the main menu", () -> GameCanvas.screenId == 6);
		assertFalse(GameScreen.settingsFromGame);
		assertNull(player());

		((String[]) musicField("trackPaths"))[1] = "/audio/missing.mid";
		// Runs init on its own thread so the join's five-second limit turns a hang into a failed
		// assertion instead of a stalled build.
		Thread load = new Thread(MusicPlayer::init);
		load.start();
		load.join(5000);
		assertFalse(load.isAlive()); // a missing track is left empty, the others still load
		assertEquals(0, MusicPlayer.trackData[1].length);
		assertTrue(MusicPlayer.trackData[2].length > 0);
	}
}
