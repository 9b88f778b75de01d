import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game the way the host does, in MicroEmulator's headless mode in this JVM, and plays
 * keys to its canvas. Each test class runs in a JVM of its own, so each starts a fresh game.
 */
public abstract class GameHarness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

	static void start() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--device", "StandInDevice", "cubeMidlet"});
		waitFor("the intro", () -> GameCanvas.screenId == 1);
	}

	/** Starts the game and takes the first-start path to the main menu, with sound off. */
	static void toMainMenu() {
		start();
		waitFor("the language list", () -> GameCanvas.screenId == 2);
		press(FIRE);
		waitFor("the sound list", () -> GameCanvas.screenId == 3);
		press(FIRE); // the list starts on the saved option, sound off
		waitFor("the title", () -> GameCanvas.screenId == 5);
		press(FIRE);
		waitFor("the main menu", () -> GameCanvas.screenId == 6);
	}

	/** New game, Story: the story's first stage waits for fire. */
	static void toStory() {
		press(FIRE);
		waitFor("the play mode list", () -> GameCanvas.screenId == 16);
		press(FIRE);
		waitFor("the stage intro", () -> GameCanvas.screenId == 20 && GameScreen.screenState == 0);
	}

	/** Stage 1 finished in story mode, then New game, Time attack: the stage list. */
	static void toTimeAttack() {
		GameScreen.stageCompleted[0] = 1;
		press(FIRE);
		waitFor("the play mode list", () -> GameCanvas.screenId == 16);
		press(DOWN, FIRE);
		waitFor("the stage list", () -> GameCanvas.screenId == 19);
	}

	static void pause() {
		press(SOFT_RIGHT);
		waitFor("the pause menu", () -> GameScreen.screenState == 3);
	}

	/** Pause menu, main menu, yes: play is left and its resume data kept. */
	static void leaveToMainMenu() {
		pause();
		press(DOWN, DOWN, DOWN, FIRE); // main menu
		press(FIRE); // yes
		waitFor("the main menu", () -> GameCanvas.screenId == 6);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void frames(int n) {
		final int first = GameCanvas.frameCount;
		waitFor(n + " frames", () -> GameCanvas.frameCount >= first + n);
	}

	/** Each key is pressed, read by a whole frame and released. */
	static void press(int... keys) {
		for (int key : keys) {
			cubeMidlet.myGame.keyPressed(key);
			frames(2);
			cubeMidlet.myGame.keyReleased(key);
		}
	}

	/** Keys for the play screen: U, D, L, R move the cursor and F is fire. */
	static void play(String keys) {
		for (char c : keys.toCharArray())
			press(-1 - "UDLRF".indexOf(c));
	}

	/** What the stand-in device prints while the keys are played. */
	static String printedBy(Runnable keys) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			keys.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
