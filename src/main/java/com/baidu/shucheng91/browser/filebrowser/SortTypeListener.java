package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

import com.baidu.shucheng91.setting.AppSettings;

/**
 * A choice in the sort dialog (id 6020): stores the sort type (0 name, 1 size, 2 reading
 * progress) and reloads the listing in that order.
 */
final class SortTypeListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;

    SortTypeListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        AppSettings.getInstance().setSortType(which);
        browser.handler.sendEmptyMessage(7030);
    }
}
