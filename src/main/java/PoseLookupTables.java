/**
 * Tile values of the board and the tables that draw it. A tile value indexes the 78 regions of a
 * set in regions: 0..2 the fixed tile and 3..5 the empty cell, one a face (top, left, right), then
 * a group of 12 for each colour: four top-face squares and four pairs of side faces, one for each
 * state (0 painted, 1 endpoint, 2 picked, 3 joined). Rows of groupN are states, columns faces.
 */
public final class PoseLookupTables implements SpriteRegions, FrameData {
    public static final byte[][] group0 = {{0, 1, 2}};
    public static final byte[][] group1 = {{3, 4, 5}};
    public static final byte[][] group2 = group(2);
    public static final byte[][] group3 = group(3);
    public static final byte[][] group4 = group(4);
    public static final byte[][] group5 = group(5);
    public static final byte[][] group6 = group(6);
    public static final byte[][] group7 = group(7);
    // Indexed by GameScreen.groupOf of a tile value.
    public static final byte[][][] groupTables = {
        group0, group1, group2, group3, group4, group5, group6, group7
    };

    // Indexed by GameScreen.boardKind; kind 1 draws like kind 0.
    public static final int[] tileSheetSlot = {11, 11}; // image slot of the stage's tile sheet
    public static final short[][][][] cellRegions = {regions, regions};
    public static final short[][][][] overlayFrames = {frames, frames};
    public static final short[][][][] overlayPlacements = {offsets, offsets};

    // Cell sizes by sizeLevel: a top cell is a diamond in a 2h box, a side cell is (h + 1) wide
    // and (h + v) high, its top and bottom edges sloping by h.
    private static final int[] halfSizes = {18, 13, 10, 8};
    private static final int[] sideHeights = {22, 18, 14, 12};

    /**
     * [boardKind][sizeLevel][layer][row][col] = {dx, dy, transform} of the cell's top-left corner
     * from the point where the three faces meet. Layer 0 rises from there: its col 0 edge is the
     * top edge of layer 1 (row r beside layer 1 col r) and its last row the top edge of layer 2.
     * Layer 1 hangs to the left and layer 2 to the right, meeting at layer 1's last col.
     */
    public static final int[][][][][][] cellOffsets;

    // Cursor frames in images[19] by sizeLevel: the top-face diamond and the left-face cell.
    public static final int[][][] cursorRects = new int[4][][];
    // {cursorRects index, transform}: top, left, and the left cell mirrored for the right face.
    public static final int[][] cursorFrames = {{0, 0}, {1, 0}, {1, 2}};
    public static final int[][] cursorFrameOfLayer = {{0, 1, 2}, {0, 1, 2}};

    static {
        int[][][][][] cells = new int[4][][][][];
        for (int s = 0; s < 4; s++) {
            int n = s + 3, h = halfSizes[s], v = sideHeights[s];
            cells[s] = new int[3][n][n][];
            for (int row = 0; row < n; row++) {
                for (int col = 0; col < n; col++) {
                    cells[s][0][row][col] = new int[] {h * (row + col - n), h * (row - col - n - 1), 0};
                    cells[s][1][row][col] = new int[] {h * (col - n), h * (col - n) + v * row, 0};
                    cells[s][2][row][col] = new int[] {h * col, v * row - h * (col + 1), 0};
                }
            }
            cursorRects[s] = new int[][] {{0, 0, 2 * h, 2 * h}, {2 * h, 0, h + 1, h + v}};
        }
        cellOffsets = new int[][][][][][] {cells, cells};
    }

    /**
     * Group n (2..7) starts at tile 6 + 12 (n - 2): state k is the top square at + k and the side
     * pair at + 4 + 2k, left then right.
     */
    private static byte[][] group(int n) {
        byte[][] g = new byte[4][3];
        for (int state = 0; state < 4; state++) {
            g[state][0] = (byte) (6 + 12 * (n - 2) + state);
            g[state][1] = (byte) (10 + 12 * (n - 2) + 2 * state);
            g[state][2] = (byte) (11 + 12 * (n - 2) + 2 * state);
        }
        return g;
    }
}
