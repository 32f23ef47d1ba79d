package app.font;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

public final class HangmanCanvas extends Canvas {
    private static final String[] languageLabels = {
            "LANGUAGE", "LANGUE", "SPRACHE", "LINGUA", "IDIOMA"
    };

    /**
     * Kept parallel to languageLabels, since both are indexed by the same language number.
     */
    private static final String[] languageNames = {
            "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL"
    };

    private static String[] labels;

    private static String[] categories;

    public static BitmapFont font;
    public static BitmapFont smallFont;

    private static AnimatedSprite currentFont;
    private static AnimatedSprite banners;

    public static AnimatedSprite defaultFont;

    private static Image optionsBackgroundImage;

    private boolean resourcesLoaded;

    private boolean active;

    public static final int screenWidth = GameConfig.screenWidth,
                           screenHeight = GameConfig.screenHeight;

    private int currentScrollOffset2;

    private boolean paused;

    private long lastFrameTime;

    public long timeNow;

    public static byte banner = 0;
    public static byte phase;

    public long eventTime;

    // phase for which the current layout was built
    private byte lastCommand = -1;

    // index 0 holds the title, the menu entries follow
    private String[] itemKeys = new String[21];
    private int itemKeyCount;
    private int visibleItemCount;

    private String hoveredItem;
    private int hoverIndex = 0;
    private int hoverBaseline = 1;

    private boolean selectable;
    private boolean wasUp;
    private boolean showSelectKey;
    private boolean showBackKey;
    private boolean showConfirmKey;
    private boolean inGame;
    private boolean bannerActive;
    private boolean wordRevealed;
    private boolean tutorialPlayed;

    public boolean isLoaded;

    // main board layout
    public int boardColumn,
               boardRow,
               contentHeight,
               itemWidth,
               viewHeight,
               columnWidth;

    private int visibleLineCount;
    private short[][] wrappedLines;
    private int pointerStartY = 0;
    private BitmapFont activeFont;

    // high score list layout
    private int scoreListHeight;
    private boolean scrollable;
    private int scoreRowCount;
    private int visibleScoreRows;
    private int firstScoreRow;
    private int lastScoreRow;
    private int scoreListTop;

    public static boolean cheatedThisGame = false;

    /**
     * One flag per category, matching the six categories listed in phase 8.
     */
    private boolean[] categoryDone = new boolean[6];

    private static boolean hintReady = false;

    public byte gameMode = 0;

    private boolean intro;

    public boolean inMenuScreen;

    public int titleHeight,
               anchorX,
               upArrowY,
               downArrowY,
               bottomBarHeight,
               cheatLabelY;

    public static boolean optionEnabled;

    private static String[] scoreTexts;

    public static ScoreEntry[] animators;

    public static int highlightedRow;

    /**
     * Loads the options background and the logo only once. In phase 2 the screen is repainted
     * between loads.
     */
    private void execOption() {
        if(resourcesLoaded)
            return;

        int[] frames = new int[1];

        optionsBackgroundImage = ResourceStore.getInstance().loadImage("optionsbackground.png");

        if(phase == 2)
            drawThisNow();

        defaultFont = new AnimatedSprite(ResourceStore.getInstance().loadBytes("menulogo.aej"), frames, false, 10384);

        // The title bar height follows the height of animation 0 of the logo.
        titleHeight = defaultFont.getAnimationHeight(0);

        if(phase == 2)
            drawThisNow();

        resourcesLoaded = true;
    }

// ============================================================================
// Timeout Checker
// ============================================================================

    private void itemScrollDown() {
        // Phase 2 advances to phase 3 once more than 5000 ms have passed since eventTime.
        switch (phase) {
            case 2 :
                if ((timeNow - eventTime) > 5000L)
                    setPhase((byte) 3, timeNow);
                break;
            default:
                break;
        }
    }

