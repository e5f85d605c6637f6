/*
 * Reads system bar sizes in two ways. One looks up the platform's own dimension resources by name
 * in the "android" package. The other, for the navigation bar with an activity at hand, compares
 * the display's full and usable sizes. Every lookup falls back to 0 when the resource name is not
 * defined on the device.
 */
package com.baidu.shucheng91.common;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import com.baidu.shucheng91.ApplicationInit;

/** Heights of the system bars around the app's content. */
public final class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    private static int dimen(Resources res, String name) {
        // getIdentifier returns 0 for an unknown name, and the check below turns that into a
        // height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return dimen(activity.getResources(), "status_bar_height");
    }

    /** Height of the on-screen navigation bar, 0 when the device has none showing. */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            // A null activity falls back to the declared size, which does not tell whether the bar
            // is actually showing.
            return getNavigationBarHeight();
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // The larger difference is taken because the bar may sit at the bottom or at the side.
        // Example: a real height of 2340 and a usable height of 2210 give 130.
        int diff = Math.max(real.heightPixels - usable.heightPixels, real.widthPixels - usable.widthPixels);
        // A usable size larger than the real one would give a negative value, and this clamps it
        // to 0.
        return diff > 0 ? diff : 0;
    }

    /** The navigation bar height the system declares, for callers without an activity. */
    public static int getNavigationBarHeight() {
        Resources res = ApplicationInit.appContext.getResources();
        int show = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Only a flag that is found and set to false gives 0. When the flag is not defined, the
        // declared height is returned.
        if (show > 0 && !res.getBoolean(show)) {
            return 0;
        }
        return dimen(res, "navigation_bar_height");
    }

    /** Height of Meizu's "smart bar"; other devices have none. */
    public static int getSmartBarHeight(Activity activity) {
        // Looked up by resource name like the others, so it is 0 where the name is not defined.
        return dimen(activity.getResources(), "mz_action_button_min_height");
    }
}
