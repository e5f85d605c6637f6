/*
 * Tracks the binding to the split service for the activity. Connecting stores the service
 * interface and registers SplitCallback; disconnecting cancels any split and clears the interface.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.shucheng.bookread.text.SmartSplitChapter;
import com.melmemex.shucheng.bookread.text.SmartSplitChapterService;

final class SplitServiceConnection implements ServiceConnection {
	final ChapterIdentify owner;
	
	SplitServiceConnection(ChapterIdentify chapterIdentify) {
		owner = chapterIdentify;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Stores the service interface, registers the callback, and calls startSplit when no
		// split is running.
		owner.splitService = SmartSplitChapterService.SmartSplitChapterStub.asInterface(service);
		try {
			owner.splitService.registerClient(owner.splitCallback);
			// When a split is already running, only the callback is registered, so this page
			// receives that split's progress and completion without restarting it.
			if (!SmartSplitChapter.isSplitting()) {
				owner.splitService.startSplit();
			}
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		try {
			owner.splitService.cancelSplit();
		} catch (Exception e) {
			ErrorLogger.logError(e);
		}
		owner.splitService = null;
	}
}
