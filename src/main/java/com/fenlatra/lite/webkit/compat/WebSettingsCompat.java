/*
 * Applies WebView settings through an adapter chosen once from the platform version, so callers
 * can ask for any setting without checking which API level introduced it. The adapters form a
 * chain of Base, Api7, Api11 and Api16. Each level overrides the empty methods it can now perform
 * and marks them final. The WebSettings object is fetched once in the constructor, and every
 * public method forwards it to the adapter, so on older versions unsupported calls do nothing. No
 * order between calls is enforced.
 */
package com.fenlatra.lite.webkit.compat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebSettingsCompat {

    /**
     * One method per setting; methods without a value argument apply a fixed choice, turning a
     * feature on or off.
     */
    interface SettingsAdapter {

        void enableJavaScript(WebSettings settings);

        void enableJsWindows(WebSettings settings);

        void disableZoom(WebSettings settings);

        void disableBuiltInZoom(WebSettings settings);

        void hideZoomControls(WebSettings settings);

        void enableWideViewPort(WebSettings settings);

        void enableOverviewMode(WebSettings settings);

        void disableFormData(WebSettings settings);

        void disablePasswordSaving(WebSettings settings);

        void setRenderPriority(WebSettings settings, WebSettings.RenderPriority priority);

        void setLayoutAlgorithm(WebSettings settings, WebSettings.LayoutAlgorithm layoutAlgorithm);

        void setCacheMode(WebSettings settings, int cacheMode);

        void enableDomStorage(WebSettings settings);

        void enableDatabase(WebSettings settings);

        void enableAppCache(WebSettings settings);

        void setAppCacheMaxSize(WebSettings settings);

        void enableContentAccess(WebSettings settings);

        void enableFileAccess(WebSettings settings);

        void enableFileAccessFromFileUrls(WebSettings settings);

        void enableUniversalAccessFromFileUrls(WebSettings settings);

        void setDatabasePath(WebSettings settings, String path);

        void setAppCachePath(WebSettings settings, String path);

        void setUserAgent(WebSettings settings, String agent);

    }

    /**
     * Calls that exist at every supported level are implemented and final; the non-final empty
     * methods are placeholders that later adapters replace.
     */
    static class BaseSettingsAdapter implements SettingsAdapter {

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public final void enableJavaScript(WebSettings settings) {
            settings.setJavaScriptEnabled(true);
        }

        @Override
        public final void enableJsWindows(WebSettings settings) {
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        @Override
        public final void disableZoom(WebSettings settings) {
            settings.setSupportZoom(false);
        }

        @Override
        public final void disableBuiltInZoom(WebSettings settings) {
            settings.setBuiltInZoomControls(false);
        }

        @Override
        public void hideZoomControls(WebSettings settings) {
            // do nothing
        }

        @Override
        public final void enableWideViewPort(WebSettings settings) {
            settings.setUseWideViewPort(true);
        }

        @Override
        public void enableOverviewMode(WebSettings settings) {
            // do nothing
        }

        @Override
        public final void disableFormData(WebSettings settings) {
            settings.setSaveFormData(false);
        }

        @Override
        public final void disablePasswordSaving(WebSettings settings) {
            settings.setSavePassword(false);
        }

        @Override
        public final void setRenderPriority(WebSettings settings, WebSettings.RenderPriority priority) {
            settings.setRenderPriority(priority);
        }

        @Override
        public final void setLayoutAlgorithm(WebSettings settings, WebSettings.LayoutAlgorithm layoutAlgorithm) {
            settings.setLayoutAlgorithm(layoutAlgorithm);
        }

        @Override
        public final void setCacheMode(WebSettings settings, int cacheMode) {
            settings.setCacheMode(cacheMode);
        }

        @Override
        public void enableDomStorage(WebSettings settings) {
            // do nothing
        }

        @Override
        public final void enableDatabase(WebSettings settings) {
            settings.setDatabaseEnabled(true);
        }

        @Override
        public void enableAppCache(WebSettings settings) {
            // do nothing
        }

        @Override
        public void setAppCacheMaxSize(WebSettings settings) {
            // do nothing
        }

        @Override
        public void enableContentAccess(WebSettings settings) {
            // do nothing
        }

        @Override
        public final void enableFileAccess(WebSettings settings) {
            settings.setAllowFileAccess(true);
        }

        @Override
        public void enableFileAccessFromFileUrls(WebSettings settings) {
            // do nothing
        }

        @Override
        public void enableUniversalAccessFromFileUrls(WebSettings settings) {
            // do nothing
        }

        @Override
        public final void setDatabasePath(WebSettings settings, String path) {
            settings.setDatabasePath(path);
        }

        @Override
        public final void setAppCachePath(WebSettings settings, String path) {
            settings.setAppCachePath(path);
        }

        @Override
        public final void setUserAgent(WebSettings settings, String agent) {
            settings.setUserAgentString(agent);
        }

    }

    /**
     * Chosen from ECLAIR_MR1 up to just below Honeycomb; it adds overview mode, DOM storage and
     * the app cache.
     */
    static class Api7SettingsAdapter extends BaseSettingsAdapter {

        @Override
        public final void enableOverviewMode(WebSettings settings) {
            settings.setLoadWithOverviewMode(true);
        }

        @Override
        public final void enableDomStorage(WebSettings settings) {
            settings.setDomStorageEnabled(true);
        }

        @Override
        public final void enableAppCache(WebSettings settings) {
            settings.setAppCacheEnabled(true);
        }

        @Override
        public final void setAppCacheMaxSize(WebSettings settings) {
            // A fixed limit of 16 * 1024 * 1024 = 16,777,216 bytes, since the method takes no size
            // argument.
            settings.setAppCacheMaxSize(1024 * 1024 * 16);
        }

    }

    /**
     * Chosen from Honeycomb up to just below Jelly Bean; it adds hiding the zoom controls and
     * content access.
     */
    static class Api11SettingsAdapter extends Api7SettingsAdapter {

        @Override
        public final void hideZoomControls(WebSettings settings) {
            settings.setDisplayZoomControls(false);
        }

        @Override
        public final void enableContentAccess(WebSettings settings) {
            settings.setAllowContentAccess(true);
        }

    }

    /**
     * Chosen from Jelly Bean on; it is the only adapter where the two file-URL access methods do
     * anything.
     */
    static final class Api16SettingsAdapter extends Api11SettingsAdapter {

        @Override
        public final void enableFileAccessFromFileUrls(WebSettings settings) {
            settings.setAllowFileAccessFromFileURLs(true);
        }

        @Override
        public final void enableUniversalAccessFromFileUrls(WebSettings settings) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

    }

    /**
     * Reads SDK_INT at creation; the WebView must be non-null because its settings are fetched
     * immediately.
     */
    public static WebSettingsCompat create(WebView webView) {
        return new WebSettingsCompat(webView);
    }

    /**
     * Fixed for the object's lifetime, so every call goes to the same adapter.
     */
    private final SettingsAdapter adapter;

    /**
     * Taken from the WebView once in the constructor, so all later calls act on this same object.
     */
    private WebSettings settings;

    private WebSettingsCompat(WebView webView) {
        this(Build.VERSION.SDK_INT, webView);
    }

    private WebSettingsCompat(int version, WebView webView) {
        // The checks run from the highest version down and the first match wins. For example,
        // version 14 fails the 16 test and passes the 11 test, so it gets Api11SettingsAdapter:
        // hideZoomControls works there, but enableFileAccessFromFileUrls does nothing. Version 6
        // falls through to BaseSettingsAdapter.
        if (version >= Build.VERSION_CODES.JELLY_BEAN) {
            this.adapter = new Api16SettingsAdapter();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            this.adapter = new Api11SettingsAdapter();
        } else if (version >= Build.VERSION_CODES.ECLAIR_MR1) {
            this.adapter = new Api7SettingsAdapter();
        } else {
            this.adapter = new BaseSettingsAdapter();
        }
        this.settings = webView.getSettings();
    }

    public final void enableJavaScript() {
        adapter.enableJavaScript(settings);
    }

    public final void enableJsWindows() {
        adapter.enableJsWindows(settings);
    }

    public final void disableZoom() {
        adapter.disableZoom(settings);
    }

    public final void disableBuiltInZoom() {
        adapter.disableBuiltInZoom(settings);
    }

    /**
     * Does nothing below Honeycomb.
     */
    public final void hideZoomControls() {
        adapter.hideZoomControls(settings);
    }

    public final void enableWideViewPort() {
        adapter.enableWideViewPort(settings);
    }

    /**
     * Does nothing below API 7.
     */
    public final void enableOverviewMode() {
        adapter.enableOverviewMode(settings);
    }

    public final void disableFormData() {
        adapter.disableFormData(settings);
    }

    public final void disablePasswordSaving() {
        adapter.disablePasswordSaving(settings);
    }

    public final void setRenderPriority(WebSettings.RenderPriority priority) {
        adapter.setRenderPriority(settings, priority);
    }

    public final void setLayoutAlgorithm(WebSettings.LayoutAlgorithm layoutAlgorithm) {
        adapter.setLayoutAlgorithm(settings, layoutAlgorithm);
    }

    public final void setCacheMode(int cacheMode) {
        adapter.setCacheMode(settings, cacheMode);
    }

    /**
     * Does nothing below API 7.
     */
    public final void enableDomStorage() {
        adapter.enableDomStorage(settings);
    }

    public final void enableDatabase() {
        adapter.enableDatabase(settings);
    }

    public final void enableAppCache() {
        adapter.enableAppCache(settings);
    }

    /**
     * Always applies the fixed 16 MB limit, and only from API 7.
     */
    public final void setAppCacheMaxSize() {
        adapter.setAppCacheMaxSize(settings);
    }

    public final void enableContentAccess() {
        adapter.enableContentAccess(settings);
    }

    public final void enableFileAccess() {
        adapter.enableFileAccess(settings);
    }

    /**
     * Both file-URL methods do nothing below Jelly Bean.
     */
    public final void enableFileAccessFromFileUrls() {
        adapter.enableFileAccessFromFileUrls(settings);
    }

    public final void enableUniversalAccessFromFileUrls() {
        adapter.enableUniversalAccessFromFileUrls(settings);
    }

    public final void setDatabasePath(String path) {
        adapter.setDatabasePath(settings, path);
    }

    public final void setAppCachePath(String path) {
        adapter.setAppCachePath(settings, path);
    }

    /**
     * Replaces the whole user agent string with agent.
     */
    public final void setUserAgent(String agent) {
        adapter.setUserAgent(settings, agent);
    }

}
