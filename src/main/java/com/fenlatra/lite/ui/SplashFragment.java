/*
 * Shows a full-screen, non-cancelable splash dialog whose init tip is visible only outside the
 * lite version. A CountDownTimer, started once in onActivityCreated, works with an AtomicBoolean.
 * On finish, it dismisses the dialog if the flag is already set; otherwise it only sets the flag.
 * Calling markCountdownDone before the finish therefore makes the finish dismiss. onDestroyView
 * cancels and drops the timer.
 */
package com.fenlatra.lite.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.shucheng91.BaseDialogFragment;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.LiteVersion;

import java.util.concurrent.atomic.AtomicBoolean;

public class SplashFragment extends BaseDialogFragment {
    private Countdown timer;
    private AtomicBoolean countdownDone = new AtomicBoolean(false);
    private View initTip;

    final class Countdown extends CountDownTimer {
        public Countdown() {
            // With zero milliseconds in the future, the timer has no time to run, so onFinish
            // follows start without any tick.
            super(0, 1000);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
        }

        @Override
        public final void onFinish() {
            // Dismissal needs two signals, the flag and this finish. Whichever comes second closes
            // the dialog, and dismissAllowingStateLoss lets it close even after state has been
            // saved.
            if (SplashFragment.this.isCountdownDone()) {
                SplashFragment.this.dismissAllowingStateLoss();
            } else {
                SplashFragment.this.markCountdownDone();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lite_layout_fm_splash, container, false);
        initTip = view.findViewById(R.id.init_tip);
        return view;
    }

    public final boolean isCountdownDone() {
        return this.countdownDone.get();
    }

    public final void markCountdownDone() {
        this.countdownDone.set(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Back presses cannot dismiss the splash, so only the countdown logic closes it.
        setCancelable(false);
        if (initTip != null) {
            if (!LiteVersion.isLiteVersion(getActivity())) {
                initTip.setVisibility(View.VISIBLE);
            } else {
                initTip.setVisibility(View.GONE);
            }
        }
        // The null check stops a repeated onActivityCreated from starting a second timer.
        // onDestroyView clears the field, so a recreated view gets a fresh timer.
        if (this.timer == null) {
            this.timer = new Countdown();
            this.timer.start();
        }
    }

    @Override
    protected final void disableOutsideTouch() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected final void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(80);
            window.setLayout(-1, -1);
        }
    }

    public void onDestroyView() {
        if (this.timer != null) {
            // Cancelling before the view is torn down keeps a pending finish from touching a
            // fragment whose view is gone. Nulling the field allows a restart.
            this.timer.cancel();
            this.timer = null;
        }
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
