package app.font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

// Main game canvas: drawing helpers, key input, the frame loop and the intro and menu states.
public final class HangmanCanvas extends Canvas {
    private static final String[] languageNames = {
            "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"
    };

    private static String[] labels;

    private static String[] categories;

    private static String[][] wordLists = new String[6][];

    public static BitmapFont font;

    public static BitmapFont smallFont;

    private static AnimatedSprite currentFont;

    public static AnimatedSprite defaultFont;

    private static Image backgroundImage;

    private static Image backgroundImage2;

    private boolean hudDirty;

    private boolean resourcesLoaded;

    private boolean active2;

    public static final int screenWidth = GameConfig.screenWidth;

    public static final int screenHeight = GameConfig.screenHeight;

    private boolean musicOn2;

    private long lastTime;

    private long startTime;

    private long lastTick;

    private long elapsedTime;

    private long currentTime2;

    public long currentTime;

    public static byte screenState = 0;

    public static byte commandCode;

    public long eventTime;

    private boolean allowBack;

    private boolean fadeDone;

    private boolean showTitle;

    private boolean needsLayout;

    private boolean hasOptions;

    private boolean cancelled;

    public boolean isLoaded;

    private byte animFrame2 = 0;

    public static boolean[] keyDown = new boolean[20];

    public static byte[] keyEventTotals = new byte[20];

    public static byte[] keyPressCounts = new byte[20];

    public static final StringBuffer inputBuffer = new StringBuffer();

    public static int fontSize = 8;

    public static boolean debugMode = false;

    public static char[][] charTable;

    public static long frameTime;

    public static int charCycleIndex;

    public static int difficulty;

    /**
     * Integer division runs left to right and truncates at each step. For example, a 176 px width
     * gives 528/100 = 5, then 300/80 = 3.
     */
    public static final int progressHeight = GameConfig.screenWidth * 3 / 100 * 60 / 80;

    public static int hintCount;

    public static int livesLeft;

    public static int logoWidth;

    public static int logoHeight;

    public static int correctCount;

    public static long lastKeyTime;

    public static int introStep = 0;

    public static int scrollOffset2;

    public static int cursorX2;

    public static int cursorY;

    public static Image logoImage;

    public static Image iconImage;

    private static byte barMax = 0;

    public int listWidth;

    private boolean confirmedQuit = false;

    private boolean[] categoryDone = new boolean[6];

    private static boolean animating = false;

    private static boolean inputArmed = false;

    private boolean exitRequested;

    private boolean isNewRecord;

    private boolean busy;

    private boolean isSplash;

    public boolean active;

    private int cellX;

    private int cellY;

    private int cellWidth;

    private int labelY;

    private int bottomY;

    private int footerY;

    private int hintY;

    public int highScore;

    public int letterX;

    public int bottomBarHeight;

    public final void drawStartButton(Graphics graphics) {
        clipToScreen(graphics);
        // When commandCode is 1, the button shows the labels[0] text instead of sprite frame 4.
        if (commandCode != 1) {
            currentFont.drawFrame(graphics, 4, 8, bottomY, (byte) 0, 6);
        } else {
            smallFont.drawString(graphics, labels[0], 8, bottomY, 6);
        }
    }

    private void drawOptionsButton(Graphics graphics) {
        clipToScreen(graphics);
        currentFont.drawFrame(graphics, 5, cellX, labelY, (byte) 0, 10);
    }

    public final void drawNextButton(Graphics graphics) {
        clipToScreen(graphics);
        if (commandCode != 1) {
            currentFont.drawFrame(graphics, 6, cellX, labelY, (byte) 0, 10);
        } else {
            // cellY holds the x position of the right-aligned label, worked out once with an 8 px
            // right margin. A result of 0 would be recomputed on every frame.
            if (cellY == 0 && labels != null) {
                cellY = screenWidth - smallFont.measureWidth(labels[1]
                        .toCharArray()) - 8;
            }
            smallFont.drawString(graphics, labels[1], cellY, footerY, 6);
        }
    }

    public final void drawLetter(Graphics graphics) {
        clipToScreen(graphics);
        smallFont.drawString(graphics, "C", letterX, footerY, 10);
    }

    private void drawHelpButton(Graphics graphics) {
        clipToScreen(graphics);
        currentFont.drawFrame(graphics, 3, cellWidth, hintY, (byte) 0, 3);
    }

