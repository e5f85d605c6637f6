/*
 * Keeps its own list of pages in step with the fragment manager: push hides the top and adds the
 * new page under its position's tag, pop removes the top and shows the one beneath. Each change is
 * committed allowing state loss and then run at once where the manager allows it. List index and
 * tag number must stay equal, since restore rebuilds the list by looking up tags 0, 1, 2 and so
 * on. The listener hears of each change after the commit. Keys go to the top page first, with back
 * popping as the fallback.
 */
package com.fenlatra.lite.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.ArrayList;

/**
 * A stack of pages shown one over another in a single container. Pushed fragments are tagged
 * "stack:<container>:<n>", so after the host is recreated the stack is rebuilt from the fragment
 * manager.
 */
public class FragmentStack {

    /**
     * Told when a page is pushed, popped or the stack reset. onPop and onTabSelected are one event
     * under two names (a page left; the argument is that page): implement either.
     */
    public interface FragmentStackListener {
        /** A page was pushed. */
        default void onPush() {
        }

        /** A page was popped; lastFragment is the page that left. */
        default void onPop(SuperFragment lastFragment) {
            // Because the default onPop forwards here, a listener that overrides only
            // onTabSelected still hears pops; overriding onPop replaces that forwarding.
            onTabSelected(lastFragment);
        }

        default void onTabSelected(SuperFragment lastFragment) {
        }

        /** The stack was emptied by reset(). */
        default void onTabReset() {
        }
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    /**
     * Bottom to top; the page at index i is tagged tagAt(i).
     */
    private final ArrayList<SuperFragment> fragments = new ArrayList<SuperFragment>();
    private FragmentStackListener listener;

    public FragmentStack(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        restore();
    }

    /**
     * e.g. container 42 and index 2 give "stack:42:2".
     */
    private String tagAt(int index) {
        return "stack:" + containerId + ":" + index;
    }

    private void restore() {
        if (fragmentManager == null) {
            return;
        }
        // Stops at the first tag that is missing or not a SuperFragment, so pages above a gap are
        // not restored.
        for (int i = 0; ; i++) {
            Fragment f = fragmentManager.findFragmentByTag(tagAt(i));
            if (!(f instanceof SuperFragment)) {
                break;
            }
            fragments.add((SuperFragment) f);
        }
    }

    public void setListener(FragmentStackListener listener) {
        this.listener = listener;
    }

    public void setStackListener(FragmentStackListener listener) {
        setListener(listener);
    }

    /** Shows the fragment over the current page. */
    public void push(Fragment fragment) {
        // Anything other than a SuperFragment, or any call without a fragment manager, is ignored
        // without notice.
        if (!(fragment instanceof SuperFragment) || fragmentManager == null) {
            return;
        }
        SuperFragment page = (SuperFragment) fragment;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragments.isEmpty()) {
            ft.hide(fragments.get(fragments.size() - 1));
        }
        // Tagged with the size before the page is appended, so its tag number equals its index.
        ft.add(containerId, page, tagAt(fragments.size()));
        // Allowing state loss lets a push happen after the host saved its state; such a change is
        // not recorded in that saved state.
        ft.commitAllowingStateLoss();
        fragments.add(page);
        // Runs the transaction now so the manager matches the list before the listener is called;
        // if the manager is busy it runs later.
        executePending();
        if (listener != null) {
            listener.onPush();
        }
    }

    /** Removes the top page and shows the one below. Returns the removed page, or null. */
    public SuperFragment pop() {
        if (fragments.isEmpty() || fragmentManager == null) {
            return null;
        }
        // Taken off the list before the transaction, so the list already reflects the pop even if
        // the commit runs later.
        SuperFragment top = fragments.remove(fragments.size() - 1);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(top);
        if (!fragments.isEmpty()) {
            ft.show(fragments.get(fragments.size() - 1));
        }
        ft.commitAllowingStateLoss();
        executePending();
        if (listener != null) {
            listener.onPop(top);
        }
        return top;
    }

    /** Pops the top page. Returns false when the stack was already empty. */
    public boolean goBack() {
        return pop() != null;
    }

    /** Pops every page. */
    public void popToRoot() {
        if (fragments.isEmpty() || fragmentManager == null) {
            return;
        }
        // Tracks the last page removed, the bottom one, which is the only page reported: the
        // listener gets a single onPop.
        SuperFragment last = null;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        while (!fragments.isEmpty()) {
            last = fragments.remove(fragments.size() - 1);
            ft.remove(last);
        }
        ft.commitAllowingStateLoss();
        executePending();
        if (listener != null) {
            listener.onPop(last);
        }
    }

    /** Drops every page without telling the listener of each pop. */
    public void reset() {
        // Unlike popToRoot, reset clears the list even without a fragment manager and always calls
        // onTabReset, even when the stack was already empty.
        if (fragmentManager != null && !fragments.isEmpty()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (SuperFragment f : fragments) {
                ft.remove(f);
            }
            ft.commitAllowingStateLoss();
            executePending();
        }
        fragments.clear();
        if (listener != null) {
            listener.onTabReset();
        }
    }

    /**
     * The top page gets the key first; an unhandled back key pops it. Returns true when the key
     * was used.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragments.isEmpty()) {
            return false;
        }
        SuperFragment top = fragments.get(fragments.size() - 1);
        // A page that handles the key, back included, stops the pop.
        if (top.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return goBack();
        }
        return false;
    }

    public boolean isEmpty() {
        return fragments.isEmpty();
    }

    public int size() {
        return fragments.size();
    }

    public int getCount() {
        return size();
    }

    public SuperFragment get(int index) {
        return fragments.get(index);
    }

    public SuperFragment getFragmentAt(int index) {
        return get(index);
    }

    /** The page on top, or null when empty. */
    public SuperFragment peek() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private void executePending() {
        try {
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Called while the manager is busy: the transaction runs on its next pass.
        }
    }
}
