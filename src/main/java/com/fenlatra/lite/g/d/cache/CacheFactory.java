/*
 * Builds a RequestQueue backed by a DiskCache rooted at rootPath and starts it before returning,
 * so callers always get a running queue.
 */
package com.fenlatra.lite.g.d.cache;

import android.content.Context;

import com.fenlatra.lite.request2.RequestQueue;

public final class CacheFactory {
    public static RequestQueue create(Context context, String rootPath) {
        RequestQueue queue = new RequestQueue(context, new DiskCache(rootPath));
        queue.start();
        return queue;
    }
}
