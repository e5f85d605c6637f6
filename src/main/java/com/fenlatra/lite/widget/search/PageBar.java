/*
 * Pairs an action button with a count label for paging. update switches the button's label and
 * click handler between next and previous, and writes the page count into the label. Taps on the
 * label cancel through CancelClickListener. All three handlers read the shared listener field at
 * click time, so setListener can come after construction.
 */
package com.fenlatra.lite.widget.search;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

public final class PageBar {
    private OnClickListener cancelListener = new CancelClickListener(this);
    private OnClickListener nextListener = new NextClickListener(this);
    private OnClickListener prevListener = new PrevClickListener(this);
    private TextView actionButton;
    private TextView countView;
    PageListener listener;
    private View root;

    public interface PageListener {
        void onCancel();
        void onNext();
        void onPrev();
    }

    public PageBar(View root) {
        this.root = root;
        this.actionButton = (TextView) this.root.findViewById(R.id.page_button);
        this.countView = (TextView) this.root.findViewById(R.id.action_text);
        this.countView.setOnClickListener(this.cancelListener);
        // Starts enabled, in the previous state, with a count of 0.
        setControlsEnabled(true);
        update(false, 0);
    }

    /**
     * Enables or disables both controls (the constructor enables them, so they can be tapped).
     */
    public void setControlsEnabled(boolean enabled) {
        this.actionButton.setEnabled(enabled);
        this.countView.setEnabled(enabled);
    }

    public void update(boolean hasNext, int pageCount) {
        // hasNext sets the label and the handler together, so the text always matches what a tap
        // does. For example, update(true, 3) shows the next label, routes taps to onNext and
        // formats 3 into page_count.
        this.actionButton.setText(hasNext ? R.string.page_next : R.string.page_prev);
        this.actionButton.setOnClickListener(hasNext ? this.nextListener : this.prevListener);
        Context context = this.countView.getContext();
        String text = context.getString(R.string.page_count, Integer.valueOf(pageCount));
        this.countView.setText(text);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }
}
