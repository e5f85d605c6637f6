/*
 * Adds a fragment to a fragment manager under a tag, with no view container, after taking out any
 * fragment already held under that tag, all in one transaction.
 */
package com.fenlatra.lite.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Adds a fragment (typically a dialog page) to a fragment manager under a tag, replacing any
 * fragment already there under that tag. show and showFragment are the same call.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Does nothing when the manager or the fragment is null. The removal and the add share one
     * transaction, so the tag never holds both fragments, and committing while allowing state loss
     * lets this run even after the host has saved its state.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, String tag) {
        if (fm == null || fragment == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            ft.remove(old);
        }
        ft.add(fragment, tag);
        ft.commitAllowingStateLoss();
    }

    public static void show(FragmentManager fm, Fragment fragment, String tag) {
        addFragment(fm, fragment, tag);
    }

    public static void showFragment(FragmentManager fm, Fragment fragment, String tag) {
        addFragment(fm, fragment, tag);
    }
}
