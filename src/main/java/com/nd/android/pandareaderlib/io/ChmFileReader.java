/*
 * Wraps one read-only RandomAccessFile whose position is shared by all methods: callers seek first
 * and then read in sequence, as CHMIndex.readIndexes does. Every method holds the object's lock,
 * so single calls never overlap.
 */
package com.nd.android.pandareaderlib.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Random access to the index file the CHM reader writes for a book (see CHMIndex): entries are
 * read at the byte offsets the file lists.
 */
public class ChmFileReader implements Closeable {
    private final RandomAccessFile file;

    public ChmFileReader(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
    }

    public synchronized void seek(long position) throws IOException {
        file.seek(position);
    }

    public synchronized long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public synchronized long length() throws IOException {
        return file.length();
    }

    public synchronized int readInt() throws IOException {
        // Reads big-endian, matching the DataOutputStream that CHMIndex.write uses.
        return file.readInt();
    }

    public synchronized int readUnsignedShort() throws IOException {
        return file.readUnsignedShort();
    }

    public synchronized void readFully(byte[] buffer) throws IOException {
        file.readFully(buffer);
    }

    @Override
    public synchronized void close() throws IOException {
        file.close();
    }
}
