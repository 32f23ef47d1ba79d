package app.font;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import app.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    /**
     * Six entries, matching the six slots of wordLists, flagGrid, categoryDone and
     * categoryFinished. Adding a category means growing all of these together.
     */
    private static final String[] categoryFiles = {"hangman2cat1", "hangman2cat2", "hangman2cat3", "hangman2cat4", "hangman2cat5", "hangman2cat6"};
    /**
     * Parallel to languageNames: index i is the same language in both arrays.
     */
    private static final String[] languageLabels = {"LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"};
    private static final String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};

    private static String labels[];
    private static String categories[];
    private static String[][] wordLists = new String[6][];
    public static  BitmapFont font;
    public static  BitmapFont smallFont;
    private static AnimatedSprite currentFont;
    private static AnimatedSprite banners;
    public static AnimatedSprite defaultFont;

    private static Image backgroundImage;
    private static Image backgroundImage2;
    private boolean hudDirty;
    private boolean resourcesLoaded;
    private boolean active2;
    public static final int screenWidth = Screen.WIDTH;
    public static final int screenHeight = Screen.HEIGHT;
    /**
     * Fixed-point height unit in thousandths of a pixel, with 208 as the reference screen height.
     * At height 208 this is 1000; at 320 it is 1538.
     */
    public static final int unitHeight = screenHeight * 1000 / 208;
    /**
     * Ten reference pixels scaled to this screen. Height 208 gives 10 and height 320 gives 15; it
     * is truncated, not rounded.
     */
    public static final int SCROLL_STEP = 10 * unitHeight / 1000;
    private int scrollOffset;
    private boolean musicOn2;
    private long startTime;
    private long lastTick;
    private long lastTime;
    private long lastTick2;
    private long currentTime2;
    public long currentTime;
    private GameMIDlet midlet;
    public static byte screenState = 0;
    public static byte commandCode;
    public long bestTime;
    public long eventTime;
    private byte lastScreenState = -1;
    private String[] itemKeys = new String[21];
    private int itemCount;
    private int letterIndex;
    private String selectedItem;
    private int selectedRow = 0;
    private int step = 1;
    private boolean allowBack;
    private boolean fadeDone;
    private boolean showTitle;
    private boolean needsLayout;
    private boolean hasOptions;
    private boolean hasOverlay;
    private boolean inGame;
    private boolean cancelled;
    private boolean drewIntro;
    public boolean isLoaded;
    private byte animFrame2 = 0;
    private int firstItem;
    public boolean musicOn = false;
    public String statusText = "";
    /**
     * keyDown, keyEventTotals and keyPressCounts share one 20-slot index space per key.
     */
    public static boolean[] keyDown = new boolean[20];
    public static byte[] keyEventTotals = new byte[20];
    public static byte[] keyPressCounts = new byte[20];
    /**
     * Static and final, so every instance shares this one buffer, and it must be cleared rather
     * than replaced.
     */
    public static final StringBuffer inputBuffer = new StringBuffer();
    public static int fontSize = 8;
    public static boolean debugMode = false;
    public static boolean cacheStale = false;
    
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
     * Same layout as multiTapTableBasic, with Ñ inserted between N and O on key 6. Keys 0 and 1
     * give no characters.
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
     * Same layout as multiTapTableBasic, with ß appended after S on key 7.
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
     * Letters only, with no digits. Keys 0, 1, 10 and 11 produce nothing.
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
    
    public static long frameTime;
    public static int charCycleIndex;
    public static int difficulty;
    /**
     * Each division truncates in the order written, so the result can be smaller than width * 9 /
     * 400. At width 176: 528/100 = 5, then 300/80 = 3.
     */
    public static final int progressHeight = screenWidth * 3 / 100 * 60 / 80;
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
    

    private static final int barY = screenHeight - 15;
    private static final int centerX = screenWidth >> 1;
    /**
     * Centres a bar of width centerX horizontally. At width 176 the bar starts at 44 and spans 88
     * pixels.
     */
    private static final int barX = (screenWidth - centerX) >> 1;
    /**
     * The fill sits 2 pixels inside the bar on each side. That is why barFillMaxWidth below is
     * centerX - 4, which is 84 at width 176.
     */
    private static final int barFillX = barX + 2;
    private static final int barFillY = barY + 2;
    private static final int barFillMaxWidth = centerX - 4;

    private static byte pendingCode = 0;
    public int boardRow;
    public int boardCol;
    public int cursorRow;
    public int cursorCol;
    public int listHeight;
    public int listWidth;
    
    private int sequenceIndex;
    private short[][] tileMap2; 
    private int drawY = 0;
    private BitmapFont activeFont;
    private int columnCount;
    private int rowOffset = 0;
    private boolean dragEnabled;
    private int columnCount2;
    private int pageSize;
    private int firstRow;
    private int gapY;
    private int cursorX;

    private static final int contentWidth = screenWidth - 2;
    private static final int boxWidth = screenWidth - 8;
    /**
     * Always 1, because contentWidth is exactly 2 pixels narrower than the screen.
     */
    private static final int boxX = (screenWidth - contentWidth) >> 1;
    private static AnimatedSprite backgroundSprite;
    private static AnimatedSprite bigFont;
    private static AnimatedSprite footSprite;
    private static AnimatedSprite cellSprite;
    private static AnimatedSprite hintFont;
    private static Image background;
    private static int slideX;
    private static int slideY;

    public static boolean cheated = false;
    public static int[] directionKeys = {8, 16, 15, 7};
    
    public int posX = 0;
    private int offsetX;
    private int hangmanX;
    private int letterHeight;
    
    private int statusY;
    private int panelY;
    private int lineSpacing;
    private int panelWidth;
    private int panelHeight;
    private boolean wordRevealed = false;
    private boolean roundOver = false;
    private boolean roundWon = false;
    private boolean letterPicked;
    private int[][] letterPositions;
    private boolean hitsReady;
    private int[] letterHits;
    private short[][] mapTiles;
    private boolean[][] flagGrid = new boolean[6][];
    private boolean[] categoryDone = new boolean[6];
    private boolean[] categoryFinished = new boolean[6];
    private String hintText;
    private String answer = "";
    private int flashTimer;
    private String displayText = "";
    private static boolean settingsLoaded = false;
    private static boolean scoresLoaded = false;
    private int categoryIndex = -1;
    private int selectedCol = -1;

    public byte gameMode = 0;
    private char[] answerChars;
    
    private int maxMisses = 6;
    private boolean gameOver = false;
    private boolean gameWon = false;
    private int missCount = 0;
    private int anchorX;
    private int anchorY;
    private int anchorWidth;
    private int anchorHeight;
    private int anchorIndex;
    
    private int correctGuesses = 0;
    private byte hints = 0;
    private boolean centered = false;
    private int activeRow;
    private int bonusTimer;
    private int bonusLevel;
    private long elapsedTime;
    private boolean isEnabled = false;
    /**
     * Five minutes in milliseconds.
     */
    private long timeoutMs = 300000L;
    private long elapsedMillis;
    private long lastPausedTime = 0;
    private static int backgroundScroll;
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean firePressed;
    private boolean softLeftPressed;
    private boolean softRightPressed;
    private boolean anyPressed;
    public boolean active;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean fireHeld;
    private boolean softLeftHeld;
    private boolean softRightHeld;
    private boolean anyHeld;
    private long cellTime;
    private boolean cellVisible;
    private int cellX;
    private int cellY;
    private int cellWidth;
    
    private int labelY;
    private int bottomY;
    private int footerY;
    private int hintY;
    
    private int footX;
    private int footY;
    private int girlWidth;
    private int charWidth;
    private int charHeight;
    
    private int lifeY;
    private int textY;
    private int figureY;
    private int bodyY;
    public  int highScore;
    public  int letterX;
    public  int arrowX;
    public  int boardX;
    public  int boardY;
    public  int bonus;
    public  int stage;
    private int bottomBarHeight = -1;
    private int bannerHeight = 0;
    private int firstLineY = 0;
    private int defaultHeight;
    private int bestScore;
    private int boardHeight;
    private int boardWidthHint;
    private int availableHeight;
    
    private int highlightedRow = 0;
    private static int frameCounter = 0;
    private static boolean isTutorial;
    public String messageText = "";
    public short[][] tileMap;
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
     * Stored as a byte, so Screen.WIDTH must be below 1280 for this to stay positive. It must also
     * be at least 10, or the next line divides by zero. At width 176 this is 17.
     */
    private static final byte unitSize = (byte) (Screen.WIDTH / 10);
    /**
     * The number of whole width units that fit in the height. With 176x208 that is 208/17 = 12.
     */
    private static final byte unitOffset = (byte) (Screen.HEIGHT / unitSize);
    
    public InputState inputState;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    private static int titleX;
    private static int titleY;
    private static int footerX;
    private static int footerHeight;
    private static int itemSpacing;
    public static boolean gameActive;
    private static int lastIndex = -1;
    private static long levelTimer;

    private static String[] extraLabels;
    
    public static Animator[] animators;
    public static int animatorCount;
    // Key material placeholder
    public static int[] cipherKey = {0, 0, 0, 0};

    public HangmanCanvas(GameMIDlet midlet) {
        // Switches to full-screen mode before anything else runs. The layout constants come from
        // Screen.WIDTH and Screen.HEIGHT rather than getWidth and getHeight, so they do not follow
        // a size change caused by this call.
        this.setFullScreen(true);
        this.midlet=midlet;

    }

    /**
     * @param flag true para modo full screen
     */
    private void setFullScreen(boolean flag) {
            super.setFullScreenMode(flag);
    }

}
