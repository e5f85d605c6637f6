/*
 * Service-side ModeService: each remote call only writes a ModeSetService field that UpdateHandler
 * later reads.
 */
package com.baidu.shucheng91.setting.settingservice;

final class ModeClientBinder extends ModeService.Stub {
	final ModeSetService service;

	ModeClientBinder(ModeSetService service) {
		this.service = service;
	}

	public final void registerClient(ModeClient client) {
		this.service.modeClient = client;
	}

	public final void stopUpdates() {
		this.service.updating = false;
	}
}
