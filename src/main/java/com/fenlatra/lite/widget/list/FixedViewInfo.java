/*
 * Holds one header or footer view with its requested position, which sets its sort order. Data
 * stays null and checked stays false, because the private fields are set only in the constructor.
 */
package com.fenlatra.lite.widget.list;

import android.view.View;

final class FixedViewInfo {

    private boolean checked;
    private Object data;
    private View view;
    private int position;

    public FixedViewInfo(View view, int position) {

        this.view = view;

        data = null;

        checked = false;

        this.position = position;
    }

    public final View getView() {
        return view;
    }

    public final Object getData() {
        return data;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final int getPosition() {
        return position;
    }
}
