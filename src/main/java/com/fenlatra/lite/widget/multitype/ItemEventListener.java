/*
 * Receives an int event code with its view, typed item and extras.
 */
package com.fenlatra.lite.widget.multitype;

import android.os.Bundle;
import android.view.View;

public interface ItemEventListener<E extends TypedItem<?>> {
    void onItemEvent(View view, E item, int event, Bundle extras);
}
