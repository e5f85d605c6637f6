/*
 * Decodes an LZX stream into a circular window of 2^windowBits bytes, copies each finished frame
 * out and then reverses the E8 call translation on that copy. decompress drives the work: it reads
 * the one-time stream header, then for each block reads a block header, builds Huffman tables
 * through readLengths and makeDecodeTable, and fills the window with decodeRun or a raw copy. The
 * bit reader state is restarted on every call. The window, the repeated offsets r0 to r2, the tree
 * lengths and the block progress carry over between calls until reset(). Frames must therefore be
 * passed in stream order, because matches reach back into earlier output.
 */
package com.nd.android.pandareaderlib.parser.chm;

import java.io.IOException;

/**
 * LZX decompressor for the "MSCompressed" section of CHM files. Each call of decompress turns one
 * block of compressed input (one 32 KB frame of the reset table) into its output; the decoder
 * state carries on from block to block until reset() is called at a reset point.
 * Its tables and steps follow the LZX decoder of chmlib (lzx.c, LGPL 2.1), ported to Java.
 */
final class LzxDecoder {
    private static final int MIN_MATCH = 2;
    private static final int NUM_CHARS = 256;
    private static final int BLOCKTYPE_INVALID = 0;
    private static final int BLOCKTYPE_VERBATIM = 1;
    private static final int BLOCKTYPE_ALIGNED = 2;
    private static final int BLOCKTYPE_UNCOMPRESSED = 3;
    private static final int NUM_PRIMARY_LENGTHS = 7;
    private static final int NUM_SECONDARY_LENGTHS = 249;

    private static final int PRETREE_MAXSYMBOLS = 20;
    private static final int PRETREE_TABLEBITS = 6;
    /**
     * 256 literal symbols plus 8 length headers for each of up to 50 position slots, giving 656
     * main-tree symbols.
     */
    private static final int MAINTREE_MAXSYMBOLS = NUM_CHARS + 50 * 8;
    private static final int MAINTREE_TABLEBITS = 12;
    private static final int LENGTH_MAXSYMBOLS = NUM_SECONDARY_LENGTHS + 1;
    private static final int LENGTH_TABLEBITS = 12;
    private static final int ALIGNED_MAXSYMBOLS = 8;
    private static final int ALIGNED_TABLEBITS = 7;
    /**
     * The length arrays get 64 spare entries because the zero and repeat runs in readLengths are
     * bounded by the array length, not by last, so a run may spill past last without an index
     * error.
     */
    private static final int LENTABLE_SAFETY = 64;

    private static final int[] EXTRA_BITS = new int[51];
    private static final int[] POSITION_BASE = new int[51];

    static {
        // Slots share extra-bit counts in pairs: the count stays 0 for slots 0 to 3, then rises by
        // one per pair and stops at 17, giving 0,0,0,0,1,1,2,2,… with slots 36 to 50 all at 17.
        for (int i = 0, j = 0; i < 51; i += 2) {
            EXTRA_BITS[i] = j;
            if (i + 1 < 51) {
                EXTRA_BITS[i + 1] = j;
            }
            if (i != 0 && j < 17) {
                j++;
            }
        }
        // Each base is the running sum of 2^extra bits over the earlier slots, e.g.
        // 0,1,2,3,4,6,8,12,16.
        for (int i = 0, j = 0; i < 51; i++) {
            POSITION_BASE[i] = j;
            j += 1 << EXTRA_BITS[i];
        }
    }

    private final byte[] window;
    private final int windowSize;
    private final int mainElements;
    private int windowPosn;
    /** Where the next output frame starts in the window. */
    private int framePosn;
    private int r0;
    private int r1;
    private int r2;
    private boolean headerRead;
    private int blockType;
    private int blockLength;
    private int blockRemaining;
    private int framesRead;
    private int intelFileSize;
    private int intelCurPos;
    private boolean intelStarted;

