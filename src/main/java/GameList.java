/*
 * A static, scrolling vertical menu. setItems fits a window of at most maxVisible rows around a
 * given y, and handleInput runs once per frame: it advances the highlight animation, repaints,
 * moves the selection with wrap-around on the down and up keys, and returns true on fire.
 * paintList repaints a row only when a full redraw is pending, the row is selected, it was just
 * left, or the window has scrolled. It also repaints the two scroll arrows each frame. All state
 * lives in shared static fields, and initSprites must run before setItems because setItems sets
 * poses on sprites[0].
 */
import javax.microedition.lcdui.Graphics;

public final class GameList {
    // String indices of the list entries.
    public static int[] items;
    /**
     * firstVisible and lastVisible bound the window inclusively. scrollY is always kept equal to
     * baseY - firstVisible * itemHeight, so the first visible row is drawn where row 0 sits when
     * the list is unscrolled.
     */
    public static int selectedIndex, maxVisible = 6, visibleRows, firstVisible, lastVisible, scrollY, baseY, hiddenCount, clipTop, clipBottom, listHeight;
    public static Sprite[] sprites = new Sprite[2]; // Selected and not selected sprites.
    public static int titleIndex;
    public static boolean moved, scrolled, selectionChanged;
    public static int previousIndex;
    public static boolean scrollable; // True if number of items > maxVisible.
    public static final int itemHeight = SpriteLayoutTables.menuRects[0][3] - 1;

    /**
     * sprites[0] draws the highlighted row. sprites[1] draws every other row and also the screen
     * 19 markers.
     */
    public static void initSprites() {
        GameCanvas.loadImage(2); // List item sprites.
        GameCanvas.loadImage(9); // Scroll arrow image.
        for (int i = 0; i < 2; i++) {
            sprites[i] = new Sprite(GameCanvas.images[2], SpriteLayoutTables.menuRects, SpriteLayoutTables.menuLayouts, SpriteLayoutTables.menuSequences);
            if (i == 0) {
                // On screen 19 the highlight pose follows stageCompleted[0], which matches a
                // selection at index 0.
                if (GameCanvas.screenId == 19) {
                    if (GameScreen.stageCompleted[0] != 0) {
                        sprites[0].setPose(1, 0, 1);
                    } else {
                        sprites[0].setPose(5, 0, 0);
                    }
                } else {
                    sprites[0].setPose(1, 0, 1);
                }
            } else {
                sprites[1].setPose(0, 0, 0);
            }
        }
    }

    /**
     * The window always starts at the top. A selectedIndex_ past the first visible rows stays out
     * of view until the next move. A titleIndex_ of -1 means no title row.
     */
    public static void setItems(int[] items_, int selectedIndex_, int centerY, int titleIndex_) {
        items = items_;
        selectedIndex = selectedIndex_;
        scrollable = maxVisible < items.length;
        // Example: 9 items with maxVisible 6 give visibleRows 6, hiddenCount 3, and scrollable
        // true.
        visibleRows =
                maxVisible < items.length
                        ? maxVisible
                        : items.length; // number of visible rows in the list window.
        firstVisible = 0; // index of first visible item
        lastVisible = visibleRows - 1; // index of last visible item in the array
        // With a title, the total is one extra row plus half a text line; with itemHeight h that
        // is 6h + h + 7, since lineHeights[0] >> 1 is 7.
        listHeight = visibleRows * itemHeight + (titleIndex_ == -1 ? 0 : itemHeight + (TextRenderer.lineHeights[0] >> 1)); // height of all the items and the title
        titleIndex = titleIndex_;
        // Rows are drawn vertically centred on their y, so half a row is added back to the list's
        // top edge.
        scrollY = centerY - (listHeight >> 1) + (itemHeight >> 1) - (titleIndex_ == -1 ? 0 : TextRenderer.lineHeights[0] >> 1); // center list on centerY.
        baseY = scrollY; // y position of the unscrolled list.
        // The arrow clips are fixed from the unscrolled position, so they do not move when the
        // list scrolls.
        clipTop = scrollY + (titleIndex == -1 ? 0 : itemHeight) - (itemHeight >> 1) - 2 - 9; // scroll arrow clip top. 9 to move up 9 px.
        clipBottom = scrollY + (titleIndex == -1 ? 0 : itemHeight) + (visibleRows - 1) * itemHeight + (itemHeight >> 1) + 2; // scroll arrow clip bottom.
        hiddenCount = // number of hidden items
                maxVisible < items.length ? items.length - maxVisible : 0;
        // The pose depends on the entry's stageCompleted value: 0 gives pose 5 and any other value
        // gives pose 1.
        if (GameCanvas.screenId == 19 && GameScreen.stageCompleted[selectedIndex] == 0) {
            sprites[0].setPose(5, 0, 0);
        } else {
            sprites[0].setPose(1, 0, 1);
        }
        selectionChanged = false;
    }

