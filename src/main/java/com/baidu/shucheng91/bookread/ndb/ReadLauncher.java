/*
 * launch picks one target from the activity and Bundle given at construction and forwards the
 * whole Bundle to it. Nothing is returned, and a null activity makes launch do nothing.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.shucheng91.bookread.ndb.magazine.MagazineInfo;
import com.baidu.shucheng91.zone.ndbzone.CartoonOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.ChapterLauncher;
import com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;

/**
 * Opens an online NDB book in the reader for its format (the "magazine" extra, a MagazineInfo):
 * format 2 in the comic reader, 3 in the magazine reader, anything else (text books, 1) chapter by
 * chapter in the text reader through ChapterLauncher, or in the chapter list when the link asked
 * for the directory ("ndaction_showdir"/"showdir").
 */
public final class ReadLauncher {

	private final Activity activity;
	private final Bundle data;

	public ReadLauncher(Activity activity, Bundle data) {
		this.activity = activity;
		// A null Bundle becomes empty, so launch treats the book as format 1 and opens it through
		// ChapterLauncher.
		this.data = data == null ? new Bundle() : data;
	}

	public void launch() {
		if (activity == null) {
			return;
		}
		MagazineInfo info = (MagazineInfo) data.getSerializable("magazine");
		int format = info == null ? 1 : info.getFormat();
		switch (format) {
		case 2:
			start(CartoonOnlineActivity.class, null);
			break;
		case 3:
			start(MagazineOnlineActivity.class, null);
			break;
		default:
			// If either flag is true the chapter list opens, with action 1 added to the extras.
			if (data.getBoolean("ndaction_showdir", false) || data.getBoolean("showdir", false)) {
				start(NdbType1OnlineActivity.class, Integer.valueOf(1));
			} else {
				new ChapterLauncher(activity, data).open();
			}
			break;
		}
	}

	private void start(Class<?> reader, Integer action) {
		Intent intent = new Intent(activity, reader);
		// Every extra received, including the magazine info, is copied to the new intent.
		intent.putExtras(data);
		if (action != null) {
			intent.putExtra("action", action.intValue());
		}
		activity.startActivity(intent);
	}
}
