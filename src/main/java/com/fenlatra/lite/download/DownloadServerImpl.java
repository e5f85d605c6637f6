/*
 * Carries out the Binder calls inside the download service. It keeps the registered client on the
 * service and starts, pauses or cancels DownloadThread workers, one per URL. The URL is the key
 * into the service's record and task tables. Starting creates and registers a worker; pausing and
 * cancelling only raise a flag on the existing worker, whose later events do the cleanup.
 */
package com.fenlatra.lite.download;

import android.text.TextUtils;

final class DownloadServerImpl extends DownloadServer.Stub {
    // 主体
    final DownloadService service;
    
    DownloadServerImpl(DownloadService service) {
        this.service = service;
    }

    /**
     * 注册远程Client端的回调接口
     */
    @Override
    public final void registerCallback(DownloadClient client) {
        // Only one client is kept: a later registration replaces the earlier one, and null clears
        // it.
        service.client = client;
    }

    /**
     * 根据记录,启动下载
     */
    @Override
    public final void startDownload(DownloadRecord record) {
        if (record == null) {
            return;
        }
        if (TextUtils.isEmpty(record.getUrl())) {
            return;
        }
        // A URL that already has a record counts as running, so a second start for it does
        // nothing.
        DownloadRecord tempRecord = DownloadService.findRecord(service, record.getUrl());
        if (tempRecord != null) {
            return;
        }
        tempRecord = DownloadService.pollRecord(service);
        // When the record from pollRecord has the same URL, a copy of it is used instead of the
        // caller's record, so the worker starts from its stored byte counts; otherwise the
        // caller's record is added.
        if (tempRecord == null || !record.getUrl().equals(tempRecord.getUrl())) {
            DownloadService.addRecord(service, record);
        } else {
            record = tempRecord.copy();
        }
        // The service serves as the Context, and its handler receives the worker's events; the
        // worker reads the URL and byte counts from the record once, in its constructor.
        DownloadThread downloadThread = new DownloadThread(service, record, DownloadService.getFilePath(record), service.handler);
        downloadThread.setListener(service.taskListener);
        downloadThread.start();
        // The task and record are stored after start, keyed by URL, which is what findRecord and
        // findTask look up in pause and cancel.
        DownloadService.putTask(service, record.getUrl(), downloadThread);
        DownloadService.putRecord(service, record.getUrl(), record);
    }

    /**
     * 暂停下载
     */
    @Override
    public final void pauseDownload(DownloadRecord record) {
        if (record == null || TextUtils.isEmpty(record.getUrl())) {
            return;
        }
        record = DownloadService.findRecord(service, record.getUrl());
        if (record == null) {
            return;
        }
        DownloadThread downloadThread = DownloadService.findTask(service, record.getUrl());
        if (downloadThread != null) {
            // Only sets a flag; the thread notices it after its next read and then reports the
            // pause.
            downloadThread.pause();
        }
    }

    /**
     * 取消下载
     */
    @Override
    public final void cancelDownload(DownloadRecord record) {
        if (record == null || TextUtils.isEmpty(record.getUrl())) {
            return;
        }
        record = DownloadService.findRecord(service, record.getUrl());
        if (record == null) {
            return;
        }
        DownloadThread downloadThread = DownloadService.findTask(service, record.getUrl());
        if (downloadThread != null) {
            downloadThread.cancel();
        }
    }

}
