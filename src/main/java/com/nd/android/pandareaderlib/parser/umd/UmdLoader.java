/*
 * Turns a parsed UMD file into a UmdBookInfo. load runs UmdParser and copies the type, title and
 * author. For text books it unpacks the whole text to a temp file and converts the stored chapter
 * offsets to byte offsets in that file; comic offsets are copied unchanged. Chapter titles are
 * matched to offsets by position. The text is not rewritten when a matching copy already exists,
 * so repeated loads of one book write it once.
 */
package com.nd.android.pandareaderlib.parser.umd;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens a UMD book for reading. A text book's text is unpacked to &lt;root&gt;/temp/&lt;book
 * name&gt;.txt (UTF-8 with a byte order mark), where the text reader looks for it, and its chapter
 * starts are given as byte offsets into that file. A comic's chapter starts are picture indexes.
 */
public final class UmdLoader {
    /**
     * Written at the start of the text file, so every converted offset begins at 3.
     */
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    private UmdLoader() {
    }

    /** The path of the unpacked text of the book at umdPath. */
    public static String getTextPath(String umdPath) {
        // Only the last extension is dropped: "a.b.umd" gives "a.b", and a name whose only dot is
        // its first char, such as ".umd", is kept whole.
        String name = new File(umdPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return FileResolver.resolvePath("/temp/" + name + ".txt");
    }

    /**
     * Parses the book, fills info and returns its type: 1 text, 2 comic. Throws when the file is
     * no readable UMD book.
     */
    public static int load(String umdPath, UmdBookInfo info) throws IOException {
        UmdParser parser = new UmdParser(umdPath);
        parser.parse();
        int type = parser.getType();
        info.setType(type);
        info.setTitle(parser.getTitle());
        info.setAuthor(parser.getAuthor());
        int[] stored = parser.getChapterOffsets();
        ArrayList<String> titles = parser.getChapterTitles();
        int[] offsets;
        if (type == UmdParser.TYPE_TEXT) {
            String text = parser.readText();
            String textPath = getTextPath(umdPath);
            writeText(text, textPath, new File(umdPath).lastModified());
            info.setTextPath(textPath);
            // The stored offsets count UTF-16LE bytes of the book's text, but the file is UTF-8,
            // so they are recounted over the same text.
            offsets = toFileOffsets(text, stored);
        } else {
            // Cloned so that the info does not share the parser's array.
            offsets = stored.clone();
        }
        UmdChapterList chapters = new UmdChapterList();
        for (int i = 0; i < offsets.length; i++) {
            // A chapter without a title gets an empty one; titles beyond the number of offsets are
            // dropped.
            String title = i < titles.size() ? titles.get(i) : "";
            chapters.add(new UmdChapter(title, offsets[i]));
        }
        info.setChapters(chapters, offsets);
        return type;
    }

    /**
     * Writes the text unless an unpacked copy of the same length, newer than the book, is there
     * already (books of the same file name share the temp name).
     */
    private static void writeText(String text, String textPath, long bookTime) throws IOException {
        File out = new File(textPath);
        byte[] bytes = text.getBytes("UTF-8");
        // A copy is reused only when it has the exact expected size, BOM included, and is at least
        // as new as the book file.
        if (out.isFile() && out.length() == UTF8_BOM.length + bytes.length && out.lastModified() >= bookTime) {
            return;
        }
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The text goes to a ".part" file first, so a write that fails before the rename leaves
        // any existing file under the final name untouched.
        File tmp = new File(textPath + ".part");
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmp));
        try {
            os.write(UTF8_BOM);
            os.write(bytes);
        } finally {
            os.close();
        }
        if (out.exists()) {
            out.delete();
        }
        // A failed rename is both logged and thrown.
        if (!tmp.renameTo(out)) {
            ErrorLogger.error("cannot write " + textPath);
            throw new IOException("cannot write " + textPath);
        }
    }

    /** Maps UTF-16LE byte offsets of the stored text to byte offsets in the UTF-8 file. */
    private static int[] toFileOffsets(String text, int[] stored) {
        // Walks the text once, adding the UTF-8 size of each char until each chapter's char index
        // is reached, and records the running byte count.
        int[] result = new int[stored.length];
        // Counting starts after the BOM.
        long bytes = UTF8_BOM.length;
        int charIndex = 0;
        // stored offsets are ascending in every well-formed book; a step back restarts the count
        for (int i = 0; i < stored.length; i++) {
            // The stored value is read unsigned, halved into a char index and clamped to the text,
            // so an offset past the end maps to the end of the file.
            int target = Math.max(0, Math.min(text.length(), (int) ((stored[i] & 0xFFFFFFFFL) / 2)));
            if (target < charIndex) {
                bytes = UTF8_BOM.length;
                charIndex = 0;
            }
            // Counting continues from the previous chapter, so ascending offsets walk the text
            // only once. Example: text "aé中" with stored offset 6 gives char index 3 and 3 + 1 + 2
            // + 3 = 9.
            while (charIndex < target) {
                char c = text.charAt(charIndex++);
                if (c < 0x80) {
                    bytes += 1;
                } else if (c < 0x800 || Character.isSurrogate(c)) {
                    bytes += 2;
                } else {
                    bytes += 3;
                }
            }
            result[i] = (int) bytes;
        }
        return result;
    }
}
