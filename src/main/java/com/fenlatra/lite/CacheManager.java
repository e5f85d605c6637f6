/*
 * Holds the app's one file-backed request queue, built by CacheFactory over the "cache/" folder,
 * and hands it out through a static getter.
 */
package com.fenlatra.lite;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.g.d.cache.CacheFactory;

/**
 * 文件缓存管理者
 *
 */
public final class CacheManager {

    /**
     * Built once, when the class first loads; ApplicationInit.appContext is read at that moment.
     */
    private static final RequestQueue cache = CacheFactory.create(ApplicationInit.appContext, FileResolver.getPath("cache/"));

    /**
     * 获取缓存请求队列
     */
    public static RequestQueue getCache() {
        return cache;
    }

}
