/*
 * Reads the book line by line through the BookReader, first collecting title lines with their
 * start offsets and, when none are found or titles are skipped, reading it again to cut size-based
 * parts. Each pass begins by seeking to offset 0, so only one runs at a time. The cancelled and
 * stopped flags are volatile so another thread can end a scan between two lines. The handler is
 * read once per report for the same reason.
 */
package com.nd.android.pandareaderlib.chapter.split;

import android.os.Handler;

import com.nd.android.pandareaderlib.book.BookReader;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Finds the chapter titles of a text book. A title is a short line such as "第十二章 ...",
 * "第3回", "卷一", "序章", "Chapter 7" or "Prologue". When a book has no such lines it is cut into
 * parts of about 20 KB at paragraph ends, named after their first line. Progress (0..78) is sent
 * to the handler as the message code.
 */
public final class ChapterSplitter {

    /** One chapter: its title and the byte offset where it starts. */
    public static final class Entry {
        public String title;
        public long offset;

        public Entry(String title, long offset) {
            this.title = title;
            this.offset = offset;
        }
    }

    /**
     * A Chinese title is a numbered marker (第, digits or numerals, one unit character), a volume
     * marker with 卷 before or after the number, or a fixed word such as 序章 or 番外. It must then end
     * or go on after a space, colon, 、 or dot, so "第十二章 归来" matches but "第十二章节" does not.
     */
    private static final Pattern CHINESE_TITLE = Pattern.compile(
            "^[\\s\u3000]*(第[\\s\u3000]*[0-9０-９零〇一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]+[\\s\u3000]*[章节回卷集部篇幕话]"
                    + "|[卷]?[\\s\u3000]*[0-9０-９零〇一二三四五六七八九十百千]+[\\s\u3000]*[卷]"
                    + "|[卷][\\s\u3000]*[0-9０-９零〇一二三四五六七八九十百千]+"
                    + "|序章|序言|序|楔子|引子|前言|尾声|后记|番外)([\\s\u3000:：、.．].*|$)");
    /**
     * Needs a keyword, whitespace and Arabic or Roman digits, or prologue/epilogue, then a word
     * boundary; case is ignored, so "CHAPTER XII: Home" counts.
     */
    private static final Pattern LATIN_TITLE = Pattern.compile(
            "^\\s*((chapter|part|book|volume)\\s+[0-9ivxlcdm]+|prologue|epilogue)\\b.*",
            Pattern.CASE_INSENSITIVE);
    private static final int MAX_TITLE_LENGTH = 40;
    private static final long PART_SIZE = 20 * 1024L;
    private static final int MAX_PROGRESS = 78;

    private final BookReader reader;
    private final int code;
    private volatile Handler handler;
    private volatile boolean cancelled;
    private volatile boolean stopped;

