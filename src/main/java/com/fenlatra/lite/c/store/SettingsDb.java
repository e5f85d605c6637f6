/*
 * A lazily created singleton over the site table, which SettingsHelper wraps in open and close for
 * each call.
 */
package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BaseDatabase;
import com.fenlatra.lite.storage.SiteTable;

import java.util.HashMap;

public final class SettingsDb extends RefCountedDb {

    @Override
    protected final BaseDatabase getDatabase() {
        return store;
    }

    private final SiteTable store;

    private SettingsDb() {
        store = new SiteTable(ApplicationInit.appContext);
    }

    private static final class InstanceHolder {
        private static final SettingsDb instance = new SettingsDb();
    }

    public static SettingsDb getInstance() {
        return InstanceHolder.instance;
    }

    public final HashMap<String, String> getAll() {
        return store.getAllSites();
    }

    /**
     * Looks up the id stored for name through getSiteId.
     */
    public final String get(String name) {
        return store.getSiteId(name);
    }

    /**
     * put and remove both return the table's boolean results unchanged.
     */
    public final boolean put(String name, String id) {
        return store.saveSite(name, id);
    }

    public final boolean remove(String name) {
        return store.deleteSite(name);
    }
}
