/*
 * Serves a text book by byte offsets: the constructors open the file and detect its charset,
 * byteAt feeds every scan from a 16 KB window, and readParagraph turns bytes into text with one
 * byte offset per char. seek, readLine, getTextData and the paragraph moves share position, the
 * offset of the next read, and set lineOffset to where that read or move began. Offsets passed in
 * are moved forward onto character starts, so stored positions can be restored. toTextFile turns
 * an HTML file into a UTF-8 text file this class can open.
 */
package com.nd.android.pandareaderlib.book;

import android.text.Html;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * Reads a plain text file by byte offsets. The encoding is taken from the byte order mark, else
 * UTF-8 when the start of the file is valid UTF-8, else GBK. Paragraphs end with a line feed;
 * every character keeps the byte offset where it starts, so positions can be stored and restored.
 */
public class TextBookReader extends TextBook implements BookReader, BookCursor {

    /** Charset codes returned by getCharsetCode(). */
    public static final int CHARSET_GBK = 1;
    public static final int CHARSET_UTF16LE = 2;
    public static final int CHARSET_UTF16BE = 4;
    public static final int CHARSET_UTF8 = 3;

    /** Longest paragraph handed out at once, in characters. */
    private static final int MAX_PARAGRAPH = 2048;

    private final File file;
    private RandomAccessFile raf;
    private long length;
    /**
     * Bytes of byte order mark before the text: 3 for UTF-8, 2 for UTF-16, else 0; backward scans
     * stop here.
     */
    private long textStart;
    private int charsetCode = CHARSET_GBK;
    private String charsetName = "GBK";
    /**
     * Offset of the next read, kept on a character start by alignForward; equal to length at the
     * end.
     */
    private long position;
    private long lineOffset;
    private int lineCount;

    /**
     * Read window shared by byteAt; bufferStart -1 marks it empty, and bufferLength is what the
     * last fill actually read.
     */
    private final byte[] buffer = new byte[16384];
    private long bufferStart = -1L;
    private int bufferLength = 0;

    public TextBookReader(String path) throws IOException {
        this(path, "r");
    }

    public TextBookReader(String path, String mode) throws IOException {
        // length must be set before detectCharset, since byteAt answers -1 past it; position then
        // starts after any byte order mark.
        this.file = new File(path);
        this.raf = new RandomAccessFile(file, "r");
        this.length = raf.length();
        detectCharset();
        this.position = textStart;
        this.lineOffset = textStart;
    }

    /**
     * Opens without throwing: a file that cannot be opened reads as empty. The position starts at
     * offset (or at the text start).
     */
    public TextBookReader(String path, long offset) {
        this.file = new File(path);
        try {
            this.raf = new RandomAccessFile(file, "r");
            this.length = raf.length();
            detectCharset();
        } catch (IOException e) {
            // On failure the reader is left empty rather than throwing: raf is null, length 0, and
            // readParagraph returns null at once.
            ErrorLogger.error(e);
            this.raf = null;
            this.length = 0L;
        }
        this.position = textStart;
        this.lineOffset = textStart;
        // Only a positive offset is sought, and seek moves it onto a character start; zero or less
        // keeps the text start.
        if (offset > 0) {
            try {
                seek(offset, true);
            } catch (IOException e) {
                ErrorLogger.error(e);
            }
        }
    }

