/*
 * Reads a UMD file in two stages. parse scans the records once, keeping small metadata from chunks
 * and only the check value, position and length of each content block. It must succeed before
 * anything else is read, and readText, readImage and readCover call it themselves. The later reads
 * reopen the file and fetch the stored ranges, putting content blocks in the order given by the
 * 0x81 list. The chunk seen last decides what the following '$' block means.
 */
package com.nd.android.pandareaderlib.parser.umd;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reader of the UMD e-book format.
 * <p>
 * A file starts with the magic 0x89 0x9B 0x9A 0xDE and is a run of records:
 * <ul>
 * <li>'#' chunk: '#', id (uint16 LE), flag (byte), length (byte, counting these 5 bytes), data;</li>
 * <li>'$' block: '$', check (uint32 LE), length (uint32 LE, counting these 9 bytes), data.</li>
 * </ul>
 * Chunk 0x01 gives the type (1 text, 2 comic), 0x02 to 0x09 the UTF-16LE title, author, date,
 * genre, publisher and vendor, 0x0B the unpacked text length, 0x0E the picture format of a comic.
 * A '$' block that follows chunk 0x81 lists the check values of the content blocks in reading
 * order, after 0x83 it holds the chapter offsets (uint32 LE), after 0x84 the chapter titles (a
 * length byte and UTF-16LE text each), after 0x82 the cover picture. Every other '$' block is
 * content: a zlib-packed piece of UTF-16LE text (text books) or one picture (comics).
 */
public class UmdParser {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    private static final int MAGIC = 0xDE9A9B89;

    private final String path;
    private int type;
    private String title = "";
    private String author = "";
    /**
     * Expected unpacked size from chunk 0x0B, used only to size the output buffer of readText.
     */
    private long textLength;
    private int[] chapterOffsets = new int[0];
    private final ArrayList<String> chapterTitles = new ArrayList<>();
    private final ArrayList<long[]> contentBlocks = new ArrayList<>(); // {check, offset, length}
    /**
     * Check values from the 0x81 block; null when the file has none.
     */
    private int[] blockOrder;
    /**
     * {offset, length} of the cover data; null when there is no 0x82 block.
     */
    private long[] cover;
    /**
     * Set only after a complete parse that found a type, so a failed parse is tried again on the
     * next call.
     */
    private boolean parsed;

