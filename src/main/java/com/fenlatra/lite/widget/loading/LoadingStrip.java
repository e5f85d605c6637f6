package com.fenlatra.lite.widget.loading;

import android.view.View;

/**
 * A state strip laid over a list or page: a wait indicator, a retry prompt or an empty message.
 */
public interface LoadingStrip {

    /**
     * Told when the user acts on the strip (taps retry); the strip hides first. onRetry and
     * onStripHidden are one event under two names: implement either.
     */
    interface LoadingStripListener {
        default void onRetry() {
            onStripHidden();
        }

        default void onStripHidden() {
        }
    }

    View getView();

    void show();

    void hide();

    boolean isShowing();

    void setListener(LoadingStripListener listener);

    void setOnRetryListener(LoadingStripListener listener);
}
