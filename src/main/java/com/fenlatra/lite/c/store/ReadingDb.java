/*
 * A lazily created singleton over the user table from UserDao, opened and closed through the
 * inherited reference count.
 */
package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BaseDatabase;
import com.fenlatra.lite.storage.UserDao;
import com.fenlatra.lite.storage.UserInfo;

public final class ReadingDb extends RefCountedDb {

    @Override
    protected final BaseDatabase getDatabase() {
        return store;
    }

    private final UserDao store;

    private ReadingDb() {
        store = new UserDao(ApplicationInit.appContext);
    }

    private static final class InstanceHolder {
        private static final ReadingDb instance = new ReadingDb();
    }

    public static ReadingDb getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the one UserInfo that getUser yields, not a collection.
     */
    public final UserInfo getAll() {
        return store.getUser();
    }

    /**
     * Returns the DAO's save result; this class adds no checks before writing.
     */
    public final boolean add(UserInfo info) {
        return store.save(info);
    }

    public final boolean remove(String id) {
        return store.delete(id);
    }
}
