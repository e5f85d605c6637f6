/*
 * open reads the directory into the entry maps, then builds the index file from the first .hhc
 * entry. resolveFile maps a page path to a directory entry and writes its bytes into the book's
 * folder; for HTML pages it also writes the pictures they reference. Section 0 entries are read
 * straight from the file at contentOffset plus their offset. All others go through readCompressed,
 * which on first use loads the LZX control data and reset table and then decodes blocks in order,
 * keeping the last eight. The decoder, lastBlock and the block cache are shared state, used only
 * inside the synchronized readCompressed.
 */
package com.nd.android.pandareaderlib.parser.chm;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CHM (Microsoft compiled HTML help) book. It reads the ITSF/ITSP directory, gives entries of
 * the uncompressed section directly and those of the "MSCompressed" section through the LZX
 * decompressor, and turns the .hhc table of contents into the reader's index file (see
 * CHMIndex). Pages are extracted on demand below &lt;root&gt;/temp/chm_&lt;book key&gt;/.
 */
public class ChmFile {
    /**
     * The three directory entries that describe the compressed section; prepareCompressed needs
     * all of them.
     */
    private static final String CONTENT = "::DataSpace/Storage/MSCompressed/Content";
    private static final String CONTROL = "::DataSpace/Storage/MSCompressed/ControlData";
    private static final String RESET_TABLE = "::DataSpace/Storage/MSCompressed/Transform/"
            + "{7FC28940-9D31-11D0-9B27-00A0C91E9C7C}/InstanceData/ResetTable";
    /**
     * Matches opening and closing ul and object tags: group 1 is "/" for a closing tag and group 2
     * is the tag name. Only object tags are acted on.
     */
    private static final Pattern OBJECT = Pattern.compile("(?is)<\\s*(/?)\\s*(ul|object)\\b[^>]*>");
    /**
     * Captures a param's name (group 1) and its value as double-quoted (3), single-quoted (4) or
     * bare (5) text.
     */
    private static final Pattern PARAM = Pattern.compile(
            "(?is)<\\s*param\\s+name\\s*=\\s*\"?([^\"\\s>]*)\"?\\s+value\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]*))[^>]*>");
    /**
     * Finds src and href values quoted with " (group 1) or ' (group 2); unquoted values are not
     * matched.
     */
    private static final Pattern SRC = Pattern.compile("(?is)\\b(?:src|href)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    private final String path;
    private final String cacheDir;
    /**
     * Directory entries by exact name, in directory order; lowerNames holds the same entries keyed
     * in lower case, for the case-insensitive fallback in find.
     */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
    private final Map<String, Entry> lowerNames = new LinkedHashMap<>();
    /**
     * Start of section 0 data in the file; offsets of section 0 entries, including the Content
     * entry holding the compressed stream, are relative to it.
     */
    private long contentOffset;
    private String[] imageExtensions = new String[0];
    private String indexFilePath;

    // compressed section
    private boolean compressedReady;
    private long compressedStart;
    /**
     * Start of each compressed block within the Content data, indexed by block number; this and
     * the fields below are set by prepareCompressed and are meaningful only after it ran.
     */
    private long[] resetTable;
    private long uncompressedLength;
    private long compressedLength;
    private int blockLength;
    /**
     * Number of blocks from one decoder reset to the next; decoding must begin at a multiple of
     * it.
     */
    private int resetBlockCount;
    private int windowBits;
    private LzxDecoder decoder;
    /**
     * The block the decoder state currently follows, or -1 when the decoder must be reset before
     * decoding.
     */
    private int lastBlock = -1;
    /**
     * The third constructor argument orders entries by access, and removeEldestEntry drops the
     * least recently used block once more than 8 are held.
     */
    private final LinkedHashMap<Integer, byte[]> blockCache = new LinkedHashMap<Integer, byte[]>(8, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, byte[]> eldest) {
            return size() > 8;
        }
    };

    private static final class Entry {
        final String name;
        final int section;
        final long offset;
        final long length;

        Entry(String name, int section, long offset, long length) {
            this.name = name;
            this.section = section;
            this.offset = offset;
            this.length = length;
        }
    }

