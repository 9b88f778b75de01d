import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws layouts of parts cut from one image. A rect is {x, y, w, h}; a layout is a list of parts
 * {rectIndex, dx, dy, flags}, each drawn top-left at (x + dx, y + dy); a sequence is a list of
 * steps {layoutIndex, duration, 0, 0, 0}. Flag 1 mirrors a part horizontally and flag 4 turns it
 * a quarter, so a 22 x 4 bar stands 4 x 22.
 */
public final class Sprite {
    private final Image image;
    private final int[][] rects;
    private final int[][][] layouts;
    private final int[][][] sequences;
    public int poseState; // the sequence playing
    public boolean poseDone; // set when a sequence played once has run its last step
    private int step, ticks;
    private boolean once;

    public Sprite(Image image, int[][] rects, int[][][] layouts, int[][][] sequences) {
        this.image = image;
        this.rects = rects;
        this.layouts = layouts;
        this.sequences = sequences;
    }

    /**
     * once 1 plays the sequence to its end and then sets poseDone; 0 loops it.
     */
    public void setPose(int sequence, int firstStep, int once) {
        poseState = sequence;
        step = firstStep;
        ticks = 0;
        this.once = once == 1;
        poseDone = false;
    }

    /**
     * One tick: a step is shown for its duration in ticks, then the next one.
     */
    public void update() {
        if (poseDone || ++ticks < sequences[poseState][step][1]) {
            return;
        }
        ticks = 0;
        if (step < sequences[poseState].length - 1) {
            step++;
        } else if (once) {
            poseDone = true;
        } else {
            step = 0;
        }
    }

    public void draw(Graphics g, int x, int y) {
        draw(g, sequences[poseState][step][0], x, y, 0);
    }

    public void draw(Graphics g, int layout, int x, int y, int anchor) {
        for (int i = 0; i < layouts[layout].length; i++) {
            int[] part = layouts[layout][i];
            int[] rect = rects[part[0]];
            g.drawRegion(image, rect[0], rect[1], rect[2], rect[3],
                    (part[3] & 1) != 0 ? 2 : (part[3] & 4) != 0 ? 5 : 0, // TRANS_MIRROR, TRANS_ROT90
                    x + part[1], y + part[2], anchor);
        }
    }
}
