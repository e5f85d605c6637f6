/*
 * Serves the SmartSplitChapter service's split commands, letting clients register for progress and
 * start, cancel or pause the chapter split. The splitter and the cancelled flag are static fields
 * of SmartSplitChapter, shared with SplitWorkerThread, so each command first detaches or replaces
 * that single splitter.
 */
package com.melmemex.shucheng.bookread.text;

import android.os.IBinder;

//the interface for SmartSplitChapter
final class SplitCallbackStub extends SmartSplitChapterService.SmartSplitChapterStub {
    final SmartSplitChapter service;
    SplitCallbackStub(SmartSplitChapter smartsplitchapter) {
        super();
        service = smartsplitchapter;
    }

    @Override
    public final void registerClient(SplitChapterClient cb) {
        service.progressListener = cb;
        // When a split is already running, reattaches the handler and pushes the stored progress
        // again so the new client catches up.
        if(SmartSplitChapter.splitter != null) {
            SmartSplitChapter.splitter.setHandler(service.splitHandler);
            SmartSplitChapter.setProgress(service, service.progress);
        }
    }

    @Override
    public final IBinder asBinder() {
        return null;
    }

    @Override
    public final void cancelSplit() {
        // The flag stays set until SplitWorkerThread clears it at the start of its run.
        SmartSplitChapter.cancelled = true;
        if(SmartSplitChapter.splitter != null) {
            SmartSplitChapter.splitter.setCancelled(SmartSplitChapter.cancelled);
            SmartSplitChapter.splitter.setHandler(null);
            SmartSplitChapter.splitter = null;
        }
    }

    @Override
    public final void startSplit() {
        // A running splitter is cancelled and detached first, so its messages stop before the new
        // split begins.
        if(SmartSplitChapter.splitter != null) {
            SmartSplitChapter.cancelled = true;
            SmartSplitChapter.splitter.setCancelled(true);
            SmartSplitChapter.splitter.setHandler(null);
            SmartSplitChapter.splitter = null;
        }
        SmartSplitChapter.prepareSplit(service);
        try {
            service.dbHelper.open(service);
            // Deletes the saved chapters for this book and chapter name. A failure is only logged,
            // and close runs either way.
            service.dbHelper.deleteChapters(service.bookPath, service.chapterName);
        } catch(Exception e) {
            com.nd.android.pandareaderlib.util.ErrorLogger.debug(e);
        } finally {
            service.dbHelper.close();
        }
        SmartSplitChapter.startIdentify(service);
        com.nd.android.pandareaderlib.util.ErrorLogger.debug("$$ .... SmartSplitChapter startIdentify ....");
    }

    @Override
    public final void pauseSplit() {
        SmartSplitChapter.cleanupSplit(service);
        if(SmartSplitChapter.splitter != null) {
            SmartSplitChapter.splitter.stop(service.finished);
            SmartSplitChapter.splitter = null;
        }
        service.stopSelf();
        com.nd.android.pandareaderlib.util.ErrorLogger.debug("$$ .... SmartSplitChapter exitSplitChapter ....");
    }
}