    /**
     * Each table has 2^tableBits direct-lookup entries, followed by two entries per symbol for the
     * tree nodes that codes longer than tableBits need.
     */
    private final short[] pretreeTable = new short[(1 << PRETREE_TABLEBITS) + (PRETREE_MAXSYMBOLS << 1)];
    private final byte[] pretreeLen = new byte[PRETREE_MAXSYMBOLS + LENTABLE_SAFETY];
    private final short[] maintreeTable = new short[(1 << MAINTREE_TABLEBITS) + (MAINTREE_MAXSYMBOLS << 1)];
    private final byte[] maintreeLen = new byte[MAINTREE_MAXSYMBOLS + LENTABLE_SAFETY];
    private final short[] lengthTable = new short[(1 << LENGTH_TABLEBITS) + (LENGTH_MAXSYMBOLS << 1)];
    private final byte[] lengthLen = new byte[LENGTH_MAXSYMBOLS + LENTABLE_SAFETY];
    private final short[] alignedTable = new short[(1 << ALIGNED_TABLEBITS) + (ALIGNED_MAXSYMBOLS << 1)];
    private final byte[] alignedLen = new byte[ALIGNED_MAXSYMBOLS + LENTABLE_SAFETY];

    // bit input
    private byte[] in;
    private int inPos;
    private int inEnd;
    private int bitBuf;
    private int bitsLeft;

    /** windowBits: 15 to 21. */
    LzxDecoder(int windowBits) throws IOException {
        if (windowBits < 15 || windowBits > 21) {
            throw new IOException("bad lzx window " + windowBits);
        }
        windowSize = 1 << windowBits;
        window = new byte[windowSize];
        // Position slots are 2·windowBits for 15 to 19, and 42 or 50 for 20 or 21. For example,
        // windowBits 16 gives 32 slots and mainElements 256 + 256 = 512.
        int posnSlots = windowBits == 20 ? 42 : windowBits == 21 ? 50 : windowBits << 1;
        mainElements = NUM_CHARS + (posnSlots << 3);
        reset();
    }

    /**
     * Starts a fresh stream at a reset point. The header is read again, the repeated offsets go
     * back to 1 and output restarts at window position 0.
     */
    void reset() {
        r0 = r1 = r2 = 1;
        headerRead = false;
        framesRead = 0;
        blockRemaining = 0;
        blockType = BLOCKTYPE_INVALID;
        intelCurPos = 0;
        intelStarted = false;
        windowPosn = 0;
        framePosn = 0;
        // The main and length tree lengths must be zeroed because readLengths codes each length as
        // a difference from the previous block's length.
        java.util.Arrays.fill(maintreeLen, (byte) 0);
        java.util.Arrays.fill(lengthLen, (byte) 0);
    }

    private void initBits() {
        bitBuf = 0;
        bitsLeft = 0;
    }

    private int inByte(int pos) {
        // Reads past inEnd yield zero bytes, so the bit reader can pad beyond the input;
        // decompress checks for overrun separately.
        return pos < inEnd ? in[pos] & 0xFF : 0;
    }

    private void ensureBits(int n) {
        while (bitsLeft < n) {
            // Input is read as 16-bit little-endian words, placed just below the bits still held,
            // so bitBuf stays MSB-first. With 15 bits held, the new word fills bits 16 down to 1,
            // for 31 bits in total.
            int word = (inByte(inPos + 1) << 8) | inByte(inPos);
            bitBuf |= word << (16 - bitsLeft);
            bitsLeft += 16;
            inPos += 2;
        }
    }

    private int peekBits(int n) {
        // n must be 1 to 31, because a Java shift by 32 does nothing; readBits handles n == 0
        // itself for that reason.
        return bitBuf >>> (32 - n);
    }

    private void removeBits(int n) {
        bitBuf <<= n;
        bitsLeft -= n;
    }

    private int readBits(int n) {
        if (n == 0) {
            return 0;
        }
        ensureBits(n);
        int v = peekBits(n);
        removeBits(n);
        return v;
    }

    private int readHuffSym(short[] table, byte[] lens, int tableBits, int maxSymbols) throws IOException {
        // 16 bits are loaded first because no code is longer than 16 bits, so the whole code sits
        // at the top of bitBuf.
        ensureBits(16);
        int i = table[peekBits(tableBits)] & 0xFFFF;
        // A value of maxSymbols or more is a tree node, not a symbol. Each following bit, found by
        // moving mask j down one position, picks child 2·node or 2·node+1 until a leaf is reached.
        if (i >= maxSymbols) {
            int j = 1 << (32 - tableBits);
            do {
                j >>>= 1;
                i <<= 1;
                i |= (bitBuf & j) != 0 ? 1 : 0;
                if (j == 0) {
                    throw new IOException("bad lzx huffman code");
                }
                if (i >= table.length) {
                    throw new IOException("bad lzx huffman code");
                }
            } while ((i = table[i] & 0xFFFF) >= maxSymbols);
        }
        // Only now is the code's full length dropped from the buffer, covering both the table bits
        // and the tree bits.
        removeBits(lens[i]);
        return i;
    }

