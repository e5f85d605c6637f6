/*
 * Renders a notice row whose text shows the item's message and whose switch label toggles the
 * item's checked flag. bindView reuses a ViewHolder kept in the view's tag, fills in the text,
 * styles the switch from onRetry(), and attaches a NoticeClickListener carrying the action that
 * matches the current state. A click flips the flag on the NoticeItem, reports the event through
 * the adapter's item event listener, and then asks the data change listener to refresh.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
public final class NoticeDelegate extends BaseItemView {
    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_notice, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        ListItem listItem = (ListItem) item;
        AdapterCallbacks adapter = callbacks;
        NoticeItem noticeItem = (NoticeItem) listItem;

        // The holder is stored as the view's tag on the first bind, so a recycled view keeps using
        // the same holder instead of creating a new one.
        Object tag = view.getTag();
        ViewHolder holder;
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        TextView text = (TextView) holder.findView(view, R.id.notice_text);
        text.setText(noticeItem.getText());

        TextView switcher = (TextView) holder.findView(view, R.id.notice_switch);
        // 设置背景会重置内边距，先保存再恢复
        int paddingLeft = switcher.getPaddingLeft(), paddingTop = switcher.getPaddingTop(), paddingRight = switcher
                .getPaddingRight(), paddingBottom = switcher.getPaddingBottom();
        switcher.setBackgroundResource(noticeItem.onRetry() ? R.drawable.lite_notice_checked_bg
                : R.drawable.lite_notice_unchecked_bg);
        switcher.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        switcher.setText(noticeItem.onRetry() ? R.string.notice_checked
                : R.string.notice_unchecked);
        // The action is fixed here from the state before any click: a checked item (onRetry()
        // true) gets NOTICEOFF and an unchecked one gets NOTICEON.
        switcher.setOnClickListener(new NoticeClickListener(
                noticeItem.onRetry() ? ClickAction.NOTICEOFF
                        : ClickAction.NOTICEON, noticeItem, adapter));
        return false;
    }

    /**
     * Holds the item, the adapter callbacks and the action captured at bind time; host is the raw
     * callbacks passed into bindView, used here as AdapterCallbacks<ListItem>.
     */
    static final class NoticeClickListener implements View.OnClickListener {

        private NoticeItem item;

        private AdapterCallbacks<ListItem> host;

        private ClickAction action;

        public NoticeClickListener(ClickAction action, NoticeItem item,
                AdapterCallbacks<ListItem> host) {
            this.action = action;
            this.item = item;
            this.host = host;
        }

        @Override
        public final void onClick(View view) {
            // Does nothing unless both item and host were given. Example: with checked true, the
            // listener carries NOTICEOFF; a click sets checked to false, then reports NOTICEOFF's
            // code with an empty Bundle.
            if (item != null && host != null) {
                item.restorePreferences(!item.onRetry());

                Bundle param = new Bundle();
                ItemEventListener<ListItem> itemEventlistener = host.itemEventListener;
                if (itemEventlistener != null) {
                    itemEventlistener.onItemEvent(view, item, action.getCode(), param);
                }
                // The data change notification comes after the flag is flipped, so the refreshed
                // list can show the new state; each listener is skipped when the adapter has none.
                DataChangeListener dataChangedListener = host.dataChangeListener;
                if (dataChangedListener != null) {
                    dataChangedListener.onDataChanged();
                }
            }
        }
    }
}
