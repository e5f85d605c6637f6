/*
 * Runnable that hides the MagazineViewActivity's jump bar when run, and does nothing if there is
 * no jump bar.
 */
package com.baidu.shucheng91.bookread.ndb;

final class HideJumpBarRunnable implements Runnable{
	 final MagazineViewActivity activity;
	 
	 HideJumpBarRunnable(final MagazineViewActivity activity){
		 this.activity=activity;
	 }

	@Override
	public final void run() {
		if(activity.jumpBar!=null){
			activity.jumpBar.hide();
		}
	}

}
