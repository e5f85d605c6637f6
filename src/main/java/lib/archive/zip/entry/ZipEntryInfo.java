/*
 * Copies an existing zip entry's attributes and attaches the index it was given.
 */
package lib.archive.zip.entry;

import java.util.zip.ZipEntry;

/**
 * A zip entry together with its index among the file entries of its archive (central directory
 * order, folders left out). The index is the "entry id" the browser and the readers pass around.
 */
public class ZipEntryInfo extends ZipEntry {
    /**
     * -1 is only the initial value; the constructor always overwrites it.
     */
    private int index = -1;

    public ZipEntryInfo(ZipEntry entry, int index) {
        super(entry);
        this.index = index;
    }

    /** The entry's position among the archive's file entries. */
    public int getIndex() {
        return index;
    }
}
