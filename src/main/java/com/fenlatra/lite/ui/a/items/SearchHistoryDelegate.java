/*
 * Renders up to two recent search words from a HistoryItem as tappable labels. bindView takes the
 * first two entries of the history list, hides a label whose word is empty, and gives each label a
 * SearchClickListener. That listener reports the SEARCH action with the word in a Bundle under the
 * key "search". Entries past the second are not shown.
 */
package com.fenlatra.lite.ui.a.items;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.ui.list.ClickAction;
import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemEventListener;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.fenlatra.lite.widget.multitype.ViewHolder;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public final class SearchHistoryDelegate extends BaseItemView {

    @Override
    public final View createView(Context context) {
        return View.inflate(context, R.layout.lite_item_search_history, null);
    }

    @Override
    public final boolean bindView(View view, TypedItem item, AdapterCallbacks callbacks) {
        ListItem listItem = (ListItem) item;
        AdapterCallbacks adapter = callbacks;
        HistoryItem historyItem = (HistoryItem) listItem;

        Object tag = view.getTag();
        ViewHolder holder;
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        } else {
            holder = new ViewHolder();
            view.setTag(holder);
        }

        ArrayList<String> history = historyItem.getHistory();
        // Missing entries become empty strings; for example, a history of one word yields word1 as
        // that word and word2 as "", so only the first label stays visible.
        String word1 = history.size() > 0 ? history.get(0) : "";
        String word2 = history.size() >= 2 ? history.get(1) : "";

        TextView item1 = (TextView) holder.findView(view, R.id.history_first);
        item1.setText(word1);
        // INVISIBLE, unlike GONE, keeps the label's space in the layout.
        item1.setVisibility(TextUtils.isEmpty(word1) ? View.INVISIBLE : View.VISIBLE);
        item1.setOnClickListener(
                new SearchClickListener(word1, listItem, adapter.itemEventListener));
        TextView item2 = (TextView) holder.findView(view, R.id.history_second);
        item2.setText(word2);
        item2.setVisibility(TextUtils.isEmpty(word2) ? View.INVISIBLE : View.VISIBLE);
        item2.setOnClickListener(
                new SearchClickListener(word2, listItem, adapter.itemEventListener));
        return false;
    }

    /**
     * Captures the word, the row's item and the item event listener at bind time, so a click
     * reports the word that was shown at that bind.
     */
    static final class SearchClickListener implements View.OnClickListener {

        private String text;

        private ListItem item;

        private ItemEventListener<ListItem> listener;

        public SearchClickListener(String word, ListItem item,
                ItemEventListener<ListItem> listener) {
            this.text = word;
            this.item = item;
            this.listener = listener;
        }

        @Override
        public final void onClick(View view) {
            // With no listener the click is ignored; otherwise the word goes into the Bundle under
            // "search" and the event carries SEARCH's code.
            if (listener != null) {
                ClickAction action = ClickAction.SEARCH;
                Bundle param = new Bundle();
                param.putString("search", text);
                listener.onItemEvent(view, item, action.getCode(), param);
            }
        }
    }
}