    public UmdParser(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Reads the record structure of the file. Throws when it is no UMD file. */
    public synchronized void parse() throws IOException {
        if (parsed) {
            return;
        }
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no umd file: " + path);
        }
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            if (readIntLE(file) != MAGIC) {
                throw new IOException("not a umd file: " + path);
            }
            // 0 marks no special chunk, so a '$' block seen here counts as content.
            int lastChunk = 0;
            long length = file.length();
            while (file.getFilePointer() < length) {
                int mark = file.read();
                if (mark == '#') {
                    int id = readShortLE(file);
                    file.read(); // flag
                    // The length byte includes the 5 header bytes; a length of 4 or less, or the
                    // end of the file (read gives -1), makes size negative.
                    int size = file.read() - 5;
                    if (size < 0) {
                        throw new IOException("bad chunk " + id);
                    }
                    byte[] data = new byte[size];
                    file.readFully(data);
                    readChunk(id, data);
                    lastChunk = id;
                    // Chunk 0x0C ends the scan; no record after it is read.
                    if (id == 0x0C) {
                        break;
                    }
                } else if (mark == '$') {
                    long check = readIntLE(file) & 0xFFFFFFFFL;
                    // Read unsigned; the stored length includes the 9 header bytes, so 1033 gives
                    // 1024 data bytes.
                    long size = (readIntLE(file) & 0xFFFFFFFFL) - 9;
                    long start = file.getFilePointer();
                    if (size < 0 || start + size > length) {
                        throw new IOException("bad block at " + start);
                    }
                    // Seeking to the block's end afterwards is needed, because content blocks are
                    // recorded by position and not read.
                    readBlock(file, lastChunk, check, start, (int) size);
                    // a special block belongs to its chunk only; what follows is content again
                    if (lastChunk == 0x81 || lastChunk == 0x82 || lastChunk == 0x83
                            || lastChunk == 0x84 || lastChunk == 0x86 || lastChunk == 0x87) {
                        lastChunk = 0;
                    }
                    file.seek(start + size);
                } else if (mark < 0) {
                    // -1 from read means end of file, which ends the scan like a normal finish.
                    break;
                } else {
                    throw new IOException("bad record mark " + mark + " at " + (file.getFilePointer() - 1));
                }
            }
        } finally {
            file.close();
        }
        // A file without a 0x01 chunk, or with type 0, is rejected even when its records are well
        // formed.
        if (type == 0) {
            throw new IOException("umd file without type: " + path);
        }
        parsed = true;
    }

    /**
     * Only the type, title, author and text length are kept; other chunks are consumed and
     * ignored.
     */
    private void readChunk(int id, byte[] data) throws IOException {
        switch (id) {
        case 0x01:
            // An empty chunk leaves type 0, which parse then rejects.
            type = data.length > 0 ? data[0] & 0xFF : 0;
            break;
        case 0x02:
            title = utf16(data, 0, data.length);
            break;
        case 0x03:
            author = utf16(data, 0, data.length);
            break;
        case 0x0B:
            if (data.length >= 4) {
                textLength = intLE(data, 0) & 0xFFFFFFFFL;
            }
            break;
        default:
            break;
        }
    }

    private void readBlock(RandomAccessFile file, int chunk, long check, long start, int size)
            throws IOException {
        switch (chunk) {
        case 0x81: {
            byte[] data = new byte[size];
            file.readFully(data);
            // Any bytes past the last full 4-byte value are ignored.
            blockOrder = new int[size / 4];
            for (int i = 0; i < blockOrder.length; i++) {
                blockOrder[i] = intLE(data, i * 4);
            }
            break;
        }
        case 0x82:
            // Only the position is kept; readCover reads the bytes later.
            cover = new long[] {start, size};
            break;
        case 0x83: {
            byte[] data = new byte[size];
            file.readFully(data);
            chapterOffsets = new int[size / 4];
            for (int i = 0; i < chapterOffsets.length; i++) {
                chapterOffsets[i] = intLE(data, i * 4);
            }
            break;
        }
        case 0x84: {
            byte[] data = new byte[size];
            file.readFully(data);
            chapterTitles.clear();
            int pos = 0;
            while (pos < data.length) {
                // Each title is a length byte counting bytes, not chars, followed by that many
                // UTF-16LE bytes; a length that runs past the block is cut to what remains.
                int len = data[pos] & 0xFF;
                pos++;
                len = Math.min(len, data.length - pos);
                chapterTitles.add(utf16(data, pos, len).trim());
                pos += len;
            }
            break;
        }
        case 0x86:
        case 0x87:
            break; // page tables for fixed screens: not used
        default:
            // Every block not following a special chunk is content, including a '$' block that
            // comes before any chunk.
            contentBlocks.add(new long[] {check, start, size});
            break;
        }
    }

    /** The content blocks in reading order (the 0x81 list when there is one, else file order). */
    private ArrayList<long[]> orderedBlocks() {
        if (blockOrder == null || blockOrder.length == 0) {
            return contentBlocks;
        }
        // Blocks are looked up by check value; a later block with the same check replaces an
        // earlier one.
        HashMap<Long, long[]> byCheck = new HashMap<>();
        for (long[] block : contentBlocks) {
            byCheck.put(block[0], block);
        }
        ArrayList<long[]> ordered = new ArrayList<>();
        for (int check : blockOrder) {
            // remove lets each block appear once even if the list repeats a check; content blocks
            // the list does not name are left out.
            long[] block = byCheck.remove(check & 0xFFFFFFFFL);
            if (block != null) {
                ordered.add(block);
            }
        }
        // A list that matches no block falls back to file order rather than giving an empty book.
        if (ordered.isEmpty()) {
            return contentBlocks;
        }
        return ordered;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    /** Chapter starts as stored: byte offsets into the UTF-16LE text, or picture indexes. */
    public int[] getChapterOffsets() {
        return chapterOffsets;
    }

    public ArrayList<String> getChapterTitles() {
        return chapterTitles;
    }

    /** The number of pictures of a comic (or of text blocks of a text book). */
    public int getBlockCount() {
        return orderedBlocks().size();
    }

    /**
     * The whole text of a text book. The UMD line break U+2029 becomes '\n' (one char for one
     * char, so char indexes stay those of the stored text).
     */
    public String readText() throws IOException {
        parse();
        if (type != TYPE_TEXT) {
            throw new IOException("not a text umd: " + path);
        }
        // Sized from the declared text length when it fits an int, else 64 KiB to start.
        ByteArrayOutputStream out = new ByteArrayOutputStream(
                textLength > 0 && textLength < Integer.MAX_VALUE ? (int) textLength : 64 * 1024);
        RandomAccessFile file = new RandomAccessFile(path, "r");
        // One Inflater serves all blocks and is reset before each, because every block is a
        // separate zlib stream.
        Inflater inflater = new Inflater();
        try {
            byte[] buf = new byte[0x8000];
            for (long[] block : orderedBlocks()) {
                byte[] packed = new byte[(int) block[2]];
                file.seek(block[1]);
                file.readFully(packed);
                inflater.reset();
                inflater.setInput(packed);
                while (!inflater.finished()) {
                    int n = inflater.inflate(buf);
                    // A block that ends early or asks for a preset dictionary produces no more
                    // output; the loop then moves to the next block instead of repeating forever.
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    out.write(buf, 0, n);
                }
            }
        } catch (DataFormatException e) {
            throw new IOException("bad umd text block", e);
        } finally {
            inflater.end();
            file.close();
        }
        byte[] raw = out.toByteArray();
        // An odd trailing byte cannot form a UTF-16 unit and is dropped.
        String text = utf16(raw, 0, raw.length - (raw.length & 1));
        return text.replace('\u2029', '\n');
    }

    /** The bytes of picture index of a comic. */
    public byte[] readImage(int index) throws IOException {
        parse();
        ArrayList<long[]> blocks = orderedBlocks();
        if (index < 0 || index >= blocks.size()) {
            throw new IOException("no picture " + index);
        }
        // The index follows the reading order of orderedBlocks, the same order that getBlockCount
        // counts.
        return readRange(blocks.get(index)[1], (int) blocks.get(index)[2]);
    }

    /** The cover picture, or null when the book has none. */
    public byte[] readCover() throws IOException {
        parse();
        return cover == null ? null : readRange(cover[0], (int) cover[1]);
    }

    private byte[] readRange(long start, int size) throws IOException {
        // Each call opens its own handle, since parse closes the file it scanned.
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] data = new byte[size];
            file.seek(start);
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }

    private static int readIntLE(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        int b2 = file.read();
        int b3 = file.read();
        // read returns -1 at the end of the file; OR-ing the four results is negative if any of
        // them is.
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new EOFException();
        }
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static int readShortLE(RandomAccessFile file) throws IOException {
        int b0 = file.read();
        int b1 = file.read();
        if ((b0 | b1) < 0) {
            throw new EOFException();
        }
        return b0 | (b1 << 8);
    }

    private static int intLE(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8) | ((data[pos + 2] & 0xFF) << 16)
                | ((data[pos + 3] & 0xFF) << 24);
    }

    /**
     * UTF-16LE is one of Java's standard charsets, so the empty-string fallback is not expected to
     * run.
     */
    private static String utf16(byte[] data, int start, int length) {
        try {
            return new String(data, start, length, "UTF-16LE");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
