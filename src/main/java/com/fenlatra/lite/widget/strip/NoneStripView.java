package com.fenlatra.lite.widget.strip;

import android.content.Context;

/** The empty-list strip under the name the list screens use; see NoneStrip. */
public class NoneStripView extends NoneStrip {

    public NoneStripView(Context context, int layoutRes) {
        super(context, layoutRes);
    }
}
