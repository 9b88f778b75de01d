/*
 * Runs the in-game screens of a puzzle in which pairs of endpoint tiles must be joined by painting
 * cells. The board is three square faces of N×N cells whose edges link to each other. drawScreen
 * is called once per frame and dispatches on screenState: prompts, play, pause and confirm menus,
 * a stage-clear sweep animation, and record screens. During play, four key codes move the cursor
 * across faces, and an action key either picks up an endpoint pair or paints the picked group onto
 * a cell. Each paint reruns computePath, which floods from every pair's first endpoint to decide
 * which pairs are joined and whether the stage is solved. All state is static and shared: board
 * holds tile codes, levelData holds per-stage layouts plus connected flags that the flood
 * rewrites, and startLevel must run before drawScreen so board, sizeLevel and hudSprite exist.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Each stage in levelData lists its partner pairs first, side by side, with each entry naming the
 * other's index, followed by fixed tiles whose partner is -1. computePath steps two entries at a
 * time and stops at the first -1, and capturePickedPair follows the partner index, so that order
 * must hold if stages are edited. The connected flag at index 5 is the only part written at run
 * time, by computePath and resetJoinedFlags. Every layer, row and column must fit the board size
 * that stageWorld gives the stage.
 */
public final class GameScreen {

    // Each entry: {tile, layer, row, col, partner entry index (-1 = fixed tile), connected flag}
    public static byte[][][] levelData = {
        {{PoseLookupTables.group5[1][0], 0, 1, 0, 1, 0}, {PoseLookupTables.group5[1][0], 0, 1, 2, 0, 0},
            {PoseLookupTables.group3[1][1], 1, 0, 1, 3, 0}, {PoseLookupTables.group3[1][0], 0, 2, 1, 2, 0},
            {PoseLookupTables.group6[1][1], 1, 0, 0, 5, 0}, {PoseLookupTables.group6[1][1], 1, 2, 1, 4, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 1, -1, 0}, {PoseLookupTables.group0[0][0], 0, 2, 0, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 2, -1, 0}, {PoseLookupTables.group0[0][1], 1, 0, 2, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 2, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 0, 0, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 2, 0, -1, 0}, {PoseLookupTables.group0[0][2], 2, 2, 1, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 0, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 1, 2, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 2, 2, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 0, 2, 1, 0}, {PoseLookupTables.group4[1][0], 0, 2, 1, 0, 0},
            {PoseLookupTables.group6[1][1], 1, 0, 0, 3, 0}, {PoseLookupTables.group6[1][1], 1, 2, 1, 2, 0},
            {PoseLookupTables.group5[1][0], 0, 0, 1, 5, 0}, {PoseLookupTables.group5[1][2], 2, 1, 0, 4, 0},
            {PoseLookupTables.group3[1][1], 1, 0, 1, 7, 0}, {PoseLookupTables.group3[1][2], 2, 0, 2, 6, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 1, -1, 0}, {PoseLookupTables.group0[0][1], 1, 1, 1, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 1, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 2, 2, -1, 0}},
        {{PoseLookupTables.group4[1][2], 2, 2, 0, 1, 0}, {PoseLookupTables.group4[1][2], 2, 1, 2, 0, 0},
            {PoseLookupTables.group2[1][0], 0, 1, 2, 3, 0}, {PoseLookupTables.group2[1][1], 1, 2, 0, 2, 0},
            {PoseLookupTables.group5[1][2], 2, 0, 1, 5, 0}, {PoseLookupTables.group5[1][1], 1, 0, 2, 4, 0},
            {PoseLookupTables.group3[1][1], 1, 1, 2, 7, 0}, {PoseLookupTables.group3[1][2], 2, 2, 2, 6, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 0, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 2, 0, 1, 0}, {PoseLookupTables.group4[1][1], 1, 1, 2, 0, 0},
            {PoseLookupTables.group6[1][1], 1, 2, 2, 3, 0}, {PoseLookupTables.group6[1][2], 2, 1, 1, 2, 0},
            {PoseLookupTables.group5[1][1], 1, 1, 1, 5, 0}, {PoseLookupTables.group5[1][2], 2, 2, 1, 4, 0},
            {PoseLookupTables.group3[1][0], 0, 2, 2, 7, 0}, {PoseLookupTables.group3[1][1], 1, 2, 1, 6, 0}},
        {{PoseLookupTables.group4[1][0], 0, 2, 0, 1, 0}, {PoseLookupTables.group4[1][1], 1, 2, 2, 0, 0},
            {PoseLookupTables.group6[1][1], 1, 2, 1, 3, 0}, {PoseLookupTables.group6[1][2], 2, 1, 1, 2, 0},
            {PoseLookupTables.group5[1][1], 1, 1, 1, 5, 0}, {PoseLookupTables.group5[1][2], 2, 2, 2, 4, 0}},
        {{PoseLookupTables.group4[1][0], 0, 3, 3, 1, 0}, {PoseLookupTables.group4[1][1], 1, 2, 1, 0, 0},
            {PoseLookupTables.group3[1][2], 2, 0, 1, 3, 0}, {PoseLookupTables.group3[1][2], 2, 3, 0, 2, 0},
            {PoseLookupTables.group7[1][0], 0, 1, 2, 5, 0}, {PoseLookupTables.group7[1][0], 0, 3, 1, 4, 0},
            {PoseLookupTables.group5[1][0], 0, 1, 3, 7, 0}, {PoseLookupTables.group5[1][1], 1, 1, 1, 6, 0},
            {PoseLookupTables.group0[0][0], 0, 0, 3, -1, 0}, {PoseLookupTables.group0[0][0], 0, 1, 1, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 1, -1, 0}, {PoseLookupTables.group0[0][2], 2, 2, 2, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 3, 2, 1, 0}, {PoseLookupTables.group4[1][2], 2, 2, 2, 0, 0},
            {PoseLookupTables.group3[1][0], 0, 2, 1, 3, 0}, {PoseLookupTables.group3[1][1], 1, 3, 0, 2, 0},
            {PoseLookupTables.group6[1][0], 0, 1, 2, 5, 0}, {PoseLookupTables.group6[1][0], 0, 3, 1, 4, 0},
            {PoseLookupTables.group5[1][0], 0, 1, 1, 7, 0}, {PoseLookupTables.group5[1][2], 2, 1, 0, 6, 0},
            {PoseLookupTables.group0[0][0], 0, 0, 3, -1, 0}, {PoseLookupTables.group0[0][0], 0, 1, 3, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 3, 0, -1, 0}, {PoseLookupTables.group0[0][2], 2, 0, 0, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 0, 1, -1, 0}, {PoseLookupTables.group0[0][1], 1, 1, 2, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 2, 0, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 0, 1, 1, 0}, {PoseLookupTables.group4[1][0], 0, 3, 0, 0, 0},
            {PoseLookupTables.group2[1][0], 0, 2, 1, 3, 0}, {PoseLookupTables.group2[1][2], 2, 0, 3, 2, 0},
            {PoseLookupTables.group7[1][0], 0, 2, 2, 5, 0}, {PoseLookupTables.group7[1][2], 2, 2, 2, 4, 0},
            {PoseLookupTables.group5[1][1], 1, 3, 0, 7, 0}, {PoseLookupTables.group5[1][2], 2, 3, 0, 6, 0},
            {PoseLookupTables.group3[1][1], 1, 0, 0, 9, 0}, {PoseLookupTables.group3[1][2], 2, 1, 3, 8, 0},
            {PoseLookupTables.group0[0][0], 0, 0, 0, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 2, 1, 1, 0}, {PoseLookupTables.group4[1][1], 1, 0, 0, 0, 0},
            {PoseLookupTables.group2[1][0], 0, 0, 3, 3, 0}, {PoseLookupTables.group2[1][1], 1, 2, 1, 2, 0},
            {PoseLookupTables.group5[1][0], 0, 1, 1, 5, 0}, {PoseLookupTables.group5[1][2], 2, 1, 2, 4, 0},
            {PoseLookupTables.group7[1][1], 1, 3, 3, 7, 0}, {PoseLookupTables.group7[1][2], 2, 1, 3, 6, 0},
            {PoseLookupTables.group3[1][2], 2, 0, 0, 9, 0}, {PoseLookupTables.group3[1][2], 2, 0, 3, 8, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 1, 1, -1, 0}},
        {{PoseLookupTables.group4[1][1], 1, 1, 2, 1, 0}, {PoseLookupTables.group4[1][2], 2, 0, 1, 0, 0},
            {PoseLookupTables.group2[1][1], 1, 0, 2, 3, 0}, {PoseLookupTables.group2[1][2], 2, 1, 1, 2, 0},
            {PoseLookupTables.group5[1][1], 1, 3, 0, 5, 0}, {PoseLookupTables.group5[1][2], 2, 2, 0, 4, 0},
            {PoseLookupTables.group3[1][2], 2, 2, 1, 7, 0}, {PoseLookupTables.group3[1][2], 2, 3, 3, 6, 0},
            {PoseLookupTables.group6[1][0], 0, 0, 3, 9, 0}, {PoseLookupTables.group6[1][2], 2, 2, 2, 8, 0},
            {PoseLookupTables.group7[1][0], 0, 2, 0, 11, 0}, {PoseLookupTables.group7[1][2], 2, 1, 0, 10, 0}},
        {{PoseLookupTables.group4[1][1], 1, 3, 4, 1, 0}, {PoseLookupTables.group4[1][2], 2, 4, 0, 0, 0},
            {PoseLookupTables.group6[1][1], 1, 4, 0, 3, 0}, {PoseLookupTables.group6[1][1], 1, 4, 4, 2, 0},
            {PoseLookupTables.group5[1][1], 1, 1, 3, 5, 0}, {PoseLookupTables.group5[1][2], 2, 2, 0, 4, 0},
            {PoseLookupTables.group3[1][1], 1, 2, 4, 7, 0}, {PoseLookupTables.group3[1][2], 2, 3, 0, 6, 0},
            {PoseLookupTables.group2[1][0], 0, 4, 2, 9, 0}, {PoseLookupTables.group2[1][2], 2, 1, 1, 8, 0},
            {PoseLookupTables.group7[1][1], 1, 0, 3, 11, 0}, {PoseLookupTables.group7[1][1], 1, 1, 4, 10, 0},
            {PoseLookupTables.group0[0][0], 0, 0, 4, -1, 0}, {PoseLookupTables.group0[0][0], 0, 1, 4, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 2, -1, 0}, {PoseLookupTables.group0[0][0], 0, 2, 2, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 4, 1, -1, 0}, {PoseLookupTables.group0[0][2], 2, 2, 3, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 3, 3, -1, 0}, {PoseLookupTables.group0[0][2], 2, 3, 2, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 3, 2, 1, 0}, {PoseLookupTables.group4[1][2], 2, 1, 2, 0, 0},
            {PoseLookupTables.group6[1][2], 2, 0, 0, 3, 0}, {PoseLookupTables.group6[1][2], 2, 2, 2, 2, 0},
            {PoseLookupTables.group5[1][1], 1, 2, 1, 5, 0}, {PoseLookupTables.group5[1][2], 2, 0, 1, 4, 0},
            {PoseLookupTables.group3[1][0], 0, 3, 1, 7, 0}, {PoseLookupTables.group3[1][0], 0, 3, 3, 6, 0},
            {PoseLookupTables.group2[1][1], 1, 1, 3, 9, 0}, {PoseLookupTables.group2[1][2], 2, 0, 2, 8, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 1, 1, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 4, 0, -1, 0}, {PoseLookupTables.group0[0][1], 1, 4, 1, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 4, 2, -1, 0}},
        {{PoseLookupTables.group4[1][1], 1, 0, 0, 1, 0}, {PoseLookupTables.group4[1][2], 2, 1, 1, 0, 0},
            {PoseLookupTables.group6[1][1], 1, 2, 1, 3, 0}, {PoseLookupTables.group6[1][1], 1, 2, 3, 2, 0},
            {PoseLookupTables.group5[1][0], 0, 0, 4, 5, 0}, {PoseLookupTables.group5[1][1], 1, 4, 0, 4, 0},
            {PoseLookupTables.group3[1][0], 0, 1, 0, 7, 0}, {PoseLookupTables.group3[1][2], 2, 1, 2, 6, 0},
            {PoseLookupTables.group2[1][0], 0, 1, 4, 9, 0}, {PoseLookupTables.group2[1][1], 1, 0, 4, 8, 0},
            {PoseLookupTables.group7[1][2], 2, 3, 0, 11, 0}, {PoseLookupTables.group7[1][2], 2, 3, 3, 10, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 1, -1, 0}, {PoseLookupTables.group0[0][1], 1, 2, 2, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 3, 2, -1, 0}},
        {{PoseLookupTables.group7[1][0], 0, 4, 0, 1, 0}, {PoseLookupTables.group7[1][2], 2, 4, 4, 0, 0},
            {PoseLookupTables.group5[1][2], 2, 0, 1, 3, 0}, {PoseLookupTables.group5[1][2], 2, 2, 3, 2, 0},
            {PoseLookupTables.group2[1][0], 0, 4, 1, 5, 0}, {PoseLookupTables.group2[1][1], 1, 2, 2, 4, 0},
            {PoseLookupTables.group3[1][0], 0, 3, 0, 7, 0}, {PoseLookupTables.group3[1][2], 2, 0, 0, 6, 0},
            {PoseLookupTables.group4[1][0], 0, 2, 4, 9, 0}, {PoseLookupTables.group4[1][1], 1, 4, 3, 8, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 3, -1, 0}, {PoseLookupTables.group0[0][0], 0, 2, 3, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 4, 2, -1, 0}, {PoseLookupTables.group0[0][0], 0, 4, 3, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 1, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 2, 1, -1, 0}},
        {{PoseLookupTables.group4[1][0], 0, 2, 2, 1, 0}, {PoseLookupTables.group4[1][1], 1, 0, 2, 0, 0},
            {PoseLookupTables.group7[1][0], 0, 2, 1, 3, 0}, {PoseLookupTables.group7[1][1], 1, 1, 2, 2, 0},
            {PoseLookupTables.group2[1][1], 1, 0, 4, 5, 0}, {PoseLookupTables.group2[1][2], 2, 3, 3, 4, 0},
            {PoseLookupTables.group3[1][1], 1, 0, 1, 7, 0}, {PoseLookupTables.group3[1][2], 2, 1, 1, 6, 0},
            {PoseLookupTables.group5[1][1], 1, 2, 1, 9, 0}, {PoseLookupTables.group5[1][1], 1, 0, 3, 8, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 0, -1, 0}, {PoseLookupTables.group0[0][0], 0, 3, 1, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 2, 2, -1, 0}},
        {{PoseLookupTables.group6[1][2], 2, 5, 1, 1, 0}, {PoseLookupTables.group6[1][2], 2, 2, 2, 0, 0},
            {PoseLookupTables.group5[1][0], 0, 3, 2, 3, 0}, {PoseLookupTables.group5[1][2], 2, 4, 4, 2, 0},
            {PoseLookupTables.group3[1][0], 0, 2, 3, 5, 0}, {PoseLookupTables.group3[1][1], 1, 1, 4, 4, 0},
            {PoseLookupTables.group4[1][0], 0, 0, 1, 7, 0}, {PoseLookupTables.group4[1][1], 1, 2, 3, 6, 0},
            {PoseLookupTables.group2[1][0], 0, 0, 5, 9, 0}, {PoseLookupTables.group2[1][1], 1, 3, 1, 8, 0},
            {PoseLookupTables.group7[1][2], 2, 2, 3, 11, 0}, {PoseLookupTables.group7[1][2], 2, 1, 5, 10, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 3, -1, 0}, {PoseLookupTables.group0[0][0], 0, 2, 1, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 2, -1, 0}, {PoseLookupTables.group0[0][1], 1, 1, 0, -1, 0},
            {PoseLookupTables.group0[0][1], 1, 1, 1, -1, 0}, {PoseLookupTables.group0[0][1], 1, 1, 2, -1, 0}},
        {{PoseLookupTables.group6[1][1], 1, 4, 4, 1, 0}, {PoseLookupTables.group6[1][2], 2, 2, 3, 0, 0},
            {PoseLookupTables.group5[1][0], 0, 3, 4, 3, 0}, {PoseLookupTables.group5[1][0], 0, 5, 1, 2, 0},
            {PoseLookupTables.group3[1][0], 0, 3, 2, 5, 0}, {PoseLookupTables.group3[1][2], 2, 5, 5, 4, 0},
            {PoseLookupTables.group4[1][0], 0, 3, 3, 7, 0}, {PoseLookupTables.group4[1][2], 2, 5, 2, 6, 0},
            {PoseLookupTables.group2[1][1], 1, 1, 3, 9, 0}, {PoseLookupTables.group2[1][2], 2, 5, 1, 8, 0},
            {PoseLookupTables.group7[1][0], 0, 2, 2, 11, 0}, {PoseLookupTables.group7[1][1], 1, 4, 1, 10, 0},
            {PoseLookupTables.group0[0][0], 0, 1, 3, -1, 0}, {PoseLookupTables.group0[0][0], 0, 1, 4, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 4, 4, -1, 0}, {PoseLookupTables.group0[0][2], 2, 0, 0, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 1, 0, -1, 0}},
        {{PoseLookupTables.group6[1][0], 0, 1, 0, 1, 0}, {PoseLookupTables.group6[1][0], 0, 1, 5, 0, 0},
            {PoseLookupTables.group5[1][1], 1, 2, 3, 3, 0}, {PoseLookupTables.group5[1][2], 2, 3, 2, 2, 0},
            {PoseLookupTables.group3[1][0], 0, 0, 5, 5, 0}, {PoseLookupTables.group3[1][1], 1, 2, 2, 4, 0},
            {PoseLookupTables.group4[1][0], 0, 5, 0, 7, 0}, {PoseLookupTables.group4[1][1], 1, 4, 4, 6, 0},
            {PoseLookupTables.group2[1][0], 0, 5, 2, 9, 0}, {PoseLookupTables.group2[1][2], 2, 5, 5, 8, 0},
            {PoseLookupTables.group7[1][1], 1, 1, 2, 11, 0}, {PoseLookupTables.group7[1][1], 1, 5, 2, 10, 0},
            {PoseLookupTables.group0[0][1], 1, 3, 2, -1, 0}, {PoseLookupTables.group0[0][1], 1, 3, 3, -1, 0}},
        {{PoseLookupTables.group6[1][1], 1, 3, 0, 1, 0}, {PoseLookupTables.group6[1][1], 1, 5, 5, 0, 0},
            {PoseLookupTables.group5[1][0], 0, 5, 4, 3, 0}, {PoseLookupTables.group5[1][2], 2, 5, 3, 2, 0},
            {PoseLookupTables.group3[1][2], 2, 0, 1, 5, 0}, {PoseLookupTables.group3[1][1], 1, 1, 1, 4, 0},
            {PoseLookupTables.group4[1][0], 0, 3, 1, 7, 0}, {PoseLookupTables.group4[1][2], 2, 1, 0, 6, 0},
            {PoseLookupTables.group2[1][2], 2, 0, 0, 9, 0}, {PoseLookupTables.group2[1][1], 1, 4, 1, 8, 0},
            {PoseLookupTables.group7[1][2], 2, 5, 5, 11, 0}, {PoseLookupTables.group7[1][2], 2, 4, 1, 10, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 3, -1, 0}, {PoseLookupTables.group0[0][0], 0, 4, 4, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 5, 2, -1, 0}, {PoseLookupTables.group0[0][1], 1, 2, 3, -1, 0},
            {PoseLookupTables.group0[0][2], 2, 0, 2, -1, 0}, {PoseLookupTables.group0[0][2], 2, 3, 2, -1, 0}},
        {{PoseLookupTables.group6[1][1], 1, 5, 0, 1, 0}, {PoseLookupTables.group6[1][2], 2, 3, 4, 0, 0},
            {PoseLookupTables.group5[1][0], 0, 2, 2, 3, 0}, {PoseLookupTables.group5[1][2], 2, 1, 5, 2, 0},
            {PoseLookupTables.group3[1][0], 0, 1, 0, 5, 0}, {PoseLookupTables.group3[1][1], 1, 1, 0, 4, 0},
            {PoseLookupTables.group4[1][0], 0, 0, 4, 7, 0}, {PoseLookupTables.group4[1][1], 1, 0, 5, 6, 0},
            {PoseLookupTables.group2[1][0], 0, 0, 5, 9, 0}, {PoseLookupTables.group2[1][2], 2, 5, 5, 8, 0},
            {PoseLookupTables.group7[1][1], 1, 3, 1, 11, 0}, {PoseLookupTables.group7[1][2], 2, 3, 2, 10, 0},
            {PoseLookupTables.group0[0][2], 2, 2, 2, -1, 0}, {PoseLookupTables.group0[0][0], 0, 1, 4, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 2, 4, -1, 0}, {PoseLookupTables.group0[0][0], 0, 3, 4, -1, 0},
            {PoseLookupTables.group0[0][0], 0, 4, 4, -1, 0}, {PoseLookupTables.group0[0][0], 0, 5, 4, -1, 0}}
    };