    /**
     * @param code 1 cuts by size only; any other value looks for titles first
     */
    public ChapterSplitter(BookReader reader, int code) {
        this.reader = reader;
        this.code = code;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /** Stops a running split; finished tells whether the result is still wanted. */
    public void stop(boolean finished) {
        // Either value makes the running pass return null at its next line; finished=false also
        // marks the split cancelled.
        stopped = true;
        if (!finished) {
            cancelled = true;
        }
    }

    /**
     * Scans the whole book. Returns null when cancelled or when the file cannot be read.
     */
    public ArrayList<Entry> split() {
        if (reader == null) {
            return null;
        }
        try {
            // A null from findTitles means the pass was ended, while an empty list means no titles
            // were found, which falls through to cutting by size.
            ArrayList<Entry> chapters = code == 1 ? null : findTitles();
            if (chapters == null && (cancelled || stopped)) {
                return null;
            }
            if (chapters == null || chapters.isEmpty()) {
                chapters = cutBySize();
            }
            if (cancelled) {
                return null;
            }
            // The last message always carries 78, the top of the progress range.
            report(MAX_PROGRESS);
            return chapters;
        } catch (IOException e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    static boolean isTitle(String line) {
        if (line == null) {
            return false;
        }
        // Trimming first means surrounding spaces don't count toward the 40-character limit, and a
        // long line that merely begins like a title is rejected.
        String trimmed = line.trim();
        if (trimmed.length() == 0 || trimmed.length() > MAX_TITLE_LENGTH) {
            return false;
        }
        return CHINESE_TITLE.matcher(trimmed).matches() || LATIN_TITLE.matcher(trimmed).matches();
    }

    private ArrayList<Entry> findTitles() throws IOException {
        ArrayList<Entry> chapters = new ArrayList<>();
        // At least 1, so the progress division never divides by zero on an empty file.
        long length = Math.max(1L, reader.length());
        reader.seek(0L, true);
        long lineStart = reader.getPosition();
        String line;
        int lastProgress = -1;
        while ((line = reader.readLine()) != null) {
            if (cancelled || stopped) {
                return null;
            }
            if (isTitle(line)) {
                chapters.add(new Entry(line.trim(), lineStart));
            }
            lineStart = reader.getPosition();
            // Progress is the share of bytes read, scaled to 0..78: after 50,000 of 100,000 bytes
            // it is 39. A message goes out only when the value changes.
            int progress = (int) (lineStart * MAX_PROGRESS / length);
            if (progress != lastProgress) {
                lastProgress = progress;
                report(progress);
            }
        }
        // Text before the first title becomes its own part when it is long enough.
        if (!chapters.isEmpty() && chapters.get(0).offset > PART_SIZE / 4) {
            // The threshold is 5120 bytes (PART_SIZE / 4); the new entry at offset 0 is named by
            // firstLineAt.
            chapters.add(0, new Entry(firstLineAt(0L), 0L));
        }
        return chapters;
    }

    private ArrayList<Entry> cutBySize() throws IOException {
        ArrayList<Entry> chapters = new ArrayList<>();
        long length = Math.max(1L, reader.length());
        reader.seek(0L, true);
        long partStart = reader.getPosition();
        String title = null;
        long lineStart = partStart;
        String line;
        while ((line = reader.readLine()) != null) {
            if (cancelled || stopped) {
                return null;
            }
            if (title == null && line.trim().length() > 0) {
                // A part is named by its first nonblank line, cut to 20 characters.
                title = shorten(line.trim());
            }
            long next = reader.getPosition();
            // A part closes at the end of the first line that takes it to 20480 bytes or more, so
            // parts end on line ends and may run one line over. With 3000-byte lines a part closes
            // after 7 lines, at 21,000 bytes.
            if (next - partStart >= PART_SIZE) {
                // A part holding only blank lines is named by its 1-based number.
                chapters.add(new Entry(title == null ? String.valueOf(chapters.size() + 1) : title,
                        partStart));
                partStart = next;
                title = null;
            }
            lineStart = next;
            report((int) (lineStart * MAX_PROGRESS / length));
        }
        // The rest after the last cut becomes the final part, and a short or empty book still
        // yields one part; with no text at all it is named "1".
        if (partStart < lineStart || chapters.isEmpty()) {
            chapters.add(new Entry(title == null ? String.valueOf(chapters.size() + 1) : title,
                    partStart));
        }
        return chapters;
    }

    private String firstLineAt(long offset) throws IOException {
        // The position is saved and restored, so the caller's place in the book is unchanged; a
        // book without a nonblank line gives an empty title.
        long keep = reader.getPosition();
        reader.seek(offset, true);
        String line;
        String title = "";
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                title = shorten(line.trim());
                break;
            }
        }
        reader.seek(keep, true);
        return title;
    }

    private static String shorten(String text) {
        return text.length() > 20 ? text.substring(0, 20) : text;
    }

    private void report(int progress) {
        Handler h = handler;
        if (h != null) {
            // The progress value travels as the message's what code, with no payload.
            h.sendEmptyMessage(progress);
        }
    }
}
