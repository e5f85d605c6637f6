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
        if (TextUtils.isEmpty(record.a())) {
            return;
        }
        DownloadRecord tempRecord = DownloadService.findRecord(service, record.a());
        if (tempRecord != null) {
            return;
        }
        tempRecord = DownloadService.pollRecord(service);
        if (tempRecord == null || !record.a().equals(tempRecord.a())) {
            DownloadService.addRecord(service, record);
        } else {
            record = tempRecord.i();
        }
        DownloadThread downloadThread = new DownloadThread(service, record, DownloadService.getFilePath(record), service.handler);
        downloadThread.setListener(service.taskListener);
        downloadThread.start();
        DownloadService.putTask(service, record.a(), downloadThread);
        DownloadService.putRecord(service, record.a(), record);
    }

    /**
     * 暂停下载
     */
    @Override
    public final void pauseDownload(DownloadRecord record) {
        if (record == null || TextUtils.isEmpty(record.a())) {
            return;
        }
        record = DownloadService.findRecord(service, record.a());
        if (record == null) {
            return;
        }
        DownloadThread downloadThread = DownloadService.findTask(service, record.a());
        if (downloadThread != null) {
            downloadThread.pause();
        }
    }

    /**
     * 取消下载
     */
    @Override
    public final void cancelDownload(DownloadRecord record) {
        if (record == null || TextUtils.isEmpty(record.a())) {
            return;
        }
        record = DownloadService.findRecord(service, record.a());
        if (record == null) {
            return;
        }
        DownloadThread downloadThread = DownloadService.findTask(service, record.a());
        if (downloadThread != null) {
            downloadThread.cancel();
        }
    }

}
