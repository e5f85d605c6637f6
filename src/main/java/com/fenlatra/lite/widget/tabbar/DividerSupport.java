/*
 * Setters for a tab container's divider drawable and for which divider positions are drawn.
 */
package com.fenlatra.lite.widget.tabbar;

import android.graphics.drawable.Drawable;

public interface DividerSupport {

    void setSupportDivider(final Drawable divider);

    void setShowSupportDividers(final int showDividers);
}
