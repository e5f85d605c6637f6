/*
 * Singleton that tracks a power-save brightness level and a low-power flag, and writes brightness
 * into an activity window's screenBrightness. The static applyLevel also records the activity in a
 * weak reference. enterLowPower, exitLowPower and the delayed timer task use that reference to
 * re-apply the level later without keeping a closed activity alive. While lowPower is set, every
 * path applies the smaller of level and LOW_POWER_LEVEL, and exitLowPower restores the level saved
 * on entry.
 */
package com.baidu.shucheng91.setting.power;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.setting.ModeSet;

import java.lang.ref.WeakReference;

/**
 * Screen brightness of the reading screens. Levels are 1..255 like the system's and are applied
 * to the screen's own window, so the system setting itself is never changed and leaving the
 * screen gives the system brightness back.
 * <p>
 * In the low-battery power mode (AppSettings power mode LOW_BATTERY) a reading screen starts at
 * the dim default level; when the battery falls below 20% enterLowPower dims it further, and the
 * power-save timer (restarted on each ModeSetService ping) keeps the dimmed level applied.
 */
public final class SavePower {

    /** The power mode value of the low-battery mode. */
    public static final int LOW_BATTERY = AppSettings.POWER_LOW_BATTERY;

    /** Message the ModeSetService ping posts to the screen's handler. */
    public static final int MSG_POWER_SAVE = 0x5050;

    /** Brightness used by the low-battery mode. */
    public static final int DEFAULT_LOW_LEVEL = 60;

    /** Brightness once the battery is below 20%. */
    public static final int LOW_POWER_LEVEL = 20;

    /** Delay before the timer re-applies the power-save level. */
    static final long TIMER_DELAY = 30000L;

    private static SavePower instance;

    /** Snapshot of the system screen state taken when a reading screen takes over. */
    private static ModeSet modeSet;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak so that a closed reading screen can be collected; get() then returns null and the level
     * is simply not applied.
     */
    private WeakReference<Activity> current = new WeakReference<Activity>(null);
    private int level = DEFAULT_LOW_LEVEL;
    /**
     * -1 means nothing is saved. It is set only on the first enterLowPower, so repeated calls keep
     * the level from before dimming.
     */
    private int levelBeforeLowPower = -1;
    private boolean lowPower;

    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = current.get();
            // Skips a screen that is finishing, since its window is about to go away.
            if (activity != null && !activity.isFinishing()) {
                // Example: level 60 in low power gives min(60, 20) = 20, while a level of 10 stays
                // 10.
                applyLevel(activity, lowPower ? Math.min(level, LOW_POWER_LEVEL) : level);
            }
        }
    };

    private SavePower() {
    }

    /**
     * Lazy creation under the class lock, so callers on different threads share one instance.
     */
    public static synchronized SavePower getInstance() {
        if (instance == null) {
            instance = new SavePower();
        }
        return instance;
    }

    // ---------------------------------------------------------------- system snapshot

    /** The snapshot of the system screen state, made on first use. */
    public static synchronized ModeSet getModeSet() {
        if (modeSet == null) {
            modeSet = new ModeSet();
        }
        return modeSet;
    }

    /** Puts back a snapshot saved with the screen's state; null keeps the current one. */
    public static synchronized void restoreModeSet(ModeSet saved) {
        // A null snapshot is ignored, so the snapshot made earlier stays in place.
        if (saved != null) {
            modeSet = saved;
        }
    }

    /** The system brightness, 0..255. */
    public static int getSystemLevel(Context context) {
        // Reads the system brightness; any failure, such as a missing setting, returns
        // AppSettings.DEFAULT_LIGHT_LEVEL instead.
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return AppSettings.DEFAULT_LIGHT_LEVEL;
        }
    }

    // ---------------------------------------------------------------- applying levels

    /** Sets the screen's window to the level (1..255). */
    public static void applyLevel(Activity activity, int value) {
        if (activity == null) {
            return;
        }
        // Clamped to 1..255, then scaled to the window's 0..1 range: 60 becomes 60/255 ≈ 0.235,
        // and 0 or a negative value becomes 1/255, so 0 is never written.
        int clamped = Math.max(1, Math.min(255, value));
        setWindowBrightness(activity, clamped / 255f);
        // Remembers this screen as the one that later timer runs and low-power changes act on.
        getInstance().current = new WeakReference<Activity>(activity);
    }

    /** Applies the low-battery mode's level (see resetLevel). */
    public static void applyDefaultLevel(Activity activity) {
        SavePower power = getInstance();
        applyLevel(activity, power.lowPower ? Math.min(power.level, LOW_POWER_LEVEL) : power.level);
    }

    /** Gives the window back the system brightness. */
    public static void restoreScreen(Activity activity) {
        if (activity != null) {
            // BRIGHTNESS_OVERRIDE_NONE drops the window override, so the system brightness shows
            // again.
            setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    }

    private static void setWindowBrightness(Activity activity, float value) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // The changed params only take effect once they are passed back through setAttributes.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value;
        window.setAttributes(lp);
    }

    // ---------------------------------------------------------------- instance state

    /** Sets the power-save level and applies it to the screen. */
    public void setLevel(Activity activity, int value) {
        // Stored clamped, so 300 is kept as 255; in low power, though, at most 20 is shown.
        level = Math.max(1, Math.min(255, value));
        applyLevel(activity, lowPower ? Math.min(level, LOW_POWER_LEVEL) : level);
    }

    public int getLevel() {
        return level;
    }

    /** Back to the low-battery mode's default level. */
    public void resetLevel() {
        // Only resets the stored value; nothing changes on screen until a later apply or timer
        // run.
        level = DEFAULT_LOW_LEVEL;
    }

    /** Battery below 20%: dims the screen to LOW_POWER_LEVEL. */
    public void enterLowPower() {
        // Saving only on the first entry keeps a repeated battery-low signal from overwriting the
        // saved level with an already dimmed one.
        if (!lowPower) {
            lowPower = true;
            levelBeforeLowPower = level;
        }
        Activity activity = current.get();
        if (activity != null) {
            applyLevel(activity, Math.min(level, LOW_POWER_LEVEL));
        }
    }

    /** Battery back at 20% or more: puts back the level used before. */
    public void exitLowPower() {
        if (!lowPower) {
            return;
        }
        lowPower = false;
        // Only a level saved on entry is restored; the check skips the -1 marker.
        if (levelBeforeLowPower > 0) {
            level = levelBeforeLowPower;
        }
        levelBeforeLowPower = -1;
        Activity activity = current.get();
        if (activity != null) {
            applyLevel(activity, level);
        }
    }

    /** Re-applies the power-save level to the screen after TIMER_DELAY. */
    public void startTimer(Activity activity) {
        if (activity != null) {
            current = new WeakReference<Activity>(activity);
        }
        // Posts one delayed run of the task; cancelTimer removes every pending run of it.
        handler.postDelayed(timerTask, TIMER_DELAY);
    }

    public void cancelTimer() {
        handler.removeCallbacks(timerTask);
    }
}
