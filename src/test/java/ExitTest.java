/*
 * Checks that right soft on the main menu ends the game and leaves a record in the in-memory
 * record store.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExitTest extends GameHarness {

	@Test
	public void rightSoftOnTheMainMenuSavesAndEndsTheGame() throws Exception {
		toMainMenu();
		cubeMidlet.myGame.keyPressed(SOFT_RIGHT);
		waitFor("the end", () -> cubeMidlet.myGame == null);
		assertEquals(-1, GameCanvas.screenId);
		RecordStore store = RecordStore.openRecordStore("CubeRecords", false);
		// Reads the record whose id the enumeration gives first.
		byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		store.closeRecordStore();
		assertEquals(622, record.length);
		assertEquals(1, record[4]); // the loading screen has run: later starts skip the first questions
	}
}
