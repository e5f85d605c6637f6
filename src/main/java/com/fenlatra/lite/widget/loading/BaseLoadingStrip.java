package com.fenlatra.lite.widget.loading;

import android.content.Context;
import android.view.View;

/**
 * Common part of the strips: the root view, showing and hiding it, and the listener told on a
 * retry tap.
 */
abstract class BaseLoadingStrip implements LoadingStrip {

    protected final Context context;
    private LoadingStripListener listener;
    private boolean showEnabled = true;

    BaseLoadingStrip(Context context) {
        this.context = context;
    }

    /** The strip's root view; made once by the subclass. */
    @Override
    public abstract View getView();

    @Override
    public void show() {
        if (showEnabled) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        getView().setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return getView().getVisibility() == View.VISIBLE;
    }

    @Override
    public void setListener(LoadingStripListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnRetryListener(LoadingStripListener listener) {
        setListener(listener);
    }

    /** When false, show() leaves the strip hidden. */
    public void setShowEnabled(boolean enabled) {
        showEnabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    /** Hides the strip and tells the listener the user asked to retry. */
    protected final void retry() {
        hide();
        if (listener != null) {
            listener.onRetry();
        }
    }
}
