/*
 * Handles the end of an image upload. After a non-null response, it looks up the stored value for
 * mission 10002 under the current user's token. When that value is positive, it fetches that
 * mission's popup for the owning PtlMissionAccess's activity.
 */
package com.fenlatra.lite.js.ptl;

import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.mission.MissionPopupManager;
import com.fenlatra.lite.mission.UploadImgHelper;
import com.fenlatra.lite.response.UploadResponse;
import com.fenlatra.lite.store.TypedRecordStore;

final class MissionCompleteCallback implements UploadImgHelper.UploadCallback {

    MissionCompleteCallback(PtlMissionAccess pma) {
        access = pma;
    }

    @Override
    public final void onUploadComplete(UploadResponse response) {
        // A null response, which follows a failed upload, skips the follow-up entirely.
        if (response != null) {
            TypedRecordStore store = TypedRecordStore.getInstance();
            int maskCode = store.getValue(10002, RecordCacheOps.getToken());
            // Only strictly positive values trigger the fetch. Zero or negative values leave the
            // mission alone.
            if (maskCode > 0) {
                MissionPopupManager.fetchMission(access.mActivity, 10002, RecordCacheOps.getName());
            }
        }
    }

    final PtlMissionAccess access;

}
