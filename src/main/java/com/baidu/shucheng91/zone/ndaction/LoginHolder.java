/*
 * Holds a reference to a LoginNdAction and does nothing else.
 */
package com.baidu.shucheng91.zone.ndaction;

final class LoginHolder {

	final LoginNdAction action;

	LoginHolder(LoginNdAction loginNdAction) {
		this.action = loginNdAction;
	}

}
