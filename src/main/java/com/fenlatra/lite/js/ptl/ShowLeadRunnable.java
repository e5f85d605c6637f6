/*
 * Adds a new LeadFragment, tagged "lead", to the owner's fragment manager.
 */
package com.fenlatra.lite.js.ptl;

import android.os.Bundle;

import com.fenlatra.lite.app.FragmentUtils;
import com.fenlatra.lite.ui.ver.LeadFragment;

final class ShowLeadRunnable implements Runnable {
	
	final PtlUpgradeAccess owner;
	
	ShowLeadRunnable(PtlUpgradeAccess owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		LeadFragment leadFragment = new LeadFragment();
		Bundle arg = new Bundle();
		arg.putBoolean("Cancelable", true);
		// Arguments have to be attached before the fragment is added, because Android rejects
		// setArguments once a fragment's state is saved.
		leadFragment.setArguments(arg);
		FragmentUtils.addFragment(
				owner.mFragmentManager, leadFragment, "lead");
	}
}
