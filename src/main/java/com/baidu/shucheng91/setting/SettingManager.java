/*
 * Records that one shelf tip has been shown by storing a boolean under a fixed key in the shared
 * AppSettings store.
 */
package com.baidu.shucheng91.setting;

/** One-time tips of the shelf, kept in the AppSettings store. */
public final class SettingManager {

    static final String KEY_TALLOW_TIP = "tallow_tip_shown";

    private SettingManager() {
    }

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }

    /** Whether the "add to tallow area" tip was shown already. */
    public static boolean isTallowTipShown() {
        // Defaults to false, so the tip counts as unshown until setTallowTipShown has written
        // true.
        return AppSettings.getInstance().getBoolean(KEY_TALLOW_TIP, false);
    }

    public static void setTallowTipShown() {
        AppSettings.getInstance().putBoolean(KEY_TALLOW_TIP, true);
    }
}
