/*
 * Support-loader base that caches its last result, replays it on each start and loads again only
 * when content changed or nothing is cached. The start hook runs at every start, before the cached
 * result is replayed. The release hook runs at reset, after loading is cancelled and the cache is
 * cleared.
 */
package com.fenlatra.lite.app;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the app's loaders (support AsyncTaskLoader). It keeps the last result and hands it out
 * again on restart, reloads when content changed, and gives subclasses two hooks: a start hook
 * run each time loading starts (to open stores and the like) and a release hook run when the
 * loader is reset (to close them or cancel requests).
 * <p>
 * Subclasses name the hooks in several ways. The start names are onPrepare, onLoaderStart,
 * onLoadStart, onStartLoad, openResources and prepareResources; the release names are onRelease,
 * onLoaderStop, onLoadStop, onStopLoad, releaseResources and onLoaderReset. Each default calls the
 * next name in its list, so an override under any name runs (and super calls continue the chain).
 */
public abstract class SuperAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    /**
     * The last result passed to deliverResult; null means nothing is cached, which forces a load
     * at the next start.
     */
    private D data;

    public SuperAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        onPrepare();
        if (data != null) {
            deliverResult(data);
        }
        // takeContentChanged is evaluated first, so the changed flag is used up even when the load
        // would happen anyway because nothing is cached; a load that returns null loads again at
        // every start.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(D result) {
        if (isReset()) {
            return;
        }
        // Kept even while stopped, so a result that arrives then is replayed at the next start.
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cache is cleared and the release hook runs.
        onStopLoading();
        data = null;
        onRelease();
    }

    /** Drops the kept result, so the next load is not answered from it. */
    public void refresh() {
        // Starts no load itself; the next onStartLoading forces one because the cache is empty.
        data = null;
    }

    // ---------------------------------------------------------------- start hook

    protected void onPrepare() {
        onLoaderStart();
    }

    protected void onLoaderStart() {
        onLoadStart();
    }

    protected void onLoadStart() {
        onStartLoad();
    }

    protected void onStartLoad() {
        openResources();
    }

    protected void openResources() {
        prepareResources();
    }

    /**
     * End of the start chain. An override under any name that skips its super call stops the names
     * after it from running.
     */
    protected void prepareResources() {
    }

    // ---------------------------------------------------------------- release hook

    protected void onRelease() {
        onLoaderStop();
    }

    protected void onLoaderStop() {
        onLoadStop();
    }

    protected void onLoadStop() {
        onStopLoad();
    }

    protected void onStopLoad() {
        releaseResources();
    }

    protected void releaseResources() {
        onLoaderReset();
    }

    protected void onLoaderReset() {
    }
}
