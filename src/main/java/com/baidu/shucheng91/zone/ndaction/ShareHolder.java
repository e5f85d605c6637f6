/*
 * Stores a ShareNdAction together with one action request, and has no behaviour of its own.
 */
package com.baidu.shucheng91.zone.ndaction;

final class ShareHolder {

	final ShareNdAction action;

	private final NdAction.ActionRequest listener;

	ShareHolder(ShareNdAction action,
			NdAction.ActionRequest listener) {
		this.action = action;
		this.listener = listener;
	}

}
