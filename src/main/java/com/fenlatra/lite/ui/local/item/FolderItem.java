/*
 * Fills a folder row of the local book list from a NavigableFileItem by setting its name and
 * subtitle texts. Any other LocalItem is refused by returning false, and the view is left as it
 * was.
 */
package com.fenlatra.lite.ui.local.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.local.LocalItem;
import com.fenlatra.lite.ui.local.items.NavigableFileItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.melmemex.zhuishu.R;

/**
 * Binds a folder row: name and the count of entries inside.
 */
public final class FolderItem implements ItemViewBinder<LocalItem> {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_layout_local_folder_item, null);
    }

    @Override
    public final boolean bindView(View view, LocalItem item, AdapterCallbacks<LocalItem> callbacks) {
        if (!(item instanceof NavigableFileItem)) {
            return false;
        }
        NavigableFileItem folder = (NavigableFileItem) item;
        ((TextView) view.findViewById(R.id.local_name)).setText(folder.getName());
        ((TextView) view.findViewById(R.id.local_subtitle)).setText(folder.getSubtitle());
        return true;
    }
}
