package com.melmemex.zhuishu.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes one binary protocol reply the way the app's com.fenlatra.lite.response.ByteResponseReader
 * reads it: little-endian ints and longs; a string is an int byte length and that many UTF-8
 * bytes (-1 for null); a struct is an int byte length followed by its content. The header is
 * int status (0 = success), int code (the action code) and the message string.
 */
final class PtlWriter {
    private final ArrayDeque<ByteArrayOutputStream> stack = new ArrayDeque<ByteArrayOutputStream>();

    private PtlWriter(int status, int code, String message) {
        stack.push(new ByteArrayOutputStream());
        writeInt(status);
        writeInt(code);
        writeString(message);
    }

    /** A reply that the app reads as successful. */
    static PtlWriter success(int code) {
        return new PtlWriter(0, code, "");
    }

    /** A failed reply: the app's parser reads the header only and reports the message. */
    static byte[] failure(int code, int status, String message) {
        return new PtlWriter(status, code, message).toBytes();
    }

    private ByteArrayOutputStream out() {
        return stack.peek();
    }

    PtlWriter writeInt(int value) {
        ByteArrayOutputStream out = out();
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
        out.write((value >>> 16) & 0xff);
        out.write((value >>> 24) & 0xff);
        return this;
    }

    PtlWriter writeLong(long value) {
        writeInt((int) (value & 0xffffffffL));
        writeInt((int) (value >>> 32));
        return this;
    }

    PtlWriter writeByte(int value) {
        out().write(value & 0xff);
        return this;
    }

    PtlWriter writeBool(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    PtlWriter writeString(String value) {
        if (value == null) {
            return writeInt(-1);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(bytes.length);
        out().write(bytes, 0, bytes.length);
        return this;
    }

    /** Opens a struct; its length is written when it is closed. */
    PtlWriter begin() {
        stack.push(new ByteArrayOutputStream());
        return this;
    }

    PtlWriter end() {
        if (stack.size() < 2) {
            throw new IllegalStateException("no open struct");
        }
        byte[] content = stack.pop().toByteArray();
        writeInt(content.length);
        out().write(content, 0, content.length);
        return this;
    }

    /** The presence flag of the body (or of an optional part): 1, then a struct follows. */
    PtlWriter present() {
        return writeInt(1);
    }

    PtlWriter absent() {
        return writeInt(0);
    }

    /** The notice trailer that follows every body: absent, or a counted list of notices. */
    PtlWriter noticeTrailer(String[][] notices) {
        if (notices == null || notices.length == 0) {
            return absent();
        }
        present().begin().writeInt(notices.length);
        for (String[] notice : notices) {
            begin().writeInt(Integer.parseInt(notice[0])).writeString(notice[1]).writeString(notice[2]).end();
        }
        return end();
    }

    byte[] toBytes() {
        if (stack.size() != 1) {
            throw new IllegalStateException("unclosed struct");
        }
        return out().toByteArray();
    }
}
