package app.font;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.hangman2.GameMIDlet;

/**
 * A Canvas whose paint picks a screen by screenState and, within states 2, 4 and 5, by
 * commandCode. Most branches repaint a part only when active requests a full repaint or that
 * part's own flag is set, and then clear the flag.
 */
public final class HangmanCanvas extends Canvas {

	private static final String[] languageNames = {"ENGLISH","FRANÇAIS","DEUTSCH","ITALIANO","ESPAÑOL"};

	private static String[] labels;
	private static String[] categories;

	public static BitmapFont font;
	public static BitmapFont smallFont;
	private static AnimatedSprite currentFont;

	private boolean hudDirty;

	private boolean active2;

	public static final int screenWidth = GameConfig.screenWidth;

	public static final int screenHeight = GameConfig.screenHeight;

	private boolean musicOn2;

	private long startTime;

	private long lastTick;

	public long currentTime;

	private GameMIDlet midlet;

	/**
	 * commandCode selects the sub-screen only while screenState is 2, 4 or 5.
	 */
	public static byte screenState = 0;

	public static byte commandCode;

	public long eventTime;

	private boolean hasOptions;

	private boolean showTitle;

	private boolean needsLayout;

	private boolean hasOverlay;

	private boolean drewIntro;

	public boolean isLoaded;

	private byte animFrame2 = 0;

	private int barWidth;

	public boolean musicOn = false;

	public String statusText = "";

	/**
	 * The outline is 6 pixels high at screenHeight - 15. The fill sits 2 pixels inside it, with up
	 * to centerX - 4 of width.
	 */
	private static final int barY = screenHeight - 15;
	private static final int centerX = screenWidth >> 1;
	/**
	 * Subtraction binds tighter than >>, so this is (screenWidth - centerX) / 2, which centres a
	 * bar centerX wide. A screenWidth of 240 gives centerX 120 and barX 60.
	 */
	private static final int barX = screenWidth - centerX >> 1;
	private static final int barFillX = barX + 2;
	private static final int barFillY = barY + 2;
	private static final int barFillMaxWidth = centerX - 4;
	private static byte barMax = 0;

	private static AnimatedSprite backgroundSprite;
	private static AnimatedSprite speakerSprite;
	private static AnimatedSprite footSprite;
	private static AnimatedSprite cellSprite;
	private static AnimatedSprite hintFont;

	private static Image background;

	public static boolean cheated = false;
	private int[][] letterPositions;
	private int[] letterHits;
	private short[][] mapTiles;
	private String hintText;
	private String answer = "";
	private int flashTimer;
	private String displayText = "";
	/**
	 * categoryIndex stays -1 until a category is chosen. Every state that prints
	 * categories[categoryIndex] needs it set first.
	 */
	private int categoryIndex = -1;
	public byte gameMode = 0;
	private char[] answerChars;
	/**
	 * Frame and label indices add 6 - maxMisses, so a value above 6 makes those offsets negative.
	 */
	private int maxMisses = 6;
	private boolean isReady = false;
	private int missCount = 0;
	private int correctGuesses = 0;
	private int activeRow;
	private int bonusTimer;
	private int bonusLevel;
	private long rowStartTime;
	private boolean canPlay = false;

	private long elapsedMillis;
	private static int backgroundScroll;

	private boolean hasSound;
	private boolean hasVibration;
	private boolean exitRequested;
	private boolean isNewRecord;
	private boolean busy;
	private boolean connected;
	public boolean active;
	private boolean isLoading;
	private boolean isKeyDown;
	private boolean isTouchMode;
	private boolean isFullscreen;
	private boolean isRepeat;
	private boolean isWaiting;
	private boolean figureLabelDrawn;
	private boolean gameOverDrawn;
	private long cellTime;

	private int footX;
	private int footY;
	private int girlWidth;
	private int charHeight;
	private int lifeY;
	private int textY;
	private int figureY;
	private int bodyY;

	public int bottomBarHeight;

	public int bannerHeight;

	private int backgroundScrollX;
	private int bodyX;
	private int bodyY2;
	private int contentWidth2;
	private int labelHeight;
	private int figureOffset = 0;

	public int boardY;

	public int firstLineY;

	public MessageBox inputState;

