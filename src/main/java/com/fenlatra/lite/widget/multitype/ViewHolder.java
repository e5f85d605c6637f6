/*
 * Caches a row's child views by id to avoid repeated findViewById calls.
 */
package com.fenlatra.lite.widget.multitype;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolder {
    private SparseArray<View> views = new SparseArray();

    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(View rootView, int viewId) {
        // A cached id ignores later roots; a view that is not found caches null and is searched
        // again next time.
        View view = this.views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            this.views.put(viewId, view);
        }

        return (T) view;
    }
}