    /**
     * Maps a stage index to sizeLevel, which allocateBoard turns into faces of N×N with N =
     * sizeLevel + 3. Stages 0 to 4 use 3×3, 5 to 9 use 4×4, 10 to 14 use 5×5 and 15 to 19 use 6×6.
     * Screen state 4 compares the entries of neighbouring stages to decide whether the next stage
     * needs a new board and new images.
     */
    public static byte[] stageWorld = {
        0, 0, 0, 0, 0,
        1, 1, 1, 1, 1,
        2, 2, 2, 2, 2,
        3, 3, 3, 3, 3
    };

    /**
     * Holds a board flattened by saveResumeData in layer, row, column order. 108 is 3 × 6 × 6, the
     * largest board, and slots past a smaller board are padded with -1.
     */
    public static byte[] flatBoard = new byte[108];
    /**
     * Holds selectedPiece as it was when resume data was saved; it is -1 when nothing was picked.
     * startLevel copies it back on resume.
     */
    public static byte savedSelection;
    /**
     * Holds one flag per stage, set to 1 when mode 0 clears the stage in screen state 4.
     * findNextStage starts at the first stage whose flag is still 0.
     */
    public static byte[] stageCompleted = new byte[20];
    /**
     * Holds the name stored with each stage's best time, filled by drawNewRecord. Every slot
     * starts as the text N/A, so no slot is ever null.
     */
    public static String[] playerNames = new String[20];
    /**
     * Holds the best mode-1 time per stage, in milliseconds. A value of 0 means no record yet:
     * drawHud then shows a placeholder string, and the record check in drawScreen lets any time
     * win.
     */
    public static int[] bestTimes = new int[20];
    /**
     * Holds the milliseconds accumulated by updateTimer while the timer runs. Only resetTimer
     * clears it, so stopping and restarting the timer keeps the total.
     */
    public static int elapsedMillis;
    /**
     * Holds the clock reading taken at the last start or update, so each update adds only the gap
     * since then.
     */
    public static long timerStart;
    /**
     * updateTimer adds time only while this is true. In mode 1, drawScreen clears it in every
     * state except play, and play sets it again with a fresh reading, so paused time is not
     * counted.
     */
    public static boolean timerRunning;
    /**
     * In mode 0 stages are played in order, and progress and resume data are kept. In mode 1 the
     * timer runs and results are checked against bestTimes.
     */
    public static byte mode;
    /**
     * Indexes levelData, stageWorld and the per-stage arrays, from 0 to 19.
     */
    public static byte currentStage;
    /**
     * Serves as the first index into the PoseLookupTables drawing tables. Play state 2 sets it to
     * 0 on every frame.
     */
    public static byte boardKind;
    /**
     * Together with the next two fields, gives the cursor cell as layer, row and column into
     * board. Every start point uses layer 2, row 2, column 0, a cell that exists on every board
     * size.
     */
    public static byte cursorLayer;
    public static byte cursorRow;
    public static byte cursorCol;
    /**
     * Holds the group, 2 to 7, of the picked endpoint pair, or -1 when none is picked. It serves
     * as the first index into PoseLookupTables.groupTables when painting cells and restoring
     * endpoints.
     */
    public static byte selectedPiece;
    /**
     * Holds tile codes indexed [layer][row][col], three layers of N×N each. groupOf turns a code
     * into the group the flood compares.
     */
    public static byte[][][] board;
    /**
     * Caches isCursorOnBase for the current cursor cell. It is recomputed after each cursor move
     * and each board reset, and painting and the cursor preview require it to be true.
     */
    public static boolean cursorPaintable;
    /**
     * Holds byte[3] entries of {layer, row, col}. computePath uses it as the visited list and the
     * queue at the same time.
     */
    public static Vector visitedCells = new Vector();
    /**
     * With the next two fields, names the second endpoint's cell. visit sets pathFound when it
     * appends exactly this cell.
     */
    private static byte targetLayer;
    private static byte targetRow;
    private static byte targetCol;
    /**
     * Holds the queue element whose four neighbours are being examined.
     */
    private static byte[] currentCell;
    private static boolean pathFound;
    /**
     * Holds the group of the pair computePath is checking at the moment.
     */
    private static byte pairGroup;
    /**
     * Counts the frames drawGame has drawn since the picked pair was joined. Flashing stops once
     * the count passes 6, and drawScreen waits for that before leaving play.
     */
    private static int flashCounter;
    /**
     * Set by computePath when every pair is joined; resetJoinedFlags and the various reset paths
     * clear it.
     */
    private static boolean solved;
    private static boolean flashing;
    /**
     * Holds the sub-state that drawScreen dispatches on: 0 and 1 are prompts, 2 is play and 3 is
     * pause. 4 is the stage-clear sweep, 5 a new record, 7 and 8 confirm dialogs, 9 a time without
     * a record, and 10 the screen after the last stage.
     */
    public static int screenState;
    /**
     * Holds the state that pause returns to. It is written only when state 3 is entered from 0, 1,
     * 2, 4, 5 or 6, so coming back from a confirm dialog keeps it.
     */
    public static int previousScreenState;
    /**
     * Set by setScreenState so that each state can run one-time setup on the first frame it draws.
     */
    public static boolean screenFirstFrame;
    /**
     * Marks the head of the sweep in stepAnimation, stored with the next two fields. Each cell it
     * passes gets that layer's group0 tile.
     */
    public static byte leadLayer;
    public static byte leadRow;
    public static byte leadCol;
    /**
     * Marks the tail of the sweep, stored with the next two fields. It trails the head by 21 cells
     * and puts back each cell's layout tile.
     */
    public static byte tailLayer;
    public static byte tailRow;
    public static byte tailCol;
    /**
     * Ranges from 0 to 3 and is copied from stageWorld. It picks the board size and serves as an
     * index into the drawing tables.
     */
    public static byte sizeLevel;
    /**
     * Counts calls to stepAnimation since the sweep started. The tail starts moving only after
     * this passes 21.
     */
    public static short ringSteps;
    /**
     * Set when the tail reaches the centre cell where nextRingPosition stops. stepAnimation acts
     * on it during the following call.
     */
    public static boolean ringDone;
    /**
     * Holds the cell just returned by nextRingPosition, used as scratch by stepAnimation.
     */
    public static byte[] nextCell;
    /**
     * Built by startLevel from image slot 2. drawHud draws item 17 from it in mode 0 and item 18
     * otherwise.
     */
    public static Sprite hudSprite;
    /**
     * Set when the pause menu opens the settings screen.
     */
    public static boolean settingsFromGame;
    /**
     * Makes prompt states 0 and 1 show the board-size message instead of the usual prompt. State 4
     * sets it when the next stage uses a different board size, and it is cleared once play starts.
     */
    public static boolean newStageIntro;
    /**
     * Holds the entry isVisited read last; used as scratch.
     */
    public static byte[] visitedCell;
    /**
     * Copied into savedPickedPair by saveResumeData and back by startLevel on resume.
     */
    public static byte[] pickedPair;
    /**
     * Holds pickedPair as it was at save time.
     */
    public static byte[] savedPickedPair;
    /**
     * This and the next two fields are item lists for GameList.setItems: two items for the confirm
     * dialogs, five for a pause opened from play, and four for any other pause.
     */
    public static int[] yesNoItems;
    public static int[] pauseItems;
    public static int[] pauseItemsNoRestart;