	// Draws the screen for the current state and sub-state.
	public final void paint(final Graphics graphics) {
		// Nothing is drawn until musicOn2 is set.
		if (!musicOn2) {
			return;
		}
		// An open MessageBox takes over the whole frame. No state below is painted while
		// inputState is non-null.
		if (inputState != null) {
			inputState.draw(graphics);
			return;
		}
		switch (screenState) {
		case 0:
			if (active) {
				drawIntro(graphics);
			}
			break;
		case 3:
			clipToScreen(graphics);
			// The screen is cleared only at the start of each bar cycle. Later frames paint the
			// wider fill over the old one.
			if (animFrame2 <= 0) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
			graphics.setColor(65535);
			graphics.drawRect(barX, barY, centerX, 6);
			if (barMax > 0) {
				graphics.setColor(16763904);
				// Fill width scales with animFrame2 out of barMax, plus 1 so frame 0 still shows a
				// pixel. barFillMaxWidth 116, animFrame2 5 and barMax 10 give 116 * 5 / 10 + 1 =
				// 59.
				barWidth = barFillMaxWidth * animFrame2 / barMax + 1;
				graphics.fillRect(barFillX, barFillY, barWidth, 3);
				// animFrame2 is clamped at barMax and then reset to 0 when it equals it, so the
				// bar loops and the drawn fill covers frames 0 to barMax - 1. A barMax of 0 keeps
				// it at 0 with no fill.
				++animFrame2;
				if (animFrame2 > barMax) {
					animFrame2 = barMax;
				}
			} else {
				animFrame2 = 0;
			}
			if (animFrame2 == barMax && animFrame2 != 0) {
				animFrame2 = 0;
			}
			break;
		case 1:
			if (active) {
				clipToScreen(graphics);
				graphics.setColor(65535);
				graphics.drawRect(barX, barY, centerX, 6);
				if (barMax > 0) {
					graphics.setColor(16763904);
					barWidth = barFillMaxWidth * animFrame2 / barMax + 1;
					graphics.fillRect(barFillX, barFillY, barWidth, 3);
					++animFrame2;
					if (animFrame2 > barMax) {
						animFrame2 = barMax;
					}
				} else {
					animFrame2 = 0;
				}
				if (animFrame2 == barMax && animFrame2 != 0) {
					animFrame2 = 0;
				}
			}
			break;
		case 2:
		case 5:
			if (musicOn) {
				if (cheated) {
					clipToScreen(graphics);
					// setColor ignores the top byte, so -16777216 (0xFF000000) paints black.
					graphics.setColor(-16777216);
					graphics.fillRect(0, 10, screenWidth, screenHeight);
					smallFont.drawText(graphics, statusText, 0, 10, screenWidth, screenHeight - 10, 0x14);
				}
			}
			switch (commandCode) {
			case 2:
				if (active) {
					drawBackground(graphics);
					drawFloor(graphics);
					clipToScreen(graphics);
					// active is consumed here, so the bottom-bar label is drawn once per
					// full-repaint request.
					smallFont.drawText(graphics, labels[65], 0, screenHeight - bottomBarHeight, screenWidth, bottomBarHeight, 0x03);
					active = false;
				}
				break;
			default:
				if (isLoaded) {
					// isLoaded is a one-shot request: the menu draws once and the flag is cleared.
					// drawScroll, by contrast, runs every frame until drewIntro is set.
					drawMenu(graphics);
					isLoaded = false;
				}
				if (!drewIntro) {
					drawScroll(graphics);
				}
				break;
			}
			break;
		case 4:
			switch (commandCode) {
			case 21:
				if (active) {
					// Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are the image's
					// top-left corner.
					graphics.drawImage(background, backgroundScrollX, bannerHeight + 3, 20);
					drawGrid(graphics, backgroundScrollX);
					if (active || hasSound) {
						drawTopPanel(graphics);
						hasSound = false;
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
					}
				}
				break;

			// active is forced true, so the panel and answer rows repaint every frame while in
			// this command. The active = false at the end is undone on the next paint.
			case 29:
				active = true;
				if (active || isFullscreen) {
					drawTopPanel(graphics);
					// mapTiles[i] holds the first and last answer index of row i, both inclusive.
					// letterPositions[j] holds x, y and a flag where 1 shows the letter, so it
					// needs an entry for every index the rows cover.
					for (int i = 0; i < mapTiles.length; ++i) {
						for (int j = mapTiles[i][0]; j <= mapTiles[i][1]; ++j) {
							// Spaces, apostrophes and hyphens get no slot. The first boolean
							// passed marks a slot that begins a word: either the row's first index
							// or one after such a separator.
							if (answer.charAt(j) != ' ' && answer.charAt(j) != '\'' && answer.charAt(j) != '-') {
								clipToScreen(graphics);
								drawLetterSlot(graphics, j == mapTiles[i][0] || (j > 1 && (answer.charAt(j - 1) == ' ' || answer.charAt(j - 1) == '\'' || answer.charAt(j - 1) == '-')), true, true, true, letterPositions[j][0],
										letterPositions[j][1], false);
							}
							if (letterPositions[j][2] == 1) {
								drawLetter(graphics, j);
							}
						}
					}
					clipToScreen(graphics);
					// substring drops the first character of hintText, so hintText must be
					// non-null and non-empty here.
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					isFullscreen = false;
				}
				if (exitRequested) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					// The figure frame is offset by 6 - maxMisses, so the last miss always lands
					// on frame 6. maxMisses 6 and missCount 2 give frame 2; maxMisses 4 and
					// missCount 2 give frame 4.
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					drawTimeline(graphics);
					exitRequested = false;
				} else {
					graphics.setClip(27, bannerHeight + 3, screenWidth, screenHeight);
					clipToScreen(graphics);
					backgroundSprite.drawAt(graphics, 2, currentTime - eventTime, 146, bannerHeight + 100 + 72, (byte) 0, true);
					hintFont.drawSprite(graphics, 0, charHeight, lifeY, (byte) 0);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					drawTimeline(graphics);
				}
				if (busy) {
					drawTimeline(graphics);
					busy = false;
				}
				if (hasVibration) {
					drawMenuButtons(graphics);
					hasVibration = false;
				}
				if (isLoading) {
					drawNameLabel(graphics, displayText);
					drawScoreBoard(graphics);
				}
				if (isNewRecord) {
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					isNewRecord = false;
				}
				if (isKeyDown) {
					for (int i = 0; i < letterHits.length; ++i) {
						if (letterHits[i] == 1) {
							drawLetter(graphics, i);
						}
					}
					isKeyDown = false;
				}
				if (isTouchMode) {
					drawKeyLetter(graphics, missCount - 1);
					isTouchMode = false;
				}
				if (connected) {
					graphics.setColor(13158);
					// The cleared box is measured on "99:99:99" rather than on the current text,
					// so its width does not change as the digits do.
					final int n5 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight5 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n5, lineHeight5);
					final String formatTime4 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime4, textY, bodyY, font.measureWidth(formatTime4.toCharArray()), lineHeight5, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
				}
				active = false;
				break;

			case 25:
				if (active) {
					if (active || hasSound) {
						drawTopPanel(graphics);
						hasSound = false;
					}
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
					}
					if (busy) {
						drawTimeline(graphics);
					}
					clipToScreen(graphics);
					speakerSprite.drawSprite(graphics, 0, bodyX, bodyY2, (byte) 0);
					if (hasOptions) {
						drawStartButton(graphics);
					}
				}
				break;

