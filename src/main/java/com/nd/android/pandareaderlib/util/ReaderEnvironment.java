/*
 * Singleton whose init() recreates the storage folders and clears ScreenManager's cached size, so
 * the next size read measures the display again.
 */
package com.nd.android.pandareaderlib.util;

import com.nd.android.pandareaderlib.util.file.FileResolver;

/**
 * Prepares what a reader screen relies on before it lays pages out: the storage paths and a fresh
 * reading of the screen size (the screen may have rotated since the last reader).
 */
public final class ReaderEnvironment {

    private static final ReaderEnvironment INSTANCE = new ReaderEnvironment();

    private ReaderEnvironment() {
    }

    public static ReaderEnvironment getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two screens starting at once do not interleave folder creation with the
     * size reset.
     */
    public synchronized void init() {
        FileResolver.initPaths();
        ScreenManager.getInstance().release();
    }
}
