/*
 * Shows a page layer delivered by a value callback, using an entry animation the activity picks
 * for that page. Null results are ignored. An IOException shows a file-not-found toast, and any
 * other exception shows a format-error toast; both are logged.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.widget.Toast;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;
import com.melmemex.zhuishu.R;

import java.io.IOException;

final class MagazineLoadCallback extends ValueHolder {
    final MagazineOnlineActivity activity;

    MagazineLoadCallback(MagazineOnlineActivity activity2) {
        activity = activity2;
    }

    @Override
    public final void onResult(Object pageData) {
        if (pageData != null) {
            // The cast comes before the try block, so a non-PageLayerData value is not caught by
            // the handlers below.
            PageLayerData page = (PageLayerData) pageData;
            // A layer opened from a layer goes above it (see showLayer).
            activity.layerRefreshPending = true;
            // The IOException handler must come before the general Exception one, or it could
            // never be reached.
            try {
                activity.showPageLayer(page, activity.pickEntryAnimation(page));
            } catch (IOException e) {
                Toast.makeText(activity.getApplicationContext(), R.string.file_not_exist, 0).show();
                ErrorLogger.e(e);
            } catch (Exception e2) {
                Toast.makeText(activity.getApplicationContext(), R.string.fileFormatError, 0).show();
                ErrorLogger.e(e2);
            }
        }
    }
}
