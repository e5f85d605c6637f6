/*
 * Server-side binder for the connection service: it stores the registering client on the
 * ConnService, replays the service's current settings to that client, and writes favorites into
 * the service's history store. registerClient must run before pushSettingsToClient, because the
 * push reads service.clientCallback, which only registerClient sets here. addFavorite opens the
 * database and closes it again within each call.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.RemoteException;
import android.util.Log;

import com.baidu.shucheng91.favorite.model.BookDetail;

import java.util.Calendar;

final class ConnServiceBinder extends IConnService.Stub {
    final ConnService service;

    ConnServiceBinder(ConnService connService) {
        service = connService;
    }

    /**
     * 注册客服端
     */
    @Override
    public final void registerClient(IVipImageClient vipImageClient) throws RemoteException {
        Log.i("setClient", "test");
        // Replaces any earlier client, so only the most recent registration receives later pushes.
        service.clientCallback = vipImageClient;
        // The current settings are sent at once, so a new client starts with the same state a
        // later push would give it.
        service.clientCallback.onOffsetChanged(service.settings.getOffset());
        service.clientCallback.onPageChanged(service.settings.getPage());
        service.clientCallback.onPathChanged(service.settings.getPath());
        service.clientCallback.onStatusChanged(service.settings.getStatus());
        service.clientCallback.onProgressChanged(service.settings.getProgress());
        // Only mode 1 sends the real file list; any other mode sends an empty string, e.g. mode 0
        // results in onFileListChanged("").
        if (service.settings.getFileListMode() == 1) {
            service.clientCallback.onFileListChanged(service.settings.getFileList());
        } else {
            service.clientCallback.onFileListChanged("");
        }
    }

    @Override
    public final void pushSettingsToClient() throws RemoteException {
        service.clientCallback.onOffsetChanged(service.settings.getOffset());
        service.clientCallback.onPageChanged(service.settings.getPage());
        service.clientCallback.onPathChanged(service.settings.getPath());
        service.clientCallback.onStatusChanged(service.settings.getStatus());
        service.clientCallback.onProgressChanged(service.settings.getProgress());

        if (service.settings.getFileListMode() == 1) {
            service.clientCallback.onFileListChanged(service.settings.getFileList());
        } else
            service.clientCallback.onFileListChanged("");
    }

    @Override
    public final void addFavorite(String name, String cover) {
        service.favoriteManager.openDatabase();
        BookDetail bookDetail = new BookDetail();
        bookDetail.setTitle(name);
        // An existing history entry with the same name is marked deleted before the new record is
        // saved.
        if (!service.favoriteManager.isHistoryAbsent(name)) {
            service.favoriteManager.markHistoryDeleted(name);
        }
        // New records start with last-read -1, an empty author, book type 0, zero words and the
        // current time as the last update.
        bookDetail.setLastRead(-1L);
        bookDetail.setAuthor("");
        bookDetail.setBookType(0);
        bookDetail.setLastUpdate(Calendar.getInstance().getTimeInMillis());
        bookDetail.setWordCount(0);
        bookDetail.setCover(cover);
        service.favoriteManager.saveHistory(bookDetail);
        service.favoriteManager.closeDatabase();
    }
}
