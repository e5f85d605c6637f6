/*
 * Entries come either from ChmFile, which builds them from a sitemap or directory listing and
 * stores them with write, or from an index file through load, readOffsets and readIndexes. A title
 * stays raw bytes until getTitle needs it, and the decoded text is cached until setEncoding
 * changes the encoding. Writer and readers share the layout, so the 12-byte header and the 4-byte
 * offsets must stay the same on both sides.
 */
package com.nd.android.pandareaderlib.parser.chm;

import com.nd.android.pandareaderlib.io.ChmFileReader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a CHM table of contents: a title and the path of its page inside the CHM (null
 * for a heading without a page). Titles are kept as the raw bytes of the book's own encoding;
 * getTitle decodes them with the encoding set by setEncoding (ISO-8859-1, byte for byte, until
 * then), and resolves HTML character references.
 * <p>
 * The reader keeps a book's contents in an index file: "CHMI", version, count (ints), then count
 * int offsets of the records, then the records (title length as unsigned short, title bytes, path
 * length as unsigned short, UTF-8 path bytes; length 0xFFFF for no path).
 */
public class CHMIndex {
    private static final int MAGIC = 0x43484D49; // "CHMI"
    private static final int VERSION = 1;
    private static final int NO_PATH = 0xFFFF;
    /** Index files with more entries than this are read lazily (load gives no full list). */
    private static final int FULL_LIST_LIMIT = 3000;

    /**
     * Never null: a null argument becomes an empty array, so getTitle and write need no null
     * checks.
     */
    private final byte[] titleBytes;
    private final String path;
    private String encoding;
    /**
     * Cache for getTitle; null means not yet decoded.
     */
    private String title;

    public CHMIndex(byte[] titleBytes, String path) {
        this.titleBytes = titleBytes == null ? new byte[0] : titleBytes;
        this.path = path;
    }

    public String getTitle() {
        if (title == null) {
            String text;
            try {
                // Without an encoding, ISO-8859-1 maps each byte to one char, so the text is only
                // a provisional view of the raw bytes and is neither unescaped nor trimmed.
                text = new String(titleBytes, encoding == null ? "ISO-8859-1" : encoding);
            } catch (UnsupportedEncodingException e) {
                // new String(bytes) uses the platform default charset when the named one is
                // unknown.
                text = new String(titleBytes);
            }
            title = encoding == null ? text : unescape(text).trim();
        }
        return title;
    }

    public String getPath() {
        return path;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
        // Clearing the cache makes the next getTitle decode again with the new encoding.
        this.title = null;
    }

    byte[] getTitleBytes() {
        return titleBytes;
    }

