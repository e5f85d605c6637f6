/*
 * Computes per-character x positions and line start indices for a paragraph held in a
 * StringBuffer. layoutText does a plain wrap with a line limit and trailing dots.
 * layoutTextWithAlign adds an indent, keeps runs of '0'..'z' chars together, and squeezes or
 * stretches lines around punctuation that may not begin or end a line; justifyLines may then drop
 * empty lines. Character widths live in static caches shared by every instance, filled lazily by
 * charWidth and emptied by clearTypesetCache. Special characters get the public sentinel values in
 * the positions array instead of coordinates.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Paint;

import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.ErrorLogger;

public class TextTypesetter {
    /**
     * Holds one byte per char value: 0 means not measured yet, and any other value is the width,
     * read back unsigned.
     */
    private static byte[] charWidthCache = null;
    /**
     * Holds one width shared by every char in the range tested in charWidth; 0 means it is
     * measured again on next use.
     */
    private static int cjkCharWidthCache = 0;
    /**
     * These sentinels are written into the positions array in place of an x coordinate for line
     * feeds, removed empty lines, tag bodies and tag markers.
     */
    public static int newlineOffset = 9853;
    public static int removedLineOffset = 9909;
    public static int tagBodyOffset = 9955;
    public static int tagStartOffset = 9900;
    private int charSpacing;
    private int lineWidth;
    private Paint paint = null;
    /**
     * Once markDirty sets this flag, charWidth re-measures every char outside the shared range on
     * each call; nothing in this class clears it.
     */
    private boolean measureDirty = false;

    /**
     * The first instance allocates and seeds the shared cache with its own paint and spacing.
     * Later instances reuse those widths even with a different paint, until clearTypesetCache or
     * markDirty forces re-measuring.
     */
    public TextTypesetter(Paint textPaint, int width, int charSpacing) {
        this.charSpacing = charSpacing;
        this.lineWidth = width;
        this.paint = textPaint;
        if (charWidthCache == null) {
            charWidthCache = new byte[65536];
            clearTypesetCache();
            cjkCharWidthCache = (int) this.paint.measureText("和");
            // The tab width is twice the text size plus twice the spacing: a text size of 30 and
            // spacing of 4 give 68.
            charWidthCache[9] = (byte) ((int) ((2.0f * textPaint.getTextSize()) + (((float) this.charSpacing) * 2.0f)));
        }
    }

    /**
     * True for every char from '0' through 'z'. That range also holds ':', '@', '[' and '_'
     * besides digits and letters.
     */
    private static boolean isAsciiAlnum(char chr) {
        return chr >= '0' && chr <= 'z';
    }

    public final void markDirty() {
        this.measureDirty = true;
    }

    /**
     * Lays out at most `mode` lines, with lineBreaks[n] holding the start index of line n. When
     * the last allowed line overflows, text is changed in place: three chars become U+00B7 and the
     * rest is deleted. text must not be empty, because its last char is read after the loop.
     */
    public final float[] layoutText(StringBuffer text, int[] lineBreaks) {
        int length = text.length();
        float[] xPos = new float[length > 0 ? length : 1];
        lineBreaks[0] = 0;
        xPos[0] = TextDraw.indentWidth;
        // mode is the line limit; with 1, only the first line is laid out before the dots.
        int mode = ReadInfoPainter.getInstance().getMode();
        int lines = 0;
        int i = 1;
        while (i < length) {
            // xPos[i] is where char i starts, that is, the end of char i-1, measured directly with
            // the paint and with no char spacing.
            xPos[i] = xPos[i - 1] + this.paint.measureText(new StringBuilder(String.valueOf(text.charAt(i - 1))).toString());
            if (xPos[i] > ((float) (this.lineWidth - TextDraw.endMargin))) {
                if (lines >= mode - 1) {
                    // last allowed line: end it with three dots
                    float measureText = this.paint.measureText(".");
                    // Example: with the margin at 290, xPos[i-2] at 280 and a dot width of 4, the
                    // dots would reach 292, so i drops by one and the dots start a char earlier.
                    if (xPos[i - 2] + (3.0f * measureText) > ((float) (this.lineWidth - TextDraw.endMargin))) {
                        i--;
                    }
                    xPos[i - 1] = xPos[i - 2] + measureText;
                    xPos[i] = measureText + xPos[i - 1];
                    text.setCharAt(i - 2, (char) 183);
                    text.setCharAt(i - 1, (char) 183);
                    text.setCharAt(i, (char) 183);
                    text.delete(i + 1, text.length());
                    return xPos;
                }
                // Char i-1 becomes the first char of a new line. Decrementing i before the loop's
                // increment makes the loop recompute xPos[i] from the new start.
                xPos[i - 1] = TextDraw.indentWidth;
                i--;
                lines++;
                lineBreaks[lines] = i;
            }
            i++;
        }
        // The loop measures only up to the start of the last char, so that char's width is checked
        // here; if it overflows, it alone wraps.
        if (xPos[length - 1] + this.paint.measureText(new StringBuilder(String.valueOf(text.charAt(length - 1))).toString()) > ((float) (this.lineWidth - TextDraw.endMargin))) {
            xPos[length - 1] = TextDraw.indentWidth;
            lines++;
            lineBreaks[lines] = length - 1;
        }
        if (++lines == 1) {
            for (int lineIndex = 0; lineIndex < lines; lineIndex++) {
                int lastChar = (lineIndex == lines - 1) ? length - 1 : lineBreaks[lineIndex + 1] - 1;
                int width = this.lineWidth;
                int margin = TextDraw.endMargin;
                this.paint.measureText(new StringBuilder(String.valueOf(text.charAt(lastChar))).toString());
            }
            return xPos;
        }
        return xPos;
    }

    /**
     * Returns one x position per char and fills lineBreaks with line start indices, stopping at
     * the first line feed. It returns null when more lines are needed than lineBreaks can hold.
     * When the empty-line setting is nonzero, justifyLines may afterwards remove blank lines and
     * shift lineBreaks.
     */
    public final float[] layoutTextWithAlign(StringBuffer text, int[] lineBreaks, int alignType) {
        int leadingSpaces = countLeadingSpaces(text);
        float xPos = TextDraw.indentWidth;
        int indent;
        switch (AppSettings.getInstance().getIndentMode()) {
            case 0:
                indent = 0;
                break;
            case 1:
                indent = 1;
                break;
            case 2:
                indent = 2;
                break;
            default:
                indent = 0;
                break;
        }
        if (leadingSpaces == 0 && indent != 0) {
            xPos = TextDraw.indentWidth + (charWidth('\u3000') + this.charSpacing) * indent;
        }
        int length = text.length();
        float[] positions = new float[length > 0 ? length : 1];
        positions[0] = xPos;
        int line = 0;
        lineBreaks[0] = 0;
        int charsInLine = 0;
        int i = 0;
        // isAlnum stays true while every char placed on the current line is in the '0'..'z' range,
        // and it is reset at each new line.
        boolean isAlnum = true;
        lineLoop:
        while (i < length) {
            char c = text.charAt(i);
            switch (c) {
                // A line feed ends the paragraph: the chars after it keep position 0, and no
                // further lines are recorded.
                case '\n':
                    positions[i] = newlineOffset;
                    if (AppSettings.getInstance().getEmptyLineMode() != 0) {
                        justifyLines(text, positions, lineBreaks, alignType);
                    }
                    return positions;
                case '\r':
                    positions[i] = newlineOffset;
                    break;
                case '\u001e':
                    positions[i] = tagStartOffset;
                    line++;
                    lineBreaks[line] = i;
                    while (++i < length && text.charAt(i) != '\u0017') {
                        positions[i] = tagBodyOffset;
                    }
                    if (i + 1 < length) {
                        positions[i] = tagStartOffset;
                        i++;
                    }
                    continue;
                default: {
                    if (isAlnum && !isAsciiAlnum(c)) {
                        isAlnum = false;
                    }
                    int width = charWidth(c);
                    // remainWidth is the room left after char c is placed; a value below 1e-05
                    // means c does not fit.
                    float remainWidth = this.lineWidth - TextDraw.endMargin - xPos - width;
                    if (remainWidth < 1e-05) {
                        // do not split a run of letters and digits: move the whole word to the next line
                        if (!isAlnum && i != 0 && isAsciiAlnum(c) && isAsciiAlnum(text.charAt(i - 1))) {
                            i--;
                            // Walks back to the first char of the run, stopping at index 0; that
                            // char then starts the new line.
                            while (isAsciiAlnum(text.charAt(i - 1)) && --i > 0) {
                            }
                            xPos = TextDraw.indentWidth;
                            positions[i] = xPos;
                            line++;
                            lineBreaks[line] = i;
                            charsInLine = 0;
                            isAlnum = true;
                            continue;
                        }
                        // isEndChar means char i would begin the next line but belongs to the set
                        // that may not. isStartChar means char i-1 would end this line but belongs
                        // to the set that may not.
                        boolean isEndChar = isLineEndPunct(text.charAt(i));
                        boolean isStartChar = isLineStartPunct(text.charAt(i - 1));
                        int breakEnd;
                        if (isEndChar || isStartChar) {
                            // Searches back from i-1 to at most i-4, staying after the line start,
                            // for a char that may end a line and whose successor may begin one;
                            // the result is -1 when none is found.
                            int breakStart = i - 1;
                            while (true) {
                                if (breakStart <= lineBreaks[line] || (i - 1) - breakStart > 3) {
                                    breakStart = -1;
                                    break;
                                }
                                if (!isLineStartPunct(text.charAt(breakStart))
                                        && (breakStart + 1 == text.length() || !isLineEndPunct(text.charAt(breakStart + 1)))) {
                                    break;
                                }
                                breakStart--;
                            }
                            // Searches forward from i to at most i+3, within the text, with the
                            // same test, for the last char to squeeze onto this line; the result
                            // is -1 when none is found.
                            breakEnd = i;
                            while (true) {
                                if (breakEnd > i + 3 || breakEnd >= text.length()) {
                                    breakEnd = -1;
                                    break;
                                }
                                if (!isLineStartPunct(text.charAt(breakEnd))
                                        && (breakEnd + 1 == text.length() || !isLineEndPunct(text.charAt(breakEnd + 1)))) {
                                    break;
                                }
                                breakEnd++;
                            }
                            adjust:
                            {
                                // breakStart is at most i-1 and breakEnd is at least i unless they
                                // are -1, so the two are equal only when both searches failed.
                                if (breakStart == breakEnd) {
                                    ErrorLogger.debug("process invalid head or end fail ... ");
                                    breakEnd = -1;
                                } else {
                                    int extra = 0;
                                    int rewindcnt;
                                    float shrinkable;
                                    if (breakEnd != -1) {
                                        // From the line start to breakEnd: extra counts the gaps
                                        // narrower than charSpacing, shrinkable sums the trimmable
                                        // thirds of wide punctuation, and rewindcnt counts those
                                        // marks. The widths of chars after i are also taken off
                                        // remainWidth.
                                        int k = lineBreaks[line];
                                        shrinkable = 0.0f;
                                        rewindcnt = 0;
                                        for (; k <= breakEnd; k++) {
                                            if (k + 1 <= breakEnd && positions[k + 1] - positions[k] < this.charSpacing) {
                                                extra++;
                                            }
                                            float reducewidth = punctuationWidth(text.charAt(k));
                                            if (reducewidth != 0.0f) {
                                                rewindcnt++;
                                                shrinkable += reducewidth;
                                            }
                                            if (k > i) {
                                                remainWidth -= (float) (charWidth(text.charAt(k)) + this.charSpacing);
                                            }
                                        }
                                    } else {
                                        extra = 0;
                                        rewindcnt = 0;
                                        shrinkable = 0.0f;
                                    }
                                    float overflow = remainWidth * -1.0f;
                                    int state;
                                    // State 1: trimming punctuation alone absorbs the overflow.
                                    // State 2: narrowing each ordinary gap by up to charSpacing-1
                                    // as well absorbs it; for example, overflow 20, shrinkable 10,
                                    // spacing 4 and five gaps give 3*5 + 10 = 25. State 3: the
                                    // line breaks at breakStart and is stretched instead, or is
                                    // spread evenly when breakStart is -1.
                                    if (shrinkable >= overflow) {
                                        ErrorLogger.debug("state = 1;");
                                        state = 1;
                                    } else if (breakEnd != -1 && this.charSpacing > 1
                                            && (this.charSpacing - 1) * (breakEnd - lineBreaks[line] - 1 - extra) + shrinkable > overflow) {
                                        ErrorLogger.debug("state = 2;");
                                        state = 2;
                                    } else {
                                        if (breakStart == -1) {
                                            ErrorLogger.debug("process invalid head or end fail 2 ... ");
                                            breakEnd = -1;
                                            break adjust;
                                        }
                                        ErrorLogger.debug("state = 3;");
                                        state = 3;
                                    }
                                    float step;
                                    if (state != 3) {
                                        positions[lineBreaks[line]] += 0.01f;
                                        step = 0.0f;
                                    } else {
                                        // Example: lineWidth 300, endMargin 10, the char after
                                        // breakStart at 250, and breakStart eight chars past the
                                        // line start give a step of 5, so the char at breakStart
                                        // moves right by 40.
                                        step = (this.lineWidth - positions[breakStart + 1] - TextDraw.endMargin) / (breakStart - lineBreaks[line]);
                                        breakEnd = breakStart;
                                    }
                                    int leading = countLeadingSpaces(text);
                                    int k = lineBreaks[line];
                                    float shift = 0.0f;
                                    // In states 1 and 2, each char moves left by the shift built
                                    // up before it. Each mark adds its third minus an even share
                                    // of the surplus: overflow 12 with two marks of 10 each gives
                                    // 10 - 4 = 6 per mark, 12 in all. State 2 also adds an even
                                    // share of the leftover per gap and skips chars inside the
                                    // leading whitespace. Chars at or left of indentWidth + 1 are
                                    // never moved.
                                    for (; k <= breakEnd; k++) {
                                        if (state == 3) {
                                            positions[k] += (k - lineBreaks[line]) * step;
                                        } else if (state != 2 || k + 1 > breakEnd || k + 1 >= leading) {
                                            if (positions[k] > TextDraw.indentWidth + 1) {
                                                positions[k] -= shift;
                                            }
                                            float charShrink = punctuationWidth(text.charAt(k));
                                            if (state == 2) {
                                                shift += (overflow - shrinkable) / (breakEnd - lineBreaks[line] - extra);
                                            }
                                            if (charShrink != 0.0f) {
                                                charShrink -= (shrinkable - overflow) / rewindcnt;
                                            }
                                            shift = charShrink + shift;
                                        }
                                    }
                                }
                            }
                        } else {
                            breakEnd = -1;
                        }
                        // Without a usable squeeze point, the spare room is spread so the last
                        // char ends at the margin. Example: margin 290, xPos 280, spacing 4 and 8
                        // chars give (290-280+4)/7 = 2 per step, so the eighth char shifts by 14.
                        // A one-char line is left alone, because the divisor would be zero.
                        if (breakEnd == -1) {
                            // spread the remaining space over the characters of the line
                            int moveWidth = 0;
                            for (int k = lineBreaks[line]; k < i; k++) {
                                if (charsInLine - 1 != 0) {
                                    positions[k] += (this.lineWidth - TextDraw.endMargin - xPos + this.charSpacing) / (charsInLine - 1) * moveWidth;
                                }
                                moveWidth++;
                            }
                        } else {
                            i = breakEnd + 1;
                        }
                        if (i < length) {
                            xPos = TextDraw.indentWidth;
                            positions[i] = xPos;
                            char nc = text.charAt(i);
                            // After a squeeze that ends on a line feed, carriage return, NUL or
                            // tag marker, no new line entry is added here. A line feed ends the
                            // paragraph, and a tag records its own line.
                            if (breakEnd == -1
                                    || nc != '\n' && nc != '\r' && nc != '\0' && nc != '\u001e') {
                                line++;
                                if (line >= lineBreaks.length) {
                                    ErrorLogger.error("Out of range line: " + line);
                                    return null;
                                }
                                lineBreaks[line] = i;
                            }
                            charsInLine = 0;
                            isAlnum = true;
                            continue;
                        }
                        break lineLoop;
                    }
                    charsInLine++;
                    // Neighbouring chars in the '0'..'z' range get no spacing between them, so
                    // "ab" advances by the two widths only, while other chars also add
                    // charSpacing.
                    if (isAsciiAlnum(c) && i + 1 < length && isAsciiAlnum(text.charAt(i + 1))) {
                        xPos = width + xPos;
                    } else {
                        xPos = this.charSpacing + width + xPos;
                    }
                    if (i + 1 < positions.length) {
                        // With an indent mode set, leading whitespace collapses to x 0 and the
                        // first char after it starts at the indented position. With two leading
                        // spaces, positions[1] is 0 and positions[2] is the indent.
                        if (indent != 0 && i + 1 <= leadingSpaces) {
                            if (i + 1 < leadingSpaces) {
                                xPos = 0.0f;
                            } else {
                                xPos = TextDraw.indentWidth + (charWidth('\u3000') + this.charSpacing) * indent;
                            }
                        }
                        positions[i + 1] = xPos;
                    }
                    break;
                }
            }
            i++;
        }
        if (AppSettings.getInstance().getEmptyLineMode() != 0) {
            justifyLines(text, positions, lineBreaks, alignType);
        }
        return positions;
    }

    /**
     * Checked on the char that would end a line. ':' and the codes 12289 and 65306 appear in both
     * this set and the line-end set.
     */
    private static boolean isLineStartPunct(char c) {
        switch (c) {
            case '(':
            case ':':
            case '[':
            case '{':
            case 8217:
            case 8220:
            case 12289:
            case 12298:
            case 65288:
            case 65306:
                return true;
            default:
                return false;
        }
    }

    private static boolean isLineEndPunct(char c) {
        switch (c) {
            case '!':
            case '%':
            case ')':
            case ',':
            case ':':
            case ';':
            case '?':
            case ']':
            case '}':
            case 8216:
            case 8221:
            case 12289:
            case 12290:
            case 12299:
            case 65281:
            case 65289:
            case 65292:
            case 65306:
            case 65307:
            case 65311:
                return true;
            default:
                return false;
        }
    }

    /**
     * Removes empty lines from a finished layout. The chars of a removed line get
     * removedLineOffset in the positions array, here named lineWidth. Later lineBreaks entries
     * shift left and -1 fills the end, since -1 marks unused slots. A line has content if it
     * starts with a tag marker or holds any char other than space, CR, LF, NUL or code 12288. Mode
     * 2 drops every empty line; mode 1 drops an empty line only after another empty line, or at
     * the top when align is 1.
     */
    private static void justifyLines(StringBuffer text, float[] lineWidth, int[] lineBreak, int align) {
        int lastAvailable = -1;
        boolean skipLine = align == 1;
        for (int i = 0; i < lineBreak.length; i++) {
            if (lineBreak[i] != -1) {
                int end;
                if (i + 1 < lineBreak.length && lineBreak[i + 1] != -1) {
                    end = lineBreak[i + 1];
                } else {
                    end = text.length();
                }
                boolean hasContent;
                if (text.charAt(lineBreak[i]) != '\u001e') {
                    int j = lineBreak[i];
                    while (true) {
                        if (j >= end) {
                            hasContent = false;
                            break;
                        }
                        char chr = text.charAt(j);
                        if (chr != ' ' && chr != '\r' && chr != '\n' && chr != 12288 && chr != 0) {
                            hasContent = true;
                            break;
                        }
                        j++;
                    }
                } else {
                    hasContent = true;
                }
                if (hasContent) {
                    lastAvailable = -1;
                    skipLine = false;
                } else {
                    if (skipLine && AppSettings.getInstance().getEmptyLineMode() == 1
                            || AppSettings.getInstance().getEmptyLineMode() == 2) {
                        // drop the empty line and shift the following lines up
                        for (int j = lineBreak[i]; j < end; j++) {
                            lineWidth[j] = (float) removedLineOffset;
                        }
                        for (int j = i; j < lineBreak.length - 1; j++) {
                            lineBreak[j] = lineBreak[j + 1];
                        }
                        lineBreak[lineBreak.length - 1] = -1;
                        continue;
                    }
                    lastAvailable = i;
                    skipLine = true;
                }
            }
        }
        // With mode 1 and align -1, the empty line still kept after the last content line is
        // removed too, so the layout ends on content.
        if (AppSettings.getInstance().getEmptyLineMode() == 1 && lastAvailable != -1 && align == -1) {
            int end = lastAvailable + 1 < lineBreak.length && lineBreak[lastAvailable + 1] != -1 ? lineBreak[lastAvailable + 1] : text.length();
            for (int j = lineBreak[lastAvailable]; j < end; j++) {
                lineWidth[j] = (float) removedLineOffset;
            }
            for (; lastAvailable < lineBreak.length - 1; lastAvailable++) {
                lineBreak[lastAvailable] = lineBreak[lastAvailable + 1];
            }
            lineBreak[lineBreak.length - 1] = -1;
        }
    }

    /**
     * Counts the whitespace chars at the start of the text (space, tab and the other listed
     * codes). Returns 0 when indenting is off, and text.length() when the text is all whitespace.
     */
    private static int countLeadingSpaces(StringBuffer text) {
        if (AppSettings.getInstance().getIndentMode() == 0) {
            return 0;
        }
        int i = 0;
        while (i < text.length()) {
            char chr = text.charAt(i);
            if (chr != 160 && chr != ' ' && chr != '\t' && ((chr < 8194 || chr > 8205) && chr != 12288 && chr != 8239)) {
                return i;
            }
            i++;
        }
        return i;
    }

    /**
     * Does nothing before the first instance has allocated the cache. Afterwards every width,
     * including the tab seed and the shared width, is measured again on next use, while char
     * values 0 and 65279 keep width 1.
     */
    public static void clearTypesetCache() {
        if (charWidthCache != null) {
            ErrorLogger.info("clearTypeset()...");
            for (int i = 0; i < charWidthCache.length; i++) {
                charWidthCache[i] = 0;
            }
            charWidthCache[0] = 1;
            charWidthCache[65279] = 1;
            cjkCharWidthCache = 0;
        }
    }

    /**
     * Gives a third of the width for the six listed marks, by integer division: a width of 32
     * gives 10. Other chars give 0, which the callers use to leave them out when counting marks.
     */
    private final int punctuationWidth(char chr) {
        boolean punct = false;
        switch (chr) {
            case 12289:
            case 12290:
            case 65281:
            case 65292:
            case 65306:
            case 65311:
                punct = true;
                break;
        }
        if (punct) {
            return charWidth(chr) / 3;
        }
        return 0;
    }

    private final int charWidth(char c) {
        // Chars strictly between 19968 and 40895 share one width measured from "和", so they need
        // no entries in the byte cache.
        if (c > 19968 && c < 40895) {
            if (cjkCharWidthCache <= 0) {
                cjkCharWidthCache = (int) this.paint.measureText("和");
            }
            return cjkCharWidthCache;
        }
        // The measured width is truncated to an int, stored as a byte and read back unsigned, so
        // only values from 0 to 255 come back as measured; a measured width of 0 is measured again
        // on every call.
        if (charWidthCache[c] == 0 || this.measureDirty) {
            charWidthCache[c] = (byte) ((int) this.paint.measureText(new StringBuilder(String.valueOf(c)).toString()));
        }
        return charWidthCache[c] & 255;
    }
}