    /**
     * Builds a canonical Huffman decode table: codes are assigned in order of length, then symbol
     * number, and a code of length b ≤ nbits fills 2^(nbits−b) direct entries. For example, with
     * nbits 6, a 1-bit code fills 32 entries and a 2-bit code fills 16.
     */
    private static void makeDecodeTable(int nsyms, int nbits, byte[] length, short[] table) throws IOException {
        int bitNum = 1;
        int pos = 0;
        int tableMask = 1 << nbits;
        int bitMask = tableMask >>> 1;
        // Node numbering starts at 2^(nbits−1). Its child pairs, at 2·node, therefore lie just
        // after the direct region, and the node number always exceeds every symbol count used here
        // (e.g. 2048 > 656), so readHuffSym can tell nodes from symbols.
        int nextSymbol = bitMask;

        while (bitNum <= nbits) {
            for (int sym = 0; sym < nsyms; sym++) {
                if (length[sym] == bitNum) {
                    int leaf = pos;
                    // pos passing tableMask means the code lengths claim more code space than
                    // exists.
                    if ((pos += bitMask) > tableMask) {
                        throw new IOException("lzx table overrun");
                    }
                    for (int fill = bitMask; fill > 0; fill--) {
                        table[leaf++] = (short) sym;
                    }
                }
            }
            bitMask >>>= 1;
            bitNum++;
        }

        // When the direct region is not full, the rest is cleared and the longer codes are added
        // as tree paths. Position is kept in 16.16 fixed point so that codes up to 16 bits can
        // advance it.
        if (pos != tableMask) {
            for (int sym = pos; sym < tableMask; sym++) {
                table[sym] = 0;
            }
            long lpos = ((long) pos) << 16;
            long ltableMask = ((long) tableMask) << 16;
            int lbitMask = 1 << 15;
            while (bitNum <= 16) {
                for (int sym = 0; sym < nsyms; sym++) {
                    if (length[sym] == bitNum) {
                        int leaf = (int) (lpos >>> 16);
                        for (int fill = 0; fill < bitNum - nbits; fill++) {
                            if (table[leaf] == 0) {
                                if ((nextSymbol << 1) + 1 >= table.length) {
                                    throw new IOException("lzx table overflow");
                                }
                                table[nextSymbol << 1] = 0;
                                table[(nextSymbol << 1) + 1] = 0;
                                table[leaf] = (short) nextSymbol++;
                            }
                            leaf = (table[leaf] & 0xFFFF) << 1;
                            // Takes the next code bit below the first nbits, walking from the most
                            // significant bit down.
                            if (((lpos >>> (15 - fill)) & 1) != 0) {
                                leaf++;
                            }
                        }
                        table[leaf] = (short) sym;
                        if ((lpos += lbitMask) > ltableMask) {
                            throw new IOException("lzx table overflow");
                        }
                    }
                }
                lbitMask >>>= 1;
                bitNum++;
            }
            // A table that is still not full is accepted only when every length is zero, that is,
            // for an empty tree.
            if (lpos == ltableMask) {
                return;
            }
            for (int sym = 0; sym < nsyms; sym++) {
                if (length[sym] != 0) {
                    throw new IOException("lzx table incomplete");
                }
            }
            return;
        }
    }

