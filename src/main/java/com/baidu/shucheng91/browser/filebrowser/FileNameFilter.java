package com.baidu.shucheng91.browser.filebrowser;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter that accepts a file when FileOpener.hasExtensionInArray matches its name against the
 * extension set picked by filterType; folders get no special pass.
 */
final class FileNameFilter implements FileFilter {
    final FileOpener fileBrowserTask;
    private final int filterType;

    FileNameFilter(FileOpener fileOpener, int i) {
        this.fileBrowserTask = fileOpener;
        this.filterType = i;
    }

    @Override
    public final boolean accept(File file) {
        return FileOpener.hasExtensionInArray(file.getName(), this.filterType);
    }
}
