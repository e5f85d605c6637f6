package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BaseDatabase;
import com.fenlatra.lite.storage.UpdateDao;
import com.fenlatra.lite.storage.UpdateInfo;

import java.util.HashMap;

/**
 * A lazily created singleton over UpdateDao that exposes the stored UpdateInfo entries as maps or
 * single items. Callers open and close it through the inherited reference count.
 */
public final class RecordDb extends RefCountedDb {

    @Override
    protected final BaseDatabase getDatabase() {
        return store;
    }

    private final UpdateDao store;

    private RecordDb() {
        store = new UpdateDao(ApplicationInit.appContext);
    }

    private static final class InstanceHolder {
        private static final RecordDb instance = new RecordDb();
    }

    public static RecordDb getInstance() {
        return InstanceHolder.instance;
    }

    public final HashMap<String, UpdateInfo> getAll() {
        return store.getAll();
    }

    /**
     * The name argument goes straight to UpdateDao.getByIds, and that call's map is returned.
     */
    public final HashMap<String, UpdateInfo> getAllByName(String name) {
        return store.getByIds(name);
    }

    /**
     * Likewise forwards name to getById.
     */
    public final UpdateInfo getByName(String name) {
        return store.getById(name);
    }

    public final boolean add(UpdateInfo info) {
        return store.save(info);
    }

    public final boolean remove(String id) {
        return store.delete(id);
    }
}