    private void readLengths(byte[] lens, int first, int last) throws IOException {
        // Each call first reads its own 20-symbol pretree, with 4-bit lengths, to decode the
        // lengths that follow.
        for (int x = 0; x < 20; x++) {
            pretreeLen[x] = (byte) readBits(4);
        }
        makeDecodeTable(PRETREE_MAXSYMBOLS, PRETREE_TABLEBITS, pretreeLen, pretreeTable);
        int x = first;
        while (x < last) {
            int z = readHuffSym(pretreeTable, pretreeLen, PRETREE_TABLEBITS, PRETREE_MAXSYMBOLS);
            // Pretree symbol 17 means 4 to 19 zero lengths, and 18 means 20 to 51 zero lengths.
            if (z == 17) {
                int y = readBits(4) + 4;
                while (y-- > 0 && x < lens.length) {
                    lens[x++] = 0;
                }
            } else if (z == 18) {
                int y = readBits(5) + 20;
                while (y-- > 0 && x < lens.length) {
                    lens[x++] = 0;
                }
            } else if (z == 19) {
                // Symbol 19 repeats one delta-coded length 4 or 5 times. The delta is applied to
                // the length at the first position only.
                int y = readBits(1) + 4;
                z = readHuffSym(pretreeTable, pretreeLen, PRETREE_TABLEBITS, PRETREE_MAXSYMBOLS);
                z = lens[x] - z;
                if (z < 0) {
                    z += 17;
                }
                while (y-- > 0 && x < lens.length) {
                    lens[x++] = (byte) z;
                }
            } else {
                // Symbols 0 to 16 give the new length as (old − z) mod 17. For example, old 3 and
                // z 5 give −2 + 17 = 15.
                z = lens[x] - z;
                if (z < 0) {
                    z += 17;
                }
                lens[x++] = (byte) z;
            }
        }
    }

