/*
 * Another alias that returns the shared AppSettings instance; it keeps no state and adds no
 * behaviour.
 */
package com.baidu.shucheng91.setting;

/** The reader settings under the name the readers use: they are the AppSettings. */
public final class ReadSettings {

    private ReadSettings() {
    }

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }
}
