/*
 * Drives and paints a slide-style page turn whose only moving coordinate is curl.x, kept within
 * 0..width by clamp. The caller picks a direction with locateCurl, starts with beginDrag and feeds
 * finger moves to dragTo. It then calls releaseCurl, which may switch the direction to a cancel
 * code. getScrollPoint or getScrollPointAlt and getDuration then set up a Scroller, whose steps
 * come back through scrollCurl. drawCurl paints each frame from curl.x and the direction passed
 * in. The fields start, curl, direction and dragged are shared across these calls, so each gesture
 * must begin with beginDrag.
 */
package com.baidu.shucheng91.common;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;

import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.shucheng.bookread.text.PageBackground;

/**
 * The page-turn animation of the flip mode. The turning page slides with the finger and casts a
 * shadow on the page under it: turning forward (direction 2) the shown page moves off to the left
 * over the next one; turning back (direction 1) the previous page comes in from the left over
 * the shown one. A drag released too early springs back: 65 returns a forward turn, 66 a
 * backward one. The curl position is the x of the turning page's right edge.
 */
public final class PageCurlRenderer {

    public static final int DIRECTION_BACK = 1;
    public static final int DIRECTION_FORWARD = 2;
    public static final int CANCEL_FORWARD = 65;
    public static final int CANCEL_BACK = 66;

    /** Full turn time across the whole width, in ms. */
    private static final int FULL_DURATION = 450;

    /**
     * At least 1 after setSize, so getDuration never divides by zero.
     */
    private int width;
    private int height;
    /**
     * The same object is returned by getCurlPosition, so callers see later moves through it.
     */
    private final PointF curl = new PointF();
    private final PointF start = new PointF();
    private int direction = DIRECTION_FORWARD;
    private int curlState;
    private boolean animating;
    /**
     * Set only by a touch move that actually travelled, and releaseCurl ignores gestures where it
     * stays false.
     */
    private boolean dragged;
    private Paint paint;
    private final Paint shadowPaint = new Paint();
    private final int shadowWidth = CommonUtils.dpToPixelsInt(12.0F);

