/*
 * Receives a string action together with the view that raised it.
 */
package com.fenlatra.lite.widget.multitype;

import android.view.View;

public interface ItemActionListener {
    void onItemAction(View view, String action);
}