			case 26:
				if (active) {
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
					}
					active = false;
				}
				break;

			case 23:
				if (active) {
					if (active || hasSound) {
						drawTopPanel(graphics);
						hasSound = false;
					}
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, 0, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
						drawGrid(graphics, 0);
						exitRequested = false;
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
						busy = false;
					}
					clipToScreen(graphics);
					speakerSprite.drawAt(graphics, 0, currentTime - eventTime, bodyX, bodyY2, (byte) 0, true);
					if (hasOptions) {
						drawStartButton(graphics);
					}
					if (!figureLabelDrawn) {
						// labelX is a quarter of contentWidth2, and the width leaves that margin
						// on both sides. A contentWidth2 of 80 gives x 20 and width screenWidth -
						// 40.
						final int labelX = contentWidth2 >> 1 >> 1;
						final int labelY = screenHeight - labelHeight - 2;
						// loadWord runs once here. figureLabelDrawn then stays set, so the text is
						// not reloaded every frame.
						loadWord(labels[18], labelX, labelY, screenWidth - (labelX << 1), labelY);
						figureLabelDrawn = true;
					}
					if (active || isWaiting) {
						drawWordBoard(graphics, true);
						// isWaiting stays set, and the board keeps repainting, until firstLineY
						// equals boardY plus half of smallFont.lineGap.
						if (firstLineY == boardY + (smallFont.lineGap >> 1)) {
							isWaiting = false;
						}
					}
				}
				break;

			case 24:
				if (active) {
					if (active || hasSound) {
						drawTopPanel(graphics);
						hasSound = false;
					}
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
						exitRequested = false;
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
						busy = false;
					}
					clipToScreen(graphics);
					speakerSprite.drawAt(graphics, 0, currentTime - eventTime, bodyX, bodyY2, (byte) 0, true);
					if (hasOptions) {
						drawStartButton(graphics);
					}
					if (!figureLabelDrawn) {
						// Only modes 1 and 2 load a label. Any other mode still sets
						// figureLabelDrawn, so no text is loaded for this phase.
						if (gameMode == 2) {
							final int labelX = contentWidth2 >> 1 >> 1;
							final int labelY = screenHeight - labelHeight - 2;
							loadWord(labels[20], labelX, labelY, screenWidth - (labelX << 1), labelY);
						} else if (gameMode == 1) {
							final int labelX = contentWidth2 >> 1 >> 1;
							final int labelY = screenHeight - labelHeight - 2;
							loadWord(labels[19], labelX, labelY, screenWidth - (labelX << 1), labelY);
						}
						figureLabelDrawn = true;
					}
					if (active || isWaiting) {
						drawWordBoard(graphics, true);
						isWaiting = false;
					}
				}
				break;

			case 27:
				if (active) {
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, backgroundScrollX, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (active || busy) {
						drawTimeline(graphics);
					}
					if (active || isNewRecord) {
						for (int i = 0; i < maxMisses; ++i) {
							drawKeyLetter(graphics, i);
						}
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						currentFont.drawSprite(graphics, 0, 2 + figureOffset, 85, (byte) 0);
					}
					if (active || connected) {
						graphics.setColor(13158);
						final int n = font.measureWidth("99:99:99".toCharArray());
						final byte lineHeight = font.lineHeight;
						graphics.fillRect(textY, bodyY, n, lineHeight);
						final String formatTime = formatTime(elapsedMillis);
						font.drawText(graphics, formatTime, textY, bodyY, font.measureWidth(formatTime.toCharArray()), lineHeight, 3);
						currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
						connected = false;
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
					}
					clipToScreen(graphics);
					footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
					if (active || hasSound) {
						drawLetterSlotRow(graphics);
						if (active && isRepeat) {
							clipToScreen(graphics);
							smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
						}
						if (active && isFullscreen) {
							for (int i = 0; i < mapTiles.length; ++i) {
								for (int j = mapTiles[i][0]; j <= mapTiles[i][1]; ++j) {
									if (answer.charAt(j) != ' ') {
										clipToScreen(graphics);
										if (drawTimerSlot(graphics, false, false, false, false, letterPositions[j][0], letterPositions[j][1], false) == -1) {
											drawLetterSlot(graphics, j == mapTiles[i][0] || (j > 1 && answer.charAt(j - 1) == ' '), true, true, true, letterPositions[j][0], letterPositions[j][1], false);
										}
										// When cell animation 0 returns -1, frame 5 is drawn so
										// the cell keeps its end image.
										if (cellSprite.drawAt(graphics, 0, cellTime, letterPositions[j][0], letterPositions[j][1], (byte) 0, false) == -1) {
											cellSprite.drawSprite(graphics, 5, letterPositions[j][0], letterPositions[j][1], (byte) 0);
										}
									}
								}
							}
						}
					}
				}
				break;

			case 20:
				if (active) {
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, -backgroundScroll, bannerHeight + 3, 20);
						drawGrid(graphics, -backgroundScroll);
						exitRequested = false;
					}
					if (active || hasSound) {
						drawTopPanel(graphics);
						hasSound = false;
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
						isNewRecord = false;
					}
					active = false;
				}
				break;

			case 28:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, backgroundScrollX, bannerHeight + 3, 20);
					clipToScreen(graphics);
					backgroundSprite.drawAt(graphics, 0, currentTime - eventTime, 146, bannerHeight + 100 + 72, (byte) 0, false);
					drawGrid(graphics, 0);
					if (active || busy) {
						drawTimeline(graphics);
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || isLoading) {
						drawNameLabel(graphics, displayText);
						drawScoreBoard(graphics);
						isLoading = false;
					}
					if (active || isNewRecord) {
						for (int i = 0; i < maxMisses; ++i) {
							drawKeyLetter(graphics, i);
						}
						currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					}
					if (active || connected) {
						graphics.setColor(13158);
						final int n = font.measureWidth("99:99:99".toCharArray());
						final byte lineHeight = font.lineHeight;
						graphics.fillRect(textY, bodyY, n, lineHeight);
						final String formatTime = formatTime(elapsedMillis);
						font.drawText(graphics, formatTime, textY, bodyY, font.measureWidth(formatTime.toCharArray()), lineHeight, 3);
						currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					}
				}
				break;

			case 32:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					// Slot rows are 32 pixels apart starting at y 110: the first miss is at 110,
					// the third at 174. missCount must be at least 1 here, or
					// answerChars[missCount - 1] fails with index -1.
					final int y13 = 110 + (missCount - 1) * 32;
					final int drawAt3 = currentFont.drawAt(graphics, 0, currentTime - eventTime, 2, 85, (byte) 0, true);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					// Because of the && order, drawTimerSlot is called only once the figure
					// animation returns -1. The character is written only after both are done, and
					// 'a' is never written.
					if (drawAt3 == -1 && drawTimerSlot(graphics, false, false, false, false, 5, y13, true) == -1 && answerChars[missCount - 1] != 'a') {
						clipToScreen(graphics);
						font.drawText(graphics, String.valueOf(answerChars[missCount - 1]), 6, y13 + 1, 13, 25, 3);
					}
					drawGrid(graphics, 0);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n9 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight9 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n9, lineHeight9);
					final String formatTime7 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime7, textY, bodyY, font.measureWidth(formatTime7.toCharArray()), lineHeight9, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					footSprite.drawAt(graphics, 0, currentTime - eventTime, footX, footY, (byte) 0, true);
					if (!figureLabelDrawn) {
						final int labelX = contentWidth2 >> 1 >> 1;
						final int labelY = screenHeight - labelHeight - 2;
						// The label index steps with the figure stage. maxMisses 6 and missCount 1
						// give labels[33], and maxMisses 4 and missCount 2 give labels[36]. With
						// missCount up to maxMisses, the highest index is 38.
						loadWord(labels[33 + (6 - maxMisses) + missCount - 1], labelX, labelY, screenWidth - labelX - girlWidth, labelY);
						figureLabelDrawn = true;
					}
					drawWordBoard(graphics, false);
				}
				break;

			case 31:
				if (active) {
					drawTopPanel(graphics);
					clipToScreen(graphics);
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					for (int i = 0; i < letterPositions.length; ++i) {
						for (int j = 0; j < mapTiles.length; ++j) {
							for (int k = mapTiles[j][0]; k <= mapTiles[j][1]; ++k) {
								if (answer.charAt(k) != ' ' && answer.charAt(k) != '\'' && answer.charAt(k) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, k == mapTiles[j][0] || (k > 1 && (answer.charAt(k - 1) == ' ' || answer.charAt(k - 1) == '\'' || answer.charAt(k - 1) == '-')), true, true, true, letterPositions[k][0],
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
							// This clears the 13 x 25 cell one pixel inside the slot border before
							// the timer slot is drawn, so old letter pixels do not show through.
							graphics.fillRect(letterPositions[i][0] + 1, letterPositions[i][1] + 1, 13, 25);
							final int drawTimerSlot4 = drawTimerSlot(graphics, false, false, false, false, letterPositions[i][0], letterPositions[i][1], false);
							// isReady is reset for each hit letter, so after the loop it reflects
							// only the last index whose letterHits entry is 1.
							isReady = false;
							if (drawTimerSlot4 == -1) {
								drawLetter(graphics, i);
								isReady = true;
							}
						}
					}
					if (exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, 0, bannerHeight + 3, 20);
						hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
						drawGrid(graphics, 0);
						drawTimeline(graphics);
						exitRequested = false;
					} else {
						graphics.setClip(27, bannerHeight + 3, screenWidth, screenHeight);
						clipToScreen(graphics);
						backgroundSprite.drawAt(graphics, 2, currentTime - eventTime, 146, bannerHeight + 100 + 72, (byte) 0, true);
						hintFont.drawSprite(graphics, 0, charHeight, lifeY, (byte) 0);
						hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
						drawGrid(graphics, 0);
						drawTimeline(graphics);
					}
					drawTimeline(graphics);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					drawScoreBoard(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					for (int i = 0; i < letterHits.length; ++i) {
						if (letterHits[i] == 1) {
							drawLetter(graphics, i);
						}
					}
					graphics.setColor(13158);
					final int n8 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight8 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n8, lineHeight8);
					final String formatTime6 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime6, textY, bodyY, font.measureWidth(formatTime6.toCharArray()), lineHeight8, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					// On a full repaint this case ends here. The loop below runs only when active
					// is false and redraws just the hit cells.
					break;
				}
				for (int i = 0; i < letterHits.length; ++i) {
					if (letterHits[i] == 1) {
						clipToScreen(graphics);
						graphics.setColor(0);
						graphics.fillRect(letterPositions[i][0] + 1, letterPositions[i][1] + 1, 13, 25);
						final int drawTimerSlot5 = drawTimerSlot(graphics, false, false, false, false, letterPositions[i][0], letterPositions[i][1], false);
						if (drawTimerSlot5 == -1) {
							drawLetter(graphics, i);
						}
					}
				}
				break;

			case 33:
			case 35:
				if (active || hasSound) {
					drawTopPanel(graphics);
					clipToScreen(graphics);
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					for (int i = 0; i < letterPositions.length; ++i) {
						for (int j = 0; j < mapTiles.length; ++j) {
							for (int k = mapTiles[j][0]; k <= mapTiles[j][1]; ++k) {
								if (answer.charAt(k) != ' ' && answer.charAt(k) != '\'' && answer.charAt(k) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, k == mapTiles[j][0] || (k > 1 && (answer.charAt(k - 1) == ' ' || answer.charAt(k - 1) == '\'' || answer.charAt(k - 1) == '-')), true, true, true, letterPositions[k][0],
											letterPositions[k][1], false);
								}
								if (letterPositions[k][2] == 1) {
									drawLetter(graphics, k);
								}
							}
						}
					}
					hasSound = false;
				}
				graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
				graphics.drawImage(background, 0, bannerHeight + 3, 20);
				drawTimeline(graphics);
				for (int i = 0; i < maxMisses; ++i) {
					drawKeyLetter(graphics, i);
				}
				currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
				hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
				drawGrid(graphics, 0);
				drawMenuButtons(graphics);
				drawNameLabel(graphics, displayText);
				graphics.setColor(13158);
				final int n7 = font.measureWidth("99:99:99".toCharArray());
				final byte lineHeight7 = font.lineHeight;
				graphics.fillRect(textY, bodyY, n7, lineHeight7);
				final String formatTime5 = formatTime(elapsedMillis);
				font.drawText(graphics, formatTime5, textY, bodyY, font.measureWidth(formatTime5.toCharArray()), lineHeight7, 3);
				currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
				speakerSprite.drawSprite(graphics, 0, bodyX, bodyY2, (byte) 0);
				if (hasOptions) {
					drawStartButton(graphics);
				}
				footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
				active = false;
				break;

			case 41:
				if (active || hasSound) {
					drawTopPanel(graphics);
					clipToScreen(graphics);
					smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
					for (int i = 0; i < letterPositions.length; ++i) {
						for (int j = 0; j < mapTiles.length; ++j) {
							for (int k = mapTiles[j][0]; k <= mapTiles[j][1]; ++k) {
								if (answer.charAt(k) != ' ' && answer.charAt(k) != '\'' && answer.charAt(k) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, k == mapTiles[j][0] || (k > 1 && (answer.charAt(k - 1) == ' ' || answer.charAt(k - 1) == '\'' || answer.charAt(k - 1) == '-')), true, true, true, letterPositions[k][0],
											letterPositions[k][1], false);
								}
								if (letterPositions[k][2] == 1) {
									drawLetter(graphics, k);
								}
							}
						}
					}
					hasSound = false;
				}
				graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
				graphics.drawImage(background, 0, bannerHeight + 3, 20);
				drawTimeline(graphics);
				for (int i = 0; i < maxMisses; ++i) {
					drawKeyLetter(graphics, i);
				}
				currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
				hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
				drawGrid(graphics, 0);
				drawMenuButtons(graphics);
				drawNameLabel(graphics, displayText);
				graphics.setColor(13158);
				final int n16 = font.measureWidth("99:99:99".toCharArray());
				final byte lineHeight16 = font.lineHeight;
				graphics.fillRect(textY, bodyY, n16, lineHeight16);
				final String formatTime14 = formatTime(elapsedMillis);
				font.drawText(graphics, formatTime14, textY, bodyY, font.measureWidth(formatTime14.toCharArray()), lineHeight16, 3);
				currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
				speakerSprite.drawSprite(graphics, 0, bodyX, bodyY2, (byte) 0);
				if (hasOptions) {
					drawStartButton(graphics);
				}
				footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
				active = false;
				break;

			case 34:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					final int y14 = 110 + (missCount - 1) * 32;
					final int drawAt4 = currentFont.drawAt(graphics, 0, currentTime - eventTime, 2, 85, (byte) 0, true);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					if (drawAt4 == -1 && drawTimerSlot(graphics, false, false, false, false, 5, y14, true) == -1 && answerChars[missCount - 1] != 'a') {
						clipToScreen(graphics);
						font.drawText(graphics, String.valueOf(answerChars[missCount - 1]), 6, y14 + 1, 13, 26, 3);
					}
					drawGrid(graphics, 0);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n10 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight10 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n10, lineHeight10);
					final String formatTime8 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime8, textY, bodyY, font.measureWidth(formatTime8.toCharArray()), lineHeight10, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					clipToScreen(graphics);
					speakerSprite.drawAt(graphics, 0, currentTime - eventTime, bodyX, bodyY2, (byte) 0, true);
					if (hasOptions) {
						drawStartButton(graphics);
					}
					if (!figureLabelDrawn) {
						final int labelX = contentWidth2;
						final int labelY = screenHeight - labelHeight - 2;
						loadWord(labels[33 + (6 - maxMisses) + missCount - 1], labelX, labelY, screenWidth - labelX, labelY);
						figureLabelDrawn = true;
					}
					drawWordBoard(graphics, true);
				}
				break;

			case 36:
				if (active) {
					graphics.setColor(13158);
					final int n11 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight11 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n11, lineHeight11);
					final String formatTime9 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime9, textY, bodyY, font.measureWidth(formatTime9.toCharArray()), lineHeight11, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					if (active || isLoading) {
						drawMenuButtons(graphics);
						drawNameLabel(graphics, displayText);
						isLoading = false;
					}
					if (!figureLabelDrawn) {
						// The random label choice sits behind figureLabelDrawn, so it is made once
						// per phase instead of changing every frame.
						final int randomInRange = randomInRange(0, 1);
						final int labelX = contentWidth2 >> 1 >> 1;
						final int labelY = screenHeight - labelHeight - 2;
						loadWord(labels[31 + randomInRange], labelX, labelY, screenWidth - labelX - girlWidth, screenHeight);
						figureLabelDrawn = true;
					}
					drawWordBoard(graphics, false);
				}
				break;

			case 22:
				if (active) {
					if (active || hasSound) {
						drawTopPanel(graphics);
						hasSound = false;
					}
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, 0, bannerHeight + 3, 20);
						drawGrid(graphics, 0);
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
						isNewRecord = false;
					}
					clipToScreen(graphics);
					speakerSprite.drawSprite(graphics, 0, bodyX, bodyY2, (byte) 0);
					if (hasOptions) {
						drawStartButton(graphics);
					}
				}
				break;

			case 37:
			case 38:
				if (active) {
					// Both commands take labels[22].
					final String s4 = ((commandCode == 37) ? labels : labels)[22];
					if (active || isFullscreen) {
						drawTopPanel(graphics);
						for (int i = 0; i < mapTiles.length; ++i) {
							for (int j = mapTiles[i][0]; j <= mapTiles[i][1]; ++j) {
								if (answer.charAt(j) != ' ' && answer.charAt(j) != '\'' && answer.charAt(j) != '-') {
									clipToScreen(graphics);
									drawLetterSlot(graphics, j == mapTiles[i][0] || (j > 1 && (answer.charAt(j - 1) == ' ' || answer.charAt(j - 1) == '\'' || answer.charAt(j - 1) == '-')), true, true, true, letterPositions[j][0],
											letterPositions[j][1], false);
								}
								drawLetter(graphics, j);
								isFullscreen = false;
							}
							clipToScreen(graphics);
							smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
						}
						// active is cleared inside this first block. Every later "active || flag"
						// test in this frame therefore depends on its own flag alone.
						active = false;
					}
					if (active || exitRequested) {
						graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
						graphics.drawImage(background, 0, bannerHeight + 3, 20);
						clipToScreen(graphics);
						final int drawAt5 = backgroundSprite.drawAt(graphics, 1, currentTime - eventTime, 146, bannerHeight + 100 + 72, (byte) 0, false);
						drawGrid(graphics, 0);
						drawTimeline(graphics);
						// A -1 from background animation 1 ends the game-over replay. Clearing
						// exitRequested stops it restarting, and gameOverDrawn lets the message
						// below draw once.
						if (drawAt5 == -1) {
							exitRequested = false;
							gameOverDrawn = true;
						}
					}
					if (active || gameOverDrawn) {
						drawGrid(graphics, 0);
						clipToScreen(graphics);
						smallFont.drawText(graphics, s4, 48, bannerHeight + 72 + 3, 125, 110, 3);
						gameOverDrawn = false;
					}
					if (active || busy) {
						drawTimeline(graphics);
					}
					if (active || hasVibration) {
						drawMenuButtons(graphics);
						hasVibration = false;
					}
					if (active || isNewRecord) {
						for (int i = 0; i < maxMisses; ++i) {
							drawKeyLetter(graphics, i);
						}
						currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					}
					if (active || connected) {
						graphics.setColor(13158);
						final int n3 = font.measureWidth("99:99:99".toCharArray());
						final byte lineHeight3 = font.lineHeight;
						graphics.fillRect(textY, bodyY, n3, lineHeight3);
						final String formatTime2 = formatTime(elapsedMillis);
						font.drawText(graphics, formatTime2, textY, bodyY, font.measureWidth(formatTime2.toCharArray()), lineHeight3, 3);
						currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					}
				}
				break;

			case 39:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n12 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight12 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n12, lineHeight12);
					final String formatTime10 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime10, textY, bodyY, font.measureWidth(formatTime10.toCharArray()), lineHeight12, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					speakerSprite.drawSprite(graphics, 0, bodyX, bodyY2, (byte) 0);
					if (hasOptions) {
						drawStartButton(graphics);
					}
					footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
				}
				break;

			case 40:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n13 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight13 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n13, lineHeight13);
					final String formatTime11 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime11, textY, bodyY, font.measureWidth(formatTime11.toCharArray()), lineHeight13, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					speakerSprite.drawAt(graphics, 0, currentTime - eventTime, bodyX, bodyY2, (byte) 0, true);
					if (hasOptions) {
						drawStartButton(graphics);
					}
					if (!figureLabelDrawn) {
						final int labelX = contentWidth2;
						final int labelY = screenHeight - labelHeight - 2;
						// Mode 2 with no misses uses labels[62]; every other case uses labels[45].
						if (gameMode == 2 && missCount == 0) {
							loadWord(labels[62], labelX, labelY, screenWidth - labelX - 4, labelY);
						} else {
							loadWord(labels[45], labelX, labelY, screenWidth - labelX - 4, labelY);
						}
						figureLabelDrawn = true;
					}
					drawWordBoard(graphics, true);
					footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
					drawScoreBoard(graphics);
				}
				break;

			case 42:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i <= bonusTimer; ++i) {
						drawKeyLetter(graphics, i);
					}
					// This bumps activeRow one past the last tallied row. The exit test further
					// down waits for missCount + 1, so the last row's result stays on screen for
					// one more frame.
					if (activeRow == missCount) {
						++activeRow;
					}
					currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					clipToScreen(graphics);
					int drawAt6 = backgroundSprite.drawAt(graphics, 1, currentTime - eventTime, 146, bannerHeight + 100 + 72, (byte) 0, false);
					drawGrid(graphics, 0);
					if (drawAt6 == -1) {
						// canPlay latches on the first frame after the background animation ends.
						// The first row's timer therefore starts then, not at phase entry.
						if (!canPlay) {
							rowStartTime = currentTime;
							canPlay = true;
						}
						// The drawAt6 == -1 condition stops the loop at the row that is still
						// animating. At most one row plays per frame, visited from i = 0 upward.
						for (int i = 0; i < missCount && drawAt6 == -1; ++i) {
							if (activeRow == i) {
								if (activeRow < missCount) {
									clipToScreen(graphics);
									// Rows count upward from the bottom slot. With maxMisses 6,
									// row 0 is at y 110 + 5 * 32 = 270 and row 1 at 238. A return
									// of -1 is taken as the animation being over.
									drawAt6 = cellSprite.drawAt(graphics, 2, currentTime - rowStartTime, 5, 110 + (maxMisses - 1) * 32 - i * 32, (byte) 0, false);
								}
								if (drawAt6 != -1) {
									drawGrid(graphics, 0);
									clipToScreen(graphics);
									smallFont.drawText(graphics, labels[46] + " X " + String.valueOf(missCount - i), 48, bannerHeight + 72 + 3, 125, 110, 3);
								} else {
									++activeRow;
									--bonusTimer;
									// bonusTimer drops by one per tallied row but is floored at
									// maxMisses - missCount - 1. With maxMisses 6 and missCount 2,
									// it never goes below 3.
									if (bonusTimer < maxMisses - missCount - 1) {
										bonusTimer = maxMisses - missCount - 1;
									}
									rowStartTime = currentTime;
								}
							}
						}
						// activeRow reaches missCount + 1 only after the check at the top has
						// bumped it past the last tallied row. With missCount 0 and activeRow 0,
						// that bump alone is enough, so phase 43 starts as soon as the background
						// animation returns -1.
						if (drawAt6 == -1 && activeRow == missCount + 1) {
							// The empty loop leaves bonusLevel at min(2, 5 - bonusTimer). A
							// bonusTimer of 2 gives 2, 4 gives 1, 5 gives 0, and anything above 5
							// gives a negative value.
							for (bonusLevel = 2; bonusTimer + bonusLevel >= 6; --bonusLevel) {}
							setPhase((byte) 43, currentTime);
						}
					}
					break;
				}
				break;

			case 43:
				if (active) {
					clipToScreen(graphics);
					int drawAt7 = backgroundSprite.drawAt(graphics, 0, currentTime - eventTime, 146, bannerHeight + 100 + 72, (byte) 0, false);
					drawTimeline(graphics);
					for (int i = 0; i <= bonusTimer; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
					drawGrid(graphics, 0);
					if (drawAt7 == -1) {
						if (exitRequested) {
							graphics.drawImage(background, 0, bannerHeight + 3, 20);
							drawTimeline(graphics);
							drawGrid(graphics, 0);
						}
						// As in phase 42, row timing starts on the first frame after the
						// background animation has finished.
						if (!canPlay) {
							rowStartTime = currentTime;
							canPlay = true;
						}
						for (int i = 0; i <= bonusTimer + activeRow; ++i) {
							drawKeyLetter(graphics, i);
						}
						currentFont.drawSprite(graphics, 0, 2, 85, (byte) 0);
						for (int i = 0; i < bonusLevel && drawAt7 == -1; ++i) {
							if (activeRow == i) {
								clipToScreen(graphics);
								// Bonus rows sit directly below the kept slots. bonusTimer 3 and i
								// 0 give y 110 + 4 * 32 = 238.
								drawAt7 = cellSprite.drawAt(graphics, 3, currentTime - rowStartTime, 5, 110 + (bonusTimer + 1 + i) * 32, (byte) 0, false);
								hintFont.drawSprite(graphics, 0 + bonusLevel, charHeight, lifeY, (byte) 0);
								drawGrid(graphics, 0);
								// activeRow advances only while it is below bonusLevel. Once it
								// equals bonusLevel, the phase switch below fires.
								if (drawAt7 == -1 && activeRow < bonusLevel) {
									++activeRow;
									rowStartTime = currentTime;
								}
							}
						}
						if (drawAt7 == -1 && activeRow == bonusLevel) {
							// 0 % 5 is 0, so zero correct guesses also leads to 44. The flashTimer
							// test is reached only for other counts.
							if (correctGuesses % 5 == 0) {
								setPhase((byte) 44, currentTime);
							} else if (flashTimer < 10) {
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
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i <= bonusTimer + bonusLevel; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawAt(graphics, 0, currentTime - eventTime, 2, 85, (byte) 0, true);
					drawGrid(graphics, 0);
					clipToScreen(graphics);
					smallFont.drawText(graphics, labels[59], 48, bannerHeight + 72 + 3, 125, 110, 3);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n14 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight14 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n14, lineHeight14);
					final String formatTime12 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime12, textY, bodyY, font.measureWidth(formatTime12.toCharArray()), lineHeight14, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
					break;
				}
				break;

			case 45:
				if (active) {
					clipToScreen(graphics);
					drawTopPanel(graphics);
					String s5 = "";
					// flashTimer below 5 shows labels[61], and 5 to 9 shows labels[60]. A value of
					// 10 or more draws an empty string, though phase 43 sends here only below 10.
					if (flashTimer < 5) {
						s5 = labels[61];
					} else if (flashTimer < 10) {
						s5 = labels[60];
					}
					clipToScreen(graphics);
					smallFont.drawText(graphics, s5, 0, 0, screenWidth, bannerHeight, 3);
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i <= bonusTimer + bonusLevel; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawAt(graphics, 0, currentTime - eventTime, 2, 85, (byte) 0, true);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n15 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight15 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n15, lineHeight15);
					final String formatTime13 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime13, textY, bodyY, font.measureWidth(formatTime13.toCharArray()), lineHeight15, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					break;
				}
				break;

			case 46:
				if (active) {
					graphics.setClip(0, bannerHeight, screenWidth, screenHeight - bannerHeight - bottomBarHeight);
					graphics.drawImage(background, 0, bannerHeight + 3, 20);
					drawTimeline(graphics);
					for (int i = 0; i < maxMisses; ++i) {
						drawKeyLetter(graphics, i);
					}
					currentFont.drawAt(graphics, 0, currentTime - eventTime, 2, 85, (byte) 0, true);
					hintFont.drawSprite(graphics, 0 + missCount + (6 - maxMisses), charHeight, lifeY, (byte) 0);
					drawGrid(graphics, 0);
					drawMenuButtons(graphics);
					drawNameLabel(graphics, displayText);
					graphics.setColor(13158);
					final int n6 = font.measureWidth("99:99:99".toCharArray());
					final byte lineHeight6 = font.lineHeight;
					graphics.fillRect(textY, bodyY, n6, lineHeight6);
					final String formatTime10 = formatTime(elapsedMillis);
					font.drawText(graphics, formatTime10, textY, bodyY, font.measureWidth(formatTime10.toCharArray()), lineHeight6, 3);
					currentFont.drawAnimated(graphics, 3, currentTime - eventTime, 34, figureY, true);
					footSprite.drawSprite(graphics, 0, footX, footY, (byte) 0);
					if (active || hasSound) {
						drawLetterSlotRow(graphics);
						if (isRepeat) {
							clipToScreen(graphics);
							smallFont.drawText(graphics, categories[categoryIndex] + " - " + hintText.substring("#".length()), 0, 3, screenWidth - 0, smallFont.lineHeight, 3);
						}
						if (active && isFullscreen) {
							for (int i = 0; i < mapTiles.length; ++i) {
								for (int j = mapTiles[i][0]; j <= mapTiles[i][1]; ++j) {
									if (answer.charAt(j) != ' ') {
										clipToScreen(graphics);
										if (drawTimerSlot(graphics, false, false, false, false, letterPositions[j][0], letterPositions[j][1], false) == -1) {
											drawLetterSlot(graphics, j == mapTiles[i][0] || (j > 1 && answer.charAt(j - 1) == ' '), true, true, true, letterPositions[j][0], letterPositions[j][1], false);
										}
										if (cellSprite.drawAt(graphics, 0, cellTime, letterPositions[j][0], letterPositions[j][1], (byte) 0, false) == -1) {
											cellSprite.drawSprite(graphics, 5, letterPositions[j][0], letterPositions[j][1], (byte) 0);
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

}
