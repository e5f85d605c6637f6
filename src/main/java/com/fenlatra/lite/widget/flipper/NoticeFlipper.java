/*
 * Drives a notice strip. setItems fills a ViewFlipper with one inflated text view per notice and
 * flips automatically when there are two or more. Taps on an item go to the ItemListener, and the
 * open and close controls slide the panel in and out through ToggleListener. The constructor wires
 * the views and registers LayoutListener, which reads panel and rootView through package access.
 */
package com.fenlatra.lite.widget.flipper;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenlatra.lite.response.BookInfo;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

public final class NoticeFlipper {
    /**
     * Set by setItems: true after a non-empty list, false after null or an empty list.
     */
    private boolean itemsLoaded;
    private ImageView toggleView;
    private ViewFlipper flipper;
    LinearLayout panel;
    private ProgressBar progressBar;
    View rootView;

    private Context context;
    private ItemListener listener;
    /**
     * One ToggleListener serves both the open progress bar and the close image, and tells them
     * apart by view id.
     */
    private OnClickListener clickListener = new ToggleListener(this);
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutListener(this);

    /**
     * Clears the view's animation once it ends, so no transform is left behind. ToggleListener
     * turns fill-after off, so nothing else keeps the end state.
     */
    final class ClearAnimationListener implements AnimationListener {
        private View view;

        public ClearAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.clearAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public interface ItemListener {
        void onItemSelected(BookInfo.Notice notice);
    }
    
    /**
     * root must contain notice_open, notice_panel and notice_close, because the calls after each
     * lookup use the result without a null check.
     */
    public NoticeFlipper(Context context, View root) {
        this.context = context;
        this.rootView = root;
        progressBar = (ProgressBar) rootView.findViewById(R.id.notice_open);
        progressBar.setOnClickListener(clickListener);
        
        panel = (LinearLayout) rootView.findViewById(R.id.notice_panel);
        ViewTreeObserver observer = panel.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
        
        flipper = (ViewFlipper) rootView.findViewById(R.id.notice_flipper);
        
        toggleView = (ImageView) rootView.findViewById(R.id.notice_close);
        toggleView.setOnClickListener(clickListener);
    }
    
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
    
    public void setItems(ArrayList<BookInfo.Notice> notices) {
        if (flipper != null) {
            // Stopping and clearing first means each call replaces the old notices instead of
            // adding to them.
            flipper.stopFlipping();
            flipper.removeAllViews();
            if (notices != null && !notices.isEmpty()) {
                itemsLoaded = true;
                for (BookInfo.Notice notice : notices) {
                    TextView itemView = (TextView) View.inflate(context, R.layout.lite_notice_item, null);
                    itemView.setText(notice.text);
                    itemView.setOnClickListener(new ItemClickListener(notice));
                    flipper.addView(itemView);
                }
                // A single notice stays fixed, since flipping needs at least two children.
                if (notices.size() > 1) {
                    flipper.startFlipping();
                }
            } else {
                itemsLoaded = false;
            }
        }
    }
    
    public boolean hasItems() {
        return itemsLoaded;
    }
    
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }
    
    public void hide() {
        rootView.setVisibility(View.GONE);
    }
    
    /**
     * Keeps its own notice, so each view reports the item it was built from. The listener is read
     * at click time, so calling setListener after setItems still takes effect.
     */
    final class ItemClickListener implements OnClickListener {
        private BookInfo.Notice item;
        
        public ItemClickListener(BookInfo.Notice item) {
            this.item = item;
        }
        
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }
}
