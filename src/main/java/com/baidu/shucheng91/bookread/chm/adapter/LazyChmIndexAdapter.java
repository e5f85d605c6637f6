/*
 * Serves CHM index entries to a list, either from a fully loaded list or, when that cannot be
 * loaded, by reading entries on demand at stored file offsets through a small window. The
 * constructor opens the reader, reads every entry offset and tries to load the full list. With a
 * decoder, it detects an encoding from the first titles, applies it to the entries it holds and
 * keeps it as cacheKey for later reads. getIndex then answers from allIndexes or refills window
 * and windowStart as positions are requested.
 */
package com.baidu.shucheng91.bookread.chm.adapter;

import com.baidu.shucheng91.bookread.chm.cache.IndexDecoder;
import com.nd.android.pandareaderlib.io.ChmFileReader;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

import java.io.IOException;
import java.util.ArrayList;

public final class LazyChmIndexAdapter extends ChmIndexAdapter {

    /**
     * Caps how many entries one reload reads and how many old entries a forward extension keeps.
     */
    private final static int batchSize = 1;
    /**
     * Public and static, so a change affects every instance; the default 0 selects the
     * one-entry-at-a-time path in getIndex.
     */
    public static int prefetchCount = 0;

    public LazyChmIndexAdapter(String chmFilePath, IndexDecoder decoder) throws IOException {

        parser = new ChmFileReader(chmFilePath);

        offsets = CHMIndex.readOffsets(chmFilePath);
        allIndexes = CHMIndex.load(chmFilePath).getIndexes();

        if (decoder != null) {
            ArrayList<CHMIndex> matchList = allIndexes;
            if (matchList == null) {
                // Without a full list, the first 20 entries are read just to sample titles; the
                // encoding argument is null because none is known yet.
                matchList = CHMIndex.readIndexes(parser, offsets[0], 20, null);
            }

            StringBuilder decodeData = new StringBuilder();
            // A book with fewer entries samples them all, e.g. 7 entries give 7 concatenated
            // titles.
            int matchCount = Math.min(20, matchList.size());
            for (int i = 0; i < matchCount; i++) {
                decodeData.append(matchList.get(i).getTitle());
            }
            // ISO-8859-1 turns each char up to 255 into one byte of the same value, giving the
            // decoder a byte array built from the sampled titles.
            cacheKey = decoder.decode(decodeData.toString().getBytes("ISO-8859-1"));

            if (allIndexes != null) {
                for (CHMIndex index : allIndexes) {
                    index.setEncoding(cacheKey);
                }
            } else {
                // The sampled entries become the initial window starting at position 0, so they
                // are not read a second time.
                window = matchList;
                windowStart = 0;
                for (CHMIndex index : window) {
                    index.setEncoding(cacheKey);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // In lazy mode there is one entry per stored offset.
        return allIndexes == null ? offsets.length : allIndexes.size();
    }

    @Override
    public CHMIndex getIndex(int index) {
        if (allIndexes != null) {
            return allIndexes.get(index);
        }

        // Index 0 and positions outside the loaded window are read from the file
        if (window == null || index < windowStart || index == 0 || index >= windowStart + window.size()) {
            try {
                // With prefetchCount 0 each miss reads batchSize entries starting at the requested
                // position's offset and replaces the whole window.
                if (prefetchCount == 0) {
                    if (windowStart == index && index != 0 && window != null) {
                        return window.get(0);
                    }
                    window = CHMIndex.readIndexes(parser, offsets[index], batchSize, cacheKey);
                    return window.get(0);
                }
                // Too far from the current window: reload it around the requested position
                if (window == null || windowStart > index + prefetchCount || windowStart + batchSize + prefetchCount < index) {
                    windowStart = Math.max(index - prefetchCount, 0);
                    window = CHMIndex.readIndexes(parser, offsets[windowStart], Math.min(offsets.length - windowStart, batchSize), cacheKey);
                    return window.get(index - windowStart);
                }

                // Extend the window backwards
                if (windowStart > index) {
                    int beginIndex = Math.max(0, index - prefetchCount);
                    ArrayList<CHMIndex> localWindow = CHMIndex.readIndexes(parser, offsets[beginIndex], windowStart - beginIndex, cacheKey);
                    for (int i = 0, impend = windowStart - beginIndex, count = Math.min(prefetchCount - impend, window.size()); i < count; i++) {
                        localWindow.add(window.get(i));
                    }
                    window = localWindow;
                    windowStart = beginIndex;
                    return window.get(index - windowStart);
                }

                // Extend the window forwards, keeping the tail of the old one
                if (windowStart < index) {
                    int beginIndex = windowStart;
                    int endIndex = beginIndex + window.size();
                    // Loading runs from the end of the current window up to prefetchCount entries
                    // past the request, capped by the number of offsets.
                    int loadCount = Math.min(offsets.length, prefetchCount + index + 1) - endIndex;
                    ArrayList<CHMIndex> loadedIndex = CHMIndex.readIndexes(parser, offsets[endIndex], loadCount, cacheKey);
                    ArrayList<CHMIndex> newWindow = new ArrayList<CHMIndex>();
                    int restCount = Math.min(window.size(), batchSize - loadCount);
                    int restIndex = window.size() - restCount;
                    for (int i = 0; i < restCount; i++) {
                        newWindow.add(window.get(restIndex + i));
                    }
                    newWindow.addAll(loadedIndex);
                    window = newWindow;
                    windowStart = endIndex - restCount;
                    return window.get(index - windowStart);
                }
            } catch (IOException util) {
            }
            return null;
        }

        // Positions inside the window, other than 0, are served from memory without touching the
        // file.
        return window.get(index - windowStart);
    }

    private ChmFileReader parser;

    private int[] offsets;

    /**
     * Null means lazy mode, where entries come from offsets and window.
     */
    private ArrayList<CHMIndex> allIndexes;

    private ArrayList<CHMIndex> window;
    /**
     * Position of window.get(0) in the full entry list.
     */
    private int windowStart;
    /**
     * Encoding name detected in the constructor, or null when no decoder was given.
     */
    private String cacheKey;
}
