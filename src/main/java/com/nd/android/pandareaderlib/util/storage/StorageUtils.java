/*
 * A static facade with no state: resolvePath forwards its argument unchanged to the file helper,
 * and the private constructor prevents instances.
 */
package com.nd.android.pandareaderlib.util.storage;

import com.nd.android.pandareaderlib.util.file.FileResolver;

/** Storage path helper under the name the downloader uses; see util.file.FileResolver. */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The absolute path of a path relative to the app's storage folder. */
    public static String resolvePath(String path) {
        return FileResolver.resolvePath(path);
    }
}
