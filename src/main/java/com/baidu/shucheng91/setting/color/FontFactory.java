/*
 * Turns a font name into a Typeface by looking first for an absolute path to a file, then for a
 * file in the resolved fonts folder with common endings. Every result, including the default used
 * for a miss or a failed load, goes into a static map, so each name is resolved only once.
 */
package com.baidu.shucheng91.setting.color;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Reading fonts by name: a font file in the app's "fonts/" folder (the name with or without its
 * .ttf/.otf ending), loaded once and kept. An unknown or empty name gives the default typeface.
 */
public final class FontFactory {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    private FontFactory() {
    }

    /**
     * Synchronized so the check-then-put on the shared HashMap happens as one step.
     */
    public static synchronized Typeface getTypeface(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return Typeface.DEFAULT;
        }
        Typeface cached = cache.get(fontName);
        if (cached != null) {
            return cached;
        }
        Typeface typeface = Typeface.DEFAULT;
        File file = findFontFile(fontName);
        if (file != null) {
            try {
                typeface = Typeface.createFromFile(file);
            } catch (RuntimeException e) {
                ErrorLogger.error(e);
            }
        }
        // A miss or a failed load is cached as DEFAULT too, so a font file added later under that
        // name is not picked up while the map lives.
        cache.put(fontName, typeface);
        return typeface;
    }

    private static File findFontFile(String fontName) {
        File asGiven = new File(fontName);
        // A full path to an existing file is used directly, and the fonts folder is skipped.
        if (asGiven.isAbsolute() && asGiven.isFile()) {
            return asGiven;
        }
        String dir = FileResolver.resolvePath("fonts/");
        // With no fonts folder there is nothing to search, and the caller falls back to DEFAULT.
        if (dir == null) {
            return null;
        }
        // Tried in order: for the name "kai" the folder is checked for kai, kai.ttf, kai.otf and
        // then kai.TTF, and the first existing file wins.
        String[] candidates = {fontName, fontName + ".ttf", fontName + ".otf", fontName + ".TTF"};
        for (String name : candidates) {
            File f = new File(dir, name);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }
}
