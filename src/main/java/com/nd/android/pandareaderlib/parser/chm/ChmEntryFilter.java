/*
 * listIndexes keeps an entry only when accept returns true; a null filter keeps every entry.
 */
package com.nd.android.pandareaderlib.parser.chm;

/**
 * Picks the entries of a CHM file that ChmFile.listIndexes lists (path without the leading '/').
 */
public abstract class ChmEntryFilter {
    public abstract boolean accept(String path);
}
