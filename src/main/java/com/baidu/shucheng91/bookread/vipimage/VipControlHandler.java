/*
 * Dispatches control messages for VipImage by their what code: 5 refreshes the menu, -5 hides the
 * menu panel, -1 hides the menu bar and 1 refreshes the view.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.Handler;
import android.os.Message;

/**
 * 用于控制VIPImage的内部消息
 */
final class VipControlHandler extends Handler {
    final VipImage owner;

    VipControlHandler(VipImage ownerActivity) {
        owner = ownerActivity;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        // Codes not listed here match no case and do nothing.
        switch (paramMessage.what) {
            case 5:
                VipImage.refreshMenu(owner);
                return;
            case -5:
                owner.hideMenuPanel();
                return;
            case -1:
                owner.hideMenuBar();
                return;
            case 1:
                VipImage.refreshView(owner);
                return;
        }
    }
}
