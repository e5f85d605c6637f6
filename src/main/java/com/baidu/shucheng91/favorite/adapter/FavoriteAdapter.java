/*
 * Feeds an Android list with one text row per FavoriteBook, showing the entry's last chapter or,
 * when that is null, its chapter name. setItems and clearItems change the adapter's own list and
 * then call notifyDataSetChanged so the list redraws. getCount, getItem and getView all read that
 * same list by position, and row ids are simply positions.
 */
package com.baidu.shucheng91.favorite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.shucheng91.favorite.model.FavoriteBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists chapters (held as {@link FavoriteBook} entries) by their names, one line each.
 */
public class FavoriteAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Holds references copied out of the list given to setItems, so later changes to the caller's
     * list show only after another setItems call.
     */
    private final List<FavoriteBook> items = new ArrayList<FavoriteBook>();

    public FavoriteAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the listed entries. */
    public void setItems(List<FavoriteBook> entries) {
        items.clear();
        // A null argument leaves the list empty instead of failing.
        if (entries != null) {
            items.addAll(entries);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FavoriteBook getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled row is reused only if it is a TextView; otherwise the platform's single-line
        // item layout, whose root is a TextView, is inflated.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        FavoriteBook item = items.get(position);
        // The chapter name is used only when the last chapter is null, so an empty last chapter
        // still wins.
        String name = item.getLastChapter();
        view.setText(name != null ? name : item.getChapterName());
        return view;
    }
}
