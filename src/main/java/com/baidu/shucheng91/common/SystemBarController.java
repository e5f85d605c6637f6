/*
 * Adds a visibility listener on top of ViewHelper's status bar handling. show and hide forward to
 * ViewHelper's menu callbacks. The overridden setStatusBarShown compares the old and new state, so
 * the listener hears only of real changes.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;

/**
 * The status bar handling of the picture readers (see ViewHelper), with a listener told each
 * time the bar comes out or goes away.
 */
public final class SystemBarController extends ViewHelper {

    /** Told when the status bar was shown or hidden. */
    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    private Listener listener;

    private SystemBarController(Activity activity) {
        super(activity);
    }

    /**
     * Builds a new controller on each call, and nothing is kept per activity.
     */
    public static SystemBarController attach(Activity activity) {
        return new SystemBarController(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The controls opened (same as onMenuShown). */
    public void show(boolean fullScreen) {
        onMenuShown(fullScreen);
    }

    /** The controls closed (same as onMenuHidden). */
    public void hide(boolean fullScreen) {
        onMenuHidden(fullScreen);
    }

    @Override
    protected void setStatusBarShown(boolean shown) {
        // Read before the super call so it holds the previous state, which keeps repeated calls
        // with the same value silent.
        boolean changed = shown != isStatusBarShown();
        super.setStatusBarShown(shown);
        // The listener may be null, and it is called only after the state has been set.
        if (changed && listener != null) {
            listener.onVisibilityChanged(shown);
        }
    }
}
