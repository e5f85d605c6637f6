/*
 * Turns the worker's events into state changes on the service's download records and notifies the
 * registered remote client. Each callback looks the record up by URL, updates its fields and
 * stores it through DownloadService. Progress updates are thinned out per URL through progressMap.
 * Every event that ends a worker's run also removes the task, the record and the progress entry
 * for that URL, so findRecord no longer blocks a later start for the same URL.
 */
package com.fenlatra.lite.download;

import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 下载线程的回调
 *
 *
 */
final class ServiceDownloadListener implements DownloadThread.DownloadListener {
    final DownloadService service;
    
    ServiceDownloadListener(DownloadService service) {
        this.service = service;
        progressMap = new HashMap<String, Long>();
    }
    
    /**
     * Holds, per URL, the last progress value that was stored and sent to the client; the entry is
     * removed whenever that URL's run ends.
     */
    private HashMap<String, Long> progressMap;

    @Override
    public final void onDownloadStarted(String url, long downloadedBytes, long totalBytes) {
        // Events for a URL with no record are ignored, which covers records already removed by an
        // earlier ending event.
        DownloadRecord tempRecord = DownloadService.findRecord(service, url);
        if (tempRecord != null) {
            tempRecord.setState(DownloadRecord.STATE_STARTED);
            tempRecord.setDownloadedBytes(downloadedBytes);
            tempRecord.setTotalBytes(totalBytes);
            DownloadService.updateRecord(service, tempRecord);
            // A RemoteException from the client is only printed; the record update above still
            // stands.
            try {
                if (service.client != null) {
                    service.client.onDownloadStarted(tempRecord);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onDownloadProgress(String url, long downloadedBytes, long totalBytes) {
        DownloadRecord tempRecord = DownloadService.findRecord(service, url);
        if (tempRecord != null) {
            tempRecord.setDownloadedBytes(downloadedBytes);
            tempRecord.setTotalBytes(totalBytes);
            // Starts at 0 when nothing has been stored yet, so the first check compares against
            // zero.
            long temp = 0l;
            if (progressMap.containsKey(tempRecord.getUrl())) {
                temp = progressMap.get(tempRecord.getUrl());
            }
            // Sends an update only when the value from getProgress has grown by 5 or more since
            // the last one sent: with 10 stored, 14 is skipped, while 15 is stored and sent; the
            // in-memory record gets the new byte counts either way.
            long currProgress = DownloadService.getProgress(tempRecord);
            // 满足进度条的间隔
            if ((currProgress - temp) >= 5L) {
                progressMap.put(tempRecord.getUrl(), currProgress);
                // 更新记录
                DownloadService.updateRecord(service, tempRecord);
                try {
                    if (service.client != null) {
                        // Progress reaches the client through onDownloadResumed.
                        service.client.onDownloadResumed(tempRecord);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onDownloadPaused(String url, long downloadedBytes) {
        DownloadRecord tempRecord = DownloadService.findRecord(service, url);
        if (tempRecord != null) {
            // A pause ends this worker: after notifying, the task and record are removed, so
            // resuming goes through startDownload again with a new thread.
            tempRecord.setState(DownloadRecord.STATE_PAUSED);
            tempRecord.setDownloadedBytes(downloadedBytes);
            DownloadService.updateRecord(service, tempRecord);
            try {
                if (service.client != null) {
                    service.client.onDownloadPaused(tempRecord);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 移除下载任务
            DownloadService.removeTask(service, tempRecord.getUrl());
            // 移除记录
            DownloadService.removeRecord(service, tempRecord.getUrl());
            progressMap.remove(tempRecord.getUrl());
        }
    }

    @Override
    public final void onDownloadCompleted(String url) {
        DownloadRecord tempRecord = DownloadService.findRecord(service, url);
        if (tempRecord != null) {
            // The worker writes to the path from getFilePath; on completion that file is renamed
            // to the record's own path, and nothing is renamed if it no longer exists.
            String pathName = DownloadService.getFilePath(tempRecord);
            File file = new File(pathName);
            if(file.exists()){
                String back = tempRecord.getPath();
                file.renameTo(new File(back));
            }
            tempRecord.setState(DownloadRecord.STATE_DONE);
            DownloadService.updateRecord(service, tempRecord);
            try {
                if (service.client != null) {
                    service.client.onDownloadCompleted(tempRecord);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 移除下载任务
            DownloadService.removeTask(service, tempRecord.getUrl());
            // 移除记录
            DownloadService.removeRecord(service, tempRecord.getUrl());
            progressMap.remove(tempRecord.getUrl());
        }
    }

    @Override
    public final void onDownloadFailed(String url) {
        DownloadRecord tempRecord = DownloadService.findRecord(service, url);
        if (tempRecord != null) {
            
            // This event deletes the partial file, so a later start finds no file and
            // DownloadThread begins again at byte 0.
            String pathName = DownloadService.getFilePath(tempRecord);
            File file = new File(pathName);
            if(file.exists()){
                file.delete();
            }
            
            // This event marks the record STATE_CANCELLED, stores it with persistRecord rather
            // than updateRecord and reports onDownloadCancelled to the client.
            tempRecord.setState(DownloadRecord.STATE_CANCELLED);
            DownloadService.persistRecord(service, tempRecord);
            try {
                if (service.client != null) {
                    service.client.onDownloadCancelled(tempRecord);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 移除下载任务
            DownloadService.removeTask(service, tempRecord.getUrl());
            // 移除记录
            DownloadService.removeRecord(service, tempRecord.getUrl());
            progressMap.remove(tempRecord.getUrl());
        }
    }

    @Override
    public final void onDownloadWaiting(String url, long downloadedBytes) {
        DownloadRecord tempRecord = DownloadService.findRecord(service, url);
        // Besides the lookup, this event also requires the record's URL to be non-empty before
        // anything changes.
        if (tempRecord != null && !TextUtils.isEmpty(tempRecord.getUrl())) {
            // This event sets STATE_FAILED, keeps the byte count it was given and reports
            // onDownloadFailed; unlike onDownloadFailed above, it leaves the partial file in
            // place.
            tempRecord.setState(DownloadRecord.STATE_FAILED);
            tempRecord.setDownloadedBytes(downloadedBytes);
            DownloadService.updateRecord(service, tempRecord);
            try {
                if (service.client != null) {
                    service.client.onDownloadFailed(tempRecord);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 移除下载任务
            DownloadService.removeTask(service, tempRecord.getUrl());
            // 移除记录
            DownloadService.removeRecord(service, tempRecord.getUrl());
            progressMap.remove(tempRecord.getUrl());
        }
    }

}
