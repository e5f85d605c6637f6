/*
 * Background loader that fetches the system configuration, saves the raw bytes to download/sys.cfg
 * and returns them parsed. The request goes through the shared request queue, and the loader
 * thread blocks on a future until the bytes arrive. onPrepare and onRelease hold no resources
 * here.
 */
package com.fenlatra.lite.ui.main;

import android.content.Context;

import com.fenlatra.lite.app.SuperAsyncTaskLoader;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.util.FileUtils;
import com.fenlatra.lite.request.ByteArrayRequest;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.RequestFuture;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.url.UrlBuilder;
import com.nd.android.pandareaderlib.util.file.FileResolver;

public class UpdateSysConfigAsyncTaskLoader extends SuperAsyncTaskLoader<Object> {

    public UpdateSysConfigAsyncTaskLoader(Context paramContext) {
        super(paramContext);
    }

    @Override
    protected final void onPrepare() {

    }

    @Override
    protected final void onRelease() {

    }

    @Override
    public Object loadInBackground() {
        // The URL is signed with the session name and request code 12001, plus protocol version,
        // channel, version name and source type from DeviceInfo.
        String url = UrlBuilder.signedUrl(RecordCacheOps.getName(), 12001, UrlBuilder
                .chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(), DeviceInfo.getInstance().getChannel(), DeviceInfo.getInstance().getVersionName(), DeviceInfo.getInstance().getSourceType()));

        String filePath = FileResolver.resolvePath("download/sys.cfg");
        RequestQueue mRequestQueue = CacheManager.getCache();
        ByteArrayRequest request = new ByteArrayRequest(HttpMethod.GET, url);
        RequestFuture<byte[]> future = new RequestFuture<byte[]>(request);
        mRequestQueue.add(request);
        // Blocks this background thread until the queued request completes; the same byte array is
        // then both written to the file and parsed, so the saved file and the returned object come
        // from one response.
        byte[] bytes = future.get();
        FileUtils.writeBytes(bytes, filePath);
        return Fetcher.parseBytes(bytes);
    }
}
