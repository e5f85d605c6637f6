/*
 * Result callback that flushes the ZoneController singleton when the result is Boolean true; null
 * or false does nothing, and a non-Boolean obj throws ClassCastException at the cast.
 */
package com.baidu.shucheng91.bookread.vipimage;

import com.baidu.shucheng91.zone.manager.ZoneController;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class VipPurchaseCallback extends ValueHolder {

	final VipImage vipImage;

	private final int pageIndex;

	VipPurchaseCallback(VipImage vipimage, int index) {
		vipImage = vipimage;
		pageIndex = index;
	}

	@Override
	public final void onResult(Object obj) {
		Boolean boolean1 = (Boolean) obj;
		if (boolean1 != null && boolean1.booleanValue()) {
			ZoneController zonecontroller = ZoneController.getInstance();
			VipImage vipimage = vipImage;
			new PendingTask(this, pageIndex);
			zonecontroller.flush();
		}
	}
}
