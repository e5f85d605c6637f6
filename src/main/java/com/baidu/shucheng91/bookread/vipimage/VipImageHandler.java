/*
 * Auto-scroll tick: for each message, while VipImage's autoScroll is set, scrolls the image view
 * forward by 2 in scroll modes 0 and 1 and by scrollStep otherwise.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

final class VipImageHandler extends Handler
{
	final VipImage vipImage;

	VipImageHandler(VipImage _image)
	{
		super();
		this.vipImage = _image;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if(this.vipImage.autoScroll){
			if(VipImage.scrollMode == 0 || VipImage.scrollMode == 1){
				this.vipImage.imageView.scroll(2);
			}
			else{
				this.vipImage.imageView.scroll(this.vipImage.scrollStep);
			}
		}
	}
}
