/*
 * Fills a book-file row of the local book list from a SelectableFileItem. It sets the name, type
 * and size texts, then shows either a check box that mirrors the item's checked state or, for a
 * file that cannot be selected, the badge text. For any other LocalItem, bindView returns false
 * without touching the view.
 */
package com.fenlatra.lite.ui.local.item;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlatra.lite.ui.local.LocalItem;
import com.fenlatra.lite.ui.local.items.SelectableFileItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.melmemex.zhuishu.R;

/**
 * Binds a book file row: name, type and size, and a check box (or the "imported" badge).
 */
public final class FileItem implements ItemViewBinder<LocalItem> {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_layout_local_file_item, null);
    }

    @Override
    public final boolean bindView(View view, LocalItem item, AdapterCallbacks<LocalItem> callbacks) {
        // Rows of other item kinds are refused here, and the false result reports that this binder
        // did not bind them.
        if (!(item instanceof SelectableFileItem)) {
            return false;
        }
        SelectableFileItem file = (SelectableFileItem) item;
        ((TextView) view.findViewById(R.id.local_name)).setText(file.getName());
        ((TextView) view.findViewById(R.id.local_type)).setText(file.getType());
        ((TextView) view.findViewById(R.id.local_size)).setText(file.getSizeText());
        CheckBox check = (CheckBox) view.findViewById(R.id.local_check);
        TextView badge = (TextView) view.findViewById(R.id.local_badge);
        // Both branches set the visibility of the check box and the badge, because a reused row
        // view may still show the state of an item bound before. For example, a row that last
        // showed a badge gets the badge hidden again here.
        if (file.isSelectable()) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(file.isChecked());
            badge.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.GONE);
            badge.setText(file.getBadge());
            badge.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
