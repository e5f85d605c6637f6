package com.fenlatra.lite.widget.emptyview;

import android.content.Context;

import com.fenlatra.lite.widget.strip.NoneStrip;

/** The empty-list strip as imported from widget.emptyview; see widget.strip.NoneStrip. */
public class NoneStripView extends NoneStrip {

    public NoneStripView(Context context, int layoutRes) {
        super(context, layoutRes);
    }
}
