/*
 * Builds the per-tab data for the discover pager. TabEntry pairs a page url with a TabView that
 * inflates the tab label, and the tab's place in the row, given by the caller as a TabPosition,
 * picks its background selector.
 */
package com.fenlatra.lite.ui.discover;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.net.protocol.data.TabItem;
import com.fenlatra.lite.widget.tabbar.impl.TabBarThumbStrip;

public final class DiscoverTabs {
    static final class TabEntry {
        private String url;
        private TabView tab;

        public final String getUrl() {
            return url;
        }

        public final TabView getTab() {
            return tab;
        }

        /**
         * Left, and any position not listed, keeps the left selector set as the default; Middle
         * and Right replace it. info must not be null, since its url and title are read directly.
         */
        public static TabEntry create(int index, TabItem info, TabPosition pos) {
            int background = R.drawable.lite_tab_left_selector;
            TabEntry tmp = new TabEntry();
            tmp.url = info.url;
            switch (pos) {
                case Middle: {
                    background = R.drawable.lite_tab_mid_selector;
                    break;
                }
                case Right: {
                    background = R.drawable.lite_tab_right_selector;
                    break;
                }
                default:
                    break;
            }
            tmp.tab = new TabView(index, info.title, background);
            return tmp;
        }
    }

    static final class TabView extends TabBarThumbStrip.WeightedTabViewFactory {
        private int index;
        private String label;
        private int backgroundRes;

        public TabView(int index, String label, int backgroundRes) {
            this.index = index;
            this.label = label;
            this.backgroundRes = backgroundRes;
        }

        /**
         * Each call inflates a new view with no parent and sets the stored label and background on
         * its text view.
         */
        @Override
        public final View createView(Context context) {
            View view = View.inflate(context, R.layout.lite_layout_local_tab, null);
            TextView tvLabel = (TextView) view.findViewById(R.id.text);
            tvLabel.setText(label);
            tvLabel.setBackgroundResource(backgroundRes);
            return view;
        }
    }

    enum TabPosition {
        Left, Middle, Right,
    }
}
