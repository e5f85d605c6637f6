/*
 * Click listener whose onClick does nothing; it holds a MagazineViewActivity reference but never
 * reads it.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	
	final MagazineViewActivity activity;
	 
	EmptyClickListener(final MagazineViewActivity activity){
		 this.activity=activity;
	 }

	@Override
	public final void onClick(View v) {
	}
}
