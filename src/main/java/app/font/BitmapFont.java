/*
 * Reads a binary bitmap font (metrics, texture regions, a character-to-region table, then an
 * encoded image) from a byte array, and draws or measures text with it through MIDP
 * Graphics.drawRegion. read fills every field and then sorts glyphChars together with
 * glyphIndices, so binarySearch can map a character to its regions. Every drawing path ends in
 * drawChar and drawGlyph: drawText runs through layoutAndDraw, wrapLines, drawLines and drawLine,
 * while drawString runs through drawChars. wrapLines produces {start, end, width} line triples,
 * which drawLines and drawLineRange consume, so one layout can be drawn again or in slices.
 * currentImage is the single texture every region is cut from.
 */
package app.font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Instances come only from read, which sets every field before returning the font.
 */
public final class BitmapFont {

    /**
     * lineHeight and spaceWidth are read as unsigned bytes; lineGap and charSpacing are read as
     * signed bytes, so they may be negative and pull lines or characters closer together.
     */
    public byte lineHeight, // eilutes aukstis
            lineGap, // tarpas tarp eiluciu
            charSpacing, // tarpas tarp simboliu
            spaceWidth; // tarpo simbolio plotis
    /**
     * The texture drawGlyph cuts regions from; when palettes are given it is one of pageImages,
     * chosen by selectPage.
     */
    public Image currentImage;

    /**
     * Each row holds x, y, width, height, x offset and y offset within the texture. Characters
     * refer to rows by index, so one row can serve several characters.
     */
    private short[][] glyphRegions; // visos teksturos sritys visiems simboliams.
    private char[] glyphChars; // surusiuotas simboliu masyvas.
    /**
     * glyphIndices[i] belongs to glyphChars[i]; quickSort swaps both arrays in the same steps to
     * keep those pairs together.
     */
    private short[][] glyphIndices; // kiekvieno atitinkamo simbolio regionu indeksai iš glyphRegions,
    /**
     * Holds one decoded image per palette row, and is an empty array when the font is loaded
     * without palettes.
     */
    private Image[] pageImages; // perspalvinti to paties vaizdo variantai

    /**
     * Passing null palettes decodes the trailing image once as it is; the result is null when
     * reading fails.
     */
    public static BitmapFont load(byte[] data) {
        return BitmapFont.read(new DataInputStream(new ByteArrayInputStream(data)), (int[][]) null);
    }

