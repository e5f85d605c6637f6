/*
 * Click listener whose handler does nothing.
 */
package com.fenlatra.lite.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
    }
}
