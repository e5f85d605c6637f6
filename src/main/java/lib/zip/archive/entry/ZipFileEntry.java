package lib.zip.archive.entry;

import lib.archive.zip.entry.ZipEntryInfo;

/**
 * The entry the app writes into its own zip files (chapter caches, .ndl shortcuts).
 */
public class ZipFileEntry extends ZipEntryInfo {
    public ZipFileEntry(String name) {
        super(name);
    }
}
