/**
 * Screen geometry, worked out from the canvas size and the font. init runs before the loop and
 * again once the font is loaded; initRankingLayout sets up the ranking table.
 */
public final class Layout {
    public static int width, height, centerX, centerY;
    public static int softKeyWidth, softKeyHeight;
    public static int barX, listY, tickerBottom, markerOffset, textX;
    public static int boxX, boxY, boxWidth, boxHeight;
    // Play screen: the faces of the cube meet at (centerX, topY + 10).
    public static int viewWidth, viewHeight, topY, messageY, statusY;
    public static int levelGap, timeGap, bestGap, digitWidth, separatorWidth, timeOffsetX;
    // Ranking table.
    public static int headerY, col1X, colWidth1, col2X, colWidth2, col3X, colWidth3;
    public static int rowHeight, listTopY, listClipX, listClipY, listClipWidth;
    public static int listClipHeight, rowCount, scrollLimit, scrollMax;
    public static int scrollTrackX, scrollTrackY, scrollTrackWidth, scrollTrackHeight;
    public static int scrollArrowHeight, thumbHeight, scrollRange;

    private static final int hudHeight = 36; // HUD bars 17 and 18
    private static final int titleHeight = 64; // top of the background kept for its title

    public static void init() {
        width = cubeMidlet.myGame.getWidth();
        height = cubeMidlet.myGame.getHeight();
        centerX = width >> 1;
        centerY = height >> 1;
        softKeyWidth = 28; // soft key layouts 10 and 11
        softKeyHeight = 28;
        barX = (width - centerX) >> 1;
        listY = (titleHeight + height - softKeyHeight) >> 1;
        tickerBottom = softKeyHeight + 12;
        markerOffset = 40; // the controls pad reaches 33 px from its centre
        textX = centerX + 30; // list row layouts keep -98..-38 for the icon and end at 98
        boxX = 8;
        boxY = 8;
        boxWidth = width - 2 * boxX;
        boxHeight = height - softKeyHeight - 2 * boxY;

        viewWidth = width;
        viewHeight = height;
        // The cube reaches 108 px above the meeting point and 72 px below it, so it is centred
        // between the HUD and the soft keys.
        topY = ((hudHeight + height - softKeyHeight) >> 1) + 8;
        messageY = hudHeight + TextRenderer.font.getHeight() + 4;
        statusY = hudHeight >> 1;
        // Centres of the level, time and best time boxes of HUD bar 18.
        levelGap = 69;
        timeGap = 20;
        bestGap = 50;
        digitWidth = TextRenderer.measureWidth("0");
        separatorWidth = TextRenderer.measureWidth(":");
        timeOffsetX = (7 * digitWidth + 2 * separatorWidth) >> 1;
    }

    public static void initRankingLayout() {
        int lineHeight = TextRenderer.lineHeights[TextRenderer.fontIndex];
        int left = boxX + 6, right = boxX + boxWidth - 6;
        headerY = boxY + lineHeight * 2 + 4;
        rowHeight = lineHeight + 2;
        listClipX = left;
        listClipY = headerY + lineHeight;
        listClipWidth = right - left;
        listClipHeight = boxY + boxHeight - 6 - listClipY;
        rowCount = listClipHeight / rowHeight;
        listTopY = listClipY + (rowHeight >> 1);
        scrollLimit = rowHeight * GameScreen.bestTimes.length;
        scrollMax = scrollLimit - listClipHeight;

        scrollTrackWidth = 12; // a quarter of images[8]
        scrollArrowHeight = 12;
        scrollTrackX = right - scrollTrackWidth;
        scrollTrackY = listClipY;
        scrollTrackHeight = listClipHeight;
        int track = scrollTrackHeight - 2 * scrollArrowHeight;
        thumbHeight = track * listClipHeight / scrollLimit;
        scrollRange = track - thumbHeight;

        colWidth1 = TextRenderer.measureWidth("00") + 8;
        col1X = left;
        colWidth3 = TextRenderer.measureWidth("00:00.00") + 4;
        col3X = scrollTrackX - 4;
        col2X = col1X + colWidth1 + 4;
        colWidth2 = col3X - colWidth3 - 4 - col2X;
    }
}