    public static boolean handleInput(Graphics g) {
        // The flag stays true only until the next call, so callers can read it for one frame after
        // a move.
        if (selectionChanged) {
            selectionChanged = false;
        }
        sprites[0].update();
        if (sprites[0].poseState == 1 && sprites[0].poseDone) {
            sprites[0].setPose(2, 0, 0);
        }
        // Painting happens before input is read. A move made here therefore shows on the next
        // call, through the moved and scrolled flags.
        paintList(g);

        if (GameCanvas.isKeyPressed(8448)) { // Down
            moved = true;
            selectionChanged = true;

            previousIndex = selectedIndex;
            // Down wraps from the last item back to 0.
            selectedIndex = selectedIndex < items.length - 1 ? selectedIndex + 1 : 0;

            if (scrollable) {
                // Wrapping to the top resets the window to its initial position.
                if (selectedIndex == 0) {
                    firstVisible = 0;
                    lastVisible = visibleRows - 1;
                    scrollY = baseY;
                    scrolled = true;
                } else if (selectedIndex > lastVisible) {
                    lastVisible = selectedIndex;
                    firstVisible = lastVisible - visibleRows + 1;
                    scrollY = baseY - firstVisible * itemHeight;
                    scrolled = true;
                }
            }
            if (GameCanvas.screenId == 19) {
                if (GameScreen.stageCompleted[selectedIndex] != 0) {
                    sprites[0].setPose(1, 0, 1);
                } else {
                    sprites[0].setPose(5, 0, 0);
                }
            } else {
                sprites[0].setPose(1, 0, 1);
            }
        } else if (GameCanvas.isKeyPressed(4100)) { // Up
            moved = true;
            selectionChanged = true;

            previousIndex = selectedIndex;
            selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : items.length - 1;
            if (scrollable) {
                // Wrapping to the last item jumps the window to the bottom. Example: 9 items give
                // firstVisible 3 and lastVisible 8. Because visibleRows equals maxVisible when
                // scrollable, firstVisible equals hiddenCount, which keeps the scrollY rule.
                if (selectedIndex == items.length - 1) {
                    lastVisible = items.length - 1;
                    firstVisible = lastVisible - visibleRows + 1;
                    scrollY = baseY - hiddenCount * itemHeight;
                    scrolled = true;
                } else if (selectedIndex < firstVisible) {
                    firstVisible = selectedIndex;
                    lastVisible = firstVisible + visibleRows - 1;
                    // firstVisible dropped by one, so adding one row height keeps scrollY = baseY
                    // - firstVisible * itemHeight.
                    scrollY += itemHeight;
                    scrolled = true;
                }
            }
            if (GameCanvas.screenId == 19) {
                if (GameScreen.stageCompleted[selectedIndex] != 0) {
                    sprites[0].setPose(1, 0, 1);
                } else {
                    sprites[0].setPose(5, 0, 0);
                }
            } else {
                sprites[0].setPose(1, 0, 1);
            }
        } else if (GameCanvas.isKeyPressed(196640)) { // Fire
            return true;
        }
        return false;
    }

