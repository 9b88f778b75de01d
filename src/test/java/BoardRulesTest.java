import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The play rules on a 3 x 3 cube: path search, picking pairs and moving the cursor. */
public class BoardRulesTest {
	static final int FIRE = 65536, UP = 4096, DOWN = 8192, LEFT = 16384, RIGHT = 32768;

	static void call(String method) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(null);
	}

	@Before
	public void stageOne() throws Exception {
		GameScreen.currentStage = 0;
		GameScreen.sizeLevel = 0;
		GameScreen.selectedPiece = -1;
		call("allocateBoard");
		call("fillBoard");
		call("applyLevelLayout");
	}

	/** Lays a single pair of group 2 on an empty board and runs the path search. */
	static boolean joins(int[] a, int[] b, int[]... painted) throws Exception {
		byte[][] stage = GameScreen.levelData[0];
		GameScreen.levelData[0] = new byte[][] {
				{PoseLookupTables.group2[1][a[0]], (byte) a[0], (byte) a[1], (byte) a[2], 1, 0},
				{PoseLookupTables.group2[1][b[0]], (byte) b[0], (byte) b[1], (byte) b[2], 0, 0}};
		try {
			call("fillBoard");
			call("applyLevelLayout");
			for (int[] p : painted)
				GameScreen.board[p[0]][p[1]][p[2]] = PoseLookupTables.group2[0][p[0]];
			call("computePath");
			boolean joined = GameScreen.levelData[0][0][5] == 1;
			assertEquals(joined, GameScreen.levelData[0][1][5] == 1);
			assertEquals(PoseLookupTables.group2[joined ? 3 : 1][b[0]], GameScreen.board[b[0]][b[1]][b[2]]);
			return joined;
		} finally {
			GameScreen.levelData[0] = stage;
		}
	}

	static int[] cell(int layer, int row, int col) {
		return new int[] {layer, row, col};
	}

	@Test
	public void pathsJoinAcrossEachSeamInBothDirections() throws Exception {
		int[][][] seams = {
				{cell(0, 1, 0), cell(1, 0, 1)}, // layer 0 col 0 = layer 1 row 0, row and col swapped
				{cell(0, 2, 1), cell(2, 0, 1)}, // layer 0 last row = layer 2 row 0
				{cell(1, 1, 2), cell(2, 1, 0)}}; // layer 1 last col = layer 2 col 0
		for (int[][] s : seams) {
			assertTrue(joins(s[0], s[1]));
			assertTrue(joins(s[1], s[0]));
		}
		// a painted path over two seams: layer 1 -> layer 0 -> layer 2
		assertTrue(joins(cell(1, 1, 0), cell(2, 0, 0), cell(1, 0, 0), cell(0, 0, 0), cell(0, 1, 0), cell(0, 2, 0)));
	}

	@Test
	public void pathsAreBlockedByGapsAndByCellsThatDoNotShareASeam() throws Exception {
		assertFalse(joins(cell(0, 2, 0), cell(1, 0, 1))); // the seam pairs layer 0 row 2 with layer 1 col 2
		assertFalse(joins(cell(0, 2, 1), cell(2, 0, 2)));
		assertFalse(joins(cell(1, 2, 2), cell(2, 1, 0)));
		assertFalse(joins(cell(1, 0, 2), cell(2, 0, 2))); // no seam between layer 1 last col and layer 2 last col
		assertFalse(joins(cell(1, 1, 0), cell(2, 0, 0), cell(1, 0, 0), cell(0, 0, 0), cell(0, 2, 0)));
	}

	@Test
	public void pickingAPairPutsBackTheOtherAndFireOnItAgainPutsItBack() throws Exception {
		byte[][][] board = GameScreen.board;
		GameCanvas.keysLast = FIRE;
		// pair of group 5 at layer 0 (1,0) and (1,2); pair of group 3 at layer 1 (0,1) and layer 0 (2,1)
		cursor(0, 1, 0);
		call("handlePlayInput");
		assertEquals(5, GameScreen.selectedPiece);
		assertEquals(PoseLookupTables.group5[2][0], board[0][1][0]);
		assertEquals(PoseLookupTables.group5[2][0], board[0][1][2]);
		cursor(1, 0, 1);
		call("handlePlayInput");
		assertEquals(3, GameScreen.selectedPiece);
		assertEquals(PoseLookupTables.group5[1][0], board[0][1][2]);
		assertEquals(PoseLookupTables.group3[2][0], board[0][2][1]);
		// an empty cell takes the picked colour, a fixed tile does not
		cursor(1, 1, 1);
		call("handlePlayInput");
		assertEquals(PoseLookupTables.group3[0][1], board[1][1][1]);
		cursor(0, 1, 1);
		call("handlePlayInput");
		assertEquals(PoseLookupTables.group0[0][0], board[0][1][1]);
		cursor(0, 2, 1);
		call("handlePlayInput");
		assertEquals(-1, GameScreen.selectedPiece);
		assertEquals(PoseLookupTables.group3[1][0], board[0][2][1]);
		assertEquals(PoseLookupTables.group3[1][1], board[1][0][1]);
	}

	static void cursor(int layer, int row, int col) {
		GameScreen.cursorLayer = (byte) layer;
		GameScreen.cursorRow = (byte) row;
		GameScreen.cursorCol = (byte) col;
		GameScreen.cursorPaintable = GameScreen.board[layer][row][col] == PoseLookupTables.group1[0][layer];
	}

	static void move(int key, int layer, int row, int col) throws Exception {
		GameCanvas.keysLast = key;
		call("handleCursor");
		assertEquals("layer", layer, GameScreen.cursorLayer);
		assertEquals("row", row, GameScreen.cursorRow);
		assertEquals("col", col, GameScreen.cursorCol);
	}

	@Test
	public void cursorCrossesTheSeamsBothWaysAndStopsAtOpenEdges() throws Exception {
		cursor(0, 1, 0);
		move(LEFT, 1, 0, 1);
		move(UP, 0, 1, 0);
		cursor(0, 2, 2);
		move(DOWN, 2, 0, 2);
		move(UP, 0, 2, 2);
		cursor(1, 2, 2);
		move(RIGHT, 2, 2, 0);
		move(LEFT, 1, 2, 2);
		move(DOWN, 1, 2, 2);
		cursor(0, 0, 2);
		move(UP, 0, 0, 2);
		move(RIGHT, 0, 0, 2);
		cursor(2, 1, 2);
		move(RIGHT, 2, 1, 2);
	}
}
