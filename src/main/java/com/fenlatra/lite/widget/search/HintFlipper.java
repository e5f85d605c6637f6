/*
 * Rotates search hints in a ViewFlipper and reports taps through HintListener. setHints rebuilds
 * the flipper with one inflated text view per hint. Each view shows the formatted string as hint
 * text and stores the raw value as its tag, which HintClickListener reads back from the view on
 * screen. One click listener serves both the flipper and the hint_search icon.
 */
package com.fenlatra.lite.widget.search;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenlatra.lite.response.BookInfo;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

public final class HintFlipper {
    private OnClickListener clickListener = new HintClickListener(this);
    private ImageView clearButton;
    private Context context;
    ViewFlipper flipper;
    HintListener listener;
    private View root;
    
    public interface HintListener {
        void onHintSelected(String hint);
        void onHintsClick();
    }
    
    public HintFlipper(Context context, View root) {
        this.context = context;
        this.root = root;
        // The flipper may be absent from the layout, so it is checked here and in setHints. The
        // hint_search view must be present.
        flipper = (ViewFlipper) this.root.findViewById(R.id.hint_flipper);
        if (flipper != null) {
            flipper.setOnClickListener(clickListener);
        }

        clearButton = (ImageView) this.root.findViewById(R.id.hint_search);
        clearButton.setOnClickListener(clickListener);
    }
    
    public void setListener(HintListener listener) {
        this.listener = listener;
    }
    
    public void setHints(ArrayList<? extends BookInfo.Hint> hints) {
        if (flipper != null) {
            flipper.stopFlipping();
            flipper.removeAllViews();
            if (hints != null && !hints.isEmpty()) {
                for (BookInfo.Hint hint : hints) {
                    TextView hintView = (TextView) View.inflate(
                            context,
                            R.layout.lite_hint_item,
                            null
                    );
                    // setHint rather than setText, so the formatted value shows as placeholder
                    // text while the tag keeps the unformatted value.
                    hintView.setHint(context.getString(
                                R.string.hint_format,
                                hint.value
                    ));
                    hintView.setTag(hint.value);
                    flipper.addView(hintView);
                }
                if (hints.size() > 1) {
                    flipper.startFlipping();
                }
            }
        }
    }
}
