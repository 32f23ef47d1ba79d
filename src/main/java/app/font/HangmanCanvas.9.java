package app.font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    private static final String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
    private static String[] labels;
    private static String[][] wordLists = new String[6][];
    public static BitmapFont font;
    public static BitmapFont smallFont;
    private static SpriteSheet banners;
    private boolean active2;
    public static final int screenWidth = GameConfig.screenWidth;
    public static final int screenHeight = GameConfig.screenHeight;
    private long startTime;
    private long elapsedTime;
    public long currentTime;
    private GameMIDlet midlet;
    public static byte screenState = 0;
    public static byte commandCode;
    public long eventTime;
    private boolean started;
    private boolean stopped;
    private boolean shown;
    private boolean pending;
    public static boolean isLoaded = false;
    public static char[][] charTable;
    public int listWidth;
    private int statsHeight;
    private int statsWidth;
    private int statsX;
    private int statsY;
    private int titleY;
    private int titleX;
    private int titleWidth;
    private int titleHeight;
    private boolean isDirty;
    private int flashTimer;
    private static boolean animating = false;
    private int categoryIndex = -1;
    public byte gameMode = 0;
    private int maxMisses = 6;
    private boolean isLocked = false;
    private boolean isReady = false;
    private int missCount = 0;
    private int score;
    private int correctGuesses = 0;
    private byte hints = 0;
    private boolean roundFinished = false;
    private long timeoutMs = 300000L;
    private long elapsedMillis;
    private long lastElapsedTime = 0L;
    private static int backgroundScroll;
    private boolean hasVibration;
    private boolean exitRequested;
    private boolean isNewRecord;
    private boolean isTutorial;
    private boolean isFullscreen;
    private boolean isRepeat;
    private boolean isWaiting;
    private long cellTime;
    private int footX;
    private int girlWidth;
    public int bottomBarHeight;
    public int bannerHeight;
    private int backgroundScrollX;
    private int bodyX;
    private int contentWidth2;
    private int figureOffset = 0;
    private static int frameCounter = 0;
    private static boolean isRunning;
    public boolean centered;
    public long deadline;
    public int firstLineY;
    public int defaultHeight = screenHeight;
    public int boardHeight = 0;
    private static int menuSound;
    private static int errorLetterSound;
    private static int guessedSound;
    private static int guessedLetterSound;
    private static int introSound;
    private static int monitorLoadSound;
    private static int gameOverSound;
    private static int hurrySound;
    private static int repeatedSound;
    private static int currentSound = -1;

    private void loadWordList() {
    	// word list file: langCat<category number><language suffix>.dat
    	if (wordLists[categoryIndex] == null) {
    		String wordFile = "langCat" + (categoryIndex + 1) + GameMIDlet.languageSuffixes[GameMIDlet.languageIndex] + ".dat";
    		wordLists[categoryIndex] = loadTextLines(wordFile);
    		// The word cache is cleared only when a new list is actually loaded.
    		clearWordCache();
    	}
    }

    private void drawBackground2(Graphics graphics3D) {
    	clipToScreen(graphics3D);
    	
    	int tileWidth = banners.getFrameWidth(1);
    	
    	// Tiles repeat until x reaches screenWidth, so the last tile may overhang. A frame width
    	// of 0 would never end the loop.
    	for (int x = 0; x < screenWidth; x += tileWidth) {
    		banners.drawFrame(graphics3D, 1, x, 0, (byte)0);
    	}
    }

    private void drawScene(Graphics graphics3D) {
    	clipToScreen(graphics3D);
    	
    	long elapsedTime = this.currentTime - this.eventTime;
    	int tileWidth = banners.getFrameWidth(1);
    	
    	for (int x = 0; x < screenWidth; x += tileWidth) {
    		// Frame 0 animates with the time since eventTime, and frame 1 is drawn over it on
    		// every tile.
    		banners.drawAnimated(graphics3D, 0, elapsedTime, x, 0, (byte)0);
    		banners.drawFrame(graphics3D, 1, x, 0, (byte)0);
    	}
    }

    public final void drawFloor(Graphics graphics3D) {
    	clipToScreen(graphics3D);

    	// Phase 11 replaces the tiled floor with a plain dark-red bar of the same height.
    	if (commandCode == 11) {
    		graphics3D.setColor(0x990000);
    		graphics3D.fillRect(0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight);
	   } else {
		   int tileX = banners.getFrameWidth(3);

		   for (int x = 0; x < screenWidth; x += tileX) {
			   banners.drawFrame(graphics3D, 3, x, screenHeight - bottomBarHeight, (byte)0);
		   }
	   }
   }

    private void drawGrid(Graphics graphics3D, int offsetX) {
    	int gridStartX = offsetX + 46 + 1;
    	int boardStartY = bannerHeight + 72 + 1;
    	
    	// Clipped to the band between the top banner and the bottom bar, so nothing spills onto
    	// either.
    	graphics3D.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
    	graphics3D.setColor(0x333333);
    	
    	// 3x3 grid: 126 = 3 columns of 42 and 111 = 3 rows of 37, starting 47 px right of offsetX
    	// and 73 px below the banner.
    	graphics3D.drawRect(gridStartX, boardStartY, 126, 111);
    	
    	for (int i = 1; i <= 2; ++i) {
       	 graphics3D.drawLine(gridStartX, boardStartY + (37 * i), gridStartX + 126, boardStartY + (37 * i));
       	 graphics3D.drawLine(gridStartX + (42 * i), boardStartY, gridStartX + (42 * i), boardStartY + 111);
		 }
    }

    private void drawTimeline(Graphics graphics3D) {
   	 switch (commandCode) {
   	 case 20:
   	 case 21:
   	 case 22:
   	 case 23:
   	 case 24:
   	 case 25:
   	 case 26:
   		 // The opening phases draw only the border bands: three rows each, black, yellow and
   		 // black, inside the banner and bottom-bar edges.
   		 graphics3D.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
   		 graphics3D.setColor(0x000000);
   		 graphics3D.drawLine(0, bannerHeight, screenWidth, bannerHeight);
   		 graphics3D.drawLine(0, bannerHeight + 2, screenWidth, bannerHeight + 2);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 1, screenWidth, screenHeight - bottomBarHeight - 1);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 3, screenWidth, screenHeight - bottomBarHeight - 3);
   		 graphics3D.setColor(0xFFFF00);
   		 graphics3D.drawLine(0, bannerHeight + 1, screenWidth, bannerHeight + 1);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 2, screenWidth, screenHeight - bottomBarHeight - 2);
   		 break;
   	 case 27:
   		 if (isNewRecord) {
   			 // checkerboard shading left of the sliding divider
   			 graphics3D.setColor(0x000000);
   			 boolean lineColor = false;
   			 int lineY = screenHeight - bottomBarHeight;
   			 if (lineY % 2 != 0) {
   				 lineY = lineY + 1;
   			 }
   			 // The divider lines sit at 24..26 + figureOffset. At figureOffset -26 this loop runs
   			 // zero times, and it grows to 24 columns (x 0..23) as the divider slides in.
   			 for (int x = 0; x < 24 + figureOffset; x++) {
   				 lineColor = !lineColor;
   				 for (int y = bannerHeight + 3; y < lineY; y++) {
   					 if (lineColor) {
   						 graphics3D.drawLine(x + figureOffset, y, x + figureOffset, y);
   					 }
   					 lineColor = !lineColor;
   				 }
   			 }
   		 }
   		 graphics3D.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
   		 graphics3D.setColor(0x000000);
   		 graphics3D.drawLine(0, bannerHeight, screenWidth, bannerHeight);
   		 graphics3D.drawLine(0, bannerHeight + 2, screenWidth, bannerHeight + 2);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 1, screenWidth, screenHeight - bottomBarHeight - 1);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 3, screenWidth, screenHeight - bottomBarHeight - 3);
   		 // Vertical divider, also black, yellow and black, moved by figureOffset as it slides in.
   		 graphics3D.drawLine(24 + figureOffset, bannerHeight + 2, 24 + figureOffset, screenHeight - bottomBarHeight - 2);
   		 graphics3D.drawLine(26 + figureOffset, bannerHeight + 2, 26 + figureOffset, screenHeight - bottomBarHeight - 2);
   		 graphics3D.setColor(0xFFFF00);
   		 graphics3D.drawLine(0, bannerHeight + 1, screenWidth, bannerHeight + 1);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 2, screenWidth, screenHeight - bottomBarHeight - 2);
   		 graphics3D.drawLine(25 + figureOffset, bannerHeight + 2, 25 + figureOffset, screenHeight - bottomBarHeight - 2);
   		 break;
   	 default:
   		 if (isNewRecord) {
   			 // checkerboard shading left of the divider
   			 graphics3D.setColor(0x000000);
   			 boolean eachColor = false;
   			 // Rounding the row count up to even makes each column end on the colour it started
   			 // with. The per-column toggle then flips it, so neighbouring columns start on
   			 // opposite colours and form a checkerboard.
   			 int lineHeight = screenHeight - bottomBarHeight - bannerHeight - 6;
   			 if (lineHeight % 2 != 0) {
   				 lineHeight = lineHeight + 1;
   			 }
   			 for (int x = 0; x < 24; x++) {
   				 eachColor = !eachColor;
   				 for (int y = bannerHeight + 3; y < bannerHeight + 3 + lineHeight; y++) {
   					 if ((eachColor) && (lineHeight < screenHeight - bottomBarHeight)) {
   						 graphics3D.drawLine(x + figureOffset, y, x + figureOffset, y);
   					 }
   					 eachColor = !eachColor;
   				 }
   			 }
   		 }
   		 graphics3D.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
   		 graphics3D.setColor(0x000000);
   		 graphics3D.drawLine(0, bannerHeight, screenWidth, bannerHeight);
   		 graphics3D.drawLine(0, bannerHeight + 2, screenWidth, bannerHeight + 2);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 1, screenWidth, screenHeight - bottomBarHeight - 1);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 3, screenWidth, screenHeight - bottomBarHeight - 3);
   		 graphics3D.drawLine(24, bannerHeight + 2, 24, screenHeight - bottomBarHeight - 2);
   		 graphics3D.drawLine(26, bannerHeight + 2, 26, screenHeight - bottomBarHeight - 2);
   		 graphics3D.setColor(0xFFFF00);
   		 graphics3D.drawLine(0, bannerHeight + 1, screenWidth, bannerHeight + 1);
   		 graphics3D.drawLine(0, screenHeight - bottomBarHeight - 2, screenWidth, screenHeight - bottomBarHeight - 2);
   		 graphics3D.drawLine(25, bannerHeight + 2, 25, screenHeight - bottomBarHeight - 2);
   		 break;
   	 }
    }

    private void drawScoreBoard(Graphics graphics3D) {
   	 graphics3D.setColor(0xCC0000);
         graphics3D.fillRect(titleX, titleY, titleWidth, titleHeight);
         
         graphics3D.setColor(0x000000);
         graphics3D.fillRect(statsX, statsY, statsWidth, statsHeight);
         
         graphics3D.setColor(0x00FFFF);
         // Each box gets a double border: cyan lines 1 and 3 px out with a black line 2 px out
         // between them.
         graphics3D.drawLine(titleX - 3, titleY - 3, titleX + titleWidth + 2, titleY - 3);
         graphics3D.drawLine(titleX - 1, titleY - 1, titleX + titleWidth, titleY - 1);
         graphics3D.drawLine(titleX - 1, titleY + titleHeight, titleX + titleWidth, titleY + titleHeight);
         graphics3D.drawLine(titleX - 3, titleY - 3, titleX - 3, titleY + titleHeight + 1);
         graphics3D.drawLine(titleX - 1, titleY - 1, titleX - 1, titleY + titleHeight - 1);
         graphics3D.drawLine(titleX + titleWidth + 2, titleY - 3, titleX + titleWidth + 2, titleY + titleHeight + 1);
         graphics3D.drawLine(titleX + titleWidth, titleY - 1, titleX + titleWidth, titleY + titleHeight - 1);
         graphics3D.drawLine(statsX - 3, statsY - 3, statsX + statsWidth + 2, statsY - 3);
         graphics3D.drawLine(statsX - 1, statsY - 1, statsX + statsWidth, statsY - 1);
         graphics3D.drawLine(statsX, statsY + statsHeight, statsX + statsWidth, statsY + statsHeight);
         graphics3D.drawLine(statsX - 3, statsY - 3, statsX - 3, statsY + statsHeight + 1);
         graphics3D.drawLine(statsX - 1, statsY - 1, statsX - 1, statsY + statsHeight);
         graphics3D.drawLine(statsX + statsWidth + 2, statsY - 3, statsX + statsWidth + 2, statsY + statsHeight + 1);
         graphics3D.drawLine(statsX + statsWidth, statsY - 1, statsX + statsWidth, statsY + statsHeight - 1);
         
         graphics3D.setColor(0x000000);
         graphics3D.drawLine(titleX - 2, titleY - 2, titleX + titleWidth + 1, titleY - 2);
         graphics3D.drawLine(titleX - 2, titleY + titleHeight + 1, titleX + titleWidth + 1, titleY + titleHeight + 1);
         graphics3D.drawLine(titleX - 2, titleY - 2, titleX - 2, titleY + titleHeight);
         graphics3D.drawLine(titleX + titleWidth + 1, titleY - 2, titleX + titleWidth + 1, titleY + titleHeight);
         graphics3D.drawLine(statsX - 2, statsY - 2, statsX + statsWidth + 1, statsY - 2);
         graphics3D.drawLine(statsX - 1, statsY + statsHeight + 1, statsX + statsWidth, statsY + statsHeight + 1);
         graphics3D.drawLine(statsX - 2, statsY - 2, statsX - 2, statsY + statsHeight + 1);
         graphics3D.drawLine(statsX + statsWidth + 1, statsY - 2, statsX + statsWidth + 1, statsY + statsHeight + 1);
   	 
         // The clip is reset before the text, since earlier drawing may have left a narrower clip.
         clipToScreen(graphics3D);
         smallFont.drawText(graphics3D, labels[26], titleX, titleY, titleWidth, titleHeight, 3);

        // Each label and its value share one box and differ only in the alignment argument. Rows
        // sit at fixed y values (88, 130, 180, 251) whatever statsY is.
        font.drawText(graphics3D, labels[27], statsX + 4, 88, statsWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics3D, String.valueOf(correctGuesses), statsX + 4, 88, statsWidth - 8, font.lineGap + font.lineHeight, 10);
        font.drawText(graphics3D, labels[28], statsX + 4, 130, statsWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics3D, formatTime(elapsedMillis), statsX + 4, 130, statsWidth - 8, font.lineGap + font.lineHeight, 10);
        font.drawText(graphics3D, labels[29], statsX + 4, 180, statsWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics3D, String.valueOf(hints), statsX + 4, 180, statsWidth - 8, font.lineGap + font.lineHeight, 10);
        
        int separatorY = 220;
        graphics3D.setColor(0xFFD661);
        
        graphics3D.drawLine(statsX + 4, separatorY, statsX + statsWidth - 1 - 4, separatorY);
        
        font.drawText(graphics3D, labels[30], statsX + 4, 251, statsWidth - 8, font.lineGap + font.lineHeight, 6);
        font.drawText(graphics3D, String.valueOf(score), statsX + 4, 251, statsWidth - 8, font.lineGap + font.lineHeight, 10);

    }

    private void updateState() {
   	 if(!isLoaded) {
   		 // Languages 0, 1 and 3 share one multi-tap table. An unknown index leaves charTable
   		 // unchanged and isLoaded false, so the choice is retried each update. Being static, a
   		 // choice holds for every canvas until isLoaded is cleared.
   		 switch(GameMIDlet.languageIndex) {
   		 case 0: case 1: case 3:
   			 HangmanCanvas.charTable = multiTapTable;
   			 isLoaded = true;
   			 break;
   		 case 2: HangmanCanvas.charTable = multiTapTableGerman; isLoaded = true; break;
   		 case 4: HangmanCanvas.charTable = multiTapTableSpanish; isLoaded = true; break;
   		 default: break;
   		 }
   	 }
   	 // timed mode shows the time left, the other modes the time used
   	 elapsedMillis = gameMode == 1 ? timeoutMs - elapsedTime : elapsedTime;
   	 lastElapsedTime = elapsedTime;
   	 
   	 switch (commandCode) {
   	 case 20:
   		 if (currentTime - eventTime >= 500L) {
   			 setPhase((byte) 21, currentTime);
   		 }
   		 break;
   	 case 21:
   		 backgroundScrollX = interpolate(-backgroundScroll, 0, currentTime - eventTime, 1500L);
   		 if (currentTime - eventTime >= 1500L) {
   			 setPhase((byte) 22, currentTime);
   		 }
   		 break;
   	 case 22:
   		 bodyX = interpolate(-contentWidth2, 0, currentTime - eventTime, 500L);
   		 if (currentTime - eventTime >= 500L) {
   			 setPhase((byte) 23, currentTime);
   		 }
   		 break;
   	 case 23:
   	 case 24: // slide from boardHeight to firstLineY over two seconds
   		 if (centered) {
   			 // Timed from deadline, not eventTime, and only while centered. centered is cleared
   			 // once the height reaches firstLineY, so the slide stops there.
   			 defaultHeight = interpolate(boardHeight, firstLineY, currentTime - deadline, 2000L);
   			 isWaiting = true;
   			 if (defaultHeight <= firstLineY) { centered = false; }
   		 }
   		 break;
   	 case 25:
   		 bodyX = interpolate(0, -contentWidth2, currentTime - eventTime, 500L);
   		 if (currentTime - eventTime >= 500L) {
   			 setPhase((byte) 26, currentTime);
   		 }
   		 break;
   	 case 26:
   		 // The difference is never negative here, so phase 26 moves on to 27 at its first update.
   		 if (currentTime - eventTime >= 0L) {
   			 setPhase((byte) 27, currentTime);
   		 }
   		 break;
   	 case 27:
   		 long tSyncTime = currentTime - eventTime;
   		 // Slides figureOffset from -26 to 0 over 2 s, so the divider drawn at x 24..26 +
   		 // figureOffset moves from about x -2..0 to x 24..26. The 666/1332/2000 bounds below split
   		 // those 2 s into thirds.
   		 figureOffset = interpolate(-26, 0, tSyncTime, 2000L);
   		 footX = interpolate(screenWidth, screenWidth - girlWidth, tSyncTime, 2000L);
       	if (isRunning) {
       		// toggle every second frame
       		frameCounter++;
       		// While running, isRepeat flips every second update.
       		if (frameCounter % 2 == 0) {
       		isRepeat = !isRepeat;
       		}
        }
       	// In the middle third the run toggling stops and isRepeat is held true. The last third
       	// sets isFullscreen, and the phase ends at 2000 ms.
       	if (tSyncTime >= 666L && tSyncTime < 1332L) {
       		cellTime = tSyncTime - 666L;
       		isRunning = false;
       		isRepeat = true;
       		isTutorial = true;
       	} else if (tSyncTime >= 1332L && tSyncTime <= 2000L) {
       		cellTime = tSyncTime - 1332L;
       		isFullscreen = true;
       } else if (tSyncTime >= 2000L) {
   			 setPhase((byte) 28, currentTime);
   		 }
   			 break;
   	 case 28:
   		 if (currentTime - eventTime >= 1000L) {
   			 setPhase((byte) 29, currentTime);
   		 }
   		 break;
   	 case 29:
   		 // Only timed mode leaves play by itself, and only once time has run out and 1500 ms have
   		 // passed in this phase.
   		 if (currentTime - eventTime >= 1500L && gameMode == 1 && elapsedMillis < 0L) {
   			 setPhase((byte) 37, currentTime);
   		 }
   		 break;
   	 case 31:
   		 // Waits for both 250 ms and isReady. A dirty round is locked and sent to phase 39 instead
   		 // of back to play.
   		 if (currentTime - eventTime >= 250L && isReady) {
   			 if (!isDirty) {
   				 setPhase((byte) 29, currentTime);
   			 } else {
   				 isLocked = true;
   				 setPhase((byte) 39, currentTime);
   			 }
   		 }
   		 break;
   	 case 32:
   		 if (currentTime - eventTime >= 1500L) {
   			 // Timed mode ends on too many misses or on running out of time, and clears the round
   			 // first. Mode 2 ends only on misses and saves state after the phase switch. Any other
   			 // result returns to play.
   			 if (gameMode == 1 && (missCount >= maxMisses || elapsedMillis < 0L)) {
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
   		 if (currentTime - eventTime >= 500L) {
   			 // Same end-of-round rules as phase 32, but the check comes after 500 ms, while the
   			 // figures slide in and out.
   			 if (gameMode == 1 && (missCount >= maxMisses || elapsedMillis < 0L)) {
   				 clearRound();
   				 setPhase((byte) 37, currentTime);
   			 } else if (gameMode == 2 && missCount >= maxMisses) {
   				 setPhase((byte) 38, currentTime);
   				 saveState();
   			 } else {
   				 setPhase((byte) 34, currentTime);
   			 }
   		 } else {
   			 bodyX = interpolate(-contentWidth2, 0, currentTime - eventTime, 500L);
   			 footX = interpolate(screenWidth - girlWidth, screenWidth, currentTime - eventTime, 500L);
   		 }
   		 break;
   	 case 34:
   		 if (currentTime - eventTime >= 1500L) {
   			 setPhase((byte) 35, currentTime);
   		 }
   		 break;
   	 case 35:
   		 if (currentTime - eventTime >= 500L) {
   			 setPhase((byte) 29, currentTime);
   		 } else {
   			 bodyX = interpolate(0, -contentWidth2, currentTime - eventTime, 500L);
   			 footX = interpolate(screenWidth, screenWidth - girlWidth, currentTime - eventTime, 500L);
   		 }
   		 break;
   	 case 36:
   		 if (currentTime - eventTime >= 1500L) {
   			 setPhase((byte) 29, currentTime);
   		 }
   		 break;
   	 case 37:
   	 case 38:
   		 // After 3 s the stats are sent and control returns to phase 10 in mode 2, or phase 3
   		 // otherwise.
   		 if (currentTime - eventTime >= 3000L) {
   			 NetRequest.recordStats(lastElapsedTime, 0, 0, 0);
   			 setPhase(gameMode == 2 ? (byte) 10 : (byte) 3, currentTime);
   			 setState((byte) 2, currentTime);
   		 }
   		 // roundFinished makes finishRound run once per visit. It runs on the first update in
   		 // 37/38, before the 3000 ms wait ends.
   		 if (!roundFinished) {
   			 finishRound();
   			 roundFinished = true;
   		 }
   		 break;
   	 case 39:
   		 long sliceTime = currentTime - eventTime;
   		 bodyX = interpolate(-contentWidth2, 0, sliceTime, 1000L);
   		 // footX finishes in 750 ms while bodyX takes the full 1000 ms before phase 40.
   		 footX = interpolate(screenWidth - girlWidth, screenWidth, sliceTime, 750L);
   		 if (sliceTime >= 1000L) {
   			 setPhase((byte) 40, currentTime);
   		 }
   		 break;
   	 case 40:
   		 if (currentTime - eventTime >= 2000L) {
   			 setPhase((byte) 41, currentTime);
   		 }
   		 break;
   	 case 41:
   		 long moveTime = currentTime - eventTime;
   		 // The slide is timed to 940 ms, but the phase waits until 1000 ms. Mode 2 with misses
   		 // goes to 42, otherwise flashTimer picks 45 or 46.
   		 bodyX = interpolate(0, -contentWidth2, moveTime, 940L);
   		 if (moveTime >= 1000L) {
   			 if (gameMode == 2 && missCount != 0) {
   				 setPhase((byte) 42, currentTime);
   			 } else if (flashTimer < 10) {
   				 setPhase((byte) 45, currentTime);
   			 } else {
   				 setPhase((byte) 46, currentTime);
   			 }
   		 }
   		 break;
   	 case 44:
   		 if (currentTime - eventTime >= 2000L) {
   			 if (flashTimer < 10) {
   				 setPhase((byte) 45, currentTime);
   			 } else {
   				 setPhase((byte) 46, currentTime);
   			 }
   		}
   		 break;
   	 case 45:
   		 if (currentTime - eventTime >= 1000L) {
   			 setPhase((byte) 46, currentTime);
   		 }
   		 break;
   		 
   	 case 46:
   		 long tSliceTime = currentTime - eventTime;
   		 footX = interpolate(screenWidth, screenWidth - girlWidth, tSliceTime, 500L);
       	if (isRunning) {
       		// toggle every second frame
       		frameCounter++;
       		if (frameCounter % 2 == 0) {
       		isRepeat = !isRepeat;
       		}
        }
       	if (tSliceTime >= 666L && tSliceTime < 1332L) {
       		cellTime = tSliceTime - 666L;
       		isRunning = false;
       		isRepeat = true;
       		isTutorial = true;
       	} else if (tSliceTime >= 1332L && tSliceTime <= 2000L) {
       		cellTime = tSliceTime - 1332L;
       		isFullscreen = true;
       } else if (tSliceTime >= 2000L) {
   			 setPhase((byte) 29, currentTime);
   		 }
   			 break;
   	 default:
   		 break;
   	 }
   }

private final void loadMusic() {
	guessedSound = SoundManager.getInstance().load("gameguessed.mid");
	errorLetterSound = SoundManager.getInstance().load("gameerrorletter.mid");
	// Repaints between groups of loads so the display keeps refreshing. active2 is set only after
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
	active2 = true;
}
private static void startMusic(int sound) {
	currentSound = sound;
    // Stops all sounds first so only the new one plays, and turns sound on before playing.
    SoundManager.getInstance().stopAll();
    SoundManager.getInstance().enabled = true;
    SoundManager.getInstance().play(sound, false);
}
}