    private void detectCharset() throws IOException {
        // byteAt gives -1 past the end, so files shorter than a mark fall through to the sniffing
        // branch.
        int b0 = byteAt(0);
        int b1 = byteAt(1);
        int b2 = byteAt(2);
        if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
            setCharset(CHARSET_UTF8);
            textStart = 3;
        } else if (b0 == 0xFF && b1 == 0xFE) {
            setCharset(CHARSET_UTF16LE);
            textStart = 2;
        } else if (b0 == 0xFE && b1 == 0xFF) {
            setCharset(CHARSET_UTF16BE);
            textStart = 2;
        } else {
            setCharset(looksLikeUtf8() ? CHARSET_UTF8 : CHARSET_GBK);
            textStart = 0;
        }
    }

    /**
     * True when the first 64 KB hold at least one multi-byte UTF-8 sequence and no invalid one
     * (a sequence cut by the sample end does not count).
     */
    private boolean looksLikeUtf8() throws IOException {
        // Only the first 64 KB are sampled; for example E4 B8 AD is a lead byte with two valid
        // continuation bytes, so multiByte is set and p moves by 3.
        long end = Math.min(length, 65536L);
        boolean multiByte = false;
        long p = 0;
        while (p < end) {
            int b = byteAt(p);
            int n;
            if (b < 0x80) {
                p++;
                continue;
            } else if (b >= 0xC2 && b < 0xE0) {
                n = 1;
            } else if (b >= 0xE0 && b < 0xF0) {
                n = 2;
            } else if (b >= 0xF0 && b < 0xF5) {
                n = 3;
            } else {
                // Bytes 0x80–0xC1 (stray continuation or overlong leads) and 0xF5 upward cannot
                // start a valid sequence.
                return false;
            }
            // A sequence whose last byte would fall at or past the sample end stops the scan with
            // the verdict so far.
            if (p + n >= end) {
                break;
            }
            for (int i = 1; i <= n; i++) {
                int c = byteAt(p + i);
                if (c < 0x80 || c > 0xBF) {
                    return false;
                }
            }
            multiByte = true;
            p += n + 1;
        }
        // Pure ASCII gives false and is read as GBK, which decodes ASCII identically.
        return multiByte;
    }

    private void setCharset(int code) {
        charsetCode = code;
        switch (code) {
            case CHARSET_UTF16LE:
                charsetName = "UTF-16LE";
                break;
            case CHARSET_UTF16BE:
                charsetName = "UTF-16BE";
                break;
            case CHARSET_UTF8:
                charsetName = "UTF-8";
                break;
            default:
                charsetName = "GBK";
                break;
        }
    }

    // ------------------------------------------------------------------ bytes

    private synchronized int byteAt(long p) throws IOException {
        if (p < 0 || p >= length || raf == null) {
            return -1;
        }
        if (bufferStart < 0 || p < bufferStart || p >= bufferStart + bufferLength) {
            bufferStart = Math.max(0L, p - buffer.length / 4);
            raf.seek(bufferStart);
            int read = raf.read(buffer, 0, buffer.length);
            bufferLength = read < 0 ? 0 : read;
            if (p >= bufferStart + bufferLength) {
                return -1;
            }
        }
        return buffer[(int) (p - bufferStart)] & 0xFF;
    }

    /** Bytes taken by the character starting at p. */
    private int charLength(long p) throws IOException {
        int b = byteAt(p);
        // Past the end it answers 1, so loops stepping by charLength still advance and reach their
        // length check.
        if (b < 0) {
            return 1;
        }
        switch (charsetCode) {
            case CHARSET_UTF16LE:
            case CHARSET_UTF16BE:
                return 2;
            case CHARSET_UTF8:
                // UTF-8 length comes from the lead byte alone; a stray continuation byte counts as
                // one.
                if (b < 0x80) {
                    return 1;
                } else if (b >= 0xF0) {
                    return 4;
                } else if (b >= 0xE0) {
                    return 3;
                } else if (b >= 0xC0) {
                    return 2;
                }
                return 1;
            default:
                // GBK: a byte 0x81–0xFE leads a two-byte character, anything else is one byte.
                return (b < 0x81 || b == 0xFF) ? 1 : 2;
        }
    }

    private boolean isLineFeed(long p) throws IOException {
        // In UTF-16 the line feed is the unit 0x000A in the file's byte order; other charsets test
        // one byte.
        switch (charsetCode) {
            case CHARSET_UTF16LE:
                return byteAt(p) == 0x0A && byteAt(p + 1) == 0;
            case CHARSET_UTF16BE:
                return byteAt(p) == 0 && byteAt(p + 1) == 0x0A;
            default:
                return byteAt(p) == 0x0A;
        }
    }

    /** Moves p forward onto the start of a character. */
    private long alignForward(long p) throws IOException {
        if (p < textStart) {
            return textStart;
        }
        if (p >= length) {
            return length;
        }
        // UTF-16 units count from textStart, so an odd distance moves one byte on; e.g. textStart
        // 2, p 5 gives 6.
        if (charsetCode == CHARSET_UTF16LE || charsetCode == CHARSET_UTF16BE) {
            if (((p - textStart) & 1L) != 0) {
                p++;
            }
        } else if (charsetCode == CHARSET_UTF8) {
            // Skips at most three continuation bytes (0x80–0xBF), the most a UTF-8 character has
            // after its lead.
            int guard = 0;
            while (p < length && guard++ < 3) {
                int b = byteAt(p);
                if (b < 0x80 || b >= 0xC0) {
                    break;
                }
                p++;
            }
        } else {
            // Two-byte (GBK) text: from the start of the line ('\n' is never part of a two-byte
            // character) step by characters to the first boundary at or after p.
            long q = p;
            // The walk back is capped at 8192 bytes, so in longer lines boundaries are counted
            // from that point instead of the line start.
            while (q > textStart && p - q < 8192 && byteAt(q - 1) != '\n') {
                q--;
            }
            // Example: 'a' at 0 and a two-byte character at 1–2; p = 2 steps q 0→1→3, so p becomes
            // 3.
            while (q < p) {
                q += charLength(q);
            }
            p = q;
        }
        return p;
    }

    /**
     * Reads straight from the file, bypassing the window, which is harmless since byteAt seeks
     * before every fill; an unsupported charset name falls back to the platform default.
     */
    private synchronized String decode(long start, long end) throws IOException {
        if (end <= start) {
            return "";
        }
        int size = (int) (end - start);
        byte[] bytes = new byte[size];
        raf.seek(start);
        raf.readFully(bytes);
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * Reads from position up to and including the next line feed, at most maxChars characters.
     * Returns null at the end of the file; position moves past what was read.
     */
    private TextData readParagraph(int maxChars) throws IOException {
        if (position >= length) {
            return null;
        }
        long start = position;
        // starts[i] is the byte offset of character i; the array doubles when full.
        long[] starts = new long[64];
        int count = 0;
        long p = start;
        // Stops after a line feed, which stays in the paragraph, or once maxChars characters are
        // taken, even mid-line.
        while (p < length && count < maxChars) {
            if (count == starts.length) {
                long[] grown = new long[starts.length * 2];
                System.arraycopy(starts, 0, grown, 0, count);
                starts = grown;
            }
            starts[count++] = p;
            boolean lineFeed = isLineFeed(p);
            p += charLength(p);
            if (lineFeed) {
                break;
            }
        }
        // charLength can step past a truncated last character, so end is clamped to the file
        // length.
        long end = Math.min(p, length);
        position = end;
        String text = decode(start, end);
        long[] offsets;
        // One char per scanned character means starts already maps each char to its offset.
        if (text.length() == count) {
            offsets = new long[count];
            System.arraycopy(starts, 0, offsets, 0, count);
        } else {
            // Characters outside the basic plane or broken bytes: decode one by one.
            StringBuilder sb = new StringBuilder(count);
            // Each character is decoded alone and every char it yields gets its start; e.g. a
            // four-byte UTF-8 character yields a surrogate pair, both mapped to its first byte.
            long[] map = new long[count * 2];
            int n = 0;
            for (int i = 0; i < count; i++) {
                long cEnd = i + 1 < count ? starts[i + 1] : end;
                String c = decode(starts[i], cEnd);
                for (int k = 0; k < c.length(); k++) {
                    if (n == map.length) {
                        long[] grown = new long[map.length * 2];
                        System.arraycopy(map, 0, grown, 0, n);
                        map = grown;
                    }
                    map[n++] = starts[i];
                    sb.append(c.charAt(k));
                }
            }
            text = sb.toString();
            offsets = new long[n];
            System.arraycopy(map, 0, offsets, 0, n);
        }
        TextData data = new TextData(text, offsets, end);
        data.setType(0);
        return data;
    }

    // ------------------------------------------------------------------ BookReader

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void seek(long pos, boolean newCursor) throws IOException {
        if (newCursor) {
            // Emptying the window makes the next byteAt reread from the file.
            bufferStart = -1L;
        }
        position = alignForward(pos);
        lineOffset = position;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public String readLine() throws IOException {
        lineOffset = position;
        // No character cap, so the whole paragraph is read; trailing line feeds and carriage
        // returns are cut below, so CRLF lines come back clean.
        TextData data = readParagraph(Integer.MAX_VALUE);
        if (data == null) {
            return null;
        }
        // Counts only lines read here, not getTextData paragraphs.
        lineCount++;
        String text = data.getText();
        int cut = text.length();
        while (cut > 0 && (text.charAt(cut - 1) == '\n' || text.charAt(cut - 1) == '\r')) {
            cut--;
        }
        return text.substring(0, cut);
    }

    @Override
    public void close() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                ErrorLogger.debug(e);
            }
            // Clearing raf makes a second close do nothing.
            raf = null;
        }
    }

    // ------------------------------------------------------------------ BookCursor

    @Override
    public long getLength() throws IOException {
        return length;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public long getOffset() {
        return textStart;
    }

    @Override
    public void toPrevParagraph() throws IOException {
        // Steps by code units; one byte is enough in GBK and UTF-8 because a line-feed byte never
        // occurs inside a multi-byte character there.
        int unit = (charsetCode == CHARSET_UTF16LE || charsetCode == CHARSET_UTF16BE) ? 2 : 1;
        long p = position - unit;
        // Skip the line feed that ends the previous paragraph, then find the one before it.
        if (p >= textStart && isLineFeed(p)) {
            p -= unit;
        }
        while (p >= textStart && !isLineFeed(p)) {
            p -= unit;
        }
        // Example with one-byte units: in 'ab\ncd\n' at 6, p 5 is the line feed and is skipped, 4
        // and 3 are not, 2 is, so position becomes 3; with no earlier line feed it goes to
        // textStart.
        position = p < textStart ? textStart : p + unit;
        lineOffset = position;
    }

    @Override
    public void toNextParagraph() throws IOException {
        // Same scan as readParagraph without the cap or decoding: position ends just after the
        // next line feed, or at length.
        long p = position;
        while (p < length) {
            boolean lineFeed = isLineFeed(p);
            p += charLength(p);
            if (lineFeed) {
                break;
            }
        }
        position = Math.min(p, length);
        lineOffset = position;
    }

    // ------------------------------------------------------------------ text access

    /** The next paragraph (at most 2048 characters) with its byte offsets; null at the end. */
    public TextData getTextData() throws IOException {
        // Set first so getLineOffset reports this paragraph's start; a paragraph cut at 2048
        // characters continues on the next call.
        lineOffset = position;
        return readParagraph(MAX_PARAGRAPH);
    }

    @Override
    public String getText(long start, long end) {
        try {
            // Both ends are clamped and aligned forward, so a cut never splits a character and an
            // end inside one takes that whole character.
            long s = alignForward(Math.max(start, textStart));
            long e = alignForward(Math.min(end, length));
            return decode(s, e);
        } catch (IOException e) {
            // Read errors give empty text instead of propagating.
            ErrorLogger.error(e);
            return "";
        }
    }

    /** The text of a note between two byte offsets. */
    public String loadNoteText(long start, long end) {
        return getText(start, end);
    }

    /**
     * The text of an HTML document (an .html file, an epub or chm chapter) as a text file this
     * reader lays out: the body's text, one paragraph a line, without tags, head (title, styles)
     * or scripts, written under temp/html_cache. Its path is returned; the HTML path when it cannot
     * be written.
     */
    public static String toTextFile(String htmlPath) {
        File text = new File(FileResolver.resolvePath("/temp/html_cache/" + FileResolver.cacheKey(htmlPath) + ".txt"));
        try {
            // The HTML is read through this class, so its byte order mark or the UTF-8/GBK
            // sniffing picks its charset.
            TextBookReader html = new TextBookReader(htmlPath);
            // Case-insensitive and across lines, removes each head, script or style element with
            // its content; the backreference makes the closing tag match the opening one.
            String body = html.readAll().replaceAll("(?is)<(head|script|style)[\\s>].*?</\\1\\s*>", "");
            html.close();
            // Object replacement characters become spaces; spaces, tabs and carriage returns
            // before a line break and all whitespace after it collapse to one line feed, so blank
            // lines vanish and each paragraph is one line.
            String plain = Html.fromHtml(body).toString().replace('\uFFFC', ' ').replaceAll("[ \\t\\r]*\\n\\s*", "\n").trim();
            text.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(text);
            try {
                // The leading U+FEFF becomes the UTF-8 byte order mark, so reopening detects UTF-8
                // with textStart 3.
                out.write(("\uFEFF" + plain).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return text.getAbsolutePath();
        } catch (IOException e) {
            ErrorLogger.error(e);
            // Any IO failure hands back the HTML path itself.
            return htmlPath;
        }
    }

    /** The whole text of the file; the position does not move. */
    public String readAll() throws IOException {
        if (raf == null) {
            return "";
        }
        // decode leaves position untouched, so reading can go on where it was.
        return decode(textStart, length);
    }

    /** Number of characters between two byte offsets. */
    public int getCharIndex(long from, long to) throws IOException {
        int count = 0;
        long p = Math.max(from, textStart);
        // Counts characters by byte steps, not UTF-16 chars: in GBK, 'a' plus one two-byte
        // character from 0 to 3 gives 2.
        while (p < to && p < length) {
            p += charLength(p);
            count++;
        }
        return count;
    }

    /** Lines read so far through readLine. */
    public int getLineCount() {
        return lineCount;
    }

    public long getFilePointer() {
        return position;
    }

    /** Start offset of the paragraph read last. */
    public long getLineOffset() {
        return lineOffset;
    }

    public String getEncoding() {
        return charsetName;
    }

    public int getCharsetCode() {
        return charsetCode;
    }
}
