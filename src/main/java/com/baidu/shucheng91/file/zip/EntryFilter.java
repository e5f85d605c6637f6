/*
 * A callback that returns true for each zip entry to keep in a listing.
 */
package com.baidu.shucheng91.file.zip;

import lib.archive.zip.entry.ZipEntryInfo;

/**
 * Picks the entries of a zip archive that ZipCompressFile.listEntries(EntryFilter) returns.
 */
public interface EntryFilter {
    boolean accept(ZipEntryInfo entry);
}
