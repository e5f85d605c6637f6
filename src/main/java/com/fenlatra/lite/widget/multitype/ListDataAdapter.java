/*
 * Base list adapter over a caller-supplied list that leaves views to subclasses; setData and
 * addData do not notify observers.
 */
package com.fenlatra.lite.widget.multitype;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListDataAdapter<D> extends BaseAdapter {
    private List<D> data;

    public final void setData(List<D> data) {
        this.data = data;
    }

    public final void addData(List<D> data) {
        if (this.data != null) {
            // Appends into the stored list itself, so the caller's list grows too.
            this.data.addAll(data);
        } else {
            this.data = data;
        }
    }

    public int getCount() {
        return this.data != null ? this.data.size() : 0;
    }

    public D getItem(int position) {
        return this.data != null ? this.data.get(position) : null;
    }

    public long getItemId(int position) {
        return (long) position;
    }
}
