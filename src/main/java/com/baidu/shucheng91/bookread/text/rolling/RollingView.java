/*
 * Reading view for rolling mode. It draws two text pages split at the horizontal line topMargin
 * and forwards gestures to a RollingCallback. Each region uses its own save, clip and restore so
 * that clips do not carry over, and the final restoreToCount undoes everything the method saved.
 */
package com.baidu.shucheng91.bookread.text.rolling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.shucheng91.bookread.text.gesture.ReadingViewBase;
import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.melmemex.zhuishu.R;

public final class RollingView extends ReadingViewBase {

    private final Context context;
    private RollingCallback callback;

    public RollingView(Context context) {
        super(context);
        this.context = context;
    }

    public void setCallback(RollingCallback callback) {
        this.callback = callback;
    }

    // 滚屏时，绘制文字
    public void drawRollingPages(Canvas canvas, int topMargin, TextPage middlePage, TextPage upPage, float t, float w, Paint paint) {
        int saveCount = canvas.save();

        canvas.translate(0, 0);

        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // 绘制 topMargin 以下的部分
        canvas.save();
        // Below the line, middlePage is drawn clipped to topMargin through height; a page without
        // content is skipped.
        Rect clip = new Rect();
        clip.left = 0;
        clip.top = topMargin;
        clip.right = width;
        clip.bottom = height;
        canvas.clipRect(clip);
        if (middlePage != null && middlePage.hasContent()) {
            middlePage.draw(canvas, t, w, paint);
        }
        canvas.restore();

        // 绘制 topMargin 以上的部分
        canvas.save();
        // Above the line, upPage fills 0 through topMargin, so the two pages meet at topMargin.
        clip = new Rect();
        clip.left = 0;
        clip.top = 0;
        clip.right = width;
        clip.bottom = topMargin;
        canvas.clipRect(clip);
        if (upPage != null && upPage.hasContent()) {
            upPage.draw(canvas, t, w, paint);
        }
        canvas.restore();

        // 绘制阴影部分
        canvas.save();
        // The shadow is set to a band of its intrinsic height that ends at topMargin and is drawn
        // over the upper page; for example, topMargin 300 and a 20 px shadow cover y 280 to 300.
        Drawable shadow = context.getResources().getDrawable(R.drawable.lite_rolling_shadow);
        clip = new Rect();
        clip.left = 0;
        clip.top = topMargin - shadow.getIntrinsicHeight();
        clip.right = width;
        clip.bottom = topMargin;
        shadow.setBounds(clip);
        shadow.draw(canvas);
        canvas.restore();

        canvas.restoreToCount(saveCount);
    }

	/**
	 * The end of a gesture is reported through callback.onScrollStart; nothing happens when no
	 * callback is set.
	 */
	@Override
	public final void onGestureEnd() {
		if(callback != null) {
			callback.onScrollStart();
		}
	}

	/**
	 * The offset is fromX - toX truncated to an int, with skip set to false; for example, 120 and
	 * 100.5 give 19.
	 */
	@Override
	public final void onGestureMove(int pageIndex, float fromX, float toX) {
		if(callback != null) {
			callback.onScrollTo(pageIndex, (int)(fromX - toX), false);
		}
	}
}
