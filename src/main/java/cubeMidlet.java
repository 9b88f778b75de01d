/*
 * Runs the game's MIDlet lifecycle: the first start builds and shows one shared canvas, while
 * later starts only resume it; destroying the app stops music, saves the game and clears the
 * canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cubeMidlet
extends MIDlet {

	public static cubeMidlet myMIDlet;

	public static GameCanvas myGame;

	public void startApp() {
	  // A null canvas marks the first launch, so a restart after pauseApp resumes instead of
	  // building a second canvas.
	  if (myGame == null) {

			myMIDlet = this;
			myGame = new GameCanvas();
	    Display.getDisplay(this)
				.setCurrent(myGame);
		  // canVibrate keeps vibrate's result, which is false when the device cannot control a
		  // vibrator.
		  GameCanvas
					.canVibrate = Display.getDisplay(this)
					.vibrate(50);
					myGame.start();

	  }

		else { GameCanvas.resume(); }

	}

	public void pauseApp() { GameCanvas.pause(); }

	public void destroyApp(boolean unconditional) {

		MusicPlayer.release();

		if (myGame != null) {

			// Resume data is saved only when all three state values match exactly.
			if ((GameCanvas
						.screenId == 20) &&
					(GameScreen
							.screenState == 2) &&
					(GameScreen
							.mode == 0)) {

				GameScreen
						.saveResumeData();

			}

			myGame
					.persist(
							true);

			if (GameCanvas
					.screenId != -1)
				GameCanvas
						.screenId = -1;

			// Clearing the reference makes a later startApp build a fresh canvas.
			myGame = null;

	  }

	  notifyDestroyed();

	}

}
