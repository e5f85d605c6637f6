package com.baidu.shucheng91.bookread.ndb.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.melmemex.zhuishu.R;

/** The chapter list of a comic or magazine: a choice dialog; the chosen index goes to the listener. */
public final class ChapterListDialog {

	private ChapterListDialog() {
	}

	public static AlertDialog show(Activity activity, String[] chapters, int selected,
			final ValueHolder<?> listener) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.ndb_catalog)
				.setSingleChoiceItems(chapters, selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (listener != null) {
							listener.setValue(Integer.valueOf(which));
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		dialog.show();
		return dialog;
	}
}