    /** Resolves &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp; and numeric references. */
    static String unescape(String text) {
        if (text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            // A reference is taken only when its ';' lies at most 10 characters after the '&', so
            // the name has at most 9 characters. Otherwise, or for an unknown name such as
            // "&copy;", the '&' is copied and scanning goes on from the next character.
            if (semi > i && semi - i <= 10) {
                String name = text.substring(i + 1, semi);
                String value = null;
                // Examples: "&#x41;" and "&#65;" both give "A", and "a&amp;b" gives "a&b".
                if (name.startsWith("#x") || name.startsWith("#X")) {
                    value = codePoint(name.substring(2), 16);
                } else if (name.startsWith("#")) {
                    value = codePoint(name.substring(1), 10);
                } else if ("amp".equals(name)) {
                    value = "&";
                } else if ("lt".equals(name)) {
                    value = "<";
                } else if ("gt".equals(name)) {
                    value = ">";
                } else if ("quot".equals(name)) {
                    value = "\"";
                } else if ("apos".equals(name)) {
                    value = "'";
                } else if ("nbsp".equals(name)) {
                    // &nbsp; becomes a plain space, not U+00A0.
                    value = " ";
                }
                if (value != null) {
                    sb.append(value);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static String codePoint(String digits, int radix) {
        try {
            int cp = Integer.parseInt(digits, radix);
            return new String(Character.toChars(cp));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The record offsets of an index file. */
    public static int[] readOffsets(String indexPath) throws IOException {
        ChmFileReader reader = new ChmFileReader(indexPath);
        try {
            int count = readHeader(reader);
            // readHeader has already bounded count by the file size, so this array is never larger
            // than the offset table the file can hold.
            int[] offsets = new int[count];
            for (int i = 0; i < count; i++) {
                offsets[i] = reader.readInt();
            }
            return offsets;
        } finally {
            reader.close();
        }
    }

    private static int readHeader(ChmFileReader reader) throws IOException {
        reader.seek(0);
        if (reader.readInt() != MAGIC || reader.readInt() != VERSION) {
            throw new IOException("not a chm index file");
        }
        int count = reader.readInt();
        // The offset table follows the 12-byte header at 4 bytes an entry, so a 52-byte file
        // admits at most 10 entries. A negative or larger count is rejected before any array is
        // sized by it.
        if (count < 0 || count > (reader.length() - 12) / 4) {
            throw new IOException("bad chm index file");
        }
        return count;
    }

    /** An index file, with every entry when it is small enough (else getIndexes gives null). */
    public static Catalog load(String indexPath) throws IOException {
        ChmFileReader reader = new ChmFileReader(indexPath);
        try {
            int count = readHeader(reader);
            // Above 3000 entries only the count is returned; records are then read on demand with
            // readOffsets and readIndexes.
            if (count > FULL_LIST_LIMIT) {
                return new Catalog(null, count);
            }
            ArrayList<CHMIndex> list = count == 0 ? new ArrayList<CHMIndex>()
                    : readIndexes(reader, 12 + 4 * count, count, null);
            return new Catalog(list, count);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads up to count records from offset of an index file (fewer at its end), decoding their
     * titles with encoding (null: not yet known).
     */
    public static ArrayList<CHMIndex> readIndexes(ChmFileReader reader, int offset, int count, String encoding)
            throws IOException {
        ArrayList<CHMIndex> list = new ArrayList<>();
        reader.seek(offset);
        long length = reader.length();
        // Stops after count records or at the end of the file; a record cut off inside the file
        // makes readFully throw EOFException.
        for (int i = 0; i < count && reader.getFilePointer() < length; i++) {
            byte[] title = new byte[reader.readUnsignedShort()];
            reader.readFully(title);
            int pathLength = reader.readUnsignedShort();
            String path = null;
            // 0xFFFF marks an entry without a page, which is why write never stores a real length
            // above 0xFFFE.
            if (pathLength != NO_PATH) {
                byte[] pathBytes = new byte[pathLength];
                reader.readFully(pathBytes);
                path = new String(pathBytes, "UTF-8");
            }
            CHMIndex index = new CHMIndex(title, path);
            if (encoding != null) {
                index.setEncoding(encoding);
            }
            list.add(index);
        }
        return list;
    }

    /** Writes an index file of entries. */
    static void write(List<CHMIndex> entries, DataOutputStream out) throws IOException {
        // Works in two passes because the offset table comes before the records: the first
        // computes each record's start, the second writes the records.
        byte[][] paths = new byte[entries.size()][];
        int[] offsets = new int[entries.size()];
        int position = 12 + 4 * entries.size();
        for (int i = 0; i < entries.size(); i++) {
            CHMIndex entry = entries.get(i);
            paths[i] = entry.path == null ? null : entry.path.getBytes("UTF-8");
            offsets[i] = position;
            // Lengths are capped at 0xFFFE exactly as in the second pass, so every offset matches
            // the bytes actually written. Example: with two entries the first record starts at 20;
            // a 5-byte title and a 10-byte path take 2 + 5 + 2 + 10 = 19 bytes, so the second
            // starts at 39.
            position += 2 + Math.min(entry.titleBytes.length, 0xFFFE) + 2
                    + (paths[i] == null ? 0 : Math.min(paths[i].length, 0xFFFE));
        }
        out.writeInt(MAGIC);
        out.writeInt(VERSION);
        out.writeInt(entries.size());
        for (int offset : offsets) {
            out.writeInt(offset);
        }
        for (int i = 0; i < entries.size(); i++) {
            byte[] title = entries.get(i).titleBytes;
            int titleLength = Math.min(title.length, 0xFFFE);
            out.writeShort(titleLength);
            // Titles longer than 0xFFFE bytes are cut at that length, which can split a multi-byte
            // character.
            out.write(title, 0, titleLength);
            if (paths[i] == null) {
                out.writeShort(NO_PATH);
            } else {
                int pathLength = Math.min(paths[i].length, 0xFFFE);
                out.writeShort(pathLength);
                out.write(paths[i], 0, pathLength);
            }
        }
    }

    /** What load gives: the entries of an index file, or only their number. */
    public static final class Catalog {
        /**
         * null when load read lazily; count is the header's count either way.
         */
        private final ArrayList<CHMIndex> indexes;
        private final int count;

        Catalog(ArrayList<CHMIndex> indexes, int count) {
            this.indexes = indexes;
            this.count = count;
        }

        /** Every entry, or null when the file is read lazily. */
        public ArrayList<CHMIndex> getIndexes() {
            return indexes;
        }

        public int getCount() {
            return count;
        }
    }
}