    private void drawBg(Graphics graphics) {
        if(!inMenuScreen)
            return;

        updateMenuLayout();

        clipToScreen(graphics);

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (bannerActive)
            drawBackground(graphics);

        if(wordRevealed) {
            clipToScreen(graphics);

            if(phase == 10) {
                drawScoreBoard(graphics);
            } else if(phase == 14 || phase == 16 || phase == 17) {
                clipToScreen(graphics);

                // scroll arrows above and below the text
                if(scrollable) {
                    currentFont.drawFrame(graphics, 7, anchorX, upArrowY, (byte) 0);
                    currentFont.drawFrame(graphics, 3, anchorX, downArrowY, (byte) 0);
                }

                // Text is clipped to the band between the arrows so scrolled lines do not overdraw
                // the title or the bottom bar.
                graphics.setClip(0, boardRow, screenWidth, viewHeight);

                // When scrolling, the text box is the full wrapped height shifted up by the scroll
                // offset. The clip set above hides whatever falls outside the view band.
                if(scrollable)
                    font.drawText(graphics, itemKeys[1], boardColumn, boardRow - currentScrollOffset2, columnWidth, wrappedLines.length * (activeFont.lineGap + activeFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
                else
                    font.drawText(graphics, itemKeys[1], boardColumn, boardRow, columnWidth, viewHeight, Graphics.HCENTER | Graphics.VCENTER);
            } else if(phase == 11) {
                paintHighScores(graphics);
            } else if(phase != 11){
                if(scrollable) {
                    currentFont.drawFrame(graphics, 7, anchorX, upArrowY, (byte) 0);
                    currentFont.drawFrame(graphics, 3, anchorX, downArrowY, (byte) 0);
                }

                paintMenuItems(graphics);
            }
        }

        if(inGame)
            drawMenuButtons(graphics);

        if(tutorialPlayed)
            paintTextArea(graphics, 0, 0, screenWidth, titleHeight, itemKeys[0]);

        if(wasUp)
            drawBars(graphics);

        if(cheatedThisGame)
            smallFont.drawString(graphics, "CHEATED", 3, cheatLabelY, Graphics.TOP | Graphics.LEFT);
    }

    private void paintHighScores(Graphics graphics){
        pointerStartY = boardRow;

        clipToScreen(graphics);

        if(scrollable) {
            currentFont.drawFrame(graphics, 7, anchorX, upArrowY, (byte) 0);
            currentFont.drawFrame(graphics, 3, anchorX, downArrowY, (byte) 0);
        }

        graphics.setClip(boardColumn, boardRow, columnWidth, viewHeight);
        int rectY = scoreListTop;

        // Score rows are 1-based, so row i reads animators[i - 1].
        for (int i = firstScoreRow; i <= lastScoreRow; i++) {
            // The highlighted row swaps the fill and text colours.
            if(i == highlightedRow) {
                graphics.setColor(0xFFCC00);
                graphics.fillRect(boardColumn, rectY, columnWidth, 35);
                graphics.setColor(0x990000);
            } else {
                graphics.setColor(0x990000);
                graphics.fillRect(boardColumn, rectY, columnWidth, 35);
                graphics.setColor(0xFFCC00);
            }

            // The inner border is inset 1 px. The text lines sit 6 px and 22 px below the row top.
            graphics.drawRect(boardColumn+ 1, rectY + 1, columnWidth - 3, 32);
            smallFont.drawString(graphics, String.valueOf(animators[i-1].label), boardColumn + 6, rectY + 6, Graphics.TOP | Graphics.LEFT);
            smallFont.drawString(graphics, String.valueOf(animators[i-1].value), (boardColumn + columnWidth - 6), rectY + 6, Graphics.TOP | Graphics.RIGHT);
            smallFont.drawString(graphics, String.valueOf(animators[i-1].subLabel), boardColumn + 6, rectY + 22, Graphics.TOP | Graphics.LEFT);
            smallFont.drawString(graphics, String.valueOf(animators[i-1].subValue), (boardColumn + columnWidth - 6), rectY + 22, Graphics.TOP | Graphics.RIGHT);
            rectY += (35 + 8);
        }
    }

    public final void paintTextArea(Graphics graphics, int x, int y, int width, int height, String text) {
        graphics.setClip(x, y, width, height);
        // Score and text screens use a lighter title fill than the menus.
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
        pointerStartY = boardRow;
        // Paints visibleItemCount entries starting at hoverBaseline. pointerStartY advances one
        // line height per entry.
        for (int i = hoverBaseline; i < visibleItemCount + hoverBaseline; i++) {
            if(phase == 8) {

                // The last entry of the category screen is the extra label appended after the six
                // categories. It is centred and has no status dot.
                if (i != (this.itemKeyCount - 1)) {
                    if (this.itemKeys[i].equals(this.hoveredItem)) {
                        graphics.setColor(0);
                        graphics.fillRect(0, pointerStartY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight));
                    }
                    clipToScreen(graphics);
                    this.activeFont.drawText(graphics, this.itemKeys[i], ((screenWidth - this.columnWidth) >> 1), pointerStartY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), Graphics.LEFT | Graphics.VCENTER);
                    // status dot at the right edge of the row
                    int j = (this.activeFont.lineGap + this.activeFont.lineHeight) >> 1;
                    int k = screenWidth - j - 10;
                    int m = pointerStartY + ((this.activeFont.lineGap + this.activeFont.lineHeight - j) >> 1);
                    // Entry i maps to categoryDone[i - 1], because index 0 of itemKeys is the
                    // title.
                    if (this.categoryDone[i - 1]) {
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
                    if (this.itemKeys[i].equals(this.hoveredItem)) {
                        graphics.setColor(0);
                        int j = this.activeFont.measureWidth(this.itemKeys[i].toCharArray()) + 6;
                        int k = screenWidth - j;
                        // Rounds the spare width up to even so the highlight sits centred. For
                        // example, screenWidth 175 with j 50 gives k 126 and x 63.
                        if (k % 2 != 0)
                            k++;
                        graphics.fillRect((k >> 1), pointerStartY, j, (this.activeFont.lineGap + this.activeFont.lineHeight));
                    }
                    this.activeFont.drawText(graphics, this.itemKeys[i], ((screenWidth - this.columnWidth) >> 1), pointerStartY, this.columnWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
                }
            } else if ((!this.tutorialPlayed || this.itemKeyCount != 2) && (this.tutorialPlayed || this.itemKeyCount != 1)) {
                int k = screenWidth - this.itemWidth;
                if (k % 2 != 0)
                    k++;
                int j = (k >> 1);
                if (this.itemKeys[i].equals(this.hoveredItem)) {
                    graphics.setColor(0);
                    graphics.fillRoundRect(j, pointerStartY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), 10, 10);
                }
                clipToScreen(graphics);
                this.activeFont.drawText(graphics, this.itemKeys[i], j, pointerStartY, this.itemWidth, (this.activeFont.lineGap + this.activeFont.lineHeight), Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // a single entry is shown as wrapped text filling the screen
                short[][] arrayOfShort = this.activeFont.wrapLines(this.itemKeys[i].toCharArray(), this.itemWidth);
                pointerStartY = this.titleHeight + 3;
                // Height left between the title and the bottom bar, minus a 3 px margin on each
                // side.
                int k = screenHeight - this.titleHeight - this.bottomBarHeight - 6;
                clipToScreen(graphics);
                this.activeFont.drawLines(graphics, this.itemKeys[i].toCharArray(), ((screenWidth - this.itemWidth) >> 1), pointerStartY, this.itemWidth, k, Graphics.HCENTER | Graphics.VCENTER, arrayOfShort);
            }
            pointerStartY += (this.activeFont.lineGap + this.activeFont.lineHeight);
        }
    }

    private void updateMenuLayout() {
        // The layout is rebuilt only when phase differs from the phase it was last built for.
        // Painting an unchanged screen skips all of this.
        if (this.lastCommand == phase)
            return;

        this.isLoaded = true;
        this.inMenuScreen = true;
        this.intro = false;
        resetSelection();
        this.hoveredItem = "";
        this.hoverIndex = -1;
        hintReady = true;

        switch (phase) {
            case 0:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = false;
                this.inGame = true;
                this.itemKeys[0] = languageLabels[0];
                this.tutorialPlayed = true;
                for (int i = 0; i < languageNames.length; i++) {
                    this.itemKeys[i + 1] = languageNames[i];
                }
                break;
            case 1:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = true;
                this.inGame = true;
                this.itemKeys[0] = "";
                this.tutorialPlayed = false;
                // Each entry goes to countItems() + 1, because index 0 is reserved for the title.
                // The assignment order gives the menu order.
                this.itemKeys[countItems() + 1] = labels[5];
                break;
            // Phase 2 has no menu. It returns before the shared steps below, so wordRevealed,
            // hover and layout fields keep their previous values.
            case 2:
                this.activeFont = smallFont;
                resetView();
                this.lastCommand = phase;
                return;
            case 3:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = false;
                this.itemKeys[countItems() + 1] = labels[6];
                this.itemKeys[countItems() + 1] = labels[7];
                if (GameMIDlet.optionalItemEnabled) {
                    this.itemKeys[countItems() + 1] = labels[8];
                }
                if (GameMIDlet.secondOptionalItemEnabled) {
                    this.itemKeys[countItems() + 1] = labels[9];
                }
                this.itemKeys[countItems() + 1] = labels[10];
                this.itemKeys[countItems() + 1] = labels[11];
                this.itemKeys[countItems() + 1] = labels[12];
                break;
            case 4:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                for (int i = 0; i < languageNames.length; i++) {
                    this.itemKeys[i + 1] = languageNames[i];
                    // The title is the label in the current language. It is shown only when a
                    // language matches an index.
                    if (i == GameMIDlet.language) {
                        this.itemKeys[0] = languageLabels[i];
                        this.tutorialPlayed = true;
                    }
                }
                // Preselects the current language when one is set. Otherwise the first entry is
                // hovered.
                if (GameMIDlet.language != -1) {
                    this.hoveredItem = languageNames[GameMIDlet.language];
                }
                break;
            case 5:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[7];
                this.itemKeys[countItems() + 1] = labels[14];
                this.itemKeys[countItems() + 1] = labels[13];
                break;
            case 6:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.itemKeys[0] = labels[5];
                this.tutorialPlayed = true;
                this.itemKeys[countItems() + 1] = labels[0];
                this.itemKeys[countItems() + 1] = labels[1];
                // The hover starts on entry 1 when optionEnabled is on and on entry 2 when it is
                // off. The index is stored directly, so no search runs.
                if (optionEnabled) {
                    this.hoveredItem = this.itemKeys[1];
                    this.hoverIndex = 1;
                } else {
                    this.hoveredItem = this.itemKeys[2];
                    this.hoverIndex = 2;
                }
                break;
            case 7:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[6];
                this.itemKeys[countItems() + 1] = labels[16];
                this.itemKeys[countItems() + 1] = labels[15];
                break;
            case 8:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[17];
                for (int i = 0; i < 6; i++) {
                    this.itemKeys[countItems() + 1] = categories[i];
                }
                this.itemKeys[countItems() + 1] = labels[25];
                break;
            case 9:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = true;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[16];
                this.itemKeys[countItems() + 1] = labels[25];
                this.itemKeys[countItems() + 1] = labels[64];
                break;
            case 10:
                this.activeFont = font;
                this.selectable = false;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = false;
                break;
            case 11:
                this.activeFont = font;
                this.selectable = false;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = scoreTexts[4];
                break;
            case 13:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[8];
                this.itemKeys[countItems() + 1] = labels[47];
                this.itemKeys[countItems() + 1] = labels[48];
                break;
            case 14:
                this.activeFont = font;
                this.selectable = false;
                this.wasUp = true;
                this.showSelectKey = false;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[11];
                // Entry 1 joins labels[51], the version and, after a blank line, labels[52]. The
                // scroll resets so the text starts at the top.
                this.itemKeys[countItems() + 1] = new StringBuffer().append(labels[51]).append(" V. ").append(GameMIDlet.version).append("\n\n")
                        .append(labels[52]).toString();
                this.currentScrollOffset2 = 0;
                break;
            case 15:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[10];
                this.itemKeys[countItems() + 1] = labels[57];
                this.itemKeys[countItems() + 1] = labels[58];
                break;
            case 16:
                this.activeFont = font;
                this.selectable = false;
                this.wasUp = true;
                this.showSelectKey = false;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[58];
                this.itemKeys[countItems() + 1] = labels[50];
                this.currentScrollOffset2 = 0;
                break;
            case 17:
                this.activeFont = font;
                this.selectable = false;
                this.wasUp = true;
                this.showSelectKey = false;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[57];
                this.itemKeys[countItems() + 1] = labels[49];
                this.currentScrollOffset2 = 0;
                break;
            case 18:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = false;
                this.showConfirmKey = true;
                this.inGame = true;
                this.tutorialPlayed = false;
                this.itemKeys[countItems() + 1] = labels[21];
                break;
            case 47:
                this.activeFont = font;
                this.selectable = true;
                this.wasUp = true;
                this.showSelectKey = true;
                this.showBackKey = true;
                this.showConfirmKey = false;
                this.inGame = true;
                this.tutorialPlayed = true;
                this.itemKeys[0] = labels[24];
                this.itemKeys[countItems() + 1] = labels[25];
                this.itemKeys[countItems() + 1] = labels[14];
                // The third entry depends on gameMode.
                if (this.gameMode == 1) {
                    this.itemKeys[countItems() + 1] = labels[12];
                } else {
                    this.itemKeys[countItems() + 1] = labels[56];
                }
                break;
            default:
                break;
        }

        // Overrides the per-case inGame values: the soft-key bar is drawn whenever any of the
        // three keys is shown.
        this.inGame = this.showSelectKey || this.showBackKey || this.showConfirmKey;
        // wordRevealed is only ever set here, never cleared.
        if (!this.itemKeys[1].equals("")) {
            this.wordRevealed = true;
        }
        this.bannerActive = true;
        // Without a preselected entry the first one is hovered. Otherwise its index is searched
        // for, unless a case already stored it (phase 6).
        if (this.hoveredItem.equals("")) {
            this.hoveredItem = this.itemKeys[1];
            this.hoverIndex = 1;
        } else {
            int i = 0;
            while (i < this.itemKeys.length && this.hoverIndex == -1) {
                if (this.hoveredItem.equals(this.itemKeys[i])) {
                    this.hoverIndex = i;
                }
                i++;
            }
        }

        this.visibleItemCount = countItems();
        // itemKeyCount includes the title slot only when the title is painted.
        if (this.tutorialPlayed) {
            this.itemKeyCount = this.visibleItemCount + 1;
        } else {
            this.itemKeyCount = this.visibleItemCount;
        }
        // Leaves a 10 px margin on each side of the column.
        this.columnWidth = screenWidth - 20;

        if(phase == 11){
            this.boardColumn = ((screenWidth - this.columnWidth) >> 1);

            // Row count for the score list: every entry when there are fewer than 5, otherwise 5
            // while the highlighted row lies within the first 5, and 6 when it lies further down.
            // This keeps the highlighted row inside the list.
            this.scoreRowCount = (animators.length < 5) ? animators.length : ((highlightedRow <= 5) ? 5 : 6);

            // Rows are 35 px high with an 8 px gap between them. For example, 5 rows give 5 * 35 +
            // 4 * 8 = 207 px.
            this.scoreListHeight = scoreRowCount * 35 + (scoreRowCount - 1) * 8;
            this.contentHeight = scoreListHeight;
            // View height is the screen minus the bottom bar, the title, two arrow bands (arrow
            // frame height + 4 each) and 6 px of margin. For example, with a 320 px screen, a 30
            // px bar, a 40 px title and a 10 px arrow: 320 - 30 - 40 - 28 - 6 = 216.
            this.viewHeight = screenHeight - this.bottomBarHeight - this.titleHeight - (currentFont.getFrameHeight(7) + 4) * 2 - 6;
            this.upArrowY = this.titleHeight + 2 + 3;
            this.downArrowY = screenHeight - this.bottomBarHeight - 2 - currentFont.getFrameHeight(3) - 3;
            // Space for the scroll arrows is reserved only when the list is taller than the view
            // plus both arrow bands. Otherwise the bands are handed back to the view below.
            if (this.contentHeight > this.viewHeight + (currentFont.getFrameHeight(7) + 4) * 2) {
                // Clamps contentHeight to viewHeight one pixel at a time. scrollable is set only
                // if at least one step runs.
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight--;
                    this.scrollable = true;
                }
                this.boardRow = this.titleHeight + currentFont.getFrameHeight(7) + 4;
            } else {
                this.viewHeight += (currentFont.getFrameHeight(7) + 4) * 2;
                this.boardRow = this.titleHeight;
            }
            this.boardRow += 3;

            if (this.scrollable) {
                // 43 is one 35 px row plus its 8 px gap. For example, a clamped contentHeight of
                // 200 gives 200 / 43 + 2 = 6 rows. The count drops by one if that is more rows
                // than exist.
                this.visibleScoreRows = this.contentHeight / 43 + 2;
                if (this.visibleScoreRows > this.scoreRowCount)
                    this.visibleScoreRows--;
                this.firstScoreRow = 1;
                this.lastScoreRow = this.firstScoreRow + this.visibleScoreRows - 1;
            } else {
                this.firstScoreRow = 1;
                this.visibleScoreRows = this.scoreRowCount;
                this.lastScoreRow = this.scoreRowCount;
            }
            this.scoreListTop = this.boardRow;

            if (firstScoreRow < 1) {
                firstScoreRow = 1;
            }
            if (this.contentHeight < this.viewHeight) {
                // Centres a list shorter than the view by splitting the spare height evenly above
                // and below.
                this.scoreListTop += (this.viewHeight - this.contentHeight) >> 1;
            }

            // Only trims rows while scoreRowCount is smaller than the visible span. It exits once
            // animators holds at least as many entries as the span covers.
            while(animators.length < (this.lastScoreRow - this.firstScoreRow + 1)) {
                while(this.scoreRowCount < (this.lastScoreRow - this.firstScoreRow + 1)){
                    this.lastScoreRow--;
                }
            }
        } else {
            this.boardColumn = ((screenWidth - this.columnWidth) >> 1);
            this.viewHeight = screenHeight - this.bottomBarHeight - this.titleHeight - (currentFont.getFrameHeight(7) + 4) * 2 - 6;
            this.upArrowY = this.titleHeight + 2 + 3;
            this.downArrowY = screenHeight - this.bottomBarHeight - 2 - currentFont.getFrameHeight(3) - 3;
            if (phase != 14 && phase != 17 && phase != 16) {
                if (phase != 8) {
                    int j = 0, k = 0;
                    // itemWidth is the widest entry plus 8 px padding, capped at the screen width
                    // below.
                    for (int i = 1; i <= this.itemKeyCount; i++) {
                        int m;
                        if ((m = this.activeFont.measureWidth(this.itemKeys[i].toCharArray())) > j - 8)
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
                this.contentHeight = this.visibleItemCount * (this.activeFont.lineGap + this.activeFont.lineHeight);
                this.scrollable = false;
                // Drops trailing entries until the rest fit in the view. visibleItemCount ends as
                // the number drawn. For example, 8 entries at 20 px in a 150 px view leave 7
                // entries (140 px), and scrollable becomes true.
                while (this.contentHeight > this.viewHeight) {
                    this.contentHeight -= (this.activeFont.lineGap + this.activeFont.lineHeight);
                    this.visibleItemCount--;
                    this.scrollable = true;
                }
            } else {
                // The text screens wrap entry 1 to the column width. contentHeight is clamped to
                // the view, and visibleLineCount counts only whole lines that fit.
                this.wrappedLines = this.activeFont.wrapLines(this.itemKeys[1].toCharArray(), this.columnWidth);
                this.contentHeight = this.wrappedLines.length * (this.activeFont.lineHeight + this.activeFont.lineGap);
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
            // px bar and 120 px content give (320 - 40 - 30 - 120 - 6) >> 1 = 62, so boardRow = 40
            // + 3 + 62 = 105.
            if (this.scrollable) {
                this.boardRow = this.titleHeight + currentFont.getFrameHeight(7) + 4;
                offset = 3;
            } else {
                this.boardRow = this.titleHeight + 3;
                offset = ((screenHeight - this.titleHeight) - this.bottomBarHeight - this.contentHeight - 6) >> 1;
            }
            this.boardRow += offset;
        }

        resetView();
        this.lastCommand = phase;
    }
}
