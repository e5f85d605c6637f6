/*
 * Per-view-type binder: createView builds an empty row, and bindView fills it with an item and
 * callbacks.
 */
package com.fenlatra.lite.widget.multitype;

import android.content.Context;
import android.view.View;

public interface ItemViewBinder<E extends TypedItem<?>> {
    View createView(Context context);

    boolean bindView(View view, E item, AdapterCallbacks<E> callbacks);
}
