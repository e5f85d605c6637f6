/*
 * Hands out the shared AppSettings instance under another class name and holds no state of its
 * own.
 */
package com.baidu.shucheng91.setting;

/** The reader settings under the name the bookmark button uses: they are the AppSettings. */
public final class ReadSetting {

    private ReadSetting() {
    }

    public static AppSettings getInstance() {
        return AppSettings.getInstance();
    }
}
