package app.font;

import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {

    // ── Category data ───────────────────────────────────────────────────
    private final static String[] categoryFiles = {"hangman2cat1", "hangman2cat2", "hangman2cat3", "hangman2cat4", "hangman2cat5", "hangman2cat6"};
    private final static String[] languageNames = {"ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"};
    /**
     * Filled lazily, one category at a time.
     */
    private static String[][] wordLists = new String[6][];

    // ── Font / resources ────────────────────────────────────────────────
    public static BitmapFont mainFont;
    private boolean hudDirty;

    // ── Screen geometry ─────────────────────────────────────────────────
    public static final int screenRight = ScreenInfo.width;
    public static final int screenBottom = ScreenInfo.height;

    // ── Timing ──────────────────────────────────────────────────────────
    private long startFrame;
    private long elapsedFrames;
    private long lastFrame;
    public long currentTime;

    // ── Menu scrolling ──────────────────────────────────────────────────
    private String[] itemKeys = new String[21];
    private int letterIndex;
    private int anchor = 0;
    private int menuRows = 1;
    private boolean holdingKey;
    private boolean needsRenderPass;
    private boolean isVisible;
    private boolean hasVibration;

    // ── Display flags ───────────────────────────────────────────────────
    public static int fontSize = 8;
    public static boolean debugMode = false;
    public static boolean cacheStale = false;
    public static char[][] charTable;
    private static byte barMax = 0;
    public int hudTop;

    // ── Word box geometry ───────────────────────────────────────────────
    private static final int contentWidth = screenRight - 2;
    private static final int boxX = (screenRight - contentWidth) >> 1;
    public int sequenceIndex = 0;

    // ── Font / rendering layout ─────────────────────────────────────────
    private int offsetX;
    private int hangmanX;
    private int lineSpacing;
    private int statusY;
    private int panelY;
    private int itemSpacing;
    private int panelWidth;
    private int panelHeight;

    private boolean contraLoaded = false;
    private boolean canPlay = false;
    private boolean canContinue = false;
    private boolean confirmedQuit;

    private int[][] letterPositions;
    private boolean isDirty;
    private int[] letterHits;
    private short[][] mapTiles;

    // Per category: index 0 = every word used, 1 + i = word i used or unusable
    private boolean[][] flagGrid = new boolean[6][];
    private boolean[] categoryDone = new boolean[6];
    private boolean[] categoryFinished = new boolean[6];

    private String hintText;
    private String answer = "";
    private int letterCount;
    private String displayText = "";
    private static boolean guessPending = false;
    private static boolean loadedOnce = false;
    private int categoryIndex = -1;
    private int selectedCol = -1;
    public byte gameMode = 0;

    // Wrong letters guessed so far; 'a' marks an unused slot
    private char[] wordRemain;
    private int possibleErrors = 6;
    private boolean rightAction = false;
    private boolean leftAction = false;
    private int wrongCount = 0;
    private int score;
    private int anchorX = 0;
    private byte hints = 0;
    private int speedMultiplier;
    private boolean hasSound = false;
    private long timeLimit = 300000L;
    private long pausedTime;
    private long lastPausedTime = 0L;
    private boolean drewIntro;
    private boolean needsInit;
    public boolean active;
    private boolean holdDone;
    private boolean pendingRepaint;
    private boolean resourcesLoaded;
    public int lineGap;
    public int hudBottom;

    // ─── Scrolling menu ─────────────────────────────────────────────────

    private void updateFirstItem() {
        if (anchor == 1) { menuRows = 1; return; }
        
        // An empty key marks the end of the list, so anchor + 1 must stay below 21.
        if (itemKeys[(anchor + 1)].equals("")) { menuRows = anchor - letterIndex + 1; return; }
        
        // Stops at anchor - letterIndex + 2. For example, letterIndex 0 and anchor 3 give menuRows
        // 5.
        for(menuRows = 1; anchor >=  letterIndex + menuRows - 1; menuRows++) {}
    }

    private void clearItemKeys() {
        // Every key is set to "" so the end-of-list check always compares against a real string.
        for (int i = 0; i < itemKeys.length; i++) {
            itemKeys[i] = "";
        }
    }

    // ─── Resource / layout loading ──────────────────────────────────────

    private void setupLayout() {
        // Each loading stage runs once, raising barMax by 5 and then by 3.
        if (!resourcesLoaded) { barMax = 5; initResources(); }

        if (!hudDirty) { barMax += 3; loadResources(); }

        final int topBarH = 6;
        syncMaxScore();

        // Compute layout offsets (top-down)
        offsetX = screenBottom - hudBottom - lineGap - topBarH - 5 - (mainFont.lineGap + mainFont.lineHeight) - 3 - 5 - 2;
        hangmanX = screenRight - 22 - topBarH;
        statusY = lineGap + 3 + 5 + (mainFont.lineGap + mainFont.lineHeight) + 3 + 5;
        lineSpacing = 14;
        panelY = lineGap + 3 + 5 + 3;
        this.itemSpacing = 17;
        this.panelWidth = screenRight - 28 - topBarH;
        this.panelHeight = mainFont.lineGap + mainFont.lineHeight;

        fontSize = 1;
        debugMode = true;

        // charTable is chosen once. Languages 0, 1 and 3 share the default table, and any other
        // index leaves it unchanged.
        if (!cacheStale) {
            switch (GameMIDlet.languageIndex) {
                case 0: case 1: case 3: charTable = multiTapTableDefault;  cacheStale = true; break;
                case 2: charTable = multiTapTableGerman;  cacheStale = true; break;
                case 4: charTable = multiTapTableSpanish; cacheStale = true; break;
            }
        }

        if ((!canContinue)) {
            possibleErrors = 6;
            initGame();
        }

        active = true;
        // In mode 2 without a saved game, every category starts marked done.
        boolean wonBefore = (!canContinue) && (gameMode == 2);

        if (wonBefore) {
            for (int i = 0; i < categoryDone.length; i++) {
                categoryDone[i] = true;
            }
        }

    }

    private void initGame() {

        if ((gameMode == 2) && rightAction) {
            // In mode 2 after rightAction, the next word keeps the remaining errors plus up to 2,
            // capped at 6. With 6 allowed and 3 wrong this gives 3 + 2 = 5. With 1 wrong, 5 + 2 =
            // 7 is cut to 5 + 1 = 6.
            for (speedMultiplier = 2; (possibleErrors - wrongCount + speedMultiplier) > 6; ) { speedMultiplier--; }
            possibleErrors = possibleErrors - wrongCount + speedMultiplier;
            rightAction = false;
        }

        // The category must be chosen before its words load. Its saved flags can only load
        // afterwards, because flagGrid is sized from wordLists.
        pickCategory();
        loadCategoryWords();


        if(canContinue && categoryFinished[categoryIndex]) {
            loadCategoryState(categoryIndex);
        }

        isDirty = false; wrongCount = 0; wordRemain = null;
        
        // Allocated after possibleErrors is final, so its last slot marks the losing guess.
        wordRemain = new char[possibleErrors];
        for(int i = 0; i < wordRemain.length; i++) { wordRemain[i] = 'a'; }
        selectRandomWord();
        findHint();
        this.active = true;

        // In mode 2 every new word is saved at once, so play can resume from it.
        if (gameMode == 2) { saveState(); }

        System.out.println("theWord:" +answer);
        System.out.println("posibleErrors: "+possibleErrors);
    }
    
    // ─── Word level setup ────────────────────────────────────────────────
    
    private void buildFlagGrid() {
        if (flagGrid[categoryIndex] == null) { flagGrid[categoryIndex]  = new boolean[1 + wordLists[categoryIndex].length];}

        for(int i = 0; i < wordLists[categoryIndex].length; i++) {
            if (!wordLists[categoryIndex][i].startsWith("#")) {
                mapTiles = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][i].toCharArray(), contentWidth, 14, 0);
                // Words that wrap into more than two rows are flagged unusable, so the layout only
                // ever places rows 0 and 1. This method only sets flags and never clears them.
                if(mapTiles.length > 2) { flagGrid[categoryIndex][1 + i] = true; continue;}
                else { continue; }
            }

            // Entries starting with "#" are hint headers and are never answers.
            flagGrid[categoryIndex][1 + i] = true;
        }
    }

    private void findHint() {
        int num;

        // Walks back from the entry before the answer to the nearest "#" header. Every word needs
        // a header somewhere above it, or the index runs below zero.
        for (num = (selectedCol - 1); !wordLists[categoryIndex][num].startsWith("#"); num--) {}

        hintText = wordLists[categoryIndex][num];
    }

    private void selectRandomWord() {
        int column, goLeft, num, b;

        // Picks a random word index. If that word is flagged or equals the previous answer, it
        // jumps a random distance left or right, then steps one place at a time in that direction,
        // turning only at either end. At least one unflagged word that differs from the previous
        // answer must exist, or the search never ends.
        for (column = randomInRange(0, (flagGrid[categoryIndex].length - 1) - 1); flagGrid[categoryIndex][1 + column] == true || answer.equals(wordLists[categoryIndex][column]); ) {
            goLeft = randomInRange(0, 1);
            if (column == 0) { goLeft = 1; } else if (column == ((flagGrid[categoryIndex].length - 1) - 1)) { goLeft = 0; }

            if (goLeft == 0) {
                column = (column - randomInRange(1, column));
            } else {
                column = (column + (randomInRange(1, (flagGrid[categoryIndex].length - 1) - 1 - column)));
            }

            if (!(flagGrid[categoryIndex][1 + column] == true || answer.equals(wordLists[categoryIndex][column]))) { break; }

            b = 0;
            while (b == 0) {
                if (column == 0) { goLeft = 1; } else if (column == ((flagGrid[categoryIndex].length - 1) - 1)) { goLeft = 0; }

                num = goLeft;
                if (num == 0) { column--; } else { column++; }

                if (!(flagGrid[categoryIndex][1 + column] == true || answer.equals(wordLists[categoryIndex][column]))) {
                    b = 1;
                }
            }
        }

        answer = wordLists[categoryIndex][column];
        stripAccents();

        selectedCol = column;
        mapTiles = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][column].toCharArray(), contentWidth, 14, 0);
        flagGrid[categoryIndex][1 + selectedCol] = true;
        flagGrid[categoryIndex][0] = true;

        int colStart;
        for (colStart = 1; colStart <= flagGrid[categoryIndex].length - 1; colStart++) {
            if (!flagGrid[categoryIndex][colStart]) { flagGrid[categoryIndex][0] = false; }
        }

        // Once this category is exhausted, flags are cleared only if every category marked done is
        // exhausted as well.
        if (flagGrid[categoryIndex][0] == true) {
            int f = 1;
            for (colStart = 0; colStart < flagGrid.length; colStart++) {
                if (categoryDone[colStart] && flagGrid[colStart][0] == false) { f = 0; }
            }
            if (f == 1) {
                for (colStart = 0; colStart < flagGrid.length; colStart++) {
                    if (categoryDone[colStart]) {
                        for(int e = 0; e < (flagGrid[categoryIndex].length - 1); e++) {
                            flagGrid[colStart][e] = false;
                        }
                        buildFlagGrid();
                    }
                }
            }
        }

        letterCount = 0;
        letterPositions = null;
        letterPositions = new int[answer.length()][3];
        letterHits = null;
        letterHits = new int[answer.length()];
        mapTiles = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][column].toCharArray(), contentWidth, 14, 0);

        // Each mapTiles row holds the first index, the last index and the width of one wrapped
        // row. Letters sit 14 px apart and the row is centred in the box. For example, on a 176 px
        // screen, contentWidth is 174 and boxX is 1, so a 70 px row starts at 1 + (174 - 70) / 2 =
        // 53.
        for (int row = 0; row < mapTiles.length; row++) {
            for (int ch = mapTiles[row][0]; ch <= mapTiles[row][1]; ch++) {
                if (mapTiles.length == 1) {
                    if (ch == mapTiles[row][0]) {
                        letterPositions[ch][0] = (boxX + ((contentWidth - mapTiles[row][2]) >> 1));
                    } else {
                        letterPositions[ch][0] = (letterPositions[ch - 1][0] + 14 + 0);
                    }
                    // A single-row word is drawn at y 32. Wrapped rows start at 16 and step by 32,
                    // so two rows land at 16 and 48.
                    letterPositions[ch][1] = 32;
                } else {
                    if (ch == mapTiles[row][0]) {
                        letterPositions[ch][0] = (boxX + ((contentWidth - mapTiles[row][2]) >> 1));
                        letterPositions[ch][1] = (16 + row * 32);
                    } else {
                        letterPositions[ch][0] = (letterPositions[ch - 1][0] + 14 + 0);
                        letterPositions[ch][1] = letterPositions[ch - 1][1];
                    }
                }
                // Spaces, apostrophes and hyphens start revealed (flag 1) and are left out of
                // letterCount. Only flag 0 letters must be guessed to win.
                if (answer.charAt(ch) == ' ' || answer.charAt(ch) == '\'' || answer.charAt(ch) == '-') {
                    letterPositions[ch][2] = 1;
                } else {
                    letterCount++;
                    letterPositions[ch][2] = 0;
                }
            }
            // Characters between one row's end and the next row's start are marked revealed, so
            // the win check never waits on them. The row bound keeps the last row from reading
            // past mapTiles.
            for (int j = mapTiles[row][1] + 1; row <= mapTiles.length - 2 && j < mapTiles[(row + 1)][0]; j++) {
                letterPositions[j][2] = 1;
            }
        }
    }

    private void stripAccents() {
        for (int i = 0; i < answer.length(); i++) {
            if (answer.charAt(i) == 193 || answer.charAt(i) == 192 || answer.charAt(i) == 196 || answer.charAt(i) == 194) {
                // replace() swaps every occurrence at once, so later positions already hold the
                // plain vowel. The length never changes, so arrays sized from answer still match
                // the raw entry used for wrapping.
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
        categoryIndex = randomInRange(0, (categoryFiles.length - 1));

        if (categoryDone[categoryIndex] && (flagGrid[categoryIndex] == null || flagGrid[categoryIndex][0] == false)) {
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

        if (!(categoryDone[categoryIndex] && (flagGrid[categoryIndex] == null || flagGrid[categoryIndex][0] == false))) { return; }

        // Steps one category at a time, turning only at either end, until one passes the check. At
        // least one category must pass, or the loop never ends.
        while (found == 0) {
            if (categoryIndex == 0) { b = 1; } else {
                if (categoryIndex == (categoryFiles.length - 1)) { b = 0; }
            }
            
            if ((b == 0)) {
                categoryIndex--;
            } else {
                categoryIndex++;
            }

            if (!(categoryDone[categoryIndex] && (flagGrid[categoryIndex] == null || flagGrid[categoryIndex][0] == false))) {
                found = 1;
            }
        }
    }

    // ─── Game lifecycle checks ──────────────────────────────────────────

    private boolean isGameActive() {
        // A filled last slot means every allowed error is used, so the round is lost (phase 38).
        // Otherwise, all flags at 1 means the round is won (phase 31).
        if (wordRemain[possibleErrors - 1] != 'a') {
            setState((byte) 4, currentTime);
            setPhase((byte) 38, currentTime);
            return false;
        }

        isDirty = true;
        for (int i = 0; i < letterPositions.length; i++) {
            if (letterPositions[i][2] == 0) { isDirty = false; }
        }

        if (isDirty) {
            setState((byte) 4, currentTime);
            setPhase((byte) 31, currentTime);
            return false;
        }

        return true;
    }

    private void processGuess() {
        // With no letter entered, only the round's outcome is settled: lost, won, or still running
        // (phase 29).
        if (displayText.length() == 0) {
            this.active = true;
            if (wordRemain[possibleErrors - 1] != 'a') {
                wrongCount = possibleErrors;
                setState((byte) 4, currentTime);
                setPhase((byte) 32, currentTime);
            } else {
                isDirty = true;
                for (int i = 0; i < letterPositions.length; i++) {
                    if (letterPositions[i][2] == 0) { isDirty = false; }
                }
                if (isDirty) {
                    NetRequest.recordStats(0L, 1, 0, 0);
                    setState((byte) 4, currentTime);
                    setPhase((byte) 31, currentTime);
                } else {
                    setState((byte) 4, currentTime);
                    setPhase((byte) 29, currentTime);
                }
            }
        } else {
            guessPending = false;
            boolean iso = false;
            int sd = 1;

            for (int i = 0; i < letterHits.length; i++) {
                letterHits[i] = 0;
            }

            // A letter already among the wrong guesses, or one already revealed, counts as a
            // repeat (iso) and costs nothing. sd stays 1 only when the letter appears nowhere.
            for (int i = 0; i < wrongCount; i++) {
                if (wordRemain[i] == displayText.charAt(0)) { iso = true; sd = 0; }
            }

            for (int i = 0; i < letterPositions.length; i++) {
                if (answer.charAt(i) == displayText.charAt(0) && letterPositions[i][2] == 1) { iso = true; sd = 0; }
                else if (answer.charAt(i) == displayText.charAt(0)) {
                    sd = 0;
                    letterPositions[i][2] = 1;
                    this.holdDone = true;
                    letterHits[ i] = 1;
                }
            }

            if (sd == 1) {
                this.pendingRepaint = true;
                // The loss check compares the last slot with 'a', so a stored guess of lowercase
                // 'a' could not be told apart from an empty slot.
                wordRemain[wrongCount] = displayText.charAt(0);
                wrongCount++;
                // Each miss takes 10000 off a 300000 start. A hit adds 2000, and solving the word
                // adds a further 20000.
                timeLimit -= 10000;

                // Phase 33 fires when exactly one error remains before the last slot fills.
                if (wrongCount == possibleErrors - 1) { setPhase((byte) 33, currentTime); } else { setPhase((byte) 32, currentTime); }
            } else if (iso) {
                setPhase((byte) 36, currentTime);
            } else {
                isDirty = true;
                for (int i = 0; i < letterPositions.length; i++) {
                    if (letterPositions[i][2] == 0) { isDirty = false; }
                }
                timeLimit += 2000;
                if (isDirty) {
                    // hints grows only for words solved without a wrong guess.
                    if(wrongCount==0) hints ++;
                    NetRequest.recordStats(0L, 1, 0, 0);
                    timeLimit += 20000;
                    anchorX++;
                    
                    scoreRound();

                    checkWinState();
                }
                setPhase((byte) 31, currentTime);
            }
            setState((byte) 4, currentTime);
        }
        displayText = "";
    }

    // ─── Post-win checks ────────────────────────────────────────────────

    private void checkWinState() {
        DataInputStream dis;
        switch (gameMode) {
            case 1:
                dis = GameMIDlet.openStream("hangman2contra");
                try {
                    // Mode 1 saves when anchorX beats the stored byte. A missing or unreadable
                    // record also ends in the catch and saves.
                    int i = dis.readByte();

                    if (anchorX > i) { saveState(); }
                } catch (Exception e) {
                    saveState();
                }
            break;
        }
    }

    // ─── Save / load ────────────────────────────────────────────────────


    private void loadSavedGame() {
        displayText = "";
        DataInputStream rs;
        switch (gameMode) {
            default: break;
            case 1:
                try {
                    this.canContinue = false;
                    if ((rs = GameMIDlet.openStream("hangman2contra")) != null) {
                        contraLoaded = true;
                        // Mode 1 only checks that the record opens and yields one byte;
                        // canContinue stays false.
                        rs.readByte();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            break;
            case 2:
                try {
                    if ((rs = GameMIDlet.openStream("hangman2comp")) != null) {
                        canPlay = true;
                        // Fields are read in a fixed order that must match the order they were
                        // written. letterPositions takes three ints per character of the stripped
                        // answer, so the word list entry must be unchanged since saving.
                        canContinue = rs.readBoolean();
                        if (canContinue) {
                            // The restored time seeds pausedTime, lastFrame and lastPausedTime
                            // alike.
                            lastPausedTime = lastFrame = (pausedTime = rs.readLong());
                            anchorX = rs.readByte();
                            hints = rs.readByte();
                            score = rs.readInt();
                            possibleErrors = rs.readByte();
                            wrongCount = rs.readByte();
                            categoryIndex = rs.readByte();
                            selectedCol = rs.readInt();
                            letterCount = rs.readByte();

                            // The answer is looked up only after this category's words are loaded.
                            if (wordLists[categoryIndex] == null) { loadCategoryWords(); }
                            
                            answer = wordLists[categoryIndex][selectedCol];
                            stripAccents();
                            findHint();

                            mapTiles = BitmapFont.wrapLinesByWidth(wordLists[categoryIndex][selectedCol].toCharArray(), contentWidth, 14, 0);
                            
                            letterPositions = null;
                            letterPositions = new int[answer.length()][3];
                            letterHits = null;
                            letterHits = new int[answer.length()];

                            wordRemain = null;
                            wordRemain = new char[possibleErrors];
                            for(int i = 0; i < wordRemain.length; i++) { wordRemain[i] = 'a'; }

                            for (int i = 0; i < answer.length(); i++) {
                                letterPositions[i][0] = rs.readInt();
                                letterPositions[i][1] = rs.readInt();
                                letterPositions[i][2] = rs.readInt();
                            }

                            for (int i = 0; i < 6; i++) { categoryDone[i] = rs.readBoolean(); }
                            // Only the first wrongCount slots hold guesses; the rest keep 'a'.
                            for (int i = 0; i < wrongCount; i++) { wordRemain[i] = rs.readChar(); }
                            for (int i = 0; i < 6; i++) { categoryFinished[i] = rs.readBoolean(); }
                            if(categoryFinished[categoryIndex]) { loadCategoryState(categoryIndex); }
                        }
                    } else {
                        this.canContinue = false;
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
            if ((dis = GameMIDlet.openStream(categoryFiles[i])) != null) {

                // Reads the exhausted flag at index 0 plus one flag per word. wordLists[i] must
                // already be loaded when the row is missing. On a read error the row keeps
                // whatever was read so far.
                if (flagGrid[i] == null) {
                    flagGrid[i]  = new boolean[1 + wordLists[i].length];
                }

                for(int j = 0; j < flagGrid[i].length; j++) {
                    flagGrid[i][j] = dis.readBoolean();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
