/*
 * Shows one document page as a ViewGroup that stacks three layers: an ImageView holding a
 * screen-sized bitmap rendered in the background, an optional grid of tiles for the visible
 * region, and an overlay that draws search boxes and links on top. Subclasses supply the drawing
 * and the link lookup. After the main constructor, setPage has to be called to size the page and
 * start rendering; startLoading can come first to show a spinner. renderTiles adds the tile layer,
 * rendering each tile on a shared executor, and cancelTiles drops it and cancels the pending
 * renders.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.shucheng91.bookread.pdf.LinkInfo;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.common.DisplayConfig;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;
import java.util.concurrent.Future;

public abstract class PageView extends ViewGroup {

    Context context;

    private AsyncTask<Void, Void, LinkInfo[]> loadTask;
    protected Bitmap bitmap;
    /**
     * The size the page is fitted to; setPage scales by its width.
     */
    private DisplayConfig docSize;
    protected DisplayConfig scaledSize;
    protected float scale;

    protected int pageIndex;

    // 图片视图元素.
    ImageView imageView;
    ProgressBar loadingBar;
    private View overlay;

    RectF[] searchBoxes;
    LinkInfo[] linkInfos;
    Paint paint;
    boolean loading;
    protected DisplayConfig layoutSize;
    /**
     * renderTiles compares this with the visible region, in this view's coordinates, to skip
     * re-tiling; it is cleared whenever the tiles are dropped.
     */
    protected Rect tileRect;

    // 是否在modifying过程中bitmap.recycle.
    private boolean recycleOnChange;
    boolean linkHighlighting;

    final Handler handler = new Handler();
    /**
     * The spinner size, 30dp converted to pixels once for the class.
     */
    private static final int loadingSize = CommonUtils.dpToPixelsInt(30.0F);

    /**
     * Pending tile renders, kept so cancelTiles can stop them; only cancelTiles empties this list.
     */
    private final ArrayList<Future<PageTile>> tileFutures = new ArrayList<>();

    protected TileContainer tileContainer;

    /**
     * Constructs a PageView Note that setPage needs to be called manually after this one
     */
    public PageView(Context context, DisplayConfig docSize) {
        super(context);
        this.context = context;
        this.docSize = docSize;
        setBackgroundColor(Color.WHITE);
    }

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Releases the bitmap memory held by the page. The image is detached first so the view does
     * not draw a recycled bitmap, then the tiles are freed and a collection is requested.
     */
    public final void recycle() {
        if (null != imageView) imageView.setImageBitmap(null);

        BitmapUtils.recycle(bitmap);
        bitmap = null;

        if (null != tileContainer) {
            tileContainer.recycleImages();
            removeView(tileContainer);
            tileContainer = null;
        }

        System.gc();
    }

    /**
     * Puts the view in the waiting state for a new page. It cancels any render in progress, clears
     * the old image and tiles, and shows a spinner, which is created only once.
     */
    public final void startLoading(int page) {
        // If we've got a loadtask running. Cancel it
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loading = true;

        this.pageIndex = page;
        // scaledSize falls back to docSize so that onMeasure has a size before setPage runs.
        if (scaledSize == null) {
            this.scaledSize = docSize;
        }

        if (null != imageView) imageView.setImageBitmap(null);

        if (null != tileContainer) {
            tileContainer.recycleImages();
            removeView(tileContainer);
            tileContainer = null;
        }

        if (null == loadingBar) {
            loadingBar = new ProgressBar(context);
            loadingBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.lite_tag_loading_layer));
            addView(loadingBar);
        }

    }

    public void setPage(int page, DisplayConfig pageSize) {
        // Cancel pending render task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loading = false;

        this.pageIndex = page;
        if (null == imageView) {
            imageView = new PageImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(imageView);
        }

        // Fits the page to the document width: a docSize 1080 wide and a 540x720 page give scale
        // 2.0 and scaledSize 1080x1440.
        scale = (float) docSize.width / pageSize.width;
        scaledSize = new DisplayConfig((int) (pageSize.width * scale), (int) (pageSize.height * scale));

        // Drops the old bitmap reference without recycling it, so a fresh bitmap is allocated
        // below.
        if (recycleOnChange) {
            imageView.setImageBitmap(null);
            bitmap = null;
        }

        // The render bitmap follows the screen size times the render scale, not the page size,
        // which lets an existing bitmap be reused across pages.
        DisplayConfig displaySize = DisplayConfig.getDisplaySize();
        float screenScale = RenderExecutors.getRenderScale();
        int bitmapWidth = (int) (displaySize.width * screenScale);
        int bitmapHeight = (int) (displaySize.height * screenScale);
        // Reuse bitmap if we can
        if (bitmap == null || bitmap.isRecycled()) {
            // Catching Throwable also covers OutOfMemoryError; on failure the bitmap stays null
            // and no render starts.
            try {
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                ErrorLogger.error(e);
            }
        }

        // Render the page in the background
        if (bitmap != null && !bitmap.isRecycled()) {
            loadTask = new PageRenderTask(this, bitmapWidth, bitmapHeight);
            loadTask.execute();
        }

        if (null == overlay) {
            overlay = new LinkHighlightView(this, context);
            addView(overlay);
        }

        requestLayout();
    }

    public void setSearchBoxes(RectF[] searchBoxes) {
        this.searchBoxes = searchBoxes;
        if (null != overlay) overlay.invalidate();
    }

    public void setLinkHighlighting(boolean f) {
        linkHighlighting = f;
        if (null != overlay) overlay.invalidate();
    }

    protected abstract LinkInfo[] getPageLinks();

    protected abstract void drawPage(Bitmap bmp, int screenWidthPixel, int screenHeightPixel, int pageSliceX, int pageSliceY, int pageSliceWidthPixel,
                                     int pageSliceHeightPixel);

    /**
     * The unspecified mode takes the scaled page size, so scaledSize must already be set by
     * startLoading or setPage; the other modes take the offered size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                w = scaledSize.width;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
            default:
                w = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }

        int h;
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                h = scaledSize.height;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
            default:
                h = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }

        setMeasuredDimension(w, h);

        // Making a spec of size 0 and OR-ing in loadingSize gives an AT_MOST spec capped at the
        // spinner size.
        if (null != loadingBar) loadingBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST) | loadingSize,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST) | loadingSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;

        if (null != imageView) imageView.layout(0, 0, w, h);

        if (null != overlay) {
            overlay.layout(0, 0, w, h);
        }

        // Keep the tile container only while the layout size is unchanged.
        if (null != layoutSize) {
            if (layoutSize.width == w && layoutSize.height == h) {
                if (null != tileContainer && null != tileRect) {
                    tileContainer.layout(tileRect.left, tileRect.top, tileRect.right, tileRect.bottom);
                }
            } else {
                // A size change invalidates every tile, so the tiled region is forgotten and the
                // next renderTiles rebuilds the grid.
                layoutSize = null;
                tileRect = null;
                if (null != tileContainer) {
                    tileContainer.recycleImages();
                    removeView(tileContainer);
                    tileContainer = null;
                }
            }
        }

        if (null != loadingBar) {
            int lw = loadingBar.getMeasuredWidth();
            int lh = loadingBar.getMeasuredHeight();
            // Centers the spinner: w 1080 and lw 90 give left 495 and right 585.
            loadingBar.layout((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
        }
    }

    /**
     * Renders the visible part of the document as a grid of tiles. The view's bounds in its parent
     * are intersected with the document rectangle starting at (0,0), then shifted into this view's
     * coordinates. Nothing happens when they do not overlap, or when the region and size match the
     * last tiling. The locals layoutSize and docSize shadow the fields with the same names.
     */
    public final void renderTiles() {
        Rect in = new Rect(getLeft(), getTop(), getRight(), getBottom());
        DisplayConfig layoutSize = new DisplayConfig(in.width(), in.height());
        Rect docSize = new Rect(0, 0, this.docSize.width, this.docSize.height);

        if (!docSize.intersect(in)) return;
        docSize.offset(-in.left, -in.top);

        if (docSize.equals(tileRect) && layoutSize.equals(this.layoutSize))
            return;

        if (null == tileContainer) {
            tileContainer = new TileContainer(context);
            addView(tileContainer, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            // Keeps the highlight overlay above the newly added tiles.
            if (null != overlay) overlay.bringToFront();
        } else {
            tileContainer.recycleImages();
            tileContainer.removeAllViews();
        }

        // Split each side into pieces of about 256 px, at least 4 per side
        int divisions = Math.max(Math.max((docSize.width() + 256 - 1) / 256, (docSize.height() + 256 - 1) / 256), 4);

        // A region narrower than divisions pixels gives a width of 0, and createBitmap then
        // throws, which the catch below logs.
        int cellRowWidth = docSize.width() / divisions;
        int cellColHeight = docSize.height() / divisions;

        for (int y = 0; y < divisions; y++) {
            for (int x = 0; x < divisions; x++) {
                int index = y * divisions + x;
                try {
                    Bitmap tileBitmap = Bitmap.createBitmap(cellRowWidth, cellColHeight, Bitmap.Config.ARGB_8888);

                    // The tile bounds are relative to the grid and place the tile in the
                    // container; pageSlice is the same cell offset by the region's origin in view
                    // coordinates.
                    PageTile cacheTile = new PageTile(index, layoutSize,
                            new Rect(x * cellRowWidth, y * cellColHeight, (x + 1) * cellRowWidth, (y + 1) * cellColHeight));

                    Rect pageSlice = new Rect( //
                            docSize.left + x * cellRowWidth, docSize.top + y * cellColHeight,
                            docSize.left + (x + 1) * cellRowWidth, docSize.top + (y + 1) * cellColHeight);
                    PageImageView imageTile = new PageImageView(context);
                    imageTile.setTag(cacheTile);
                    tileContainer.addView(imageTile, cacheTile.bounds.width(), cacheTile.bounds.height());
                    // Each future is kept so that cancelTiles can interrupt the render.
                    Future<PageTile> future = RenderExecutors.getExecutor().submit(
                            new TileRenderCallable(this, pageSlice, tileBitmap, layoutSize, cacheTile, imageTile, docSize));
                    tileFutures.add(future);
                } catch (Throwable e) {
                    // A failure for one tile is logged and the loop moves on to the next tile.
                    ErrorLogger.error(e);
                }
            }
        }
    }

    /**
     * Drops the tile layer and its state so the next renderTiles rebuilds from scratch, then
     * interrupts renders still running and empties the future list.
     */
    public final void cancelTiles() {

        layoutSize = null;
        tileRect = null;

        if (null != tileContainer) {
            tileContainer.recycleImages();
            tileContainer.removeAllViews();
            removeView(tileContainer);
            tileContainer = null;
        }
        if (null != tileFutures && !tileFutures.isEmpty()) {
            for (Future<PageTile> future : tileFutures) {
                if (null != future && !future.isDone()) {
                    future.cancel(true);
                }
            }
            tileFutures.clear();
        }
    }

    public final int getPage() {
        return pageIndex;
    }

    @Override
    public boolean isOpaque() {
        // Declares the view fully opaque, which matches the white background set by the main
        // constructor, so views behind it need not be drawn.
        return true;
    }

    public final boolean isLoading() {
        // True only while the spinner exists and is visible.
        return null != loadingBar && loadingBar.getVisibility() == VISIBLE;
    }

}