    static {
        // Fills every name slot with N/A, so drawing a name never meets a null entry.
        for (int i = 0; i < playerNames.length; i++) {
            playerNames[i] = "N/A";
        }
        // Lays out pickedPair as follows: indexes 0 to 2 hold the picked endpoint's cell, 3 to 5
        // its partner's cell, 6 the partner's own partner index, and 7 the index of the picked
        // entry.
        pickedPair = new byte[8];
        savedPickedPair = new byte[8];
        yesNoItems = new int[]{7, 8};
        // The second entry of pauseItems is the restart item. drawPauseMenu relies on
        // pauseItemsNoRestart being the same list with that entry removed.
        pauseItems = new int[]{13, 77, 15, 67, 68};
        pauseItemsNoRestart = new int[]{13, 15, 67, 68};
    }

    /**
     * Gives board three layers of N×N, with N = sizeLevel + 3, all cells zero. A sizeLevel above 3
     * leaves the previous board in place, so sizeLevel must come from stageWorld first.
     */
    private static void allocateBoard() {
        if (sizeLevel == 0) {
            board = new byte[3][3][3];
        } else if (sizeLevel == 1) {
            board = new byte[3][4][4];
        } else if (sizeLevel == 2) {
            board = new byte[3][5][5];
        } else {
            if (sizeLevel == 3) {
                board = new byte[3][6][6];
            }
        }
    }

    /**
     * Stops the timer and clears the total, so the next startTimer begins from zero.
     */
    private static void resetTimer() {
        timerRunning = false;
        elapsedMillis = 0;
    }

    /**
     * Takes a fresh reading as it starts, so time spent stopped is never added to the total.
     */
    private static void startTimer() {
        timerRunning = true;
        timerStart = System.currentTimeMillis();
    }

    public static void stopTimer() {
        timerRunning = false;
    }

    /**
     * Adds the time since the last reading and moves the reading forward. Play calls it once per
     * frame, so the total grows in steps of one frame.
     */
    private static void updateTimer() {
        if (!timerRunning) {
            return;
        }
        // For example, a total of 1000 with a start reading of 5000 and a clock of 5250 gives a
        // total of 1250 and a new start of 5250.
        elapsedMillis = (int) (elapsedMillis + System.currentTimeMillis() - timerStart);
        timerStart = System.currentTimeMillis();
    }