    private static void paintList(Graphics g) {
        // The title is drawn only on a full redraw. It is anchored to baseY, so it stays still
        // while the rows scroll, and it is raised 9 px when arrows are shown.
        if (GameCanvas.redraw) {
            paintBackground(g);
            if (titleIndex != -1) {
                TextRenderer.setTextColor(0);
                TextRenderer.drawText(
                        g,
                        GameCanvas.strings[titleIndex],
                        Layout.centerX,
                        baseY - (scrollable ? 9 : 0),
                        Graphics.HCENTER | Graphics.VCENTER); // shift up a bit if scrollable.
            }
        }
        // A title takes one row, so row i is drawn at y + itemHeight * i. Because scrollY already
        // includes the window offset, the first visible row lands at the same y for any window
        // position.
        int y = scrollY + (titleIndex == -1 ? 0 : itemHeight);
        for (int i = firstVisible; i <= lastVisible; i++) { // draw visible item
            // Outside a full redraw, only the rows affected by this frame's change are repainted.
            if (GameCanvas.redraw
                    || i == selectedIndex
                    || (moved && i == previousIndex)
                    || scrolled) {
                sprites[i == selectedIndex ? 0 : 1].draw(
                        g, Layout.centerX, y + itemHeight * i); // draw selected or not selected.
                TextRenderer.setTextColor(0);
                TextRenderer.drawText(
                        g, GameCanvas.strings[items[i]], Layout.textX, y + itemHeight * i, Graphics.HCENTER | Graphics.VCENTER);

                // On screen 19, entry i gets frame 13 of sprites[1] when stageCompleted[i] is 1
                // and frame 12 when it is 0. Any other value draws no marker.
                if (GameCanvas.screenId == 19) {
                    if (GameScreen.stageCompleted[i] == 1) {
                        sprites[1].draw(
                                g, 13, Layout.centerX, y + itemHeight * i, 0);
                    } else if (GameScreen.stageCompleted[i] == 0) {
                        sprites[1].draw(
                                g, 12, Layout.centerX, y + itemHeight * i, 0);
                    }
                }
            }
        }
        // Each arrow is one half of image 9, the upper half at the top and the lower half at the
        // bottom. Each is drawn inside a clip strip of the image's width, and the background is
        // repainted inside that strip first. On 2 of every 6 frames, when frameCount % 6 is 4 or
        // 5, each arrow shifts 2 px outward.
        if (scrollable) {
            // The top clip starts 2 px above clipTop so the raised top arrow still fits.
            g.setClip(
                    Layout.centerX - (GameCanvas.images[9].getWidth() >> 1),
                    clipTop - 2,
                    GameCanvas.images[9].getWidth(),
                    (GameCanvas.images[9].getHeight() >> 1) + 2);
            paintBackground(g);
            g.drawRegion(
                    GameCanvas.images[9],
                    0,
                    0,
                    GameCanvas.images[9].getWidth(),
                    GameCanvas.images[9].getHeight() >> 1,
                    0,
                    Layout.centerX,
                    clipTop - (GameCanvas.frameCount % 6 > 3 ? 2 : 0),
                    Graphics.TOP | Graphics.HCENTER);
            g.setClip(
                    Layout.centerX - (GameCanvas.images[9].getWidth() >> 1),
                    clipBottom,
                    GameCanvas.images[9].getWidth(),
                    (GameCanvas.images[9].getHeight() >> 1) + 2);
            paintBackground(g);
            g.drawRegion(
                    GameCanvas.images[9],
                    0,
                    GameCanvas.images[9].getHeight() >> 1,
                    GameCanvas.images[9].getWidth(),
                    GameCanvas.images[9].getHeight() >> 1,
                    0,
                    Layout.centerX,
                    clipBottom + (GameCanvas.frameCount % 6 > 3 ? 2 : 0),
                    Graphics.TOP | Graphics.HCENTER);
        }

        // The one-shot flags are cleared after painting so the next frame repaints only what
        // changes.
        if (GameCanvas.redraw)
            GameCanvas.redraw = false;
        if (moved) moved = false;
        if (scrolled)
            scrolled = false;
    }

    private static void paintBackground(Graphics g) {
        // Screens 16, 19 and 20, and any time GameScreen.settingsFromGame is set, get the logo instead of
        // the background.
        if (GameCanvas.screenId != 16
                && GameCanvas.screenId != 20
                && GameCanvas.screenId != 19
                && !GameScreen.settingsFromGame) {
            GameCanvas.drawBackground(g);
        } else {
            GameCanvas.drawLogo(g);
        }
    }
}
