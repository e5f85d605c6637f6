/*
 * Starts NDZContents for the NDZ book at ndzPath, passing the path as the "absolutePath" extra;
 * nothing is checked or opened here.
 */
package com.baidu.shucheng91.bookread.ndz;

import android.app.Activity;
import android.content.Intent;

/** Opens the chapter list of an NDZ book. */
public final class NdzLauncher {

	private NdzLauncher() {
	}

	public static void open(Activity activity, String ndzPath) {
		Intent intent = new Intent(activity, NDZContents.class);
		intent.putExtra("absolutePath", ndzPath);
		activity.startActivity(intent);
	}
}
