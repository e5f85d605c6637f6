/*
 * Handles the confirm button of a download dialog. It closes the dialog, then either passes the
 * DownloadData to the given NdActionHandler as message 3100 or, when there is no handler, binds
 * DownloadManagerService through ServiceConnector with a DownloadStartTask that carries the data.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.DialogInterface;
import android.os.Message;

import com.baidu.shucheng91.common.ServiceConnector;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadManagerService;
import com.baidu.shucheng91.util.NumberUtils;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final DownloadNdAction action;
    private final NdActionHandler handler;
    private final DownloadData data;
    private final NdAction.ActionRequest params;

    DownloadConfirmListener(DownloadNdAction action,
                            NdActionHandler handler,
                            DownloadData data,
                            NdAction.ActionRequest params) {
        this.action = action;
        this.handler = handler;
        this.data = data;
        this.params = params;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A handler takes priority; the file type is checked only when there is no handler.
        if (handler != null) {
            Message message = new Message();
            message.what = 3100;
            message.obj = data;
            handler.sendMessage(message);
        } else if (NumberUtils.isNumeric(params.getParam("file_extension"))
                && (Integer.parseInt(params.getParam("file_extension")) == 12
                || Integer.parseInt(params.getParam("file_extension")) == 14
                || Integer.parseInt(params.getParam("file_extension")) == 15
                || Integer.parseInt(params.getParam("file_extension")) == 16)
                && (action.getActivity() == null || !(action.getActivity() instanceof TextViewerActivity))) {
            // Only file types 12, 14, 15 or 16 reach here, and not when the action's activity is a
            // TextViewerActivity; any other type only dismisses the dialog.
            DownloadStartTask task = new DownloadStartTask(this, data);
            // The binding uses the application context of the action's activity.
            ServiceConnector.getInstance().bind(action.getActivity().getApplicationContext(), DownloadManagerService.class, task);
        }
    }
}
