/*
 * Feeds a list with rows of several layouts. Each row is a DataHolder whose wrapped item reports a
 * view type, and each type gets an ItemViewBinder from the subclass's createFactory, cached on
 * first use. getView reuses a recycled view or asks the binder for a new one, then binds the item
 * with a shared AdapterCallbacks object. That object carries an AdapterNotifier, so a binder can
 * refresh the whole list; setItems and addItems do not notify.
 */
package com.fenlatra.lite.widget.multitype;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenlatra.lite.widget.list.PinnedSectionListView;

import java.util.List;

public abstract class MultiTypeAdapter<E extends TypedItem<?>, W extends DataHolder<E>> extends BaseAdapter implements PinnedSectionListView.PinnedViewTypeCheck {
    private List<W> items;
    /**
     * Initialized before the constructor body runs, so it is ready when the constructor installs
     * it in the callbacks.
     */
    private DataChangeListener notifier = new AdapterNotifier(this);
    private Context context;
    private SparseArray<ItemViewBinder<E>> factories;
    private AdapterCallbacks<E> callbacks;

    public MultiTypeAdapter(Context context) {
        this.context = context;
        this.factories = new SparseArray();
        this.ensureCallbacks().dataChangeListener = this.notifier;
    }

    private AdapterCallbacks<E> ensureCallbacks() {
        if (this.callbacks == null) {
            this.callbacks = new AdapterCallbacks();
        }

        return this.callbacks;
    }

    public final void setItems(List<W> items) {
        this.items = items;
    }

    public final void addItems(List<W> items) {
        if (this.items != null) {
            // Appends into the current list object itself, not a copy.
            this.items.addAll(items);
        } else {
            this.items = items;
        }

    }

    public final void setItemActionListener(ItemActionListener listener) {
        this.ensureCallbacks().itemActionListener = listener;
    }

    public final void setItemEventListener(ItemEventListener<E> listener) {
        this.ensureCallbacks().itemEventListener = listener;
    }

    public final void setItemRestorer(ItemRestorer restorer) {
        this.ensureCallbacks().itemRestorer = restorer;
    }

    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public final W getItemAt(int position) {
        // Out-of-range positions or missing data give null: with three items, positions -1 and 3
        // both return null.
        return this.items != null && position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final int getItemViewType(int position) {
        // Keeps BaseAdapter's type 0 when there is no holder or item at the position.
        int viewType = super.getItemViewType(position);
        W holder = this.getItemAt(position);
        if (holder != null) {
            E item = holder.getData();
            if (item != null) {
                viewType = item.getViewType();
            }
        }

        return viewType;
    }

    /**
     * Whether the row at the position reacts to taps; every row does unless a subclass says not.
     */
    public boolean isItemClickable(int position) {
        return true;
    }

    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        int viewType = this.getItemViewType(position);
        ItemViewBinder<E> factory = (ItemViewBinder) this.factories.get(viewType);
        if (factory == null) {
            // The binder is cached under its view type, so later rows of that type reuse it.
            factory = this.createFactory(viewType);
            this.factories.put(viewType, factory);
        }

        View view = convertView;
        if (convertView == null) {
            view = factory.createView(this.context);
        }

        E item = this.getItemAt(position).getData();
        // Every bind gets the same callbacks object, so a listener set later is seen through it as
        // well.
        factory.bindView(view, item, this.ensureCallbacks());
        return view;
    }

    protected abstract ItemViewBinder<E> createFactory(int viewType);

}