    /**
     * The folder name is the file name without extension, with characters from the set replaced by
     * '_', plus the hex hash of the full path. "My#Book.chm" thus gives "chm_My_Book_" followed by
     * that hash, and same-named books in different folders get different folders.
     */
    private ChmFile(String path) {
        this.path = path;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[\\\\/:*?\"<>|#%]", "_");
        this.cacheDir = FileResolver.resolvePath("/temp/chm_" + name + "_" + Integer.toHexString(path.hashCode()));
    }

    /** Opens the CHM file at path; null when it cannot be read as one. */
    public static ChmFile open(String path) {
        // A null, missing or non-file path gives null before anything is read.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        ChmFile chm = new ChmFile(path);
        try {
            // The directory must be read first because prepareIndexFile looks up the .hhc entry in
            // it; prepareIndexFile logs its own failures, leaving the book open without an index
            // file.
            chm.readDirectory();
            chm.prepareIndexFile();
            return chm;
        } catch (IOException | RuntimeException e) {
            ErrorLogger.error("chm open failed " + path, e);
            return null;
        }
    }

    /** The reader's index file of the book's table of contents, or null when it has none. */
    public String getIndexFilePath() {
        return indexFilePath;
    }

    /** Picture suffixes (".jpg", ...) whose files are extracted together with a page using them. */
    public void setImageExtensions(String[] extensions) {
        this.imageExtensions = extensions == null ? new String[0] : extensions;
    }

    /** The pages and pictures of the book the filter accepts, in directory order. */
    public ArrayList<CHMIndex> listIndexes(ChmEntryFilter filter) throws IOException {
        ArrayList<CHMIndex> list = new ArrayList<>();
        for (Entry entry : entries.values()) {
            String name = entry.name;
            // Skips names without a leading '/', names starting with '/#' or '/$', and names
            // ending in '/'.
            if (!name.startsWith("/") || name.startsWith("/#") || name.startsWith("/$") || name.endsWith("/")) {
                continue;
            }
            String relative = name.substring(1);
            if (filter == null || filter.accept(relative)) {
                // The path serves as both title and page; setting UTF-8 lets getTitle decode,
                // unescape and trim the title bytes.
                CHMIndex index = new CHMIndex(relative.getBytes("UTF-8"), relative);
                index.setEncoding("UTF-8");
                list.add(index);
            }
        }
        return list;
    }

    /**
     * Extracts the page at path (a book path, '#' part and a leading '/' ignored) below the book's
     * temp folder, with the pictures it uses, and returns the extracted file's path.
     */
    public String resolveFile(String pagePath) throws IOException {
        String clean = cleanPath(pagePath);
        // find tries the exact name first, then a case-insensitive match.
        Entry entry = find(clean);
        if (entry == null) {
            throw new FileNotFoundException("no " + pagePath + " in " + path);
        }
        File out = extract(entry);
        String lower = entry.name.toLowerCase(Locale.ENGLISH);
        // Pictures are extracted only for .htm, .html and .xhtml pages, and only when
        // setImageExtensions gave at least one suffix; the page bytes are read again for the scan.
        if (imageExtensions.length > 0 && (lower.endsWith(".htm") || lower.endsWith(".html") || lower.endsWith(".xhtml"))) {
            extractPictures(entry, readEntry(entry));
        }
        return out.getAbsolutePath();
    }

    private static String cleanPath(String pagePath) {
        // Example: "ms-its:book.chm::/html/../img/./p.jpg#top" loses everything up to "::", then
        // "#top", then its leading '/', and normalizes to "img/p.jpg".
        String p = pagePath.replace('\\', '/');
        int store = p.indexOf("::");
        if (store >= 0) {
            p = p.substring(store + 2);
        }
        int cut = p.indexOf('#');
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        cut = p.indexOf('?');
        // A '?' query part is dropped like a fragment.
        if (cut >= 0) {
            p = p.substring(0, cut);
        }
        // Decoding comes after the cuts, so an escaped "%23" or "%3F" stays in the name instead of
        // cutting it.
        p = percentDecode(p);
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return normalize(p);
    }