    /** Decompresses inLen bytes of src from inOffset into outLen bytes of out. */
    void decompress(byte[] src, int inOffset, int inLen, byte[] out, int outLen) throws IOException {
        in = src;
        inPos = inOffset;
        inEnd = inOffset + inLen;
        initBits();
        int frameStart = framePosn;
        if (frameStart + outLen > windowSize) {
            throw new IOException("lzx frame past window end");
        }
        // a match of the previous frame may already have produced the start of this one
        int togo = outLen - ((windowPosn - frameStart) & (windowSize - 1));

        if (!headerRead) {
            int i = 0;
            int j = 0;
            // The header is one flag bit. When the flag is set, a 32-bit translation size follows
            // as its high 16 bits and then its low 16 bits. A size of zero turns off the E8 step
            // at the end.
            if (readBits(1) != 0) {
                i = readBits(16);
                j = readBits(16);
            }
            intelFileSize = (i << 16) | j;
            headerRead = true;
        }

        while (togo > 0) {
            if (blockRemaining == 0) {
                if (blockType == BLOCKTYPE_UNCOMPRESSED) {
                    // An uncompressed block of odd length is followed by one padding byte. The bit
                    // buffer restarts because the next block header begins on that aligned
                    // position.
                    if ((blockLength & 1) != 0) {
                        inPos++;
                    }
                    initBits();
                }
                // A block header is a 3-bit type and a 24-bit length, sent as a 16-bit high part
                // followed by an 8-bit low part.
                blockType = readBits(3);
                int i = readBits(16);
                int j = readBits(8);
                blockRemaining = blockLength = (i << 8) | j;
                switch (blockType) {
                case BLOCKTYPE_ALIGNED:
                    for (i = 0; i < 8; i++) {
                        alignedLen[i] = (byte) readBits(3);
                    }
                    makeDecodeTable(ALIGNED_MAXSYMBOLS, ALIGNED_TABLEBITS, alignedLen, alignedTable);
                    // the rest of the header is that of a verbatim block
                case BLOCKTYPE_VERBATIM:
                    // Literal lengths and match lengths are read in two calls, each with its own
                    // pretree.
                    readLengths(maintreeLen, 0, 256);
                    readLengths(maintreeLen, 256, mainElements);
                    makeDecodeTable(MAINTREE_MAXSYMBOLS, MAINTREE_TABLEBITS, maintreeLen, maintreeTable);
                    // E8 translation is switched on only once byte 0xE8 can occur in the output.
                    if (maintreeLen[0xE8] != 0) {
                        intelStarted = true;
                    }
                    readLengths(lengthLen, 0, NUM_SECONDARY_LENGTHS);
                    makeDecodeTable(LENGTH_MAXSYMBOLS, LENGTH_TABLEBITS, lengthLen, lengthTable);
                    break;
                case BLOCKTYPE_UNCOMPRESSED:
                    intelStarted = true;
                    // Loading 16 bits aligns input to a word boundary. If more than 16 bits are
                    // then held, the last word loaded is real data and is handed back to byte
                    // reading.
                    ensureBits(16);
                    if (bitsLeft > 16) {
                        inPos -= 2;
                    }
                    // Uncompressed blocks carry the three repeated offsets directly, as 32-bit
                    // little-endian values.
                    r0 = readIntLE(inPos);
                    r1 = readIntLE(inPos + 4);
                    r2 = readIntLE(inPos + 8);
                    inPos += 12;
                    break;
                default:
                    throw new IOException("bad lzx block type " + blockType);
                }
            }

            // Reading up to two bytes past inEnd is tolerated only while at least 16 bits are
            // still buffered; any other position past inEnd fails.
            if (inPos > inEnd && (inPos > inEnd + 2 || bitsLeft < 16)) {
                throw new IOException("lzx input overrun");
            }

            int thisRun;
            while ((thisRun = blockRemaining) > 0 && togo > 0) {
                if (thisRun > togo) {
                    thisRun = togo;
                }
                togo -= thisRun;
                blockRemaining -= thisRun;
                // Position wraps to 0 at the window end, and a run may not cross that end.
                windowPosn &= windowSize - 1;
                if (windowPosn + thisRun > windowSize) {
                    throw new IOException("lzx run past window end");
                }
                switch (blockType) {
                case BLOCKTYPE_VERBATIM:
                case BLOCKTYPE_ALIGNED:
                    thisRun = decodeRun(thisRun, blockType == BLOCKTYPE_ALIGNED);
                    if (thisRun < 0) {
                        // a match ran past the run: the excess is taken from the rest of the block
                        if (-thisRun > blockRemaining) {
                            throw new IOException("lzx match past block end");
                        }
                        // A negative run is the amount the last match overshot. That overshoot is
                        // taken from the block's remaining length, and togo was already reduced by
                        // the full run.
                        blockRemaining += thisRun;
                    }
                    break;
                case BLOCKTYPE_UNCOMPRESSED:
                    if (inPos + thisRun > inEnd) {
                        throw new IOException("lzx input overrun");
                    }
                    System.arraycopy(in, inPos, window, windowPosn, thisRun);
                    inPos += thisRun;
                    windowPosn += thisRun;
                    break;
                default:
                    throw new IOException("bad lzx block type " + blockType);
                }
            }
        }
        if (togo != 0) {
            throw new IOException("lzx output size mismatch");
        }
        System.arraycopy(window, frameStart, out, 0, outLen);
        framePosn = (frameStart + outLen) & (windowSize - 1);

        // Only the first 32768 frames after reset are translated. Short frames, or frames before
        // translation starts, only advance the stream position.
        if (framesRead++ < 32768 && intelFileSize != 0) {
            if (outLen <= 6 || !intelStarted) {
                intelCurPos += outLen;
            } else {
                int data = 0;
                // Stopping 10 bytes before the end ensures an E8 and its 4 operand bytes always
                // lie inside the frame.
                int dataEnd = outLen - 10;
                int curPos = intelCurPos;
                intelCurPos = curPos + outLen;
                while (data < dataEnd) {
                    if ((out[data++] & 0xFF) != 0xE8) {
                        curPos++;
                        continue;
                    }
                    int absOff = (out[data] & 0xFF) | ((out[data + 1] & 0xFF) << 8)
                            | ((out[data + 2] & 0xFF) << 16) | ((out[data + 3] & 0xFF) << 24);
                    // curPos is the E8 byte's position in the stream. Absolute targets in
                    // [−curPos, fileSize) become relative; for example, curPos 100 and target 150
                    // give 50, and a negative target has fileSize added.
                    if (absOff >= -curPos && absOff < intelFileSize) {
                        int relOff = absOff >= 0 ? absOff - curPos : absOff + intelFileSize;
                        out[data] = (byte) relOff;
                        out[data + 1] = (byte) (relOff >>> 8);
                        out[data + 2] = (byte) (relOff >>> 16);
                        out[data + 3] = (byte) (relOff >>> 24);
                    }
                    data += 4;
                    // Five positions cover the E8 byte and its operand; the E8 byte itself was not
                    // counted above.
                    curPos += 5;
                }
            }
        }
    }

    private int readIntLE(int pos) {
        return inByte(pos) | (inByte(pos + 1) << 8) | (inByte(pos + 2) << 16) | (inByte(pos + 3) << 24);
    }

