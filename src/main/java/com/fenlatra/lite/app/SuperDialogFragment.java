/*
 * Dialog-fragment base that runs a behaviour hook and then a window-layout hook at every start,
 * and reports each dismissal to an optional listener. The layout hook's default places the window
 * by optional DialogParams, which must be set before the dialog starts for that placement to use
 * them.
 */
package com.fenlatra.lite.app;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialog pages (support DialogFragment). Once the dialog shows, it calls two
 * hooks: the dialog-behaviour hook (disableOutsideTouch, also reachable as setDialogDefaults) and
 * the window-layout hook (configureWindow, also reachable as applyWindowLayout and
 * setDialogLayout). Subclasses override whichever name they use.
 */
public class SuperDialogFragment extends DialogFragment {

    /** Window margins in pixels. */
    public static class Margins {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;

        public Margins() {
        }

        public Margins(int left, int top, int right, int bottom) {
            setMargins(left, top, right, bottom);
        }

        public void setMargins(int left, int top, int right, int bottom) {
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
        }
    }

    /** Placement of the dialog window: gravity plus margins from the screen edges. */
    public static class DialogParams extends Margins {
        /**
         * The default when setGravity is never called: the window sits at the top right, offset by
         * topMargin and rightMargin.
         */
        public int gravity = Gravity.TOP | Gravity.RIGHT;

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }
    }

    /** Told when the dialog page is dismissed. */
    public interface DialogListener {
        void onDialogDismissed();
    }

    private DialogListener dialogListener;

    public void setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called after the framework's own dismiss handling, once per dismissal; with no listener
        // set the dismissal goes unreported.
        if (dialogListener != null) {
            dialogListener.onDialogDismissed();
        }
    }

    /**
     * Null by default, in which case setDialogLayout leaves the window where the framework put it.
     */
    private DialogParams dialogParams;

    public void setDialogParams(DialogParams params) {
        this.dialogParams = params;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which for a DialogFragment shows the dialog, so the window
        // exists when the hooks touch it; both hooks run again at every start.
        disableOutsideTouch();
        configureWindow();
    }

    /** Dialog-behaviour hook. */
    protected void disableOutsideTouch() {
        setDialogDefaults();
    }

    /** Same hook as disableOutsideTouch. */
    protected void setDialogDefaults() {
    }

    /** Window-layout hook. */
    protected void configureWindow() {
        applyWindowLayout();
    }

    /** Same hook as configureWindow. */
    protected void applyWindowLayout() {
        setDialogLayout();
    }

    /**
     * Same hook as configureWindow. By default it places a wrap-content window by the dialog
     * params, when some were set.
     */
    protected void setDialogLayout() {
        Dialog dialog = getDialog();
        if (dialog == null || dialogParams == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        int gravity = dialogParams.gravity;
        window.setGravity(gravity);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With a gravity set, window x and y are offsets from the named edge, so each takes that
        // edge's margin: TOP|RIGHT with margins 10, 20, 30, 40 (left, top, right, bottom) gives x
        // 30 and y 20. Any horizontal gravity other than LEFT, centre included, takes rightMargin,
        // and any vertical one other than TOP takes bottomMargin.
        lp.x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                ? dialogParams.leftMargin : dialogParams.rightMargin;
        lp.y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
                ? dialogParams.topMargin : dialogParams.bottomMargin;
        window.setAttributes(lp);
    }
}
