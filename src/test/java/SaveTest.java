/*
 * Plays into a story stage so that resume data exists, then checks the record named "CubeRecords"
 * both ways: persist(true) writes options, progress, best times, names and resume state, and
 * persist(false) reads them back into the static fields. forgetAll clears those statics between
 * the write and the read, so every value that matches afterwards must have come from the record.
 * The second test cuts the stored record down to six bytes. It checks that reading stops at the
 * record's end without touching later fields, and that the next write stores the full length
 * again.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SaveTest extends GameHarness {
	static GameCanvas canvas;

	@BeforeClass
	public static void playUntilResumeDataIsKept() {
		toMainMenu();
		toStory();
		press(FIRE);
		play("UUUUFUF"); // picks a pair and paints a cell
		leaveToMainMenu();
		// Taken after returning to the menu so both tests persist through the same canvas that
		// holds the resume data from this play.
		canvas = cubeMidlet.myGame;
	}

	/** What a new process holds before it reads its record. */
	static void forgetAll() {
		GameCanvas.language = GameCanvas.soundOption = GameCanvas.vibrationOption = GameCanvas.gameStarted = 0;
		GameCanvas.savedStage = -1;
		Arrays.fill(GameScreen.flatBoard, (byte) 0);
		Arrays.fill(GameScreen.stageCompleted, (byte) 0);
		Arrays.fill(GameScreen.bestTimes, 0);
		Arrays.fill(GameScreen.playerNames, "N/A");
		GameScreen.savedSelection = 0;
		Arrays.fill(GameScreen.savedPickedPair, (byte) 0);
	}

	@Test
	public void optionsProgressTimesNamesAndResumeDataComeBackFromTheRecord() {
		GameCanvas.language = 1;
		GameCanvas.vibrationOption = 0;
		GameScreen.stageCompleted[3] = 1;
		GameScreen.bestTimes[3] = 65000;
		GameScreen.playerNames[3] = "Ana Lu";
		byte[] board = GameScreen.flatBoard.clone();
		byte[] undo = GameScreen.savedPickedPair.clone();
		canvas.persist(true);
		// Clearing between write and read means a passing assertion can only be explained by the
		// read.
		forgetAll();
		canvas.persist(false);
		assertEquals(1, GameCanvas.language);
		assertEquals(1, GameCanvas.soundOption);
		assertEquals(0, GameCanvas.vibrationOption);
		// The test never sets these two; they come from the stage started during setup.
		assertEquals(0, GameCanvas.savedStage);
		assertEquals(1, GameCanvas.gameStarted);
		assertArrayEquals(board, GameScreen.flatBoard);
		assertEquals(PoseLookupTables.group5[0][0], GameScreen.flatBoard[0]);
		assertEquals(1, GameScreen.stageCompleted[3]);
		assertEquals(65000, GameScreen.bestTimes[3]);
		assertEquals("AnaLu", GameScreen.playerNames[3]); // spaces are dropped
		assertEquals("N/A", GameScreen.playerNames[4]);
		assertEquals(5, GameScreen.savedSelection);
		assertArrayEquals(undo, GameScreen.savedPickedPair);
	}

	@Test
	public void aShortRecordKeepsWhatItHoldsAndIsWrittenWholeAgain() throws Exception {
		canvas.persist(true);
		RecordStore store = RecordStore.openRecordStore("CubeRecords", false);
		int id = store.enumerateRecords(null, null, false).nextRecordId();
		// Per the assertions below, byte 0 lands in language, byte 3 in savedStage, byte 4 in
		// gameStarted and byte 5 in the first board cell.
		store.setRecord(id, new byte[] {1, 0, 0, 7, 1, 9}, 0, 6);
		store.closeRecordStore();
		forgetAll();
		// Set before the read; the six-byte record ends long before progress data, so this must
		// survive.
		GameScreen.stageCompleted[0] = 1;
		canvas.persist(false);
		assertEquals(1, GameCanvas.language);
		assertEquals(7, GameCanvas.savedStage);
		assertEquals(1, GameCanvas.gameStarted);
		assertEquals(9, GameScreen.flatBoard[0]);
		assertEquals(1, GameScreen.stageCompleted[0]); // past the end: kept
		canvas.persist(true);
		store = RecordStore.openRecordStore("CubeRecords", false);
		assertEquals(1, store.getNumRecords());
		// 622 is the full record length, so the short record was replaced, not appended to.
		assertEquals(622, store.getRecordSize(id));
		store.closeRecordStore();
	}
}
