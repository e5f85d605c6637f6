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
	/** consumePoints result codes: 1 consumed, 2 points not enough, 3 order repeated. */
	public static final int CONSUME_SUCCESS = 1;
	public static final int CONSUME_NOT_ENOUGH = 2;
	public static final int CONSUME_ORDER_REPEAT = 3;

	private static DAOW instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String userId;
	private DCloseListener closeListener;

	private DAOW(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DAOW getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new DAOW(context);
		}
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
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
