/*
 * Base activity that gives screens main-thread running, a wrapper frame with a waiting overlay,
 * fragment stacks made on first use and keyed by container id, a bound download controller and a
 * back-key chain. Work from any thread reaches the UI through postAction, which either runs at
 * once or posts to mainHandler; runWhenReady holds work in pendingActions until the first
 * onResume. wrapView must run before showWaiting or hideWaiting do anything, because it creates
 * the overlay they drive. onDestroy unbinds the controller and drops every queued post and pending
 * action, so nothing queued here runs after the screen is gone.
 */
package com.fenlatra.lite.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlatra.lite.download.DownloadController;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.ui.TemplateFragment;
import com.fenlatra.lite.widget.loading.TextLoadingStrip;

import java.util.ArrayList;

/**
 * Base of every screen (support FragmentActivity). It gives subclasses a main-thread handler, a
 * content wrapper with a waiting overlay, per-container fragment stacks and the back/exit hooks.
 */
public class SuperActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread; onDestroy
     * clears everything posted to it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runnables posted by runWhenReady before the first onResume; run once the screen shows. */
    private final ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();

    /**
     * Set by the first onResume and never cleared in this class, so after that runWhenReady no
     * longer queues.
     */
    private boolean readyForActions;

    /**
     * One stack per container id, kept for the activity's life, so repeated lookups return the
     * same stack.
     */
    private final SparseArray<FragmentStack> fragmentStacks = new SparseArray<FragmentStack>();

    /**
     * Made, started and bound by the first startDownload, then unbound and cleared in onDestroy.
     */
    private DownloadController downloadController;

    /**
     * Created by each wrapView call and null until then, which turns the waiting methods into
     * no-ops.
     */
    private TextLoadingStrip waitingStrip;

    /**
     * The cancelable flag from the last showWaiting; onKeyDown hides the overlay on back only
     * while this is true.
     */
    private boolean waitingCancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the queue is drained, so a drained action that calls runWhenReady goes
        // straight to postAction instead of back into the list being emptied.
        readyForActions = true;
        ArrayList<Runnable> actions;
        // The list is copied and cleared under the lock and then run outside it, so queued actions
        // never run while the lock is held; they run here on the main thread in the order they
        // were queued.
        synchronized (pendingActions) {
            actions = new ArrayList<Runnable>(pendingActions);
            pendingActions.clear();
        }
        for (Runnable r : actions) {
            r.run();
        }
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null after unbinding means a later startDownload would build a new
        // controller.
        if (downloadController != null) {
            downloadController.unbind();
            downloadController = null;
        }
        // Drops posted actions, runDelayed work and any startDownload retry still waiting for the
        // service connection.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (pendingActions) {
            pendingActions.clear();
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- running on the UI thread

    /**
     * Runs the action on the main thread: at once when called there, otherwise posted. The names
     * postAction, postTask, runTask, runDeferred and postToUi all share this body.
     */
    public void postAction(Runnable action) {
        if (action == null) {
            return;
        }
        // On the main thread the action runs before this method returns, so the caller's next line
        // sees its effects; from other threads it goes to the end of the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    public void postTask(Runnable action) {
        postAction(action);
    }

    public void runTask(Runnable action) {
        postAction(action);
    }

    public void runDeferred(Runnable action) {
        postAction(action);
    }

    public void postToUi(Runnable action) {
        postAction(action);
    }

    /**
     * Runs the action on the main thread once the screen has been resumed at least once; earlier
     * calls wait for the first onResume.
     */
    public void runWhenReady(Runnable action) {
        if (action == null) {
            return;
        }
        if (!readyForActions) {
            synchronized (pendingActions) {
                pendingActions.add(action);
            }
            return;
        }
        postAction(action);
    }

    /** Runs the action on the main thread after delayMillis. */
    public void runDelayed(Runnable action, long delayMillis) {
        // Always posted, even on the main thread; a negative delay is clamped to 0, so -50 runs as
        // soon as the queue reaches it.
        if (action != null) {
            mainHandler.postDelayed(action, Math.max(0L, delayMillis));
        }
    }

    // ---------------------------------------------------------------- content and waiting overlay

    /**
     * Wraps the content in a frame that also holds the waiting overlay used by showWaiting. The
     * names wrapContentView, attachContent and wrapContent share this body.
     */
    public View wrapView(View content) {
        FrameLayout frame = new FrameLayout(this);
        if (content != null) {
            // A view can have only one parent, so content still held by another parent is detached
            // before it is added here.
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(content);
            }
            frame.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Added after the content so it draws above it; a new strip replaces any earlier one, so
        // the waiting methods act on the frame wrapped last.
        waitingStrip = new TextLoadingStrip(this);
        frame.addView(waitingStrip.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        waitingStrip.hide();
        return frame;
    }

    public View wrapContentView(View content) {
        return wrapView(content);
    }

    /** As wrapView, with the frame painted in the given colour resource. */
    public View wrapContentView(View content, int backgroundColorRes) {
        View frame = wrapView(content);
        // A resource id of 0 leaves the frame's background unset.
        if (backgroundColorRes != 0) {
            frame.setBackgroundColor(getResources().getColor(backgroundColorRes));
        }
        return frame;
    }

    /** Same as wrapContentView(View, int). */
    public View applyBackground(View content, int backgroundColorRes) {
        return wrapContentView(content, backgroundColorRes);
    }

    public View attachContent(View content) {
        return wrapView(content);
    }

    public View wrapContent(View content) {
        return wrapView(content);
    }

    /** Shows the waiting overlay with its default text; the back key does not hide it. */
    public void showWaiting(int textRes) {
        showWaiting(false, textRes);
    }

    /**
     * Shows the waiting overlay over the wrapped content. cancelable lets the back key hide it;
     * textRes is a string resource for its text, 0 for the default.
     */
    public void showWaiting(final boolean cancelable, final int textRes) {
        postAction(new Runnable() {
            @Override
            public void run() {
                if (waitingStrip == null) {
                    return;
                }
                // Stored on the main thread together with the show, so onKeyDown reads the flag
                // that matches the overlay now on screen.
                waitingCancelable = cancelable;
                // With 0 the strip keeps whatever text it already had, so text set by an earlier
                // call stays.
                if (textRes != 0) {
                    waitingStrip.setText(getString(textRes));
                }
                waitingStrip.show();
            }
        });
    }

    public void hideWaiting() {
        postAction(new Runnable() {
            @Override
            public void run() {
                if (waitingStrip != null) {
                    waitingStrip.hide();
                }
            }
        });
    }

    /**
     * Reads the overlay directly rather than through a post, so just after showWaiting from a
     * background thread it can still return false until the posted show has run.
     */
    public final boolean isWaiting() {
        return waitingStrip != null && waitingStrip.isShowing();
    }

    /** Shows the managed dialog with the given id from any thread. */
    public void showDialogById(final int id) {
        postAction(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog once finish has been called on this activity.
                if (!isFinishing()) {
                    showDialog(id);
                }
            }
        });
    }

    // ---------------------------------------------------------------- downloads

    /**
     * Hands the record to the download service (started and bound on first use). A record given
     * before the service has connected is sent once it has, for up to 10 seconds.
     */
    public void startDownload(final DownloadRecord record) {
        if (record == null) {
            return;
        }
        // Only the first call builds the controller; later records reuse it.
        if (downloadController == null) {
            downloadController = new DownloadController(this);
            downloadController.start();
            downloadController.bind();
        }
        // Captured in a final local so the retry loop keeps using this controller even after
        // onDestroy clears the field.
        final DownloadController controller = downloadController;
        // Posted even on the main thread, so the first check happens after the current message;
        // each miss re-posts the same runnable 200 ms later.
        mainHandler.post(new Runnable() {
            private int tries;

            @Override
            public void run() {
                if (controller.isConnected()) {
                    controller.sendRecord(record);
                } else if (++tries < 50) {
                    mainHandler.postDelayed(this, 200L);
                }
            }
        });
    }

    // ---------------------------------------------------------------- fragment stacks

    /** The fragment stack of the given container in this activity, made on first use. */
    public FragmentStack getFragmentStack(int containerId) {
        // The first call for a container builds a stack on the support fragment manager and caches
        // it for later calls.
        FragmentStack stack = fragmentStacks.get(containerId);
        if (stack == null) {
            stack = new FragmentStack(getSupportFragmentManager(), containerId);
            fragmentStacks.put(containerId, stack);
        }
        return stack;
    }

    /** Same as getFragmentStack. */
    public FragmentStack findFragment(int containerId) {
        return getFragmentStack(containerId);
    }

    /** Same as getFragmentStack. */
    public FragmentStack findContainer(int containerId) {
        return getFragmentStack(containerId);
    }

    /**
     * The template fragment now showing in the container: the top of its stack, else the fragment
     * added to it.
     */
    public TemplateFragment findTemplateFragment(int containerId) {
        // Reads the map without creating a stack, so asking about a container never makes one.
        FragmentStack stack = fragmentStacks.get(containerId);
        if (stack != null && stack.size() > 0) {
            // The last element counts as the top; if it is not a TemplateFragment, the fragment
            // manager is asked instead.
            Fragment top = stack.get(stack.size() - 1);
            if (top instanceof TemplateFragment) {
                return (TemplateFragment) top;
            }
        }
        // Covers containers filled without a stack and stacks whose top is another type; returns
        // null when the container holds no TemplateFragment.
        Fragment f = getSupportFragmentManager().findFragmentById(containerId);
        return f instanceof TemplateFragment ? (TemplateFragment) f : null;
    }

    // ---------------------------------------------------------------- back and exit

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled here, so key repeats from holding back fall
        // through to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Order matters: a cancelable overlay takes back first, then the screen's own hook,
            // then exit.
            if (waitingCancelable && isWaiting()) {
                hideWaiting();
                return true;
            }
            if (handleBackKey()) {
                return true;
            }
            // handleExit returns true by default after finish, so super.onKeyDown only sees back
            // when a subclass makes it return false.
            if (handleExit()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Back-key hook: return true when the screen handled back itself (for example went up a level). */
    protected boolean handleBackKey() {
        return false;
    }

    /** Leaves the screen. Returns true when it was closed. */
    public boolean handleExit() {
        // Every close method in this class ends here, so an override changes back-key exit and all
        // of those methods together.
        finish();
        return true;
    }

    /** Closes the screen the way the back key does when nothing else takes it. */
    public void exitPage() {
        handleExit();
    }

    /** Closes the screen from its own back control (handleExit). */
    public void finishActivity() {
        handleExit();
    }

    /** Closes a viewer screen from its own controls. */
    public void finishViewer() {
        handleExit();
    }

    /** Same as finishViewer: back to the page being read. */
    public void returnToReading() {
        finishViewer();
    }

    /** Same as exitPage. */
    public void navigateBack() {
        exitPage();
    }

    /** Same as exitPage. */
    public void onBackAction() {
        exitPage();
    }
}