    /**
     * Stream layout: four metric bytes, a region count byte, six bytes per region, a character
     * count byte, then per character a two-byte code, a region count byte and that many region
     * index bytes; the rest of the stream is the image. Because counts and indices are single
     * unsigned bytes, there are at most 255 regions and 255 characters.
     */
    private static BitmapFont read(DataInputStream dataInputStream, int[][] pageColors) {
        short glyphCount;

        BitmapFont bitmapFont = new BitmapFont();

        // skaitome srifto duomenis ir, jei reikia, perspalviname vaizda

        try {
            bitmapFont.lineHeight = (byte) dataInputStream.readUnsignedByte();
            bitmapFont.lineGap = dataInputStream.readByte();
            bitmapFont.charSpacing = dataInputStream.readByte();
            bitmapFont.spaceWidth = (byte) dataInputStream.readUnsignedByte();

            // sritys
            bitmapFont.glyphRegions = new short[(glyphCount = (short) dataInputStream.readUnsignedByte())][6];

            // Region x, y, width and height are unsigned bytes, so each lies in 0..255.
            for (int i = 0; i < bitmapFont.glyphRegions.length; i++) {
                bitmapFont.glyphRegions[i][0] = (short) dataInputStream.readUnsignedByte(); // x teksturoj
                bitmapFont.glyphRegions[i][1] = (short) dataInputStream.readUnsignedByte(); // y teksturoj
                bitmapFont.glyphRegions[i][2] = (short) dataInputStream.readUnsignedByte(); // simbolio plotis
                bitmapFont.glyphRegions[i][3] = (short) dataInputStream.readUnsignedByte(); // simbolio aukštis
                // The offsets are signed (-128..127); drawGlyph subtracts them from the drawing
                // position.
                bitmapFont.glyphRegions[i][4] = dataInputStream.readByte(); // simbolio xoffset
                bitmapFont.glyphRegions[i][5] = dataInputStream.readByte(); // simbolio yoffset
            }

            // simboliai
            bitmapFont.glyphChars = new char[glyphCount = (short) dataInputStream.readUnsignedByte()];
            bitmapFont.glyphIndices = new short[glyphCount][];

            for (int i = 0; i < bitmapFont.glyphChars.length; i++) {
                // readChar takes two bytes, high byte first.
                char characterCode = dataInputStream.readChar(); // simbolio kodas

                // simboli gali sudaryti keli regionai
                short[] buffer = new short[(glyphCount = (short) dataInputStream.readUnsignedByte())];

                for (int j = 0; j < glyphCount; ++j) {
                    buffer[j] = (short) dataInputStream.readUnsignedByte();
                }

                bitmapFont.glyphChars[i] = characterCode;
                bitmapFont.glyphIndices[i] = buffer;
            }

            // likusi dalis - vaizdo failas, skaitomas i baitu buferi
            ByteArrayOutputStream fileByteOutputStream = new ByteArrayOutputStream();
            // Copies the remaining bytes in 100-byte chunks until read returns -1 at the end of
            // the stream.
            byte[] readBuffer = new byte[100];
            int readBytesLength;

            while ((readBytesLength = dataInputStream.read(readBuffer)) != -1) {
                fileByteOutputStream.write(readBuffer, 0, readBytesLength);
            }

            readBuffer = fileByteOutputStream.toByteArray();
            fileByteOutputStream.close();

            // With palettes, one image is decoded per palette row, and all rows share the same
            // readBuffer.
            if (pageColors != null) {
                bitmapFont.pageImages = new Image[pageColors.length];

                for (int i = 0; i < pageColors.length; i++) {
                    // Each int is split into four bytes from high to low; for example 0x11223344
                    // gives {0x11, 0x22, 0x33, 0x44}.
                    short[][] palette = new short[pageColors[i].length][4];

                    for (int j = 0; j < pageColors[i].length; j++) {
                        palette[j][0] = (short) (pageColors[i][j] >>> 24 & 0xFF);
                        palette[j][1] = (short) (pageColors[i][j] >>> 16 & 0xFF);
                        palette[j][2] = (short) (pageColors[i][j] >>> 8 & 0xFF);
                        palette[j][3] = (short) (pageColors[i][j] & 0xFF);
                    }

                    // Each page is decoded from readBuffer right after applyPalette is called on
                    // it with that page's palette.
                    PngPatcher.applyPalette(readBuffer, palette);
                    bitmapFont.pageImages[i] = Image.createImage(readBuffer, 0, readBuffer.length);
                }
                // If pageColors is an empty array, the range check in selectPage rejects 0 and
                // currentImage stays unset.
                bitmapFont.selectPage(0);
            } else {
                // An empty array makes selectPage ignore every page number.
                bitmapFont.pageImages = new Image[0];
                bitmapFont.currentImage = Image.createImage(readBuffer, 0, readBuffer.length);
            }

            // surikiuojame simbolius dvejetainei paieskai
            bitmapFont.sortGlyphs();

            // Sorting has already run by this point, so every binarySearch made while drawing sees
            // glyphChars in ascending order.
            return bitmapFont;

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including EOFException from truncated data, gives null, so callers
            // must check the result.
            return null;
        }
    }

    /**
     * The & operator evaluates both bounds checks; an out-of-range page number leaves currentImage
     * unchanged.
     */
    private void selectPage(int pageNumber) {
        if ((pageNumber < this.pageImages.length) & pageNumber >= 0) {
            this.currentImage = this.pageImages[pageNumber];
        }
    }

    /**
     * Wraps the text to the given width, draws as many lines as fit in the box, and returns the
     * layout for reuse with drawLines or drawLineRange.
     */
    public final short[][] drawText(Graphics graphics, String text, int x, int y, int width, int height, int anchor) {
        return this.layoutAndDraw(graphics, text.toCharArray(), x, y, width, height, anchor);
    }

