/*
 * Uses the same lazy holder singleton as BookDb, but over the external book table from
 * BookTable.newExternalDb. Callers bracket its DbSession book operations with open and close.
 */
package com.fenlatra.lite.c.store;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.storage.BookTable;

/**
 * 书城本地书籍database
 * 配合{@link #open()}, {@link #close()}使用
 */
public final class BookInfoDb extends DbSession {

    @Override
    protected final BookTable getDatabase() {
        return database;
    }

    private final BookTable database;

    public static BookInfoDb getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final BookInfoDb instance = new BookInfoDb();
    }

    private BookInfoDb() {
        database = BookTable.newExternalDb(ApplicationInit.appContext);
    }
}
