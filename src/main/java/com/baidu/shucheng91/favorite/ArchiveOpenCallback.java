/*
 * Completion callback passed to CompressFileOpener when FavoriteOpener opens a favorite stored in
 * a .rar archive; its hook does nothing.
 */
package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.util.CompressFileOpener;

final class ArchiveOpenCallback extends CompressFileOpener.OpenCallback {
    final FavoriteOpener owner;

    ArchiveOpenCallback(FavoriteOpener owner) {
        this.owner = owner;
    }

    @Override
    public final void onComplete() {

    }
}
