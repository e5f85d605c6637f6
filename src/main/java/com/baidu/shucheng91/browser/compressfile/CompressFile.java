/*
 * Base type for an archive opened from a path: subclasses list entry names and extract a named
 * entry, returning a path string that callers open. The type tag defaults to 2, and the factory
 * sets it for each archive format.
 */
package com.baidu.shucheng91.browser.compressfile;

import java.util.ArrayList;

public abstract class CompressFile {
    protected int type = 2;
    protected String filePath = null;

    public abstract String extractEntry(String name, boolean overwrite);

    public abstract ArrayList<String> listFileNames();

    /** Same as extractEntry(String, boolean). */
    public String extract(String name, boolean overwrite) {
        return extractEntry(name, overwrite);
    }

    public CompressFile(String filePath) {
        this.filePath = filePath;
    }

    public final void setType(int i) {
        this.type = i;
    }

    public final int getType() {
        return this.type;
    }

    public ArrayList<String> listImagePaths() {
        return null;
    }
}
