/*
 * Decodes one binary reply. The constructor consumes the header, and callers then pull body values
 * in wire order, wrapping nested records in beginStruct/endStruct pairs. Every read shares one
 * cursor and is capped by the innermost open struct end. A short read therefore returns zero or
 * null, leaves the cursor at that cap, and never spills into the bytes after the struct.
 */
package com.fenlatra.lite.response;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;

/**
 * Reads one binary protocol reply. The layout is little-endian:
 * <pre>
 *   header: int status (0 = success), int code (the action code), string message
 *   body:   as {@link ResponseParser} reads it for that code
 * </pre>
 * A string is an int byte length followed by that many UTF-8 bytes (a negative length is null).
 * A struct is an int byte length followed by its content; {@link #endStruct()} moves to its end,
 * so fields a newer server adds to a struct are skipped. Reading past the end yields 0, 0L,
 * null and 0 bytes rather than throwing, so a short reply parses into empty fields.
 */
public final class ByteResponseReader {
    private final byte[] data;
    private int position;
    /**
     * Absolute end offsets of the open structs, with the innermost at the head; push, peek and
     * poll make it a stack.
     */
    private final ArrayDeque<Integer> structEnds = new ArrayDeque<Integer>();
    private boolean success;
    private int code;
    private String message;

    public ByteResponseReader(byte[] data) {
        this.data = data == null ? new byte[0] : data;
        this.position = 0;
        // Under 8 bytes there is no full status and code, so the reply counts as failed with code
        // -1. With exactly 8 bytes the message length read runs out and returns 0, so the message
        // becomes an empty string.
        if (this.data.length >= 8) {
            int status = readInt();
            code = readInt();
            message = readString();
            success = status == 0;
        } else {
            success = false;
            code = -1;
            message = null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    private int limit() {
        Integer end = structEnds.peek();
        return end == null ? data.length : Math.min(end.intValue(), data.length);
    }

    private boolean has(int count) {
        return count <= limit() - position;
    }

    public byte readByte() {
        if (!has(1)) {
            // Clamps forward and never moves back, so after one short read every later read in
            // this struct is short too.
            position = Math.max(position, limit());
            return 0;
        }
        return data[position++];
    }

    public int readInt() {
        if (!has(4)) {
            position = Math.max(position, limit());
            return 0;
        }
        // Bytes 01 02 00 00 give 0x0201 = 513; the 0xff masks stop each byte from being
        // sign-extended.
        int value = (data[position] & 0xff) | ((data[position + 1] & 0xff) << 8)
                | ((data[position + 2] & 0xff) << 16) | ((data[position + 3] & 0xff) << 24);
        position += 4;
        return value;
    }

    public long readLong() {
        // The mask keeps a low half of FF FF FF FF at 4294967295 instead of -1 before the OR with
        // the high half.
        long low = readInt() & 0xffffffffL;
        long high = readInt() & 0xffffffffL;
        return (high << 32) | low;
    }

    public String readString() {
        int length = readInt();
        // A negative length gives null with only the 4 length bytes consumed; a length past the
        // cap skips to the cap; length 0 gives an empty string.
        if (length < 0 || !has(length)) {
            if (length > 0) {
                position = Math.max(position, limit());
            }
            return null;
        }
        try {
            String value = new String(data, position, length, "UTF-8");
            position += length;
            return value;
        } catch (UnsupportedEncodingException e) {
            position += length;
            return null;
        }
    }

    public void beginStruct() {
        int length = readInt();
        // A negative length opens an empty struct, so the matching endStruct leaves the cursor
        // where it is; the end is also clamped to the enclosing struct.
        int end = length < 0 ? position : position + length;
        structEnds.push(Integer.valueOf(Math.min(end, limit())));
    }

    /** Same as isSuccess (the name the catalogue reader, zone ChapterFetcher, uses). */
    public boolean isValid() {
        return isSuccess();
    }

    /** Same as beginStruct. */
    public void beginBlock() {
        beginStruct();
    }

    /** Same as endStruct. */
    public void endBlock() {
        endStruct();
    }

    public void endStruct() {
        Integer end = structEnds.poll();
        // Only moves the cursor forward; with no struct open, nothing happens.
        if (end != null && position < end.intValue()) {
            position = end.intValue();
        }
    }
}
