/*
 * Renders a section title with either a progress bar or an underlined action label, and handles
 * taps on that label. bindView shows the progress bar while the TitleItem is loading and the label
 * otherwise, then attaches a TitleClickListener holding the item's action. A click first runs
 * ClearTitleAction, which for REPLACE or CLEAR puts the item into loading and asks the adapter to
 * refresh. It then reports the action code to the item event listener.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.DataChangeListener;
import com.fenlatra.lite.widget.multitype.ItemEventListener;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

@SuppressWarnings("rawtypes")
public final class TitleDelegate extends BaseItemView {
    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_title, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        ListItem listItem = (ListItem) item;
        AdapterCallbacks adapter = callbacks;
        TitleItem titleItem = (TitleItem) listItem;

        Object tag = view.getTag();
        ViewHolder holder;
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        TextView text = (TextView) holder.findView(view, R.id.title_text);
        text.setText(titleItem.getTitle());

        ProgressBar progress = (ProgressBar) holder.findView(view, R.id.title_progress);
        // The progress bar and the action label are shown in turn: loading true gives the progress
        // bar VISIBLE and the label INVISIBLE, and false gives the reverse.
        progress.setVisibility(titleItem.getLoading() ? View.VISIBLE : View.INVISIBLE);

        TextView mask = (TextView) holder.findView(view, R.id.title_action);
        mask.setVisibility(titleItem.getLoading() ? View.INVISIBLE : View.VISIBLE);
        mask.setText(titleItem.onRetry());
        // Paint.setFlags replaces the paint's flags with the underline flag alone, which gives the
        // label its underline.
        mask.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both listeners are read from the adapter at bind time and the action is taken from the
        // item now, so a later setAction takes effect only after the next bind.
        mask.setOnClickListener(new TitleDelegate.TitleClickListener(titleItem.getAction(), titleItem,
                new ClearTitleAction(adapter.dataChangeListener), adapter.itemEventListener));

        return false;
    }

    static final class TitleClickListener implements View.OnClickListener {

        private ClickAction action;

        private TitleItem item;

        private ItemEventListener<ListItem> host;

        private TitleAction titleAction;

        public TitleClickListener(ClickAction action, TitleItem item, TitleAction titleAction, ItemEventListener<ListItem> host) {
            this.action = action;
            this.item = item;
            this.titleAction = titleAction;
            this.host = host;
        }

        @Override
        public final void onClick(View view) {
            // The title action runs before the event is reported, so the item is already loading
            // when the item event listener sees it; the event carries a null Bundle.
            if (titleAction != null) {
                titleAction.onAction(action, item);
            }
            if (host != null) {
                host.onItemEvent(view, item, action.getCode(), null);
            }
        }
    }

    /**
     * Callback run on a title tap, before the click is reported to the item event listener.
     */
    static interface TitleAction {

        void onAction(ClickAction action, TitleItem titleItem);
    }

    static final class ClearTitleAction implements TitleAction {

        private DataChangeListener listener;

        public ClearTitleAction(DataChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAction(ClickAction action, TitleItem titleItem) {
            // 替换或清空时切换为加载状态并刷新列表
            if (action == ClickAction.REPLACE || action == ClickAction.CLEAR) {
                // Any other action leaves the item and the list untouched; a null item or listener
                // is skipped.
                if (titleItem != null) {
                    titleItem.startLoading();
                }
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        }
    }
}
