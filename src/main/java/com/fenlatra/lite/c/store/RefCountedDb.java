/*
 * Counts open and close calls so that the wrapped database is opened on the first open and closed
 * when the last matching close brings the count back to zero. Subclasses react to those two
 * moments through onOpen and onClose.
 */
package com.fenlatra.lite.c.store;

import com.fenlatra.lite.storage.BaseDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 对BaseDatabase的封装
 * 通过引用计数对BaseDatabase#open(),BaseDatabase#close()提供线程安全的保证
 */
public abstract class RefCountedDb<DB extends BaseDatabase> {

    private final AtomicInteger openCount = new AtomicInteger();

    protected abstract DB getDatabase();

    public final synchronized void open() {
        // Both methods lock the instance, so the database open and onOpen finish before another
        // thread's open or close can proceed.
        if (openCount.incrementAndGet() == 1) {
            getDatabase().open();

            onOpen();
        }
    }

    protected void onOpen() {

    }

    public final synchronized void close() {
        // For example, open, open, close leaves the count at 1 and the database open; a second
        // close reaches 0 and closes it.
        if (openCount.decrementAndGet() == 0) {
            getDatabase().close();

            onClose();
        }
    }

    protected void onClose() {

    }
}
