/*
 * Turns the result of a DAOW points-consume request into a toast: return code 1 means success, 2
 * means not enough points, and 3 means a repeated order. Any other code shows nothing. Errors are
 * only logged.
 */
package com.fenlatra.lite.js.ptl;

import android.util.Log;

import cn.aow.android.DListener;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

final class ConsumePointsListener implements DListener {

    ConsumePointsListener(CheckPointsListener checkPointsListener) {
        super();
        listener = checkPointsListener;
    }

    @Override
    public final void onError(String error) {
        // A null error is logged with a fixed text instead.
        Log.e("PtlMissionAccess", error != null ? error.toString() : "onError()");
    }

    @Override
    public final void onResponse(Object... resultArgs) {
        // The arguments must hold at least three Integers. A null return code throws
        // NullPointerException when the switch unboxes it.
        Integer returnCode = (Integer) resultArgs[0];
        int consumedPoints = (Integer) resultArgs[1];
        int remainingPoints = (Integer) resultArgs[2];

        switch (returnCode) {
            case 1:
                ToastUtil.show(R.string.lite_consume_success);
                break;
            case 2:
                ToastUtil.show(R.string.lite_consume_point_not_enough);
                break;
            case 3:
                ToastUtil.show(R.string.lite_consume_order_repeat);
                break;
            // Codes other than 1, 2 and 3 give no feedback to the user.
            default:
                break;
        }
    }

    private final CheckPointsListener listener;

}
