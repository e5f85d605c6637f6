/*
 * Reacts to a points check from the DAOW service by computing the change in points, comparing it
 * with the amount given at construction, and when that comparison holds, asking DAOW to consume
 * points. The consume result is reported through a ConsumePointsListener. The MissionHandler is
 * kept only to reach its outer PtlMissionAccess's activity for DAOW.getInstance.
 */
package com.fenlatra.lite.js.ptl;

import android.app.Activity;
import android.util.Log;

import cn.aow.android.DAOW;
import cn.aow.android.DListener;

final class CheckPointsListener implements DListener {

    CheckPointsListener(PtlMissionAccess.MissionHandler missionHandler, int points) {
        owner = missionHandler;
        negPoints = points;
    }

    @Override
    public final void onError(String error) {
        // A null error string is replaced by a fixed message, so Log.e never receives a null
        // message.
        Log.e("PtlMissionAccess", error != null ? error.toString() : "checkPoints() error!");
    }

    @Override
    public final void onResponse(Object... resultArgs) {
        // The casts need at least two Integer arguments, the points before and after. Fewer
        // arguments throw ArrayIndexOutOfBoundsException, and non-Integer values throw
        // ClassCastException.
        int checkPointBefore = ((Integer) resultArgs[0]).intValue();
        int checkPointAfter = ((Integer) resultArgs[1]).intValue();
        // Example: before 100 and after 120 give a delta of 20, which is then compared with
        // negPoints.
        int delta = checkPointAfter - checkPointBefore;
        if (negPoints < delta) {
            Activity activity = owner.outer.mActivity;
            int consumed = negPoints - delta;
            DAOW daow = DAOW.getInstance(activity);
            // Passing this lets the consume listener hold the check listener that started it.
            ConsumePointsListener consumeListener = new ConsumePointsListener(this);
            daow.consumePoints(consumed, consumeListener);
        }
    }

    private final int negPoints;

    final PtlMissionAccess.MissionHandler owner;

}