    /**
     * Draws a millisecond count as minutes:seconds.hundredths. Minutes are padded to three digits
     * and the other fields to two. Fields are laid left to right from x minus Layout.timeOffsetX,
     * using fixed digit and separator widths. For 75430 ms: 1 minute, remainder 15430, 15 seconds,
     * remainder 430, 43 hundredths, drawn as 001:15.43.
     */
    private static void drawTime(Graphics graphics, int timeMs, int x, int y) {
        int minutes = timeMs / 60000;
        int remainder = timeMs % 60000;
        int seconds = remainder / 1000;
        remainder %= 1000;
        int centis = remainder / 10;
        x -= Layout.timeOffsetX;
        TextRenderer.drawText(graphics,
                (minutes <= 9 ? "00" : minutes <= 99 ? "0" : "") + minutes, x, y, Graphics.LEFT | Graphics.VCENTER);
        x += Layout.digitWidth * 3;
        TextRenderer.drawText(graphics, ":", x, y, Graphics.LEFT | Graphics.VCENTER);
        x += Layout.separatorWidth;
        TextRenderer.drawText(graphics,
                (seconds <= 9 ? "0" : "") + seconds,
                x, y, Graphics.LEFT | Graphics.VCENTER);
        x += Layout.digitWidth * 2;
        TextRenderer.drawText(graphics, ".", x, y, Graphics.LEFT | Graphics.VCENTER);
        x += Layout.separatorWidth;
        TextRenderer.drawText(graphics,
                (centis <= 9 ? "0" : "") + centis,
                x, y, Graphics.LEFT | Graphics.VCENTER);
    }

    /**
     * Switches drawScreen's sub-state, marks the next frame as the first one for that state, and
     * asks the canvas to redraw. Entering state 3 from 3, 7 or 8 leaves previousScreenState as it
     * was, so a cancelled dialog still returns from pause to the right state.
     */
    public static void setScreenState(int state) {
        screenFirstFrame = true;
        if (state == 3 && (screenState == 0 || screenState == 1 || screenState == 2
                || screenState == 4 || screenState == 5 || screenState == 6)) {
            previousScreenState = screenState;
        }
        screenState = state;
        GameCanvas.redraw = true;
    }

    /**
     * Sets every cell to the group1 tile for its layer, the empty tile that isCursorOnBase
     * accepts. Layouts or saved boards are laid over it afterwards.
     */
    private static void fillBoard() {
        for (int layer = 0; layer < board.length; layer++) {
            for (int row = 0; row < board[layer].length; row++) {
                for (int col = 0; col < board[layer][row].length; col++) {
                    board[layer][row][col] = PoseLookupTables.group1[0][layer];
                }
            }
        }
    }

    /**
     * Records the stage, the board, the picked group and the picked pair so startLevel can resume
     * when GameCanvas.resuming is set.
     */
    public static void saveResumeData() {
        // Records the stage to resume. startLevel reads it back and then sets it to -1.
        GameCanvas.savedStage = currentStage;
        int cell = 0;
        // Flattens the board in layer, row, column order. restoreBoard reads in the same order,
        // and the two line up only because startLevel first rebuilds a board of the saved stage's
        // size.
        for (int layer = 0; layer < board.length; layer++) {
            for (int row = 0; row < board[layer].length; row++) {
                for (int col = 0; col < board[layer][row].length; col++) {
                    flatBoard[cell++] = board[layer][row][col];
                }
            }
        }
        // Pads the rest with -1, stopping one short of the end, so the last slot keeps its old
        // value. The loop index and the write position advance together. For a 3×3 board, 27 cells
        // are copied and slots 27 to 106 are padded.
        if (cell < flatBoard.length - 1) {
            for (int i = cell; i < flatBoard.length - 1; i++) {
                flatBoard[cell++] = -1;
            }
        }
        // Keeps the picked group so that the picked pair shows as picked again on resume.
        savedSelection = selectedPiece;
        System.arraycopy(pickedPair, 0, savedPickedPair, 0, pickedPair.length);
    }

    /**
     * Refills board from flatBoard in the order saveResumeData wrote it. The board must already
     * have the saved size, which startLevel ensures by allocating from the saved stage.
     */
    private static void restoreBoard() {
        int cell = 0;
        int layer = 0;
        while (layer < board.length) {
            int row = 0;
            while (row < board[layer].length) {
                for (int col = 0; col < board[layer][row].length; col++) {
                    board[layer][row][col] = flatBoard[cell++];
                }
                row++;
            }
            layer++;
        }
    }

    /**
     * Also clears solved, so a reset board is not taken for a solved one.
     */
    private static void resetJoinedFlags() {
        // Flags are stored in the shared levelData, so without this, earlier play of the stage
        // would leave pairs marked as joined.
        for (int i = 0; i < levelData[currentStage].length; i++) {
            levelData[currentStage][i][5] = 0;
        }
        solved = false;
    }

    /**
     * Writes each levelData entry's tile at its layer, row and column, over whatever the cell
     * held. Cells not listed keep their value, normally the base tile from fillBoard.
     */
    private static void applyLevelLayout() {
        for (int i = 0; i < levelData[currentStage].length; i++) {
            board[levelData[currentStage][i][1]][levelData[currentStage][i][2]][levelData[currentStage][i][3]] = levelData[currentStage][i][0];
        }
    }

    /**
     * Picks the first stage whose completion flag is 0; for example, stage 3 when stages 0 to 2
     * are done. If every flag is set, it falls back to stage 0. currentStage is written on each
     * pass, so the early return leaves it on the stage found.
     */
    private static void findNextStage() {
        for (int i = 0; i < stageCompleted.length; i++) {
            currentStage = (byte) i;
            if (stageCompleted[i] == 0) {
                return;
            }
        }
        currentStage = 0;
    }

    /**
     * In mode 0 the stage is either the first unfinished one or the one saved in GameCanvas.savedStage.
     * GameCanvas.savedStage is then cleared to -1.
     */
    public static void startLevel() {
        // In mode 1, currentStage is used exactly as it was set before this call.
        if (mode == 0) {
            if (!GameCanvas.resuming) {
                findNextStage();
            } else {
                currentStage = GameCanvas.savedStage;
            }
            GameCanvas.savedStage = -1;
        }
        // sizeLevel must be set before allocateBoard and reloadImages run.
        sizeLevel = stageWorld[currentStage];
        allocateBoard();
        reloadImages();
        hudSprite = new Sprite(GameCanvas.images[2], SpriteLayoutTables.menuRects, SpriteLayoutTables.menuLayouts, SpriteLayoutTables.menuSequences);
        // Base tiles go down first, then the flags are cleared, and then either the saved board or
        // the stage layout is laid on top. Cells a layout does not list therefore start empty.
        fillBoard();
        resetJoinedFlags();
        if (GameCanvas.resuming) {
            restoreBoard();
        } else {
            applyLevelLayout();
        }
        cursorLayer = 2;
        cursorRow = 2;
        cursorCol = 0;
        // Cached here because drawCursor and painting read it before the cursor first moves.
        cursorPaintable = isCursorOnBase();
        // In mode 1, play state 2 starts the timer on its first frame, counting from zero.
        resetTimer();
        solved = false;
        // When resuming, the picked group and the picked pair return before computePath, so the
        // picked pair keeps its look.
        if (GameCanvas.resuming) {
            selectedPiece = savedSelection;
            System.arraycopy(savedPickedPair, 0, pickedPair, 0, pickedPair.length);
            // Recomputes the connected flags and endpoint looks, because resetJoinedFlags cleared
            // the flags while the restored board may already join some pairs.
            computePath();
            GameCanvas.resuming = false;
        } else {
            selectedPiece = -1;
        }
        flashing = false;
        // Play begins behind prompt state 0, which waits for the action key.
        setScreenState(0);
    }

    /**
     * Releases images 19 and 11, asks for a garbage collection and yields, then loads both again,
     * so the old copies can be freed before the new ones are made. Image 19 supplies the cursor
     * that drawCursor draws. Called wherever sizeLevel may have changed.
     */
    private static void reloadImages() {
        GameCanvas.unloadImage(19);
        GameCanvas.unloadImage(11);
        System.gc();
        try {
            Thread.yield();
        } catch (Exception ignored) {
        }
        GameCanvas.loadImage(19);
        GameCanvas.loadImage(11);
    }

