/*
 * A pull-to-refresh layout that builds its own pinned-section ListView and overlays it with a
 * secondary arrow loading strip, a centered primary wait strip and an optional none strip. A
 * caller's adapter is wrapped by HeaderFooterListAdapter, which splices in the header and footer
 * lists held here, and then by ListAdapterWrapper, which the list sees. Header and footer edits
 * notify that wrapper, and any data change re-arms a one-shot layout listener that sets up the
 * pinned view. Refreshes, scroll offsets and bottom hits go to one ListStripListener.
 */
package com.fenlatra.lite.widget.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenlatra.lite.widget.loading.ArrowLoadingStrip;
import com.fenlatra.lite.widget.loading.LoadingStrip;
import com.fenlatra.lite.widget.loading.TextLoadingStrip;
import com.fenlatra.lite.widget.swipe.ProgressRefreshStrip;
import com.fenlatra.lite.widget.swipe.SwipeRefreshLayout;
import com.melmemex.zhuishu.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class SwipeRefreshListStrip extends SwipeRefreshLayout
        implements ListStrip {

    /**
     * Package-visible so the helper listeners can reach it; releaseViews sets it to null, which is
     * why most methods check it.
     */
    PinnedSectionListView listView;

    /**
     * The adapter the list actually holds; null until setAdapter.
     */
    private ListAdapterWrapper wrappedAdapter;

    private LoadingStrip noneStrip;
    private LoadingStrip secondaryStrip;
    /**
     * The centered overlay shown by startRefresh, and by StripCallbackListener once the secondary
     * strip hides.
     */
    private TextLoadingStrip primaryWaitStrip;

    /**
     * Single receiver for refresh, scroll and bottom events; may be null.
     */
    ListStripListener stripListener;

    /**
     * The caller's scroll listener; StripScrollListener, set on the list in the constructor,
     * forwards events to it.
     */
    AbsListView.OnScrollListener userScrollListener;

    /**
     * Bridges pull refreshes to stripListener; StripCallbackListener also calls it.
     */
    OnRefreshListener refreshListener3 = new StripRefreshListener(this);

    private AbsListView.OnScrollListener scrollListener = new StripScrollListener(this);

    private LoadingStrip.LoadingStripListener stripCallback = new StripCallbackListener(this);

    /**
     * setAdapter registers this on the current wrapper, so any change there runs observeLayout
     * again.
     */
    private final DataSetObserver dataObserver = new AdapterChangeObserver(this);

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ListLayoutListener(this);

    /**
     * Shared by reference with each HeaderFooterListAdapter built in setAdapter, so edits here
     * reach the current adapter.
     */
    private ArrayList<FixedViewInfo> headerViews = new ArrayList<FixedViewInfo>();
    private ArrayList<FixedViewInfo> footerViews = new ArrayList<FixedViewInfo>();

    public SwipeRefreshListStrip(Context context) {
        this(context, null);
    }

    public SwipeRefreshListStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshListStrip(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

        //Initialize refresh stripe.
        disableRefresh();

        // Pulling starts disabled and stays so until enableRefresh runs, through stopRefresh or
        // finishLoading.
        setRefreshStrip(new ProgressRefreshStrip(getContext()));
        setOnRefreshListener(refreshListener3);

        listView = new PinnedSectionListView(getContext());
        listView.setId(R.id.listView);

        // Takes the list's own scroll callback; callers attach theirs with setOnScrollListener,
        // and this listener forwards to it.
        listView.setOnScrollListener(scrollListener);

        RefreshLayoutParams params = new RefreshLayoutParams(RefreshLayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;

        // The list is added first, and the overlays below are added after it.
        addView(listView, params);

        secondaryStrip = new ArrowLoadingStrip(getContext());
        // When this strip hides, stripCallback shows the wait strip and starts a refresh.
        secondaryStrip.setListener(stripCallback);

        params = new RefreshLayoutParams(RefreshLayoutParams.MATCH_PARENT);

        addView(secondaryStrip.getView(), params);

        primaryWaitStrip = new TextLoadingStrip(getContext());

        params = new RefreshLayoutParams(RefreshLayoutParams.MATCH_PARENT);
        // Adds centering to the gravity the params already carry.
        params.gravity |= Gravity.CENTER;

        addView(primaryWaitStrip.getView(), params);

        primaryWaitStrip.setBackgroundColor(R.color.primary_wait_strip_background);

    }

    public void setPrimaryWaitStripBackgroungColor(int color) {
        if(primaryWaitStrip != null) {
            primaryWaitStrip.setBackgroundColor(color);
        }
    }

    /**
     * True only when the base class says so and the secondary strip is not showing.
     */
    @Override
    public final boolean isStripRecentlyRefreshed() {

        if(super.isStripRecentlyRefreshed() == false) {
            return false;
        }

        if(secondaryStrip != null && secondaryStrip.isShowing()) {
            return false;
        }

        return true;
    }

    /**
     * Only the first usable strip is kept; later calls, a null strip, or a strip without a view
     * are ignored.
     */
    public void setNoneStrip(LoadingStrip strip) {

        if(noneStrip != null) {
            return;
        }

        if(strip == null || strip.getView() == null) {
            return;
        }

        noneStrip = strip;

        RefreshLayoutParams params = new RefreshLayoutParams(RefreshLayoutParams.MATCH_PARENT);

        addView(noneStrip.getView(), params);
    }

    public void setOnListStripListener(ListStripListener l) {
        stripListener = l;
    }

    /**
     * After turning fast scroll on, this sets a custom thumb drawable and size by reflecting into
     * AbsListView's private fast scroller. On JELLY_BEAN_MR2 and newer, the thumb is read as an
     * ImageView. Before that, the drawable, width and height fields are written directly. A
     * missing field is logged and the rest is skipped. Turning fast scroll off changes nothing
     * else.
     */
    public void setFastScrollEnabled(final boolean enable) {

        if (listView == null) {
            return;
        }

        listView.setFastScrollEnabled(enable);

        if(enable) {

            Drawable drawable = getResources().getDrawable(R.drawable.fast_scroll_thumb);

            // Dimension resources come back already converted to pixels.
            int w = getResources().getDimensionPixelSize(R.dimen.fast_scroll_thumb_width);
            int h = getResources().getDimensionPixelSize(R.dimen.fast_scroll_thumb_height);

            final PinnedSectionListView obj = listView;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                if(obj != null) {

                    try {

                        Field fastScrollerField = AbsListView.class.getDeclaredField("mFastScroller");

                        if (fastScrollerField != null) {

                            fastScrollerField.setAccessible(true);
                            // Reads this list's scroller instance; the thumb fields are then
                            // looked up on the declared type of the mFastScroller field.
                            Object fastScroller = fastScrollerField.get(obj);

                            Field thumbField = fastScrollerField.getType().getDeclaredField("mThumbImage");

                            if (thumbField != null) {
                                thumbField.setAccessible(true);
                                ImageView thumb = (ImageView) thumbField.get(fastScroller);
                                thumb.setImageDrawable(drawable);

                                thumb.setMinimumWidth(w);
                                thumb.setMinimumHeight(h);

                                ViewGroup.LayoutParams params = thumb.getLayoutParams();

                                // Setting the params again requests a new layout, so the new
                                // minimum size takes effect.
                                thumb.setLayoutParams(params);
                            }
                        }

                    } catch (NoSuchFieldException e) {

                        Log.d("ViewHelper", "$$$ No Such Field.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {

                if(obj != null) {

                    try {

                        Field fastScrollerField = AbsListView.class.getDeclaredField("mFastScroller");

                        if (fastScrollerField != null) {

                            fastScrollerField.setAccessible(true);
                            Object fastScroller = fastScrollerField.get(obj);

                            Field thumbField = fastScrollerField.getType().getDeclaredField("mThumbDrawable");

                            if (thumbField != null) {
                                thumbField.setAccessible(true);
                                thumbField.get(fastScroller);

                                thumbField.set(fastScroller, drawable);
                            }

                            thumbField = fastScrollerField.getType().getDeclaredField("mThumbW");

                            if (thumbField != null) {
                                thumbField.setAccessible(true);
                                thumbField.getInt(fastScroller);

                                thumbField.setInt(fastScroller, w);
                            }

                            thumbField = fastScrollerField.getType().getDeclaredField("mThumbH");

                            if (thumbField != null) {
                                thumbField.setAccessible(true);
                                thumbField.getInt(fastScroller);

                                thumbField.setInt(fastScroller, h);
                            }
                        }

                    } catch (NoSuchFieldException e) {

                        Log.d("ViewHelper", "$$$ No Such Field.");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public void setItemsCanFocus(boolean itemsCanFocus) {

        if (listView == null) {
            return;
        }

        listView.setItemsCanFocus(itemsCanFocus);
    }

    public void setChoiceMode(int choiceMode) {

        if (listView == null) {
            return;
        }

        listView.setChoiceMode(choiceMode);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {

        if (listView == null) {
            return;
        }

        listView.setOnItemClickListener(l);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {

        if (listView == null) {
            return;
        }

        listView.setOnItemLongClickListener(l);
    }

    /**
     * Only stored for StripScrollListener to forward to; the list's own listener stays in place.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        userScrollListener = l;
    }

    public final void addHeaderView(View v) {

        // Headers all get position -1, so they compare equal and the stable Collections.sort keeps
        // them in the order added.
        insertIntoList(v, -1, headerViews);

        // Before setAdapter there is no wrapper, and the view waits in headerViews until one is
        // built.
        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public final void removeHeaderView(View v) {

        removeFromList(v, headerViews);

        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public final boolean isHeaderView(View v) {
        return containsInList(v, headerViews);
    }

    public final void addFooterView(View v, int position) {

        // Footers are sorted by position, highest first; e.g. adding positions 2 then 5 orders
        // them 5, 2.
        insertIntoList(v, position, footerViews);

        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public final void removeFooterView(View v) {

        removeFromList(v, footerViews);

        if (wrappedAdapter != null) {
            wrappedAdapter.notifyDataSetChanged();
        }
    }

    public final boolean isFooterView(View v) {
        return containsInList(v, footerViews);
    }

    /**
     * Does nothing for a null list; otherwise appends an entry and re-sorts the whole list by
     * descending position.
     */
    private static void insertIntoList(View v, int position,
                                        ArrayList<FixedViewInfo> list) {

        if (list == null) {
            return;
        }

        list.add(new FixedViewInfo(v, position));

        Collections.sort(list, new ItemPositionComparator());
    }

    /**
     * Removes only the first entry that holds this exact view, compared by identity; the list was
     * already sorted, so the stable re-sort keeps its order.
     */
    private static void removeFromList(View v, ArrayList<FixedViewInfo> list) {

        if (list == null) {
            return;
        }

        int len = list.size();

        for (int i = 0; i < len; i++) {

            if (list.get(i).getView() == v) {
                list.remove(i);
                break;
            }
        }

        Collections.sort(list, new ItemPositionComparator());
    }

    /**
     * Matches by identity, not equals.
     */
    private static boolean containsInList(View v, ArrayList<FixedViewInfo> list) {

        if(list == null || list.size() <= 0) {
            return false;
        }

        final int len = list.size();

        for(int i = 0; i < len; i++) {
            if(list.get(i).getView() == v) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each call builds a new two-layer wrapper around the given adapter and the current header and
     * footer lists. It moves dataObserver from the old wrapper to the new one and arms the layout
     * listener before giving the wrapper to the list. A null adapter still gives a wrapper, which
     * then counts only header and footer rows.
     */
    public void setAdapter(ListAdapter adapter) {

        // Detaching first keeps the old wrapper from arming the layout listener again later.
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterDataSetObserver(dataObserver);
        }

        wrappedAdapter = new ListAdapterWrapper(
                new HeaderFooterListAdapter(adapter, headerViews, footerViews));

        if (wrappedAdapter != null) {
            wrappedAdapter.registerDataSetObserver(dataObserver);
        }

        // The pinned view is set up only after the list's next layout.
        observeLayout();

        if (listView == null) {
            return;
        }

        listView.setAdapter(wrappedAdapter);
    }

    /**
     * Adds the one-shot ListLayoutListener, which removes itself after firing, so each call leads
     * to one more pinned-view setup after the next layout.
     */
    final void observeLayout() {

        if (listView == null) {
            return;
        }

        listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setItemChecked(int position, boolean value) {

        if(listView == null) {
            return;
        }

        // Callers pass adapter positions, and the header count is added to get list rows; e.g.
        // position 0 with 2 headers checks row 2.
        listView.setItemChecked(headerViews.size() + position, value);
    }

    public void setSelection(int position) {

        if(listView == null) {
            return;
        }

        // Uses the same header shift as setItemChecked.
        listView.setSelection(headerViews.size() + position);
    }

    /**
     * Returns list rows with headers counted, unlike the adapter positions setSelection takes;
     * returns 0 once the list is released.
     */
    public final int getFirstVisiblePosition() {

        if(listView == null) {
            return 0;
        }

        return listView.getFirstVisiblePosition();
    }

    /**
     * StripScrollListener compares this with the wrapper's last row to detect the bottom.
     */
    public final int getLastVisiblePosition() {

        if(listView == null) {
            return 0;
        }

        return listView.getLastVisiblePosition();
    }

    /**
     * StripCallbackListener also calls this when the secondary strip hides.
     */
    public final void showPrimaryWaitStrip() {

        if(primaryWaitStrip != null) {
            primaryWaitStrip.show();
        }
    }

    public final void hidePrimaryWaitStrip() {

        if(primaryWaitStrip != null) {
            primaryWaitStrip.hide();
        }
    }

    public final void setPrimaryWaitProgress(int progress) {

        if (primaryWaitStrip != null) {

            primaryWaitStrip.setProgress(progress);
        }
    }

    public final void setPrimaryWaitText(String text) {

        if (primaryWaitStrip == null) {
            return;
        }

        primaryWaitStrip.setText(text);
    }

    public final void setPrimaryWaitSubtext(String text) {

        if (primaryWaitStrip == null) {
            return;
        }

        primaryWaitStrip.setSubtext(text);
    }

    /**
     * While this strip shows, isStripRecentlyRefreshed reports false.
     */
    public final void showSecondaryStrip() {

        if(secondaryStrip != null) {
            secondaryStrip.show();
        }
    }

    public final void hideSecondaryStrip() {

        if(secondaryStrip != null) {
            secondaryStrip.hide();
        }
    }

    public final void showNoneStrip() {

        if (noneStrip != null) {
            noneStrip.show();
        }
    }

    public final void hideNoneStrip() {

        if (noneStrip != null) {
            noneStrip.hide();
        }
    }

    /** Shows the wait strip and blocks pulling while the list loads. */
    public final void startRefresh() {
        disableRefresh();
        showPrimaryWaitStrip();
    }

    /** Ends startRefresh: hides the wait strip, ends any pull refresh and allows pulling again. */
    public final void stopRefresh() {
        hidePrimaryWaitStrip();
        finishRefreshing();
        enableRefresh();
    }

    /** Ends a pull refresh (finishRefreshing). */
    public final void stopRefreshing() {
        finishRefreshing();
    }

    /** Loading is over: the retry strip hides and pulling is allowed again. */
    public final void finishLoading() {
        hideSecondaryStrip();
        enableRefresh();
    }

    /** Same as releaseViews. */
    public final void release() {
        releaseViews();
    }

    /** The list row of the first adapter item (header rows come before it). */
    public final int getStartIndex() {
        return headerViews != null ? headerViews.size() : 0;
    }

    /**
     * Detaches the adapter, drops the list and empties the header and footer lists, which the old
     * wrapper shares. Afterwards most methods return early, and setAdapter still builds a wrapper
     * but has no list to attach it to.
     */
    public final void releaseViews() {

        if(listView != null) {
            // ListView.setAdapter(null) unregisters the list's observer from the wrapper before
            // the list reference is dropped.
            listView.setAdapter(null);
            listView = null;
        }

        if (headerViews != null) {
            headerViews.clear();
        }

        if(footerViews != null) {
            footerViews.clear();
        }
    }


    /**
     * Null after releaseViews.
     */
    public final ListView getListView() {
        return listView;
    }


}
