package com.fenlatra.lite.widget.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

/**
 * The "loading failed" strip: a refresh arrow and a prompt. A tap anywhere on it hides it and asks
 * the listener to retry.
 */
public class ArrowLoadingStrip extends BaseLoadingStrip {

    private final LinearLayout root;
    private final TextView message;

    public ArrowLoadingStrip(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setClickable(true);
        root.setBackgroundColor(Color.WHITE);
        TextView arrow = new TextView(context);
        arrow.setText("\u21bb");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        arrow.setTextColor(Color.GRAY);
        arrow.setGravity(Gravity.CENTER);
        root.addView(arrow);
        message = new TextView(context);
        message.setText(R.string.lite_load_failed_retry);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        root.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return root;
    }

    public void setText(String text) {
        message.setText(text);
    }
}
