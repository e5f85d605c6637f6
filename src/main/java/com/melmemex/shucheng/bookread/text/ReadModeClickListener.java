/*
 * Leaves the plain text view for the reader that matches where the book came from, and carries the
 * current reading position along. The checks run in a fixed order and only the first match acts:
 * BDL chapter, online NDB magazine, chapter list source, online source or URL marker, a known book
 * extension, then archives. Anything else goes to handleUnknownFile. Positions come from
 * textDraw's vertical getters in page mode 0 and from its horizontal getters in any other mode.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;
import com.baidu.shucheng91.common.statistics.ActionStatistics;
import com.baidu.shucheng91.zone.ndbzone.NdbType1OnlineActivity;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;

final class ReadModeClickListener implements View.OnClickListener {
    final TextViewerActivity activity;

    ReadModeClickListener(TextViewerActivity textViewerActivity) {
        activity = textViewerActivity;
    }

    @Override
    public final void onClick(View v) {
        // ignore clicks that come within two seconds of the last one
        if (System.currentTimeMillis() - activity.lastOpenTime < 2000L) {
            return;
        }
        // The time is stored before dispatching, so a click that matches no opener still starts a
        // new two-second window.
        activity.lastOpenTime = System.currentTimeMillis();
        if (activity.isFromBdlChapter()) {
            activity.openBdlChapter();
        } else if (activity.ndb1Online) {
            // Starts from a copy of every extra this activity received and then overwrites the
            // position fields. When absent, magazineId defaults to -1 and chapterIndex defaults to
            // 0.
            Bundle bundle = new Bundle(activity.getIntent().getExtras());
            long position;
            if (activity.settings.getPageMode() == 0) {
                position = activity.textDraw.getVerticalLocation();
            } else {
                position = activity.textDraw.getHorizontalLocation();
            }
            String ndbName = activity.getIntent().getStringExtra("magazineName");
            long ndbId = activity.getIntent().getLongExtra("magazineId", -1);
            int chapterIndex = activity.getIntent().getIntExtra("chapterIndex", 0);
            // The long location is narrowed to int when building the path.
            String filePath = (activity.settings.getPageMode() == 0) ? NdbAddress.buildPath(ndbId, chapterIndex, (int) position, activity.textDraw.getVerticalIndex(), ndbName) : NdbAddress.buildPath(ndbId, chapterIndex, (int) position, activity.textDraw.getHorizontalIndex(), ndbName);
            bundle.putString("from", "TextViewer");
            bundle.putString("filepath", filePath);
            bundle.putString("markBookId", String.valueOf(ndbId));
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("chapterSourceUrl", activity.getChapterSourceUrl());
            bundle.putString("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
            bundle.putLong("read_location", (activity.settings.getPageMode() == 0) ? activity.textDraw.getVerticalLocation() : activity.textDraw.getHorizontalLocation());
            bundle.putFloat("percent", activity.getReadPercent());
            bundle.putInt("_index", (activity.settings.getPageMode() == 0) ? activity.textDraw.getVerticalIndex() : activity.textDraw.getHorizontalIndex());
            // Drops the auto-scroll and auto-playbook extras so the opened chapter does not
            // receive them from the copied bundle.
            bundle.remove("key_auto_scroll");
            bundle.remove("key_auto_playbook");
            NdbType1OnlineActivity.openChapter(activity, bundle);
        } else if (activity.fromSource != null && activity.fromSource.equals("chapteractivity")) {
            String url = activity.getIntent().getStringExtra("key_primeval_url");
            if (url != null && (url.contains("ndaction:readonline") || url.contains("ndaction:listenonline"))) {
                activity.openOnlineChapter();
            }
        } else if ((activity.fromSource != null && activity.fromSource.equals("online")) || (activity.getIntent().getStringExtra("key_primeval_url") != null && (activity.getIntent().getStringExtra("key_primeval_url").contains("ndaction:readonline") || activity.getIntent().getStringExtra("key_primeval_url").contains("ndaction:listenonline")))) {
            activity.openOnlineChapter();
        } else if (activity.isFileType(".ndz")) {
            activity.openFileReader();
        } else if (activity.isFileType(".ndb")) {
            activity.openFileReader();
        } else if (activity.isFileType(".umd")) {
            activity.openFileReader();
        } else if (activity.isFileType(".chm")) {
            activity.openFileReader();
        } else if (activity.isFileType(".epub")) {
            activity.openFileReader();
        } else if (activity.isFileType(".rar") || activity.isFileType(".zip")) {
            // Both compressfilepath and filepath carry the current archive path, and this viewer
            // finishes once the archive activity starts.
            Intent intent = new Intent(activity, CompressFileActivity.class);
            intent.putExtra("compressfilepath", activity.filePath);
            String primeval = activity.getIntent().getStringExtra("key_primeval_url");
            String markBookId = activity.extractBookId(primeval);
            intent.putExtra("filepath", activity.filePath);
            intent.putExtra("markBookId", markBookId);
            intent.putExtra("chapterIndex", activity.chapterIndex);
            intent.putExtra("chapterSourceUrl", activity.getChapterSourceUrl());
            intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
            intent.putExtra("chapterName", activity.chapterName);
            intent.putExtra("read_location", (activity.settings.getPageMode() == 0) ? activity.textDraw.getVerticalLocation() : activity.textDraw.getHorizontalLocation());
            intent.putExtra("percent", activity.getReadPercent());
            intent.putExtra("_index", (activity.settings.getPageMode() == 0) ? activity.textDraw.getVerticalIndex() : activity.textDraw.getHorizontalIndex());
            activity.startActivity(intent);
            activity.finish();
        } else {
            // Records a statistics event before handing the file to handleUnknownFile.
            ActionStatistics.record(36);
            activity.handleUnknownFile();
        }
    }
}