    /** Decodes thisRun bytes of a verbatim or aligned block; returns the run left (0 or below). */
    private int decodeRun(int thisRun, boolean aligned) throws IOException {
        while (thisRun > 0) {
            int mainElement = readHuffSym(maintreeTable, maintreeLen, MAINTREE_TABLEBITS, MAINTREE_MAXSYMBOLS);
            if (mainElement < NUM_CHARS) {
                window[windowPosn++] = (byte) mainElement;
                thisRun--;
                continue;
            }
            mainElement -= NUM_CHARS;
            int matchLength = mainElement & NUM_PRIMARY_LENGTHS;
            if (matchLength == NUM_PRIMARY_LENGTHS) {
                // Header 7 means the length continues with a symbol from the length tree. For
                // example, symbol 10 gives 7 + 10 + 2 = 19.
                matchLength += readHuffSym(lengthTable, lengthLen, LENGTH_TABLEBITS, LENGTH_MAXSYMBOLS);
            }
            matchLength += MIN_MATCH;
            int matchOffset = mainElement >>> 3;
            if (matchOffset > 2) {
                if (!aligned) {
                    if (matchOffset != 3) {
                        int extra = EXTRA_BITS[matchOffset];
                        int verbatimBits = readBits(extra);
                        // A new offset is the slot base − 2 plus extra bits. For example, slot 4
                        // (base 4, 1 extra bit) gives 2 or 3, and slot 3 gives offset 1.
                        matchOffset = POSITION_BASE[matchOffset] - 2 + verbatimBits;
                    } else {
                        matchOffset = 1;
                    }
                } else {
                    // In aligned blocks, the low 3 bits of the offset come from the aligned tree.
                    // For example, slot 8 (base 16, 3 extra bits) gives 14 plus the aligned
                    // symbol.
                    int extra = EXTRA_BITS[matchOffset];
                    matchOffset = POSITION_BASE[matchOffset] - 2;
                    if (extra > 3) {
                        extra -= 3;
                        int verbatimBits = readBits(extra);
                        matchOffset += verbatimBits << 3;
                        matchOffset += readHuffSym(alignedTable, alignedLen, ALIGNED_TABLEBITS, ALIGNED_MAXSYMBOLS);
                    } else if (extra == 3) {
                        matchOffset += readHuffSym(alignedTable, alignedLen, ALIGNED_TABLEBITS, ALIGNED_MAXSYMBOLS);
                    } else if (extra > 0) {
                        matchOffset += readBits(extra);
                    } else {
                        matchOffset = 1;
                    }
                }
                // A new offset pushes r0 into r1 and r1 into r2. Slot 0 reuses r0 unchanged, while
                // slots 1 and 2 swap r1 or r2 with r0.
                r2 = r1;
                r1 = r0;
                r0 = matchOffset;
            } else if (matchOffset == 0) {
                matchOffset = r0;
            } else if (matchOffset == 1) {
                matchOffset = r1;
                r1 = r0;
                r0 = matchOffset;
            } else {
                matchOffset = r2;
                r2 = r0;
                r0 = matchOffset;
            }
            if (matchOffset <= 0 || matchOffset > windowSize) {
                throw new IOException("bad lzx match offset");
            }
            int dest = windowPosn;
            thisRun -= matchLength;
            if (dest + matchLength > windowSize) {
                throw new IOException("lzx match past window end");
            }
            int src;
            // The copy goes byte by byte, so an offset smaller than the length repeats recent
            // output; for example, offset 1 with length 5 writes one byte five times.
            if (windowPosn >= matchOffset) {
                src = dest - matchOffset;
            } else {
                src = dest + (windowSize - matchOffset);
                // The source wraps from the window end. For example, in a 32768-byte window with
                // position 10 and offset 30, the copy starts at 32758. With length 25, 20 bytes
                // come from the end and the other 5 from index 0.
                int copyLength = matchOffset - windowPosn;
                if (copyLength < matchLength) {
                    matchLength -= copyLength;
                    windowPosn += copyLength;
                    while (copyLength-- > 0) {
                        window[dest++] = window[src++];
                    }
                    src = 0;
                }
            }
            windowPosn += matchLength;
            while (matchLength-- > 0) {
                window[dest++] = window[src++];
            }
        }
        return thisRun;
    }
}