    private short[][] layoutAndDraw(Graphics graphics, char[] characters, int x, int y, int width, int height, int anchor) {
        // The layout is recomputed on every call, so callers that draw the same text repeatedly
        // can keep the returned lines instead.
        short[][] lines = wrapLines(characters, width);

        this.drawLines(graphics, characters, x, y, width, height, anchor, lines);
        return lines;
    }

    /**
     * Counts the whole lines that fit: for height 50 and lineHeight 12, 50/12 gives 4, and the
     * remainder of 2 drops it to 3. A single partial line is still drawn (height 13 gives 1),
     * while a height below lineHeight gives 0 and nothing is drawn.
     */
    public final short[][] drawLines(Graphics graphics, char[] characters, int x, int y, int width, int height, int anchor, short[][] lines) {
        int linesNumber = height / this.lineHeight;

        // nepilna paskutine eilute nepiesiama
        if (linesNumber > 1 && height % this.lineHeight != 0) {
            --linesNumber;
        }

        // ne daugiau nei yra eiluciu
        if (lines.length < linesNumber) {
            linesNumber = lines.length;
        }

        // Gives the block height used for vertical alignment; for example, 3 lines with lineHeight
        // 12 and lineGap 2 give 42.
        int verticalAlignment;
        if (linesNumber == 1) {
            verticalAlignment = linesNumber * this.lineHeight;

        } else {
            verticalAlignment = linesNumber * (this.lineGap + this.lineHeight);

        }

        // vertikalus lygiavimas

        if ((anchor & Graphics.BOTTOM) != 0) {
            // With BOTTOM, y moves up by the block height and no lineHeight is added.
            y -= verticalAlignment;

        } else {
            // vertikalus centras
            if ((anchor & Graphics.VCENTER) != 0) {
                // Adds lineHeight because drawGlyph draws upward from y; then adds half the free
                // space, so height 50 with a block of 42 adds 4 more.
                y += this.lineHeight;
                y += (height - verticalAlignment) >> 1;

            } else {
                // virsus (numatytasis):
                y += this.lineHeight;
            }
        }

        //  horizontalus centravimas

        if ((anchor & Graphics.RIGHT) != 0) {
            // x becomes the right edge; drawLine then subtracts each line's own width.
            x += width;

        } else if ((anchor & Graphics.HCENTER) != 0) {
            // x becomes the box centre; drawLine subtracts half of each line's width.
            x += width / 2;
        }

        // piesti eilutes
        for (int i = 0; i < linesNumber; ++i) {

            //  praleisti tuscias eilutes
            if (lines[i][2] != 0) {
                // Lines of width 0, such as a lone newline, are not drawn, but they still move y
                // down.
                this.drawLine(graphics, characters, x, y, anchor, lines[i]);
            }
            // pastumti vertikaliai
            y += this.lineGap;
            y += this.lineHeight;
        }

        return lines;
    }

    /**
     * Draws lines from lineStart up to lineStart + lineLen - 1, clipped to the array's length.
     * Only horizontal anchors apply: y is always the top of the first drawn line.
     */
    public final void drawLineRange(Graphics graphics, char[] characters, short[][] lines, int x, int y, int width, int anchor, int lineStart, int lineLen) {
        int lineNumber;
        if ((lineNumber = lineStart + lineLen) > lines.length) {
            lineNumber = lines.length;
        }

        //  pirmos eilutes apacia
        y += this.lineHeight;

        //  horizontalus centravimas
        if ((anchor & Graphics.RIGHT) != 0) {
            x += width;

        } else if ((anchor & Graphics.HCENTER) != 0) {
            x += width / 2;

        }
        // piesti eilutes
        for (int i = lineStart; i < lineNumber; ++i) {

            //  praleisti tuscias eilutes
            if (lines[i][2] != 0) {
                this.drawLine(graphics, characters, x, y, anchor, lines[i]);
            }

            // pastumti vertikaliai
            y += this.lineGap;
            y += this.lineHeight;
        }
    }

