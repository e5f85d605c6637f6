/*
 * Holds the settings and shared state that each speech engine subclass reads: speed, voice index,
 * the TextPager whose text is spoken, a SynthesizerPlayerListener for playback events, and a state
 * code that start, pause, resume and stop overwrite. Subclasses report to an optional Callback
 * through the notify methods, each a no-op when no callback is set. They post work to the main
 * thread through postTask. A pager must be set before start, because the subclasses read
 * pager.text there.
 */
package com.melritix.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.speech.SynthesizerPlayerListener;

public abstract class BaseSpeaker {
	private final Handler handler;
	private final Context context;
	private int speed;
	private int voiceIndex;
	private Callback callback;
	protected TextPager pager;
	/**
	 * 3 is the value before any start and the one resetState restores; the subclasses write 1 on
	 * start and resume, 2 on pause and 0 on stop.
	 */
	protected int state = 3;
	protected Token token;
	protected boolean released = false;
	protected SynthesizerPlayerListener listener;

	public BaseSpeaker(Context context) {
		this.context = context;
		// Bound to the main looper, so tasks given to postTask run on the main thread whichever
		// thread posts them.
		handler = new Handler(Looper.getMainLooper());
	}

	public final Context getContext() {
		return context;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getSpeed() {
		return speed;
	}

	public final void setVoiceIndex(int voiceIndex) {
		this.voiceIndex = voiceIndex;
	}

	public final int getVoiceIndex() {
		return voiceIndex;
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	public final int getState() {
		return state;
	}

	public final void resetState() {
		state = 3;
	}

	public final void setPager(TextPager pager) {
		this.pager = pager;
	}

	public final TextPager getPager() {
		return pager;
	}

	public final void setListener(SynthesizerPlayerListener synthesizerPlayerListener) {
		listener = synthesizerPlayerListener;
	}

	protected final void notifyProgress(int progress) {
		if (callback != null)
			callback.onProgress(progress);
	}

	protected final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (context != null)
			context.registerReceiver(receiver, filter);
	}

	protected final void unregisterReceiver(BroadcastReceiver receiver) {
		if (context != null)
			context.unregisterReceiver(receiver);
	}

	protected final void postTask(Runnable r) {
		if (handler != null)
			handler.post(r);
	}

	protected final boolean isInstalled(String uri) {
		boolean installed = false;
		// A NameNotFoundException means the package is absent; it is caught, so the method returns
		// false instead of throwing.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
			if (packageInfo != null)
				installed = true;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		return installed;
	}

	protected final void notifyStart() {
		if (callback != null)
			callback.onStart();
	}

	protected final void notifyStop() {
		if (callback != null)
			callback.onStop();
	}

	public abstract void destroy();

	public abstract boolean isAvailable();

	public abstract void start();

	public abstract void pause();

	public abstract void resume();

	public abstract void stop();

	public static interface Callback {
		public abstract void onProgress(int progress);

		public abstract void onStart();
		
		public abstract void onStop();
	}

	public static interface Token {
	}
}
