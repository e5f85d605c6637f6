/*
 * Runs after a phone import: broadcasts that books changed, then tells the phone loader that its
 * content changed so it loads again.
 */
package com.fenlatra.lite.ui.local;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.fenlatra.lite.ui.book.BookBroadcasts;

final class PhoneReloadRunnable implements Runnable {
	final PhoneBatchRunnable owner;

	PhoneReloadRunnable(PhoneBatchRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		FragmentActivity activity = owner.owner.fragment.getActivity();
		BookBroadcasts.sendBookChanged(activity);
		LoaderManager manager = owner.owner.fragment.getLoaderManager();
		Loader loader = manager.getLoader(10);
		// Looks up loader id 10 in the fragment's LoaderManager; if that loader is absent or of
		// another type, nothing is reloaded.
		if (loader != null && loader instanceof PhoneAsyncTaskLoader) {
			PhoneAsyncTaskLoader pl = (PhoneAsyncTaskLoader) loader;
			pl.onContentChanged();
		}
	}
}
