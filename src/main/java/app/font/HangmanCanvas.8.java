package app.font;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.playw.hangman2.GameMIDlet;

/**
 * Canvas for the hangman screens, holding round state, scoring, saving and drawing. The screen
 * layout is chosen by commandCode.
 */
public final class HangmanCanvas extends Canvas {
    private static final String[] categoryFiles = {"hangman2cat1", "hangman2cat2", "hangman2cat3", "hangman2cat4", "hangman2cat5",
            "hangman2cat6"};
    private static final String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
    /**
     * Indexed by categoryIndex, then by selectedCol, in drawLetter.
     */
    private static String[][] wordLists = new String[6][];
    public static BitmapFont font;
    public static BitmapFont smallFont;
    private boolean active2;
    /**
     * Copied from GameConfig when the class initialises.
     */
    public static final int screenWidth = GameConfig.screenWidth;
    public static final int screenHeight = GameConfig.screenHeight;
    private long lastTick;
    public long currentTime;
    private GameMIDlet midlet;
    public static byte commandCode;
    public long eventTime;
    private boolean showTitle;
    private boolean needsLayout;
    private boolean hasOptions;
    private boolean hasOverlay;
    private static AnimatedSprite backgroundSprite;
    private static AnimatedSprite bigFont;
    private static AnimatedSprite footSprite;
    private static AnimatedSprite cellSprite;
    private static AnimatedSprite hintFont;
    private static Image background;
    private static int slideX;
    private static int slideY;
    private boolean isVisible;
    private int[][] letterPositions;
    private boolean isDirty;
    /**
     * One row per category, matching the six categoryFiles records. A row may be null.
     */
    private boolean[][] flagGrid = new boolean[6][];
    private boolean[] categoryDone = new boolean[6];
    private String answer = "";
    private int flashTimer;
    private static boolean animating = false;
    private static boolean inputArmed = false;
    private int categoryIndex = -1;
    private int selectedCol = -1;
    public byte gameMode = 0;
    private char[] answerChars;
    private int maxMisses = 6;
    private boolean isLocked = false;
    private boolean isReady = false;
    private int missCount = 0;
    private int anchorX;
    private int anchorY;
    private int anchorWidth;
    private int anchorHeight;
    private int anchorIndex;
    private int correctGuesses = 0;
    private byte hints = 0;
    private boolean deleteHeld = false;
    private boolean canPlay = false;
    private long elapsedMillis;
    private static int backgroundScroll;
    private boolean hasSound;
    private boolean hasVibration;
    private boolean exitRequested;
    private boolean isNewRecord;
    private boolean busy;
    private boolean connected;
    private boolean isTutorial;
    private boolean isSplash;
    public boolean active;
    private boolean isLoading;
    private boolean isKeyDown;
    private boolean isTouchMode;
    private boolean isFullscreen;
    private boolean isRepeat;
    private boolean isWaiting;
    private boolean figureLabelDrawn;
    private boolean gameOverDrawn;
    private boolean fontLoaded;
    private int footX;
    private int footY;
    private int girlWidth;
    private int charWidth;
    private int charHeight;
    private int lifeY;
    public int bannerHeight;
    private int currentPage = -1;
    private int focusIndex = 0;
    private int linesPerPage = 0;
    private int backgroundScrollX;
    private int bodyX;
    private int bodyY2;
    private int contentWidth2;
    private int labelHeight;
    private int figureOffset = 0;
    private static boolean isRunning;
    public String currentWord = "";
    public short[][] tileMap;
    public boolean centered;
    public boolean isEnabled;
    public long deadline;
    public int boardX;
    public int boardY;
    public int firstLineY;
    /**
     * Reads the static screenHeight through a null reference. Static access does not dereference
     * it, so no NullPointerException is thrown.
     */
    public int defaultHeight = ((HangmanCanvas) null).screenHeight;
    public int bestScore = 0;
    public int boardHeight = 0;
    public int boardWidthHint = 0;
    public int availableHeight = 0;

