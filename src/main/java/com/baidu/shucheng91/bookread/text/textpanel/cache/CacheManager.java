/*
 * Process-wide cache of reading snapshots, keyed by a book's display path. Entries are kept both
 * in a HashMap and as serialized files named from a hash of the key. switchTo makes a key current,
 * drops page data from every other entry, and loads the entry from disk when memory has no usable
 * snapshot; it then discards the entry when the saved position differs from the requested page.
 * save writes an item to both memory and disk. clearCurrent deletes the current key's file and
 * leaves a null in the map.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.android.pandareaderlib.util.hash.KeyHasher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public final class CacheManager {
    private HashMap<String, CacheItem> cache = new HashMap<>();
    private String currentKey;
    private KeyHasher keyHasher = new KeyHasher();

    /**
     * Holder idiom: the single instance is created when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        protected static CacheManager instance = new CacheManager();
    }

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return InstanceHolder.instance;
    }

    public final CacheItem getCurrentItem() {
        if (TextUtils.isEmpty(this.currentKey)) {
            return null;
        }
        return this.cache.get(this.currentKey);
    }

    /**
     * currentKey is set first, so the clearCurrent call below acts on this path.
     */
    public final void switchTo(String path, int page) {
        this.currentKey = path;
        CacheItem current = this.cache.get(path);
        // Releases the page data of all other entries so that only one snapshot's pages stay in
        // memory. The entries themselves remain in the map.
        for (CacheItem it : this.cache.values()) {
            if (!(it == null || it.equals(current) || it.getPageInfo() == null)) {
                it.getPageInfo().setPageData(null);
            }
        }
        CacheItem item = this.cache.get(path);
        // An entry stripped by an earlier switch has null page data, so its file is read again
        // here.
        if (item == null || item.getPageInfo() == null || item.getPageInfo().getPageData() == null) {
            item = load(path);
            if (item != null) {
                this.cache.put(path, item);
            }
        }
        // With a saved position of 5 and page 7, the snapshot is stale, and both its file and its
        // map entry are cleared.
        if (item != null && item.getPageInfo().getPosition() != page) {
            clearCurrent();
        }
    }

    /**
     * Items without page data are ignored. Otherwise the map entry is replaced before the disk
     * write, so memory is updated even if writing fails.
     */
    public final void save(CacheItem item) {
        if (item != null && item.getPageInfo() != null && item.getPageInfo().getPageData() != null) {
            this.cache.put(item.getDisplayPath(), item);
            ErrorLogger.e("save cache begin ");
            if (!(item == null || TextUtils.isEmpty(item.getDisplayPath()))) {
                if (TextUtils.isEmpty(cacheFilePath(item.getDisplayPath()))) {
                    ErrorLogger.e("saveToCache error");
                    return;
                }
                File file = new File(cacheFilePath(item.getDisplayPath()));
                // An existing file is deleted before it is rewritten. When there is none, the
                // parent folders are created instead.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }
                try {
                    ObjectOutputStream objectOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                    objectOutput.writeObject(item);
                    objectOutput.flush();
                    objectOutput.close();
                } catch (Exception e) {
                    ErrorLogger.e(e);
                    file.deleteOnExit();
                }
            }
            ErrorLogger.e("save cache end   ");
        }
    }

    private CacheItem load(String path) {
        String cacheFilePath = cacheFilePath(path);
        if (TextUtils.isEmpty(cacheFilePath)) {
            return null;
        }
        File file = new File(cacheFilePath);
        if (!file.exists()) {
            return null;
        }
        CacheItem result = null;
        try {
            ObjectInputStream objectInput = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            result = (CacheItem) objectInput.readObject();
            objectInput.close();
        } catch (Exception e) {
            file.deleteOnExit();
        }
        ErrorLogger.e("get cache !!! ");
        return result;
    }

    /** Same as clearCurrent (ViewerActivity's name). */
    public final void clear() {
        clearCurrent();
    }

    public final void clearCurrent() {
        String cacheFilePath = cacheFilePath(this.currentKey);
        if (!TextUtils.isEmpty(cacheFilePath)) {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        // Stores null instead of removing the key, so getCurrentItem returns null until a new
        // save.
        this.cache.put(this.currentKey, null);
    }

    /**
     * An empty key maps to an empty string, which every caller here treats as "no cache file".
     */
    private String cacheFilePath(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return FileResolver.resolvePath("/download/backup/cachePDH/" + String.valueOf(this.keyHasher.hash(key)) + "_1");
    }
}
