/*
 * Builds all its content in the constructor: a horizontal row with an indeterminate spinner, a
 * 0–100 horizontal bar that starts hidden, and a message text, set as the dialog's view.
 * setIndeterminate swaps which progress widget is visible, and setProgress moves the bar.
 * setMessage writes into the row's text, not the dialog's own message.
 */
package com.fenlatra.lite.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog with a spinner (or a bar when not indeterminate) and a message. */
public class LoadingDialog extends DialogBuilder {

    private final ProgressBar spinner;
    private final ProgressBar bar;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, cut to an int; at density 2.0 this is 32 px. It pads the row on all
        // sides and the message on its left.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        layout.addView(spinner);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, setProgress takes a percent; for example, 40 fills 40% of the bar.
        bar.setMax(100);
        bar.setVisibility(View.GONE);
        // A width of 0 with weight 1 lets the bar fill the room the message leaves in the row.
        layout.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);
        setView(layout);
    }

    @Override
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setIndeterminate(boolean indeterminate) {
        spinner.setVisibility(indeterminate ? View.VISIBLE : View.GONE);
        bar.setVisibility(indeterminate ? View.GONE : View.VISIBLE);
    }

    public void setProgress(int percent) {
        bar.setProgress(percent);
    }
}
