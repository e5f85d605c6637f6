/*
 * Handles the result of adding a bookmark to a magazine page. When the result arrives, the
 * bookmark button shows its pressed icon and the activity is told the bookmark was added. onFinish
 * only defers to the parent class.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.widget.ImageButton;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.melmemex.zhuishu.R;

final class BookmarkCallback extends ValueHolder {

	final MagazineOnlineActivity activity;

	BookmarkCallback(MagazineOnlineActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(Object paramObject) {
		((ImageButton) this.activity.findViewById(R.id.txt_bookmark))
				.setImageResource(R.drawable.lite_icon_bookmarks_pressed);
		this.activity.onBookmarkAdded();
	}
	
	@Override
	public final void onFinish() {
		super.onFinish();
	}
}