    /**
     * The triple holds the first index, the last index (inclusive) and the width, which sets the x
     * shift for RIGHT or HCENTER.
     */
    private void drawLine(Graphics graphics, char[] characters, int x, int y, int anchor, short[] lines) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= lines[2];

        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= lines[2] / 2;

        }

        // The end index is inclusive, so {3, 7, w} draws characters 3 through 7.
        for (int i = lines[0]; i < lines[1] + 1; ++i) {
            int width = this.drawChar(graphics, characters[i], x, y);

            // pridekime simbolio ploti ir tarpa
            x += width;
            x += this.charSpacing;
        }
    }

    /**
     * Draws a single line with no wrapping and returns its width; a newline is drawn or skipped
     * like any other character the table may or may not hold.
     */
    public final int drawString(Graphics graphics, String text, int x, int y, int anchor) {
        return this.drawChars(graphics, text.toCharArray(), x, y, anchor);
    }

    /**
     * TOP moves y down one lineHeight, since glyphs are drawn upward from y. BOTTOM moves y up by
     * lineGap, VCENTER moves it down by half a lineHeight, and any other anchor leaves y as given.
     */
    private int drawChars(Graphics graphics, char[] characters, int x, int y, int anchor) {
        // vertikalus lygiavimas
        if ((anchor & Graphics.TOP) != 0) {
            y += this.lineHeight;

        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.lineGap;

        } else {
            // vertikalus centravimas
            if ((anchor & Graphics.VCENTER) != 0) {
                y += this.lineHeight / 2;
            }
        }

        // Width stays 0 for left-aligned text, and is then summed while drawing. That sum includes
        // a charSpacing after the last character, which measureWidth's result does not.
        int width = 0;

        // horizontalus lygiavimas
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= (width = this.measureWidth(characters));
        } else {
            // centruoti
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= (width = this.measureWidth(characters)) / 2;
            }
        }

        // piesti visus simbolius su tarpais tarp ju; jei plotis dar nezinomas, jis sumuojamas

        if (width == 0) {
            for (int i = 0; i < characters.length; ++i) {
                // Each character is placed at the width summed so far, and x itself does not
                // change.
                width += this.drawChar(graphics, characters[i], x + width, y);
                width += this.charSpacing;
            }
        } else {
            for (int i = 0; i < characters.length; ++i) {
                x += this.drawChar(graphics, characters[i], x, y);
                x += this.charSpacing;
            }
        }

        return width;
    }

    /**
     * A space is never looked up and always advances by spaceWidth. A character missing from the
     * table draws nothing and advances by 0.
     */
    private int drawChar(Graphics graphics, char character, int x, int y) {
        // tarpas nepiesiamas, grazinamas jo plotis
        if (character == 32) {
            return this.spaceWidth;

        }

        // randame simboli dvejetaine paieska (masyvas surusiuotas)
        int charNumber;
        // The search covers the whole sorted table; -1 means the character has no entry.
        if ((charNumber = this.binarySearch(character, 0, this.glyphChars.length - 1)) == -1) {
            return 0;
        }

        // piesiame visus simbolio regionus
        short[] regionIndexes = this.glyphIndices[charNumber];
        // All regions are drawn at the same x and y, stacked on top of each other.
        int currentRegionWidth = this.drawGlyph(graphics, this.glyphRegions[regionIndexes[0]], x, y);

        for (int i = 1; i < regionIndexes.length; ++i) {
            this.drawGlyph(graphics, this.glyphRegions[regionIndexes[i]], x, y);
        }

        // grazinamas pirmojo regiono plotis
        return currentRegionWidth;
    }

    /**
     * y is treated as the bottom line. The region's bottom is placed at y minus its y offset, so
     * y=100, yoffset 2 and height 10 put its top at 88. The returned advance is the region width,
     * and the offsets do not affect it.
     */
    private int drawGlyph(Graphics graphics, short[] region, int x, int y) {
        // pritaikome regiono poslinkius
        x -= region[4];
        y -= region[5];
        y -= region[3];

        //  piesiame regiona
        graphics.drawRegion(this.currentImage, region[0], region[1], region[2], region[3], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
        return region[2];
    }

    //  greitasis rusiavimas pagal simbolio koda
    private void sortGlyphs() {
        this.quickSort(0, this.glyphChars.length - 1);
    }

    /**
     * Partition sort on glyphChars around the middle element's value, swapping glyphIndices in
     * step. The bounds checks in the inner scans keep both indices inside left..right. With
     * duplicate codes their final order is arbitrary, and binarySearch finds one of them.
     */
    private void quickSort(int left, int right) {
        int indexLow = left;
        int indexHigh = right;
        char element = this.glyphChars[(left + right) / 2];

        do {
            while (this.glyphChars[indexLow] < element && indexLow < right) {
                ++indexLow;
            }

            while (element < this.glyphChars[indexHigh] && indexHigh > left) {
                --indexHigh;
            }

            if (indexLow <= indexHigh) {
                char elementChar = this.glyphChars[indexLow];
                short[] elementIndexes = this.glyphIndices[indexLow];

                this.glyphChars[indexLow] = this.glyphChars[indexHigh];
                this.glyphIndices[indexLow] = this.glyphIndices[indexHigh];

                this.glyphChars[indexHigh] = elementChar;
                this.glyphIndices[indexHigh] = elementIndexes;

                ++indexLow;
                --indexHigh;
            }
        } while (indexLow <= indexHigh);

        // Each side still holding more than one element is sorted recursively.
        if (left < indexHigh) {
            this.quickSort(left, indexHigh);
        }

        if (indexLow < right) {
            this.quickSort(indexLow, right);
        }
    }


    // suskaido teksta i eilutes pagal plocio riba; kiekviena eilute: {pradzia, pabaiga, plotis}
    public final short[][] wrapLines(char[] characters, int width) {
        // Each character adds its width plus charSpacing to runningWidth, and each space adds
        // spaceWidth plus charSpacing. A space that follows a character records lineEnd and
        // lineWidth as a possible break. For "ab cd" with letters 5 wide, spacing 1, spaceWidth 3
        // and width 14, the space makes runningWidth 16, so {0, 1, 11} is emitted and runningWidth
        // drops to 4.
        Vector<short[]> lineList = new Vector<>();

        // busena: 67 ('C') - simbolis, 83 ('S') - tarpas, 78 ('N') - eilutes pabaiga
        int lastKind = 48;
        // While true, the next ordinary character becomes lineStart.
        boolean startsLine = true;
        int lineWidth = 0; // eilutes plotis
        int lineEnd = 0; // paskutinio eilutes simbolio indeksas
        int runningWidth = 0;
        int lineStart = 0; // eilutes pradzia
        int wordStart = 0; // paskutinio zodzio pradzia

        int i = 0;
        while (i < characters.length) {
            switch (characters[i]) {
                // The width drops the trailing charSpacing; lastKind 78 forces the line out below.
                case '\n':
                    lineEnd = i;
                    lineWidth = runningWidth > 0 ? (runningWidth - this.charSpacing) : 0;
                    lastKind = 78;

                    break;
                case ' ':
                    // zodis baigesi
                    if (lastKind == 67) {
                        lineEnd = i - 1;
                        lineWidth = runningWidth - this.charSpacing;

                    }
                    runningWidth += this.spaceWidth;
                    runningWidth += this.charSpacing;

                    lastKind = 83;

                    break;
                default:
                    if (startsLine) {
                        lineStart = i;
                        startsLine = false;
                    }

                    //  prasideda naujas zodis
                    if (lastKind == 83 || lastKind == 78) {
                        // A word starts at the first character after a space or newline; the
                        // initial 48 matches none of the three states, so wordStart keeps 0 for
                        // the first word.
                        wordStart = i;
                    }

                    // charWidth prints a message and returns 0 for characters missing from the
                    // table.
                    runningWidth += this.charWidth(characters[i]);
                    runningWidth += this.charSpacing;
                    lastKind = 67;
            }

            //  paskutinis simbolis uzbaigia eilute
            if (i == characters.length - 1) {
                lineEnd = i;
                lineWidth = runningWidth - this.charSpacing;
                lastKind = 78;
            }

            // Uses >=, so a line that exactly reaches the width is emitted.
            if (runningWidth >= width || lastKind == 78) {
                lineList.addElement(new short[]{
                        (short) lineStart,
                        (short) lineEnd,
                        (short) lineWidth
                });

                // If the current word began inside the emitted line, the next character opens a
                // fresh line; otherwise the word in progress carries over as the new line's start.
                if (wordStart <= lineEnd) {
                    startsLine = true;

                } else {
                    //  paskutinis zodis perkeliamas i nauja eilute
                    lineStart = wordStart;

                    runningWidth -= (lineStart - lineEnd) * this.spaceWidth - 2;
                }

                // Removes the emitted width and one spacing, so runningWidth holds only what
                // continues onto the next line.
                runningWidth -= lineWidth + this.charSpacing;
            }

            ++i;
        }

        // The lines are copied out in order; empty input gives an empty array, and drawLines then
        // draws nothing.
        short[][] lineArray = new short[lineList.size()][];
        Enumeration<short[]> lineEnumeration = lineList.elements();

        i = 0;
        while (i < lineArray.length) {
            lineArray[i] = lineEnumeration.nextElement();
            ++i;
        }

        return lineArray;
    }

    // padalinti teksta i eilutes, kai visi simboliai vienodo plocio
    public static short[][] wrapLinesByWidth(char[] characters, int maxWidth, int spaceWidth, int charSpacing) {
        // Static, with no font lookups: every non-space character counts as spaceWidth plus
        // charSpacing. Unlike wrapLines, runningWidth is reset whenever a new line starts.
        Vector<short[]> lineList = new Vector<>();

        // busena: 67 ('C') - simbolis, 83 ('S') - tarpas, 78 ('N') - eilutes pabaiga
        int lastKind = 48;
        boolean startsLine = true;
        int lineWidth = 0; // eilutes plotis
        int lineEnd = 0; // paskutinio eilutes simbolio indeksas
        int runningWidth = 0;
        int lineStart = 0; // eilutes pradzia
        int wordStart = 0; // paskutinio zodzio pradzia

        int i = 0;
        while (i < characters.length) {
            switch (characters[i]) {
                case '\n':
                    if (lastKind == 67) {
                        ++runningWidth;
                    }

                    lineEnd = i;
                    lineWidth = runningWidth > 0 ? runningWidth - charSpacing : 0;
                    lastKind = 78;

                    break;
                case ' ':
                    // zodis baigesi
                    if (lastKind == 67) {
                        lineEnd = i - 1;
                        lineWidth = runningWidth - charSpacing;
                        ++runningWidth;
                    }

                    runningWidth += spaceWidth;
                    runningWidth += charSpacing;

                    lastKind = 83;

                    break;
                default:
                    // nauja eilute
                    if (startsLine) {
                        lineStart = i;
                        startsLine = false;
                        runningWidth = 0;
                    }

                    // prasideda naujas zodis
                    if (lastKind == 83 || lastKind == 78) {
                        wordStart = i;
                    }

                    // Characters are measured with spaceWidth rather than their own glyph widths.
                    runningWidth += spaceWidth;
                    runningWidth += charSpacing;
                    lastKind = 67;
            }

            //  paskutinis simbolis uzbaigia eilute
            if (i == characters.length - 1) {
                lineEnd = i;
                lineWidth = runningWidth - charSpacing;
                lastKind = 78;
            }

            //  eilute per plati: ji baigiama pries paskutini zodi
            if (runningWidth >= maxWidth) {
                // The line ends two indices before the word that overflowed, which is the
                // character before a single separating space; in "aa bb", wordStart 3 gives
                // lineEnd 1.
                lineEnd = wordStart - 2;

                short[] indices = new short[3];

                // Pirmoji pozicija
                indices[0] = (short) lineStart;
                // Paskutine pozicija
                indices[1] = (short) lineEnd;

                // eilutes plotis
                int wordWidth = 0;
                // The line width is recounted from scratch: newline adds 0, space adds spaceWidth,
                // and any other character adds spaceWidth plus charSpacing. For example, "aa" with
                // spaceWidth 4 and spacing 1 gives 10.
                for (int j = lineStart; j <= lineEnd; j++) {
                    wordWidth += characters[j] == '\n' ? 0 : (characters[j] == 32 ? spaceWidth : spaceWidth + charSpacing);
                }
                indices[2] = (short) wordWidth;

                lineList.addElement(indices);

                //  grizta prie paskutinio zodzio pradzios
                if ((i = wordStart - 1) <= lineStart) {
                    return new short[4][];

                }
                // The next ordinary character starts the new line and resets runningWidth.
                startsLine = true;
                lineWidth = 0;

            } else if (lastKind == 78) {
                short[] indices = new short[3];

                // pirmoji pozicija
                indices[0] = (short) lineStart;
                // paskutine pozicija
                indices[1] = (short) lineEnd;
                indices[2] = (short) lineWidth;

                lineList.addElement(indices);

                if (wordStart <= lineEnd) {
                    startsLine = true;

                } else {
                    //  paskutinis zodis perkeliamas i nauja eilute
                    lineStart = wordStart;

                    runningWidth -= (lineStart - lineEnd) * charSpacing - 2;
                }

                runningWidth -= lineWidth + spaceWidth;
            }

            ++i;
        }

        short[][] lineArray = new short[lineList.size()][];
        Enumeration<short[]> lineEnumeration = lineList.elements();

        i = 0;
        while (i < lineArray.length) {
            lineArray[i] = lineEnumeration.nextElement();
            ++i;
        }

        return lineArray;
    }

    /**
     * Sums charWidth over the characters, with charSpacing between them but not after the last;
     * widths 5, 3 and 4 with spacing 1 give 14. Empty input gives 0.
     */
    public final int measureWidth(char[] characters) {
        if (characters.length < 1) return 0;

        int totalWidth;
        int i = 1;

        for (totalWidth = 0 + this.charWidth(characters[0]); i < characters.length; ++i) {
            totalWidth += this.charWidth(characters[i]);
            totalWidth += this.charSpacing;
        }

        return totalWidth;
    }

    /**
     * Returns the width of the character's first region. A space falls back to spaceWidth only
     * when the table has no entry for it, whereas drawChar never looks a space up.
     */
    public final int charWidth(char character) {
        short[] region;

        if ((region = this.findGlyph(character, 0)) == null) {
            // tarpas neturi regiono
            if (character == 32) {
                return this.spaceWidth;

            }

            System.out.println("Character " + character + " not found (code " + (int) character + ")");
            return 0;
        }

        return region[2];
    }

    /**
     * glyphIndex picks which of the character's regions to return; every call in this class passes
     * 0.
     */
    private short[] findGlyph(char character, int glyphIndex) {

        int charNumber;
        if ((charNumber = this.binarySearch(character, 0, this.glyphChars.length - 1)) == -1) {
            return null;
        }

        return this.glyphRegions[this.glyphIndices[charNumber][glyphIndex]];
    }

    /**
     * Recursive halving over the sorted glyphChars, returning the index or -1. For
     * ['A','B','C','D'] and 'D', the midpoints are 1, then 2, then 3, which matches. With at most
     * 255 entries, recursion goes about 8 levels deep.
     */
    private int binarySearch(char searchChar, int start, int end) {
        // intervalas tuscias - simbolis nerastas
        if (end < start) {
            return -1;

        }

        // vidurys
        int i = (start + end) / 2;

        if (this.glyphChars[i] == searchChar) {
            return i;


        }

        // ieskome kairiojoje puseje
        if (searchChar < this.glyphChars[i]) {
            return this.binarySearch(searchChar, start, i - 1);

        }
        // kitu atveju desiniojoje
        return this.binarySearch(searchChar, i + 1, end);
    }
}