    public PageCurlRenderer(int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** 2 while the finger drags, 255 while the animation runs. */
    public void setCurlState(int state) {
        this.curlState = state;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        if (!animating) {
            // Clearing it here means a finished animation cannot leave a drag flag that the next
            // release would act on.
            dragged = false;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Finger travel before a drag becomes a page turn. */
    public float getDragThreshold() {
        return CommonUtils.dpToPixelsInt(8.0F);
    }

    /** Where a turn in the given direction starts: the right edge forward, the left edge back. */
    public PointF getCornerPoint(int direction) {
        // A cancelled forward turn gets the right corner, where forward turns start.
        if (direction == DIRECTION_BACK || direction == CANCEL_BACK) {
            return new PointF(0, height);
        }
        return new PointF(width, height);
    }

    /**
     * The direction a touch at x starts: the right half turns forward, the left half back.
     */
    public int locateCurl(float x, float y, int touchAction) {
        // Only x counts, and a touch exactly at the middle turns forward. With width 1080, x 540
        // goes forward and 539 goes back.
        direction = x >= width / 2.0F ? DIRECTION_FORWARD : DIRECTION_BACK;
        return direction;
    }

    public void beginDrag(float x, float y, boolean fromTouch) {
        start.set(x, y);
        dragged = false;
        if (direction == DIRECTION_BACK) {
            // A back turn starts with the incoming page fully off to the left (edge at 0). A
            // forward turn starts with the shown page fully in place (edge at width).
            curl.set(0, y);
        } else {
            curl.set(width, y);
        }
    }

    /**
     * Moves the turning page with the finger. Forward, the page edge follows the finger's travel
     * from its start; back, the incoming page's edge does.
     */
    public void dragTo(float x, float y, boolean fromTouch) {
        float travel = x - start.x;
        if (fromTouch && Math.abs(travel) > 0) {
            dragged = true;
        }
        float edge;
        if (direction == DIRECTION_BACK || direction == CANCEL_BACK) {
            // A touch moves the edge by the finger's travel from the drag start. A Scroller
            // position (fromTouch false) is used as the edge directly.
            edge = fromTouch ? travel : x;
        } else {
            // Example: width 1080, drag started at 900 and the finger now at 600 give travel -300
            // and edge 780.
            edge = fromTouch ? width + travel : x;
        }
        // Clamped so the edge never leaves the page, however far the finger overshoots.
        curl.set(clamp(edge), y);
    }

    /**
     * The finger is lifted: a drag that went less than a third of the width springs back.
     */
    public void releaseCurl(float x, float y, boolean fromTouch) {
        // A tap with no travel, or a non-touch release, leaves the direction as it is.
        if (!fromTouch || !dragged) {
            return;
        }
        if (direction == DIRECTION_FORWARD) {
            // Example with width 1080: a forward edge at 700 is under 720, so the turn completes.
            // An edge at 800 becomes CANCEL_FORWARD.
            direction = curl.x < width * 2.0F / 3.0F ? DIRECTION_FORWARD : CANCEL_FORWARD;
        } else if (direction == DIRECTION_BACK) {
            // Example with width 1080: a back edge at 400 is past 360 and completes. An edge at
            // 300 becomes CANCEL_BACK.
            direction = curl.x > width / 3.0F ? DIRECTION_BACK : CANCEL_BACK;
        }
    }

    public int getCurlDirection() {
        return direction;
    }

    public PointF getCurlPosition() {
        return curl;
    }

    /** Distance left to the end of a turn (Scroller dx, dy). */
    public Point getScrollPoint(int direction) {
        if (direction == DIRECTION_BACK) {
            // A back turn runs the edge to width. Any other value, forward included, runs it to 0.
            return new Point((int) (width - curl.x), 0);
        }
        return new Point((int) -curl.x, 0);
    }

    /** Distance back to the start (a cancelled turn). */
    public Point getScrollPointAlt(int direction) {
        // CANCEL_BACK runs the edge back to 0. Anything else, CANCEL_FORWARD included, runs it
        // back to width.
        if (direction == CANCEL_BACK) {
            return new Point((int) -curl.x, 0);
        }
        return new Point((int) (width - curl.x), 0);
    }

    /** Time of the rest of the turn, in proportion to the distance left. */
    public int getDuration(int direction) {
        Point left = direction == CANCEL_BACK || direction == CANCEL_FORWARD
                ? getScrollPointAlt(direction) : getScrollPoint(direction);
        // Integer arithmetic. Example: width 1080 with 540 px left gives 450*540/1080 = 225 ms,
        // and short remainders never go below 100 ms.
        return Math.max(100, FULL_DURATION * Math.abs(left.x) / width);
    }

    /** A Scroller step of the animation. */
    public void scrollCurl(float x, float y, boolean fromTouch) {
        // Clamped like a drag, so a Scroller overshoot cannot push the edge past either side.
        curl.set(clamp(x), y);
    }

    private float clamp(float x) {
        if (x < 0) {
            return 0;
        }
        return x > width ? width : x;
    }

    /**
     * Draws the turn: the page underneath flat, then the turning page shifted to the curl
     * position over its own background, with a shadow along its edge.
     */
    public void drawCurl(Canvas canvas, TextPage currentPage, TextPage adjacentPage, int direction) {
        // Falls back to a default Paint when none was set.
        Paint textPaint = paint != null ? paint : new Paint();
        Rect insets = ContentInsets.getInsets();
        // This left is the padding without the frame share, and both pages are drawn at it.
        int left = ContentInsets.adjustLeft(insets.left);
        boolean back = direction == DIRECTION_BACK || direction == CANCEL_BACK;
        // Going back, the shown page stays underneath while the previous page slides over it.
        // Going forward, the next page lies underneath while the shown page slides off.
        TextPage under = back ? currentPage : adjacentPage;
        TextPage turning = back ? adjacentPage : currentPage;
        if (under != null) {
            under.drawAt(canvas, left, 0, textPaint);
        }
        // Shifting by curl.x - width puts the turning page's right edge at curl.x. With width 1080
        // and curl.x 780, the page moves 300 px left.
        float offset = curl.x - width;
        canvas.save();
        // Clipping to 0..curl.x keeps the shifted page from covering the page underneath to the
        // right of the edge. The height includes the top and bottom insets.
        canvas.clipRect(0, 0, curl.x, height + insets.top + insets.bottom);
        canvas.translate(offset, 0);
        PageBackground background = PageBackground.getInstance();
        // The background is drawn inside the translated clip, so the turning page is opaque and
        // hides the page underneath it.
        if (background != null) {
            background.drawBackground(canvas);
        }
        if (turning != null) {
            turning.drawAt(canvas, left, 0, textPaint);
        }
        canvas.restore();
        // No shadow is drawn when the edge sits exactly at 0 or at width.
        if (curl.x > 0 && curl.x < width) {
            // A new gradient is built every frame, fading from translucent black at the edge to
            // clear over shadowWidth px to the right.
            shadowPaint.setShader(new LinearGradient(curl.x, 0, curl.x + shadowWidth, 0,
                    0x55000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.drawRect(curl.x, 0, curl.x + shadowWidth, height, shadowPaint);
        }
    }
}
