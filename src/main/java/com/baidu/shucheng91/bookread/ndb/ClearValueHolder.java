/*
 * ValueHolder whose setValue ignores the value it is given and clears the MagazineActivity's
 * pages; clear only calls the base class.
 */
package com.baidu.shucheng91.bookread.ndb;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;

final class ClearValueHolder extends ValueHolder {
	final MagazineActivity activity;

	ClearValueHolder(MagazineActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void setValue(Object value) {
		activity.clearPages();
	}

	@Override
	public final void clear() {
		super.clear();
	}

}
