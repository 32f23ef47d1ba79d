package app.font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {
    private static final String[] languageLabels = {
            "LANGUAGE",
    		"LANGUE",
    		"SPRACHE",
    		"LINGUA",
    		"IDIOMA"
    };
	
	private static final String[] languageNames = {
            "ENGLISH",
    		"FRAN\u00c7AIS",
    		"DEUTSCH",
    		"ITALIANO",
    		"ESPA\u00d1OL"
    };

    private static String[] labels;
    private static String[] categories;
 
    private static String[][] wordLists = new String[6][];
    
    public static BitmapFont font;
    public static BitmapFont smallFont;

    private static AnimatedSprite currentFont;
    private static AnimatedSprite banners;
    private static Image backgroundImage;

    private boolean hudDirty;
    private boolean toggled;

    public static final int screenWidth = GameConfig.screenWidth;
    public static final int screenHeight = GameConfig.screenHeight;

    private long startTime;
    private long lastTick;
    private long currentTime2;
    public long currentTime;

    public static byte screenState = 0;
    public static byte commandCode;

    public long bestTime;
    public long eventTime;

    private byte lastScreenState = -1;

    private String[] itemKeys = new String[21];

    private int letterIndex;

    private String selectedItem;

    private int selectedIndex = 0;
    private int firstItem = 1;

    private boolean  fadeDone;

    private boolean showTitle, hasOptions, drewIntro;

    public boolean isLoaded;

    private static final int boxWidth = screenWidth - 8;

    private boolean isDirty;
    
	private String  displayText = "";

    public byte gameMode = 0;
    private char[] answerChars;
    private int maxMisses = 6;
    private boolean isLocked = false;
    private int missCount = 0;
    private boolean deleteHeld = false;
    private int activeRow;
    
    private int bonusTimer;
    private int bonusLevel;
    private boolean canPlay = false;

    private long timeoutMs = 300000;
    private long elapsedMillis;
    private boolean timerFlag;
    public boolean active;
    private int cellX;
    private int cellWidth;
    private int labelY;
    private int bottomY;
    private int footerY;
    private int hintY;
    private int textY;
    private int figureY;
    private int bodyY;
    public int letterX;
    public int arrowX;
    public int bottomBarHeight;
    public int bannerHeight;

    private static int keyPressDown;
    private static int hitCount;
    private static int keyPressBack;
    private static int comboCount;
    private static int keyPressSoftLeft;
    private static int keyPressSoftRight;
    private static int keyPressClear;
    public static boolean gameActive;
    private static String[] extraLabels;

    private void moveSelectionUp() {
        // scroll the list selection up by one, at most once every 300 ms
        if (currentTime - bestTime >= 300) {
            bestTime = currentTime;
            selectedIndex--;
            // Slot 0 is the header, so the selection never goes below 1.
            if (selectedIndex <= 0) {
                selectedIndex = 1;
            }
            if(selectedIndex <= firstItem){
            	firstItem--;
            }
            if(firstItem <1){
            	firstItem = 1;
            }
            
            selectedItem = itemKeys[selectedIndex];
            if(lastScreenState == 0){
            	fillItems();
            }
            isLoaded = true;
            active = true;
        }
    }

    private void moveSelectionDown() {
        if (currentTime - bestTime >= 300) {
            bestTime = currentTime;
            selectedIndex++;
            // Keeps the selection on the last non-empty item.
            if (selectedIndex > countItems()) {
                selectedIndex = countItems();
            }
            // Scrolls once the selection reaches the last row of the visible window.
            if (selectedIndex >= (firstItem+letterIndex-1)) {
                firstItem++;
            }
            // The length check must come first so the lookup never goes past the array. The clamp
            // makes the window end on the last item: with 5 items and letterIndex 3, firstItem
            // becomes 3.
            if (((firstItem + letterIndex) >= itemKeys.length) || itemKeys[firstItem + letterIndex].equals("")) {
                firstItem = countItems() - letterIndex +1;
            }
            selectedItem = itemKeys[selectedIndex];
            if(lastScreenState == 0){
            	fillItems();
            }
            isLoaded = true;
            active = true;
        }
    }

    /**
     * Counts non-empty keys, so every one of the 21 entries must be non-null before this runs.
     * Slot 0 holds the header, and drewIntro removes one more from the count.
     */
    private int countItems() {
        int count = 0;
        for (int i = 0; i < itemKeys.length; i++) {
            if (!itemKeys[i].equals("")) {
                count++;
            }
        }
        if (drewIntro) {
            count--;
        }
        return count;
    }

    /**
     * The == test compares references. It matches only because selectedItem was read from
     * itemKeys, which holds these same array elements. Choosing "DEUTSCH" puts "SPRACHE" in slot 0
     * and the names in slots 1 to 5.
     */
    private void fillItems() {
            for (int i = 0; i < languageNames.length; i++) {
                if (selectedItem == languageNames[i]) {
                	itemKeys[0] = languageLabels[i];
                }
                itemKeys[i+1] = languageNames[i];
              }
    }

    private static void loadLanguage(int newLang) {
        GameMIDlet.languageIndex = newLang;
        GameMIDlet.loadLanguageData();
        labels = loadTextLines("lang" + GameMIDlet.languageCodes[GameMIDlet.languageIndex] + ".dat");
        categories = loadTextLines("categories" + GameMIDlet.languageCodes[GameMIDlet.languageIndex] + ".dat");
        // When neither flag is set, extraLabels keeps whatever was loaded for the previous
        // language.
        if (GameMIDlet.showHighLang || GameMIDlet.showHighLangAlt) {
            extraLabels = loadTextLines("highlang" + GameMIDlet.languageCodes[GameMIDlet.languageIndex] + ".dat");
        }
    }

    private void initResources() {
        // Runs only once; hudDirty is set at the end after every asset has loaded.
        if (hudDirty) {
            return;
        }
        
        int[] uh = {0};
        
        smallFont = BitmapFont.load(ResourceStore.getInstance().loadBytes("smallfont.nfont"));
        font = BitmapFont.load(ResourceStore.getInstance().loadBytes("standardfont.nfont"));
    
        // Repaints between the slow loads so the screen keeps updating while resources load.
        repaintNow();

        banners = new AnimatedSprite(ResourceStore.getInstance().loadBytes("banners.aej"), uh, false, 950);
        bannerHeight = banners.imageHeight(1);
        bottomBarHeight = banners.imageHeight(3);
        repaintNow();
        currentFont = new AnimatedSprite(ResourceStore.getInstance().loadBytes("ticks.ajo"));
        cellX = (boxWidth);
    
        cellWidth = boxWidth;
   
        // Middle of the bottom bar: with height 320 and a 40 px bar, this gives 280 + 20 = 300.
        bottomY = ((screenHeight - bottomBarHeight) + (bottomBarHeight >> 1));
        labelY = bottomY;
        hintY = bottomY;
        footerY =  bottomY;
        letterX = boxWidth - smallFont.charWidth('C');
        arrowX = ((screenWidth - currentFont.frameWidth(7)) >> 1);
         
        textY = 34+ currentFont.frameSpan(8)+6;
        figureY=  bannerHeight+15;
        // Centres one font line vertically inside frame 8 drawn at figureY.
        bodyY = figureY+ ((currentFont.frameHeight(8) - font.lineHeight) >> 1);
        repaintNow();
        hudDirty = true;
    }

    /**
     * Caps the step at 180 ms so a long pause (or the first call, when currentTime2 is still 0)
     * moves timers by at most one 180 ms step. Each call also resets the reference time.
     */
    private long elapsedFrameMillis() {
        long t2 = currentTime2;
        long t1 = System.currentTimeMillis();
        currentTime2 = t1;
        long dt = t1 - t2;
        if (dt >= 180) {
            dt = 180;
        }
        return dt;
    }

    public final void setPhase(byte m, long e) {
        // Repeating the current phase only marks the screen as loaded again.
        if( commandCode == m){
        	isLoaded = true;
        }
        commandCode = m;
        eventTime = e;

        // Phases above 2 drop the menu background to free it. Phase 2 reloads it only if it is
        // missing.
        if (commandCode > 2) {
            backgroundImage = null;
        } else if (commandCode == 2 && backgroundImage == null) {
            loadMenuBackground();
        }
        if(screenState == 4){
        	configureStage();
        } else if(screenState == 2 || screenState == 5){
        	 updateLayout();
        }

        switch (commandCode) {
            case 20: {
                if (gameActive) {
                    startMusic(comboCount);
                }
                break;
            }
            case 28: {
                if (gameActive) {
                    startMusic(keyPressSoftLeft);
                }
            	break;
            }
            case 29: {
            	displayText = "";
            	break;
            }
            case 31: {
                if (gameActive) {
                    startMusic(keyPressBack);
                }
            	break;
            }
            case 32:
            case 33: {
                if (gameActive) {
                    startMusic(keyPressDown);
                }
                break;
            }
            case 36: {
                if (gameActive) {
                    startMusic(keyPressClear);
                }
                break;
            }
            case 37:
            case 38: {
                isLocked = false;
                if (gameActive) {
                    startMusic(keyPressSoftRight);
                }
                break;
            }
            case 39: {
                deleteHeld = false;
                if (gameActive) {
                    startMusic(hitCount);
                }
                break;
            }
            case 42:
            	activeRow = 0;
                // bonusTimer starts one below the current miss limit.
                bonusTimer = maxMisses - 1;
                canPlay = false;
                break;

            case 43:
            	if (gameActive) {
                    startMusic(keyPressSoftLeft);
                }
            	answerChars = null;
            	// The answer is reset to six 'a' characters before it is redrawn.
            	answerChars = new char[6];
            	for (int i = 0; i < answerChars.length; i++) {
            		answerChars[i] = 'a';
            	}
                activeRow = 0;
                canPlay = false;
                refreshAnswer();
                break;
 
            case 46:
                 if(gameMode == 2 && isLocked){
                	 // grant up to two extra misses without going above six
                	 bonusLevel =2;
                 	// Lowers the bonus until the new limit is at most 6. With 4 misses out of 6,
                 	// 6-4+2 = 4, so both extra misses stay; with 0 misses the bonus drops to 0.
                 	while(maxMisses - missCount + bonusLevel >6){
                 		bonusLevel--;	
                 	}
                	 maxMisses = maxMisses - missCount+ bonusLevel;
                   isLocked = false;
                 }
            if(isDirty){
            	refreshAnswer();
            }
                break;
        }
    }

	public final void setState(byte state, long ts) {
        screenState = state;
        bestTime = ts;
       
        if (screenState ==4) {
        	displayText = "";
        	// Resources must be loaded before configureStage uses them.
        	loadResources();
        	configureStage();
            if (gameMode == 1) {
                // In mode 1 the countdown starts from timeoutMs, which is 300000 ms or five
                // minutes.
                elapsedMillis = (int)timeoutMs;
            }
        } else if (screenState == 2 || screenState == 5) { 
             loadResources2();
             updateLayout();
        }
    }
}
