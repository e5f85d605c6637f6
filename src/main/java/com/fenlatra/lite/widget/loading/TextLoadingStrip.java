package com.fenlatra.lite.widget.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

/**
 * The wait strip: a spinner with a line of text, an optional second line and an optional
 * percentage. It takes touches while showing so the content below cannot be used.
 */
public class TextLoadingStrip extends BaseLoadingStrip {

    private final LinearLayout root;
    private final TextView text;
    private final TextView subtext;

    public TextLoadingStrip(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setClickable(true);
        root.setBackgroundColor(Color.WHITE);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        root.addView(spinner);
        text = new TextView(context);
        text.setText(R.string.lite_loading);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(Color.DKGRAY);
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        subtext = new TextView(context);
        subtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtext.setTextColor(Color.GRAY);
        subtext.setGravity(Gravity.CENTER);
        subtext.setVisibility(View.GONE);
        root.addView(subtext);
        root.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return root;
    }

    public void setText(String value) {
        text.setText(value);
    }

    /** A second, smaller line; null or empty hides it. */
    public void setSubtext(String value) {
        subtext.setText(value);
        subtext.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Shows the percentage done after the text. */
    public void setProgress(int percent) {
        CharSequence base = context.getString(R.string.lite_loading);
        text.setText(base + " " + Math.max(0, Math.min(100, percent)) + "%");
    }

    /** Paints the strip in the given colour resource. */
    public void setBackgroundColor(int colorRes) {
        root.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    public void setWaitBackgroundColor(int colorRes) {
        setBackgroundColor(colorRes);
    }
}
