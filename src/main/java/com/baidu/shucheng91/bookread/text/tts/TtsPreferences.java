/*
 * Static accessors for TTS settings kept in the private "Tts" shared-preferences file. Play mode
 * and player index default to 0 and can be written here; play speed defaults to 50 and is only
 * read.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

public final class TtsPreferences {
    public static int getPlayMode() {
        return ApplicationInit.appContext.getSharedPreferences("Tts", 0).getInt("bookPlayMode", 0);
    }

    public static void setPlayMode(int i) {
        SharedPreferences.Editor edit = ApplicationInit.appContext.getSharedPreferences("Tts", 0).edit();
        edit.putInt("bookPlayMode", i);
        // commit saves before returning, rather than in the background as apply would.
        edit.commit();
    }

    public static int getPlayerIndex() {
        return ApplicationInit.appContext.getSharedPreferences("Tts", 0).getInt("bookPlayerIndex", 0);
    }

    public static void setPlayerIndex(int i) {
        SharedPreferences.Editor edit = ApplicationInit.appContext.getSharedPreferences("Tts", 0).edit();
        edit.putInt("bookPlayerIndex", i);
        edit.commit();
    }

    public static int getPlaySpeed() {
        return ApplicationInit.appContext.getSharedPreferences("Tts", 0).getInt("bookPlaySpeed", 50);
    }
}