    /**
     * Scans newest first. As a side effect, visitedCell is left on the last element inspected.
     */
    private static boolean isVisited(int layer, int row, int col) {
        // A linear scan, so each check costs time in proportion to the cells already found.
        for (int i = visitedCells.size() - 1; i >= 0; i--) {
            visitedCell = (byte[]) visitedCells.elementAt(i);
            if (visitedCell[0] == layer && visitedCell[1] == row && visitedCell[2] == col) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the cell to the visited list and queue. Appending the target cell is what sets
     * pathFound. No duplicate check happens here, so callers test isVisited first.
     */
    private static void visit(int layer, int row, int col) {
        visitedCells.addElement(new byte[]{(byte) layer, (byte) row, (byte) col});
        if (targetLayer == layer && row == targetRow && col == targetCol) {
            pathFound = true;
        }
    }

    /**
     * Emptied before each pair's flood, so cells found for an earlier pair do not block this one.
     */
    private static void clearVisited() {
        visitedCells.removeAllElements();
    }

    /**
     * Looks one column to the right. Inside a face it compares the two groups directly. At the
     * last column only layer 1 continues, onto column 0 of layer 2 in the same row; layers 0 and 2
     * end there. Returns true only when it appends a new cell, though computePath ignores the
     * result.
     */
    private static boolean tryNextCol(int layer, int row, int col) {
        if (col < board[layer][row].length - 1) {
            if (isVisited(layer, row, col + 1)) {
                return false;
            }
            if (groupOf(board[layer][row][col]) == groupOf(board[layer][row][col + 1])) {
                visit(layer, row, col + 1);
                return true;
            }
        } else {
            if (layer == 2 || layer == 0) {
                return false;
            }
            if (layer == 1) {
                if (isVisited(2, row, 0)) {
                    return false;
                }
                if (groupOf(board[layer][row][col]) == groupOf(board[2][row][0])) {
                    visit(2, row, 0);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks one column to the left. At column 0, layer 1 ends. Layer 2 continues onto the last
     * column of layer 1 in the same row, and layer 0 turns onto row 0 of layer 1 at the column
     * equal to this row. Example on 4×4: layer 0 cell (2,0) meets layer 1 cell (0,2).
     */
    private static boolean tryPrevCol(int layer, int row, int col) {
        if (col > 0) {
            if (isVisited(layer, row, col - 1)) {
                return false;
            }
            if (groupOf(board[layer][row][col]) == groupOf(board[layer][row][col - 1])) {
                visit(layer, row, col - 1);
                return true;
            }
        } else {
            if (layer == 1) {
                return false;
            }
            if (layer == 2) {
                if (isVisited(1, row, board[layer][row].length - 1)) {
                    return false;
                }
                if (groupOf(board[layer][row][col]) == groupOf(board[1][row][board[layer][row].length - 1])) {
                    visit(1, row, board[layer][row].length - 1);
                    return true;
                }
            } else if (layer == 0) {
                if (isVisited(1, 0, row)) {
                    return false;
                }
                if (groupOf(board[layer][row][col]) == groupOf(board[1][0][row])) {
                    visit(1, 0, row);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks at the next row. Past the last row only layer 0 continues, onto row 0 of layer 2 in
     * the same column; layers 1 and 2 end there.
     */
    private static boolean tryNextRow(int layer, int row, int col) {
        if (row < board[layer].length - 1) {
            if (isVisited(layer, row + 1, col)) {
                return false;
            }
            if (groupOf(board[layer][row][col]) == groupOf(board[layer][row + 1][col])) {
                visit(layer, row + 1, col);
                return true;
            }
        } else if (layer == 0) {
            if (isVisited(2, 0, col)) {
                return false;
            }
            if (groupOf(board[layer][row][col]) == groupOf(board[2][0][col])) {
                visit(2, 0, col);
                return true;
            }
        } else if (layer == 1 || layer == 2) {
            return false;
        }
        return false;
    }

    /**
     * Looks at the previous row. At row 0, layer 0 ends. Layer 1 column c meets layer 0 at row c,
     * column 0, and layer 2 column c meets the last row of layer 0 at column c. These are the
     * reverse links of tryPrevCol and tryNextRow, so the flood can cross each seam in both
     * directions.
     */
    private static boolean tryPrevRow(int layer, int row, int col) {
        if (row > 0) {
            if (isVisited(layer, row - 1, col)) {
                return false;
            }
            if (groupOf(board[layer][row][col]) == groupOf(board[layer][row - 1][col])) {
                visit(layer, row - 1, col);
                return true;
            }
        } else {
            if (layer == 0) {
                return false;
            }
            if (layer == 1) {
                if (isVisited(0, col, 0)) {
                    return false;
                }
                if (groupOf(board[layer][row][col]) == groupOf(board[0][col][0])) {
                    visit(0, col, 0);
                    return true;
                }
            } else if (layer == 2) {
                if (isVisited(0, board[layer].length - 1, col)) {
                    return false;
                }
                if (groupOf(board[layer][row][col]) == groupOf(board[0][board[layer].length - 1][col])) {
                    visit(0, board[layer].length - 1, col);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Floods outward from the first endpoint of each pair across neighbouring cells whose groupOf
     * matches, including across the seams between layers. The pair counts as joined if the
     * partner's cell is reached. solved stays true only if every pair was joined, and drawScreen
     * treats that as the stage being solved.
     */
    private static void computePath() {
        // Assumed solved until some pair fails. The early return at the first fixed entry keeps
        // whatever value this has reached.
        solved = true;
        for (int entry = 0; entry < levelData[currentStage].length; entry += 2) {
            // Fixed entries follow all the pairs, so the first -1 means every pair has been
            // checked. For stage 0, with six pair entries, the loop checks entries 0, 2 and 4 and
            // stops at entry 6.
            if (levelData[currentStage][entry][4] == -1) {
                return;
            }
            clearVisited();
            // The flood starts at the even entry and targets the odd entry right after it, not the
            // entry named at index 4. This works because partners are stored side by side.
            visit(levelData[currentStage][entry][1], levelData[currentStage][entry][2], levelData[currentStage][entry][3]);
            targetLayer = levelData[currentStage][entry + 1][1];
            targetRow = levelData[currentStage][entry + 1][2];
            targetCol = levelData[currentStage][entry + 1][3];
            pathFound = false;
            int idx = 0;
            // visitedCells is both the visited set and the queue. idx walks it while the four
            // neighbour checks append to it, so the loop ends when no new cell is added or the
            // target has been recorded.
            while (idx < visitedCells.size()) {
                // Neighbours are appended behind idx, so cells are expanded in the order they were
                // found, breadth first.
                currentCell = (byte[]) visitedCells.elementAt(idx);
                tryNextCol(currentCell[0], currentCell[1], currentCell[2]);
                tryPrevCol(currentCell[0], currentCell[1], currentCell[2]);
                tryPrevRow(currentCell[0], currentCell[1], currentCell[2]);
                tryNextRow(currentCell[0], currentCell[1], currentCell[2]);
                // Stops as soon as the target has been appended, since the answer is then known.
                if (pathFound) {
                    break;
                }
                idx++;
            }
            // Takes the group from the first endpoint's layout tile; both endpoints of a pair in
            // levelData belong to the same group.
            pairGroup = groupOf(levelData[currentStage][entry][0]);
            if (pathFound) {
                levelData[currentStage][entry + 1][5] = 1;
                levelData[currentStage][entry][5] = 1;
                // Each endpoint takes look 3 for its own layer, read from index 1 of its entry,
                // because tile codes differ between layers.
                board[levelData[currentStage][entry][1]][levelData[currentStage][entry][2]][levelData[currentStage][entry][3]] = PoseLookupTables.groupTables[pairGroup][3][levelData[currentStage][entry][1]];
                board[levelData[currentStage][entry + 1][1]][levelData[currentStage][entry + 1][2]][levelData[currentStage][entry + 1][3]] = PoseLookupTables.groupTables[pairGroup][3][levelData[currentStage][entry + 1][1]];
                // If the joined pair was the picked one, the pick is dropped, the flash starts and
                // sounds play, so the pair is no longer shown as picked.
                if (selectedPiece == pairGroup) {
                    selectedPiece = -1;
                    flashing = true;
                    flashCounter = 0;
                    MusicPlayer.play(-1);
                    MusicPlayer.play(0);
                }
            } else {
                // A pair that is open or was broken clears its flags and solved. Its endpoints
                // return to look 1, unless it is the picked pair, which keeps its look 2.
                levelData[currentStage][entry + 1][5] = 0;
                levelData[currentStage][entry][5] = 0;
                solved = false;
                if (selectedPiece != pairGroup) {
                    board[levelData[currentStage][entry][1]][levelData[currentStage][entry][2]][levelData[currentStage][entry][3]] = PoseLookupTables.groupTables[pairGroup][1][levelData[currentStage][entry][1]];
                    board[levelData[currentStage][entry + 1][1]][levelData[currentStage][entry + 1][2]][levelData[currentStage][entry + 1][3]] = PoseLookupTables.groupTables[pairGroup][1][levelData[currentStage][entry + 1][1]];
                }
            }
        }
    }

    /**
     * Maps a tile code to its group. Codes 0 to 2 give 0 and codes 3 to 5 give 1. From 6 upward,
     * each run of 12 codes is one group, so 6 to 17 give 2, 18 to 29 give 3, and 70 gives (70 − 6)
     * / 12 + 2 = 7. The flood links two cells only when these groups are equal.
     */
    private static byte groupOf(int value) {
        if (value > 5) {
            return (byte) ((value - 6) / 12 + 2);
        }
        return (byte) (value / 3);
    }

    /**
     * When key 65568 is pressed, first tries to pick up or drop an endpoint pair under the cursor.
     * Only when that does nothing does it paint look 0 of the picked group, for the cursor's
     * layer, onto a paintable cell and rerun computePath. Painting over another group's painted
     * cell replaces it, and the rerun can then break that group's path.
     */
    private static void handlePlayInput() {
        if (GameCanvas.isKeyPressed(65568)) {
            if (!tryPickUp()) {
                if (cursorPaintable && selectedPiece != -1) {
                    board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.groupTables[selectedPiece][0][cursorLayer];
                    computePath();
                }
            } else {
                // computePath is not rerun after a pick-up or drop, so the connected flags from
                // the last paint stay as they were.
                MusicPlayer.play(-3);
            }
        }
    }

    /**
     * Records the cursor cell. It then finds the levelData entry at that cell and copies the
     * partner's cell and indexes. Because partners name each other, pickedPair[6], the partner's
     * partner, equals the found entry's index. If no entry sits at the cursor, indexes 3 to 7 keep
     * their previous values.
     */
    private static void capturePickedPair() {
        pickedPair[0] = cursorLayer;
        pickedPair[1] = cursorRow;
        pickedPair[2] = cursorCol;
        for (int i = 0; i < levelData[currentStage].length; i++) {
            if (levelData[currentStage][i][1] == cursorLayer && levelData[currentStage][i][2] == cursorRow && levelData[currentStage][i][3] == cursorCol) {
                pickedPair[3] = levelData[currentStage][levelData[currentStage][i][4]][1];
                pickedPair[4] = levelData[currentStage][levelData[currentStage][i][4]][2];
                pickedPair[5] = levelData[currentStage][levelData[currentStage][i][4]][3];
                pickedPair[6] = levelData[currentStage][levelData[currentStage][i][4]][4];
                pickedPair[7] = (byte) i;
                return;
            }
        }
    }

    /**
     * Handles the action key on an endpoint. On an endpoint of group g in look 1 or 3, the pair
     * picked before is put back, g becomes selectedPiece, and both ends of the new pair take look
     * 2. On an endpoint already in look 2, the pick is dropped. Any other cell returns false,
     * which lets handlePlayInput paint it. Groups 2 to 7 are checked in turn, each against its
     * code for the cursor's layer.
     */
    private static boolean tryPickUp() {
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group2[1][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group2[3][cursorLayer]) {
            // Must run before selectedPiece and pickedPair are overwritten, because it restores the
            // previous pair from those values.
            restorePicked();
            selectedPiece = 2;
            capturePickedPair();
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.group2[2][cursorLayer];
            // The partner's look is taken for its own layer, pickedPair[3], since the two
            // endpoints can sit on different layers.
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.group2[2][pickedPair[3]];
            return true;
        }
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group3[1][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group3[3][cursorLayer]) {
            restorePicked();
            selectedPiece = 3;
            capturePickedPair();
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.group3[2][cursorLayer];
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.group3[2][pickedPair[3]];
            return true;
        }
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group4[1][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group4[3][cursorLayer]) {
            restorePicked();
            selectedPiece = 4;
            capturePickedPair();
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.group4[2][cursorLayer];
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.group4[2][pickedPair[3]];
            return true;
        }
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group5[1][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group5[3][cursorLayer]) {
            restorePicked();
            selectedPiece = 5;
            capturePickedPair();
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.group5[2][cursorLayer];
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.group5[2][pickedPair[3]];
            return true;
        }
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group6[1][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group6[3][cursorLayer]) {
            restorePicked();
            selectedPiece = 6;
            capturePickedPair();
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.group6[2][cursorLayer];
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.group6[2][pickedPair[3]];
            return true;
        }
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group7[1][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group7[3][cursorLayer]) {
            restorePicked();
            selectedPiece = 7;
            capturePickedPair();
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.group7[2][cursorLayer];
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.group7[2][pickedPair[3]];
            return true;
        }
        if (board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group2[2][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group3[2][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group4[2][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group5[2][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group6[2][cursorLayer] || board[cursorLayer][cursorRow][cursorCol] == PoseLookupTables.group7[2][cursorLayer]) {
            capturePickedPair();
            // selectedPiece still holds the picked group at this point, because only the picked
            // pair shows look 2, so it can index groupTables. Each end goes back to look 1 or look
            // 3 according to its connected flag.
            board[cursorLayer][cursorRow][cursorCol] = PoseLookupTables.groupTables[selectedPiece][levelData[currentStage][pickedPair[6]][5] == 0 ? 1 : 3][cursorLayer];
            board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.groupTables[selectedPiece][levelData[currentStage][pickedPair[6]][5] == 0 ? 1 : 3][pickedPair[3]];
            selectedPiece = -1;
            return true;
        }
        return false;
    }

    /**
     * Puts the picked pair back to its index 1 or 3 look according to the connected flag of entry
     * pickedPair[6]. Does nothing when no pair is picked.
     */
    private static void restorePicked() {
        if (selectedPiece == -1) {
            return;
        }
        board[pickedPair[0]][pickedPair[1]][pickedPair[2]] = PoseLookupTables.groupTables[selectedPiece][levelData[currentStage][pickedPair[6]][5] == 0 ? 1 : 3][pickedPair[0]];
        board[pickedPair[3]][pickedPair[4]][pickedPair[5]] = PoseLookupTables.groupTables[selectedPiece][levelData[currentStage][pickedPair[6]][5] == 0 ? 1 : 3][pickedPair[3]];
    }

    /**
     * Moves the cursor one cell for each of four key codes, crossing to the neighbouring layer at
     * the same seams the flood uses, and then refreshes cursorPaintable. A step with no seam
     * beyond it, such as past the last column of layer 2, leaves the cursor where it is. Each
     * layer change plays sound -3.
     */
    private static void handleCursor() {
        if (GameCanvas.isKeyPressed(4100)) {
            if (cursorRow > 0) {
                cursorRow -= 1;
            } else if (cursorLayer == 2) {
                cursorRow = (byte) (board[cursorLayer].length - 1);
                cursorLayer = 0;
                MusicPlayer.play(-3);
            } else if (cursorLayer == 1) {
                cursorRow = cursorCol;
                cursorCol = 0;
                cursorLayer = 0;
                MusicPlayer.play(-3);
            }
            cursorPaintable = isCursorOnBase();
        } else if (GameCanvas.isKeyPressed(8448)) {
            if (cursorRow < board[cursorLayer].length - 1) {
                cursorRow += 1;
            } else if (cursorLayer == 0) {
                cursorRow = 0;
                cursorLayer = 2;
                MusicPlayer.play(-3);
            }
            cursorPaintable = isCursorOnBase();
        } else if (GameCanvas.isKeyPressed(16400)) {
            if (cursorCol > 0) {
                cursorCol -= 1;
            } else if (cursorLayer == 0) {
                cursorCol = cursorRow;
                cursorRow = 0;
                cursorLayer = 1;
                MusicPlayer.play(-3);
            } else if (cursorLayer == 2) {
                cursorCol = (byte) (board[cursorLayer][cursorRow].length - 1);
                cursorLayer = 1;
                MusicPlayer.play(-3);
            }
            cursorPaintable = isCursorOnBase();
        } else if (GameCanvas.isKeyPressed(32832)) {
            if (cursorCol < board[cursorLayer][cursorRow].length - 1) {
                cursorCol += 1;
            } else if (cursorLayer == 1) {
                cursorCol = 0;
                cursorLayer = 2;
                MusicPlayer.play(-3);
            }
            cursorPaintable = isCursorOnBase();
        }
    }

    /**
     * Draws one frame of the current sub-state and handles its keys. It runs on every frame, so
     * each case uses screenFirstFrame for its one-time setup. In mode 1 the timer is stopped in
     * every state except play, so prompts, pause and menus are not timed.
     */
    public static void drawScreen(Graphics graphics) {
        if (mode == 1 && screenState != 2) {
            stopTimer();
        }
        switch (screenState) {
            // Prompt before play. States 0 and 1 differ only in the blinking prompt string, 62 or
            // 63. After a change of board size, the size message chosen by sizeLevel is shown
            // instead: string 72 for level 1, 73 for level 2, 74 otherwise. Key 65568 starts play
            // and key 262144 opens pause.
            case 0:
            case 1:
                if (screenFirstFrame) {
                    MusicPlayer.play(-3);
                    screenFirstFrame = false;
                }
                GameCanvas.drawLogo(graphics);
                drawHud(graphics);
                TextRenderer.setTextColor(0);
                if (newStageIntro) {
                    TextRenderer.drawWrapped(graphics, GameCanvas.strings[sizeLevel == 1 ? 72 : sizeLevel == 2 ? 73 : 74], 5, Layout.messageY, Layout.viewWidth - 10, Layout.topY, Graphics.HCENTER);
                    // Visible on 5 of every 10 frames.
                    if (GameCanvas.frameCount % 10 > 4) {
                        TextRenderer.drawText(graphics, GameCanvas.strings[63], Layout.centerX, Layout.viewHeight - Layout.messageY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else if (GameCanvas.frameCount % 10 > 4) {
                    TextRenderer.drawWrapped(graphics,
                            screenState == 0 ? GameCanvas.strings[62] : GameCanvas.strings[63],
                            5, 0, Layout.viewWidth - 10, Layout.viewHeight, Graphics.HCENTER);
                }
                if (GameCanvas.isKeyPressed(65568)) {
                    newStageIntro = false;
                    setScreenState(2);
                }
                if (GameCanvas.isKeyPressed(262144)) {
                    setScreenState(3);
                }
                GameCanvas.drawSoftKeys(graphics, -1, 1);
                return;
            case 2:
                if (mode == 1) {
                    // Starting the timer on the first play frame, and again after each return from
                    // pause, takes a fresh reading, so time spent stopped is not counted.
                    if (!timerRunning) {
                        startTimer();
                    }
                    updateTimer();
                }
                boardKind = 0;
                drawGame(graphics);
                // Input is handled only until the stage is solved. After that, the state changes
                // only once the join flash has ended, so the last pair's flash is seen first.
                if (!solved) {
                    handleCursor();
                    handlePlayInput();
                } else if (!flashing) {
                    MusicPlayer.play(-1);
                    if (mode == 0) {
                        setScreenState(4);
                    } else if (elapsedMillis >= bestTimes[currentStage] && bestTimes[currentStage] != 0) {
                        setScreenState(9);
                    } else {
                        setScreenState(5);
                    }
                }
                if (GameCanvas.isKeyPressed(262144)) {
                    setScreenState(3);
                    return;
                }
                return;
            case 3:
                drawPauseMenu(graphics);
                return;
            case 4:
                // The stage is cleared in mode 0. On the first frame the stage is marked done,
                // play moves to the next stage, and the sweep is started. If the next stage has a
                // different board size, the board is rebuilt directly and the intro prompt
                // follows. Otherwise the sweep's tail paints the next stage's layout in, and play
                // resumes when the sweep ends.
                if (screenFirstFrame) {
                    int cell = board[cursorLayer].length - 1;
                    tailLayer = 1;
                    leadLayer = 1;
                    tailRow = (byte) cell;
                    leadRow = (byte) cell;
                    tailCol = 0;
                    leadCol = 0;
                    ringSteps = 0;
                    resetJoinedFlags();
                    ringDone = false;
                    if (stageCompleted[currentStage] == 0) {
                        stageCompleted[currentStage] = 1;
                    }
                    // After the last stage, state 10 takes over. currentStage stays 19, so the
                    // size check below finds no change, and the sweep repaints the same stage.
                    if (currentStage < stageCompleted.length - 1) {
                        currentStage += 1;
                        MusicPlayer.play(1);
                    } else {
                        setScreenState(10);
                    }
                    // Moving from stage 4 to stage 5, for example, changes sizeLevel from 0 to 1,
                    // so the whole board is rebuilt here instead of being swept.
                    if (sizeLevel != stageWorld[currentStage]) {
                        sizeLevel = stageWorld[currentStage];
                        allocateBoard();
                        reloadImages();
                        fillBoard();
                        applyLevelLayout();
                        cursorLayer = 2;
                        cursorRow = 2;
                        cursorCol = 0;
                        cursorPaintable = isCursorOnBase();
                        solved = false;
                        selectedPiece = -1;
                        newStageIntro = true;
                        setScreenState(0);
                        return;
                    }
                    cubeMidlet.myGame.persist(true);
                    screenFirstFrame = screenState == 10; // state 10 still runs its first frame
                }
                drawBlinkLogo(graphics);
                drawHud(graphics);
                drawBoard(graphics);
                // Called once per frame. When the sweep finishes while in this state,
                // stepAnimation switches to play.
                stepAnimation();
                GameCanvas.drawSoftKeys(graphics, -1, 1);
                return;
            case 5:
                drawNewRecord(graphics);
                return;
            case 7:
                drawMainMenuConfirm(graphics);
                return;
            case 8:
                drawExitConfirm(graphics);
                return;
            case 9:
                drawNoRecord(graphics);
                return;
            case 10:
                // Shown after the last stage. The sweep keeps looping over the final board until
                // key 196640 switches to mode 1 and leaves for screen 19.
                if (screenFirstFrame) {
                    MusicPlayer.playTrack(1, true);
                    screenFirstFrame = false;
                }
                GameCanvas.drawLogo(graphics);
                drawHud(graphics);
                TextRenderer.setTextColor(0);
                drawBoard(graphics);
                stepAnimation();
                TextRenderer.drawWrapped(graphics, GameCanvas.strings[66], 5, 0, Layout.viewWidth - 10, Layout.viewHeight, Graphics.HCENTER);
                if (GameCanvas.isKeyPressed(196640)) {
                    MusicPlayer.release();
                    cubeMidlet.myGame.persist(true);
                    mode = 1;
                    GameCanvas.setScreen(19);
                }
                GameCanvas.drawSoftKeys(graphics, 0, -1);
                return;
            default:
        }
    }

    /**
     * Shown in mode 1 when the time did not beat the record. Key 262144 leaves for screen 19. Key
     * 196640 rebuilds the stage layout, clears the timer and returns to the prompt, the same reset
     * as the pause menu's restart item.
     */
    private static void drawNoRecord(Graphics graphics) {
        GameCanvas.drawLogo(graphics);
        drawHud(graphics);
        TextRenderer.setTextColor(0);
        TextRenderer.drawWrapped(graphics, GameCanvas.strings[71], 5, 0, Layout.viewWidth - 10, Layout.viewHeight, Graphics.HCENTER);
        if (GameCanvas.isKeyPressed(262144)) {
            GameCanvas.setScreen(19);
        }
        if (GameCanvas.isKeyPressed(196640)) {
            fillBoard();
            resetJoinedFlags();
            applyLevelLayout();
            boardKind = 1;
            cursorLayer = 2;
            cursorRow = 2;
            cursorCol = 0;
            selectedPiece = -1;
            cursorPaintable = isCursorOnBase();
            setScreenState(0);
            solved = false;
            resetTimer();
        }
        GameCanvas.drawSoftKeys(graphics, 0, 1);
    }

    /**
     * Shown in mode 1 when the time beats the stored one or none was stored. The first frame
     * stores elapsedMillis as the stage's best time and calls persist. It also starts the sweep,
     * which loops over the board until the key leaves for screen 17.
     */
    private static void drawNewRecord(Graphics graphics) {
        if (screenFirstFrame) {
            MusicPlayer.playTrack(1, true);
            int cell = board[cursorLayer].length - 1;
            tailLayer = 1;
            leadLayer = 1;
            tailRow = (byte) cell;
            leadRow = (byte) cell;
            tailCol = 0;
            leadCol = 0;
            ringSteps = 0;
            // The name is string 34 followed by the 1-based stage number; stage index 4 gives
            // string 34 followed by 5.
            playerNames[currentStage] = GameCanvas.strings[34] + (currentStage + 1);
            bestTimes[currentStage] = elapsedMillis;
            cubeMidlet.myGame.persist(true);
            screenFirstFrame = false;
        }
        GameCanvas.drawLogo(graphics);
        drawHud(graphics);
        drawBoard(graphics);
        stepAnimation();
        if (GameCanvas.frameCount % 10 < 5) {
            TextRenderer.setTextColor(0);
            TextRenderer.drawText(graphics, GameCanvas.strings[64], Layout.centerX, Layout.messageY, Graphics.HCENTER | Graphics.BOTTOM);
            TextRenderer.setTextColor(0);
            TextRenderer.drawWrapped(graphics, GameCanvas.strings[65], 5, Layout.messageY, Layout.viewWidth - 10, Layout.topY, Graphics.HCENTER);
        }
        if (GameCanvas.isKeyPressed(196640)) {
            MusicPlayer.release();
            GameCanvas.setScreen(17);
        }
        GameCanvas.drawSoftKeys(graphics, 0, -1);
    }

    /**
     * A yes/no dialog reached from pause. Yes saves resume data only when pause was opened from
     * play in mode 0, and then calls setScreen(-1). No, or key 262144, returns to pause.
     */
    private static void drawExitConfirm(Graphics graphics) {
        if (screenFirstFrame) {
            GameList.setItems(yesNoItems, 0, Layout.topY + GameList.itemHeight, -1);
            screenFirstFrame = false;
        }
        if (GameList.handleInput(graphics)) {
            switch (GameList.selectedIndex) {
                case 0:
                    if (previousScreenState == 2 && mode == 0) {
                        saveResumeData();
                    }
                    GameCanvas.setScreen(-1);
                    break;
                case 1:
                    setScreenState(3);
                    break;
                default:
            }
        }
        TextRenderer.setTextColor(0);
        TextRenderer.drawWrapped(graphics, GameCanvas.strings[70], 5, 0, Layout.viewWidth - 10, Layout.topY, Graphics.HCENTER);
        if (GameCanvas.isKeyPressed(262144)) {
            setScreenState(3);
        }
        GameCanvas.drawSoftKeys(graphics, 0, 1);
    }

    /**
     * Works like drawExitConfirm, with string 69 as the question, but yes leaves for screen 21.
     */
    private static void drawMainMenuConfirm(Graphics graphics) {
        if (screenFirstFrame) {
            GameList.setItems(yesNoItems, 0, Layout.topY + GameList.itemHeight, -1);
            screenFirstFrame = false;
        }
        if (GameList.handleInput(graphics)) {
            switch (GameList.selectedIndex) {
                case 0:
                    if (previousScreenState == 2 && mode == 0) {
                        saveResumeData();
                    }
                    GameCanvas.setScreen(21);
                    break;
                case 1:
                    setScreenState(3);
                    break;
                default:
            }
        }
        TextRenderer.setTextColor(0);
        TextRenderer.drawWrapped(graphics, GameCanvas.strings[69], 5, 0, Layout.viewWidth - 10, Layout.topY, Graphics.HCENTER);
        if (GameCanvas.isKeyPressed(262144)) {
            setScreenState(3);
        }
        GameCanvas.drawSoftKeys(graphics, 0, 1);
    }

    /**
     * Shows the pause menu; the restart item is listed only when pause was opened from play. The
     * actions are resume, which returns to previousScreenState, restart, settings on screen 11,
     * and the main-menu and exit confirms. Key 262144 also resumes.
     */
    private static void drawPauseMenu(Graphics graphics) {
        if (screenFirstFrame) {
            if (previousScreenState == 2) {
                GameList.setItems(pauseItems, 0, Layout.topY, -1);
            } else {
                GameList.setItems(pauseItemsNoRestart, 0, Layout.topY, -1);
            }
            screenFirstFrame = false;
        }
        if (GameList.handleInput(graphics)) {
            int action;
            if (previousScreenState == 2) {
                action = GameList.selectedIndex;
            } else {
                // pauseItemsNoRestart is pauseItems without its second entry. Indexes from 1
                // upward are shifted by one so both lists reach the same action numbers.
                action = GameList.selectedIndex == 0 ? GameList.selectedIndex : GameList.selectedIndex + 1;
            }
            switch (action) {
                case 0:
                    setScreenState(previousScreenState);
                    break;
                case 1:
                    // Restart rebuilds the board from base tiles and the stage layout with the
                    // flags cleared, discarding painted cells and any pick.
                    fillBoard();
                    resetJoinedFlags();
                    applyLevelLayout();
                    boardKind = 1;
                    cursorLayer = 2;
                    cursorRow = 2;
                    cursorCol = 0;
                    selectedPiece = -1;
                    cursorPaintable = isCursorOnBase();
                    setScreenState(0);
                    solved = false;
                    resetTimer();
                    break;
                case 2:
                    settingsFromGame = true;
                    GameCanvas.setScreen(11);
                    break;
                case 3:
                    setScreenState(7);
                    break;
                case 4:
                    setScreenState(8);
                default:
            }
        }
        if (GameCanvas.isKeyPressed(262144)) {
            setScreenState(previousScreenState);
        }
        GameCanvas.drawSoftKeys(graphics, 0, 1);
    }

    /**
     * Draws the sprite banner. In mode 0 it adds the stage title, string 42 + currentStage. In
     * mode 1 it adds the 1-based stage number, the running time, and either the best time or
     * string 36 when there is no best. In state 5 the mode-1 fields blink, hidden on frames whose
     * count mod 10 is 5 to 9.
     */
    private static void drawHud(Graphics graphics) {
        hudSprite.draw(graphics, mode == 0 ? 17 : 18, Layout.centerX, 0, 0);
        TextRenderer.setTextColor(0);
        if (mode == 0) {
            TextRenderer.drawText(graphics, GameCanvas.strings[42 + currentStage], Layout.centerX, Layout.statusY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (GameCanvas.frameCount % 10 >= 5) {
            if (screenState == 5) {
                return;
            }
        }
        TextRenderer.drawText(graphics, Integer.toString(currentStage + 1), Layout.centerX - Layout.levelGap, Layout.statusY, Graphics.HCENTER | Graphics.VCENTER);
        drawTime(graphics, elapsedMillis, Layout.centerX - Layout.timeGap, Layout.statusY);
        if (bestTimes[currentStage] > 0) {
            drawTime(graphics, bestTimes[currentStage], Layout.centerX + Layout.bestGap, Layout.statusY);
        } else {
            TextRenderer.drawText(graphics, GameCanvas.strings[36], Layout.centerX + Layout.bestGap, Layout.statusY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Draws one play frame. For the seven frames after a picked pair is joined, as flashCounter
     * runs from 1 to 7, the background alternates on every frame; otherwise it alternates slowly.
     * The HUD, board, cursor and soft keys are drawn on top.
     */
    private static void drawGame(Graphics graphics) {
        if (flashing) {
            flashCounter++;
            if (flashCounter > 6) {
                flashing = false;
            }
            drawBlinkLogo(graphics);
        } else {
            drawBlinkTitle(graphics);
        }
        drawHud(graphics);
        drawBoard(graphics);
        drawCursor(graphics);
        GameCanvas.drawSoftKeys(graphics, -1, 1);
    }

    /**
     * Each call marks the cell under lead and moves lead one step along the ring. From the 22nd
     * call on, tail also moves and puts back the stage's own tile, or the base tile, so tail
     * trails lead by 21 cells. Because tail reads levelData[currentStage], in screen state 4 it
     * repaints the board with the next stage's layout.
     */
    private static void stepAnimation() {
        ringSteps++;
        // The cell is marked before the head moves, so the first call marks the start cell: layer
        // 1, last row, column 0.
        board[leadLayer][leadRow][leadCol] = PoseLookupTables.group0[0][leadLayer];
        if (ringSteps > 21) {
            boolean foundMatch = false;
            int i = 0;
            // Looks for a layout entry at the tail's cell and uses the base tile when none is
            // found. Painted cells and endpoint looks are thus replaced by the layout's own tiles.
            while (i < levelData[currentStage].length) {
                if (levelData[currentStage][i][1] == tailLayer && levelData[currentStage][i][2] == tailRow && levelData[currentStage][i][3] == tailCol) {
                    board[tailLayer][tailRow][tailCol] = levelData[currentStage][i][0];
                    foundMatch = true;
                    break;
                }
                i++;
            }
            if (!foundMatch) {
                board[tailLayer][tailRow][tailCol] = PoseLookupTables.group1[0][tailLayer];
            }
            // At the centre cell nextRingPosition returns the same cell, so the head and the tail
            // both stay there once they arrive.
            nextCell = nextRingPosition(tailLayer, tailRow, tailCol);
            tailLayer = nextCell[0];
            tailRow = nextCell[1];
            tailCol = nextCell[2];
            // ringDone was set during the previous call. In state 4 the sweep now starts play. In
            // other states it restarts from the same start cell with the flags cleared, so it
            // loops.
            if (ringDone) {
                if (screenState == 4) {
                    setScreenState(2);
                } else {
                    int cell = board[cursorLayer].length - 1;
                    tailLayer = 1;
                    leadLayer = 1;
                    tailRow = (byte) cell;
                    leadRow = (byte) cell;
                    tailCol = 0;
                    leadCol = 0;
                    ringSteps = 0;
                    resetJoinedFlags();
                    ringDone = false;
                }
            }
            // These are the cells where the layer-0 spiral stops: (1,1) for 3×3, (1,2) for 4×4,
            // (2,2) for 5×5 and (2,3) for 6×6. Once tail reaches one, the next call either starts
            // play or restarts the animation.
            if (tailLayer == 0 && (tailRow == 1 && tailCol == 1 && sizeLevel == 0 || tailRow == 1 && tailCol == 2 && sizeLevel == 1 || tailRow == 2 && tailCol == 2 && sizeLevel == 2 || tailRow == 2 && tailCol == 3 && sizeLevel == 3)) {
                ringDone = true;
            }
        }
        nextCell = nextRingPosition(leadLayer, leadRow, leadCol);
        leadLayer = nextCell[0];
        leadRow = nextCell[1];
        leadCol = nextCell[2];
    }

    /**
     * Returns the next cell of the sweep path. Layers 1 and 2 are walked as one strip per row:
     * across layer 1, across the same row of layer 2, then up one row on layer 1, from the last
     * row to row 0. After row 0 of layer 2, the path enters layer 0 at (0,0) and spirals inward
     * for up to three rings. On 3×3 it visits (0,0), (1,0), (2,0), (2,1), (2,2), (1,2), (0,2),
     * (0,1), (1,1). At the centre no rule matches, so the same cell is returned.
     */
    private static byte[] nextRingPosition(int layer, int row, int col) {
        if (layer == 1) {
            if (col < board[layer][row].length - 1) {
                col++;
            } else {
                col = 0;
                layer = 2;
            }
        } else if (layer == 2) {
            if (col < board[layer][row].length - 1) {
                col++;
            } else if (row > 0) {
                row--;
                col = 0;
                layer = 1;
            } else {
                row = 0;
                col = 0;
                layer = 0;
            }
        } else if (layer == 0) {
            if (col == 0 && row < board[layer].length - 1 || col == 1 && row < board[layer].length - 2 || col == 2 && row < board[layer].length - 3 && row > 0) {
                row++;
            } else if (row == board[layer].length - 1 && col < board[layer][col].length - 1 || row == board[layer].length - 2 && col < board[layer][col].length - 2 && col > 0 || row == board[layer].length - 3 && col < board[layer][col].length - 3 && col > 1) {
                col++;
            } else if (col == board[layer][col].length - 1 && row > 0 || col == board[layer][col].length - 2 && row > 1 && row < board[layer].length - 1 || col == board[layer][col].length - 3 && row > 2 && row < board[layer].length - 2) {
                row--;
            } else if (row == 0 && col > 1 || row == 1 && col > 2 && col < board[layer][col].length - 1 || row == 2 && col > 3 && col < board[layer][col].length - 2) {
                col--;
            }
        }
        return new byte[]{(byte) layer, (byte) row, (byte) col};
    }

    /**
     * When a group is picked and the cell is paintable, first draws a preview of that group's look
     * 0 at the cursor cell, using the same region and offset tables as drawBoard. It then draws
     * the cursor frame from image 19, chosen per layer, taking its region and transform from
     * cursorRects and cursorFrames. Positions are offsets from Layout.centerX and Layout.topY +
     * 10, the board's origin.
     */
    private static void drawCursor(Graphics graphics) {
        if (selectedPiece != -1 && cursorPaintable) {
            graphics.drawRegion(GameCanvas.images[PoseLookupTables.tileSheetSlot[boardKind]],
                    PoseLookupTables.cellRegions[boardKind][sizeLevel][PoseLookupTables.groupTables[selectedPiece][0][cursorLayer]][0],
                    PoseLookupTables.cellRegions[boardKind][sizeLevel][PoseLookupTables.groupTables[selectedPiece][0][cursorLayer]][1],
                    PoseLookupTables.cellRegions[boardKind][sizeLevel][PoseLookupTables.groupTables[selectedPiece][0][cursorLayer]][2],
                    PoseLookupTables.cellRegions[boardKind][sizeLevel][PoseLookupTables.groupTables[selectedPiece][0][cursorLayer]][3],
                    PoseLookupTables.cellOffsets[boardKind][sizeLevel][cursorLayer][cursorRow][cursorCol][2],
                    Layout.centerX + PoseLookupTables.cellOffsets[boardKind][sizeLevel][cursorLayer][cursorRow][cursorCol][0],
                    Layout.topY + 10 + PoseLookupTables.cellOffsets[boardKind][sizeLevel][cursorLayer][cursorRow][cursorCol][1],
                    0);
        }
        graphics.drawRegion(GameCanvas.images[19],
                PoseLookupTables.cursorRects[sizeLevel][PoseLookupTables.cursorFrames[PoseLookupTables.cursorFrameOfLayer[boardKind][cursorLayer]][0]][0],
                PoseLookupTables.cursorRects[sizeLevel][PoseLookupTables.cursorFrames[PoseLookupTables.cursorFrameOfLayer[boardKind][cursorLayer]][0]][1],
                PoseLookupTables.cursorRects[sizeLevel][PoseLookupTables.cursorFrames[PoseLookupTables.cursorFrameOfLayer[boardKind][cursorLayer]][0]][2],
                PoseLookupTables.cursorRects[sizeLevel][PoseLookupTables.cursorFrames[PoseLookupTables.cursorFrameOfLayer[boardKind][cursorLayer]][0]][3],
                PoseLookupTables.cursorFrames[PoseLookupTables.cursorFrameOfLayer[boardKind][cursorLayer]][1],
                Layout.centerX + PoseLookupTables.cellOffsets[boardKind][sizeLevel][cursorLayer][cursorRow][cursorCol][0],
                Layout.topY + 10 + PoseLookupTables.cellOffsets[boardKind][sizeLevel][cursorLayer][cursorRow][cursorCol][1],
                0);
    }

    /**
     * Returns true when the cursor cell holds the base tile or look 0 of any group from 2 to 7,
     * that is, an empty or painted cell. Every other code gives false, so that cell cannot be
     * painted over.
     */
    private static boolean isCursorOnBase() {
        if (board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group2[0][cursorLayer] && board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group3[0][cursorLayer] && board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group4[0][cursorLayer] && board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group5[0][cursorLayer] && board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group6[0][cursorLayer] && board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group7[0][cursorLayer] && board[cursorLayer][cursorRow][cursorCol] != PoseLookupTables.group1[0][cursorLayer]) {
            return false;
        }
        return true;
    }

    /**
     * Draws the extra regions listed for this board kind and size. Each placement gives a frame
     * index and an x, y offset from the board origin, drawn without a transform.
     */
    private static void drawOverlays(Graphics graphics) {
        for (int i = 0; i < PoseLookupTables.overlayPlacements[boardKind][sizeLevel].length; i++) {
            graphics.drawRegion(GameCanvas.images[PoseLookupTables.tileSheetSlot[boardKind]],
                    PoseLookupTables.overlayFrames[boardKind][sizeLevel][PoseLookupTables.overlayPlacements[boardKind][sizeLevel][i][0]][0],
                    PoseLookupTables.overlayFrames[boardKind][sizeLevel][PoseLookupTables.overlayPlacements[boardKind][sizeLevel][i][0]][1],
                    PoseLookupTables.overlayFrames[boardKind][sizeLevel][PoseLookupTables.overlayPlacements[boardKind][sizeLevel][i][0]][2],
                    PoseLookupTables.overlayFrames[boardKind][sizeLevel][PoseLookupTables.overlayPlacements[boardKind][sizeLevel][i][0]][3],
                    0,
                    Layout.centerX + PoseLookupTables.overlayPlacements[boardKind][sizeLevel][i][1],
                    Layout.topY + 10 + PoseLookupTables.overlayPlacements[boardKind][sizeLevel][i][2],
                    0);
        }
    }

    /**
     * Draws each cell's tile region at its table offset, layers 0 to 2 in row-major order, using
     * the transform stored for each cell. Later cells cover earlier ones where they overlap, and
     * the overlays are drawn last, on top.
     */
    private static void drawBoard(Graphics graphics) {
        for (int layer = 0; layer < board.length; layer++) {
            for (int row = 0; row < board[layer].length; row++) {
                for (int col = 0; col < board[layer][row].length; col++) {
                    graphics.drawRegion(GameCanvas.images[PoseLookupTables.tileSheetSlot[boardKind]],
                            PoseLookupTables.cellRegions[boardKind][sizeLevel][board[layer][row][col]][0],
                            PoseLookupTables.cellRegions[boardKind][sizeLevel][board[layer][row][col]][1],
                            PoseLookupTables.cellRegions[boardKind][sizeLevel][board[layer][row][col]][2],
                            PoseLookupTables.cellRegions[boardKind][sizeLevel][board[layer][row][col]][3],
                            PoseLookupTables.cellOffsets[boardKind][sizeLevel][layer][row][col][2],
                            Layout.centerX + PoseLookupTables.cellOffsets[boardKind][sizeLevel][layer][row][col][0],
                            Layout.topY + 10 + PoseLookupTables.cellOffsets[boardKind][sizeLevel][layer][row][col][1],
                            0);
                }
            }
        }
        drawOverlays(graphics);
    }

    /**
     * Alternates between title and logo on every frame.
     */
    private static void drawBlinkLogo(Graphics graphics) {
        if (GameCanvas.frameCount % 2 > 0) {
            GameCanvas.drawTitle(graphics);
        } else {
            GameCanvas.drawLogo(graphics);
        }
    }

    /**
     * Shows the title on frames whose count mod 20 is 11 to 19, and the logo on the other 11
     * frames.
     */
    private static void drawBlinkTitle(Graphics graphics) {
        if (GameCanvas.frameCount % 20 > 10) {
            GameCanvas.drawTitle(graphics);
        } else {
            GameCanvas.drawLogo(graphics);
        }
    }
}
