/*
 * Callback contract for reading-panel changes: one general notification, plus one that names the
 * kind of change from a fixed set.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

public interface PanelChangeListener {
    void onChanged();

    void onChangeKind(ChangeKind kind);

    public static enum ChangeKind {
        TEXTSIZECHANGE,
        FONTTYPECHANGE,
        LINESPACECHANGE,
        SCHEMECHANGE,
        OTHERCHANGE;

        private ChangeKind() {
        }
    }
}
