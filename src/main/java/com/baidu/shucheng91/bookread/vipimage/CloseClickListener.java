/*
 * Click listener that closes the image viewer by finishing the VipImage activity it was built
 * with.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final VipImage vipImage;

	CloseClickListener(VipImage vipimage) {
		vipImage = vipimage;
	}

	@Override
	public final void onClick(View view) {
		vipImage.finish();
	}
}
