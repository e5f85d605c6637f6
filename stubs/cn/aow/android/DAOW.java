/*
 * Stand-in for the Domob ("duomeng") offer wall SDK entry class, a vendor ad SDK that no registry
 * serves. There are no offers here: show() tells the user so and closes the wall at once (the close
 * listener runs); points are never earned, so checkPoints answers (0, 0) and consumePoints answers
 * code 2 "points not enough" with nothing consumed. Results arrive on the main thread.
 */
package cn.aow.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DAOW {
	/** The consumePoints result code for points not enough. */
	public static final int CONSUME_NOT_ENOUGH = 2;

	private static DAOW instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private DCloseListener closeListener;

	private DAOW() {
	}

	public static synchronized DAOW getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new DAOW();
		}
		return instance;
	}

	/** No offers or points are kept for a user here. */
	public void setUserId(String userId) {
	}

	public void setCloseListener(DCloseListener listener) {
		closeListener = listener;
	}

	public void show(final Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity != null && !activity.isFinishing()) {
					Toast.makeText(activity, "No offers available", Toast.LENGTH_SHORT).show();
				}
				DCloseListener l = closeListener;
				if (l != null) {
					l.onClose();
				}
			}
		});
	}

	/** Answers (points before, points after): nothing was earned. */
	public void checkPoints(final DListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(Integer.valueOf(0), Integer.valueOf(0));
			}
		});
	}

	/** Answers (code, consumed, remaining): there are no points to consume. */
	public void consumePoints(final int points, final DListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(Integer.valueOf(CONSUME_NOT_ENOUGH), Integer.valueOf(0), Integer.valueOf(0));
			}
		});
	}
}
