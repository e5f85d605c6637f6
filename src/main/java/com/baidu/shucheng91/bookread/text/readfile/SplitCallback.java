/*
 * Receives split service events. Progress goes to ProgressHandler as a what 0 message with a
 * Bundle; completion unbinds and cancels the service and sends what 1 to reload.
 */
package com.baidu.shucheng91.bookread.text.readfile;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.melmemex.shucheng.bookread.text.SplitChapterClient;

final class SplitCallback implements SplitChapterClient {
	final ChapterIdentify owner;
	
	SplitCallback(ChapterIdentify chapterIdentify) {
		owner = chapterIdentify;
	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void onProgress(int progress) {
		Bundle extras = new Bundle();
		extras.putInt("progress", progress);
		owner.progressHandler.sendMessage(owner.progressHandler.obtainMessage(0, extras));
	}

	@Override
	public final void onFinished(int chapters) throws RemoteException {
		owner.unbindService(owner.splitConnection);
		owner.splitService.cancelSplit();
		// Clearing the interface keeps onDestroy from unbinding a second time.
		owner.splitService = null;
		owner.progressHandler.sendEmptyMessage(1);
	}
}