    private static String normalize(String p) {
        ArrayList<String> parts = new ArrayList<>();
        // Empty and "." parts are dropped and ".." removes the previous part. A ".." with nothing
        // before it is ignored, so the result never climbs above the book's root.
        for (String part : p.split("/")) {
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
                continue;
            }
            parts.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static String percentDecode(String p) {
        if (p.indexOf('%') < 0) {
            return p;
        }
        // Escapes are collected as raw bytes and other characters as their UTF-8 bytes, then the
        // whole is decoded as UTF-8 once. Consecutive escapes that form one multi-byte character
        // therefore come out as that character, and "a%20b" gives "a b".
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            // A '%' needs two characters after it; invalid hex leaves the '%' as an ordinary
            // character.
            if (c == '%' && i + 2 < p.length()) {
                try {
                    out.write(Integer.parseInt(p.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // keep the character
                }
            }
            byte[] b = String.valueOf(c).getBytes(java.nio.charset.Charset.forName("UTF-8"));
            out.write(b, 0, b.length);
        }
        return new String(out.toByteArray(), java.nio.charset.Charset.forName("UTF-8"));
    }

    private Entry find(String relative) {
        // Directory names carry a leading '/', which cleanPath strips, so it is added back here.
        Entry entry = entries.get("/" + relative);
        if (entry == null) {
            entry = lowerNames.get(("/" + relative).toLowerCase(Locale.ENGLISH));
        }
        return entry;
    }

    private File extract(Entry entry) throws IOException {
        File base = new File(cacheDir);
        File out = new File(base, entry.name.substring(1));
        // The canonical path must lie inside the book folder; a name resolving outside it makes
        // extraction fail with an IOException.
        if (!out.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("entry outside the book folder: " + entry.name);
        }
        // An earlier extraction is reused when its size equals the entry length and it is not
        // older than the CHM file.
        if (out.isFile() && out.length() == entry.length && out.lastModified() >= new File(path).lastModified()) {
            return out;
        }
        byte[] data = readEntry(entry);
        // Parent folders are created for entries in subfolders of the book.
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
        try {
            os.write(data);
        } finally {
            os.close();
        }
        return out;
    }

    private void extractPictures(Entry page, byte[] html) {
        // ISO-8859-1 maps each byte to one char, so a page in any encoding can be scanned for
        // ASCII attribute names without decoding errors.
        String text = new String(html, java.nio.charset.Charset.forName("ISO-8859-1"));
        // The page's folder with its trailing '/' and no leading '/', empty for a page at the
        // root: "/html/a.htm" gives "html/".
        String dir = page.name.substring(1, page.name.lastIndexOf('/') + 1);
        Matcher m = SRC.matcher(text);
        while (m.find()) {
            String ref = m.group(1) != null ? m.group(1) : m.group(2);
            // References containing ':' are skipped unless they contain "::", so scheme-prefixed
            // addresses are dropped while store paths are kept.
            if (ref == null || ref.indexOf(':') >= 0 && !ref.contains("::")) {
                continue;
            }
            String lower = ref.toLowerCase(Locale.ENGLISH);
            boolean picture = false;
            for (String ext : imageExtensions) {
                if (lower.endsWith(ext.toLowerCase(Locale.ENGLISH))) {
                    picture = true;
                }
            }
            if (!picture) {
                continue;
            }
            // Absolute and "::" references are cleaned as given, while others are joined to the
            // page folder first, so "../img/p.jpg" from "html/" gives "img/p.jpg".
            String cleaned = cleanPath(ref.startsWith("/") || ref.contains("::") ? ref : dir + ref);
            Entry entry = find(cleaned);
            if (entry != null) {
                try {
                    // A picture that fails to extract is logged and the scan goes on; pictures not
                    // in the directory are passed over.
                    extract(entry);
                } catch (IOException e) {
                    ErrorLogger.error(e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- directory

    private void readDirectory() throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[0x60];
            // The ITSF header is read as 0x58 bytes into a 0x60 buffer, leaving room for the 8
            // extra bytes a version 3 header has at 0x58.
            file.readFully(header, 0, 0x58);
            if (header[0] != 'I' || header[1] != 'T' || header[2] != 'S' || header[3] != 'F') {
                throw new IOException("not a chm file");
            }
            // Little-endian fields: version at 4, directory offset at 0x48 and directory length at
            // 0x50.
            int version = intLE(header, 4);
            long dirOffset = longLE(header, 0x48);
            long dirLength = longLE(header, 0x50);
            // Version 3 stores the content offset itself; earlier versions place section 0 data
            // straight after the directory.
            if (version >= 3) {
                file.readFully(header, 0x58, 8);
                contentOffset = longLE(header, 0x58);
            } else {
                contentOffset = dirOffset + dirLength;
            }
            byte[] itsp = new byte[0x54];
            file.seek(dirOffset);
            file.readFully(itsp);
            if (itsp[0] != 'I' || itsp[1] != 'T' || itsp[2] != 'S' || itsp[3] != 'P') {
                throw new IOException("no chm directory");
            }
            // From the ITSP header: its own length at 8, the chunk size at 0x10 and the chunk
            // count at 0x2C. Chunks follow the header back to back.
            int itspLength = intLE(itsp, 8);
            int chunkSize = intLE(itsp, 0x10);
            int chunkCount = intLE(itsp, 0x2C);
            // The chunk size must exceed the 0x14-byte chunk header and be at most 1 MB, and all
            // chunks must fit in the directory length, so a damaged header cannot size a huge
            // buffer.
            if (chunkSize <= 0x14 || chunkSize > 0x100000 || chunkCount < 0
                    || (long) chunkCount * chunkSize > dirLength) {
                throw new IOException("bad chm directory");
            }
            byte[] chunk = new byte[chunkSize];
            for (int c = 0; c < chunkCount; c++) {
                file.seek(dirOffset + itspLength + (long) c * chunkSize);
                file.readFully(chunk);
                // Only chunks beginning "PMGL" list entries; other chunks are skipped.
                if (chunk[0] == 'P' && chunk[1] == 'M' && chunk[2] == 'G' && chunk[3] == 'L') {
                    readListingChunk(chunk, chunkSize);
                }
            }
        } finally {
            file.close();
        }
        // An empty directory counts as unreadable, so open returns null.
        if (entries.isEmpty()) {
            throw new IOException("empty chm directory");
        }
    }

    private void readListingChunk(byte[] chunk, int chunkSize) throws IOException {
        // The int at 4 counts the bytes at the chunk's end that hold no entries; entries run from
        // 0x14 up to chunkSize minus that count.
        int end = chunkSize - intLE(chunk, 4);
        // The position lives in a one-element array so encInt can advance it.
        int[] pos = {0x14};
        while (pos[0] < end) {
            int nameLength = (int) encInt(chunk, pos);
            // A zero or negative name length, or a name running past the chunk, ends the chunk.
            if (nameLength <= 0 || pos[0] + nameLength > chunkSize) {
                break;
            }
            String name = new String(chunk, pos[0], nameLength, "UTF-8");
            pos[0] += nameLength;
            int section = (int) encInt(chunk, pos);
            long offset = encInt(chunk, pos);
            long length = encInt(chunk, pos);
            Entry entry = new Entry(name, section, offset, length);
            // A name listed twice keeps its last entry in both maps.
            entries.put(name, entry);
            lowerNames.put(name.toLowerCase(Locale.ENGLISH), entry);
        }
    }

    /** A variable-length number: 7 bits a byte, most significant first, high bit = more follow. */
    private static long encInt(byte[] data, int[] pos) throws IOException {
        long accum = 0;
        while (pos[0] < data.length) {
            int b = data[pos[0]++] & 0xFF;
            if (b < 0x80) {
                // Example: bytes 0x81 0x00 give accum 1 and then (1 << 7) + 0 = 128; a single byte
                // below 0x80 is its own value.
                return (accum << 7) + b;
            }
            accum = (accum << 7) + (b & 0x7F);
        }
        // A number whose bytes still have the high bit set at the end of the array throws.
        throw new IOException("number past the chunk end");
    }

    // ---------------------------------------------------------------- contents

    private byte[] readEntry(Entry entry) throws IOException {
        // Lengths must be non-negative and fit in a byte array.
        if (entry.length < 0 || entry.length > Integer.MAX_VALUE - 64) {
            throw new IOException("entry too large: " + entry.name);
        }
        if (entry.section == 0) {
            // Each read opens its own file, so section 0 reads share no file position with other
            // callers.
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                byte[] data = new byte[(int) entry.length];
                file.seek(contentOffset + entry.offset);
                file.readFully(data);
                return data;
            } finally {
                file.close();
            }
        }
        // Any section other than 0 is read as the compressed section, with offset and length
        // counted in uncompressed bytes.
        return readCompressed(entry.offset, (int) entry.length);
    }

    private synchronized byte[] readCompressed(long offset, int length) throws IOException {
        prepareCompressed();
        // Also rejects requests reaching past the total uncompressed size from the reset table.
        if (offset < 0 || offset + length > uncompressedLength) {
            throw new IOException("entry past the compressed section");
        }
        byte[] data = new byte[length];
        int done = 0;
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // Copies block by block. With 32768-byte blocks, offset 40000 and length 30000 take
            // 25536 bytes from block 1 starting at 7232, then 4464 bytes from block 2.
            while (done < length) {
                long position = offset + done;
                int block = (int) (position / blockLength);
                int inBlock = (int) (position % blockLength);
                byte[] bytes = block(file, block);
                int n = Math.min(length - done, bytes.length - inBlock);
                // A block too short for the position gives n of zero or less; without this check
                // the loop would never advance.
                if (n <= 0) {
                    throw new IOException("short chm block " + block);
                }
                System.arraycopy(bytes, inBlock, data, done, n);
                done += n;
            }
        } finally {
            file.close();
        }
        return data;
    }

    private byte[] block(RandomAccessFile file, int block) throws IOException {
        byte[] cached = blockCache.get(block);
        if (cached != null) {
            return cached;
        }
        // The decoder can only start at a reset point, the first block of a span of
        // resetBlockCount blocks.
        int resetStart = block - block % resetBlockCount;
        int first;
        // When the decoder has just decoded an earlier block of the same span, decoding resumes
        // after it; otherwise the decoder resets and starts at the span. With 2 blocks a span,
        // after block 4 a request for block 5 decodes only 5, while block 7 resets and decodes 6
        // and 7.
        if (lastBlock >= resetStart && lastBlock < block) {
            first = lastBlock + 1;
        } else {
            decoder.reset();
            first = resetStart;
        }
        byte[] result = null;
        for (int b = first; b <= block; b++) {
            if (b % resetBlockCount == 0) {
                decoder.reset();
            }
            long start = resetTable[b];
            // A block's compressed bytes run to the next block's start; the last block's run to
            // the end of the compressed data.
            long end = b + 1 < resetTable.length ? resetTable[b + 1] : compressedLength;
            int inLength = (int) (end - start);
            // A negative size, or one more than 6144 bytes above the block length, is treated as a
            // damaged table before anything is read.
            if (inLength < 0 || inLength > blockLength + 6144) {
                throw new IOException("bad chm reset table at block " + b);
            }
            byte[] input = new byte[inLength];
            file.seek(compressedStart + start);
            file.readFully(input);
            // Only the last block can be shorter: with 100000 uncompressed bytes and 32768-byte
            // blocks, block 3 holds 1696 bytes.
            int outLength = (int) Math.min(blockLength, uncompressedLength - (long) b * blockLength);
            byte[] output = new byte[outLength];
            try {
                decoder.decompress(input, 0, inLength, output, outLength);
            } catch (IOException | RuntimeException e) {
                // After a failed decode the decoder state is unknown, so lastBlock is cleared and
                // the next request resets and decodes from its span start.
                lastBlock = -1;
                throw new IOException("chm block " + b + " cannot be decompressed", e);
            }
            lastBlock = b;
            // Every block decoded on the way is cached, not only the requested one.
            blockCache.put(b, output);
            result = output;
        }
        return result;
    }

    private void prepareCompressed() throws IOException {
        if (compressedReady) {
            return;
        }
        Entry content = entries.get(CONTENT);
        Entry control = entries.get(CONTROL);
        Entry reset = entries.get(RESET_TABLE);
        if (content == null || control == null || reset == null) {
            throw new IOException("chm without compressed section");
        }
        byte[] ctl = readEntry(control);
        // The control data needs at least 24 bytes and "LZXC" at byte 4; the ints at 8, 12, 16 and
        // 20 are read as version, reset interval, window size and windows per reset, the last
        // three unsigned.
        if (ctl.length < 24 || ctl[4] != 'L' || ctl[5] != 'Z' || ctl[6] != 'X' || ctl[7] != 'C') {
            throw new IOException("bad lzx control data");
        }
        int version = intLE(ctl, 8);
        long resetInterval = intLE(ctl, 12) & 0xFFFFFFFFL;
        long windowSize = intLE(ctl, 16) & 0xFFFFFFFFL;
        long windowsPerReset = intLE(ctl, 20) & 0xFFFFFFFFL;
        // Version 2 counts interval and window in units of 0x8000 bytes, so a value of 2 means
        // 0x10000.
        if (version == 2) {
            resetInterval *= 0x8000;
            windowSize *= 0x8000;
        }
        // The window must be at least 0x8000 bytes and the interval a non-zero multiple of half
        // the window, so the division in resetBlockCount is exact.
        if (windowSize < 0x8000 || resetInterval == 0 || resetInterval % (windowSize / 2) != 0) {
            throw new IOException("bad lzx parameters");
        }
        // The base-2 logarithm of the window size, rounded down: 0x10000 gives 16.
        windowBits = 63 - Long.numberOfLeadingZeros(windowSize);
        byte[] table = readEntry(reset);
        if (table.length < 40) {
            throw new IOException("bad chm reset table");
        }
        // Reset table fields: entry count at 4, table offset at 12, uncompressed length at 16,
        // compressed length at 24 and block length at 32. The entries are 8-byte block starts
        // beginning at the table offset.
        int count = intLE(table, 4);
        int tableOffset = intLE(table, 12);
        uncompressedLength = longLE(table, 16);
        compressedLength = longLE(table, 24);
        long blockLen = longLE(table, 32);
        // The block length is bounded to 1 MB, and every table entry must lie inside the entry's
        // bytes.
        if (count <= 0 || blockLen <= 0 || blockLen > 0x100000 || tableOffset < 0
                || tableOffset + 8L * count > table.length) {
            throw new IOException("bad chm reset table");
        }
        blockLength = (int) blockLen;
        resetTable = new long[count];
        for (int i = 0; i < count; i++) {
            resetTable[i] = longLE(table, tableOffset + 8 * i);
        }
        // blocks between two decoder resets, counted as chmlib does
        resetBlockCount = (int) Math.max(1, resetInterval / (windowSize / 2) * Math.max(windowsPerReset, 1));
        // The Content entry's offset is relative to contentOffset like any section 0 entry; the
        // reset table's block starts are relative to this position.
        compressedStart = contentOffset + content.offset;
        decoder = new LzxDecoder(windowBits);
        // Set last, so a failure above leaves the section unprepared and the next read tries
        // again.
        compressedReady = true;
    }

    // ---------------------------------------------------------------- table of contents

    /** Builds the index file from the .hhc table of contents, unless it is up to date. */
    private void prepareIndexFile() {
        Entry hhc = null;
        // The first entry ending in .hhc, in directory order, is taken as the table of contents;
        // without one no index file is made and getIndexFilePath returns null.
        for (Entry entry : entries.values()) {
            if (entry.name.toLowerCase(Locale.ENGLISH).endsWith(".hhc")) {
                hhc = entry;
                break;
            }
        }
        if (hhc == null) {
            return;
        }
        File indexFile = new File(cacheDir, ".index");
        // An index file not older than the CHM is reused without parsing.
        if (indexFile.isFile() && indexFile.lastModified() >= new File(path).lastModified()) {
            indexFilePath = indexFile.getAbsolutePath();
            return;
        }
        try {
            // The sitemap is read as ISO-8859-1, so each byte becomes one char and titles can be
            // turned back into their original bytes.
            ArrayList<CHMIndex> list = parseContents(hhc, new String(readEntry(hhc),
                    java.nio.charset.Charset.forName("ISO-8859-1")));
            // An empty table writes no file and leaves indexFilePath null.
            if (list.isEmpty()) {
                return;
            }
            indexFile.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(indexFile)));
            try {
                CHMIndex.write(list, out);
            } finally {
                out.close();
            }
            indexFilePath = indexFile.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            ErrorLogger.error("chm contents unreadable " + path, e);
            // A partly written file is deleted, so the next open does not reuse it.
            indexFile.delete();
        }
    }

    /**
     * The entries of a sitemap (.hhc), in order. The text is the file's bytes read as ISO-8859-1,
     * so titles keep the book's own bytes.
     */
    private ArrayList<CHMIndex> parseContents(Entry hhc, String text) {
        ArrayList<CHMIndex> list = new ArrayList<>();
        // The sitemap's folder, against which relative Local values are tried.
        String hhcDir = hhc.name.substring(1, hhc.name.lastIndexOf('/') + 1);
        Matcher m = OBJECT.matcher(text);
        int objectStart = -1;
        while (m.find()) {
            boolean closing = m.group(1).length() > 0;
            boolean object = "object".equalsIgnoreCase(m.group(2));
            if (!object) {
                continue;
            }
            if (!closing) {
                String tag = m.group();
                // Only an object tag of type text/sitemap starts an entry; any other opening
                // object tag drops a pending one, and a closing tag with nothing pending is
                // ignored.
                objectStart = tag.toLowerCase(Locale.ENGLISH).contains("text/sitemap") ? m.end() : -1;
            } else if (objectStart >= 0) {
                String body = text.substring(objectStart, m.start());
                objectStart = -1;
                String name = null;
                String local = null;
                Matcher p = PARAM.matcher(body);
                while (p.find()) {
                    String key = p.group(1);
                    String value = p.group(3) != null ? p.group(3) : p.group(4) != null ? p.group(4) : p.group(5);
                    // The first Name and the first Local parameter win; later ones are ignored.
                    if ("name".equalsIgnoreCase(key) && name == null) {
                        name = value;
                    } else if ("local".equalsIgnoreCase(key) && local == null) {
                        local = value;
                    }
                }
                // An object with neither parameter adds nothing; one with only a Name becomes a
                // heading with a null path.
                if (name == null && local == null) {
                    continue;
                }
                String pagePath = null;
                if (local != null && local.length() > 0) {
                    String clean = cleanPath(local);
                    // A Local value not found as given, but found under the sitemap's folder, gets
                    // that folder prefixed.
                    if (find(clean) == null && hhcDir.length() > 0 && find(normalize(hhcDir + clean)) != null) {
                        local = hhcDir + local;
                    }
                    // The stored path keeps its '#' part and percent escapes; resolveFile cleans
                    // them when the page is opened.
                    pagePath = local.replace('\\', '/');
                    int store = pagePath.indexOf("::");
                    if (store >= 0) {
                        pagePath = pagePath.substring(store + 2);
                    }
                }
                // ISO-8859-1 turns each char back into its byte, so the title holds the sitemap's
                // original bytes for CHMIndex to decode later.
                byte[] title = (name == null ? "" : name).getBytes(java.nio.charset.Charset.forName("ISO-8859-1"));
                list.add(new CHMIndex(title, pagePath));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- numbers

    private static int intLE(byte[] b, int pos) {
        // Four bytes, least significant first: 01 00 00 00 reads as 1.
        return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8) | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 3] & 0xFF) << 24);
    }

    private static long longLE(byte[] b, int pos) {
        // The low half is masked so that a low word with its top bit set does not sign-extend into
        // the high half.
        return (intLE(b, pos) & 0xFFFFFFFFL) | ((long) intLE(b, pos + 4) << 32);
    }
}
