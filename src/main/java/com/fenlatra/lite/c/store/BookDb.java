/*
 * Holds the single BookDb over the inner book table. It is created lazily when getInstance first
 * touches InstanceHolder, and the JVM runs that class initialisation only once even under
 * concurrent calls.
 */
package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BookTable;

/**
 * application unique
 */
public final class BookDb extends DbSession {

    @Override
    protected final BookTable getDatabase() {
        return database;
    }

    private final BookTable database;

    public static BookDb getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final BookDb instance = new BookDb();
    }

    private BookDb() {
        database = BookTable.newInnerDb(ApplicationInit.appContext);
    }
}