    private void drawMenuButtons(Graphics graphics) {
        clipToScreen(graphics);
        drawFloor(graphics);
        // The start button is drawn independently. Of the others, only one appears, with priority
        // going to options, then next, then help.
        if (showTitle || hasOptions || needsLayout || isSplash) {
            if (showTitle) {
                drawStartButton(graphics);
            }
            if (needsLayout) {
                drawOptionsButton(graphics);
            } else if (hasOptions) {
                drawNextButton(graphics);
            } else if (isSplash) {
                drawHelpButton(graphics);
            }
        }
    }

    /**
     * Each helper resets the clip first, because an earlier draw may have left it narrower.
     */
    public static void clipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void repaintNow() {
        repaint();
        // serviceRepaints blocks until the paint has run, so the frame is drawn by the time this
        // returns.
        serviceRepaints();
    }

    public final void drawScroll(Graphics graphics) {
        clipToScreen(graphics);
        defaultFont.drawAnimation(graphics, 0, currentTime - eventTime, 0, 0, true);
    }

    public final void drawBackground(Graphics graphics) {
        clipToScreen(graphics);
        if (commandCode == 2) {
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (!allowBack) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            clipToScreen(graphics);
            int width = backgroundImage2.getWidth();
            // Tiles run in a single horizontal row starting 3 px below the top bar, clear of both
            // of its lines. A zero-width image would never end this loop.
            for (int i = 0; i < screenWidth; i += width) {
                graphics.drawImage(backgroundImage2, i, highScore
                        + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void drawBars(Graphics graphics) {
        clipToScreen(graphics);
        int top = highScore;
        int bottom = screenHeight - bottomBarHeight;

        graphics.setColor(16763904);
        graphics.drawLine(0, top, screenWidth, top);
        graphics.drawLine(0, bottom - 1, screenWidth, bottom - 1);

        graphics.setColor(0xFFFF);
        graphics.drawLine(0, top + 2, screenWidth, top + 2);
        graphics.drawLine(0, bottom - 3, screenWidth, bottom - 3);
    }

    public final void hideNotify() {
        // Both visibility callbacks move play in state 4 with command 29 to state 5, phase 47,
        // then set isLoaded and active. Losing and regaining focus therefore act the same.
        if ((screenState == 4) && (commandCode == 29)) {
            setState((byte) 5, currentTime);
            setPhase((byte) 47, currentTime);
        }
        isLoaded = true;
        active = true;
    }

    public final void showNotify() {
        if ((screenState == 4) && (commandCode == 29)) {
            setState((byte) 5, currentTime);
            setPhase((byte) 47, currentTime);
        }
        isLoaded = true;
        active = true;
    }

    // Advances the game by one fixed time step.
    private void updateFrame(long elapsed) {
        if (!musicOn2) {
            return;
        }
        currentTime += elapsed;
        updateTimers();
        updateState2();
        switch (screenState) {
            case 4:
                updateState();
                break;
            case 0:
                updateIntro();
                break;
            case 1:
                animating = false;
                // A value of -1 means no language was chosen, and phase 0 follows without loading
                // one. Otherwise the chosen language is loaded first and phase 1 follows.
                if (GameMIDlet.selectedLanguage == -1) {
                    barMax += 5;
                    barMax += 5;
                    loadMenuBackground();
                    initResources();
                    loadResources2();
                    loadMusic();
                    setPhase((byte) 0, currentTime);
                } else {
                    loadLanguage(GameMIDlet.selectedLanguage);
                    barMax += 5;
                    barMax += 5;
                    loadMenuBackground();
                    initResources();
                    loadResources2();
                    loadMusic();
                    setPhase((byte) 1, currentTime);
                }
                setState((byte) 2, currentTime);
                updateMenuLayout();
                break;
            case 2:
                checkTimeout();
                animFrame2 = 0;
                break;
            case 3:
                repaint();
                // The loading screen is painted before loadGameStep blocks. Play starts only once
                // isGameActive reports true.
                serviceRepaints();
                loadGameStep();
                if (isGameActive()) {
                    setPhase((byte) 20, currentTime);
                    setState((byte) 4, currentTime);
                }
                animating = false;
                break;
            default:
                break;
        }
    }

    public final void gameLoop() {
        musicOn2 = true;
        while (musicOn2) {
            lastTime += elapsedFrameMillis();
            boolean full_repaint = false;
            // Fixed-step loop. lastTime gathers real elapsed milliseconds, and each pass here
            // spends 60 of them on one update. A 130 ms stall therefore runs two steps and carries
            // 10 ms over. The test is strictly greater, so exactly 60 ms waits for the next pass.
            while (lastTime > 60) {
                startTime += 60;
                // Presses are tallied before the step, so the update sees those that arrived since
                // the previous step.
                updateKeyCounts();
                updateFrame(60);
                lastTime -= 60;
                full_repaint = true;
            }
            long time = System.currentTimeMillis();
            // elapsedTime grows only while commandCode is 29, 32, 31 or 36. In any other state,
            // real time passes without being counted.
            if ((commandCode == 29) || (commandCode == 32) ||
                    (commandCode == 31) || (commandCode == 36)) {
                elapsedTime += (time - lastTick);
            }
            lastTick = time;
            // A repaint happens only when at least one step ran, so idle passes draw nothing.
            if (full_repaint) {
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Replaces every occurrence of s1 in s with s2.
    private static final String replaceAll(String s, String s1, String s2) {
        if (s.length() == 0) {
            return s;
        }
        int i;
        // An empty pattern returns s unchanged, because indexOf("") would match at 0 forever.
        if ((i = s1.length()) == 0) {
            return s;
        }
        StringBuffer stringbuffer = new StringBuffer();
        int j;
        while ((j = s.indexOf(s1)) != -1) {
            if (j != 0) {
                stringbuffer.append(s.substring(0, j - i + s1.length()) + s2);
            } else {
                stringbuffer.append(s2);
            }
            s = s.substring(j + i);
        }
        stringbuffer.append(s);
        return stringbuffer.toString();
    }

    // Reads a resource as ISO-8859-1 lines in upper case; a trailing '\u00AC' marker in a line becomes a line break.
    private static String[] loadTextLines(String resourceName) {
        String[] values = null;
        try {
            byte[] data = ResourceStore.getInstance().loadBytes(resourceName);
            Vector vector = new Vector();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int i;
            while ((i = bytearrayinputstream.read()) != -1) {
                if (i != 10) {
                    bytearrayoutputstream.write(i);
                }
                // Bytes after the last line feed are never added, so a final line without a line
                // feed is lost.
                if (i == 10) {
                    vector.addElement(new String(bytearrayoutputstream.toByteArray(), "ISO-8859-1"));
                    bytearrayoutputstream.reset();
                }
            }
            values = new String[vector.size()];
            for (int j = 0; j < vector.size(); j++) {
                values[j] = (String) vector.elementAt(j);
                // Only lines ending in CR have it removed and the marker turned into a line break.
                // Lines ended by a bare LF keep any marker as it is. Both kinds are upper-cased.
                if (values[j].endsWith("\r")) {
                    values[j] = replaceAll(values[j].substring(0, values[j].length() - 1), "\u00AC", "\n");
                }
                values[j] = values[j].toUpperCase();
            }
        } catch (Exception ex) {
            // A failed load returns null instead of throwing.
            ex.printStackTrace();
        }
        return (values);
    }

    private static int interpolate(int from, int to, long elapsed, long duration) {
        // 16.16 fixed-point linear interpolation.
        if (elapsed <= 0L) {
            return from;
        }
        // These checks return before the division, so a zero or negative duration never divides by
        // zero.
        if (elapsed >= duration) {
            return to;
        }
        // elapsed/duration becomes a 16.16 fraction, which is scaled by the distance and shifted
        // back. For example, going from 0 to 100 at 30 of 120 ms: (30<<16)/120 = 16384, times 100
        // = 1638400, >>16 = 25.
        return (int) (from + (((elapsed << 16) / duration * (to - from)) >> 16));
    }

    private static int randomInRange(int min, int max) {
        Random random = new Random();
        int r = Math.abs(random.nextInt());
        // Both bounds are inclusive, so min 1 and max 6 give 1 to 6. max must not be below min.
        return (r % (max - min + 1) + min);
    }

    public final void keyPressed(int key) {
        handleKey(key, true);
    }

    public final void keyReleased(int key) {
        handleKey(key, false);
    }

    private static int digitForKey(int key) {
        switch (key) {
            case KEY_NUM0:
                return 0;
            case KEY_NUM1:
                return 1;
            case KEY_NUM2:
                return 2;
            case KEY_NUM3:
                return 3;
            case KEY_NUM4:
                return 4;
            case KEY_NUM5:
                return 5;
            case KEY_NUM6:
                return 6;
            case KEY_NUM7:
                return 7;
            case KEY_NUM8:
                return 8;
            case KEY_NUM9:
                return 9;
            default:
                return -1;
        }
    }

    // Records key state and, while text entry is on, handles multi-tap input into inputBuffer.
    private static void handleKey(int key, boolean pressed) {
        // Every key event is dropped while animating is false. updateFrame clears it in states 1
        // and 3.
        if (!animating) {
            return;
        }
        int keyCode = -1;
        switch (GameConfig.charAt(key)) {
            case 0:
                keyCode = 5;
                break;
            case 1:
                keyCode = 6;
                break;
            case 2:
                keyCode = 4;
                break;
            case 3:
                keyCode = 3;
                break;
            case 4:
                keyCode = 2;
                break;
            case 5:
                keyCode = 0;
                break;
            case 6:
                keyCode = 1;
                break;
            case 9:
                keyCode = 17;
                break;
        }
        // Game actions take precedence: a key that maps to an action is never also stored under a
        // digit slot.
        if (keyCode == -1) {
            switch (key) {
                case KEY_NUM0:
                    keyCode = 7;
                    break;
                case KEY_NUM1:
                    keyCode = 8;
                    break;
                case KEY_NUM2:
                    keyCode = 9;
                    break;
                case KEY_NUM3:
                    keyCode = 10;
                    break;
                case KEY_NUM4:
                    keyCode = 11;
                    break;
                case KEY_NUM5:
                    keyCode = 12;
                    break;
                case KEY_NUM6:
                    keyCode = 13;
                    break;
                case KEY_NUM7:
                    keyCode = 14;
                    break;
                case KEY_NUM8:
                    keyCode = 15;
                    break;
                case KEY_NUM9:
                    keyCode = 16;
                    break;
                case KEY_STAR:
                    keyCode = 19;
                    break;
                case KEY_POUND:
                    keyCode = 18;
                    break;
            }
        }
        // Slots run from 0 to 19, matching the 20-entry key arrays. Unmapped keys can still reach
        // text entry below, which uses the raw key.
        if (keyCode != -1) {
            keyDown[keyCode] = pressed;
        }
        if (pressed) {
            if (keyCode != -1) {
                keyPressCounts[keyCode]++;
            }
            if (debugMode) {
                // Text entry runs only when debugMode is set, either in screenState 2 or in
                // screenState 4 once inputArmed is set.
                if (((screenState == 4) && inputArmed) || (screenState == 2)) {
                    if ((key == 9) && (inputBuffer.length() > 0)) {
                        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    }
                    int digit = digitForKey(key);
                    if (digit != -1) {
                        long current_time = System.currentTimeMillis();
                        char[] char_array = charTable[digit];
                        // A digit whose table is empty is ignored and leaves the multi-tap timing
                        // untouched.
                        if (char_array.length != 0) {
                            // Multi-tap: pressing the same key again within 1000 ms replaces the
                            // last character with the next one in that key's table, wrapping at
                            // the end. Any other key, or a slower press, starts again at the first
                            // character. difficulty holds the previous key.
                            if ((current_time - frameTime < 1000) && (difficulty == key)) {
                                charCycleIndex = ((charCycleIndex + 1) % char_array.length);
                                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                            } else {
                                charCycleIndex = 0;
                            }
                            // With a one-character limit, the existing character is replaced
                            // rather than refused.
                            if ((fontSize == 1) && (inputBuffer.length() == 1)) {
                                inputBuffer.deleteCharAt(0);
                            }
                            // fontSize is the buffer length limit here, and characters beyond it
                            // are dropped.
                            if (inputBuffer.length() < fontSize) {
                                inputBuffer.append(char_array[charCycleIndex]);
                            }
                            frameTime = current_time;
                            difficulty = key;
                        }
                    }
                }
            }
        }
    }

    public static void updateKeyCounts() {
        for (int i = 0; i < 20; i++) {
            keyEventTotals[i] = 0;
        }
        for (int i = 0; i < 20; i++) {
            while (keyPressCounts[i] > 0) {
                // The count is added while it is being decremented, so n presses leave n(n+1)/2 in
                // keyEventTotals and keyPressCounts ends at zero. For example, 3 presses give 6.
                // The total therefore marks that a key was pressed during the step, not how often.
                keyEventTotals[i] += keyPressCounts[i]--;
            }
        }
    }

    private static void loadLogoImages() {
        logoImage = ResourceStore.getInstance().loadImage("playw.png");
        logoWidth = logoImage.getWidth();
        logoHeight = logoImage.getHeight();
        // This centres the logo. For example, a 100 px logo on a 176 px screen starts at 88 - 50 =
        // 38.
        hintCount = (GameConfig.screenWidth >> 1) - (logoWidth >> 1);
        livesLeft = (GameConfig.screenHeight >> 1) - (logoHeight >> 1);
        iconImage = ResourceStore.getInstance().loadImage("zed.png");
        cursorY = iconImage.getHeight();
        // The icon box is treated as 127 px wide throughout the intro, so 63 is its half and this
        // centres it horizontally.
        scrollOffset2 = (GameConfig.screenWidth >> 1) - 63;
        cursorX2 = (GameConfig.screenHeight >> 1) - (cursorY >> 1);
    }

    private static void releaseImages() {
        logoImage = null;
        iconImage = null;
        System.gc();
        try {
            // Pauses 200 ms after requesting a collection, before loading continues.
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private void advanceIntroStep() {
        lastKeyTime = currentTime2;
        introStep++;
    }

    private static void drawSlantedLines(Graphics graphics, int x, int y, int width) {
        // Row i runs from x+i to x+width at y-i. The rows shorten upward and fill a right triangle
        // whose vertical edge is at x+width and whose bottom edge is at y.
        for (int i = 0; i < width; i++) {
            graphics.drawLine(x + i, y - i, x + width, y - i);
        }
    }

    private static void drawGridLines(Graphics graphics, int x, int y, int width, int height) {
        // Lines are drawn every second pixel. For example, a height of 10 draws rows y, y+2 ...
        // y+8, so the far edge itself is not drawn.
        for (int i = 0; i < height >> 1; i++) {
            graphics.drawLine(x, y + (i << 1), x + width, y + (i << 1));
        }
        for (int i = 0; i < width >> 1; i++) {
            graphics.drawLine(x + (i << 1), y, x + (i << 1), y + height);
        }
    }

    private void drawIntro(Graphics graphics) {
        // Draws the current step of the intro logo animation.
        switch (introStep) {
            case 1:
                graphics.setColor(10079232);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(iconImage, scrollOffset2, cursorX2,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.setColor(0);
                drawSlantedLines(graphics, scrollOffset2 + 127 - 24, cursorX2 + cursorY, 24);
                graphics.drawLine(scrollOffset2 - correctCount, cursorX2, scrollOffset2 +
                        127 + correctCount, cursorX2);
                graphics.drawLine(scrollOffset2 - correctCount, cursorX2 + cursorY, scrollOffset2 +
                        127 + correctCount, cursorX2 + cursorY);
                graphics.drawLine(scrollOffset2, cursorX2 - correctCount, scrollOffset2, cursorX2 +
                        cursorY + correctCount);
                graphics.drawLine(scrollOffset2 + 127, cursorX2 - correctCount, scrollOffset2 +
                        127, cursorX2 + cursorY + correctCount);
                break;
            case 3:
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0);
                // correctCount selects which of eight regions around the icon box is filled.
                // Values of 8 and above draw nothing.
                switch (correctCount) {
                    case 0:
                        graphics.fillRect(0, cursorX2 + cursorY, scrollOffset2, GameConfig.screenHeight -
                                (cursorX2 + cursorY));
                        break;
                    case 1:
                        graphics.fillRect(scrollOffset2, 0, 127, cursorX2);
                        break;
                    case 2:
                        graphics.fillRect(scrollOffset2 + 127, cursorX2 + cursorY, GameConfig.screenWidth - (scrollOffset2 + 127), GameConfig.screenHeight - (cursorX2 + cursorY));
                        break;
                    case 3:
                        graphics.fillRect(scrollOffset2 + 127, 0, GameConfig.screenWidth - (scrollOffset2 +
                                127), cursorX2);
                        break;
                    case 4:
                        graphics.fillRect(0, cursorX2, scrollOffset2, cursorY);
                        break;
                    case 5:
                        graphics.fillRect(scrollOffset2, cursorX2 + cursorY, 127, GameConfig.screenHeight - (cursorX2 + cursorY));
                        break;
                    case 6:
                        graphics.fillRect(0, 0, 127, cursorX2);
                        break;
                    case 7:
                        graphics.fillRect(scrollOffset2 + 127, cursorX2, GameConfig.screenWidth - (scrollOffset2 + 127), cursorY);
                        break;
                }
                break;
            case 4:
                graphics.setColor(0);
                drawGridLines(graphics, scrollOffset2, cursorX2, iconImage.getWidth(), cursorY);
                break;
            case 5:
                graphics.setColor(0);
                graphics.drawImage(logoImage, hintCount, livesLeft,
                        Graphics.TOP | Graphics.LEFT);
                drawGridLines(graphics, hintCount, livesLeft, logoWidth, logoHeight);
                break;
            case 6:
                graphics.setColor(0);
                graphics.drawImage(logoImage, hintCount, livesLeft,
                        Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private void updateIntro() {
        // Advances the intro animation one step at a time.
        switch (introStep) {
            case 0:
                loadLogoImages();
                advanceIntroStep();
                break;
            case 1:
                if (currentTime2 - lastKeyTime > 1000) {
                    advanceIntroStep();
                }
                break;
            case 2:
                correctCount += progressHeight;
                // The frame lines grow by progressHeight per step until they pass both the left
                // and the top margin. correctCount is then reset so step 3 can reuse it as a
                // region counter.
                if ((correctCount > scrollOffset2) && (correctCount > cursorX2)) {
                    advanceIntroStep();
                    correctCount = 0;
                }
                break;
            case 3:
                if ((currentTime2 - lastKeyTime) > 100) {
                    // correctCount moves from 0 to 7, one value per 100 ms, and each value selects
                    // one black region in drawIntro. The step ends 100 ms after the count reaches
                    // 8.
                    if (correctCount < 8) {
                        correctCount++;
                        lastKeyTime = currentTime2;
                    }
                }
                if ((correctCount >= 8) && ((currentTime2 - lastKeyTime) > 100)) {
                    advanceIntroStep();
                }
                break;
            case 4:
                if ((currentTime2 - lastKeyTime) > 100) {
                    advanceIntroStep();
                }
                break;
            case 5:
                if ((currentTime2 - lastKeyTime) > 100) {
                    advanceIntroStep();
                }
                break;
            case 6:
                if ((currentTime2 - lastKeyTime) > 100) {
                    advanceIntroStep();
                }
                break;
            case 7:
                // The intro hands over to state 1, which loads the menu. The logo images are
                // released after the switch.
                setState((byte) 1, System.currentTimeMillis());
                releaseImages();
                break;
        }
    }

    private void updateMenuLayout() {
        // backgroundImage is drawn only when commandCode is 2, so any other command releases it
        // here.
        if ((backgroundImage != null) && (commandCode != 2)) {
            backgroundImage = null;
        }

        barMax = 0;

        // When any of the three flags is set, at most one loader runs per call, picked in the
        // order initResources, loadResources2, loadMusic. When none is set, all three run.
        if (resourcesLoaded || hudDirty || active2) {
            if (!hudDirty) {
                barMax += 3;
                initResources();
            } else if (!resourcesLoaded) {
                barMax += 2;
                loadResources2();
            } else if (!active2) {
                barMax += 5;
                loadMusic();
            }
        } else {
            barMax += 10;
            initResources();
            loadResources2();
            loadMusic();
        }

        updateMenuX();
        updateLayout();
        // Unless confirmedQuit is set, every category is marked done.
        if (!confirmedQuit) {
            for (int i = 0; i < categoryDone.length; i++) {
                categoryDone[i] = true;
            }
        }
    }

    private void updateMenuX() {
        if (currentFont != null) {
            // Leaves a margin of frame 4's width plus 4 px on each side. For example, a 20 px
            // frame on a 176 px screen gives 176 - 48 = 128. This is skipped until currentFont
            // exists.
            listWidth = screenWidth - ((currentFont.frameWidth(4) + 4) << 1);
        }
    }

    private static void loadMenuBackground() {
        backgroundImage = ResourceStore.getInstance().loadImage("menubackground.png");
    }

}
