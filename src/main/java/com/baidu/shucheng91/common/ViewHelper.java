/*
 * Moves a set of views down by the status bar height while the bar shows in full screen, and
 * reports orientation changes it notices during layout passes. The constructor registers a global
 * layout listener on the decor view that compares the configuration orientation with the last one
 * seen. setViews and setCallback can be called at any time afterwards. onMenuShown and
 * onMenuHidden reach setStatusBarShown only in full screen. setStatusBarShown changes the window
 * flag and the view translation together, and barShown makes repeated calls do nothing.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Keeps a reader's floating views clear of the status bar. In full screen the status bar shows
 * only while the reader's menu is open; the given views are moved down by its height meanwhile.
 * It also tells its callback when the screen orientation changed.
 */
public class ViewHelper {

    /** Told after the screen turned (android.content.res.Configuration.ORIENTATION_*). */
    public interface Callback {
        void onOrientationChanged(int orientation);
    }

    protected final Activity activity;
    /**
     * Starts empty so the translation loop in setStatusBarShown works before setViews is ever
     * called.
     */
    private View[] views = new View[0];
    private Callback callback;
    /**
     * Seeded in the constructor, so the first layout pass does not report the orientation the
     * screen started in.
     */
    private int lastOrientation;
    /**
     * Tracks whether this helper last cleared FLAG_FULLSCREEN. It starts false, so the bar is
     * taken to be hidden.
     */
    private boolean barShown;

    protected ViewHelper(Activity activity) {
        this.activity = activity;
        this.lastOrientation = activity.getResources().getConfiguration().orientation;
        View decor = activity.getWindow().getDecorView();
        // The listener fires on every global layout pass of the window. Only a change from
        // lastOrientation reaches the callback, so portrait followed by landscape gives one call
        // even when several layouts follow.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int now = ViewHelper.this.activity.getResources().getConfiguration().orientation;
                if (now != lastOrientation) {
                    // Updated before the callback runs, so a layout the callback triggers does not
                    // report the same change twice.
                    lastOrientation = now;
                    if (callback != null) {
                        callback.onOrientationChanged(now);
                    }
                }
            }
        });
    }

    public static ViewHelper create(Activity activity) {
        return new ViewHelper(activity);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The views kept below the status bar while it shows. */
    public void setViews(View[] views) {
        // Null is stored as an empty array. The array is kept as given, and views already moved
        // are not reset when it is replaced.
        this.views = views != null ? views : new View[0];
    }

    /** The menu opened: in full screen the status bar comes out and the views move down. */
    public void onMenuShown(boolean fullScreen) {
        if (fullScreen) {
            setStatusBarShown(true);
        }
    }

    /** The menu closed: in full screen the status bar goes away again. */
    public void onMenuHidden(boolean fullScreen) {
        if (fullScreen) {
            setStatusBarShown(false);
        }
    }

    protected void setStatusBarShown(boolean shown) {
        // The early return keeps repeated show or hide calls from touching the window again.
        if (shown == barShown) {
            return;
        }
        barShown = shown;
        if (shown) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Hiding uses 0, which puts the views back where layout placed them. With a 75px bar, each
        // view moves 75px down while the bar shows.
        int offset = shown ? NavigationBarUtils.getStatusBarHeight(activity) : 0;
        for (View v : views) {
            // Null entries in the array are skipped.
            if (v != null) {
                v.setTranslationY(offset);
            }
        }
    }

    protected final boolean isStatusBarShown() {
        return barShown;
    }
}
