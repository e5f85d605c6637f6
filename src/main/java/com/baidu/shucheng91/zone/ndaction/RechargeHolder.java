/*
 * Holds a reference to a RechargePandaCoinNdAction and does nothing else.
 */
package com.baidu.shucheng91.zone.ndaction;

final class RechargeHolder {

	final RechargePandaCoinNdAction action;

	RechargeHolder(RechargePandaCoinNdAction pandaCoinNdAction) {
		action = pandaCoinNdAction;
	}

}