    // Writes the progress of the current game mode to its record stores.
    private void saveState() {
        switch (gameMode) {
            case 1:
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream stream1;
                    (stream1 = new DataOutputStream(stream)).writeByte(correctGuesses);
                    GameMIDlet.saveRecord("hangman2contra", stream);
                    return;
                } catch (Exception e) {
                    Exception ex = e;
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream stream1 = new DataOutputStream(stream);
                    HangmanCanvas self;
                    boolean visible;
                    // The snapshot is marked as continuing only when command 38 is not current,
                    // the miss limit has not been reached and isDirty is clear. The result is kept
                    // in isVisible as well as written.
                    if (commandCode != 38 && missCount < maxMisses && !isDirty) {
                        self = this;
                        visible = true;
                    } else {
                        self = this;
                        visible = false;
                    }
                    self.isVisible = visible;
                    // Field order here is the record layout. writeByte keeps only the low 8 bits,
                    // so correctGuesses, hints, maxMisses, missCount, categoryIndex and flashTimer
                    // must fit a byte. A categoryIndex of -1 is written as 0xFF, while anchorX and
                    // selectedCol are written as full ints.
                    stream1.writeBoolean(isVisible);
                    stream1.writeLong(elapsedMillis);
                    stream1.writeByte(correctGuesses);
                    stream1.writeByte(hints);
                    stream1.writeInt(anchorX);
                    stream1.writeByte(maxMisses);
                    stream1.writeByte(missCount);
                    stream1.writeByte(categoryIndex);
                    stream1.writeInt(selectedCol);
                    stream1.writeByte(flashTimer);
                    // Writes three ints per letter of answer, so letterPositions needs at least
                    // answer.length() rows of three or more entries. Otherwise the exception ends
                    // the save before "hangman2comp" is written.
                    for (int i = 0; i < answer.length(); i++) {
                        for (int j = 0; j < 3; j++) {
                            stream1.writeInt(letterPositions[i][j]);
                        }
                    }
                    for (int i = 0; i < categoryDone.length; i++) {
                        stream1.writeBoolean(categoryDone[i]);
                    }
                    for (int i = 0; i < answerChars.length; i++) {
                        stream1.writeChar(answerChars[i]);
                    }
                    // The progress record gets only a presence flag per category. The flag arrays
                    // go into the per-category records below, and a null row adds no flags there.
                    for (int i = 0; i < 6; i++) {
                        DataOutputStream stream2;
                        boolean hasFlags;
                        if (flagGrid[i] != null) {
                            stream2 = stream1;
                            hasFlags = true;
                        } else {
                            stream2 = stream1;
                            hasFlags = false;
                        }
                        stream2.writeBoolean(hasFlags);
                    }
                    GameMIDlet.saveRecord("hangman2comp", stream);
                    // The stream is never reset after the progress record is saved, so its buffer
                    // keeps growing. At each category save it still holds the progress block and
                    // the flags of every earlier category, with this category's flags appended
                    // last.
                    for (int i = 0; i < flagGrid.length; i++) {
                        stream.flush();
                        stream1.flush();
                        if (flagGrid[i] != null) {
                            for (int j = 0; j < flagGrid[i].length; j++) {
                                stream1.writeBoolean(flagGrid[i][j]);
                            }
                        }
                        GameMIDlet.saveRecord(categoryFiles[i], stream);
                    }
                    return;
                } catch (Exception e) {
                    // Failures are printed and swallowed. Records saved before the failure, such
                    // as "hangman2comp" or earlier categories, stay written.
                    Exception ex = e;
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }

    // Adds the round's score: a base of 100, adjusted by the misses and then by a percentage bonus.
    private void scoreRound() {
        anchorY = 100;
        HangmanCanvas self;
        int width;
        // Example: no misses gives 100 + 150 = 250, and three misses give 100 - 30 = 70. With
        // flashTimer 4 the first becomes 250 + 125 = 375. With flashTimer 8 the second becomes 70
        // + 70 * 20 / 100 = 84, the bonus truncated by integer division.
        if (missCount == 0) {
            self = this;
            width = 150;
        } else {
            self = this;
            width = missCount * -10;
        }
        self.anchorWidth = width;
        anchorY += anchorWidth;
        HangmanCanvas self2;
        int index;
        if (flashTimer <= 5) {
            self2 = this;
            index = 50;
        } else if (flashTimer <= 10) {
            self2 = this;
            index = 20;
        } else {
            self2 = this;
            index = 0;
        }
        self2.anchorIndex = index;
        anchorY += anchorY * anchorIndex / 100;
        // anchorX is the running total that saveState writes. anchorY, anchorWidth and anchorIndex
        // hold only this round's intermediate values.
        anchorX += anchorY;
    }

    private void finishRound() {
        // Adds 10 percent per full five correct guesses, truncated. For example, 12 correct gives
        // 12 / 5 * 10 = 20, so a total of 1000 becomes 1200. This runs before saveState so the
        // stored total includes it.
        anchorHeight = correctGuesses / 5 * 10;
        anchorX += anchorX * anchorHeight / 100;
        saveState();
    }

    private void loadWord(String word, int x, int y, int widthHint, int altWidth) {
        boardX = x;
        boardY = y;
        this.currentWord = word;
        boardWidthHint = widthHint;
        HangmanCanvas self;
        int availW;
        // Only commands 23 and 24 take altWidth as the available height. Every other screen uses
        // the full screen height.
        if (commandCode != 23 && commandCode != 24) {
            self = this;
            availW = screenHeight;
        } else {
            self = this;
            availW = altWidth;
        }
        self.availableHeight = availW;
        // Lines wrap 6 pixels narrower than the width hint.
        tileMap = smallFont.wrapLinesByWidth(word.toCharArray(), boardWidthHint - 6);
        boardHeight = (smallFont.lineHeight + smallFont.lineGap) * tileMap.length;
        bestScore = boardWidthHint;
        // One line of the available height is left unused, and a page never holds more lines than
        // the text has. The text must wrap to at least one line and the height must fit at least
        // two lines. Otherwise linesPerPage is not positive, and zero makes the division below
        // throw ArithmeticException.
        linesPerPage = availableHeight / (smallFont.lineHeight + smallFont.lineGap) - 1;
        if (linesPerPage > tileMap.length) {
            linesPerPage = tileMap.length;
        }
        // Page count by ceiling division, never below 1. For example, 7 lines at 3 per page gives
        // 7 / 3 = 2, and since 2 * 3 < 7 it becomes 3.
        focusIndex = tileMap.length / linesPerPage;
        if (focusIndex != 0 && focusIndex * linesPerPage < tileMap.length) {
            focusIndex++;
        }
        if (focusIndex == 0) {
            focusIndex++;
        }
        // From here on, boardHeight is the height of one page, not of the whole text.
        boardHeight = (smallFont.lineHeight + smallFont.lineGap) * linesPerPage;
        // y is the bubble's bottom edge, and the bubble grows upward from it. It is pinned to y =
        // 5 if it would cross the top.
        boardY = boardY - boardHeight < 0 ? 5 : boardY - boardHeight;
        // A bubble shorter than the man sprite moves to a quarter of that sprite's width (60 gives
        // 15), and the hint widens to the right screen edge. bestScore was copied earlier, so the
        // drawn width stays the earlier hint.
        if (boardHeight < labelHeight && boardX != contentWidth2 >> 1 >> 1) {
            boardX = contentWidth2 >> 1 >> 1;
            boardWidthHint = screenWidth - boardX;
        }
        currentPage = 1;
        firstLineY = boardY + (smallFont.lineGap >> 1);
        defaultHeight = firstLineY;
        int start;
        int end;
        if ((end = (start = (currentPage - 1) * (linesPerPage - 1)) + linesPerPage) > tileMap.length) {
            int length = tileMap.length;
            firstLineY = boardY + (boardHeight - (length - start) * (smallFont.lineHeight + smallFont.lineGap) >> 1);
            defaultHeight = firstLineY;
        }
        // Command 24 sets centered, which overrides the text start with screenHeight.
        if (centered) {
            defaultHeight = screenHeight;
        }
    }

    // Draws the speech bubble with its tail and the current page of wrapped text.
    private void drawWordBoard(Graphics graphics, boolean mirrored) {
        clipToScreen(graphics);
        // The tail sits a third of the width in from the left when mirrored, otherwise 13 pixels
        // in from the right edge.
        int x = mirrored ? boardX + 8 + bestScore / 3 : boardX + bestScore - 8 - 5;
        int bottom = boardY + boardHeight;
        graphics.setColor(7434496);
        // Fill first, then outline, so the outline lies over the fill.
        graphics.fillRoundRect(boardX, boardY, bestScore, boardHeight, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(boardX, boardY, bestScore, boardHeight, 10, 10);
        if (mirrored) {
            // Each tail column first fills the bubble's bottom row, erasing the outline there so
            // the bubble opens into the tail. A black pixel then closes the column, forming an
            // 8-pixel triangle that narrows to the right, with k = 0 as its solid black edge.
            for (int k = 0; k < 8; k++) {
                Graphics g1;
                int px;
                int py;
                int pw;
                int ph;
                if (k == 0) {
                    graphics.setColor(0);
                    g1 = graphics;
                    px = x;
                    py = bottom;
                    pw = 1;
                    ph = 8;
                } else {
                    graphics.setColor(7434496);
                    graphics.fillRect(x + k, bottom, 1, 8 - k);
                    graphics.setColor(0);
                    g1 = graphics;
                    px = x + k;
                    py = bottom + (8 - k);
                    pw = 1;
                    ph = 1;
                }
                g1.fillRect(px, py, pw, ph);
            }
        } else {
            // Same tail mirrored: it narrows to the left, and column 7 is the black edge.
            for (int k = 0; k < 8; k++) {
                Graphics g1;
                int px;
                int py;
                int pw;
                int ph;
                if (k == 7) {
                    graphics.setColor(0);
                    g1 = graphics;
                    px = x + k;
                    py = bottom;
                    pw = 1;
                    ph = 7;
                } else {
                    graphics.setColor(7434496);
                    graphics.fillRect(x + k, bottom, 1, k);
                    graphics.setColor(0);
                    g1 = graphics;
                    px = x + k;
                    py = bottom + k;
                    pw = 1;
                    ph = 1;
                }
                g1.fillRect(px, py, pw, ph);
            }
        }
        int startLine;
        int endLine;
        // When the current page runs past the last line, the text start is moved to centre the
        // remaining lines. This happens once only, since isEnabled stays set afterwards.
        if ((endLine = (startLine = (currentPage - 1) * linesPerPage) + (linesPerPage - 1)) > tileMap.length && !isEnabled) {
            int length = tileMap.length;
            firstLineY = boardY + (availableHeight - (length - startLine) * (smallFont.lineHeight + smallFont.lineGap) >> 1);
            isEnabled = true;
        }
        // The clip stays narrowed to the bubble so lines outside the page are cut off. The other
        // drawing helpers call clipToScreen first for this reason.
        graphics.setClip(boardX, boardY, bestScore, boardHeight);
        smallFont.drawLineRange(graphics, currentWord.toCharArray(), tileMap, boardX, defaultHeight, bestScore, 3, startLine, linesPerPage);
    }

    /**
     * A cell is the sprite frame (5 normal, 7 dim) plus optional edges, lighter on left and top,
     * darker on right and bottom. The edges span 15 by 27 pixels, so letters drawn at x+1, y+1 in
     * a 13 by 25 box stay inside them.
     */
    private void drawLetterSlot(Graphics graphics, boolean leftEdge, boolean rightEdge, boolean topEdge, boolean bottomEdge, int x, int y, boolean dim) {
        clipToScreen(graphics);
        AnimatedSprite sprite;
        Graphics target;
        int frame;
        if (!dim) {
            sprite = cellSprite;
            target = graphics;
            frame = 5;
        } else {
            sprite = cellSprite;
            target = graphics;
            frame = 7;
        }
        sprite.drawFrame(target, frame, x, y, (byte) 0);
        if (leftEdge) {
            graphics.setColor(16777113);
            graphics.drawLine(x, y, x, y + 26);
        }
        if (rightEdge) {
            graphics.setColor(16763904);
            graphics.drawLine(x + 14, y, x + 14, y + 26);
        }
        if (topEdge) {
            graphics.setColor(16777113);
            graphics.drawLine(x, y, x + 14, y);
        }
        if (bottomEdge) {
            graphics.setColor(16763904);
            graphics.drawLine(x, y + 26, x + 14, y + 26);
        }
    }

    /**
     * Draws the requested edges, then the animation at the time since eventTime. Sequence 0 goes
     * over a full letter slot when not dim, and sequence 1 is drawn alone when dim. Returns
     * whatever drawAnimated returns.
     */
    private int drawTimerSlot(Graphics graphics, boolean leftEdge, boolean rightEdge, boolean topEdge, boolean bottomEdge, int x, int y, boolean dim) {
        clipToScreen(graphics);
        if (leftEdge) {
            graphics.setColor(16777113);
            graphics.drawLine(x, y, x, y + 26);
        }
        if (rightEdge) {
            graphics.setColor(16763904);
            graphics.drawLine(x + 14, y, x + 14, y + 26);
        }
        if (topEdge) {
            graphics.setColor(16777113);
            graphics.drawLine(x, y, x + 14, y);
        }
        if (bottomEdge) {
            graphics.setColor(16763904);
            graphics.drawLine(x, y + 26, x + 14, y + 26);
        }
        long elapsed = currentTime - eventTime;
        if (!dim) {
            drawLetterSlot(graphics, true, true, true, true, x, y, false);
            return cellSprite.drawAnimated(graphics, 0, elapsed, x, y, (byte) 0, false);
        }
        return cellSprite.drawAnimated(graphics, 1, elapsed, x, y, (byte) 0, false);
    }

    // Formats milliseconds as hh:mm:ss, or dashes for a negative value.
    private static String formatTime(long millis) {
        // Example: 3723000 ms gives 01:02:03. Hours do not wrap at 24 and use more digits above
        // 99.
        if (millis >= 0L) {
            int seconds;
            // The cast applies to millis before the division, so the input must fit in an int,
            // under about 24.8 days.
            int minutes = (seconds = (int) millis / 1000) / 60 % 60;
            int hours = seconds / 3600;
            int secs = seconds % 60;
            String hourText = hours > 9 ? Integer.toString(hours)
                    : new StringBuffer().append("0").append(Integer.toString(hours)).toString();
            String minuteText = minutes > 9 ? Integer.toString(minutes)
                    : new StringBuffer().append("0").append(Integer.toString(minutes)).toString();
            String secondText = secs > 9 ? Integer.toString(secs)
                    : new StringBuffer().append("0").append(Integer.toString(secs)).toString();
            return new StringBuffer().append(hourText).append(":").append(minuteText).append(":").append(secondText).toString();
        }
        return "--:--:--";
    }

    /**
     * Needs categoryIndex and selectedCol set (both start at -1) and letterPositions[index]
     * holding the cell's x and y. The letter is drawn 1 pixel inside that cell.
     */
    private void drawLetter(Graphics graphics, int index) {
        clipToScreen(graphics);
        font.drawText(graphics, String.valueOf(wordLists[categoryIndex][selectedCol].charAt(index)), letterPositions[index][0] + 1, letterPositions[index][1] + 1, 13, 25, 3);
    }

    private void drawNameLabel(Graphics graphics, String name) {
        clipToScreen(graphics);
        footSprite.drawFrame(graphics, 0, footX, footY, (byte) 0);
        font.drawText(graphics, name, slideX + 1, slideY + 1, 13, 26, 3);
    }

    /**
     * Slots stack down from y 110 in 32-pixel steps, a 27-pixel cell plus a 5-pixel gap, so index
     * 2 sits at y 174. figureOffset shifts the column, and command 27 sets it to -26.
     */
    private void drawKeyLetter(Graphics graphics, int index) {
        int x = 5 + figureOffset;
        int y = 110 + index * 32;
        drawLetterSlot(graphics, true, true, true, true, x, y, true);
        // 'a' marks an empty slot
        if (answerChars != null && answerChars[index] != 'a') {
            clipToScreen(graphics);
            font.drawText(graphics, String.valueOf(answerChars[index]), x + 1, y + 1, 13, 25, 3);
        }
    }

    // Sets the screen flags and sprite positions for the current command code.
    private void configureStage() {
        // These are reset for every command. Commands that return keep inputArmed true, while
        // those that break out of the switch disarm it below.
        active = true;
        figureLabelDrawn = false;
        centered = false;
        animating = true;
        inputArmed = true;
        boolean armed;
        HangmanCanvas self;
        int value;
        switch (commandCode) {
            case 20:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isRunning = false;
                return;
            case 21:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isRunning = false;
                // backgroundScroll is the image width minus the screen width, so this starts the
                // background scrolled by its full extra width.
                backgroundScrollX = -backgroundScroll;
                return;
            case 22:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isRunning = false;
                bodyX = -contentWidth2;
                return;
            case 23:
                showTitle = true;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isWaiting = true;
                isRunning = false;
                bodyX = 0;
                return;
            case 24:
                showTitle = true;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isWaiting = true;
                isRunning = false;
                centered = true;
                deadline = currentTime;
                bodyX = 0;
                return;
            case 25:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isRunning = false;
                bodyX = 0;
                return;
            case 26:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = false;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = false;
                isRunning = false;
                return;
            case 27:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = true;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = true;
                isRunning = true;
                figureOffset = -26;
                footX = screenWidth;
                return;
            case 28:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = true;
                connected = true;
                isLoading = true;
                isTouchMode = false;
                isKeyDown = false;
                isFullscreen = true;
                return;
            case 29:
                showTitle = true;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = true;
                connected = true;
                isLoading = true;
                isTouchMode = false;
                isKeyDown = false;
                isFullscreen = true;
                footX = screenWidth - girlWidth;
                figureOffset = 0;
                return;
            case 31:
                showTitle = true;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                isNewRecord = true;
                figureLabelDrawn = false;
                armed = false;
                break;
            case 32:
            case 33:
            case 34:
            case 35:
                {
                    showTitle = true;
                    hasOptions = false;
                    needsLayout = false;
                    isSplash = true;
                    isNewRecord = true;
                    HangmanCanvas self2;
                    int offset;
                    switch (commandCode) {
                        case 33:
                            self2 = this;
                            offset = -contentWidth2;
                            self2.bodyX = offset;
                            break;
                        case 34:
                        case 35:
                            self2 = this;
                            offset = 0;
                            self2.bodyX = offset;
                            break;
                        default:
                            break;
                    }
                    armed = false;
                    break;
                }
            case 36:
                showTitle = true;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                isNewRecord = true;
                armed = false;
                break;
            case 37:
            case 38:
            case 39:
                showTitle = true;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = true;
                // connected is set only in game mode 1.
                connected = gameMode == 1;
                isLoading = false;
                isTouchMode = false;
                isKeyDown = false;
                isFullscreen = true;
                footX = screenWidth - girlWidth;
                // Commands 37 and 38 stop animation, and 39 puts the man sprite fully off the left
                // edge.
                if (commandCode == 37 || commandCode == 38) {
                    animating = false;
                }
                gameOverDrawn = false;
                if (commandCode == 39) {
                    self = this;
                    value = -contentWidth2;
                    self.bodyX = value;
                    armed = false;
                    break;
                }
                armed = false;
                break;
            case 40:
                self = this;
                value = 0;
                self.bodyX = value;
                armed = false;
                break;
            case 41:
                hasSound = true;
                self = this;
                value = 0;
                self.bodyX = value;
                armed = false;
                break;
            case 43:
                exitRequested = true;
                armed = false;
                break;
            case 46:
                showTitle = false;
                hasOptions = false;
                needsLayout = false;
                isSplash = true;
                exitRequested = true;
                hasSound = true;
                hasVibration = true;
                busy = true;
                isNewRecord = true;
                connected = false;
                isTutorial = false;
                isFullscreen = false;
                isRepeat = true;
                isRunning = true;
                footX = screenWidth;
                return;
            default:
                return;
        }
        // Reached only by commands 31 to 41 and 43, all of which set armed to false. Unlisted
        // codes return at default with only the resets above applied.
        inputArmed = armed;
    }

    // Loads the game graphics once, repainting between steps.
    private void loadResources() {
        // fontLoaded is per instance while the sprites are static, so each new canvas reloads
        // them. cellSprite is the exception and is created only once.
        if (fontLoaded) {
            return;
        }
        backgroundSprite = new AnimatedSprite(ResourceStore.getInstance().loadBytes("gamebackground.ajo"));
        background = ResourceStore.getInstance().loadImage("gamebackground.png");
        backgroundScroll = background.getWidth() - screenWidth;
        repaintNow();
        hintFont = new AnimatedSprite(ResourceStore.getInstance().loadBytes("stickman.ajo"));
        charHeight = 70;
        lifeY = bannerHeight + 82;
        repaintNow();
        bigFont = new AnimatedSprite(ResourceStore.getInstance().loadBytes("mancharacter.ajo"));
        contentWidth2 = bigFont.frameWidth(0);
        labelHeight = bigFont.frameHeight(0);
        // The man sprite starts one frame width left of the screen, fully hidden, with its bottom
        // on the screen bottom.
        bodyX = -contentWidth2;
        bodyY2 = screenHeight - labelHeight;
        repaintNow();
        int[] frames = {0};
        if (cellSprite == null) {
            cellSprite = new AnimatedSprite(ResourceStore.getInstance().loadBytes("letterboxes.aej"), frames, false, 330);
        }
        repaintNow();
        footSprite = new AnimatedSprite(ResourceStore.getInstance().loadBytes("girlcharacter.ajo"));
        girlWidth = footSprite.frameWidth(0);
        charWidth = footSprite.frameHeight(0);
        // The girl sprite starts just past the right edge, bottom-aligned. The label position
        // comes from this start: slideX = screenWidth - girlWidth + 18.
        footX = screenWidth;
        footY = screenHeight - charWidth - 0;
        slideX = footX - girlWidth + 18;
        slideY = screenHeight - 66;
        repaintNow();
        fontLoaded = true;
    }
}
