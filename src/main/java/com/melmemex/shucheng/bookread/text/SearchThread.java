/*
 * Background search that scans the activity's reader block by block for searchKeyword, sharing its
 * cursor state (content, searchIndex, location, searchResultCount) with the activity across runs.
 * Each run stops at the first hit and posts message 102 with the block's location and the hit
 * index, so a later run resumes just past that hit. Running out of text posts 103, and a run that
 * ends with isNoting cleared and no hit posts 104.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.pandareaderlib.util.ErrorLogger;

/**
 * text.TextViewerActivity中涉及文本搜索的线程类
 */
final class SearchThread extends Thread {

    final TextViewerActivity activity;

    SearchThread(TextViewerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {

        boolean findOne = false;

        while (activity.isNoting) {

            try {

                // A new block is read when no usable position remains: the index is negative (no
                // further hit in the block), there is no block yet, or the index is past the
                // block's end.
                if (activity.searchIndex < 0 || activity.content == null ||
                        activity.searchIndex >= activity.content.length()) {

                    activity.location = activity.reader.getPosition();
                    // location is taken before readNext, so it marks where this block starts.
                    activity.content = activity.reader.readNext();
                    activity.searchIndex = 0;

                    if (activity.content == null) {
                        activity.uiHandler.sendEmptyMessage(103);
                        return;
                    }

                }

                // Example: searching "ab" in "abcab" from 0 gives 0; after advancing by length 2,
                // the next run searches from 2 and finds 3.
                activity.searchIndex = activity.content.indexOf(activity.searchKeyword,
                        activity.searchIndex);

                if (activity.searchIndex >= 0) {

                    ++activity.searchResultCount;
                    if (!findOne) {
                        findOne = true;
                    }

                    ErrorLogger.debug("find:" + activity.searchIndex + "," + activity.location);

                    Bundle bundle = new Bundle();
                    bundle.putLong("location", activity.location);
                    bundle.putInt("index", activity.searchIndex);

                    Message msg = activity.uiHandler.obtainMessage();
                    msg.what = 102;
                    msg.setData(bundle);
                    msg.sendToTarget();

                    // Skipping past the match stops the next run from finding the same hit again.
                    activity.searchIndex += activity.searchKeyword.length();

                    break;

                }

            } catch (Exception e) {
                // Any exception ends the loop by clearing the shared isNoting flag.
                activity.isNoting = false;
                ErrorLogger.error(e);
            }

        }

        // Clearing content makes the next run read a fresh block.
        if (!findOne && !activity.isNoting) {
            activity.content = null;
            activity.uiHandler.sendEmptyMessage(104);
        }

    }

}
