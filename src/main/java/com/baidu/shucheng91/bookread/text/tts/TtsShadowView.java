/*
 * Reading view that forwards drag gestures to a PlayerCallback and draws a full-width shadow
 * strip. Moves report the drag distance through onRangeChanged, and the end of a gesture calls
 * onStart; with no listener set, both are ignored.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.shucheng91.bookread.text.gesture.ReadingViewBase;
import com.baidu.shucheng91.preread.menu.NightResourceResolver;
import com.baidu.shucheng91.setting.AppSettings;
import com.melmemex.zhuishu.R;

public final class TtsShadowView extends ReadingViewBase {
    private PlayerCallback listener;
    private final Context context;

    public TtsShadowView(final Context context) {
        super(context);
        this.context = context;
    }

    public final void setListener(final PlayerCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onGestureEnd() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public final void onGestureMove(final int action, final float current, final float previous) {
        if (listener != null) {
            // The distance is truncated toward zero, e.g. 120.7 minus 100.2 gives 20.
            listener.onRangeChanged(action, (int) (current - previous));
        }
    }

    public final void drawShadow(final Canvas canvas, final int top) {
        int count = canvas.save();
        canvas.translate((float) 0, (float) 0);
        canvas.getHeight();
        int width = canvas.getWidth();
        canvas.save();
        // Picks the day or night variant of the shadow drawable from the current night mode
        // setting.
        int drawableId = NightResourceResolver.resolveNightResource(context, R.drawable.lite_tts_shadow, AppSettings.getInstance().getNightMode());
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Rect bounds = new Rect();
        bounds.left = 0;
        bounds.top = top;
        bounds.right = width;
        // The height comes from the drawable itself, e.g. top 300 and an intrinsic height of 24
        // give bounds from 300 to 324.
        bounds.bottom = drawable.getIntrinsicHeight() + top;
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
        // Restoring to the count saved first returns the canvas to the state the caller passed in.
        canvas.restoreToCount(count);
    }
}
