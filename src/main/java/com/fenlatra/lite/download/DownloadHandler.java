/*
 * Moves download events from worker threads onto the main thread. postCallback packs a key, byte
 * counts and a listener into a CallbackMessage and queues it under a what code. handleMessage maps
 * codes 1000 to 1005 to the listener's started, progress, paused, completed, failed and waiting
 * methods, and cancelAll drops any of these still queued.
 */
package com.fenlatra.lite.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DownloadHandler extends Handler {
	
	/**
	 * Holds everything one callback needs; some listener methods use only the key, or the key and
	 * the downloaded count.
	 */
	final static class CallbackMessage {
		public String key;
		public long downloaded;
		public long total;
		public DownloadThread.DownloadListener listener;
		
		public CallbackMessage(String key, long downloaded, long total, DownloadThread.DownloadListener listener) {
			this.key = key;
			this.downloaded = downloaded;
			this.total = total;
			this.listener = listener;
		}
	}
	
	public DownloadHandler() {
		// Bound to the main looper, so listener methods run on the main thread whichever thread
		// posted them.
		super(Looper.getMainLooper());
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000: {
			// Messages without a CallbackMessage, or with a null listener, are dropped without any
			// call.
			if (msg.obj != null && msg.obj instanceof CallbackMessage) {
				CallbackMessage message = (CallbackMessage) msg.obj;
				if (message != null && message.listener != null) {
					message.listener.onDownloadStarted(message.key, message.downloaded, message.total);
				}
			}
			break;
		}
		case 1001: {
			if (msg.obj != null && msg.obj instanceof CallbackMessage) {
				CallbackMessage message = (CallbackMessage) msg.obj;
				if (message != null && message.listener != null) {
					message.listener.onDownloadProgress(message.key, message.downloaded, message.total);
				}
			}
			break;
		}
		case 1002: {
			if (msg.obj != null && msg.obj instanceof CallbackMessage) {
				CallbackMessage message = (CallbackMessage) msg.obj;
				if (message != null && message.listener != null) {
					// Paused passes only the downloaded count; total is carried but ignored here,
					// as it is for waiting.
					message.listener.onDownloadPaused(message.key, message.downloaded);
				}
			}
			break;
		}
		case 1003: {
			if (msg.obj != null && msg.obj instanceof CallbackMessage) {
				CallbackMessage message = (CallbackMessage) msg.obj;
				if (message != null && message.listener != null) {
					message.listener.onDownloadCompleted(message.key);
				}
			}
			break;
		}
		case 1004: {
			if (msg.obj != null && msg.obj instanceof CallbackMessage) {
				CallbackMessage message = (CallbackMessage) msg.obj;
				if (message != null && message.listener != null) {
					message.listener.onDownloadFailed(message.key);
				}
			}
			break;
		}
		case 1005: {
			if (msg.obj != null && msg.obj instanceof CallbackMessage) {
				CallbackMessage message = (CallbackMessage) msg.obj;
				if (message != null && message.listener != null) {
					message.listener.onDownloadWaiting(message.key, message.downloaded);
				}
			}
			break;
		}
		default: {
			// Other codes fall through to Handler's default handling.
			super.handleMessage(msg);
			break;
		}
		}
	}
	
	public final void postCallback(int what, String key, long downloaded, long total, DownloadThread.DownloadListener listener) {
		CallbackMessage cbmessage = new CallbackMessage(key, downloaded, total, listener);
		// obtainMessage takes a pooled Message already targeted at this handler, so sendToTarget
		// queues it here.
		Message msg = this.obtainMessage(what, cbmessage);
		msg.sendToTarget();
	}
	
	public final void cancelAll() {
		// Each of the six codes must be removed separately, so a new code added to handleMessage
		// needs a line here too.
		this.removeMessages(1000);
		this.removeMessages(1001);
		this.removeMessages(1002);
		this.removeMessages(1003);
		this.removeMessages(1004);
		this.removeMessages(1005);
	}
}
