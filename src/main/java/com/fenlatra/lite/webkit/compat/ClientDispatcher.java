/*
 * Forwards WebView client events to a WebEventListener through a strategy picked once from the
 * platform version. BaseDispatchStrategy passes most events straight through, and the two concrete
 * strategies differ only in how titles reach the listener. On KitKat the title callback is dropped
 * and the view's current title is delivered right after pageFinished instead. Every other version
 * forwards title and finish events as they arrive. The public methods bind the stored listener to
 * each strategy call.
 */
package com.fenlatra.lite.webkit.compat;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

public final class ClientDispatcher {

    /**
     * Every method takes the listener as its first argument, so a strategy holds no state and one
     * instance can serve any listener.
     */
    interface DispatchStrategy {
        boolean shouldOverrideUrl(WebEventListener listener, WebView view, String url);
        void pageStarted(WebEventListener listener, WebView view, String url, Bitmap favicon);
        void pageFinished(WebEventListener listener, WebView view, String url);
        void receivedError(WebEventListener listener, WebView view, int errorCode, String description, String failingUrl);
        void progressChanged(WebEventListener listener, WebView view, int newProgress);
        void titleReceived(WebEventListener listener, WebView view, String title);
        void scrollChanged(WebEventListener listener, int l, int t);
        void overScrolled(WebEventListener listener, int x, int y);
    }

    /**
     * Implements the events that behave the same on all versions; titleReceived and pageFinished
     * are left to subclasses.
     */
    static abstract class BaseDispatchStrategy implements DispatchStrategy {

        @Override
        public final boolean shouldOverrideUrl(WebEventListener listener, WebView view, String url) {
            return listener.shouldOverrideUrl(view, url);
        }

        @Override
        public final void pageStarted(WebEventListener listener, WebView view, String url, Bitmap favicon) {
            listener.pageStarted(view, url, favicon);
        }

        @Override
        public final void receivedError(WebEventListener listener, WebView view, int errorCode, String description, String failingUrl) {
            listener.receivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public final void progressChanged(WebEventListener listener, WebView view, int newProgress) {
            listener.progressChanged(view, newProgress);
        }

        @Override
        public final void scrollChanged(WebEventListener listener, int l, int t) {
            listener.scrollChanged(l, t);
        }

        @Override
        public final void overScrolled(WebEventListener listener, int x, int y) {
            listener.overScrolled(x, y);
        }
    }

    /**
     * Used for every version other than KitKat: title and finish events pass through unchanged.
     */
    static final class LegacyDispatchStrategy
            extends BaseDispatchStrategy {

        @Override
        public final void titleReceived(WebEventListener listener, WebView view, String title) {
            listener.titleReceived(view, title);
        }

        @Override
        public final void pageFinished(WebEventListener listener, WebView view, String url) {
            listener.pageFinished(view, url);
        }

    }

    /**
     * Suppresses direct title events and reports the title after pageFinished instead, so the
     * listener gets finish, then title, once per finished page.
     */
    static final class KitKatDispatchStrategy
            extends BaseDispatchStrategy {

        @Override
        public final void titleReceived(WebEventListener listener, WebView view, String title) {
            // nothing
        }

        @Override
        public final void pageFinished(WebEventListener listener, WebView view, String url) {
            listener.pageFinished(view, url);
            // The title is read at finish time, so the listener receives whatever title the view
            // holds at that moment.
            listener.titleReceived(view, view.getTitle());
        }
    }

    /**
     * Uses the running SDK_INT to choose the strategy.
     */
    public static ClientDispatcher create(WebEventListener listener) {
        return new ClientDispatcher(listener);
    }

    private final DispatchStrategy strategy;
    private final WebEventListener listener;

    private ClientDispatcher(WebEventListener listener) {
        this(Build.VERSION.SDK_INT, listener);
    }

    private ClientDispatcher(int version, WebEventListener listener) {
        // Only an exact match on KITKAT selects the KitKat strategy; lower and higher versions,
        // e.g. 18 or 21, both fall to the legacy one.
        switch (version) {
            case Build.VERSION_CODES.KITKAT:
                this.strategy = new KitKatDispatchStrategy();
                break;
            default:
                this.strategy = new LegacyDispatchStrategy();
                break;
        }
        // The listener is not checked for null; every forwarded call dereferences it.
        this.listener = listener;
    }

    public final boolean shouldOverrideUrl(WebView view, String url) {
        return strategy.shouldOverrideUrl(listener, view, url);
    }

    public final void pageStarted(WebView view, String url, Bitmap bitmap) {
        strategy.pageStarted(listener, view, url, bitmap);
    }

    public final void pageFinished(WebView view, String url) {
        strategy.pageFinished(listener, view, url);
    }

    public final void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        strategy.receivedError(listener, view, errorCode, description, failingUrl);
    }

    public final void progressChanged(WebView view, int newProgress) {
        strategy.progressChanged(listener, view, newProgress);
    }

    public final void titleReceived(WebView view, String title) {
        strategy.titleReceived(listener, view, title);
    }

    public final void scrollChanged(int l, int t) {
        strategy.scrollChanged(listener, l, t);
    }

    public final void overScrolled(int x, int y) {
        strategy.overScrolled(listener, x, y);
    }

}
