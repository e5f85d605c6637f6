/*
 * Wraps the SettingsDb singleton over the site table so that each read or write opens it, makes
 * one call and closes it in finally.
 */
package com.fenlatra.lite.c.helper;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.fenlatra.lite.c.store.SettingsDb;

import java.util.HashMap;

public final class SettingsHelper {

    /**
     * Returns null, not an empty map, when opening or reading fails.
     */
    public static HashMap<String, String> getAllSettings() {
        HashMap<String, String> items = null;
        SettingsDb store = null;
        try {
            store = SettingsDb.getInstance();
            store.open();
            items = store.getAll();
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return items;
    }

    /**
     * Null covers both an unknown name and a failure.
     */
    public static String getSetting(String name) {
        String value = null;
        SettingsDb store = null;
        try {
            store = SettingsDb.getInstance();
            store.open();
            value = store.get(name);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
        return value;
    }

    /**
     * Stores id under name. The store's boolean result is dropped, and any exception is dropped
     * after logging.
     */
    public static void putSetting(String name, String id) {
        SettingsDb store = null;
        try {
            store = SettingsDb.getInstance();
            store.open();
            store.put(name, id);
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            if (store != null) {
                store.close();
            }
        }
    }
}
