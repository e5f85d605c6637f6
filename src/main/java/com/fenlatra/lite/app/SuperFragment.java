/*
 * Fragment base that runs delayed work only while the fragment is still added, wraps its view with
 * a waiting overlay, and resolves fragment stacks either over its own child fragments or through
 * its host. All delayed work goes through one main-looper handler, which onDestroy empties. A
 * stack lookup climbs to the parent SuperFragment and then to the SuperActivity whenever the
 * container is not inside this fragment's own view. The reload hooks chain onTabShown to onReload
 * to reload, while refresh only raises a flag that needsRefresh reports.
 */
package com.fenlatra.lite.app;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlatra.lite.widget.loading.TextLoadingStrip;

/**
 * Base of the app's pages (support Fragment): delayed runs that are dropped once the page is
 * gone, a content wrapper with a waiting overlay, fragment stacks for containers and the
 * key/reload hooks a page stack drives.
 */
public class SuperFragment extends Fragment {

    /**
     * A main-looper handler, so delayed work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stacks over this fragment's child fragment manager, one per container id.
     */
    private final SparseArray<FragmentStack> childStacks = new SparseArray<FragmentStack>();

    /**
     * Set only by refresh and never cleared in this class.
     */
    private boolean refreshRequested;

    private TextLoadingStrip waitingStrip;

    @Override
    public void onDestroy() {
        // Removes every pending delayed run, so none outlives the fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // ---------------------------------------------------------------- delayed runs

    /**
     * Runs the action on the main thread after delayMillis, only if the page is then still
     * attached. runDelayed is the same call.
     */
    public void postDelayed(final Runnable action, long delayMillis) {
        if (action == null) {
            return;
        }
        // Each action is wrapped so the attachment check happens when the delay ends; a negative
        // delay is clamped to 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Work for a fragment that was detached during the delay is skipped silently.
                if (isAdded()) {
                    action.run();
                }
            }
        }, Math.max(0L, delayMillis));
    }

    public void runDelayed(Runnable action, long delayMillis) {
        postDelayed(action, delayMillis);
    }

    // ---------------------------------------------------------------- content wrapper

    /** Wraps the page's view in a frame that also holds a waiting overlay. */
    public View wrapView(View content) {
        // Builds views from getActivity(), so call it while the fragment is attached, for example
        // from onCreateView.
        FrameLayout frame = new FrameLayout(getActivity());
        if (content != null) {
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(content);
            }
            frame.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Replaces any earlier strip, so showWaiting and hideWaiting act on the frame wrapped
        // last; it is added after the content so it draws over it.
        waitingStrip = new TextLoadingStrip(getActivity());
        frame.addView(waitingStrip.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waitingStrip.hide();
        return frame;
    }

    public View wrapContentView(View content) {
        return wrapView(content);
    }

    /** Shows the waiting overlay made by wrapView. */
    public void showWaiting() {
        // Unlike the activity's version this acts at once instead of posting, so call it on the
        // main thread; before wrapView it does nothing.
        if (waitingStrip != null) {
            waitingStrip.show();
        }
    }

    public void hideWaiting() {
        if (waitingStrip != null) {
            waitingStrip.hide();
        }
    }

    // ---------------------------------------------------------------- fragment stacks

    /**
     * The fragment stack of a container. A container inside this page's own view gets a stack of
     * child fragments; any other id is looked up in the host (parent page or activity).
     */
    public FragmentStack getFragmentStack(int containerId) {
        View root = getView();
        // getView() is null until onCreateView has returned, so every id is resolved through the
        // host before then.
        if (root == null || root.findViewById(containerId) == null) {
            // A parent fragment that is not a SuperFragment is skipped in favour of the activity.
            Fragment parent = getParentFragment();
            if (parent instanceof SuperFragment) {
                return ((SuperFragment) parent).getFragmentStack(containerId);
            }
            FragmentActivity activity = getActivity();
            if (activity instanceof SuperActivity) {
                return ((SuperActivity) activity).getFragmentStack(containerId);
            }
        }
        // Reached for ids inside this view, or when neither the parent nor the activity is a Super
        // type; in that last case the stack uses the child fragment manager even though the
        // container is not in this view.
        FragmentStack stack = childStacks.get(containerId);
        if (stack == null) {
            stack = new FragmentStack(getChildFragmentManager(), containerId);
            childStacks.put(containerId, stack);
        }
        return stack;
    }

    // ---------------------------------------------------------------- hooks

    /** Key hook; the page stack asks the top page first. Return true when the key was used. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** Reloads the page's content. Pages with content to reload override it. */
    public void reload() {
    }

    /** Same as reload; pages override either. */
    public void onReload() {
        reload();
    }

    /** The page became visible again in its tab; reloads it by default. */
    public void onTabShown() {
        // Goes through onReload, so a page that overrides either onReload or reload gets its
        // reload when its tab shows.
        onReload();
    }

    /**
     * Asks that the page below this one be reloaded when this page leaves the stack (for example
     * after the user changed data here).
     */
    public void refresh() {
        refreshRequested = true;
    }

    /** Whether refresh() was asked for; isRefreshable is the same question. */
    public boolean needsRefresh() {
        return refreshRequested;
    }

    public boolean isRefreshable() {
        return needsRefresh();
    }
}
