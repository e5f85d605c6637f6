/*
 * Process-wide singleton that keeps a running total of downloaded chapter bytes and a chapter
 * count, and gives their average as the chapter size. Until the first chapter is recorded it
 * returns the fixed default.
 */
package com.fenlatra.lite.config;

/**
 * Settings of the lite reader that size its downloads. The catalogue screen estimates the size of
 * a whole-book download as the average chapter size times the chapter count; the average is
 * learnt from the chapters actually downloaded (recordChapterSize) and starts at 20 KB.
 */
public final class LiteConfig {

    /** The average size assumed before any chapter has been downloaded: 20 KB. */
    public static final long DEFAULT_CHAPTER_SIZE = 20L * 1024L;

    private long totalBytes;
    private int chapterCount;

    private LiteConfig() {
    }

    public static LiteConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Counts one downloaded chapter of the given size in bytes. */
    public final synchronized void recordChapterSize(long bytes) {
        // Zero and negative sizes are ignored, so they neither count as a chapter nor pull the
        // average down.
        if (bytes > 0) {
            totalBytes += bytes;
            chapterCount++;
        }
    }

    /** The average size of a chapter in bytes. */
    public final synchronized long getAverageChapterSize() {
        // Integer division truncates: chapters of 10000, 20000 and 30001 bytes give 60001 / 3 =
        // 20000.
        return chapterCount > 0 ? totalBytes / chapterCount : DEFAULT_CHAPTER_SIZE;
    }

    private static final class InstanceHolder {
        private static final LiteConfig INSTANCE = new LiteConfig();
    }
}
