/*
 * Draws text in one shared font and colour. drawText emulates anchor flags by offsetting x and y
 * itself, then draws with anchor 0, which MIDP treats as top-left. drawWrapped keeps the wrapped
 * lines of the last string it was given and centres text that fits in its box. Text taller than
 * the box scrolls up one pixel every other frame, starting below the box, and restarts once every
 * line has left the top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    public static Font font;
    public static Vector lines;
    public static int scrollOffset, textHeight, fontIndex;
    private static int textColor;
    public static String text, currentLine;
    public static boolean overflows;
    /**
     * Indexed by fontIndex. Line pitch uses these fixed values, not the font's measured height.
     */
    public static final int[] lineHeights = {15, 15};
    public static final int[] lineSpacings = {0, 0};

    static {
        font = Font.getDefaultFont();
        scrollOffset = 0;
    }

    public static void loadFont() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public static void drawText(Graphics g, String nText, int x, int y, int position) {
        g.setFont(font);
        // VCENTER lifts the text by half the font height. BOTTOM and BASELINE both lift it by the
        // full height.
        y -=
                (position & Graphics.VCENTER) != 0
                        ? font.getHeight() >> 1
                        : (position & Graphics.BOTTOM) != 0 || (position & Graphics.BASELINE) != 0
                                ? font.getHeight()
                                : 0;
        int w = TextRenderer.measureWidth(nText);
        // Example: a width of 40 with HCENTER moves x left by 20.
        x -= (position & Graphics.RIGHT) != 0 ? w : (position & Graphics.HCENTER) != 0 ? w >> 1 : 0;
        g.setColor(textColor);
        g.drawString(nText, x, y, 0);
    }

    public static int measureWidth(String nText) {
        return font.stringWidth(nText);
    }

    public static void setTextColor(int b) {
        // 0 selects one colour and any other value selects the other.
        textColor = b == 0 ? 0xffcc22 : 0xffdd99;
    }

    private static boolean setText(String s) {
        // Passing the same string again returns false, so wrapping is not redone and the scroll
        // position is kept. A new string clears the lines and restarts scrolling.
        if (text != null && text.equals(s)) return false;
        if (lines == null) lines = new Vector();
        lines.removeAllElements();
        scrollOffset = 0;
        text = s;
        return true;
    }

    /**
     * Breaks only at spaces or the last character. A line that grows too wide is cut at the
     * previous break, and scanning restarts after it. A single word too wide for w gets a line of
     * its own. Returns the total height: each cut adds line height plus spacing, and the final
     * line adds line height only.
     */
    private static int wrapText(String s, int x, int w, int position) {
        int y = 0, curChIdx = 0, lineStart = 0;
        int len = s.length();
        char curCh;
        for (int i = 0; i < len; ++i) {
            // Line breaks are considered only at a space (32) or at the final character.
            if ((curCh = s.charAt(i)) == 32 || i == len - 1) {
                int lastTxtIdx = curChIdx;
                // The final character is included in the line unless its code is below 32.
                curChIdx = i + (i == len - 1 && curCh >= 32 ? 1 : 0);
                currentLine = s.substring(lineStart, curChIdx);
                // Example: for "aa bb cc" where only "aa bb" fits, the end of the string emits "aa
                // bb". Scanning then resumes after the space, and "cc" becomes the final line.
                if (measureWidth(currentLine) > w) {
                    if (lastTxtIdx > lineStart) {
                        currentLine = s.substring(lineStart, lastTxtIdx);
                        lines.addElement(currentLine);
                        lineStart = lastTxtIdx + 1;
                        curChIdx = lineStart;
                        i = lineStart - 1;
                    } else {
                        // There is no earlier break in this line, so the over-wide word is emitted
                        // alone.
                        lines.addElement(currentLine);
                        lineStart = i + 1;
                        curChIdx = lineStart;
                    }
                    y += lineHeights[fontIndex] + lineSpacings[fontIndex];
                } else if (i == len - 1) {
                    lines.addElement(currentLine);
                    y += lineHeights[fontIndex];
                }
                currentLine = null;
                System.gc();
            }
        }
        return y;
    }

    public static void drawWrapped(
            Graphics g, String nText, int x, int y, int w, int h, int position) {
        // The caller's clip is saved here and restored at the end.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(x, y, w, h);

        if (setText(nText)) {
            textHeight = wrapText(nText, x, w, position);
            overflows = textHeight > h;
        }
        y += 3;
        if (!overflows) {
            // Subtraction binds tighter than the shift, so this adds half the free space. Example:
            // h 60 and textHeight 30 add 15.
            y += h - textHeight >> 1;
        }
        int headlineY = y;
        // Overflowing text starts just below the box and rises by scrollOffset.
        y = overflows ? y + h + 2 - scrollOffset : y;

        if (GameCanvas.frameCount % 2 == 0) {
            scrollOffset++;
        }

        int drawX = x + 2; // 2 px margin on left.
        if ((position & Graphics.HCENTER) != 0) {
            drawX = x + (w >> 1);
        } else if ((position & Graphics.RIGHT) != 0) {
            drawX = x + w - 2; // 2px margin on right.
        }

        int i = 0;
        for (; i < lines.size(); ++i) {
            currentLine = (String) lines.elementAt(i);
            // Lines lying entirely above the box top are skipped.
            if (y + lineHeights[fontIndex] > headlineY - 2) {
                drawText(g, currentLine, drawX, y, position);
            }
            // Drawing stops once y passes three line heights below the box bottom.
            if ((y += lineHeights[fontIndex] + lineSpacings[fontIndex])
                    > headlineY + h + lineHeights[fontIndex] * 3) {
                break;
            }
        }
        // After the loop, y lies just below the last line. When even that is above the box top,
        // every line has scrolled out, so scrolling restarts from below.
        if (overflows && y < headlineY - lineHeights[fontIndex] - 1) {
            scrollOffset = 0;
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
}
