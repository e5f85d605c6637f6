/*
 * Stores the AutoAddBdl flag in the private bare_setup preferences, and commit writes it
 * synchronously before returning.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

public final class BdlSettings {
    public static void setAutoAddBdl(boolean auto) {
        SharedPreferences.Editor editor = ApplicationInit.appContext.getSharedPreferences("bare_setup", 0).edit();
        editor.putBoolean("AutoAddBdl", auto);
        editor.commit();
    }
}
