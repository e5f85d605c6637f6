/*
 * Picks a VersionCompat once, during class initialisation: SDK 12 or higher gets the modern one,
 * otherwise the legacy one. init() only reads the field, which forces that initialisation to run.
 */
package com.fenlatra.lite.webkit.compat;

import android.os.Build;

public final class CompatHolder {

    static VersionCompat compat;

    static {
        if (Build.VERSION.SDK_INT >= 12) {
            compat = new ModernVersionCompat();
        } else {
            compat = new LegacyVersionCompat();
        }
    }

    public static void init() {
        final VersionCompat instance = compat;
    }

    interface VersionCompat {

    }

    static final class ModernVersionCompat implements VersionCompat {

    }

    static final class LegacyVersionCompat implements VersionCompat {

    }

}
