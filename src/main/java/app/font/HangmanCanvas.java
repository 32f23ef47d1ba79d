package app.font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    /**
     * Six entries, matching the six slots of wordLists, usedWords, categoryChosen and
     * categoryHasFlags. Adding a category means growing all of these together.
     */
    private static final String[] categoryFiles = {"hangman2cat1", "hangman2cat2", "hangman2cat3", "hangman2cat4", "hangman2cat5", "hangman2cat6"};
    /**
     * Parallel to languageNames: entry i is the title shown above the language list when language
     * i is highlighted, and i is the value kept in GameMIDlet.languageIndex. handleInput turns a
     * chosen row into index row - 1, and fillItems and updateLayout phases 0 and 4 fill rows 1 to
     * 5 from languageNames. Both arrays and GameMIDlet.languageSuffixes must therefore keep the
     * same order.
     */
    private static final String[] languageLabels = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    private static final String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};

    /**
     * UI strings from lang<suffix>.dat, one per line, upper-cased by loadTextLines. Code
     * throughout reads fixed positions such as labels[25] or labels[64], so the line order of
     * every language file is the contract, and a file with fewer lines makes those reads throw.
     * Menu code compares selectedItem against these entries with equals, so two identical lines
     * would make their menu actions indistinguishable.
     */
    private static String labels[];
    /**
     * Category names from categories<suffix>.dat. Index i names the words in
     * langCat<i+1><suffix>.dat. updateLayout phase 8 lists the first six, and the play screens
     * draw categories[categoryIndex] in front of the hint.
     */
    private static String categories[];
    /**
     * One array per category, filled lazily by loadWordList and dropped for all categories when
     * the language changes. Lines that begin with '#' are hints: findHint walks back from a word
     * to the nearest such line, and buildFlagGrid flags them so selectRandomWord never picks them
     * as answers.
     */
    private static String[][] wordLists = new String[6][];
    /**
     * Loaded once by initResources from standardfont.nfont and smallfont.nfont. Text drawing
     * throughout uses them without null checks, so no screen that draws text may be painted before
     * the first initResources call.
     */
    public static  BitmapFont font;
    public static  BitmapFont smallFont;
    /**
     * ticks supplies the soft-key glyphs (frames 4, 5, 6 and 3 for the select, back, no and fire
     * keys), the menu scroll arrows (frame 7 above the list, frame 3 below it), and the sequences
     * 0 and 3 that the play screen animates with drawAt.
     */
    private static AnimatedSprite ticks;
    /**
     * Frame 1 is tiled across the top banner and frame 3 across the bottom bar. initResources
     * takes their heights as bannerHeight and bottomBarHeight, which nearly every layout position
     * is measured from.
     */
    private static AnimatedSprite banners;
    /**
     * Loaded by loadMenuResources. The height of its animation 0 becomes titleHeight, the top band
     * that every menu layout in updateLayout measures down from.
     */
    public static AnimatedSprite menuLogo;

    /**
     * menuBackground is held only while phase is 2: setPhase and updateMenuLayout drop it for any
     * later phase, and setPhase loads it again when phase 2 is re-entered. optionsBackground is
     * tiled across the width by drawBackground when tiledBackground is set.
     */
    private static Image menuBackground;
    private static Image optionsBackground;
    /**
     * Load-once flags for initResources, loadMenuResources and loadMusic. Each loader sets its
     * flag as its last step, so an exception part-way leaves the flag clear and the next call
     * starts over. updateMenuLayout reads all three to size the loading bar.
     */
    private boolean baseResourcesLoaded;
    private boolean menuResourcesLoaded;
    private boolean musicLoaded;
    public static final int screenWidth = GameConfig.screenWidth;
    public static final int screenHeight = GameConfig.screenHeight;
    /**
     * Screen height in thousandths of a 208-pixel reference: a 208 px screen gives 1000, and a 320
     * px screen gives 320000 / 208 = 1538. SCROLL_STEP scales a 10 px text scroll by the same
     * ratio, so it is 10 at 208 px and 15 at 320 px.
     */
    public static final int unitHeight = screenHeight * 1000 / 208;
    public static final int SCROLL_STEP = 10 * unitHeight / 1000;
    /**
     * Pixel offset into the wrapped text of phases 14, 16 and 17. updateLayout resets it to 0 when
     * those phases are entered, and handleInput keeps it between 0 and (textLines.length -
     * visibleLineCount) line pitches.
     */
    private int scrollOffset;
    /**
     * Condition of the gameLoop while loop. While it is false, paint and updateFrame return at
     * once. Quitting, or opening the platform URL from the main menu, clears it together with
     * midlet.running, so the loop ends after its current pass.
     */
    private boolean loopRunning;
    /**
     * steppedMillis totals the fixed steps taken so far. unspentMillis carries real time not yet
     * spent in 60 ms steps. lastPlayTick is the wall-clock mark from which gameLoop adds to
     * elapsedTime during the guess phases.
     */
    private long steppedMillis;
    private long lastPlayTick;
    private long unspentMillis;
    private long lastTick2;
    /**
     * Wall-clock time of the previous elapsedFrameMillis call. The intro steps are timed against
     * it through introStepTime, so intro delays follow real time rather than currentTime.
     */
    private long lastFrameTime;
    /**
     * Game clock in milliseconds, advanced by exactly 60 per fixed step in updateFrame. Because
     * elapsedFrameMillis caps each pass at 180 ms, timers measured against this clock (phaseStart,
     * lastMoveTime, slideStart) advance by at most three steps per loop pass, however much real
     * time went by.
     */
    public long currentTime;
    private GameMIDlet midlet;
    /**
     * Screen family read by updateFrame, handleInput, paint and handleKey: 0 intro, 1 first
     * resource load, 2 menus, 3 game loading, 4 play, 5 in-game menu. It is static, so every
     * instance shares it, and it is assigned only in setState.
     */
    public static byte screenState = 0;
    /**
     * Sub-state within screenState. Menu phases are 0 to 18 plus 47 for the in-game menu, and play
     * phases are 20 to 46. The two ranges do not overlap, and drawSelectKey, drawFloor,
     * layoutSpeech and drawBorders rely on that, because they test phase without looking at
     * screenState.
     */
    public static byte phase;
    /**
     * currentTime of the last accepted list move or text scroll. The movement helpers accept at
     * most one move per 300 ms, which turns a held key into a steady repeat. setState also writes
     * this field.
     */
    public long lastMoveTime;
    public long phaseStart;
    /**
     * Phase for which updateLayout last built menuItems. Starting at -1 makes the first call
     * build. After that, updateLayout returns at once while phase is unchanged, so only a phase
     * change rebuilds the menu.
     */
    private byte layoutPhase = -1;
    /**
     * Menu content: slot 0 holds the title when hasTitle is set, slots 1 onwards hold the items,
     * and "" marks an unused slot. clearMenuItems has to run before anything reads the array,
     * because countItems and the equals calls assume no slot is null. The 21 slots cap a menu at
     * 20 items.
     */
    private String[] menuItems = new String[21];
    /**
     * Number of menuItems slots in use, title included: visibleItemCount + 1 with a title,
     * visibleItemCount without one. It is taken before visibleItemCount is trimmed for scrolling.
     * It bounds the language loop in handleInput, and in phase 8 index itemKeyCount - 1 is drawn
     * as the centred start row.
     */
    private int itemKeyCount;
    /**
     * Rows the menu window shows at once. updateLayout starts it at the item count and lowers it
     * one row at a time until the list fits viewHeight, setting scrollable when it had to trim.
     */
    private int visibleItemCount;
    /**
     * Text of the highlighted item. It always refers to an element of menuItems, and menuItems is
     * filled with the very String objects held in labels and languageNames. That is why some
     * callers can compare it with == against those entries. Filling menuItems with newly built
     * strings would break those reference tests.
     */
    private String selectedItem;
    /**
     * menuItems index of the highlighted row. It is 1-based because slot 0 is the title, and it is
     * -1 while updateLayout is rebuilding the list.
     */
    private int selectedRow = 0;
    private int step = 1;
    private boolean tiledBackground;
    private boolean fadeDone;
    private boolean showSelectKey;
    private boolean showBackKey;
    private boolean showNoKey;
    private boolean hasOverlay;
    private boolean showSoftKeys;
    private boolean cancelled;
    private boolean hasTitle;
    public boolean redrawMenu;
    /**
     * Frame counter of the loading bar. paint advances it in screenStates 1 and 3, and updateFrame
     * resets it to 0 while in state 2.
     */
    private byte loadingFrame = 0;
    /**
     * First menuItems index drawn by paintMenuItems. moveSelectionUp, moveSelectionDown and
     * updateFirstItem move it so that selectedRow stays between firstItem and firstItem +
     * visibleItemCount - 1.
     */
    private int firstItem = 1;
    public boolean showDebugLog = false;
    public String debugText = "";
    /**
     * keyDown, keysPressed and pendingPresses share one 20-slot index space per key.
     */
    public static boolean[] keyDown = new boolean[20];
    /**
     * Presses seen during the current fixed step, rebuilt from pendingPresses by updateKeyCounts
     * at the start of each step. handleInput reads it for one-shot actions, so a press acts in one
     * step only, even when several presses arrived.
     */
    public static byte[] keysPressed = new byte[20];
    /**
     * Filled by handleKey on the event thread and drained by updateKeyCounts on the game thread.
     * Both methods are static synchronized on the class, so the two threads never update it at the
     * same time.
     */
    public static byte[] pendingPresses = new byte[20];
    /**
     * Text typed by multi-tap in handleKey. Before play, prepareGame sets maxInputLength to 1, so
     * each new key replaces the single character; phase 29 copies it into enteredLetter whenever a
     * digit key is pressed.
     */
    public static final StringBuffer inputBuffer = new StringBuffer();
    public static int maxInputLength = 8;
    /**
     * Turns multi-tap handling on in handleKey; prepareGame sets it before play starts. While it
     * is false, digit keys only update keyDown and pendingPresses.
     */
    public static boolean textEntry = false;
    /**
     * Set once charTable has been chosen for the current language. Clearing it, as a language
     * change or editText does, makes prepareGame or updatePlay choose again.
     */
    public static boolean charTableReady = false;
    
    /**
     * Multi-tap table in use, indexed by digit 0 to 9; handleKey cycles through the row of the
     * pressed digit. An empty row makes that digit type nothing.
     */
    public static char[][] charTable;
    // Multi-tap key tables, indexed by key number
    public static char[][] multiTapTable = new char[][] {
        { 48 },
        { 49 },
        { 65, 66, 67, 50 },
        { 68, 69, 70, 51 },
        { 71, 72, 73, 52 },
        { 74, 75, 76, 53 },
        { 77, 78, 79, 54 },
        { 80, 81, 82, 83, 55 },
        { 84, 85, 86, 56 },
        { 87, 88, 89, 90, 57 },
        new char[0],
        new char[0],
    };
    /**
     * Differs from multiTapTableBasic only in row 6, which has four entries. prepareGame and
     * updatePlay choose it for language index 4.
     */
    public static char[][] multiTapTableSpanish = new char[][] {
        new char[0],
        new char[0],
        { 65, 66, 67 },
        { 68, 69, 70 },
        { 71, 72, 73 },
        { 74, 75, 76 },
        { 77, 78, 209, 79 },
        { 80, 81, 82, 83 },
        { 84, 85, 86 },
        { 87, 88, 89, 90 },
        new char[0],
        new char[0],
    };
    /**
     * Differs from multiTapTableBasic only in row 7, which has five entries. It is chosen for
     * language index 2.
     */
    public static char[][] multiTapTableGerman = new char[][] {
        new char[0],
        new char[0],
        { 65, 66, 67 },
        { 68, 69, 70 },
        { 71, 72, 73 },
        { 74, 75, 76 },
        { 77, 78, 79 },
        { 80, 81, 82, 83, 223 },
        { 84, 85, 86 },
        { 87, 88, 89, 90 },
        new char[0],
        new char[0],
    };
    /**
     * Used for language indices 0, 1 and 3. Rows 0 and 1 are empty, so keys 0 and 1 type nothing
     * during play.
     */
    public static char[][] multiTapTableBasic = new char[][] {
        new char[0],
        new char[0],
        { 65, 66, 67 },
        { 68, 69, 70 },
        { 71, 72, 73 },
        { 74, 75, 76 },
        { 77, 78, 79 },
        { 80, 81, 82, 83 },
        { 84, 85, 86 },
        { 87, 88, 89, 90 },
        new char[0],
        new char[0],
    };
    
    /**
     * Multi-tap state: the time and raw key code of the last character added, and the position
     * reached in that key's row. handleKey compares each new press with these to decide between
     * cycling the last character and starting a new one.
     */
    public static long lastTapTime;
    public static int charCycleIndex;
    public static int lastTapKey;
    /**
     * Growth of the intro frame lines per step. Integer steps run left to right, so a 176 px
     * screen gives 528 / 100 = 5, then 5 * 60 = 300, then 300 / 80 = 3 pixels per step.
     */
    public static final int introLineStep = screenWidth * 3 / 100 * 60 / 80;
    /**
     * Logo and icon placement, worked out by loadLogoImages so both images are centred. The icon
     * offset of 63 is half of the 127-pixel width that drawIntro assumes for the icon box.
     */
    public static int logoX;
    public static int logoY;
    public static int logoWidth;
    public static int logoHeight;
    /**
     * Shared by intro steps 2 and 3. In step 2 it is how far the frame lines have grown, and in
     * step 3 it is the index of the region being blacked out; updateIntro resets it to 0 between
     * the two steps.
     */
    public static int introCounter;
    /**
     * Wall-clock time at which the current intro step began, taken from lastFrameTime by
     * advanceIntroStep.
     */
    public static long introStepTime;
    public static int introStep = 0;
    public static int iconX;
    public static int iconY;
    public static int iconHeight;
    public static Image logoImage;
    public static Image iconImage;
    

    /**
     * Loading bar geometry. On a 176 px wide screen centerX is 88, so the outline spans x 44 to
     * 132 with barX = (176 - 88) >> 1 = 44, and the fill starts at x 46 with room for 84 px.
     */
    private static final int barY = screenHeight - 15;
    private static final int centerX = screenWidth >> 1;
    private static final int barX = (screenWidth - centerX) >> 1;
    private static final int barFillX = barX + 2;
    private static final int barFillY = barY + 2;
    private static final int barFillMaxWidth = centerX - 4;

    private static byte pendingCode = 0;
    public int contentY;
    public int boardCol;
    public int contentHeight;
    public int cursorCol;
    public int listHeight;
    public int listWidth;
    
    private int sequenceIndex;
    /**
     * Line ranges of menuItems[1] wrapped to columnWidth, set by updateLayout for phases 14, 16
     * and 17. Its length bounds scrollOffset in handleInput and sizes the scrolled text in
     * drawMenu.
     */
    private short[][] textLines; 
    private int drawY = 0;
    private BitmapFont activeFont;
    /**
     * Score list geometry for phase 11. Each row is 35 px tall with an 8 px gap, so rows sit 43 px
     * apart and scoreListHeight is rows * 35 + (rows - 1) * 8. rowOffset is the scroll distance,
     * firstRow and lastRow are the 1-based rows painted, and firstRowY is where the first painted
     * row starts.
     */
    private int scoreListHeight;
    private int rowOffset = 0;
    private boolean scrollable;
    private int listRowCount;
    private int pageSize;
    private int firstRow;
    private int lastRow;
    private int firstRowY;

    /**
     * Answer rows are wrapped to contentWidth at 14 px per letter. boxX centres that width and is
     * 1 on any screen, because screenWidth - contentWidth is always 2. boxWidth is the x that
     * backKeyX, fireKeyX and clearKeyX are taken from.
     */
    private static final int contentWidth = screenWidth - 2;
    private static final int boxWidth = screenWidth - 8;
    private static final int boxX = (screenWidth - contentWidth) >> 1;
    /**
     * Play-screen sprites and the background image, loaded by loadGameResources. letterBoxes
     * supplies the letter cells (frames 5 and 7) and the reveal and tally animations.
     */
    private static AnimatedSprite gameBackgroundSprite;
    private static AnimatedSprite manSprite;
    private static AnimatedSprite girlSprite;
    private static AnimatedSprite letterBoxes;
    private static AnimatedSprite stickman;
    private static Image gameBackground;
    /**
     * Cell where the typed letter is shown during play. It is fixed from the girl sprite's
     * starting position in loadGameResources and does not follow girlX as the sprite slides.
     */
    private static int nameLabelX;
    private static int nameLabelY;

    /**
     * Set once the key indices in cheatKeys have been pressed in order on the main menu (phase 3).
     * The indices follow handleKey's numbering, in which numeric keys 0 to 9 become 7 to 16, so
     * the sequence is keys 1, 9, 8, 0. While it is set, key 1 on the main menu toggles a debug
     * overlay and the guess screen accepts # and * to reveal the answer.
     */
    public static boolean cheated = false;
    public static int[] cheatKeys = {8, 16, 15, 7};
    
    public int posX = 0;
    /**
     * Stats panel geometry worked out in prepareGame and read only by drawScoreBoard.
     */
    private int statsBoxHeight;
    private int statsBoxWidth;
    private int letterHeight;
    
    private int statsBoxY;
    private int titleBoxY;
    private int statsBoxX;
    private int titleBoxWidth;
    private int titleBoxHeight;
    private boolean hasItems = false;
    private boolean roundOver = false;
    private boolean roundWon = false;
    private boolean letterPicked;
    /**
     * One entry per answer character: the x and y of its cell, and a flag that is 1 when the
     * character is shown. Spaces, apostrophes, hyphens and the characters between wrapped rows
     * start at 1, so the word counts as solved once no flag is 0.
     */
    private int[][] letterPositions;
    private boolean hitsReady;
    /**
     * 1 for each position uncovered by the latest guess. processGuess clears it before judging,
     * and phase 31 paint animates only those cells.
     */
    private int[] letterHits;
    /**
     * Wrapped rows of the current word from BitmapFont.wrapLinesByWidth. Each row holds the first
     * and last character index, both inclusive, and the row's pixel width.
     */
    private short[][] wordRows;
    /**
     * Per category: slot 1 + i flags line i of wordLists as used or unusable, and slot 0 is true
     * when every line is flagged. Each array is sized 1 + number of lines when it is first needed,
     * and it stays null for categories never loaded.
     */
    private boolean[][] usedWords = new boolean[6][];
    /**
     * Categories allowed for play. The phase 8 checkboxes toggle them. Except when continuing,
     * updateMenuLayout and prepareGame (in mode 2) set all six, and pickCategory only accepts a
     * category that is set here.
     */
    private boolean[] categoryChosen = new boolean[6];
    /**
     * Read from the mode 2 save. Entry i tells whether category i had flags when the game was
     * saved, and so whether loadCategoryState should read its record.
     */
    private boolean[] categoryHasFlags = new boolean[6];
    private String hintText;
    /**
     * Starts empty so the first selectRandomWord can compare it with candidates. After that it
     * holds the current word with accents stripped, and processGuess matches guesses against it.
     */
    private String answer = "";
    /**
     * Characters of the answer that must be guessed, meaning all but spaces, apostrophes and
     * hyphens. It drives the length bonus in scoreRound and the choice between phases 45 and 46.
     */
    private int letterCount;
    private String enteredLetter = "";
    private static boolean settingsLoaded = false;
    private static boolean scoresLoaded = false;
    /**
     * Both start at -1 and must be set by initGame or loadSavedGame before drawLetter, findHint or
     * the hint line are used.
     */
    private int categoryIndex = -1;
    private int wordIndex = -1;

    /**
     * 1 is the timed mode: the clock counts down from timeoutMs, and the best word count is kept
     * in record "hangman2contra". 2 saves progress in "hangman2comp", can be continued, and earns
     * extra misses after solved words.
     */
    public byte gameMode = 0;
    /**
     * One slot per allowed miss, filled in order. 'a' marks an empty slot, so roundContinues and
     * processGuess treat a last slot other than 'a' as the miss limit being reached.
     */
    private char[] wrongLetters;
    
    /**
     * Misses allowed for the current word. It is 6 for a new game; the mode 2 bonus recomputes it
     * as remaining misses plus bonusMisses, capped so no more than six remain.
     */
    private int maxMisses = 6;
    private boolean gameOver = false;
    private boolean gameWon = false;
    private int missCount = 0;
    /**
     * score is the running total saved and sent online. roundScore, missBonus, lengthBonus and
     * wordsBonus hold the intermediate values of the latest scoreRound or finishRound.
     */
    private int score;
    private int roundScore;
    private int missBonus;
    private int wordsBonus;
    private int lengthBonus;
    
    /**
     * Words solved in this game, and how many of them had no wrong guess. Both are saved, sent to
     * the server and shown on the scoreboard.
     */
    private int wordsSolved = 0;
    private byte perfectWords = 0;
    private boolean sliding = false;
    /**
     * State of the tally animations in phases 42 and 43: tallyRow is the row being animated,
     * lastSlot is the highest wrong-letter slot still drawn, and bonusMisses is the number of
     * extra rows to award.
     */
    private int tallyRow;
    private int lastSlot;
    private int bonusMisses;
    /**
     * Wall-clock milliseconds spent in the guess phases, added by gameLoop. updatePlay turns it
     * into shownTime each step.
     */
    private long elapsedTime;
    private boolean lastPageCentered = false;
    /**
     * Time budget of mode 1. A miss takes 10000 ms from it, a correct letter adds 2000, and a
     * solved word adds another 20000, so the displayed countdown moves with each guess.
     */
    private long timeoutMs = 300000L;
    /**
     * Value shown on the clock: time left in mode 1, time used in other modes. It goes negative
     * once mode 1 runs out, and phases 29, 32 and 33 test that to end the game.
     */
    private long shownTime;
    /**
     * Copy of elapsedTime made by updatePlay. It is passed to NetRequest.recordStats when a game
     * ends or is abandoned.
     */
    private long playTime = 0;
    /**
     * How far gameBackground is wider than the screen. Phase 21 scrolls the image from
     * -backgroundScroll to 0.
     */
    private static int backgroundScroll;
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private boolean softLeftPressed;
    private boolean softRightPressed;
    private boolean anyPressed;
    public boolean redrawAll;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;
    private boolean softLeftHeld;
    private boolean softRightHeld;
    private boolean anyHeld;
    /**
     * Time into the slot reveal animation of phases 27 and 46, counted from the 666 ms or 1332 ms
     * mark rather than from phaseStart, so each third of the phase starts its animation at 0.
     */
    private long slotAnimationTime;
    private boolean cellVisible;
    private int backKeyX;
    private int noLabelX;
    private int fireKeyX;
    
    private int labelY;
    private int bottomY;
    private int keyLabelY;
    private int fireKeyY;
    
    /**
     * Girl sprite geometry. girlX is moved by updatePlay, sliding between screenWidth (off screen)
     * and screenWidth - girlWidth (fully shown).
     */
    private int girlX;
    private int girlY;
    private int girlWidth;
    private int girlHeight;
    private int stickmanX;
    
    private int stickmanY;
    /**
     * Clock placement from initResources. The clock icon is drawn at x 34, so clockX = 34 + icon
     * width + 6 puts the digits 6 px to the right of it, one font line centred on the icon.
     */
    private int clockX;
    private int clockIconY;
    private int clockY;
    public  int titleHeight;
    public  int clearKeyX;
    public  int arrowX;
    public  int bubbleX;
    public  int bubbleY;
    public  int bonus;
    public  int stage;
    /**
     * -1 until initResources reads the bottom banner frame height. Layouts computed before that
     * would be off by the missing bar.
     */
    private int bottomBarHeight = -1;
    private int bannerHeight = 0;
    private int textStartY = 0;
    private int speechTextY;
    private int bubbleWidth;
    private int bubbleHeight;
    private int bubbleMaxWidth;
    private int availableHeight;
    
    /**
     * 1-based row of the player in the received score list, highlighted by paintHighScores.
     * readProfiles moves it to the last row when the player's position lies beyond the rows
     * received.
     */
    public static int playerRow = 0;
    private static int frameCounter = 0;
    private static boolean isTutorial;
    public String messageText = "";
    public short[][] speechLines;
    public boolean background2;
    public boolean overlayShown;
    public long timerStart;
    public int boardOriginX;
    public int boardOriginY;
    public int boardExtent;
    public int viewHeight = screenHeight;
    public int viewOffsetY = 0;
    public int scrollX = 0;
    public int scrollY = 0;
    public int scrollLimit = 0;
    /**
     * Stored as a byte, so GameConfig.screenWidth must be below 1280 for this to stay positive. It must also
     * be at least 10, or the next line divides by zero. At width 176 this is 17.
     */
    private static final byte unitSize = (byte) (GameConfig.screenWidth / 10);
    /**
     * Number of unitSize steps that fit in the screen height: a 208 px high, 176 px wide screen
     * gives 208 / 17 = 12.
     */
    private static final byte unitOffset = (byte) (GameConfig.screenHeight / unitSize);
    
    public MessageBox messageBox;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int titleX;
    private static int titleY;
    private static int footerX;
    private static int footerHeight;
    private static int titleBoxX;
    /**
     * Sound setting chosen in phases 1 and 6. updateMusic stops all sound whenever it is false,
     * and every startMusic call in setPhase is guarded by it.
     */
    public static boolean soundOn;
    private static int lastIndex = -1;
    /**
     * Rough play time of the current tune, grown by 60 for each updateMusic call. Past 32000 in
     * the menu, or past 7000 during mode 1 play, the tune is allowed to start again.
     */
    private static long tunePlayTime;

    /**
     * Strings for the online and shop features, loaded only when GameMIDlet.onlineScoresEnabled or
     * shopEnabled is set. Dialogs and the phase 11 title read fixed positions in it.
     */
    private static String[] extraLabels;
    
    /**
     * Rows received from the server by readProfiles and painted in phase 11. updateLayout sizes
     * the list from its length.
     */
    public static AnimatorInfo[] scoreRows;
    public static int scoreRowCount;
    // Key material placeholder
    public static int[] cipherKey = {0, 0, 0, 0};

    private int visibleLineCount;
    private boolean bestResultLoaded = false;
    private boolean savedGameLoaded = false;
    private boolean continuing = false;
    private boolean wordSolved;
    /**
     * configureStage sets it true, then back to false for phases 31 to 41 and 43; every other play
     * phase keeps it true. While it is false, handleKey adds no multi-tap text in screenState 4,
     * so letters cannot be typed during feedback animations.
     */
    private static boolean inputArmed = false;
    /**
     * Set when a mode 2 word is solved (phase 31 update). The next setPhase(46), the phase 39 to
     * 45 select handler, or initGame then grants bonus misses and clears it, so the bonus is given
     * once.
     */
    private boolean bonusDue = false;
    /**
     * Per-item repaint requests for the play screen. Each is set when its part changes and cleared
     * once paint has drawn it.
     */
    private boolean bordersDirty;
    private boolean entryDirty;
    private boolean bubbleDirty;
    /**
     * Paging of the speech bubble: layoutSpeech sets pageCount and starts at page 1, and select
     * presses in phases 23 and 24 advance currentPage. -1 means no bubble has been laid out yet.
     */
    private int currentPage = -1;
    private int pageCount = 0;
    /**
     * currentTime at which the speech text slide began. Phases 23 and 24 time the slide from here
     * so that each page turn restarts it.
     */
    public long slideStart;
    /**
     * Guards finishRound so the end-of-game bonus is applied once per game. prepareGame clears it,
     * and so does setPhase(39).
     */
    private boolean roundFinished = false;
    private boolean rowTimerStarted = false;
    /**
     * Handles returned by SoundManager.load in loadMusic and passed back to play. currentSound
     * remembers the last one started, -1 for none.
     */
    private static int errorLetterSound;
    private static int guessedSound;
    private static int guessedLetterSound;
    private static int introSound;
    private static int monitorLoadSound;
    private static int gameOverSound;
    private static int repeatedSound;
    private int barWidth;
    /**
     * Number of frames the loading bar spans. It is a byte, so the sums built in updateFrame,
     * updateMenuLayout and prepareGame must stay below 128.
     */
    private static byte barMax = 0;
    /**
     * Set by phase 31 paint once the last hit cell has finished animating and its letter is drawn.
     * updatePlay waits for it before leaving phase 31, so the update thread follows what paint has
     * actually shown.
     */
    private boolean hitShown = false;
    private long rowStartTime;
    /**
     * Dirty flags for parts of the play screen, set by configureStage on entering a phase and
     * cleared by paint once the part is drawn.
     */
    private boolean topBannerDirty;
    private boolean softKeysDirty;
    private boolean sceneDirty;
    private boolean wrongColumnDirty;
    private boolean clockDirty;
    private boolean hitsDirty;
    private boolean missDirty;
    private boolean wordDirty;
    private boolean slotsVisible;
    private boolean speechLaidOut;
    private boolean gameOverTextDirty;
    /**
     * x of the background image in phase 21 and the phases after it. updatePlay interpolates it
     * from -backgroundScroll to 0.
     */
    private int backgroundScrollX;
    private int manX;
    private int manY;
    private int manWidth;
    private int manHeight;
    /**
     * Horizontal shift of the wrong-letter column and its divider. Phase 27 slides it from -26 to
     * 0, and configureStage puts it back to 0 for phase 29.
     */
    private int columnOffset = 0;
    /**
     * Gate for every key event in handleKey. updateLayout and configureStage set it when a screen
     * is ready, and loading states, game over entry and processGuess clear it so presses during
     * transitions are dropped.
     */
    private static boolean acceptKeys = false;
    private boolean showFireKey;
    private boolean showBars;
    private boolean showBackground;
    public int contentX;
    public int itemWidth;
    public int columnWidth;
    private int itemY = 0;
    /**
     * Set by updateLayout. drawMenu draws nothing until a menu layout has been built.
     */
    public boolean inMenuScreen;
    public int upArrowY;
    public int downArrowY;
    /**
     * Whether the last mode 2 save was marked as continuable. saveState recomputes it on every
     * write.
     */
    private boolean canResume;
    private boolean gameResourcesLoaded;
    private int linesPerPage = 0;
    /**
     * While set, phases 27 and 46 flip slotsVisible every second update. It is cleared at the 666
     * ms mark.
     */
    private static boolean slotsBlinking;
    public String speechText = "";
    private static int menuSound;
    private static int hurrySound;
    /**
     * Last sound started, compared by updateMusic to avoid restarting a tune that is already
     * playing. -1 lets the next check start one.
     */
    private static int currentSound = -1;
    /**
     * Written as the last int of the payload built in openPlatformUrl, after the order bytes.
     */
    private static final int PACK_ORDER_PLATFORM_PREFIX = 1001;

    public HangmanCanvas(GameMIDlet midlet) {
        // Switches to full-screen mode before anything else runs. The layout constants come from
        // GameConfig.screenWidth and GameConfig.screenHeight rather than getWidth and getHeight, so they do not follow
        // a size change caused by this call.
        this.setFullScreen(true);
        // The MIDlet reference is needed later for platformRequest and to clear midlet.running
        // when the game quits.
        this.midlet=midlet;

    }

    /**
     * @param flag true para modo full screen
     */
    private void setFullScreen(boolean flag) {
            super.setFullScreenMode(flag);
    }



    /**
     * Key indices: 0/9 move up, 1/15 move down, 4/5/12 select, 6 goes back.
     */
    private void handleInput() {

        // Input is read from two arrays: keysPressed counts presses waiting to be handled, and
        // keyDown holds keys that are still down. Menu movement reads keyDown, so holding a key
        // keeps moving the selection. Select and back read keysPressed, so each press acts
        // once.
        switch( screenState ) {
            case 2:

                switch( phase ) {

                    case 0:
                    case 4:

                        // Select on the language list. Rows 1 to 5 hold languageNames in order, so
                        // the row whose element is selectedItem (compared by reference) gives
                        // language index tot - 1. For example, "DEUTSCH" at row 3 loads language
                        // 2. Choosing the language already active skips the reload.
                        if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                ( keysPressed[ 12 ] > 0 ) ) {

                            {
                                for( int tot = 1; tot < itemKeyCount; tot++ ) {

                                    if( selectedItem == menuItems[ tot ] ) {

                                        if( GameMIDlet.languageIndex != tot - 1 ) {
                                            loadLanguage( tot - 1 );
                                            for( int i = 0; i < wordLists.length; i++ )
                                                wordLists[ i ] = null; // reset lazy-loaded words on language change
                                            // Clearing charTableReady makes the next prepareGame
                                            // or updatePlay choose the multi-tap table for the new
                                            // language.
                                            charTableReady = false;
                                        }

                                        break;
                                    }
                                }

                                // Phase 0 is the first-run language choice and goes on to the
                                // sound prompt. Phase 4 is reached from the options menu and
                                // returns there.
                                if( phase == 0 )
                                    setPhase( ( byte ) 1, currentTime );

                                else   
                                	setPhase( ( byte ) 5, currentTime );

                            }
                        }

                        else {
                            if( keyDown[ 1 ] || keyDown[ 15 ] )
                                moveSelectionDown();
                            else if( keyDown[ 0 ] || keyDown[ 9 ] )
                                moveSelectionUp();
                            else if( ( keysPressed[ 6 ] > 0 ) && phase==4)
                            	setPhase( ( byte ) 5, currentTime );
                        }
                        break;

                    // Sound prompt: select turns sound on and back turns it off, and both go on to
                    // the splash phase 2.
                    case 1:
                        if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {

                            // soundOn is set before updateMusic runs, and the return skips the
                            // rest of the frame.
                            soundOn = true;
                            updateMusic();

                           setPhase( ( byte ) 2, currentTime );
                            return;
                        } else if( keysPressed[ 6 ] > 0 ) {
                            soundOn = false;
                            setPhase( ( byte ) 2, currentTime );


                        }

                        break;

                    // Splash: select skips to the main menu. Without a press, checkTimeout moves
                    // on after 5000 ms.
                    case 2:

                        if   (keysPressed[ 5 ] > 0|| keysPressed[ 4 ] > 0 || keysPressed[ 12 ] > 0 )  {
                        	 setPhase( ( byte ) 3, currentTime );
                        }
                    
                       
                        break;

                    case 3:
                        
                        // The cheat sequence is checked only until it has been completed. After
                        // that, sequenceIndex stays at cheatKeys.length and is never used to
                        // index the array again.
                        if ( !cheated)
                        {
                        	// When several keys are pressed in one step, the highest index wins,
                        	// because the scan keeps the last match.
                        	int pressedKey = -1;
                            for( int i = 0; i < 20; i++ ) {
                            	            	 
                                if( keysPressed[i] > 0 ) {    pressedKey = i; }
                            }
                                
                            if (pressedKey != -1)
                            {
                                // A key that does not match the next expected index starts the
                                // sequence over, so arrow presses made while typing it also reset
                                // it.
                                if( cheatKeys[ sequenceIndex ] == pressedKey ) {
                                    sequenceIndex++;
                                    if( sequenceIndex == cheatKeys.length ) {
                                    	redrawAll = true;
                                    	redrawMenu = true;                                     
                                        cheated  = true; 
                                        
                                    }
                                } else
                                    sequenceIndex = 0;
                            }
                        }

                        if( cheated ) {

                            // Debug view switches: key index 8 toggles the overlay, and 14 and 16
                            // switch its text between NetRequest.debugLog and
                            // NetRequest.debugTrace.
                            if( keysPressed[ 8 ] > 0 ) {
                                showDebugLog = !showDebugLog;
                            	debugText = NetRequest.debugLog.toString();
                            	redrawMenu = true;
                            }

                          
                            if( keysPressed[ 14 ] > 0 ) { 
                            	
                            	debugText = NetRequest.debugLog.toString();
                            	
                            }
                 

                            if( keysPressed[ 16 ] > 0  ) {
                            	debugText = NetRequest.debugTrace.toString();
                            }
                        }

                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();


                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                               keysPressed[ 12 ] > 0 ) {

                            // Main menu actions by label slot: 6 opens the mode choice (7), 8 the
                            // online menu (13), 9 the platform dialog, 7 the options (5), 14 the
                            // sound choice (6), 13 the language list (4), 12 quits, 11 the text
                            // screen 14, and 10 the menu of phase 15.
                            if( selectedItem.equals( labels[ 6 ] ) ) {
                            setPhase( ( byte ) 7, currentTime );
                            } else if( selectedItem.equals( labels[ 8 ] ) ) {
                                setPhase( ( byte ) 13, currentTime );

                            } else if( selectedItem.equals( labels[ 9 ] ) ) {
                                 {
			                       	int sh;
									// MessageBox.show blocks until the user answers. A result of 1
									// opens the platform URL and stops the game loop; any other
									// answer, or a failure, falls through to re-enter phase 3.
									if ((sh=(MessageBox.show( extraLabels[16], "", 1, this, smallFont )) ) ==1)
			                    		           
			                   			{  
			                   				try {
			                   					openPlatformUrl();
			                   					
			                   				loopRunning = false;
			                   				midlet.running = false;
			                   				return;
			                   					
			                   				} catch (Exception mgl) {
			                   					// stay in the menu
			                   				}
			                   			}  
                                 }
		                       	// Re-entering phase 3 while already in it only sets redrawMenu,
		                       	// which repaints the menu after the dialog.
		                       	setPhase( ( byte ) 3, currentTime );
                        		
                         return;
                           
                            } else if( selectedItem.equals( labels[ 7 ] ) ) {
                            setPhase( ( byte ) 5, currentTime );
                            } else if( selectedItem.equals( labels[ 14 ] ) ) {
                            setPhase( ( byte ) 6, currentTime );
                            } else if( selectedItem.equals( labels[ 13 ] ) ) {
                            setPhase( ( byte ) 4, currentTime );
                            } else if( selectedItem.equals( labels[ 12 ] ) ) {
                            	// Quitting clears both run flags. The break leaves only the phase
                            	// switch, and the game loop stops after the current pass.
                            	loopRunning = false;
                            	midlet.running = false;
                                // This break leaves only the phase switch, and the outer
                                // break follows.
                                break;
                            } else if( selectedItem.equals( labels[ 11 ] ) ) {
                            setPhase( ( byte ) 14, currentTime );
                            } else if( selectedItem.equals( labels[ 10 ] ) ) {
                                setPhase( ( byte ) 15, currentTime );
                           
                                
                            }
                            
                        }

                        break;

                    case 5:
                        // Options menu: items 14 and 13 open the sound choice and the language
                        // list, and back returns to the main menu.
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                            
                            
                            
                            if( selectedItem.equals( labels[ 14 ] ) ) {
                            	setPhase( ( byte ) 6, currentTime ); 
                            } else if( selectedItem.equals( labels[ 13 ] ) ) {
                            setPhase( ( byte ) 4, currentTime );
                        

                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 6:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                        	 // soundOn is true only when the selected item is labels[0].
                        	 soundOn = (selectedItem == labels[ 0 ]);
                        	    updateMusic();
                        	    setPhase( ( byte ) 5, currentTime );
                        } else if( keysPressed[ 6 ] > 0 && phase == 6 ) {
                            setPhase( ( byte ) 5, currentTime );
                        }
                        break;

                    case 7:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                            // Both modes start the counters from zero here. labels[16] selects
                            // mode 2, which may resume a saved game; labels[15] selects mode 1,
                            // which always starts fresh through the category choice of phase 8.
                            elapsedTime = 0;
                            wordsSolved = 0;
                            if( selectedItem.equals( labels[ 16 ] ) ) {
                                gameMode = 2;
                                loadSavedGame();
                                // While continuing is set, mode 2 goes through screen 9 first.
                                // Screen 18 clears the flag.
                                if (continuing) {
                                    setPhase( ( byte ) 9, currentTime );
                                } else {
                                	// Starting without the screen 9 detour records stats with 0L,
                                	// while screen 18 passes playTime.
                                	NetRequest.recordStats( 0L, 0, 1, 0 );
                            		perfectWords = 0;
                            		wordsSolved = 0;
                            		elapsedTime = 0;
                            		shownTime = 0;
                            		score = 0;
                            		setState( ( byte ) 3, currentTime );
                                }
                            } else if( selectedItem.equals( labels[ 15 ] ) ) {
                                // Mode 1 resets its time budget before loadSavedGame, which only
                                // checks whether a best result exists.
                                gameMode = 1;
                                NetRequest.recordStats( 0L, 0, 1, 0 );
                                timeoutMs = 300000L;
                                loadSavedGame();
                                setPhase( ( byte ) 8, currentTime );
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 8:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                            // This reads menuItems[selectedRow] directly rather than selectedItem.
                            if( menuItems[ selectedRow ].equals( labels[ 25 ] ) ) {
                                // start only if at least one category is selected
                                boolean any = false;
                                for( int bi = 0; bi < 6; bi++ ) if( categoryChosen[ bi ] ) any = true;
                                if( any ) setState( ( byte ) 3, currentTime );
                            } else {
                                // toggle the category checkbox of this row
                                categoryChosen[ selectedRow - 1 ] = !categoryChosen[ selectedRow - 1 ];
                                redrawMenu = true;
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 7, currentTime );
                        }
                        break;

                    case 9:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                            // Continue prompt: labels[25] resumes the saved game, and labels[64]
                            // asks for confirmation before starting over in phase 18.
                            if( selectedItem.equals( labels[ 64 ] ) ) {
                            setPhase( ( byte ) 18, currentTime );
                            } else if( selectedItem.equals( labels[ 25 ] ) ) {
                                continuing = true;
                                setState( ( byte ) 3, currentTime );
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 7, currentTime );
                        }
                        break;

                    case 10:
                        // End-of-game scoreboard, reached only from mode 2. Select may offer to
                        // submit a positive score online; every path that does not end in the
                        // score list falls back to the main menu.
                        if( ( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) && gameMode == 2 ) {
                            // offer to submit a positive score online
                            if (score > 0) {
		                        if (GameMIDlet.hasNetwork) {
		                            // askChoice returns 1 for the first answer. Each later step
		                            // must also succeed before the list screen 11 is shown.
		                            if (askChoice(extraLabels[0]) == 1) {
		                                if( connectToServer() ) {
		                                    if( sendRequest( ( byte ) 1 ) ) {
		                                    	setPhase( ( byte ) 11, currentTime ); 
		                                        return;
		                                    }
		                                }
		                        }
                        	}
                            }
                            setPhase( ( byte ) 3, currentTime );
                            setState( ( byte ) 2, currentTime );
                        }
                        break;

                    case 11:
                        if( keyDown[ 1 ] || keyDown[ 15 ] ) {
                            if( scrollable ) {
                                // rowOffset moves in steps of 10, and firstRow advances each time
                                // it passes a multiple of 43. With firstRow 1, going from 40 to 50
                                // passes 43, so firstRow becomes 2 and firstRowY is contentY minus 7
                                // (50 % 43).
                                rowOffset += 10;
                                firstRowY = contentY - rowOffset % 43;
                                // This clamps at the end of the content and pins firstRow to the
                                // last page: listRowCount - pageSize + 1.
                                if( rowOffset > scoreListHeight - contentHeight ) {
                                    rowOffset = scoreListHeight - contentHeight;
                                    firstRow = listRowCount - pageSize + 1;
                                    firstRowY = contentY - rowOffset % 43;
                                }
                                if( rowOffset >= firstRow * 43 ) {
                                    firstRow++;
                                    lastRow++;
                                    if( lastRow > listRowCount ) lastRow = listRowCount;
                                }
                                redrawMenu = true;
                            }
                        } else if( keyDown[ 0 ] || keyDown[ 9 ] ) {
                            if( scrollable ) {
                                rowOffset -= 10;
                                if( rowOffset < 0 ) rowOffset = 0;
                                // Scrolling back below the top of firstRow steps back one row.
                                // lastRow is recomputed as the last row of the page, and firstRow
                                // never goes below 1.
                                if( rowOffset < ( firstRow - 1 ) * 43 ) {
                                    firstRow--;
                                    lastRow = firstRow + pageSize - 1;
                                    if( firstRow <= 0 ) {
                                        firstRow = 1;
                                        lastRow = pageSize;
                                    }
                                }
                                firstRowY = contentY - rowOffset % 43;
                                redrawMenu = true;
                            }
                        } else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 )
                            setPhase( ( byte ) 3, currentTime );
                        break;

                    // Online menu: labels[47] and labels[48] send request types 1 and 2. A
                    // successful reply shows the list in phase 11, and a failure re-enters phase
                    // 13.
                    case 13:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                            // Score and perfectWords are cleared before either request is sent.
                            score = 0;
                            wordsSolved = 0;
                            perfectWords = 0;
                            if( selectedItem.equals( labels[ 47 ] ) ) {
                                if( connectToServer() && sendRequest( ( byte ) 1 ) ) {
                                	setPhase( ( byte ) 11, currentTime );}
                                else setPhase( ( byte ) 13, currentTime );
                            } else if( selectedItem.equals( labels[ 48 ] ) ) {
                                if( connectToServer() && sendRequest( ( byte ) 2 ) ) {
                                	setPhase( ( byte ) 11, currentTime );}
                                else setPhase( ( byte ) 13, currentTime );
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 14:
                        if( keyDown[ 0 ] || keyDown[ 9 ] ) {
                            // scroll up, at most once per 300 ms
                            if( currentTime - lastMoveTime >= 300 ) {
                                lastMoveTime = currentTime;
                                if( scrollable ) {
                                    scrollOffset -= SCROLL_STEP;
                                    if( scrollOffset < 0 ) scrollOffset = 0;
                                    redrawMenu = true;
                                }
                            }
                        } else if( keyDown[ 1 ] || keyDown[ 15 ] ) {
                            // scroll down, at most once per 300 ms
                            if( currentTime - lastMoveTime >= 300 ) {
                                lastMoveTime = currentTime;
                                if( scrollable ) {
                                    scrollOffset += SCROLL_STEP;
                                    // The scroll limit is (textLines.length - visibleLineCount) lines
                                    // times the line pitch. For example, 30 and 10 with lineHeight
                                    // 12 and lineGap 2 give a limit of 280.
                                    if( scrollOffset >= ( textLines.length - visibleLineCount ) * ( activeFont.lineHeight + activeFont.lineGap ) )
                                        scrollOffset = ( textLines.length - visibleLineCount ) * ( activeFont.lineHeight + activeFont.lineGap );
                                    redrawMenu = true;
                                }
                            }
                        } else if( keysPressed[ 6 ] > 0 )
                            setPhase( ( byte ) 3, currentTime );
                        break;

                    case 15:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                            if( selectedItem.equals( labels[ 58 ] ) ) {
                             setPhase( ( byte ) 16, currentTime );
                            } else if( selectedItem.equals( labels[ 57 ] ) ) {
                            setPhase( ( byte ) 17, currentTime );
                                
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    // Same scrolling as phase 14, but back returns to the submenu of phase 15
                    // instead of the main menu.
                    case 16:
                    case 17:
                        if( keyDown[ 0 ] || keyDown[ 9 ] ) {
                            if( currentTime - lastMoveTime >= 300 ) {
                                lastMoveTime = currentTime;
                                if( scrollable ) {
                                    scrollOffset -= SCROLL_STEP;
                                    if( scrollOffset < 0 ) scrollOffset = 0;
                                    redrawMenu = true;
                                }
                            }
                        } else if( keyDown[ 1 ] || keyDown[ 15 ] ) {
                            if( currentTime - lastMoveTime >= 300 ) {
                                lastMoveTime = currentTime;
                                if( scrollable ) {
                                    scrollOffset += SCROLL_STEP;
                                    if( scrollOffset >= ( textLines.length - visibleLineCount ) * ( activeFont.lineHeight + activeFont.lineGap ) )
                                        scrollOffset = ( textLines.length - visibleLineCount ) * ( activeFont.lineHeight + activeFont.lineGap );
                                    redrawMenu = true;
                                }
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setPhase( ( byte ) 15, currentTime );
                        }
                        break;

                    case 18:
                        if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {

                            // confirmed: start a new game and drop the previous progress
                            continuing = false;
                            // Unlike a fresh start, this records playTime with the stats.
                            NetRequest.recordStats( playTime, 0, 1, 0 );
                      		perfectWords = 0;
                    		wordsSolved = 0;
                    		elapsedTime = 0;
                    		shownTime = 0;
                    		score = 0;
                    		setState( ( byte ) 3, currentTime );

                        } else if( keysPressed[ 6 ] > 0 ) { setPhase( ( byte ) 9, currentTime );
                        }
                        break;
                }
                break;

            case 4:
                switch( phase ) {

                    // Intro phases: select stops the sound and skips straight to guessing (phase
                    // 29), and back opens the in-game menu, state 5 with phase 47.
                    case 20:
                    case 21:
                    case 22:
                    case 25:
                    case 26:
                    case 27:
                        if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 || keysPressed[ 12 ] > 0 ) {
                            SoundManager sndmng =  SoundManager.getInstance();
                            sndmng.stopAll();
                            setPhase( ( byte ) 29, currentTime );
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setState( ( byte ) 5, currentTime );
                        	setPhase( ( byte ) 47, currentTime );
                        }
                        break;

                    case 23:
                        if( keysPressed[ 5 ] > 0 ) {
                            // A currentPage of -1 or a pageCount of 0 means there is no paging.
                            // Otherwise each press advances one page until currentPage reaches
                            // pageCount.
                            if( currentPage != -1 && pageCount != 0 && currentPage < pageCount ) {
                                currentPage++;
                                bubbleDirty = true;
                                slideStart = currentTime;
                                sliding = true;
                            } else if( currentPage + 1 >= pageCount ) {
                                // && binds tighter than ||, so this reads as (mode 2 and
                                // savedGameLoaded) or (mode 1 and bestResultLoaded).
                                if( gameMode == 2 && savedGameLoaded || gameMode == 1 && bestResultLoaded )
                                    setPhase( ( byte ) 25, currentTime );
                                else
                                    setPhase( ( byte ) 24, currentTime );
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setState( ( byte ) 5, currentTime );
                            setPhase( ( byte ) 47, currentTime );
                        }
                        break;

                    case 24:
                        if( keysPressed[ 5 ] > 0 ) {
                            if( currentPage != -1 && pageCount != 0 && currentPage < pageCount ) {
                                currentPage++;
                                bubbleDirty = true;
                                slideStart = currentTime;
                                sliding = true;
                            } else if( currentPage + 1 >= pageCount ) {
                                setPhase( ( byte ) 25, currentTime );
                            }
                        } else if( keysPressed[ 6 ] > 0 ) {
                            setState( ( byte ) 5, currentTime );
                            setPhase( ( byte ) 47, currentTime );
                        }
                        break;

                    // Guess entry. Select (indices 5 and 4) submits the typed letter. # and *
                    // reveal the answer only while cheated is set. Digit keys 2 to 9 (indices 9 to
                    // 16) refresh enteredLetter from inputBuffer, which handleKey has just
                    // updated. Index 12 is key 5, so here it types a letter and does not act as
                    // select.
                    case 29:
                    if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ) {
                        processGuess();
                    } else if( keysPressed[ 6 ] > 0 ) {
                        setState( ( byte ) 5, currentTime );
                        setPhase( ( byte ) 47, currentTime );
                    }
                    else if (keysPressed[18] > 0) {
                        if (cheated) {
                            revealAnswer();
                        }
                    }
                    else if (keysPressed[19] > 0) {
                        if (cheated) {
                            revealAnswer();
                            // also mark every answer letter as revealed
                            for (int q = 0; q < answer.length(); q++) {
                            	letterPositions[q][2] = 1;
                            }
                        }
                    }
                    else if (keysPressed[9] > 0 || keysPressed[10] > 0 || keysPressed[11] > 0 || keysPressed[12] > 0 || keysPressed[13] > 0 || keysPressed[14] > 0 || keysPressed[15] > 0 || keysPressed[16] > 0) {
                    	// maxInputLength is 1 during play, so enteredLetter holds at most one
                    	// character, the latest multi-tap choice.
                    	enteredLetter = String.valueOf(inputBuffer);
                    	entryDirty = true; 
                    }
                    break;
                    case 32:
                    case 33:
                    case 34:
                    case 35:

                        // Feedback after a wrong guess: select ends the game when the miss limit
                        // is reached (38 in mode 2, 37 otherwise) and otherwise returns to
                        // guessing. The return skips the rest of the frame once the phase has
                        // changed.
                        if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 || keysPressed[ 12 ] > 0 ) {
                        	SoundManager sndmng =  SoundManager.getInstance();
                        	sndmng.stopAll();
                         
                            if (missCount >= maxMisses) {


								if (gameMode == 2) {
                                setPhase((byte) 38, currentTime);

                            } else {
                                setPhase( ( byte ) 37, currentTime );
          
                            }
						} else {
	                        setPhase((byte) 29, currentTime);
                          
	                    }
	                    return;
	                } else if (keysPressed[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;
	            // Repeated-letter notice: select stops the sound and returns to guessing.
	            case 36:
	                if (keysPressed[5] > 0 || keysPressed[4] > 0 || keysPressed[12] > 0) {
	                    SoundManager sndmng =  SoundManager.getInstance();
	                	sndmng.stopAll();
	                	setPhase((byte) 29, currentTime);
                        
	                    return;
	                } else if (keysPressed[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;
	            // Game over screens: select leaves for the main menu without the end-of-game
	            // delay, and back opens the in-game menu.
	            case 37:
	                if (keysPressed[5] > 0 || keysPressed[4] > 0 || keysPressed[12] > 0) {
	                    setPhase((byte) 3, currentTime);
                        setState((byte) 2, currentTime);
	                    return;
	                } else if (keysPressed[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;
	            case 38:
	            	if (keysPressed[5] > 0 || keysPressed[4] > 0 || keysPressed[12] > 0) {
                        setPhase((byte) 3, currentTime);
                        setState((byte) 2, currentTime);
	                    return;
	                } else if (keysPressed[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;

            // These cases belong to the phase switch of screenState 4, like the cases above
            // them, whatever the indentation suggests.
            case 39:
            // Round-end phases. Select skips the remaining tally, applies the mode 2 bonus at once
            // and jumps to phase 46. For example, maxMisses 6 and missCount 2 give 6 - 2 + 2 = 6,
            // so bonusMisses stays 2; missCount 0 gives 8, trimmed to 6 with bonusMisses 0.
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:

                if (keysPressed[5] > 0 || keysPressed[4] > 0 || keysPressed[12] > 0) {
                    SoundManager sndmng =  SoundManager.getInstance();
                	sndmng.stopAll();

                    if (gameMode == 2) {
                        // grant up to two extra misses, never more than 6 remaining
                        bonusMisses = 2;
                        while (maxMisses - missCount + bonusMisses > 6)
                            bonusMisses--;
                        maxMisses = maxMisses - missCount + bonusMisses;
                        bonusDue = false;
                       
                    }
                    setPhase( ( byte ) 46, currentTime );
                    return;
                } else if (keysPressed[6] > 0) {
                    setState((byte) 5, currentTime);
                    setPhase((byte) 47, currentTime);
                }
                break;
                }
                break;

            // In-game menu (state 5). Phase 6 is the sound choice reached from it, and its select
            // and back both return to phase 47.
            case 5:
                switch( phase ) {
                    case 6:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {
                                  // soundOn is decided the same way as on the options screen in
                                  // state 2.
                                  soundOn = (selectedItem == labels[ 0 ]);
 								  setPhase( ( byte ) 47, currentTime ); 
                                  }
                        else if( keysPressed[ 6 ] > 0 && phase == 6 )
                            setPhase( ( byte ) 47, currentTime );
                        break;

                    case 47:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
							moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keysPressed[ 5 ] > 0 || keysPressed[ 4 ] > 0 ||
                                keysPressed[ 12 ] > 0 ) {

                            // Resume re-runs processGuess with an empty entry. That re-checks the
                            // miss limit and the solved state and picks phase 32, 31 or 29, so
                            // leaving the menu cannot skip past a finished word.
                            if( selectedItem.equals( labels[ 25 ] ) ) {
                            	// Resuming stops sounds only when soundOn is set.
                            	if (soundOn)
                            	   {
                            		SoundManager sndmng =  SoundManager.getInstance();
                            		sndmng.stopAll();
                                   	}                           	
                            	enteredLetter = "";
                            	processGuess();
                            	
                            }                           
                            else if( selectedItem.equals( labels[ 14 ] ) ) {
                            	setPhase( ( byte ) 6, currentTime ); 
                            }
                            else if( selectedItem.equals( labels[ 56 ] ) || selectedItem.equals( labels[ 12 ] ) ) {
  							  // Quitting a round saves in mode 2 and records stats in mode 1. It
  							  // then resets the timeout and sets shownTime to the full 300000.
  							  if( gameMode == 2 ) saveState();
                          	  if( gameMode == 1 ) NetRequest.recordStats( playTime, 0, 0, 0 );
                          	  timeoutMs = 300000L;
                  			  shownTime=(int)timeoutMs;
                           
                  			  elapsedTime = 0;
                  			setPhase( ( byte ) 3, currentTime );
                  			setState( ( byte ) 2, currentTime );
                  			
                  		} 
                        } else if( keysPressed[ 6 ] > 0 ) {
                            // Back also resumes. processGuess sets its own phase, which the next
                            // two calls then override with plain guessing in state 4.
                            SoundManager sndmng =  SoundManager.getInstance();
                            sndmng.stopAll();
                            enteredLetter = "";
                            processGuess();
                            setPhase( ( byte ) 29, currentTime );
                            setState( ( byte ) 4, currentTime );
                        }
                }
  
                break;

            default:

                break;
        }
    }

    /**
     * Cheat: the hint line of the play screen shows the answer instead of the hint.
     */
    private void revealAnswer() {
        // The leading "#" keeps the hint-line format, because every place that draws hintText
        // drops its first character with substring("#".length()).
        hintText = "#" + answer;
    }

    private void moveSelectionUp() {
        // scroll the list selection up by one, at most once every 300 ms
        if (currentTime - lastMoveTime >= 300) {
            lastMoveTime = currentTime;
            // Moves the highlight up one row without going above row 1. If it lands on or above
            // the first visible row, the window scrolls up one row, never above row 1.
            selectedRow--;
            if (selectedRow <= 0) {
                selectedRow = 1;
            }
            if(selectedRow <= firstItem){
            	firstItem--;
            }
            if(firstItem <1){
            	firstItem = 1;
            }
            
            selectedItem = menuItems[selectedRow];
            // Only the first-run language list (layoutPhase 0) retitles itself to the highlighted
            // language.
            if(layoutPhase == 0){
            	fillItems();
            }
            redrawMenu = true;
            redrawAll = true;
        }
    }

    private void moveSelectionDown() {
        if (currentTime - lastMoveTime >= 300) {
            lastMoveTime = currentTime;
            selectedRow++;
            // Moves the highlight down one row without going past the last item. Reaching the
            // second-to-last visible row scrolls the window one row. With visibleItemCount 3 and
            // firstItem 1, row 3 shifts the window to start at 2.
            if (selectedRow > countItems()) {
                selectedRow = countItems();
            }
            if (selectedRow >= (firstItem+visibleItemCount-1)) {
                firstItem++;
            }
            // The length check must come first so the lookup never goes past the array. The clamp
            // makes the window end on the last item: with 5 items and visibleItemCount 3, firstItem
            // becomes 3.
            if (((firstItem + visibleItemCount) >= menuItems.length) || menuItems[firstItem + visibleItemCount].equals("")) {
                firstItem = countItems() - visibleItemCount +1;
            }
            selectedItem = menuItems[selectedRow];
            if(layoutPhase == 0){
            	fillItems();
            }
            redrawMenu = true;
            redrawAll = true;
        }
    }

    /**
     * Counts non-empty keys, so every one of the 21 entries must be non-null before this runs.
     * Slot 0 holds the header, and hasTitle removes one more from the count.
     */
    private int countItems() {
        int count = 0;
        for (int i = 0; i < menuItems.length; i++) {
            if (!menuItems[i].equals("")) {
                count++;
            }
        }
        if (hasTitle) {
            count--;
        }
        return count;
    }

    /**
     * The == test compares references. It matches only because selectedItem was read from
     * menuItems, which holds these same array elements. Choosing "DEUTSCH" puts "SPRACHE" in slot 0
     * and the names in slots 1 to 5.
     */
    private void fillItems() {
            for (int i = 0; i < languageNames.length; i++) {
                if (selectedItem == languageNames[i]) {
                	menuItems[0] = languageLabels[i];
                }
                menuItems[i+1] = languageNames[i];
              }
    }

    private static void loadLanguage(int newLang) {
        // Sets the shared index first, because the file names below are built from
        // GameMIDlet.languageSuffixes at that index. extraLabels is reloaded only when an online
        // feature is enabled, and otherwise keeps its previous value.
        GameMIDlet.languageIndex = newLang;
        GameMIDlet.loadLanguageData();
        labels = loadTextLines("lang" + GameMIDlet.languageSuffixes[GameMIDlet.languageIndex] + ".dat");
        categories = loadTextLines("categories" + GameMIDlet.languageSuffixes[GameMIDlet.languageIndex] + ".dat");
        if (GameMIDlet.onlineScoresEnabled || GameMIDlet.shopEnabled) {
            extraLabels = loadTextLines("highlang" + GameMIDlet.languageSuffixes[GameMIDlet.languageIndex] + ".dat");
        }
    }

    private void initResources() {
        // Runs only once; baseResourcesLoaded is set at the end after every asset has loaded.
        if (baseResourcesLoaded) {
            return;
        }
        
        // One-element array passed to the AnimatedSprite constructor together with the flag and
        // number that follow.
        int[] uh = {0};
        
        smallFont = BitmapFont.load(ResourceStore.getInstance().loadBytes("smallfont.nfont"));
        font = BitmapFont.load(ResourceStore.getInstance().loadBytes("standardfont.nfont"));
    
        // The repaintNow calls between loads let the loading bar advance while this method blocks
        // the game thread.
        repaintNow();

        banners = new AnimatedSprite(ResourceStore.getInstance().loadBytes("banners.aej"), uh, false, 950);
        // Every bottom-bar position below needs these two heights, so the banners must be loaded
        // before anything is placed.
        bannerHeight = banners.frameHeight(1);
        bottomBarHeight = banners.frameHeight(3);
        repaintNow();
        ticks = new AnimatedSprite(ResourceStore.getInstance().loadBytes("ticks.ajo"));
        backKeyX = (boxWidth);
    
        fireKeyX = boxWidth;
   
        // bottomY is the vertical middle of the bottom bar: a 20 px bar on a 208 px screen gives
        // 188 + 10 = 198. All soft-key labels are drawn with vertical centring on this line.
        bottomY = ((screenHeight - bottomBarHeight) + (bottomBarHeight >> 1));
        labelY = bottomY;
        fireKeyY = bottomY;
        keyLabelY =  bottomY;
        // Keeps the "C" label one character width inside boxWidth, clear of the right-aligned back
        // and no keys.
        clearKeyX = boxWidth - smallFont.charWidth('C');
        arrowX = ((screenWidth - ticks.frameWidth(7)) >> 1);
         
        clockX = 34+ ticks.frameWidth(8)+6;
        clockIconY=  bannerHeight+15;
        // Centres one font line vertically inside frame 8 drawn at clockIconY.
        clockY = clockIconY+ ((ticks.frameHeight(8) - font.lineHeight) >> 1);
        repaintNow();
        baseResourcesLoaded = true;
    }

    /**
     * Caps the step at 180 ms so a long pause (or the first call, when lastFrameTime is still 0)
     * moves timers by at most one 180 ms step. Each call also resets the reference time.
     */
    private long elapsedFrameMillis() {
        long t2 = lastFrameTime;
        long t1 = System.currentTimeMillis();
        lastFrameTime = t1;
        long dt = t1 - t2;
        if (dt >= 180) {
            dt = 180;
        }
        return dt;
    }

    public final void setPhase(byte newPhase, long time) {
        // Re-entering the current phase rebuilds nothing, because updateLayout returns early, so
        // redrawMenu is set to repaint anyway.
        if( phase == newPhase){
        	redrawMenu = true;
        }
        phase = newPhase;
        phaseStart = time;

        // Only phase 2 draws menuBackground, so it is released for every phase above 2 and loaded
        // again on return.
        if (phase > 2) {
            menuBackground = null;
        } else if (phase == 2 && menuBackground == null) {
            loadMenuBackground();
        }
        // Play screens take their flags from configureStage and menu screens from updateLayout;
        // states 0, 1 and 3 need neither.
        if(screenState == 4){
        	configureStage();
        } else if(screenState == 2 || screenState == 5){
        	 updateLayout();
        }

        // Per-phase side effects: each sound starts only when soundOn is set, and the phases below
        // 43 start from a cleared entry or reset tally.
        switch (phase) {
            case 20: {
                if (soundOn) {
                    startMusic(introSound);
                }
                break;
            }
            case 28: {
                if (soundOn) {
                    startMusic(monitorLoadSound);
                }
            	break;
            }
            case 29: {
            	enteredLetter = "";
            	break;
            }
            case 31: {
                if (soundOn) {
                    startMusic(guessedLetterSound);
                }
            	break;
            }
            case 32:
            case 33: {
                if (soundOn) {
                    startMusic(errorLetterSound);
                }
                break;
            }
            case 36: {
                if (soundOn) {
                    startMusic(repeatedSound);
                }
                break;
            }
            case 37:
            case 38: {
                bonusDue = false;
                if (soundOn) {
                    startMusic(gameOverSound);
                }
                break;
            }
            case 39: {
                roundFinished = false;
                if (soundOn) {
                    startMusic(guessedSound);
                }
                break;
            }
            case 42:
            	// Phase 42 tallies the misses of the solved word from slot 0, and its rows are
            	// animated from scratch.
            	tallyRow = 0;
                // lastSlot starts one below the current miss limit.
                lastSlot = maxMisses - 1;
                rowTimerStarted = false;
                break;

            case 43:
            	if (soundOn) {
                    startMusic(monitorLoadSound);
                }
            	// Phase 43 empties a fixed six-slot column for the bonus rows, then picks the next
            	// word at once.
            	wrongLetters = null;
            	wrongLetters = new char[6];
            	for (int i = 0; i < wrongLetters.length; i++) {
            		wrongLetters[i] = 'a';
            	}
                tallyRow = 0;
                rowTimerStarted = false;
                initGame();
                break;
 
            case 46:
                 // Phase 46 settles a pending mode 2 bonus, then loads the next word when the last
                 // one was solved.
                 if(gameMode == 2 && bonusDue){
                	 // grant up to two extra misses without going above six
                	 bonusMisses =2;
                 	while(maxMisses - missCount + bonusMisses >6){
                 		bonusMisses--;	
                 	}
                	 maxMisses = maxMisses - missCount+ bonusMisses;
                   bonusDue = false;
                 }
            if(wordSolved){
            	initGame();
            }
                break;
        }
    }

	public final void setState(byte state, long time) {
        screenState = state;
        lastMoveTime = time;
       
        // Entering play clears the typed letter, loads the play graphics once, and resets the
        // scene flags. In mode 1 the clock starts by showing the whole budget.
        if (screenState ==4) {
        	enteredLetter = "";
        	loadGameResources();
        	configureStage();
            if (gameMode == 1) {
                shownTime = (int)timeoutMs;
            }
        } else if (screenState == 2 || screenState == 5) { 
             // Entering a menu state loads the menu graphics once and builds the layout for the
             // current phase.
             loadMenuResources();
             updateLayout();
        }
    }

	// Draws the screen for the current state and sub-state.
	public final void paint(final Graphics graphics) {
		// Nothing is drawn until loopRunning is set.
		if (!loopRunning) {
			return;
		}
		// An open MessageBox takes over the whole frame. No state below is painted while
		// messageBox is non-null.
		if (messageBox != null) {
			messageBox.draw(graphics);
			return;
		}
		switch (screenState) {
		case 0:
			if (redrawAll) {
				drawIntro(graphics);
			}
			break;
		// Game loading screen: the black clear happens only at frame 0, so the bar is drawn over
		// the previous frames until it wraps.
		case 3:
			clipToScreen(graphics);
			if (loadingFrame <= 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			// The bar advances once per painted frame, not once per finished load, so it shows
			// activity rather than progress.
			graphics.setColor(65535);
			graphics.drawRect(barX, barY, centerX, 6);
			if (barMax > 0) {
				graphics.setColor(16763904);
				// Fill width scales with loadingFrame out of barMax, plus 1 so frame 0 still shows a
				// pixel. barFillMaxWidth 116, loadingFrame 5 and barMax 10 give 116 * 5 / 10 + 1 =
				// 59.
				barWidth = barFillMaxWidth * loadingFrame / barMax + 1;
				graphics.fillRect(barFillX, barFillY, barWidth, 3);
				// loadingFrame is clamped at barMax and then reset to 0 when it equals it, so the
				// bar loops and the drawn fill covers frames 0 to barMax - 1. A barMax of 0 keeps
				// it at 0 with no fill.
				++loadingFrame;
				if (loadingFrame > barMax) {
					loadingFrame = barMax;
				}
			} else {
				loadingFrame = 0;
			}
			if (loadingFrame == barMax && loadingFrame != 0) {
				loadingFrame = 0;
			}
			break;
		// Same bar as state 3, drawn only on full repaints and without the black clear, over
		// whatever the loaders last painted.
		case 1:
			if (redrawAll) {
				clipToScreen(graphics);
				graphics.setColor(65535);
				graphics.drawRect(barX, barY, centerX, 6);
				if (barMax > 0) {
					graphics.setColor(16763904);
					barWidth = barFillMaxWidth * loadingFrame / barMax + 1;
					graphics.fillRect(barFillX, barFillY, barWidth, 3);
					++loadingFrame;
					if (loadingFrame > barMax) {
						loadingFrame = barMax;
					}
				} else {
					loadingFrame = 0;
				}
				if (loadingFrame == barMax && loadingFrame != 0) {
					loadingFrame = 0;
				}
			}
			break;
		case 2:
		case 5:
			// The debug overlay is drawn before the menu, so a full menu repaint in the same frame
			// covers it.
			if (showDebugLog) {
				if (cheated) {
					clipToScreen(graphics);
					graphics.setColor(-16777216);
					graphics.fillRect(0, 10, screenWidth, screenHeight);
					smallFont.drawText(graphics, debugText, 0, 10, screenWidth, screenHeight - 10, 0x14);
				}
			}
			switch (phase) {
			// Splash phase: the background, bottom bar and labels[65] line are drawn once per
			// full-repaint request.
			case 2:
				if (redrawAll) {
					drawBackground(graphics);
					drawFloor(graphics);
					clipToScreen(graphics);
					// redrawAll is consumed here, so the bottom-bar label is drawn once per
					// full-repaint request.
					smallFont.drawText(graphics, labels[65], 0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight, 0x03);
					redrawAll = false;
				}
				break;
			default:
				if (redrawMenu) {
					// redrawMenu is a one-shot request: the menu draws once and the flag is cleared.
					// drawMenuLogo, by contrast, runs every frame until hasTitle is set.
					drawMenu(graphics);
					redrawMenu = false;
				}
				if (!hasTitle) {
					drawMenuLogo(graphics);
				}
				break;
			}
			break;
		case 4:
			switch (phase) {
			// redrawAll is set by configureStage and not cleared here, so every frame of phase 21
			// redraws the background at the current backgroundScrollX.
			case 21:
				if (redrawAll) {
					graphics.drawImage(gameBackground, backgroundScrollX, bannerHeight + 3, 20);
					drawGrid(graphics, backgroundScrollX);
					if (redrawAll || topBannerDirty) {
						drawTopBanner(graphics);
						topBannerDirty = false;
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
					}
				}
				break;

			// redrawAll is forced true, so the panel and answer rows repaint every frame while in
			// this command. The redrawAll = false at the end is undone on the next paint.
			case 29:
				redrawAll = true;
				if (redrawAll || wordDirty) {
					drawTopBanner(graphics);
					// wordRows[i] holds the first and last answer index of row i, both inclusive.
					// letterPositions[j] holds x, y and a flag where 1 shows the letter, so it
					// needs an entry for every index the rows cover.
					for (int i = 0; i < wordRows.length; ++i) {
						for (int j = wordRows[i][0]; j <= wordRows[i][1]; ++j) {
							if (answer.charAt(j) != ' ' && answer.charAt(j) != '\'' && answer.charAt(j) != '-') {
								clipToScreen(graphics);
								// leftEdge is true at the start of a row or right after a space,
								// apostrophe or hyphen. For j of 0 or 1 only the row-start test
								// applies.
								drawLetterSlot(graphics, j == wordRows[i][0] || (j > 1 && (answer.charAt(j - 1) == ' ' || answer.charAt(j - 1) == '\'' || answer.charAt(j - 1) == '-')), true, true, true, letterPositions[j][0],
										letterPositions[j][1], false);
							}
							if (letterPositions[j][2] == 1) {
								drawLetter(graphics, j);
							}
						}
					}
					clipToScreen(graphics);
					// The hint line is the category name, " - ", and the hint without its leading
					// "#".
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					wordDirty = false;
				}
				// sceneDirty asks for the full scene once. After that, only the animated parts and
				// the stickman are drawn over it each frame.
				if (sceneDirty) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					// The stickman frame is missCount + (6 - maxMisses), so fewer allowed misses
					// start the drawing further along. With maxMisses 4 and one miss it shows
					// frame 3, the same frame as three misses out of six.
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					drawBorders(graphics);
					sceneDirty = false;
				} else {
					graphics.setClip(27, bannerHeight + 3, screenWidth, screenHeight);
					clipToScreen(graphics);
					gameBackgroundSprite.drawAt(graphics, 2, currentTime - phaseStart, 146, bannerHeight + 100 + 72, (byte) 0, true);
					stickman.drawFrame(graphics, 0, stickmanX, stickmanY, (byte) 0);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					drawBorders(graphics);
				}
				if (bordersDirty) {
					drawBorders(graphics);
					bordersDirty = false;
				}
				if (softKeysDirty) {
					drawSoftKeys(graphics);
					softKeysDirty = false;
				}
				// entryDirty is not cleared in this phase, so the typed letter and the "C" label
				// are redrawn on every frame while it stays set.
				if (entryDirty) {
					drawNameLabel(graphics, enteredLetter);
					drawClearKey(graphics);
				}
				if (wrongColumnDirty) {
					// The whole column is redrawn once. Frame 0 of ticks at y 85 sits just above
					// the first slot at y 110.
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					wrongColumnDirty = false;
				}
				if (hitsDirty) {
					for (int i = 0; i < letterHits.length; ++i) {
						if (letterHits[i] == 1) {
							drawLetter(graphics, i);
						}
					}
					hitsDirty = false;
				}
				// Only the newest wrong letter is drawn, at slot missCount - 1, after processGuess
				// has increased missCount.
				if (missDirty) {
					drawWrongLetter(graphics, missCount - 1);
					missDirty = false;
				}
				// The clock area is cleared to the width of "99:99:99" before drawing, so a
				// shorter time string leaves no old digits behind.
				if (clockDirty) {
					graphics.setColor(13158);
					final int n5 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight5 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n5, lineHeight5);
					final String formatTime4 = formatTime(shownTime);
					font.drawText(graphics, formatTime4, clockX, clockY, font.measureWidth(formatTime4.toCharArray()), lineHeight5, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
				}
				redrawAll = false;
				break;

			case 25:
				// Phase 25: the man slides out. The scene repaints while redrawAll is set, and
				// configureStage sets it on entry.
				if (redrawAll) {
					if (redrawAll || topBannerDirty) {
						drawTopBanner(graphics);
						topBannerDirty = false;
					}
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
					}
					if (bordersDirty) {
						drawBorders(graphics);
					}
					clipToScreen(graphics);
					manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
				}
				break;

			case 26:
				// Phase 26 lasts one update, since updatePlay moves on to 27 at once, and this
				// full repaint clears redrawAll.
				if (redrawAll) {
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
					}
					redrawAll = false;
				}
				break;

			case 23:
				// Phase 23: the man stands and speaks labels[18]. The bubble is redrawn each frame
				// while bubbleDirty is set, and phase 23 input turns its pages.
				if (redrawAll) {
					if (redrawAll || topBannerDirty) {
						drawTopBanner(graphics);
						topBannerDirty = false;
					}
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
						drawGrid(graphics, 0);
						sceneDirty = false;
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
						bordersDirty = false;
					}
					clipToScreen(graphics);
					manSprite.drawAt(graphics, 0, currentTime - phaseStart, manX, manY, (byte) 0, true);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
					if (!speechLaidOut) {
						// labelX is a quarter of manWidth, and the width leaves that margin
						// on both sides. A manWidth of 80 gives x 20 and width screenWidth -
						// 40.
						final int labelX = manWidth >> 1 >> 1;
						final int labelY = screenHeight - manHeight - 2;
						// layoutSpeech runs once here. speechLaidOut then stays set, so the text is
						// not reloaded every frame.
						layoutSpeech(labels[18], labelX, labelY, screenWidth - (labelX << 1), labelY);
						speechLaidOut = true;
					}
					if (redrawAll || bubbleDirty) {
						drawSpeechBubble(graphics, true);
						// bubbleDirty stays set, and the board keeps repainting, until textStartY
						// equals bubbleY plus half of smallFont.lineGap.
						if (textStartY == bubbleY + (smallFont.lineGap >> 1)) {
							bubbleDirty = false;
						}
					}
				}
				break;

			case 24:
				// Phase 24: the second speech, labels[20] in mode 2 and labels[19] in mode 1,
				// sliding in from below as updatePlay moves speechTextY.
				if (redrawAll) {
					if (redrawAll || topBannerDirty) {
						drawTopBanner(graphics);
						topBannerDirty = false;
					}
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
						sceneDirty = false;
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
						bordersDirty = false;
					}
					clipToScreen(graphics);
					manSprite.drawAt(graphics, 0, currentTime - phaseStart, manX, manY, (byte) 0, true);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
					if (!speechLaidOut) {
						// Only modes 1 and 2 load a label. Any other mode still sets
						// speechLaidOut, so no text is loaded for this phase.
						if (gameMode == 2) {
							final int labelX = manWidth >> 1 >> 1;
							final int labelY = screenHeight - manHeight - 2;
							layoutSpeech(labels[20], labelX, labelY, screenWidth - (labelX << 1), labelY);
						} else if (gameMode == 1) {
							final int labelX = manWidth >> 1 >> 1;
							final int labelY = screenHeight - manHeight - 2;
							layoutSpeech(labels[19], labelX, labelY, screenWidth - (labelX << 1), labelY);
						}
						speechLaidOut = true;
					}
					if (redrawAll || bubbleDirty) {
						drawSpeechBubble(graphics, true);
						bubbleDirty = false;
					}
				}
				break;

			case 27:
				// Phase 27: the wrong-letter column and its divider slide in with columnOffset and
				// the girl walks in. Answer slots appear once updatePlay sets wordDirty in the
				// last third.
				if (redrawAll) {
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
					}
					if (redrawAll || wrongColumnDirty) {
						for (int i = 0; i < maxMisses; ++i) {
							drawWrongLetter(graphics, i);
						}
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						// The column header moves with columnOffset so it slides in together with
						// the slots.
						ticks.drawFrame(graphics, 0, 2 + columnOffset, 85, (byte) 0);
					}
					if (redrawAll || clockDirty) {
						graphics.setColor(13158);
						final int n = font.measureWidth("99:99:99".toCharArray());
						final byte lineHeight = font.lineHeight;
						graphics.fillRect(clockX, clockY, n, lineHeight);
						final String formatTime = formatTime(shownTime);
						font.drawText(graphics, formatTime, clockX, clockY, font.measureWidth(formatTime.toCharArray()), lineHeight, 3);
						ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
						clockDirty = false;
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
					}
					clipToScreen(graphics);
					girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
					if (redrawAll || topBannerDirty) {
						drawAnimatedBanner(graphics);
						// slotsVisible flips while slotsBlinking, so the hint line blinks during
						// the first third of the phase.
						if (redrawAll && slotsVisible) {
							clipToScreen(graphics);
							smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
						}
						if (redrawAll && wordDirty) {
							for (int i = 0; i < wordRows.length; ++i) {
								for (int j = wordRows[i][0]; j <= wordRows[i][1]; ++j) {
									if (answer.charAt(j) != ' ') {
										clipToScreen(graphics);
										// A -1 from the slot animation means it has ended, so the
										// plain cell is drawn. The letterBoxes sequence 0 on top
										// is timed by slotAnimationTime.
										if (drawAnimatedSlot(graphics, false, false, false, false, letterPositions[j][0], letterPositions[j][1], false) == -1) {
											drawLetterSlot(graphics, j == wordRows[i][0] || (j > 1 && answer.charAt(j - 1) == ' '), true, true, true, letterPositions[j][0], letterPositions[j][1], false);
										}
										if (letterBoxes.drawAt(graphics, 0, slotAnimationTime, letterPositions[j][0], letterPositions[j][1], (byte) 0, false) == -1) {
											letterBoxes.drawFrame(graphics, 5, letterPositions[j][0], letterPositions[j][1], (byte) 0);
										}
									}
								}
							}
						}
					}
				}
				break;

			case 20:
				// Phase 20: a still opening frame with the background at its leftmost position,
				// drawn once.
				if (redrawAll) {
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, -backgroundScroll, bannerHeight + 3, 20);
						drawGrid(graphics, -backgroundScroll);
						sceneDirty = false;
					}
					if (redrawAll || topBannerDirty) {
						drawTopBanner(graphics);
						topBannerDirty = false;
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
						wrongColumnDirty = false;
					}
					redrawAll = false;
				}
				break;

			case 28:
				// Phase 28: the full play screen appears with the background sprite's sequence 0.
				// The repaint repeats every frame because redrawAll is not cleared here.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, backgroundScrollX, bannerHeight + 3, 20);
					clipToScreen(graphics);
					gameBackgroundSprite.drawAt(graphics, 0, currentTime - phaseStart, 146, bannerHeight + 100 + 72, (byte) 0, false);
					drawGrid(graphics, 0);
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || entryDirty) {
						drawNameLabel(graphics, enteredLetter);
						drawClearKey(graphics);
						entryDirty = false;
					}
					if (redrawAll || wrongColumnDirty) {
						for (int i = 0; i < maxMisses; ++i) {
							drawWrongLetter(graphics, i);
						}
						ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					}
					if (redrawAll || clockDirty) {
						graphics.setColor(13158);
						final int n = font.measureWidth("99:99:99".toCharArray());
						final byte lineHeight = font.lineHeight;
						graphics.fillRect(clockX, clockY, n, lineHeight);
						final String formatTime = formatTime(shownTime);
						font.drawText(graphics, formatTime, clockX, clockY, font.measureWidth(formatTime.toCharArray()), lineHeight, 3);
						ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					}
				}
				break;

			case 32:
				// Phase 32: a wrong guess. The scene is redrawn each frame, and the new letter
				// appears in its slot once the header and slot animations end.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					// Slot rows are 32 pixels apart starting at y 110: the first miss is at 110,
					// the third at 174. missCount must be at least 1 here, or
					// wrongLetters[missCount - 1] fails with index -1.
					final int y13 = 110 + (missCount - 1) * 32;
					final int drawAt3 = ticks.drawAt(graphics, 0, currentTime - phaseStart, 2, 85, (byte) 0, true);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					// Because of the && order, drawAnimatedSlot is called only once the figure
					// animation returns -1. The character is written only after both are done, and
					// 'a' is never written.
					if (drawAt3 == -1 && drawAnimatedSlot(graphics, false, false, false, false, 5, y13, true) == -1 && wrongLetters[missCount - 1] != 'a') {
						clipToScreen(graphics);
						font.drawText(graphics, String.valueOf(wrongLetters[missCount - 1]), 6, y13 + 1, 13, 25, 3);
					}
					drawGrid(graphics, 0);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n9 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight9 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n9, lineHeight9);
					final String formatTime7 = formatTime(shownTime);
					font.drawText(graphics, formatTime7, clockX, clockY, font.measureWidth(formatTime7.toCharArray()), lineHeight9, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					girlSprite.drawAt(graphics, 0, currentTime - phaseStart, girlX, girlY, (byte) 0, true);
					if (!speechLaidOut) {
						final int labelX = manWidth >> 1 >> 1;
						final int labelY = screenHeight - manHeight - 2;
						// The speech index is 32 plus the stickman frame: with maxMisses 6 the
						// first miss shows labels[33], and with maxMisses 4 it shows labels[35].
						layoutSpeech(labels[33 + (6 - maxMisses) + missCount - 1], labelX, labelY, screenWidth - labelX - girlWidth, labelY);
						speechLaidOut = true;
					}
					drawSpeechBubble(graphics, false);
				}
				break;

			case 31:
				// Phase 31: a correct guess. Every hit cell is blacked out and animated again, and
				// its letter is drawn once the slot animation returns -1.
				if (redrawAll) {
					drawTopBanner(graphics);
					clipToScreen(graphics);
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					// The answer rows are drawn again for each index i before cell i is checked,
					// so each hit cell is drawn over freshly drawn rows.
					for (int i = 0; i < letterPositions.length; ++i) {
						for (int j = 0; j < wordRows.length; ++j) {
							for (int k = wordRows[j][0]; k <= wordRows[j][1]; ++k) {
								if (answer.charAt(k) != ' ' && answer.charAt(k) != '\'' && answer.charAt(k) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, k == wordRows[j][0] || (k > 1 && (answer.charAt(k - 1) == ' ' || answer.charAt(k - 1) == '\'' || answer.charAt(k - 1) == '-')), true, true, true, letterPositions[k][0],
											letterPositions[k][1], false);
								}
								if (letterPositions[k][2] == 1) {
									drawLetter(graphics, k);
								}
							}
						}
						if (letterHits[i] == 1) {
							clipToScreen(graphics);
							graphics.setColor(0);
							graphics.fillRect(letterPositions[i][0] + 1, letterPositions[i][1] + 1, 13, 25);
							final int drawTimerSlot4 = drawAnimatedSlot(graphics, false, false, false, false, letterPositions[i][0], letterPositions[i][1], false);
							// hitShown is reset for each hit letter, so after the loop it reflects
							// only the last index whose letterHits entry is 1.
							hitShown = false;
							if (drawTimerSlot4 == -1) {
								drawLetter(graphics, i);
								hitShown = true;
							}
						}
					}
					// Phase 31 draws the scene on the first frame and the animated background on
					// later frames, like phase 29.
					if (sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
						stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
						drawGrid(graphics, 0);
						drawBorders(graphics);
						sceneDirty = false;
					} else {
						graphics.setClip(27, bannerHeight + 3, screenWidth, screenHeight);
						clipToScreen(graphics);
						gameBackgroundSprite.drawAt(graphics, 2, currentTime - phaseStart, 146, bannerHeight + 100 + 72, (byte) 0, true);
						stickman.drawFrame(graphics, 0, stickmanX, stickmanY, (byte) 0);
						stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
						drawGrid(graphics, 0);
						drawBorders(graphics);
					}
					drawBorders(graphics);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					drawClearKey(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					for (int i = 0; i < letterHits.length; ++i) {
						if (letterHits[i] == 1) {
							drawLetter(graphics, i);
						}
					}
					graphics.setColor(13158);
					final int n8 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight8 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n8, lineHeight8);
					final String formatTime6 = formatTime(shownTime);
					font.drawText(graphics, formatTime6, clockX, clockY, font.measureWidth(formatTime6.toCharArray()), lineHeight8, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					// On a full repaint this case ends here. The loop below runs only when redrawAll
					// is false and redraws just the hit cells.
					break;
				}
				// On frames without a full repaint, only the hit cells are animated again, leaving
				// the rest of the screen as it was.
				for (int i = 0; i < letterHits.length; ++i) {
					if (letterHits[i] == 1) {
						clipToScreen(graphics);
						graphics.setColor(0);
						graphics.fillRect(letterPositions[i][0] + 1, letterPositions[i][1] + 1, 13, 25);
						final int drawTimerSlot5 = drawAnimatedSlot(graphics, false, false, false, false, letterPositions[i][0], letterPositions[i][1], false);
						if (drawTimerSlot5 == -1) {
							drawLetter(graphics, i);
						}
					}
				}
				break;

			case 33:
			case 35:
				// Phases 33 and 35: the man and girl swap places around a near-final miss. The
				// answer rows are drawn once per request, while the scene below the banner is
				// redrawn every frame.
				if (redrawAll || topBannerDirty) {
					drawTopBanner(graphics);
					clipToScreen(graphics);
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					for (int i = 0; i < letterPositions.length; ++i) {
						for (int j = 0; j < wordRows.length; ++j) {
							for (int k = wordRows[j][0]; k <= wordRows[j][1]; ++k) {
								if (answer.charAt(k) != ' ' && answer.charAt(k) != '\'' && answer.charAt(k) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, k == wordRows[j][0] || (k > 1 && (answer.charAt(k - 1) == ' ' || answer.charAt(k - 1) == '\'' || answer.charAt(k - 1) == '-')), true, true, true, letterPositions[k][0],
											letterPositions[k][1], false);
								}
								if (letterPositions[k][2] == 1) {
									drawLetter(graphics, k);
								}
							}
						}
					}
					topBannerDirty = false;
				}
				graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
				graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
				drawBorders(graphics);
				for (int i = 0; i < maxMisses; ++i) {
					drawWrongLetter(graphics, i);
				}
				ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
				stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
				drawGrid(graphics, 0);
				drawSoftKeys(graphics);
				drawNameLabel(graphics, enteredLetter);
				graphics.setColor(13158);
				final int n7 = font.measureWidth("99:99:99".toCharArray());
				final byte lineHeight7 = font.lineHeight;
				graphics.fillRect(clockX, clockY, n7, lineHeight7);
				final String formatTime5 = formatTime(shownTime);
				font.drawText(graphics, formatTime5, clockX, clockY, font.measureWidth(formatTime5.toCharArray()), lineHeight7, 3);
				ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
				manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
				if (showNoKey) {
					drawSelectKey(graphics);
				}
				girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
				redrawAll = false;
				break;

			case 41:
				// Phase 41: the man leaves after a solved word. Answer rows as in 33, then the
				// full scene with the man at manX each frame.
				if (redrawAll || topBannerDirty) {
					drawTopBanner(graphics);
					clipToScreen(graphics);
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					for (int i = 0; i < letterPositions.length; ++i) {
						for (int j = 0; j < wordRows.length; ++j) {
							for (int k = wordRows[j][0]; k <= wordRows[j][1]; ++k) {
								if (answer.charAt(k) != ' ' && answer.charAt(k) != '\'' && answer.charAt(k) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, k == wordRows[j][0] || (k > 1 && (answer.charAt(k - 1) == ' ' || answer.charAt(k - 1) == '\'' || answer.charAt(k - 1) == '-')), true, true, true, letterPositions[k][0],
											letterPositions[k][1], false);
								}
								if (letterPositions[k][2] == 1) {
									drawLetter(graphics, k);
								}
							}
						}
					}
					topBannerDirty = false;
				}
				graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
				graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
				drawBorders(graphics);
				for (int i = 0; i < maxMisses; ++i) {
					drawWrongLetter(graphics, i);
				}
				ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
				stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
				drawGrid(graphics, 0);
				drawSoftKeys(graphics);
				drawNameLabel(graphics, enteredLetter);
				graphics.setColor(13158);
				final int n16 = font.measureWidth("99:99:99".toCharArray());
				final byte lineHeight16 = font.lineHeight;
				graphics.fillRect(clockX, clockY, n16, lineHeight16);
				final String formatTime14 = formatTime(shownTime);
				font.drawText(graphics, formatTime14, clockX, clockY, font.measureWidth(formatTime14.toCharArray()), lineHeight16, 3);
				ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
				manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
				if (showNoKey) {
					drawSelectKey(graphics);
				}
				girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
				redrawAll = false;
				break;

			case 34:
				// Phase 34: the man speaks the same miss-count message as phase 32, with the
				// bubble starting at x manWidth.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					final int y14 = 110 + (missCount - 1) * 32;
					final int drawAt4 = ticks.drawAt(graphics, 0, currentTime - phaseStart, 2, 85, (byte) 0, true);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					if (drawAt4 == -1 && drawAnimatedSlot(graphics, false, false, false, false, 5, y14, true) == -1 && wrongLetters[missCount - 1] != 'a') {
						clipToScreen(graphics);
						font.drawText(graphics, String.valueOf(wrongLetters[missCount - 1]), 6, y14 + 1, 13, 26, 3);
					}
					drawGrid(graphics, 0);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n10 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight10 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n10, lineHeight10);
					final String formatTime8 = formatTime(shownTime);
					font.drawText(graphics, formatTime8, clockX, clockY, font.measureWidth(formatTime8.toCharArray()), lineHeight10, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					clipToScreen(graphics);
					manSprite.drawAt(graphics, 0, currentTime - phaseStart, manX, manY, (byte) 0, true);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
					if (!speechLaidOut) {
						final int labelX = manWidth;
						final int labelY = screenHeight - manHeight - 2;
						layoutSpeech(labels[33 + (6 - maxMisses) + missCount - 1], labelX, labelY, screenWidth - labelX, labelY);
						speechLaidOut = true;
					}
					drawSpeechBubble(graphics, true);
				}
				break;

			case 36:
				// Phase 36: a repeated letter. The clock and entry are refreshed, and one of
				// labels[31] and labels[32] is shown in the bubble.
				if (redrawAll) {
					graphics.setColor(13158);
					final int n11 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight11 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n11, lineHeight11);
					final String formatTime9 = formatTime(shownTime);
					font.drawText(graphics, formatTime9, clockX, clockY, font.measureWidth(formatTime9.toCharArray()), lineHeight11, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					if (redrawAll || entryDirty) {
						drawSoftKeys(graphics);
						drawNameLabel(graphics, enteredLetter);
						entryDirty = false;
					}
					if (!speechLaidOut) {
						// The random label choice sits behind speechLaidOut, so it is made once
						// per phase instead of changing every frame.
						final int variant = randomInRange(0, 1);
						final int labelX = manWidth >> 1 >> 1;
						final int labelY = screenHeight - manHeight - 2;
						layoutSpeech(labels[31 + variant], labelX, labelY, screenWidth - labelX - girlWidth, screenHeight);
						speechLaidOut = true;
					}
					drawSpeechBubble(graphics, false);
				}
				break;

			case 22:
				// Phase 22: the man walks in from the left over the still scene. wrongColumnDirty
				// is cleared so the column stays hidden.
				if (redrawAll) {
					if (redrawAll || topBannerDirty) {
						drawTopBanner(graphics);
						topBannerDirty = false;
					}
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
						wrongColumnDirty = false;
					}
					clipToScreen(graphics);
					manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
				}
				break;

			case 37:
			case 38:
				// Game over: the answer is written out in full, then the background plays
				// animation 1 and the labels[22] text follows once it ends.
				if (redrawAll) {
					final String gameOverText = labels[22];
					if (redrawAll || wordDirty) {
						drawTopBanner(graphics);
						for (int i = 0; i < wordRows.length; ++i) {
							for (int j = wordRows[i][0]; j <= wordRows[i][1]; ++j) {
								if (answer.charAt(j) != ' ' && answer.charAt(j) != '\'' && answer.charAt(j) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, j == wordRows[i][0] || (j > 1 && (answer.charAt(j - 1) == ' ' || answer.charAt(j - 1) == '\'' || answer.charAt(j - 1) == '-')), true, true, true, letterPositions[j][0],
											letterPositions[j][1], false);
								}
								// Every character is drawn here, whether or not it was guessed, so
								// the whole answer is revealed.
								drawLetter(graphics, j);
								wordDirty = false;
							}
							clipToScreen(graphics);
							smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
						}
						// redrawAll is cleared inside this first block. Every later "redrawAll || flag"
						// test in this frame therefore depends on its own flag alone.
						redrawAll = false;
					}
					if (redrawAll || sceneDirty) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
						clipToScreen(graphics);
						// A -1 from sequence 1 of gameBackgroundSprite marks the end of the
						// game-over animation.
						final int drawAt5 = gameBackgroundSprite.drawAt(graphics, 1, currentTime - phaseStart, 146, bannerHeight + 100 + 72, (byte) 0, false);
						drawGrid(graphics, 0);
						drawBorders(graphics);
						// A -1 from background animation 1 ends the game-over replay. Clearing
						// sceneDirty stops it restarting, and gameOverTextDirty lets the message
						// below draw once.
						if (drawAt5 == -1) {
							sceneDirty = false;
							gameOverTextDirty = true;
						}
					}
					if (redrawAll || gameOverTextDirty) {
						drawGrid(graphics, 0);
						clipToScreen(graphics);
						smallFont.drawText(graphics, gameOverText, 48, bannerHeight + 72 + 3, 125, 110, 3);
						gameOverTextDirty = false;
					}
					if (redrawAll || bordersDirty) {
						drawBorders(graphics);
					}
					if (redrawAll || softKeysDirty) {
						drawSoftKeys(graphics);
						softKeysDirty = false;
					}
					if (redrawAll || wrongColumnDirty) {
						for (int i = 0; i < maxMisses; ++i) {
							drawWrongLetter(graphics, i);
						}
						ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					}
					if (redrawAll || clockDirty) {
						graphics.setColor(13158);
						final int n3 = font.measureWidth("99:99:99".toCharArray());
						final byte lineHeight3 = font.lineHeight;
						graphics.fillRect(clockX, clockY, n3, lineHeight3);
						final String formatTime2 = formatTime(shownTime);
						font.drawText(graphics, formatTime2, clockX, clockY, font.measureWidth(formatTime2.toCharArray()), lineHeight3, 3);
						ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					}
				}
				break;

			case 39:
				// Phase 39: a solved word. Static scene with the man at manX and the girl at
				// girlX, both moved by updatePlay.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n12 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight12 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n12, lineHeight12);
					final String formatTime10 = formatTime(shownTime);
					font.drawText(graphics, formatTime10, clockX, clockY, font.measureWidth(formatTime10.toCharArray()), lineHeight12, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					manSprite.drawFrame(graphics, 0, manX, manY, (byte) 0);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
					girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
				}
				break;

			case 40:
				// Phase 40: the man congratulates. labels[62] is used for a mode 2 word solved
				// without misses, labels[45] otherwise.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n13 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight13 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n13, lineHeight13);
					final String formatTime11 = formatTime(shownTime);
					font.drawText(graphics, formatTime11, clockX, clockY, font.measureWidth(formatTime11.toCharArray()), lineHeight13, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					manSprite.drawAt(graphics, 0, currentTime - phaseStart, manX, manY, (byte) 0, true);
					if (showNoKey) {
						drawSelectKey(graphics);
					}
					if (!speechLaidOut) {
						final int labelX = manWidth;
						final int labelY = screenHeight - manHeight - 2;
						if (gameMode == 2 && missCount == 0) {
							layoutSpeech(labels[62], labelX, labelY, screenWidth - labelX - 4, labelY);
						} else {
							layoutSpeech(labels[45], labelX, labelY, screenWidth - labelX - 4, labelY);
						}
						speechLaidOut = true;
					}
					drawSpeechBubble(graphics, true);
					girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
					drawClearKey(graphics);
				}
				break;

			case 42:
				// Phase 42 (mode 2 with misses): each miss row is tallied with letterBoxes
				// sequence 2, bottom row first, while the grid shows labels[46] and the number
				// still to count.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i <= lastSlot; ++i) {
						drawWrongLetter(graphics, i);
					}
					// This bumps tallyRow one past the last tallied row. The exit test further
					// down waits for missCount + 1, so the last row's result stays on screen for
					// one more frame.
					if (tallyRow == missCount) {
						++tallyRow;
					}
					ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					clipToScreen(graphics);
					int drawAt6 = gameBackgroundSprite.drawAt(graphics, 1, currentTime - phaseStart, 146, bannerHeight + 100 + 72, (byte) 0, false);
					drawGrid(graphics, 0);
					if (drawAt6 == -1) {
						// rowTimerStarted latches on the first frame after the background animation ends.
						// The first row's timer therefore starts then, not at phase entry.
						if (!rowTimerStarted) {
							rowStartTime = currentTime;
							rowTimerStarted = true;
						}
						for (int i = 0; i < missCount && drawAt6 == -1; ++i) {
							if (tallyRow == i) {
								if (tallyRow < missCount) {
									clipToScreen(graphics);
									// Rows are counted up from the lowest slot: with maxMisses 6,
									// i 0 is at y 110 + 5 * 32 = 270 and i 1 at 238.
									drawAt6 = letterBoxes.drawAt(graphics, 2, currentTime - rowStartTime, 5, 110 + (maxMisses - 1) * 32 - i * 32, (byte) 0, false);
								}
								if (drawAt6 != -1) {
									drawGrid(graphics, 0);
									clipToScreen(graphics);
									smallFont.drawText(graphics, labels[46] + " X " + String.valueOf(missCount - i), 48, bannerHeight + 72 + 3, 125, 110, 3);
								} else {
									++tallyRow;
									--lastSlot;
									// lastSlot drops by one per tallied row but is floored at
									// maxMisses - missCount - 1. With maxMisses 6 and missCount 2,
									// it never goes below 3.
									if (lastSlot < maxMisses - missCount - 1) {
										lastSlot = maxMisses - missCount - 1;
									}
									rowStartTime = currentTime;
								}
							}
						}
						// tallyRow reaches missCount + 1 only after the check at the top has
						// bumped it past the last tallied row. With missCount 0 and tallyRow 0,
						// that bump alone is enough, so phase 43 starts as soon as the background
						// animation returns -1.
						if (drawAt6 == -1 && tallyRow == missCount + 1) {
							// The empty loop leaves bonusMisses at min(2, 5 - lastSlot). A
							// lastSlot of 2 gives 2, 4 gives 1, 5 gives 0, and anything above 5
							// gives a negative value.
							for (bonusMisses = 2; lastSlot + bonusMisses >= 6; --bonusMisses) {}
							setPhase((byte) 43, currentTime);
						}
					}
					break;
				}
				break;

			case 43:
				// Phase 43: after the background animation, each bonus row is filled by sequence
				// 3, one at a time. The phase then ends in 44, 45 or 46.
				if (redrawAll) {
					clipToScreen(graphics);
					int drawAt7 = gameBackgroundSprite.drawAt(graphics, 0, currentTime - phaseStart, 146, bannerHeight + 100 + 72, (byte) 0, false);
					drawBorders(graphics);
					for (int i = 0; i <= lastSlot; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
					drawGrid(graphics, 0);
					if (drawAt7 == -1) {
						if (sceneDirty) {
							graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
							drawBorders(graphics);
							drawGrid(graphics, 0);
						}
						if (!rowTimerStarted) {
							rowStartTime = currentTime;
							rowTimerStarted = true;
						}
						// Slots 0 to lastSlot + tallyRow are redrawn, so each finished bonus row
						// stays visible as the next one animates.
						for (int i = 0; i <= lastSlot + tallyRow; ++i) {
							drawWrongLetter(graphics, i);
						}
						ticks.drawFrame(graphics, 0, 2, 85, (byte) 0);
						for (int i = 0; i < bonusMisses && drawAt7 == -1; ++i) {
							if (tallyRow == i) {
								clipToScreen(graphics);
								// Bonus rows sit directly below the kept slots. lastSlot 3 and i
								// 0 give y 110 + 4 * 32 = 238.
								drawAt7 = letterBoxes.drawAt(graphics, 3, currentTime - rowStartTime, 5, 110 + (lastSlot + 1 + i) * 32, (byte) 0, false);
								stickman.drawFrame(graphics, 0 + bonusMisses, stickmanX, stickmanY, (byte) 0);
								drawGrid(graphics, 0);
								// tallyRow advances only while it is below bonusMisses. Once it
								// equals bonusMisses, the phase switch below fires.
								if (drawAt7 == -1 && tallyRow < bonusMisses) {
									++tallyRow;
									rowStartTime = currentTime;
								}
							}
						}
						if (drawAt7 == -1 && tallyRow == bonusMisses) {
							// 0 % 5 is 0, so zero correct guesses also leads to 44. The letterCount
							// test is reached only for other counts.
							if (wordsSolved % 5 == 0) {
								setPhase((byte) 44, currentTime);
							} else if (letterCount < 10) {
								setPhase((byte) 45, currentTime);
							} else {
								setPhase((byte) 46, currentTime);
							}
						}
					}
					break;
				}
				break;

			case 44:
				// Phase 44 shows labels[59] in the grid over the kept and bonus slots. updatePlay
				// moves on after 2000 ms.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i <= lastSlot + bonusMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawAt(graphics, 0, currentTime - phaseStart, 2, 85, (byte) 0, true);
					drawGrid(graphics, 0);
					clipToScreen(graphics);
					smallFont.drawText(graphics, labels[59], 48, bannerHeight + 72 + 3, 125, 110, 3);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n14 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight14 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n14, lineHeight14);
					final String formatTime12 = formatTime(shownTime);
					font.drawText(graphics, formatTime12, clockX, clockY, font.measureWidth(formatTime12.toCharArray()), lineHeight14, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
					break;
				}
				break;

			case 45:
				// Phase 45 shows a length message in the banner. updatePlay moves to 46 after 1000
				// ms.
				if (redrawAll) {
					clipToScreen(graphics);
					drawTopBanner(graphics);
					String bonusText = "";
					// letterCount below 5 shows labels[61], and 5 to 9 shows labels[60]. A value of
					// 10 or more draws an empty string, though phase 43 sends here only below 10.
					if (letterCount < 5) {
						bonusText = labels[61];
					} else if (letterCount < 10) {
						bonusText = labels[60];
					}
					clipToScreen(graphics);
					smallFont.drawText(graphics, bonusText, 0, 0, screenWidth, bannerHeight, 3);
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i <= lastSlot + bonusMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawAt(graphics, 0, currentTime - phaseStart, 2, 85, (byte) 0, true);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n15 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight15 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n15, lineHeight15);
					final String formatTime13 = formatTime(shownTime);
					font.drawText(graphics, formatTime13, clockX, clockY, font.measureWidth(formatTime13.toCharArray()), lineHeight15, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					break;
				}
				break;

			case 46:
				// Phase 46 prepares the next word: the girl returns, the hint blinks and the new
				// answer slots animate in as in phase 27, before updatePlay returns to 29 at 2000
				// ms.
				if (redrawAll) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(gameBackground, 0, bannerHeight + 3, 20);
					drawBorders(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawWrongLetter(graphics, i);
					}
					ticks.drawAt(graphics, 0, currentTime - phaseStart, 2, 85, (byte) 0, true);
					stickman.drawFrame(graphics, 0 + missCount + (6 - maxMisses), stickmanX, stickmanY, (byte) 0);
					drawGrid(graphics, 0);
					drawSoftKeys(graphics);
					drawNameLabel(graphics, enteredLetter);
					graphics.setColor(13158);
					final int n6 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight6 = font.lineHeight;
					graphics.fillRect(clockX, clockY, n6, lineHeight6);
					final String formatTime10 = formatTime(shownTime);
					font.drawText(graphics, formatTime10, clockX, clockY, font.measureWidth(formatTime10.toCharArray()), lineHeight6, 3);
					ticks.drawAt(graphics, 3, currentTime - phaseStart, 34, clockIconY, (byte) 0, true);
					girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
					if (redrawAll || topBannerDirty) {
						drawAnimatedBanner(graphics);
						if (slotsVisible) {
							clipToScreen(graphics);
							smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
						}
						if (redrawAll && wordDirty) {
							for (int i = 0; i < wordRows.length; ++i) {
								for (int j = wordRows[i][0]; j <= wordRows[i][1]; ++j) {
									if (answer.charAt(j) != ' ') {
										clipToScreen(graphics);
										if (drawAnimatedSlot(graphics, false, false, false, false, letterPositions[j][0], letterPositions[j][1], false) == -1) {
											drawLetterSlot(graphics, j == wordRows[i][0] || (j > 1 && answer.charAt(j - 1) == ' '), true, true, true, letterPositions[j][0], letterPositions[j][1], false);
										}
										if (letterBoxes.drawAt(graphics, 0, slotAnimationTime, letterPositions[j][0], letterPositions[j][1], (byte) 0, false) == -1) {
											letterBoxes.drawFrame(graphics, 5, letterPositions[j][0], letterPositions[j][1], (byte) 0);
										}
									}
								}
							}
						}
					}
					break;
				}
				break;

			default:
				break;
			}
			break;
		}
	}

    public final void drawSelectKey(Graphics graphics) {
        clipToScreen(graphics);
        // When phase is 1, the button shows the labels[0] text instead of sprite frame 4.
        if (phase != 1) {
            ticks.drawFrame(graphics, 4, 8, bottomY, (byte) 0, 6);
        } else {
            smallFont.drawString(graphics, labels[0], 8, bottomY, 6);
        }
    }

    private void drawBackKey(Graphics graphics) {
        clipToScreen(graphics);
        ticks.drawFrame(graphics, 5, backKeyX, labelY, (byte) 0, 10);
    }

    public final void drawNoKey(Graphics graphics) {
        clipToScreen(graphics);
        if (phase != 1) {
            ticks.drawFrame(graphics, 6, backKeyX, labelY, (byte) 0, 10);
        } else {
            // noLabelX holds the x position of the right-aligned label, worked out once with an 8 px
            // right margin. A result of 0 would be recomputed on every frame.
            if (noLabelX == 0 && labels != null) {
                noLabelX = screenWidth - smallFont.measureWidth(labels[1]
                        .toCharArray()) - 8;
            }
            smallFont.drawString(graphics, labels[1], noLabelX, keyLabelY, 6);
        }
    }

    public final void drawClearKey(Graphics graphics) {
        clipToScreen(graphics);
        // Drawn with right and vertical-centre anchoring at clearKeyX on the soft-key line.
        smallFont.drawString(graphics, "C", clearKeyX, keyLabelY, 10);
    }

    private void drawFireKey(Graphics graphics) {
        clipToScreen(graphics);
        ticks.drawFrame(graphics, 3, fireKeyX, fireKeyY, (byte) 0, 3);
    }

    private void drawSoftKeys(Graphics graphics) {
        clipToScreen(graphics);
        // The bottom bar is redrawn first. Back takes priority over no, and no over fire, so only
        // one right-hand key is drawn; select is drawn independently on the left.
        drawFloor(graphics);
        if (showSelectKey || showNoKey || showBackKey || showFireKey) {
            if (showSelectKey) {
                drawSelectKey(graphics);
            }
            if (showBackKey) {
                drawBackKey(graphics);
            } else if (showNoKey) {
                drawNoKey(graphics);
            } else if (showFireKey) {
                drawFireKey(graphics);
            }
        }
    }

    public static void clipToScreen(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public final void repaintNow() {
        // serviceRepaints blocks until the pending paint has run, so a repaint requested while
        // loading is shown before the next load starts.
        repaint();
        serviceRepaints();
    }

    public final void drawMenuLogo(Graphics graphics) {
        clipToScreen(graphics);
        menuLogo.drawAt(graphics, 0, currentTime - phaseStart, 0, 0, (byte) 0, true);
    }

    public final void drawBackground(Graphics graphics) {
        clipToScreen(graphics);
        // Phase 2 draws the full-screen menu background. Other menus tile optionsBackground below
        // the title band, or clear to black when tiledBackground is off.
        if (phase == 2) {
            graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (!tiledBackground) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            clipToScreen(graphics);
            int width = optionsBackground.getWidth();
            for (int i = 0; i < screenWidth; i += width) {
                graphics.drawImage(optionsBackground, i, titleHeight
                        + 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void drawBars(Graphics graphics) {
        clipToScreen(graphics);
        // Two rules under the title band and two above the bottom bar, 2 px apart in two colours.
        int top = titleHeight;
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
        // then set redrawMenu and redrawAll. Losing and regaining focus therefore act the same.
        if ((screenState == 4) && (phase == 29)) {
            setState((byte) 5, currentTime);
            setPhase((byte) 47, currentTime);
        }
        redrawMenu = true;
        redrawAll = true;
    }

    public final void showNotify() {
        if ((screenState == 4) && (phase == 29)) {
            setState((byte) 5, currentTime);
            setPhase((byte) 47, currentTime);
        }
        redrawMenu = true;
        redrawAll = true;
    }

    // Advances the game by one fixed time step.
    private void updateFrame(long elapsed) {
        if (!loopRunning) {
            return;
        }
        // currentTime moves before input and updates run, so phase timers and lastMoveTime
        // comparisons in this step see the new time.
        currentTime += elapsed;
        updateMusic();
        handleInput();
        switch (screenState) {
            case 4:
                updatePlay();
                break;
            case 0:
                updateIntro();
                break;
            case 1:
                // Keys are ignored while loading. updateLayout turns them back on when setState(2)
                // builds the first menu.
                acceptKeys = false;
                // With no saved language the menus start at the language list (phase 0). Otherwise
                // the language files load first and the sound prompt (phase 1) comes next. In both
                // cases the loaders run here in one blocking step.
                if (GameMIDlet.languageIndex == -1) {
                    barMax += 5;
                    barMax += 5;
                    loadMenuBackground();
                    initResources();
                    loadMenuResources();
                    loadMusic();
                    setPhase((byte) 0, currentTime);
                } else {
                    loadLanguage(GameMIDlet.languageIndex);
                    barMax += 5;
                    barMax += 5;
                    loadMenuBackground();
                    initResources();
                    loadMenuResources();
                    loadMusic();
                    setPhase((byte) 1, currentTime);
                }
                setState((byte) 2, currentTime);
                updateMenuLayout();
                break;
            case 2:
                checkTimeout();
                loadingFrame = 0;
                break;
            case 3:
                repaint();
                // The loading screen is painted before loadGameStep blocks. Play starts only once
                // roundContinues reports true.
                serviceRepaints();
                // prepareGame sets up the word unless a saved game is being continued.
                // roundContinues then sends a finished saved word straight to its end phase
                // instead of the intro.
                prepareGame();
                if (roundContinues()) {
                    setPhase((byte) 20, currentTime);
                    setState((byte) 4, currentTime);
                }
                acceptKeys = false;
                break;
            default:
                break;
        }
    }

    public final void gameLoop() {
        loopRunning = true;
        while (loopRunning) {
            unspentMillis += elapsedFrameMillis();
            boolean stepped = false;
            // Fixed-step loop. unspentMillis gathers real elapsed milliseconds, and each pass here
            // spends 60 of them on one update. A 130 ms stall therefore runs two steps and carries
            // 10 ms over. The test is strictly greater, so exactly 60 ms waits for the next pass.
            while (unspentMillis > 60) {
                steppedMillis += 60;
                updateKeyCounts();
                updateFrame(60);
                unspentMillis -= 60;
                stepped = true;
            }
            long time = System.currentTimeMillis();
            // elapsedTime grows only while phase is 29, 32, 31 or 36. In any other state,
            // real time passes without being counted.
            if ((phase == 29) || (phase == 32) ||
                    (phase == 31) || (phase == 36)) {
                elapsedTime += (time - lastPlayTick);
            }
            lastPlayTick = time;
            if (stepped) {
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

    // Replaces every occurrence of target in text with replacement.
    private static final String replaceAll(String text, String target, String replacement) {
        if (text.length() == 0) {
            return text;
        }
        int targetLength;
        // An empty pattern returns text unchanged, because indexOf("") would match at 0 forever.
        if ((targetLength = target.length()) == 0) {
            return text;
        }
        StringBuffer result = new StringBuffer();
        int at;
        while ((at = text.indexOf(target)) != -1) {
            if (at != 0) {
                // at - targetLength + target.length() equals at, so this appends the text before
                // the match, then the replacement.
                result.append(text.substring(0, at - targetLength + target.length()) + replacement);
            } else {
                result.append(replacement);
            }
            // The search restarts on the remainder after the match, so a replacement that contains
            // the target is never replaced again.
            text = text.substring(at + targetLength);
        }
        result.append(text);
        return result.toString();
    }

    // Reads a resource as ISO-8859-1 lines in upper case; a trailing '\u00AC' marker in a line becomes a line break.
    private static String[] loadTextLines(String resourceName) {
        String[] values = null;
        try {
            byte[] data = ResourceStore.getInstance().loadBytes(resourceName);
            Vector lines = new Vector();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int i;
            while ((i = in.read()) != -1) {
                // Bytes are collected up to each LF and decoded as ISO-8859-1. Text after the last
                // LF is not added as a line, and a failure returns whatever values held, which is
                // null if reading failed before the array was made.
                if (i != 10) {
                    line.write(i);
                }
                if (i == 10) {
                    lines.addElement(new String(line.toByteArray(), "ISO-8859-1"));
                    line.reset();
                }
            }
            values = new String[lines.size()];
            for (int j = 0; j < lines.size(); j++) {
                values[j] = (String) lines.elementAt(j);
                if (values[j].endsWith("\r")) {
                    values[j] = replaceAll(values[j].substring(0, values[j].length() - 1), "\u00AC", "\n");
                }
                values[j] = values[j].toUpperCase();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (values);
    }

    private static int interpolate(int from, int to, long elapsed, long duration) {
        // 16.16 fixed-point linear interpolation.
        if (elapsed <= 0L) {
            return from;
        }
        if (elapsed >= duration) {
            return to;
        }
        // The fraction elapsed / duration is taken in 16.16 fixed point. From -100 to 0 at 750 of
        // 1500 ms: (750 << 16) / 1500 = 32768, times 100 gives 3276800, shifted right by 16 gives
        // 50, so the result is -50.
        return (int) (from + (((elapsed << 16) / duration * (to - from)) >> 16));
    }

    private static int randomInRange(int min, int max) {
        // Returns a value from min to max inclusive by taking a non-negative int modulo the range
        // size. max must be at least min, or the modulus is zero and throws.
        Random random = new Random();
        int r = Math.abs(random.nextInt());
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
    private static synchronized void handleKey(int key, boolean pressed) {
        // Every key event is dropped while acceptKeys is false. updateFrame clears it in states 1
        // and 3.
        if (!acceptKeys) {
            return;
        }
        int keyCode = -1;
        // GameConfig.mapKeyCode results become game indices first. Numeric keys that it does not
        // map fall back to 7 to 16 for keys 0 to 9, with 19 for * and 18 for #.
        switch (GameConfig.mapKeyCode(key)) {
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
        // keyDown follows press and release, while pendingPresses counts presses only, so holding
        // a key counts once.
        if (keyCode != -1) {
            keyDown[keyCode] = pressed;
        }
        if (pressed) {
            if (keyCode != -1) {
                pendingPresses[keyCode]++;
            }
            if (textEntry) {
                // Text entry runs only when textEntry is set, either in screenState 2 or in
                // screenState 4 once inputArmed is set.
                if (((screenState == 4) && inputArmed) || (screenState == 2)) {
                    // Raw key code 9 deletes the last typed character.
                    if ((key == 9) && (inputBuffer.length() > 0)) {
                        inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                        // The next digit starts a new character rather than cycling the deleted one.
                        lastTapKey = -1;
                    }
                    int digit = digitForKey(key);
                    if (digit != -1) {
                        long now = System.currentTimeMillis();
                        char[] letters = charTable[digit];
                        if (letters.length != 0) {
                            // Multi-tap: pressing the same key again within 1000 ms replaces the
                            // last character with the next one in that key's table, wrapping at
                            // the end. Any other key, or a slower press, starts again at the first
                            // character. lastTapKey holds the previous key.
                            if ((now - lastTapTime < 1000) && (lastTapKey == key)) {
                                charCycleIndex = ((charCycleIndex + 1) % letters.length);
                                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                            } else {
                                charCycleIndex = 0;
                            }
                            // With a one-character limit, a new key replaces the existing
                            // character instead of being dropped.
                            if ((maxInputLength == 1) && (inputBuffer.length() == 1)) {
                                inputBuffer.deleteCharAt(0);
                            }
                            // maxInputLength is the buffer length limit here, and characters beyond it
                            // are dropped. Only a key whose character was added cycles it on its
                            // next press.
                            if (inputBuffer.length() < maxInputLength) {
                                inputBuffer.append(letters[charCycleIndex]);
                                lastTapTime = now;
                                lastTapKey = key;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both this method and handleKey are static synchronized, so a press arriving from the event
     * thread cannot fall between the two loops.
     */
    public static synchronized void updateKeyCounts() {
        for (int i = 0; i < 20; i++) {
            keysPressed[i] = 0;
        }
        for (int i = 0; i < 20; i++) {
            while (pendingPresses[i] > 0) {
                // The count is added while it is being decremented, so n presses leave n(n+1)/2 in
                // keysPressed and pendingPresses ends at zero. For example, 3 presses give 6.
                // The total therefore marks that a key was pressed during the step, not how often.
                keysPressed[i] += pendingPresses[i]--;
            }
        }
    }

    private static void loadLogoImages() {
        // The icon is placed as if it were 127 px wide, centred horizontally, and both images are
        // centred vertically.
        logoImage = ResourceStore.getInstance().loadImage("playw.png");
        logoWidth = logoImage.getWidth();
        logoHeight = logoImage.getHeight();
        logoX = (GameConfig.screenWidth >> 1) - (logoWidth >> 1);
        logoY = (GameConfig.screenHeight >> 1) - (logoHeight >> 1);
        iconImage = ResourceStore.getInstance().loadImage("zed.png");
        iconHeight = iconImage.getHeight();
        iconX = (GameConfig.screenWidth >> 1) - 63;
        iconY = (GameConfig.screenHeight >> 1) - (iconHeight >> 1);
    }

    /**
     * Drops the intro images after the intro ends, then asks for collection and waits 200 ms
     * before loading continues.
     */
    private static void releaseImages() {
        logoImage = null;
        iconImage = null;
        System.gc();
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    private void advanceIntroStep() {
        // Each step's delay is measured from the wall-clock reading of the frame that started it.
        introStepTime = lastFrameTime;
        introStep++;
    }

    private static void drawSlantedLines(Graphics graphics, int x, int y, int width) {
        // Row i runs from x + i to x + width at height y - i, so the lines fill a right triangle
        // that narrows towards the top.
        for (int i = 0; i < width; i++) {
            graphics.drawLine(x + i, y - i, x + width, y - i);
        }
    }

    private static void drawGridLines(Graphics graphics, int x, int y, int width, int height) {
        // Lines every second pixel in both directions, a 2 px screen over the image.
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
            // Step 1 shows the icon on a solid background. Step 2 grows the four frame lines
            // outward, step 3 blacks out the regions around the box one by one, step 4 screens the
            // icon, and steps 5 and 6 show the logo screened and then plain.
            case 1:
                graphics.setColor(10079232);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.drawImage(iconImage, iconX, iconY,
                        Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                graphics.setColor(0);
                drawSlantedLines(graphics, iconX + 127 - 24, iconY + iconHeight, 24);
                graphics.drawLine(iconX - introCounter, iconY, iconX +
                        127 + introCounter, iconY);
                graphics.drawLine(iconX - introCounter, iconY + iconHeight, iconX +
                        127 + introCounter, iconY + iconHeight);
                graphics.drawLine(iconX, iconY - introCounter, iconX, iconY +
                        iconHeight + introCounter);
                graphics.drawLine(iconX + 127, iconY - introCounter, iconX +
                        127, iconY + iconHeight + introCounter);
                break;
            case 3:
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(0);
                // introCounter selects which of eight regions around the icon box is filled.
                // Values of 8 and above draw nothing.
                switch (introCounter) {
                    case 0:
                        graphics.fillRect(0, iconY + iconHeight, iconX, GameConfig.screenHeight -
                                (iconY + iconHeight));
                        break;
                    case 1:
                        graphics.fillRect(iconX, 0, 127, iconY);
                        break;
                    case 2:
                        graphics.fillRect(iconX + 127, iconY + iconHeight, GameConfig.screenWidth - (iconX + 127), GameConfig.screenHeight - (iconY + iconHeight));
                        break;
                    case 3:
                        graphics.fillRect(iconX + 127, 0, GameConfig.screenWidth - (iconX +
                                127), iconY);
                        break;
                    case 4:
                        graphics.fillRect(0, iconY, iconX, iconHeight);
                        break;
                    case 5:
                        graphics.fillRect(iconX, iconY + iconHeight, 127, GameConfig.screenHeight - (iconY + iconHeight));
                        break;
                    case 6:
                        graphics.fillRect(0, 0, 127, iconY);
                        break;
                    case 7:
                        graphics.fillRect(iconX + 127, iconY, GameConfig.screenWidth - (iconX + 127), iconHeight);
                        break;
                }
                break;
            case 4:
                graphics.setColor(0);
                drawGridLines(graphics, iconX, iconY, iconImage.getWidth(), iconHeight);
                break;
            case 5:
                graphics.setColor(0);
                graphics.drawImage(logoImage, logoX, logoY,
                        Graphics.TOP | Graphics.LEFT);
                drawGridLines(graphics, logoX, logoY, logoWidth, logoHeight);
                break;
            case 6:
                graphics.setColor(0);
                graphics.drawImage(logoImage, logoX, logoY,
                        Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private void updateIntro() {
        // Advances the intro animation one step at a time.
        switch (introStep) {
            // Step 0 loads the images once; every later step waits on time or on introCounter
            // before advancing.
            case 0:
                loadLogoImages();
                advanceIntroStep();
                break;
            case 1:
                if (lastFrameTime - introStepTime > 1000) {
                    advanceIntroStep();
                }
                break;
            case 2:
                introCounter += introLineStep;
                // The frame lines grow by introLineStep per step until they pass both the left
                // and the top margin. introCounter is then reset so step 3 can reuse it as a
                // region counter.
                if ((introCounter > iconX) && (introCounter > iconY)) {
                    advanceIntroStep();
                    introCounter = 0;
                }
                break;
            case 3:
                if ((lastFrameTime - introStepTime) > 100) {
                    // introCounter moves from 0 to 7, one value per 100 ms, and each value selects
                    // one black region in drawIntro. The step ends 100 ms after the count reaches
                    // 8.
                    if (introCounter < 8) {
                        introCounter++;
                        introStepTime = lastFrameTime;
                    }
                }
                if ((introCounter >= 8) && ((lastFrameTime - introStepTime) > 100)) {
                    advanceIntroStep();
                }
                break;
            case 4:
                if ((lastFrameTime - introStepTime) > 100) {
                    advanceIntroStep();
                }
                break;
            case 5:
                if ((lastFrameTime - introStepTime) > 100) {
                    advanceIntroStep();
                }
                break;
            case 6:
                if ((lastFrameTime - introStepTime) > 100) {
                    advanceIntroStep();
                }
                break;
            case 7:
                // Step 7 leaves the intro for the loading state and releases the intro images.
                setState((byte) 1, System.currentTimeMillis());
                releaseImages();
                break;
        }
    }

    private void updateMenuLayout() {
        // menuBackground is drawn only when phase is 2, so any other command releases it
        // here.
        if ((menuBackground != null) && (phase != 2)) {
            menuBackground = null;
        }

        barMax = 0;

        // When any of the three flags is set, at most one loader runs per call, picked in the
        // order initResources, loadMenuResources, loadMusic. When none is set, all three run.
        if (menuResourcesLoaded || baseResourcesLoaded || musicLoaded) {
            if (!baseResourcesLoaded) {
                barMax += 3;
                initResources();
            } else if (!menuResourcesLoaded) {
                barMax += 2;
                loadMenuResources();
            } else if (!musicLoaded) {
                barMax += 5;
                loadMusic();
            }
        } else {
            barMax += 10;
            initResources();
            loadMenuResources();
            loadMusic();
        }

        updateListWidth();
        updateLayout();
        // Unless continuing is set, every category is marked done.
        if (!continuing) {
            for (int i = 0; i < categoryChosen.length; i++) {
                categoryChosen[i] = true;
            }
        }
    }

    private void updateListWidth() {
        if (ticks != null) {
            // Leaves a margin of frame 4's width plus 4 px on each side. For example, a 20 px
            // frame on a 176 px screen gives 176 - 48 = 128. This is skipped until ticks
            // exists.
            listWidth = screenWidth - ((ticks.frameWidth(4) + 4) << 1);
        }
    }

    private static void loadMenuBackground() {
        menuBackground = ResourceStore.getInstance().loadImage("menubackground.png");
    }

    private void loadMenuResources() {
        if(menuResourcesLoaded)
            return;

        // Passed to the AnimatedSprite constructor below together with the flag and number.
        int[] frames = new int[1];

        optionsBackground = ResourceStore.getInstance().loadImage("optionsbackground.png");

        // Repaints between loads only during the splash phase, the one screen shown while these
        // loads run.
        if(phase == 2)
            repaintNow();

        menuLogo = new AnimatedSprite(ResourceStore.getInstance().loadBytes("menulogo.aej"), frames, false, 10384);

        titleHeight = menuLogo.getAnimationHeight(0);

        if(phase == 2)
            repaintNow();

        menuResourcesLoaded = true;
    }

// ============================================================================
// Timeout Checker
// ============================================================================

    private void checkTimeout() {
        // Phase 2 advances to phase 3 once more than 5000 ms have passed since phaseStart.
        switch (phase) {
            case 2 :
                if ((currentTime - phaseStart) > 5000L)
                    setPhase((byte) 3, currentTime);
                break;
            default:
                break;
        }
    }

    private void drawMenu(Graphics graphics) {
        // inMenuScreen is false until updateLayout first runs, so a paint that arrives before then
        // draws nothing.
        if(!inMenuScreen)
            return;

        // Re-running updateLayout here is cheap while the phase is unchanged, since it returns
        // early, and it makes a menu painted right after a phase change use the new layout.
        updateLayout();

        clipToScreen(graphics);

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (showBackground)
            drawBackground(graphics);

        if(hasItems) {
            clipToScreen(graphics);

            // Phase 10 shows the stats panel, phases 14, 16 and 17 one block of scrolling text,
            // phase 11 the online list, and every other menu its item list.
            if(phase == 10) {
                drawScoreBoard(graphics);
            } else if(phase == 14 || phase == 16 || phase == 17) {
                clipToScreen(graphics);

                // scroll arrows above and below the text
                if(scrollable) {
                    ticks.drawFrame(graphics, 7, arrowX, upArrowY, (byte) 0);
                    ticks.drawFrame(graphics, 3, arrowX, downArrowY, (byte) 0);
                }

                graphics.setClip(0, contentY, screenWidth, viewHeight);

                // When scrolling, the text is drawn at its full height, starting scrollOffset
                // above contentY, and the clip set just above cuts it to the view.
                if(scrollable)
                    font.drawText(graphics, menuItems[1], contentX, contentY - scrollOffset, columnWidth, textLines.length * (activeFont.lineGap + activeFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
                else
                    font.drawText(graphics, menuItems[1], contentX, contentY, columnWidth, viewHeight, Graphics.HCENTER | Graphics.VCENTER);
            } else if(phase == 11) {
                paintHighScores(graphics);
            } else if(phase != 11){
                if(scrollable) {
                    ticks.drawFrame(graphics, 7, arrowX, upArrowY, (byte) 0);
                    ticks.drawFrame(graphics, 3, arrowX, downArrowY, (byte) 0);
                }

                paintMenuItems(graphics);
            }
        }

        if(showSoftKeys)
            drawSoftKeys(graphics);

        if(hasTitle)
            paintTextArea(graphics, 0, 0, screenWidth, titleHeight, menuItems[0]);

        if(showBars)
            drawBars(graphics);

        // A marker under the banner while cheated is set.
        if(cheated)
            smallFont.drawString(graphics, "CHEATED", 3, bannerHeight, Graphics.TOP | Graphics.LEFT);
    }

    private void paintHighScores(Graphics graphics){
        itemY = contentY;

        clipToScreen(graphics);

        if(scrollable) {
            ticks.drawFrame(graphics, 7, arrowX, upArrowY, (byte) 0);
            ticks.drawFrame(graphics, 3, arrowX, downArrowY, (byte) 0);
        }

        graphics.setClip(contentX, contentY, columnWidth, viewHeight);
        // Rows are drawn from firstRowY, which handleInput moves as the list scrolls. The clip
        // keeps partly scrolled rows inside the view.
        int rectY = firstRowY;

        // Score rows are 1-based, so row i reads scoreRows[i - 1].
        for (int i = firstRow; i <= lastRow; i++) {
            // The player's own row swaps the fill and text colours so it stands out.
            if(i == playerRow) {
                graphics.setColor(0xFFCC00);
                graphics.fillRect(contentX, rectY, columnWidth, 35);
                graphics.setColor(0x990000);
            } else {
                graphics.setColor(0x990000);
                graphics.fillRect(contentX, rectY, columnWidth, 35);
                graphics.setColor(0xFFCC00);
            }

            graphics.drawRect(contentX+ 1, rectY + 1, columnWidth - 3, 32);
            smallFont.drawString(graphics, String.valueOf(scoreRows[i-1].label), contentX + 6, rectY + 6, Graphics.TOP | Graphics.LEFT);
            smallFont.drawString(graphics, String.valueOf(scoreRows[i-1].value), (contentX + columnWidth - 6), rectY + 6, Graphics.TOP | Graphics.RIGHT);
            smallFont.drawString(graphics, String.valueOf(scoreRows[i-1].code), contentX + 6, rectY + 22, Graphics.TOP | Graphics.LEFT);
            smallFont.drawString(graphics, String.valueOf(scoreRows[i-1].index), (contentX + columnWidth - 6), rectY + 22, Graphics.TOP | Graphics.RIGHT);
            rectY += (35 + 8);
        }
    }

    public final void paintTextArea(Graphics graphics, int x, int y, int width, int height, String text) {
        graphics.setClip(x, y, width, height);
        // The list and text screens use a different title fill from the item menus.
        if(phase == 11 || phase == 14 || phase == 16 || phase == 17) {
            graphics.setColor(0x990000);
        } else {
            graphics.setColor(0x550000);
        }
        graphics.fillRect(x, y, width, height);
        activeFont.drawText(graphics, text, x, y, width, height, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void paintMenuItems(Graphics graphics) {
        clipToScreen(graphics);
        itemY = contentY;
        // Paints visibleItemCount entries starting at firstItem. itemY advances one
        // line height per entry.
        for (int i = firstItem; i < visibleItemCount + firstItem; i++) {
            // Phase 8 draws categories with a status dot whose colour comes from categoryChosen;
            // the last row, the start item, is drawn centred without a dot.
            if(phase == 8) {

                if (i != (this.itemKeyCount - 1)) {
                    if (this.menuItems[i].equals(this.selectedItem)) {
                        graphics.setColor(0);
                        graphics.fillRect(0, itemY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight));
                    }
                    clipToScreen(graphics);
                    this.activeFont.drawText(graphics, this.menuItems[i], ((screenWidth - this.columnWidth) >> 1), itemY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), Graphics.LEFT | Graphics.VCENTER);
                    // status dot at the right edge of the row
                    int j = (this.activeFont.lineGap + this.activeFont.lineHeight) >> 1;
                    // The dot is half a row high, with its right edge 10 px from the screen edge,
                    // and it is centred vertically in the row.
                    int k = screenWidth - j - 10;
                    int m = itemY + ((this.activeFont.lineGap + this.activeFont.lineHeight - j) >> 1);
                    // Entry i maps to categoryChosen[i - 1], because index 0 of menuItems is the
                    // title.
                    if (this.categoryChosen[i - 1]) {
                        clipToScreen(graphics);
                        graphics.setColor(0);
                        graphics.fillArc(k, m, j, j, 0, 360);
                        graphics.setColor(0x00FF00);
                        graphics.fillArc(k + 1, m + 1, j - 2, j - 2, 0, 360);
                    } else {
                        clipToScreen(graphics);
                        graphics.setColor(0);
                        graphics.fillArc(k, m, j, j, 0, 360);
                        graphics.setColor(0xFF0000);
                        graphics.fillArc(k + 1, m + 1, j - 2, j - 2, 0, 360);
                    }
                } else {
                    clipToScreen(graphics);
                    if (this.menuItems[i].equals(this.selectedItem)) {
                        graphics.setColor(0);
                        int j = this.activeFont.measureWidth(this.menuItems[i].toCharArray()) + 6;
                        int k = screenWidth - j;
                        if (k % 2 != 0)
                            k++;
                        graphics.fillRect((k >> 1), itemY, j, (this.activeFont.lineGap + this.activeFont.lineHeight));
                    }
                    this.activeFont.drawText(graphics, this.menuItems[i], ((screenWidth - this.columnWidth) >> 1), itemY, this.columnWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if ((!this.hasTitle || this.itemKeyCount != 2) && (this.hasTitle || this.itemKeyCount != 1)) {
                int k = screenWidth - this.itemWidth;
                if (k % 2 != 0)
                    k++;
                int j = (k >> 1);
                if (this.menuItems[i].equals(this.selectedItem)) {
                    graphics.setColor(0);
                    graphics.fillRoundRect(j, itemY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), 10, 10);
                }
                clipToScreen(graphics);
                this.activeFont.drawText(graphics, this.menuItems[i], j, itemY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // a single entry is shown as wrapped text filling the screen
                short[][] arrayOfShort = this.activeFont.wrapLines(this.menuItems[i].toCharArray(), this.itemWidth);
                itemY = this.titleHeight + 3;
                int k = screenHeight - this.titleHeight - this.bottomBarHeight - 6;
                clipToScreen(graphics);
                this.activeFont.drawLines(graphics, this.menuItems[i].toCharArray(), ((screenWidth - this.itemWidth) >> 1), itemY, this.itemWidth, k, Graphics.HCENTER | Graphics.VCENTER, arrayOfShort);
            }
            itemY += (this.activeFont.lineGap + this.activeFont.lineHeight);
        }
    }

    private void updateLayout() {
        if (this.layoutPhase == phase)
            return;

        // Every rebuild starts from an empty list with no selection and keys enabled; the cases
        // below then fill the title and items for the new phase.
        this.redrawMenu = true;
        this.inMenuScreen = true;
        this.showFireKey = false;
        clearMenuItems();
        this.selectedItem = "";
        this.selectedRow = -1;
        acceptKeys = true;

        switch (phase) {
            case 0:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.menuItems[0] = languageLabels[0];
                this.hasTitle = true;
                for (int i = 0; i < languageNames.length; i++) {
                    this.menuItems[i + 1] = languageNames[i];
                }
                break;
            case 1:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = true;
                this.showSoftKeys = true;
                this.menuItems[0] = "";
                this.hasTitle = false;
                // countItems() + 1 is always the next free slot: with a title there are n + 1
                // non-empty slots minus one for hasTitle, and without one slot 0 is "". So
                // hasTitle and slot 0 must be settled before items are appended.
                this.menuItems[countItems() + 1] = labels[5];
                break;
            // Phase 2 has no menu. It returns before the shared steps below, so hasItems,
            // hover and layout fields keep their previous values.
            case 2:
                this.activeFont = smallFont;
                updateFirstItem();
                this.layoutPhase = phase;
                return;
            case 3:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = false;
                this.menuItems[countItems() + 1] = labels[6];
                this.menuItems[countItems() + 1] = labels[7];
                if (GameMIDlet.onlineScoresEnabled) {
                    this.menuItems[countItems() + 1] = labels[8];
                }
                if (GameMIDlet.shopEnabled) {
                    this.menuItems[countItems() + 1] = labels[9];
                }
                this.menuItems[countItems() + 1] = labels[10];
                this.menuItems[countItems() + 1] = labels[11];
                this.menuItems[countItems() + 1] = labels[12];
                break;
            case 4:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                for (int i = 0; i < languageNames.length; i++) {
                    this.menuItems[i + 1] = languageNames[i];
                    if (i == GameMIDlet.languageIndex) {
                        this.menuItems[0] = languageLabels[i];
                        // The title appears only when the current language matches a row, so the
                        // first-run list in phase 0 takes its title from case 0 instead.
                        this.hasTitle = true;
                    }
                }
                if (GameMIDlet.languageIndex != -1) {
                    this.selectedItem = languageNames[GameMIDlet.languageIndex];
                }
                break;
            case 5:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[7];
                this.menuItems[countItems() + 1] = labels[14];
                this.menuItems[countItems() + 1] = labels[13];
                break;
            case 6:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.menuItems[0] = labels[5];
                this.hasTitle = true;
                this.menuItems[countItems() + 1] = labels[0];
                this.menuItems[countItems() + 1] = labels[1];
                // Preselects the current sound setting: row 1 (labels[0]) when on, row 2
                // (labels[1]) when off.
                if (soundOn) {
                    this.selectedItem = this.menuItems[1];
                    this.selectedRow = 1;
                } else {
                    this.selectedItem = this.menuItems[2];
                    this.selectedRow = 2;
                }
                break;
            case 7:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[6];
                this.menuItems[countItems() + 1] = labels[16];
                this.menuItems[countItems() + 1] = labels[15];
                break;
            case 8:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[17];
                for (int i = 0; i < 6; i++) {
                    this.menuItems[countItems() + 1] = categories[i];
                }
                this.menuItems[countItems() + 1] = labels[25];
                break;
            case 9:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = true;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[16];
                this.menuItems[countItems() + 1] = labels[25];
                this.menuItems[countItems() + 1] = labels[64];
                break;
            case 10:
                this.activeFont = font;
                this.tiledBackground = false;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = false;
                break;
            case 11:
                this.activeFont = font;
                this.tiledBackground = false;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = extraLabels[4];
                break;
            case 13:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[8];
                this.menuItems[countItems() + 1] = labels[47];
                this.menuItems[countItems() + 1] = labels[48];
                break;
            case 14:
                this.activeFont = font;
                this.tiledBackground = false;
                this.showBars = true;
                this.showSelectKey = false;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[11];
                // The single text item is the labels[51] line with the version, a blank line, and
                // then labels[52].
                this.menuItems[countItems() + 1] = new StringBuffer().append(labels[51]).append(" V. ").append(GameMIDlet.version).append("\n\n")
                        .append(labels[52]).toString();
                this.scrollOffset = 0;
                break;
            case 15:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[10];
                this.menuItems[countItems() + 1] = labels[57];
                this.menuItems[countItems() + 1] = labels[58];
                break;
            case 16:
                this.activeFont = font;
                this.tiledBackground = false;
                this.showBars = true;
                this.showSelectKey = false;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[58];
                this.menuItems[countItems() + 1] = labels[50];
                this.scrollOffset = 0;
                break;
            case 17:
                this.activeFont = font;
                this.tiledBackground = false;
                this.showBars = true;
                this.showSelectKey = false;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[57];
                this.menuItems[countItems() + 1] = labels[49];
                this.scrollOffset = 0;
                break;
            case 18:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showNoKey = true;
                this.showSoftKeys = true;
                this.hasTitle = false;
                this.menuItems[countItems() + 1] = labels[21];
                break;
            case 47:
                this.activeFont = font;
                this.tiledBackground = true;
                this.showBars = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showNoKey = false;
                this.showSoftKeys = true;
                this.hasTitle = true;
                this.menuItems[0] = labels[24];
                this.menuItems[countItems() + 1] = labels[25];
                this.menuItems[countItems() + 1] = labels[14];
                if (this.gameMode == 1) {
                    this.menuItems[countItems() + 1] = labels[12];
                } else {
                    this.menuItems[countItems() + 1] = labels[56];
                }
                break;
            default:
                break;
        }

        // Overrides the per-case showSoftKeys values: the soft-key bar is drawn whenever any of the
        // three keys is shown.
        this.showSoftKeys = this.showSelectKey || this.showBackKey || this.showNoKey;
        // hasItems is only ever set here, never cleared.
        if (!this.menuItems[1].equals("")) {
            this.hasItems = true;
        }
        this.showBackground = true;
        // Without a preselection the highlight goes to row 1. Otherwise it goes to the first row
        // holding an equal string, and a preselected string missing from the list leaves
        // selectedRow at -1.
        if (this.selectedItem.equals("")) {
            this.selectedItem = this.menuItems[1];
            this.selectedRow = 1;
        } else {
            int i = 0;
            while (i < this.menuItems.length && this.selectedRow == -1) {
                if (this.selectedItem.equals(this.menuItems[i])) {
                    this.selectedRow = i;
                }
                i++;
            }
        }

        this.visibleItemCount = countItems();
        if (this.hasTitle) {
            this.itemKeyCount = this.visibleItemCount + 1;
        } else {
            this.itemKeyCount = this.visibleItemCount;
        }
        // Item rows are 20 px narrower than the screen and centred, which leaves room for the
        // scroll arrows and the phase 8 dots.
        this.columnWidth = screenWidth - 20;

        if(phase == 11){
            this.contentX = ((screenWidth - this.columnWidth) >> 1);

            // Shows up to 5 rows, or 6 when the player's row lies beyond the fifth, so the
            // player's own entry stays visible. Shorter lists show every row.
            this.listRowCount = (scoreRows.length < 5) ? scoreRows.length : ((playerRow <= 5) ? 5 : 6);

            this.scoreListHeight = listRowCount * 35 + (listRowCount - 1) * 8;
            this.contentHeight = scoreListHeight;
            // The view is the screen minus the bottom bar, the title, two arrow bands (arrow frame
            // height + 4 each) and 6 px of margin.
            this.viewHeight = screenHeight - this.bottomBarHeight - this.titleHeight - (ticks.frameHeight(7) + 4) * 2 - 6;
            this.upArrowY = this.titleHeight + 2 + 3;
            this.downArrowY = screenHeight - this.bottomBarHeight - 2 - ticks.frameHeight(3) - 3;
            // The list scrolls only when it exceeds the view plus both arrow bands. In that case
            // contentHeight is trimmed to the view; otherwise the arrow bands are given to the
            // view instead.
            if (this.contentHeight > this.viewHeight + (ticks.frameHeight(7) + 4) * 2) {
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight--;
                    this.scrollable = true;
                }
                this.contentY = this.titleHeight + ticks.frameHeight(7) + 4;
            } else {
                this.viewHeight += (ticks.frameHeight(7) + 4) * 2;
                this.contentY = this.titleHeight;
            }
            this.contentY += 3;

            if (this.scrollable) {
                // Rows drawn per pass cover the view plus one partly shown row at each edge,
                // capped at the row count. A 150 px view gives 150 / 43 + 2 = 5.
                this.pageSize = this.contentHeight / 43 + 2;
                if (this.pageSize > this.listRowCount)
                    this.pageSize--;
                this.firstRow = 1;
                this.lastRow = this.firstRow + this.pageSize - 1;
            } else {
                this.firstRow = 1;
                this.pageSize = this.listRowCount;
                this.lastRow = this.listRowCount;
            }
            this.firstRowY = this.contentY;

            if (firstRow < 1) {
                firstRow = 1;
            }
            // A short list is centred vertically in the view.
            if (this.contentHeight < this.viewHeight) {
                this.firstRowY += (this.viewHeight - this.contentHeight) >> 1;
            }

            // Only trims rows while scoreRows is shorter than the visible span. It exits once
            // scoreRows holds at least as many entries as the span covers.
            while(scoreRows.length < (this.lastRow - this.firstRow + 1)) {
                while(this.listRowCount < (this.lastRow - this.firstRow + 1)){
                    this.lastRow--;
                }
            }
        } else {
            this.contentX = ((screenWidth - this.columnWidth) >> 1);
            this.viewHeight = screenHeight - this.bottomBarHeight - this.titleHeight - (ticks.frameHeight(7) + 4) * 2 - 6;
            this.upArrowY = this.titleHeight + 2 + 3;
            this.downArrowY = screenHeight - this.bottomBarHeight - 2 - ticks.frameHeight(3) - 3;
            if (phase != 14 && phase != 17 && phase != 16) {
                if (phase != 8) {
                    int j = 0, k = 0;
                    for (int i = 1; i <= this.itemKeyCount; i++) {
                        int m;
                        // itemWidth becomes the widest item plus 8 px of padding, capped at the
                        // screen width. Phase 8 uses the full screen width so the dots fit.
                        if ((m = this.activeFont.measureWidth(this.menuItems[i].toCharArray())) > j - 8)
                            j = m + 8;
                    }
                    this.itemWidth = j;
                    if ((this.itemWidth - (this.itemWidth - 8)) % 2 != 0)
                        this.itemWidth++;
                    if (this.itemWidth > screenWidth)
                        this.itemWidth = screenWidth;
                } else {
                    this.itemWidth = screenWidth;
                }
                // The window shrinks one row at a time until it fits viewHeight; any trimming
                // marks the list as scrollable.
                this.contentHeight = this.visibleItemCount * (this.activeFont.lineGap + this.activeFont.lineHeight);
                this.scrollable = false;
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight -= (this.activeFont.lineGap + this.activeFont.lineHeight);
                    this.visibleItemCount--;
                    this.scrollable = true;
                }
            } else {
                // Text screens wrap their single item to columnWidth. A text taller than the view
                // scrolls by whole lines through visibleLineCount.
                this.textLines = this.activeFont.wrapLines(this.menuItems[1].toCharArray(), this.columnWidth);
                this.contentHeight = this.textLines.length * (this.activeFont.lineHeight + this.activeFont.lineGap);
                this.scrollable = false;
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight--;
                    this.scrollable = true;
                }
                this.visibleLineCount = this.viewHeight / (this.activeFont.lineHeight + this.activeFont.lineGap);
            }
            int offset;
            // When scrolling, content starts below the up-arrow band. Otherwise it is centred
            // between the title and the bottom bar. For example, a 320 px screen, 40 px title, 30
            // px bar and 120 px content give (320 - 40 - 30 - 120 - 6) >> 1 = 62, so contentY = 40
            // + 3 + 62 = 105.
            if (this.scrollable) {
                this.contentY = this.titleHeight + ticks.frameHeight(7) + 4;
                offset = 3;
            } else {
                this.contentY = this.titleHeight + 3;
                offset = ((screenHeight - this.titleHeight) - this.bottomBarHeight - this.contentHeight - 6) >> 1;
            }
            this.contentY += offset;
        }

        updateFirstItem();
        this.layoutPhase = phase;
    }

    // ─── Scrolling menu ─────────────────────────────────────────────────

    private void updateFirstItem() {
        if (selectedRow == 1) { firstItem = 1; return; }
        
        // An empty key marks the end of the list, so selectedRow + 1 must stay below 21.
        if (menuItems[(selectedRow + 1)].equals("")) { firstItem = selectedRow - visibleItemCount + 1; return; }
        
        // Stops at selectedRow - visibleItemCount + 2. For example, visibleItemCount 0 and selectedRow 3 give firstItem
        // 5.
        for(firstItem = 1; selectedRow >=  visibleItemCount + firstItem - 1; firstItem++) {}
    }

    private void clearMenuItems() {
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = "";
        }
    }

    // ─── Resource / layout loading ──────────────────────────────────────

    private void prepareGame() {
        // Each pending loader adds its share to barMax before it runs, so the loading bar spans
        // only the work still to do.
        if (!gameResourcesLoaded) { barMax = 5; loadGameResources(); }

        if (!baseResourcesLoaded) { barMax += 3; initResources(); }

        final int topBarH = 6;
        syncMaxScore();

        // Compute layout offsets (top-down)
        statsBoxHeight = screenHeight - bottomBarHeight - bannerHeight - topBarH - 5 - (font.lineGap + font.lineHeight) - 3 - 5 - 2;
        statsBoxWidth = screenWidth - 22 - topBarH;
        statsBoxY = bannerHeight + 3 + 5 + (font.lineGap + font.lineHeight) + 3 + 5;
        statsBoxX = 14;
        titleBoxY = bannerHeight + 3 + 5 + 3;
        this.titleBoxX = 17;
        this.titleBoxWidth = screenWidth - 28 - topBarH;
        this.titleBoxHeight = font.lineGap + font.lineHeight;

        // Play takes single-letter input, so each new key replaces the typed character.
        maxInputLength = 1;
        textEntry = true;

        // Same language-to-table choice as updatePlay, made here so the table is ready before the
        // first key in play.
        if (!charTableReady) {
            switch (GameMIDlet.languageIndex) {
                case 0: case 1: case 3: charTable = multiTapTableBasic;  charTableReady = true; break;
                case 2: charTable = multiTapTableGerman;  charTableReady = true; break;
                case 4: charTable = multiTapTableSpanish; charTableReady = true; break;
            }
        }

        // In mode 2 without a saved game, every category starts marked done before the first word
        // is picked from them.
        boolean freshChain = (!continuing) && (gameMode == 2);

        if (freshChain) {
            for (int i = 0; i < categoryChosen.length; i++) {
                categoryChosen[i] = true;
            }
        }

        // Each game, new or continued, gets its own finishRound at its end.
        roundFinished = false;
        if ((!continuing)) {
            maxMisses = 6;
            initGame();
        }

        redrawAll = true;
    }

    /**
     * Nothing to bring in step before a game: keepBestResult compares a finished mode-1 game with
     * the best result kept in "hangman2contra" and saves it when it is beaten.
     */
    private void syncMaxScore() {
    }

    private void initGame() {

        // A bonus still owed from the previous word is applied before the new word is chosen,
        // using the same cap as the other bonus code.
        if ((gameMode == 2) && bonusDue) {
            for (bonusMisses = 2; (maxMisses - missCount + bonusMisses) > 6; ) { bonusMisses--; }
            maxMisses = maxMisses - missCount + bonusMisses;
            bonusDue = false;
        }

        // The category must be chosen before its words load. Its saved flags can only load
        // afterwards, because usedWords is sized from wordLists.
        pickCategory();
        // loadWordList reads the file for categoryIndex, so the category must be chosen first.
        loadWordList();


        if(continuing && categoryHasFlags[categoryIndex]) {
            loadCategoryState(categoryIndex);
        }

        // Resets the per-word state. wrongLetters is sized from maxMisses, so the column and the
        // limit test in roundContinues follow any bonus change.
        wordSolved = false; missCount = 0; wrongLetters = null;
        
        wrongLetters = new char[maxMisses];
        for(int i = 0; i < wrongLetters.length; i++) { wrongLetters[i] = 'a'; }
        selectRandomWord();
        findHint();
        this.redrawAll = true;

        // Mode 2 saves as soon as a word is chosen, so a restart resumes on this word.
        if (gameMode == 2) { saveState(); }

        System.out.println("theWord:" +answer);
        System.out.println("posibleErrors: "+maxMisses);
    }
    
    // ─── Word level setup ────────────────────────────────────────────────
    
    private void buildFlagGrid() {
        // Flags every hint line and every word that would wrap to more than two rows at 14 px per
        // letter within contentWidth. selectRandomWord then never picks them.
        if (usedWords[categoryIndex] == null) { usedWords[categoryIndex]  = new boolean[1 + wordLists[categoryIndex].length];}

        for(int i = 0; i < wordLists[categoryIndex].length; i++) {
            if (!wordLists[categoryIndex][i].startsWith("#")) {
                // wordRows is used here as a scratch result; selectRandomWord sets it again for
                // the chosen word.
                wordRows = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][i].toCharArray(), contentWidth, 14, 0);
                if(wordRows.length > 2) { usedWords[categoryIndex][1 + i] = true; continue;}
                else { continue; }
            }

            usedWords[categoryIndex][1 + i] = true;
        }
    }

    private void findHint() {
        int num;

        // Walks back from the line above the word to the nearest '#' line. Every word therefore
        // needs a hint line somewhere above it in its file.
        for (num = (wordIndex - 1); !wordLists[categoryIndex][num].startsWith("#"); num--) {}

        hintText = wordLists[categoryIndex][num];
    }

    private void selectRandomWord() {
        int column, goRight, num, found;

        // Starts at a random line. When that line is flagged or equals the previous answer, it
        // jumps a random distance left or right (forced right at 0 and left at the end), then
        // steps one line at a time, reversing at either end, until it finds a line that is
        // neither. The search ends only when such a line exists.
        for (column = randomInRange(0, (usedWords[categoryIndex].length - 1) - 1); usedWords[categoryIndex][1 + column] == true || answer.equals(wordLists[categoryIndex][column]); ) {
            goRight = randomInRange(0, 1);
            if (column == 0) { goRight = 1; } else if (column == ((usedWords[categoryIndex].length - 1) - 1)) { goRight = 0; }

            if (goRight == 0) {
                column = (column - randomInRange(1, column));
            } else {
                column = (column + (randomInRange(1, (usedWords[categoryIndex].length - 1) - 1 - column)));
            }

            if (!(usedWords[categoryIndex][1 + column] == true || answer.equals(wordLists[categoryIndex][column]))) { break; }

            found = 0;
            while (found == 0) {
                if (column == 0) { goRight = 1; } else if (column == ((usedWords[categoryIndex].length - 1) - 1)) { goRight = 0; }

                num = goRight;
                if (num == 0) { column--; } else { column++; }

                if (!(usedWords[categoryIndex][1 + column] == true || answer.equals(wordLists[categoryIndex][column]))) {
                    found = 1;
                }
            }
        }

        // answer keeps the accent-stripped form for matching, while drawLetter reads the original
        // line from wordLists.
        answer = wordLists[categoryIndex][column];
        stripAccents();

        wordIndex = column;
        wordRows = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][column].toCharArray(), contentWidth, 14, 0);
        usedWords[categoryIndex][1 + wordIndex] = true;
        // Slot 0 is recomputed: it stays true only if every line of this category is now flagged.
        usedWords[categoryIndex][0] = true;

        int colStart;
        for (colStart = 1; colStart <= usedWords[categoryIndex].length - 1; colStart++) {
            if (!usedWords[categoryIndex][colStart]) { usedWords[categoryIndex][0] = false; }
        }

        // When this category is exhausted and so is every chosen category, all chosen categories
        // are cleared and rebuilt with buildFlagGrid, so hint lines and long words stay excluded
        // for the next pass.
        if (usedWords[categoryIndex][0] == true) {
            int f = 1;
            for (colStart = 0; colStart < usedWords.length; colStart++) {
                if (categoryChosen[colStart] && (usedWords[colStart] == null || usedWords[colStart][0] == false)) { f = 0; }
            }
            if (f == 1) {
                for (colStart = 0; colStart < usedWords.length; colStart++) {
                    if (categoryChosen[colStart]) {
                        for(int e = 0; e < usedWords[colStart].length; e++) {
                            usedWords[colStart][e] = false;
                        }
                        // buildFlagGrid flags the hint lines of the current category only.
                        int current = categoryIndex;
                        categoryIndex = colStart;
                        buildFlagGrid();
                        categoryIndex = current;
                    }
                }
            }
        }

        // Cells are placed from the row widths: a one-row word sits at y 32, while wrapped rows
        // start at y 16 and each following row is 32 px lower.
        letterCount = 0;
        letterPositions = null;
        letterPositions = new int[answer.length()][3];
        letterHits = null;
        letterHits = new int[answer.length()];
        wordRows = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][column].toCharArray(), contentWidth, 14, 0);

        // Each wordRows row holds the first index, the last index and the width of one wrapped
        // row. Letters sit 14 px apart and the row is centred in the box. For example, on a 176 px
        // screen, contentWidth is 174 and boxX is 1, so a 70 px row starts at 1 + (174 - 70) / 2 =
        // 53.
        for (int row = 0; row < wordRows.length; row++) {
            for (int ch = wordRows[row][0]; ch <= wordRows[row][1]; ch++) {
                if (wordRows.length == 1) {
                    if (ch == wordRows[row][0]) {
                        letterPositions[ch][0] = (boxX + ((contentWidth - wordRows[row][2]) >> 1));
                    } else {
                        letterPositions[ch][0] = (letterPositions[ch - 1][0] + 14 + 0);
                    }
                    letterPositions[ch][1] = 32;
                } else {
                    if (ch == wordRows[row][0]) {
                        letterPositions[ch][0] = (boxX + ((contentWidth - wordRows[row][2]) >> 1));
                        letterPositions[ch][1] = (16 + row * 32);
                    } else {
                        letterPositions[ch][0] = (letterPositions[ch - 1][0] + 14 + 0);
                        letterPositions[ch][1] = letterPositions[ch - 1][1];
                    }
                }
                // Separators count as shown from the start, so only letters add to letterCount and
                // need guessing.
                if (answer.charAt(ch) == ' ' || answer.charAt(ch) == '\'' || answer.charAt(ch) == '-') {
                    letterPositions[ch][2] = 1;
                } else {
                    letterCount++;
                    letterPositions[ch][2] = 0;
                }
            }
            // Characters between one row's end and the next row's start are marked revealed, so
            // the win check never waits on them. The row bound keeps the last row from reading
            // past wordRows.
            for (int j = wordRows[row][1] + 1; row <= wordRows.length - 2 && j < wordRows[(row + 1)][0]; j++) {
                letterPositions[j][2] = 1;
            }
        }
    }

    private void stripAccents() {
        // Each listed character is replaced by its base letter throughout the answer.
        // String.replace swaps every occurrence at once, so later positions already hold the plain
        // letter when the loop reaches them.
        for (int i = 0; i < answer.length(); i++) {
            if (answer.charAt(i) == 193 || answer.charAt(i) == 192 || answer.charAt(i) == 196 || answer.charAt(i) == 194) {
                answer = answer.replace(answer.charAt(i), 'A');
                continue;
            }
            if (answer.charAt(i) == 201 || answer.charAt(i) == 200 || answer.charAt(i) == 203 || answer.charAt(i) == 202) {
                answer = answer.replace(answer.charAt(i), 'E');
                continue;
            }
            if (answer.charAt(i) == 205 || answer.charAt(i) == 204 || answer.charAt(i) == 207 || answer.charAt(i) == 206) {
                answer = answer.replace(answer.charAt(i), 'I');
                continue;
            }
            if (answer.charAt(i) == 211 || answer.charAt(i) == 210 || answer.charAt(i) == 214 || answer.charAt(i) == 212) {
                answer = answer.replace(answer.charAt(i), 'O');
                continue;
            }
            if (answer.charAt(i) == 218 || answer.charAt(i) == 217 || answer.charAt(i) == 220 || answer.charAt(i) == 219) {
                answer = answer.replace(answer.charAt(i), 'U');
            }
        }
    }

    private void pickCategory() {
        // Tries a random category and accepts it when it is chosen and not exhausted (slot 0
        // false, or no flags yet). Otherwise it jumps a random distance left or right, then steps
        // one category at a time, reversing at either end. At least one chosen category must be
        // open for the walk to end.
        categoryIndex = randomInRange(0, (categoryFiles.length - 1));

        if (categoryChosen[categoryIndex] && (usedWords[categoryIndex] == null || usedWords[categoryIndex][0] == false)) {
            return;
        }

        int found = 0;
        int b;

        b = randomInRange(0, 1);
        if (categoryIndex == 0) { b = 1; } else { if (categoryIndex == (categoryFiles.length - 1)) { b = 0; } }

        if (b == 0) {
            categoryIndex -= randomInRange(1, categoryIndex);
        } else {
            categoryIndex += randomInRange(1, (categoryFiles.length - 1) - categoryIndex);
        }

        if (categoryChosen[categoryIndex] && (usedWords[categoryIndex] == null || usedWords[categoryIndex][0] == false)) { return; }

        while (found == 0) {
            if (categoryIndex == 0) { b = 1; } else {
                if (categoryIndex == (categoryFiles.length - 1)) { b = 0; }
            }
            
            if ((b == 0)) {
                categoryIndex--;
            } else {
                categoryIndex++;
            }

            if (categoryChosen[categoryIndex] && (usedWords[categoryIndex] == null || usedWords[categoryIndex][0] == false)) {
                found = 1;
            }
        }
    }

    // ─── Game lifecycle checks ──────────────────────────────────────────

    private boolean roundContinues() {
        // Checks the end conditions before the intro: a filled last miss slot means the game was
        // lost (phase 38), and no hidden letter means the word was solved (phase 31). In both
        // cases the intro is skipped by returning false.
        if (wrongLetters[maxMisses - 1] != 'a') {
            setState((byte) 4, currentTime);
            setPhase((byte) 38, currentTime);
            return false;
        }

        wordSolved = true;
        for (int i = 0; i < letterPositions.length; i++) {
            if (letterPositions[i][2] == 0) { wordSolved = false; }
        }

        if (wordSolved) {
            setState((byte) 4, currentTime);
            setPhase((byte) 31, currentTime);
            return false;
        }

        return true;
    }

    private void processGuess() {
        // An empty entry re-evaluates the round without judging a letter; resuming from the
        // in-game menu relies on this to land in the right phase.
        if (enteredLetter.length() == 0) {
            this.redrawAll = true;
            if (wrongLetters[maxMisses - 1] != 'a') {
                missCount = maxMisses;
                setState((byte) 4, currentTime);
                setPhase((byte) 32, currentTime);
            } else {
                wordSolved = true;
                for (int i = 0; i < letterPositions.length; i++) {
                    if (letterPositions[i][2] == 0) { wordSolved = false; }
                }
                if (wordSolved) {
                    NetRequest.recordStats(0L, 1, 0, 0);
                    setState((byte) 4, currentTime);
                    setPhase((byte) 31, currentTime);
                } else {
                    setState((byte) 4, currentTime);
                    setPhase((byte) 29, currentTime);
                }
            }
        } else {
            // Keys stay off until configureStage enables them for the feedback phase chosen below.
            acceptKeys = false;
            boolean iso = false;
            // sd stays 1 only when the letter matches nothing, not even an earlier wrong letter.
            // iso marks a repeat, either a known wrong letter or an already revealed one.
            int sd = 1;

            for (int i = 0; i < letterHits.length; i++) {
                letterHits[i] = 0;
            }

            for (int i = 0; i < missCount; i++) {
                if (wrongLetters[i] == enteredLetter.charAt(0)) { iso = true; sd = 0; }
            }

            for (int i = 0; i < letterPositions.length; i++) {
                // Every matching position not yet shown is revealed and marked in letterHits, so a
                // letter that occurs twice uncovers both cells at once.
                if (answer.charAt(i) == enteredLetter.charAt(0) && letterPositions[i][2] == 1) { iso = true; sd = 0; }
                else if (answer.charAt(i) == enteredLetter.charAt(0)) {
                    sd = 0;
                    letterPositions[i][2] = 1;
                    this.hitsDirty = true;
                    letterHits[ i] = 1;
                }
            }

            if (sd == 1) {
                this.missDirty = true;
                wrongLetters[missCount] = enteredLetter.charAt(0);
                missCount++;
                // With maxMisses 6 the fifth miss goes to phase 33, the extra scene before the
                // last chance; every other miss goes to phase 32.
                timeoutMs -= 10000;

                if (missCount == maxMisses - 1) { setPhase((byte) 33, currentTime); } else { setPhase((byte) 32, currentTime); }
            } else if (iso) {
                setPhase((byte) 36, currentTime);
            } else {
                wordSolved = true;
                for (int i = 0; i < letterPositions.length; i++) {
                    if (letterPositions[i][2] == 0) { wordSolved = false; }
                }
                // A correct letter adds 2000 ms of mode 1 time. A letter that also solves the word
                // adds 20000 ms more, scores the round, and checks the best result.
                timeoutMs += 2000;
                if (wordSolved) {
                    // perfectWords grows only for words solved without a wrong guess.
                    if(missCount==0) perfectWords ++;
                    NetRequest.recordStats(0L, 1, 0, 0);
                    timeoutMs += 20000;
                    wordsSolved++;
                    
                    scoreRound();

                    keepBestResult();
                }
                setPhase((byte) 31, currentTime);
            }
            // setState(4) runs after setPhase so configureStage and the play reset follow the
            // phase just chosen.
            setState((byte) 4, currentTime);
        }
        enteredLetter = "";
    }

    // ─── Post-win checks ────────────────────────────────────────────────

    private void keepBestResult() {
        DataInputStream dis;
        switch (gameMode) {
            case 1:
                dis = GameMIDlet.loadRecord("hangman2contra");
                try {
                    // Mode 1 saves when wordsSolved beats the stored byte. A missing or unreadable
                    // record also ends in the catch and saves.
                    int i = dis.readByte();

                    if (wordsSolved > i) { saveState(); }
                } catch (Exception e) {
                    saveState();
                }
            break;
        }
    }

    // ─── Save / load ────────────────────────────────────────────────────


    private void loadSavedGame() {
        // Reads the stored record for the selected mode. A missing record leaves the defaults, and
        // a read failure is printed and stops reading part-way.
        enteredLetter = "";
        DataInputStream rs;
        switch (gameMode) {
            default: break;
            case 1:
                try {
                    this.continuing = false;
                    if ((rs = GameMIDlet.loadRecord("hangman2contra")) != null) {
                        bestResultLoaded = true;
                        // Mode 1 only checks that the record opens and yields one byte;
                        // savedGameLoaded stays false.
                        rs.readByte();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
            case 2:
                try {
                    if ((rs = GameMIDlet.loadRecord("hangman2comp")) != null) {
                        savedGameLoaded = true;
                        continuing = rs.readBoolean();
                        if (continuing) {
                            // The restored time seeds shownTime, elapsedTime and playTime
                            // alike.
                            playTime = elapsedTime = (shownTime = rs.readLong());
                            wordsSolved = rs.readByte();
                            perfectWords = rs.readByte();
                            score = rs.readInt();
                            maxMisses = rs.readByte();
                            missCount = rs.readByte();
                            categoryIndex = rs.readByte();
                            wordIndex = rs.readInt();
                            letterCount = rs.readByte();

                            // The category's words must be present before wordIndex can be
                            // resolved to the saved answer.
                            if (wordLists[categoryIndex] == null) { loadWordList(); }
                            
                            answer = wordLists[categoryIndex][wordIndex];
                            stripAccents();
                            findHint();

                            wordRows = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][wordIndex].toCharArray(), contentWidth, 14, 0);
                            
                            letterPositions = null;
                            letterPositions = new int[answer.length()][3];
                            letterHits = null;
                            letterHits = new int[answer.length()];

                            wrongLetters = null;
                            wrongLetters = new char[maxMisses];
                            for(int i = 0; i < wrongLetters.length; i++) { wrongLetters[i] = 'a'; }

                            // Saved cell positions and revealed flags are restored as written, so
                            // the word appears exactly as it was left.
                            for (int i = 0; i < answer.length(); i++) {
                                letterPositions[i][0] = rs.readInt();
                                letterPositions[i][1] = rs.readInt();
                                letterPositions[i][2] = rs.readInt();
                            }

                            for (int i = 0; i < 6; i++) { categoryChosen[i] = rs.readBoolean(); }
                            // Every slot is read back as saved; unused slots hold 'a'.
                            for (int i = 0; i < wrongLetters.length; i++) { wrongLetters[i] = rs.readChar(); }
                            for (int i = 0; i < 6; i++) { categoryHasFlags[i] = rs.readBoolean(); }
                            // The category's flag record is read only when the save says it had
                            // flags, so usedWords is sized from the loaded word list first.
                            if(categoryHasFlags[categoryIndex]) { loadCategoryState(categoryIndex); }
                        }
                    } else {
                        this.continuing = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
        }
    }

    private void loadCategoryState(int i) {
        DataInputStream dis;
        try {
            // The array is sized from the current word list, and one boolean is read per slot. The
            // record must have been written for the same word list, or the reads run short or
            // leave flags stale.
            if ((dis = GameMIDlet.loadRecord(categoryFiles[i])) != null) {

                if (usedWords[i] == null) {
                    usedWords[i]  = new boolean[1 + wordLists[i].length];
                }

                for(int j = 0; j < usedWords[i].length; j++) {
                    usedWords[i][j] = dis.readBoolean();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Writes the progress of the current game mode to its record stores.
    private void saveState() {
        switch (gameMode) {
            case 1:
                try {
                    // Mode 1 keeps only the solved-word count as its best result.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream stream1;
                    (stream1 = new DataOutputStream(stream)).writeByte(wordsSolved);
                    GameMIDlet.saveRecord("hangman2contra", stream);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream stream1 = new DataOutputStream(stream);
                    // The snapshot is marked as continuing only when command 38 is not current,
                    // the miss limit has not been reached and wordSolved is clear. The result is kept
                    // in canResume as well as written.
                    if (phase != 38 && missCount < maxMisses && !wordSolved) {
                        canResume = true;
                    } else {
                        canResume = false;
                    }
                    // Field order here is the record layout. writeByte keeps only the low 8 bits,
                    // so wordsSolved, perfectWords, maxMisses, missCount, categoryIndex and letterCount
                    // must fit a byte. A categoryIndex of -1 is written as 0xFF, while score and
                    // wordIndex are written as full ints.
                    stream1.writeBoolean(canResume);
                    stream1.writeLong(shownTime);
                    stream1.writeByte(wordsSolved);
                    stream1.writeByte(perfectWords);
                    stream1.writeInt(score);
                    stream1.writeByte(maxMisses);
                    stream1.writeByte(missCount);
                    stream1.writeByte(categoryIndex);
                    stream1.writeInt(wordIndex);
                    stream1.writeByte(letterCount);
                    for (int i = 0; i < answer.length(); i++) {
                        for (int j = 0; j < 3; j++) {
                            stream1.writeInt(letterPositions[i][j]);
                        }
                    }
                    for (int i = 0; i < categoryChosen.length; i++) {
                        stream1.writeBoolean(categoryChosen[i]);
                    }
                    for (int i = 0; i < wrongLetters.length; i++) {
                        stream1.writeChar(wrongLetters[i]);
                    }
                    for (int i = 0; i < 6; i++) {
                        boolean hasFlags;
                        if (usedWords[i] != null) {
                            hasFlags = true;
                        } else {
                            hasFlags = false;
                        }
                        stream1.writeBoolean(hasFlags);
                    }
                    GameMIDlet.saveRecord("hangman2comp", stream);
                    // Each category record holds only that category's flags.
                    for (int i = 0; i < usedWords.length; i++) {
                        // The buffer is reset and reused for each category record; categories with
                        // no flags are saved as empty records.
                        stream.reset();
                        stream.flush();
                        stream1.flush();
                        if (usedWords[i] != null) {
                            for (int j = 0; j < usedWords[i].length; j++) {
                                stream1.writeBoolean(usedWords[i][j]);
                            }
                        }
                        GameMIDlet.saveRecord(categoryFiles[i], stream);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }

    // Adds the round's score: a base of 100, adjusted by the misses and then by a percentage bonus.
    private void scoreRound() {
        roundScore = 100;
        // Example: no misses gives 100 + 150 = 250, and three misses give 100 - 30 = 70. With
        // letterCount 4 the first becomes 250 + 125 = 375. With letterCount 8 the second becomes 70
        // + 70 * 20 / 100 = 84, the bonus truncated by integer division.
        if (missCount == 0) {
            missBonus = 150;
        } else {
            missBonus = missCount * -10;
        }
        roundScore += missBonus;
        if (letterCount <= 5) {
            lengthBonus = 50;
        } else if (letterCount <= 10) {
            lengthBonus = 20;
        } else {
            lengthBonus = 0;
        }
        roundScore += roundScore * lengthBonus / 100;
        // score is the running total that saveState writes. roundScore, missBonus and lengthBonus
        // hold only this round's intermediate values.
        score += roundScore;
    }

    private void finishRound() {
        // Adds 10 percent per full five correct guesses, truncated. For example, 12 correct gives
        // 12 / 5 * 10 = 20, so a total of 1000 becomes 1200. This runs before saveState so the
        // stored total includes it. Mode 1 keeps only its best result, which keepBestResult saves.
        wordsBonus = wordsSolved / 5 * 10;
        score += score * wordsBonus / 100;
        if (gameMode == 2) { saveState(); }
    }

    private void layoutSpeech(String word, int x, int y, int widthHint, int altHeight) {
        bubbleX = x;
        bubbleY = y;
        this.speechText = word;
        bubbleMaxWidth = widthHint;
        // Only commands 23 and 24 take altHeight as the available height. Every other screen uses
        // the full screen height.
        if (phase != 23 && phase != 24) {
            availableHeight = screenHeight;
        } else {
            availableHeight = altHeight;
        }
        // Lines are wrapped 6 px narrower than the bubble to leave a margin inside its border.
        speechLines = smallFont.wrapLines(word.toCharArray(), bubbleMaxWidth - 6);
        bubbleHeight = (smallFont.lineHeight + smallFont.lineGap) * speechLines.length;
        bubbleWidth = bubbleMaxWidth;
        // One line fewer than fits the available height, capped at the line count. 208 px with a
        // 12 px pitch gives 208 / 12 - 1 = 16, and 20 lines then need 2 pages.
        linesPerPage = availableHeight / (smallFont.lineHeight + smallFont.lineGap) - 1;
        if (linesPerPage > speechLines.length) {
            linesPerPage = speechLines.length;
        }
        pageCount = speechLines.length / linesPerPage;
        if (pageCount != 0 && pageCount * linesPerPage < speechLines.length) {
            pageCount++;
        }
        if (pageCount == 0) {
            pageCount++;
        }
        // From here on, bubbleHeight is the height of one page, not of the whole text.
        bubbleHeight = (smallFont.lineHeight + smallFont.lineGap) * linesPerPage;
        // The bubble sits its own height above y, or at y 5 when that would go off the top.
        bubbleY = bubbleY - bubbleHeight < 0 ? 5 : bubbleY - bubbleHeight;
        // A bubble shorter than the man sprite moves to a quarter of that sprite's width (60 gives
        // 15), and the hint widens to the right screen edge. bubbleWidth was copied earlier, so the
        // drawn width stays the earlier hint.
        if (bubbleHeight < manHeight && bubbleX != manWidth >> 1 >> 1) {
            bubbleX = manWidth >> 1 >> 1;
            bubbleMaxWidth = screenWidth - bubbleX;
        }
        currentPage = 1;
        textStartY = bubbleY + (smallFont.lineGap >> 1);
        speechTextY = textStartY;
        int start;
        int end;
        // start is always 0 on page 1. The re-centring applies when one page holds more lines than
        // remain from start.
        if ((end = (start = (currentPage - 1) * (linesPerPage - 1)) + linesPerPage) > speechLines.length) {
            int length = speechLines.length;
            textStartY = bubbleY + (bubbleHeight - (length - start) * (smallFont.lineHeight + smallFont.lineGap) >> 1);
            speechTextY = textStartY;
        }
        // Command 24 sets sliding, which overrides the text start with screenHeight.
        if (sliding) {
            speechTextY = screenHeight;
        }
    }

    // Draws the speech bubble with its tail and the current page of wrapped text.
    private void drawSpeechBubble(Graphics graphics, boolean mirrored) {
        clipToScreen(graphics);
        // The tail sits a third of the way across when mirrored, near the right edge otherwise. It
        // hangs below the bubble as an 8-column stepped triangle.
        int x = mirrored ? bubbleX + 8 + bubbleWidth / 3 : bubbleX + bubbleWidth - 8 - 5;
        int bottom = bubbleY + bubbleHeight;
        graphics.setColor(7434496);
        graphics.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 10, 10);
        if (mirrored) {
            // Column k is filled 8 - k pixels down in the bubble colour with a black pixel below,
            // and column 0 is a black vertical edge, so the tail's straight edge is on its left.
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
            // The opposite tail: column k is k pixels deep, and column 7 forms the black straight
            // edge on the right.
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
        // remaining lines. This happens once only, since lastPageCentered stays set afterwards.
        if ((endLine = (startLine = (currentPage - 1) * linesPerPage) + (linesPerPage - 1)) > speechLines.length && !lastPageCentered) {
            int length = speechLines.length;
            textStartY = bubbleY + (availableHeight - (length - startLine) * (smallFont.lineHeight + smallFont.lineGap) >> 1);
            lastPageCentered = true;
        }
        graphics.setClip(bubbleX, bubbleY, bubbleWidth, bubbleHeight);
        // Only the current page's lines are drawn, starting at speechTextY, which the slide in
        // phases 23 and 24 moves. The clip keeps sliding text inside the bubble.
        smallFont.drawLineRange(graphics, speechText.toCharArray(), speechLines, bubbleX, speechTextY, bubbleWidth, 3, startLine, linesPerPage);
    }

    private void drawLetterSlot(Graphics graphics, boolean leftEdge, boolean rightEdge, boolean topEdge, boolean bottomEdge, int x, int y, boolean dim) {
        clipToScreen(graphics);
        int frame;
        // Cells are 14 px wide and 26 px tall. Frame 5 is the normal cell, frame 7 the dim one
        // used for wrong letters.
        if (!dim) {
            frame = 5;
        } else {
            frame = 7;
        }
        letterBoxes.drawFrame(graphics, frame, x, y, (byte) 0);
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
     * Draws the requested edges, then the animation at the time since phaseStart. Sequence 0 goes
     * over a full letter slot when not dim, and sequence 1 is drawn alone when dim. Returns
     * whatever drawAnimated returns.
     */
    private int drawAnimatedSlot(Graphics graphics, boolean leftEdge, boolean rightEdge, boolean topEdge, boolean bottomEdge, int x, int y, boolean dim) {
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
        long elapsed = currentTime - phaseStart;
        if (!dim) {
            drawLetterSlot(graphics, true, true, true, true, x, y, false);
            return letterBoxes.drawAt(graphics, 0, elapsed, x, y, (byte) 0, false);
        }
        return letterBoxes.drawAt(graphics, 1, elapsed, x, y, (byte) 0, false);
    }

    // Formats milliseconds as hh:mm:ss, or dashes for a negative value.
    private static String formatTime(long millis) {
        if (millis >= 0L) {
            int seconds;
            // For example, 3723000 ms is 3723 s: 3723 / 60 % 60 = 2 minutes, 3723 / 3600 = 1 hour
            // and 3723 % 60 = 3 seconds, giving "01:02:03". Hours above 99 print with more digits.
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
     * Needs categoryIndex and wordIndex set (both start at -1) and letterPositions[index]
     * holding the cell's x and y. The letter is drawn 1 pixel inside that cell.
     */
    private void drawLetter(Graphics graphics, int index) {
        clipToScreen(graphics);
        font.drawText(graphics, String.valueOf(wordLists[categoryIndex][wordIndex].charAt(index)), letterPositions[index][0] + 1, letterPositions[index][1] + 1, 13, 25, 3);
    }

    private void drawNameLabel(Graphics graphics, String name) {
        clipToScreen(graphics);
        // The girl is redrawn at its current position before the letter, so the label sits on the
        // sprite even while it slides.
        girlSprite.drawFrame(graphics, 0, girlX, girlY, (byte) 0);
        font.drawText(graphics, name, nameLabelX + 1, nameLabelY + 1, 13, 26, 3);
    }

    /**
     * Slots stack down from y 110 in 32-pixel steps, a 27-pixel cell plus a 5-pixel gap, so index
     * 2 sits at y 174. columnOffset shifts the column, and command 27 sets it to -26.
     */
    private void drawWrongLetter(Graphics graphics, int index) {
        int x = 5 + columnOffset;
        int y = 110 + index * 32;
        drawLetterSlot(graphics, true, true, true, true, x, y, true);
        // 'a' marks an empty slot
        if (wrongLetters != null && wrongLetters[index] != 'a') {
            clipToScreen(graphics);
            font.drawText(graphics, String.valueOf(wrongLetters[index]), x + 1, y + 1, 13, 25, 3);
        }
    }

    // Sets the screen flags and sprite positions for the current command code.
    private void configureStage() {
        // Every play phase starts with a full repaint and a new speech layout. Phases 20 to 29 and
        // 46 return early and keep text entry armed; the phases that break out disarm it at the
        // end.
        redrawAll = true;
        speechLaidOut = false;
        sliding = false;
        acceptKeys = true;
        inputArmed = true;
        boolean armed;
        switch (phase) {
            case 20:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                slotsBlinking = false;
                return;
            case 21:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                slotsBlinking = false;
                backgroundScrollX = -backgroundScroll;
                return;
            case 22:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                slotsBlinking = false;
                // The man starts one sprite width off the left edge, so phase 22 can slide him in
                // to x 0.
                manX = -manWidth;
                return;
            case 23:
                showSelectKey = true;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                bubbleDirty = true;
                slotsBlinking = false;
                manX = 0;
                return;
            case 24:
                showSelectKey = true;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                bubbleDirty = true;
                slotsBlinking = false;
                // Phase 24 starts its text slide as soon as it is entered.
                sliding = true;
                slideStart = currentTime;
                manX = 0;
                return;
            case 25:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                slotsBlinking = false;
                manX = 0;
                return;
            case 26:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = false;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = false;
                slotsBlinking = false;
                return;
            case 27:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = true;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = true;
                slotsBlinking = true;
                // The column starts 26 px to the left and the girl just off the right edge;
                // updatePlay slides both in over the phase.
                columnOffset = -26;
                girlX = screenWidth;
                return;
            case 28:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = true;
                clockDirty = true;
                entryDirty = true;
                missDirty = false;
                hitsDirty = false;
                wordDirty = true;
                return;
            case 29:
                showSelectKey = true;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = true;
                clockDirty = true;
                entryDirty = true;
                missDirty = false;
                hitsDirty = false;
                wordDirty = true;
                girlX = screenWidth - girlWidth;
                columnOffset = 0;
                return;
            case 31:
                showSelectKey = true;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                wrongColumnDirty = true;
                speechLaidOut = false;
                armed = false;
                break;
            case 32:
            case 33:
            case 34:
            case 35:
                {
                    showSelectKey = true;
                    showNoKey = false;
                    showBackKey = false;
                    showFireKey = true;
                    wrongColumnDirty = true;
                    // Phase 33 brings the man in from off screen, while phases 34 and 35 start
                    // with him in place.
                    switch (phase) {
                        case 33:
                            manX = -manWidth;
                            break;
                        case 34:
                        case 35:
                            manX = 0;
                            break;
                        default:
                            break;
                    }
                    armed = false;
                    break;
                }
            case 36:
                showSelectKey = true;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                wrongColumnDirty = true;
                armed = false;
                break;
            case 37:
            case 38:
            case 39:
                showSelectKey = true;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = true;
                // clockDirty is set only in game mode 1.
                clockDirty = gameMode == 1;
                entryDirty = false;
                missDirty = false;
                hitsDirty = false;
                wordDirty = true;
                girlX = screenWidth - girlWidth;
                if (phase == 37 || phase == 38) {
                    acceptKeys = false;
                }
                gameOverTextDirty = false;
                if (phase == 39) {
                    manX = -manWidth;
                    armed = false;
                    break;
                }
                armed = false;
                break;
            case 40:
                manX = 0;
                armed = false;
                break;
            case 41:
                topBannerDirty = true;
                manX = 0;
                armed = false;
                break;
            case 43:
                sceneDirty = true;
                armed = false;
                break;
            case 46:
                showSelectKey = false;
                showNoKey = false;
                showBackKey = false;
                showFireKey = true;
                sceneDirty = true;
                topBannerDirty = true;
                softKeysDirty = true;
                bordersDirty = true;
                wrongColumnDirty = true;
                clockDirty = false;
                isTutorial = false;
                wordDirty = false;
                slotsVisible = true;
                slotsBlinking = true;
                girlX = screenWidth;
                return;
            default:
                return;
        }
        inputArmed = armed;
    }

    // Loads the game graphics once, repainting between steps.
    private void loadGameResources() {
        // gameResourcesLoaded is per instance while the sprites are static, so each new canvas reloads
        // them. letterBoxes is the exception and is created only once.
        if (gameResourcesLoaded) {
            return;
        }
        gameBackgroundSprite = new AnimatedSprite(ResourceStore.getInstance().loadBytes("gamebackground.ajo"));
        gameBackground = ResourceStore.getInstance().loadImage("gamebackground.png");
        // The image is wider than the screen by this much, the distance phase 21 scrolls.
        backgroundScroll = gameBackground.getWidth() - screenWidth;
        repaintNow();
        stickman = new AnimatedSprite(ResourceStore.getInstance().loadBytes("stickman.ajo"));
        // The stickman is drawn at a fixed point 82 px below the banner.
        stickmanX = 70;
        stickmanY = bannerHeight + 82;
        repaintNow();
        manSprite = new AnimatedSprite(ResourceStore.getInstance().loadBytes("mancharacter.ajo"));
        manWidth = manSprite.frameWidth(0);
        manHeight = manSprite.frameHeight(0);
        manX = -manWidth;
        // The man starts one width off the left edge, bottom-aligned.
        manY = screenHeight - manHeight;
        repaintNow();
        int[] frames = {0};
        if (letterBoxes == null) {
            letterBoxes = new AnimatedSprite(ResourceStore.getInstance().loadBytes("letterboxes.aej"), frames, false, 330);
        }
        repaintNow();
        girlSprite = new AnimatedSprite(ResourceStore.getInstance().loadBytes("girlcharacter.ajo"));
        girlWidth = girlSprite.frameWidth(0);
        girlHeight = girlSprite.frameHeight(0);
        // The girl sprite starts just past the right edge, bottom-aligned. The label position
        // comes from this start: nameLabelX = screenWidth - girlWidth + 18.
        girlX = screenWidth;
        girlY = screenHeight - girlHeight - 0;
        nameLabelX = girlX - girlWidth + 18;
        nameLabelY = screenHeight - 66;
        repaintNow();
        gameResourcesLoaded = true;
    }

    private void loadWordList() {
    	// word list file: langCat<category number><language suffix>.dat
    	if (wordLists[categoryIndex] == null) {
    		// For example, category 0 with a suffix of "_en" would read "langCat1_en.dat";
    		// buildFlagGrid then flags its hint lines and long words.
    		String wordFile = "langCat" + (categoryIndex + 1) + GameMIDlet.languageSuffixes[GameMIDlet.languageIndex] + ".dat";
    		wordLists[categoryIndex] = loadTextLines(wordFile);
    		buildFlagGrid();
    	}
    }

    private void drawTopBanner(Graphics graphics) {
    	clipToScreen(graphics);
    	
    	// Frame 1 is tiled from x 0 until the screen width is covered.
    	int tileWidth = banners.frameWidth(1);
    	
    	for (int x = 0; x < screenWidth; x += tileWidth) {
    		banners.drawFrame(graphics, 1, x, 0, (byte)0);
    	}
    }

    private void drawAnimatedBanner(Graphics graphics) {
    	clipToScreen(graphics);
    	
    	long elapsedTime = this.currentTime - this.phaseStart;
    	int tileWidth = banners.frameWidth(1);
    	
    	for (int x = 0; x < screenWidth; x += tileWidth) {
    		// Frame 0 animates with the time since phaseStart, and frame 1 is drawn over it on
    		// every tile.
    		banners.drawAt(graphics, 0, elapsedTime, x, 0, (byte) 0, true);
    		banners.drawFrame(graphics, 1, x, 0, (byte)0);
    	}
    }

    public final void drawFloor(Graphics graphics) {
    	clipToScreen(graphics);

    	// The online list screen draws a plain bar in place of the tiled banner frame 3.
    	if (phase == 11) {
    		graphics.setColor(0x990000);
    		graphics.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
	   } else {
		   int tileX = banners.frameWidth(3);

		   for (int x = 0; x < screenWidth; x += tileX) {
			   banners.drawFrame(graphics, 3, x, screenHeight - bottomBarHeight, (byte)0);
		   }
	   }
   }

    private void drawGrid(Graphics graphics, int offsetX) {
    	// A 3 by 3 grid of 42 by 37 cells (126 by 111 px), 47 px from the left and 73 px below the
    	// banner; the message texts of phases 37, 42 and 44 are drawn inside it.
    	int gridStartX = offsetX + 46 + 1;
    	int boardStartY = bannerHeight + 72 + 1;
    	
    	graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
    	graphics.setColor(0x333333);
    	
    	graphics.drawRect(gridStartX, boardStartY, 126, 111);
    	
    	for (int i = 1; i <= 2; ++i) {
       	 graphics.drawLine(gridStartX, boardStartY + (37 * i), gridStartX + 126, boardStartY + (37 * i));
       	 graphics.drawLine(gridStartX + (42 * i), boardStartY, gridStartX + (42 * i), boardStartY + 111);
		 }
    }

    private void drawBorders(Graphics graphics) {
   	 switch (phase) {
   	 case 20:
   	 case 21:
   	 case 22:
   	 case 23:
   	 case 24:
   	 case 25:
   	 case 26:
   		 // Intro phases draw the top and bottom rules only, black, colour and black in rows 1 px
   		 // apart.
   		 graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
   		 graphics.setColor(0x000000);
   		 graphics.drawLine(0, bannerHeight, screenWidth, bannerHeight);
   		 graphics.drawLine(0, bannerHeight + 2, screenWidth, bannerHeight + 2);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 1, screenWidth, screenHeight - bottomBarHeight - 1);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 3, screenWidth, screenHeight - bottomBarHeight - 3);
   		 graphics.setColor(0xFFFF00);
   		 graphics.drawLine(0, bannerHeight + 1, screenWidth, bannerHeight + 1);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 2, screenWidth, screenHeight - bottomBarHeight - 2);
   		 break;
   	 case 27:
   		 if (wrongColumnDirty) {
   			 // checkerboard shading left of the sliding divider
   			 graphics.setColor(0x000000);
   			 boolean lineColor = false;
   			 int lineY = screenHeight - bottomBarHeight;
   			 if (lineY % 2 != 0) {
   				 lineY = lineY + 1;
   			 }
   			 // The divider lines sit at 24..26 + columnOffset. At columnOffset -26 this loop runs
   			 // zero times, and it grows to 24 columns (x 0..23) as the divider slides in.
   			 for (int x = 0; x < 24 + columnOffset; x++) {
   				 lineColor = !lineColor;
   				 for (int y = bannerHeight + 3; y < lineY; y++) {
   					 if (lineColor) {
   						 graphics.drawLine(x + columnOffset, y, x + columnOffset, y);
   					 }
   					 lineColor = !lineColor;
   				 }
   			 }
   		 }
   		 graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
   		 graphics.setColor(0x000000);
   		 graphics.drawLine(0, bannerHeight, screenWidth, bannerHeight);
   		 graphics.drawLine(0, bannerHeight + 2, screenWidth, bannerHeight + 2);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 1, screenWidth, screenHeight - bottomBarHeight - 1);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 3, screenWidth, screenHeight - bottomBarHeight - 3);
   		 // Vertical divider, also black, yellow and black, moved by columnOffset as it slides in.
   		 graphics.drawLine(24 + columnOffset, bannerHeight + 2, 24 + columnOffset, screenHeight - bottomBarHeight - 2);
   		 graphics.drawLine(26 + columnOffset, bannerHeight + 2, 26 + columnOffset, screenHeight - bottomBarHeight - 2);
   		 graphics.setColor(0xFFFF00);
   		 graphics.drawLine(0, bannerHeight + 1, screenWidth, bannerHeight + 1);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 2, screenWidth, screenHeight - bottomBarHeight - 2);
   		 graphics.drawLine(25 + columnOffset, bannerHeight + 2, 25 + columnOffset, screenHeight - bottomBarHeight - 2);
   		 break;
   	 default:
   		 if (wrongColumnDirty) {
   			 // checkerboard shading left of the divider
   			 graphics.setColor(0x000000);
   			 boolean eachColor = false;
   			 // The shaded strip covers the play area between the rules; the line height is rounded
   			 // up to even so the pattern ends on a whole pair.
   			 int lineHeight = screenHeight - bottomBarHeight - bannerHeight - 6;
   			 if (lineHeight % 2 != 0) {
   				 lineHeight = lineHeight + 1;
   			 }
   			 for (int x = 0; x < 24; x++) {
   				 eachColor = !eachColor;
   				 for (int y = bannerHeight + 3; y < bannerHeight + 3 + lineHeight; y++) {
   					 if ((eachColor) && (lineHeight < screenHeight - bottomBarHeight)) {
   						 graphics.drawLine(x + columnOffset, y, x + columnOffset, y);
   					 }
   					 eachColor = !eachColor;
   				 }
   			 }
   		 }
   		 graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
   		 graphics.setColor(0x000000);
   		 graphics.drawLine(0, bannerHeight, screenWidth, bannerHeight);
   		 graphics.drawLine(0, bannerHeight + 2, screenWidth, bannerHeight + 2);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 1, screenWidth, screenHeight - bottomBarHeight - 1);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 3, screenWidth, screenHeight - bottomBarHeight - 3);
   		 graphics.drawLine(24, bannerHeight + 2, 24, screenHeight - bottomBarHeight - 2);
   		 graphics.drawLine(26, bannerHeight + 2, 26, screenHeight - bottomBarHeight - 2);
   		 graphics.setColor(0xFFFF00);
   		 graphics.drawLine(0, bannerHeight + 1, screenWidth, bannerHeight + 1);
   		 graphics.drawLine(0, screenHeight - bottomBarHeight - 2, screenWidth, screenHeight - bottomBarHeight - 2);
   		 graphics.drawLine(25, bannerHeight + 2, 25, screenHeight - bottomBarHeight - 2);
   		 break;
   	 }
    }

    private void drawScoreBoard(Graphics graphics) {
   	 // The title box and stats panel get a double outline in two colours. The four lines below it
   	 // sit at fixed y values rather than panel positions.
   	 graphics.setColor(0xCC0000);
         graphics.fillRect(titleBoxX, titleBoxY, titleBoxWidth, titleBoxHeight);
         
         graphics.setColor(0x000000);
         graphics.fillRect(statsBoxX, statsBoxY, statsBoxWidth, statsBoxHeight);
         
         graphics.setColor(0x00FFFF);
         graphics.drawLine(titleBoxX - 3, titleBoxY - 3, titleBoxX + titleBoxWidth + 2, titleBoxY - 3);
         graphics.drawLine(titleBoxX - 1, titleBoxY - 1, titleBoxX + titleBoxWidth, titleBoxY - 1);
         graphics.drawLine(titleBoxX - 1, titleBoxY + titleBoxHeight, titleBoxX + titleBoxWidth, titleBoxY + titleBoxHeight);
         graphics.drawLine(titleBoxX - 3, titleBoxY - 3, titleBoxX - 3, titleBoxY + titleBoxHeight + 1);
         graphics.drawLine(titleBoxX - 1, titleBoxY - 1, titleBoxX - 1, titleBoxY + titleBoxHeight - 1);
         graphics.drawLine(titleBoxX + titleBoxWidth + 2, titleBoxY - 3, titleBoxX + titleBoxWidth + 2, titleBoxY + titleBoxHeight + 1);
         graphics.drawLine(titleBoxX + titleBoxWidth, titleBoxY - 1, titleBoxX + titleBoxWidth, titleBoxY + titleBoxHeight - 1);
         graphics.drawLine(statsBoxX - 3, statsBoxY - 3, statsBoxX + statsBoxWidth + 2, statsBoxY - 3);
         graphics.drawLine(statsBoxX - 1, statsBoxY - 1, statsBoxX + statsBoxWidth, statsBoxY - 1);
         graphics.drawLine(statsBoxX, statsBoxY + statsBoxHeight, statsBoxX + statsBoxWidth, statsBoxY + statsBoxHeight);
         graphics.drawLine(statsBoxX - 3, statsBoxY - 3, statsBoxX - 3, statsBoxY + statsBoxHeight + 1);
         graphics.drawLine(statsBoxX - 1, statsBoxY - 1, statsBoxX - 1, statsBoxY + statsBoxHeight);
         graphics.drawLine(statsBoxX + statsBoxWidth + 2, statsBoxY - 3, statsBoxX + statsBoxWidth + 2, statsBoxY + statsBoxHeight + 1);
         graphics.drawLine(statsBoxX + statsBoxWidth, statsBoxY - 1, statsBoxX + statsBoxWidth, statsBoxY + statsBoxHeight - 1);
         
         graphics.setColor(0x000000);
         graphics.drawLine(titleBoxX - 2, titleBoxY - 2, titleBoxX + titleBoxWidth + 1, titleBoxY - 2);
         graphics.drawLine(titleBoxX - 2, titleBoxY + titleBoxHeight + 1, titleBoxX + titleBoxWidth + 1, titleBoxY + titleBoxHeight + 1);
         graphics.drawLine(titleBoxX - 2, titleBoxY - 2, titleBoxX - 2, titleBoxY + titleBoxHeight);
         graphics.drawLine(titleBoxX + titleBoxWidth + 1, titleBoxY - 2, titleBoxX + titleBoxWidth + 1, titleBoxY + titleBoxHeight);
         graphics.drawLine(statsBoxX - 2, statsBoxY - 2, statsBoxX + statsBoxWidth + 1, statsBoxY - 2);
         graphics.drawLine(statsBoxX - 1, statsBoxY + statsBoxHeight + 1, statsBoxX + statsBoxWidth, statsBoxY + statsBoxHeight + 1);
         graphics.drawLine(statsBoxX - 2, statsBoxY - 2, statsBoxX - 2, statsBoxY + statsBoxHeight + 1);
         graphics.drawLine(statsBoxX + statsBoxWidth + 1, statsBoxY - 2, statsBoxX + statsBoxWidth + 1, statsBoxY + statsBoxHeight + 1);
   	 
         clipToScreen(graphics);
         smallFont.drawText(graphics, labels[26], titleBoxX, titleBoxY, titleBoxWidth, titleBoxHeight, 3);

        // Each line pairs a left-aligned label with a right-aligned value at the same y.
        font.drawText(graphics, labels[27], statsBoxX + 4, 88, statsBoxWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics, String.valueOf(wordsSolved), statsBoxX + 4, 88, statsBoxWidth - 8, font.lineGap + font.lineHeight, 10);
        font.drawText(graphics, labels[28], statsBoxX + 4, 130, statsBoxWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics, formatTime(shownTime), statsBoxX + 4, 130, statsBoxWidth - 8, font.lineGap + font.lineHeight, 10);
        font.drawText(graphics, labels[29], statsBoxX + 4, 180, statsBoxWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics, String.valueOf(perfectWords), statsBoxX + 4, 180, statsBoxWidth - 8, font.lineGap + font.lineHeight, 10);
        
        int separatorY = 220;
        graphics.setColor(0xFFD661);
        
        graphics.drawLine(statsBoxX + 4, separatorY, statsBoxX + statsBoxWidth - 1 - 4, separatorY);
        
        font.drawText(graphics, labels[30], statsBoxX + 4, 251, statsBoxWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics, String.valueOf(score), statsBoxX + 4, 251, statsBoxWidth - 8, font.lineGap + font.lineHeight, 10);

    }

    private void updatePlay() {
   	 if(!charTableReady) {
   		 // Languages 0, 1 and 3 share one multi-tap table. An unknown index leaves charTable
   		 // unchanged and charTableReady false, so the choice is retried each update. Being static, a
   		 // choice holds for every canvas until charTableReady is cleared.
   		 switch(GameMIDlet.languageIndex) {
   		 case 0: case 1: case 3:
   			 HangmanCanvas.charTable = multiTapTableBasic;
   			 charTableReady = true;
   			 break;
   		 case 2: HangmanCanvas.charTable = multiTapTableGerman; charTableReady = true; break;
   		 case 4: HangmanCanvas.charTable = multiTapTableSpanish; charTableReady = true; break;
   		 default: break;
   		 }
   	 }
   	 // timed mode shows the time left, the other modes the time used
   	 shownTime = gameMode == 1 ? timeoutMs - elapsedTime : elapsedTime;
   	 playTime = elapsedTime;
   	 
   	 switch (phase) {
   	 case 20:
   		 // Intro chain: phase 20 waits 500 ms, 21 scrolls the background for 1500 ms, 22 walks the
   		 // man in for 500 ms, 23 and 24 wait for input, 25 walks him out, 26 lasts one update, 27
   		 // runs 2000 ms, and 28 waits 1000 ms before guessing starts in 29.
   		 if (currentTime - phaseStart >= 500L) {
   			 setPhase((byte) 21, currentTime);
   		 }
   		 break;
   	 case 21:
   		 backgroundScrollX = interpolate(-backgroundScroll, 0, currentTime - phaseStart, 1500L);
   		 if (currentTime - phaseStart >= 1500L) {
   			 setPhase((byte) 22, currentTime);
   		 }
   		 break;
   	 case 22:
   		 manX = interpolate(-manWidth, 0, currentTime - phaseStart, 500L);
   		 if (currentTime - phaseStart >= 500L) {
   			 setPhase((byte) 23, currentTime);
   		 }
   		 break;
   	 case 23:
   	 case 24: // slide from bubbleHeight to textStartY over two seconds
   		 if (sliding) {
   			 // Timed from slideStart, not phaseStart, and only while sliding. sliding is cleared
   			 // once the height reaches textStartY, so the slide stops there.
   			 speechTextY = interpolate(bubbleHeight, textStartY, currentTime - slideStart, 2000L);
   			 bubbleDirty = true;
   			 if (speechTextY <= textStartY) { sliding = false; }
   		 }
   		 break;
   	 case 25:
   		 // The man leaves over 500 ms before the slot animations of phase 27.
   		 manX = interpolate(0, -manWidth, currentTime - phaseStart, 500L);
   		 if (currentTime - phaseStart >= 500L) {
   			 setPhase((byte) 26, currentTime);
   		 }
   		 break;
   	 case 26:
   		 if (currentTime - phaseStart >= 0L) {
   			 setPhase((byte) 27, currentTime);
   		 }
   		 break;
   	 case 27:
   		 long tSyncTime = currentTime - phaseStart;
   		 // Slides columnOffset from -26 to 0 over 2 s, so the divider drawn at x 24..26 +
   		 // columnOffset moves from about x -2..0 to x 24..26. The 666/1332/2000 bounds below split
   		 // those 2 s into thirds.
   		 columnOffset = interpolate(-26, 0, tSyncTime, 2000L);
   		 girlX = interpolate(screenWidth, screenWidth - girlWidth, tSyncTime, 2000L);
       	if (slotsBlinking) {
       		// toggle every second frame
       		frameCounter++;
       		// While slotsBlinking, slotsVisible flips every second update.
       		if (frameCounter % 2 == 0) {
       		slotsVisible = !slotsVisible;
       		}
        }
       	// In the middle third the run toggling stops and slotsVisible is held true. The last third
       	// sets wordDirty, and the phase ends at 2000 ms.
       	if (tSyncTime >= 666L && tSyncTime < 1332L) {
       		slotAnimationTime = tSyncTime - 666L;
       		slotsBlinking = false;
       		slotsVisible = true;
       		isTutorial = true;
       	} else if (tSyncTime >= 1332L && tSyncTime <= 2000L) {
       		slotAnimationTime = tSyncTime - 1332L;
       		wordDirty = true;
       } else if (tSyncTime >= 2000L) {
   			 setPhase((byte) 28, currentTime);
   		 }
   			 break;
   	 case 28:
   		 if (currentTime - phaseStart >= 1000L) {
   			 setPhase((byte) 29, currentTime);
   		 }
   		 break;
   	 case 29:
   		 // In mode 1, running out of time during guessing ends the game. The 1500 ms guard gives
   		 // the clock a moment after each return to phase 29.
   		 if (currentTime - phaseStart >= 1500L && gameMode == 1 && shownTime < 0L) {
   			 setPhase((byte) 37, currentTime);
   		 }
   		 break;
   	 case 31:
   		 // Waits for both 250 ms and hitShown. A solved word sets bonusDue and is sent to phase 39 instead
   		 // of back to play.
   		 if (currentTime - phaseStart >= 250L && hitShown) {
   			 if (!wordSolved) {
   				 setPhase((byte) 29, currentTime);
   			 } else {
   				 bonusDue = true;
   				 setPhase((byte) 39, currentTime);
   			 }
   		 }
   		 break;
   	 case 32:
   		 if (currentTime - phaseStart >= 1500L) {
   			 // Mode 1 ends on misses or time, with the clock stopped at zero by clearRound. Mode 2
   			 // ends on misses only and saves the lost state. Otherwise guessing resumes.
   			 if (gameMode == 1 && (missCount >= maxMisses || shownTime < 0L)) {
   				 clearRound();
   				 setPhase((byte) 37, currentTime);
   			 } else if (gameMode == 2 && missCount >= maxMisses) {
   				 setPhase((byte) 38, currentTime);
   				 saveState();
   			 } else {
   				 setPhase((byte) 29, currentTime);
   			 }
   		 }
   		 break;
   	 case 33:
   		 if (currentTime - phaseStart >= 500L) {
   			 if (gameMode == 1 && (missCount >= maxMisses || shownTime < 0L)) {
   				 clearRound();
   				 setPhase((byte) 37, currentTime);
   			 } else if (gameMode == 2 && missCount >= maxMisses) {
   				 setPhase((byte) 38, currentTime);
   				 saveState();
   			 } else {
   				 setPhase((byte) 34, currentTime);
   			 }
   		 } else {
   			 // For the first 500 ms the man walks in from the left and the girl walks out to the
   			 // right; after that the same end tests as phase 32 apply, continuing to phase 34.
   			 manX = interpolate(-manWidth, 0, currentTime - phaseStart, 500L);
   			 girlX = interpolate(screenWidth - girlWidth, screenWidth, currentTime - phaseStart, 500L);
   		 }
   		 break;
   	 case 34:
   		 if (currentTime - phaseStart >= 1500L) {
   			 setPhase((byte) 35, currentTime);
   		 }
   		 break;
   	 case 35:
   		 if (currentTime - phaseStart >= 500L) {
   			 setPhase((byte) 29, currentTime);
   		 } else {
   			 // The reverse walk of phase 33: the man leaves and the girl returns before guessing
   			 // resumes.
   			 manX = interpolate(0, -manWidth, currentTime - phaseStart, 500L);
   			 girlX = interpolate(screenWidth, screenWidth - girlWidth, currentTime - phaseStart, 500L);
   		 }
   		 break;
   	 case 36:
   		 if (currentTime - phaseStart >= 1500L) {
   			 setPhase((byte) 29, currentTime);
   		 }
   		 break;
   	 case 37:
   	 case 38:
   		 if (currentTime - phaseStart >= 3000L) {
   			 // After the 3000 ms game-over display the time is recorded, then mode 2 shows its
   			 // scoreboard (phase 10) and other modes return to the main menu.
   			 NetRequest.recordStats(playTime, 0, 0, 0);
   			 setPhase(gameMode == 2 ? (byte) 10 : (byte) 3, currentTime);
   			 setState((byte) 2, currentTime);
   		 }
   		 // roundFinished makes finishRound run once per game, also when the game over is shown
   		 // again after a pause. It runs on the first update in 37/38, before the 3000 ms wait ends.
   		 if (!roundFinished) {
   			 finishRound();
   			 roundFinished = true;
   		 }
   		 break;
   	 case 39:
   		 long sliceTime = currentTime - phaseStart;
   		 // The man enters over 1000 ms while the girl leaves over 750 ms.
   		 manX = interpolate(-manWidth, 0, sliceTime, 1000L);
   		 // girlX finishes in 750 ms while manX takes the full 1000 ms before phase 40.
   		 girlX = interpolate(screenWidth - girlWidth, screenWidth, sliceTime, 750L);
   		 if (sliceTime >= 1000L) {
   			 setPhase((byte) 40, currentTime);
   		 }
   		 break;
   	 case 40:
   		 if (currentTime - phaseStart >= 2000L) {
   			 setPhase((byte) 41, currentTime);
   		 }
   		 break;
   	 case 41:
   		 long moveTime = currentTime - phaseStart;
   		 // The slide is timed to 940 ms, but the phase waits until 1000 ms. Mode 2 with misses
   		 // goes to 42, otherwise letterCount picks 45 or 46.
   		 manX = interpolate(0, -manWidth, moveTime, 940L);
   		 if (moveTime >= 1000L) {
   			 // Mode 2 tallies misses (phase 42) before any bonus. Otherwise letterCount chooses
   			 // the length message (45) or goes straight to the next word (46).
   			 if (gameMode == 2 && missCount != 0) {
   				 setPhase((byte) 42, currentTime);
   			 } else if (letterCount < 10) {
   				 setPhase((byte) 45, currentTime);
   			 } else {
   				 setPhase((byte) 46, currentTime);
   			 }
   		 }
   		 break;
   	 case 44:
   		 // After 2000 ms the same letterCount test as phase 41 picks 45 or 46.
   		 if (currentTime - phaseStart >= 2000L) {
   			 if (letterCount < 10) {
   				 setPhase((byte) 45, currentTime);
   			 } else {
   				 setPhase((byte) 46, currentTime);
   			 }
   		}
   		 break;
   	 case 45:
   		 if (currentTime - phaseStart >= 1000L) {
   			 setPhase((byte) 46, currentTime);
   		 }
   		 break;
   		 
   	 case 46:
   		 long tSliceTime = currentTime - phaseStart;
   		 // The girl returns over 500 ms, then the next word appears with the same three-part
   		 // timing as phase 27.
   		 girlX = interpolate(screenWidth, screenWidth - girlWidth, tSliceTime, 500L);
       	if (slotsBlinking) {
       		// toggle every second frame
       		frameCounter++;
       		if (frameCounter % 2 == 0) {
       		slotsVisible = !slotsVisible;
       		}
        }
       	if (tSliceTime >= 666L && tSliceTime < 1332L) {
       		slotAnimationTime = tSliceTime - 666L;
       		slotsBlinking = false;
       		slotsVisible = true;
       		isTutorial = true;
       	} else if (tSliceTime >= 1332L && tSliceTime <= 2000L) {
       		slotAnimationTime = tSliceTime - 1332L;
       		wordDirty = true;
       } else if (tSliceTime >= 2000L) {
   			 setPhase((byte) 29, currentTime);
   		 }
   			 break;
   	 default:
   		 break;
   	 }
   }

/**
 * Closes a timed round that ended on misses or on time: the clock stops at zero rather than
 * running into negative time, which formatTime shows as dashes.
 */
private void clearRound() {
    if (elapsedTime > timeoutMs) {
        elapsedTime = timeoutMs;
    }
}

private final void loadMusic() {
	guessedSound = SoundManager.getInstance().load("gameguessed.mid");
	errorLetterSound = SoundManager.getInstance().load("gameerrorletter.mid");
	// Repaints between groups of loads so the display keeps refreshing. musicLoaded is set only after
	// every sound has loaded.
	repaintNow();
	guessedLetterSound = SoundManager.getInstance().load("gameguessedletter.mid");
	introSound = SoundManager.getInstance().load("gameintro.mid");
	repaintNow();
	monitorLoadSound = SoundManager.getInstance().load("gamemonitorload.mid");
	gameOverSound = SoundManager.getInstance().load("gameover.mid");
	repaintNow();
	hurrySound = SoundManager.getInstance().load("hurry.mid");
	menuSound = SoundManager.getInstance().load("menu.mid");
	repaintNow();
	repeatedSound = SoundManager.getInstance().load("repeated.mid");
	repaintNow();
	musicLoaded = true;
}
private static void startMusic(int sound) {
	// Stops whatever is playing and starts the sound once, without looping, recording it so
	// updateMusic does not restart it.
	currentSound = sound;
    SoundManager.getInstance().stopAll();
    SoundManager.getInstance().enabled = true;
    SoundManager.getInstance().play(sound, false);
}
	
	private void updateMusic() {
		if (!soundOn) {
			SoundManager.getInstance().stopAll();
			currentSound = -1;
			tunePlayTime = 0;
			return;
		}
		if (soundOn) {
			// let the current tune be started again once it has played long enough
			if (((tunePlayTime > 32000) && (screenState == 2)) || ((screenState == 4) && (gameMode == 1) && (tunePlayTime > 7000))) {
				currentSound = -1;
			}
			if ((screenState == 2) && (currentSound != menuSound)) {
				currentSound = menuSound;
				SoundManager.getInstance().stopAll();
				SoundManager.getInstance().enabled = true;
				SoundManager.getInstance().play(menuSound, false);
				tunePlayTime = 0;
			} else if ((screenState != 2) && (currentSound == menuSound)) {
				currentSound = menuSound;
				SoundManager.getInstance().stopAll();
			} else if ((screenState == 4) && (phase == 0x1D) && (gameMode == 1) && (currentSound != hurrySound) && (shownTime <= 30000)) {
				currentSound = hurrySound;
				SoundManager.getInstance().stopAll();
				SoundManager.getInstance().enabled = true;
				SoundManager.getInstance().play(hurrySound, false);
				tunePlayTime = 0;
			}
			tunePlayTime += 60;
		}
	}

	private void writeRequest(byte command, DataOutputStream out) throws IOException {
		// Body of an online request: the command byte, the stored stats written by NetRequest, a
		// marked user name, then the score, solved words and perfect words.
		out.writeByte(command);
		NetRequest.loadStats();
		NetRequest.writeStats(out);
		out.writeByte(0x05);
		out.write(GameMIDlet.encodeString(GameMIDlet.userName));
		out.writeByte(0x01);
		out.writeInt(score);
		out.writeByte(wordsSolved);
		out.writeByte(perfectWords);
	}
	
	private boolean readProfiles(ByteArrayInputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		// A reply starts with a row count; zero gives an empty list. Otherwise an int position
		// comes next, then per row a string, 3 bytes, an int value and two ints that are skipped.
		byte count = data.readByte();
		if (count == 0) {
			scoreRows = new AnimatorInfo[0];
		}
		if (count != 0) {
			int total = (playerRow = data.readInt());
			scoreRows = new AnimatorInfo[count];
			for (int i = 0; i < scoreRows.length; i++) {
				scoreRows[i] = new AnimatorInfo();
				scoreRows[i].index = (i + 1);
				scoreRows[i].label = GameMIDlet.readString(in);
				byte[] bytes = new byte[3];
				data.read(bytes);
				scoreRows[i].code = (new String(bytes));
				scoreRows[i].value = data.readInt();
				data.readInt();
				data.readInt();
			}
			// a position beyond the received rows is shown in the last row
			if (total > count) {
				// When the player's position lies beyond the rows received, the last row shows
				// that position and becomes the highlighted row. For example, 5 rows with the
				// player at 37 give a last row numbered 37.
				scoreRows[count - 1].index = total;
				playerRow = count;
			}
		}
		return true;
	}
	
	/**
	 * Shows a dialog and returns the user's choice.
	 */
	private int askChoice(String message) {
		// MessageBox.show blocks until the user answers, and its result is returned unchanged.
		// Callers treat 1 as yes and 2 as no.
		return MessageBox.show(message, "", 1, HangmanCanvas.this, smallFont);
	}
	
	private void requestAndWait(String message, Thread thread) throws Exception {
		// Shows a progress dialog until the worker thread ends; the caller then reads the
		// request's status.
		MessageBox.showProgress(message, "", HangmanCanvas.this, thread, smallFont);
	}
	
	private void showMessage(String message) {
		MessageBox.show(message, "", 0, HangmanCanvas.this, smallFont);
	}
	
	private String editText(String title, int maxDigits, int maxChars) { // calling standard text editor
		// Switches to the full multi-tap table for the editor and clears charTableReady, so play
		// chooses its language table again afterwards.
		charTable = multiTapTable;
		HangmanCanvas.charTableReady = false;
		return MessageBox.editText(title, "", HangmanCanvas.this, maxDigits, maxChars, smallFont);
	}
	
	private static void closeStreams(NetRequest request) {
		// Closes the response stream and then the connection, each on its own so a failure of the
		// first does not skip the second.
		if ((request != null) && (request.responseStream != null)) {
			try {
				request.responseStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if ((request != null) && (request.connection != null)) {
			try {
				((Connection) request.connection).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.gc();
	}
	
	private boolean connectToServer() { 
		// A stored activation code skips the whole exchange. Otherwise the user may decline
		// (answer 2) before any request is made.
		if (!GameMIDlet.activationCode.equals("")) return true;
		if (askChoice(extraLabels[2]) == 2) return false;
		NetRequest request = null;
		try {
			boolean done = false;
			// Repeats the request until handleResponse reports done. A status of 0 asks for a
			// code, and an activation code stored during the exchange ends it with success.
			while (!done) {
				request = new NetRequest(3, new ByteArrayOutputStream());
				Thread thread = new Thread(request);
				thread.start();
				requestAndWait(extraLabels[8], thread);
				if (request.status == 0) {
					closeStreams(request);
					return activateCode();
				}
				done = handleResponse(request);
				closeStreams(request);
				if (!GameMIDlet.activationCode.equals("")) return true;
			}
			closeStreams(request);
		} catch (Exception e) {
			showMessage("-" + 7 + ": " + extraLabels[7]);
			closeStreams(request);
			return false;
		}
		return false;
	}

	private boolean activateCode() {
		// The entered code becomes GameMIDlet.enteredCode. An empty entry cancels, and anything
		// else is sent.
		GameMIDlet.enteredCode = editText(extraLabels[5], 0x3, 0x8);
		if (!GameMIDlet.enteredCode.equals("")) return submitCode();
		return false;
	}
	
	private boolean submitCode() { 
		NetRequest request = null;
		try {
			boolean done = false;
			while (!done) {
				request = new NetRequest(0x2, new ByteArrayOutputStream());
				Thread thread = new Thread(request);
				// The code bytes are written to the request body before the thread starts, so the
				// worker sends them.
				request.requestBody.write(GameMIDlet.enteredCode.getBytes());
				thread.start();
				requestAndWait(extraLabels[6], thread);
				if (request.status == 0x0) {
					// On success the code is kept as the activation code and saved with the
					// settings.
					GameMIDlet.activationCode = GameMIDlet.enteredCode;
					GameMIDlet.saveSettings();
					closeStreams(request);
					return true;
				}
				done = handleResponse(request);
				closeStreams(request);
			}
		} catch (Exception e) {
			showMessage("-" + 7 + ": " + extraLabels[7]);
			closeStreams(request);
			return false;
		}
		closeStreams(request);
		return false;
	}
	
	private boolean sendRequest(byte method) {
		NetRequest request = null;
		try {
			boolean done = false;
			while (!done) {
				request = new NetRequest(0, new ByteArrayOutputStream());
				Thread thread = new Thread(request);
				DataOutputStream out = new DataOutputStream(request.requestBody);
				// The body is written before the thread starts. A status of 0 means the reply
				// holds the score list, which readProfiles parses.
				writeRequest(method, out);
				thread.start();
				requestAndWait(extraLabels[6], thread);
				out.close();
				if (request.status == 0x0) {
					boolean result = readProfiles(request.responseStream);
					closeStreams(request);
					return result;
				}
				done = handleResponse(request);
				closeStreams(request);
			}
		} catch (Exception e) {
			showMessage("-" + 7 + ": " + extraLabels[7]);
			closeStreams(request);
			return false;
		}
		closeStreams(request);
		return false;
	}
	
	private boolean handleResponse(NetRequest request) throws Exception {
		int reply;
		// Returns true to stop the calling loop and false to send the request again. Statuses 3, 6
		// and the default ask the user, and an answer of 2 ends the loop.
		switch (request.status) {
			case 0x1: {
				showMessage(extraLabels[9]);
				return true;
			}
			case 0x2: {
				showMessage(extraLabels[10]);
				activateCode();
				return true;
			}
			case 0x3: {
				// Status 3 carries a code in the reply. Answering 2 opens code entry; any other
				// answer falls through and the request is sent again.
				GameMIDlet.enteredCode = GameMIDlet.readString(request.responseStream).toUpperCase();
				if ((reply = askChoice(extraLabels[11] + " " + GameMIDlet.enteredCode)) == 2) {
					activateCode();
					return true;
				}
				break;
			}
			case 0x5: {
				showMessage(extraLabels[12]);
				GameMIDlet.enteredCode = "";
				return true;
			}
			case 0x6: {
				if ((reply = askChoice((byte) request.responseStream.read() + ": " + extraLabels[7] + ". " + extraLabels[14])) == 2) return true;
				return false;
			}
			case 0x7: {
				GameMIDlet.activationCode = "";
				GameMIDlet.saveSettings();
				if ((reply = askChoice(extraLabels[1])) == 1) {
					activateCode();
				}
				return true;
			}
			case 0x4: {
				// Status 4 carries the activation code itself, which is stored, saved and shown to
				// the user.
				GameMIDlet.activationCode = GameMIDlet.readString(request.responseStream).toUpperCase();
				GameMIDlet.saveSettings();
				showMessage(extraLabels[13] + " " + GameMIDlet.activationCode);
				return true;
			}
			default: {
				if ((reply = askChoice(extraLabels[7] + ". " + extraLabels[14])) == 2) return true;
				break;
			}
		}
		return false;
	}

	/**
	 * Opens the MIDlet's URL with the encrypted order data as the dat parameter.
	 */
	private void openPlatformUrl() throws Exception {
		try {
			// Payload: the first three characters of orderData as a short, the remaining hex
			// digits as bytes, the bytes 77 and 1, then PACK_ORDER_PLATFORM_PREFIX. It is
			// encrypted and hex-encoded into the dat parameter.
			int prefix = Integer.parseInt(GameMIDlet.orderData.substring(0, 3));
			byte[] bytes = hexToBytes(GameMIDlet.orderData.substring(3));
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			out.writeShort(prefix);
			out.write(bytes);
			out.write(77);
			out.write(0x01);
			out.writeInt(PACK_ORDER_PLATFORM_PREFIX);
			
			String query = toHex(encryptBlocks(buffer.toByteArray()), false);
			midlet.platformRequest(GameMIDlet.purchaseUrl + "?dat=" + query);
			loopRunning = false;
			midlet.running = false;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private static byte[] hexToBytes(String hex) {
		// Two hex digits per byte, so "0A1F" gives {10, 31}. A trailing odd digit is ignored.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int index = i * 2;
			b[i] = (byte)Integer.parseInt(hex.substring(index, index + 2), 16);
		}
		return b;
	}

	/**
	 * Encrypts the data, padded with zeros to whole 8-byte blocks.
	 */
	private static byte[] encryptBlocks(byte[] data) {
		// The length is rounded up to whole 8-byte blocks: 13 bytes become 2 blocks and 16 bytes,
		// with the last 3 zero.
		int k = data.length / 8;
		if ((data.length % 8) > 0) k += 1;
		byte[] d = new byte[k * 8];
		byte[] v = new byte[d.length];
		System.arraycopy(data, 0, d, 0, data.length);
		for (int i = 0; i < k; i++) {
			byte[] b = encryptBlock(d, i * 8, false);
			System.arraycopy(b, 0, v, i * 8, 8);
		}
		return v;
	}

	/**
	 * Encrypts one 8-byte block with XTEA, or decrypts it when isDecode is set.
	 */
	private static byte[] encryptBlock(byte[] b, int offset, boolean isDecode) {
		int n1, n2;
		// The block is read as two little-endian ints and written back the same way below.
		n1 = ((((b[offset++] & 0xFF)) | (((b[offset++] & 0xFF)) << 8) | (((b[offset++] & 0xFF)) << 16) | (((b[offset++] & 0xFF)) << 24)));
		n2 = ((((b[offset++] & 0xFF)) | (((b[offset++] & 0xFF)) << 8) | (((b[offset++] & 0xFF)) << 16) | (((b[offset++] & 0xFF)) << 24)));
		int n = (32 /* the number of round iterations */);
		int sum;
		if (!isDecode) {
			int div = 0x9e3779b9;
			sum = 0;
			while (n-- > 0) {
				n1 += ((n2 << 4 ^ n2 >> 5) + n2) ^ (sum + cipherKey[sum & 3]);
				sum += div;
				n2 += ((n1 << 4 ^ n1 >> 5) + n1) ^ (sum + cipherKey[sum >> 11 & 3]);
			}
		} else {
			int div = 0x9e3779b9;
			// Decoding starts the running sum at 32 times the step value, the sum that 32 encoding
			// rounds end with, and then runs the rounds backwards.
			sum = div << 5;
			while (n-- > 0) {
				n2 -= ((n1 << 4 ^ n1 >> 5) + n1) ^ (sum + cipherKey[sum >> 11 & 3]);
				sum -= div;
				n1 -= ((n2 << 4 ^ n2 >> 5) + n2) ^ (sum + cipherKey[sum & 3]);
			}
		}
		byte[] w = new byte[8];
		w[0] = (byte) (n1);
		w[1] = (byte) (n1 >>> 8);
		w[2] = (byte) (n1 >>> 16);
		w[3] = (byte) (n1 >>> 24);
		w[4] = (byte) (n2);
		w[5] = (byte) (n2 >>> 8);
		w[6] = (byte) (n2 >>> 16);
		w[7] = (byte) (n2 >>> 24);
		return w;
	}

	/**
	 * Converts byte array to the string with hexadecimal values. 
	 */
	private static String toHex(byte data[], boolean with_space) {
		StringBuffer b = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Each byte becomes two upper-case hex digits, with leading zeros kept: -1 gives "FF"
			// and 5 gives "05".
			int k = data[i] & 0xFF;
			if (k < 16) b.append('0');
			b.append(Integer.toHexString(k));
			if (with_space) b.append(' ');
		}
		return b.toString().toUpperCase();
	}

	/**
	 * One row received from the server.
	 */
	public static final class AnimatorInfo {
		/**
		 * 1-based position in the list
		 */
		public int index;
		/**
		 * label is the string read first for each row, code the 3 raw bytes after it turned into a
		 * String, and value the int that follows. paintHighScores draws label and code on the
		 * left, value and index on the right.
		 */
		public String label;
		public String code;
		public int value;
	}
}
