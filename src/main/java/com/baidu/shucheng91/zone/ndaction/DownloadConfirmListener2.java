/*
 * Confirm-button handler for a download prompt. It either passes the DownloadData on to an
 * NdActionHandler or queues it with the download service itself. The handler path wins whenever
 * one was supplied; otherwise the request's file_extension parameter decides whether anything
 * happens.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;
import android.os.Message;

import com.baidu.shucheng91.common.ServiceConnector;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.util.NumberUtils;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

final class DownloadConfirmListener2 implements
		DialogInterface.OnClickListener {

	final DownloadNdAction action;

	private final NdActionHandler dialogHandler;

	private final DownloadData data;

	private final NdAction.ActionRequest params;

	DownloadConfirmListener2(DownloadNdAction downloadNdAction,
			NdActionHandler handler, DownloadData downloadData,
			NdAction.ActionRequest params) {
		action = downloadNdAction;
		dialogHandler = handler;
		data = downloadData;
		this.params = params;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		// With a handler, the data is only posted as what 3100, and the handler is left to act on
		// it.
		if (dialogHandler != null) {
			Message message = new Message();
			message.what = 3100;
			message.obj = data;
			dialogHandler.sendMessage(message);
		} else if (NumberUtils.isNumeric(params.getParam("file_extension"))
				&& (Integer.parseInt(params.getParam("file_extension")) == 12
						|| Integer.parseInt(params.getParam("file_extension")) == 14
						|| Integer.parseInt(params.getParam("file_extension")) == 15 || Integer
						.parseInt(params.getParam("file_extension")) == 16)
				&& (action.getActivity() == null || !(action.getActivity() instanceof TextViewerActivity))) {
			// Reached only when file_extension is numeric and equals 12, 14, 15 or 16, and the
			// action's activity is not a TextViewerActivity. For example, "14" binds the service,
			// while "13" or "abc" leaves the download unqueued. The bind uses the application
			// context, and DownloadBindTask enqueues the data once connected.
			DownloadBindTask connection = new DownloadBindTask(
					this, data);
			ServiceConnector.getInstance().bind(
					action.getActivity().getApplicationContext(),
					DownloadManagerService.class, connection);
		}
	}

}
