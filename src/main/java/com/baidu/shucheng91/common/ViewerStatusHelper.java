/*
 * Holds one process-wide brightness state and a weak reference to the last window it touched; both
 * are static and guarded by the class lock. saveState records "follow the system" with the current
 * system level and remembers the top activity. applyState writes a state's brightness into a
 * window's attributes and makes that window the last one. restoreState applies getState to that
 * window again if it is still alive. saved is only ever given BRIGHTNESS_OVERRIDE_NONE, so
 * restoring always hands the window back to the system brightness.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.setting.power.SavePower;

import java.lang.ref.WeakReference;

/**
 * The screen state a reading screen takes over and gives back: the window brightness and the
 * system level seen when the screen took over. saveState records it, restoreState gives the last
 * reading window the system brightness back, applyState puts a state on a window.
 */
public final class ViewerStatusHelper {

    /** A window brightness (BRIGHTNESS_OVERRIDE_NONE follows the system) and the system level. */
    public static final class State {
        public final float windowBrightness;
        public final int systemLevel;

        State(float windowBrightness, int systemLevel) {
            this.windowBrightness = windowBrightness;
            this.systemLevel = systemLevel;
        }
    }

    /**
     * Null until saveState runs; until then getState builds a new follow-the-system state on every
     * call.
     */
    private static State saved;
    /**
     * Weak, so holding the last window does not keep a finished activity alive. get() returns null
     * once the activity is collected, and restoreState then does nothing.
     */
    private static WeakReference<Activity> lastWindow = new WeakReference<Activity>(null);

    private ViewerStatusHelper() {
    }

    /** The saved state, or "follow the system" when none was saved. */
    public static synchronized State getState() {
        // The system level here is read at call time, while a saved state keeps the level seen
        // when saveState ran.
        if (saved == null) {
            return new State(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                    SavePower.getSystemLevel(ApplicationInit.appContext));
        }
        return saved;
    }

    /** Puts the state's brightness on the activity's window. */
    public static synchronized void applyState(Activity activity, State state) {
        if (activity == null || state == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = state.windowBrightness;
        // The attributes must be set back on the window for the new brightness to take effect.
        window.setAttributes(lp);
        // Any activity given a state becomes the target of the next restoreState, not only a
        // reading screen.
        lastWindow = new WeakReference<Activity>(activity);
    }

    /** Records the system state before a reading screen applies its own brightness. */
    public static synchronized void saveState() {
        saved = new State(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                SavePower.getSystemLevel(ApplicationInit.appContext));
        Activity top = ActivityStack.getTopActivity();
        // With no top activity the previous lastWindow stays.
        if (top != null) {
            lastWindow = new WeakReference<Activity>(top);
        }
    }

    /** Gives the reading window back the saved (system) brightness. */
    public static synchronized void restoreState() {
        Activity activity = lastWindow.get();
        if (activity != null) {
            // getState is called while the class lock is held; the lock is re-entrant, so this
            // nested call does not block.
            applyState(activity, getState());
        }
    }
}
