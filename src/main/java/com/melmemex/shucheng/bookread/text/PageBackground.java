/*
 * Process-wide singleton that paints the page background once into a portrait bitmap and copies it
 * onto the screen for each page. prepare must run first: it builds or reuses an RGB_565 bitmap of
 * short side by long side, fills it with a solid color (background type 2) or a tiled asset image,
 * adds left and right frame images for box style 1, and sets drawn. draw and drawPart copy the
 * bitmap to the screen, rotating by 270° on a landscape canvas. drawContent, which prepareExport
 * calls, paints page text onto the same bitmap. The frame bitmaps and rects are static; draw
 * reuses them in solid-color mode.
 */
package com.melmemex.shucheng.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.common.BitmapUtils;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.Logger;
import com.melmemex.zhuishu.R;

import java.io.InputStream;

/**
 * 页面背景.
 * 
 */
public class PageBackground {

    // 页面背景
    private static volatile PageBackground instance;
    // 左侧方框
    private static Bitmap leftBoxBitmap;
    // 左侧方框矩形
    private static RectF leftBoxRect;
    // 右侧方框矩形
    private static RectF rightBoxRect;
    // 右侧方框
    private static Bitmap rightBoxBitmap;
    // 页面位图
    private Bitmap pageBitmap;
    // 背景位图
    private Bitmap backgroundBitmap;
    // 背景路径
    private String backgroundPath;
    // 绘制 
    private boolean drawn = false;
    // 所有者hash
    private int ownerHash = 0;
    // 应用设置 
    private AppSettings settings;

    // 私有化构造器
    private PageBackground() {
        // Settings are fetched once, but every prepare and draw reads their current values, so a
        // change shows on the next call.
        settings = AppSettings.getInstance();
    }

    /**
     * 初始化.
     */
    public static void init() {
    }

    /**
     * 获得页面背景(其为单例).
     * 
     * @return PageBackground 页面背景
     */
    public static PageBackground getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (PageBackground.class) {
                if (instance == null) {
                    instance = new PageBackground();
                }
            }
        }
        return instance;
    }

    /**
     * 为指定所有者绘制指定大小的位图.
     * 
     * @param owner 所有者
     * @param width 页面宽
     * @param height 页面高
     */
    public final void prepare(Activity owner, int width, int height) {

        // Example: a 1080×1920 portrait view swaps to width 1920, height 1080. A 1920×1080
        // landscape view keeps those values. Both produce the same 1080×1920 bitmap via
        // createBitmap(height, width).
        boolean landscape = width > height;
        // 交换后 width 为长边, height 为短边
        if (!landscape) {
            int temp = width;
            width = height;
            height = temp;
        }

        /*
         * 标记拥有者.
         */
        ownerHash = owner.hashCode();

        /*
         * 创建页面位图.
         */
        if (BitmapUtils.isInvalid(pageBitmap) || (landscape && pageBitmap.getHeight() < width)) {
            // The bitmap is rebuilt when invalid, or in landscape when its height is below the
            // long side. On OutOfMemoryError pageBitmap is null and prepare returns before drawn
            // is set.
            BitmapUtils.recycle(pageBitmap);
            try {
                System.gc();
                pageBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError error) {
                Logger.e(error);
                pageBitmap = null;
                return;
            }
            pageBitmap.eraseColor(Color.WHITE);
        }

        // Everything below paints into pageBitmap; the canvas width is the short side and its
        // height the long side.
        Canvas canvas = new Canvas(pageBitmap);

        /*
         * 绘制背景.
         */
        if (settings.getBackgroundType() == 2) {
            pageBitmap.eraseColor(settings.getBackgroundColor());
        } else {
            // The tile area is passed as (height, width), which is short side then long side,
            // matching this portrait canvas.
            backgroundBitmap = loadBackground(owner);
            if (!BitmapUtils.isInvalid(backgroundBitmap)) {
                tileBackground(canvas, backgroundBitmap, height, width);
            }
        }

        /*
         * 绘制边框.
         */
        if (settings.getBoxStyle() == 1) {
            // Each frame strip spans the full long edge at its image's width. In landscape the
            // canvas is rotated 90° about (W/2, W/2), W being the canvas width, which maps (x, y)
            // to (W − y, x). The left strip therefore covers the bitmap's top edge and the right
            // strip its bottom edge, and draw's 270° turn puts them at the screen's left and
            // right.
            Bitmap bitmap = null;
            if (landscape) {
                bitmap = BitmapFactory.decodeResource(owner.getResources(),
                        R.drawable.bookbox_hori_left);
            } else {
                bitmap = BitmapFactory.decodeResource(owner.getResources(),
                        R.drawable.bookbox_left);
            }
            canvas.save();
            RectF rect = new RectF(0, 0, bitmap.getWidth(), canvas.getHeight());
            if (landscape) {
                canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
                rect.bottom = canvas.getWidth();
            }
            // The frames are kept in static fields so draw can paint them directly in solid-color
            // mode.
            leftBoxBitmap = bitmap;
            leftBoxRect = rect;
            canvas.drawBitmap(bitmap, null, rect, null);
            canvas.restore();

            bitmap = BitmapFactory.decodeResource(owner.getResources(), R.drawable.bookbox_right);
            canvas.save();
            rect = new RectF(canvas.getWidth() - bitmap.getWidth(), 0, canvas.getWidth(),
                    canvas.getHeight());
            if (landscape) {
                canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
                rect.left = canvas.getHeight() - bitmap.getWidth();
                rect.right = canvas.getHeight();
                rect.bottom = canvas.getWidth();
            }
            rightBoxBitmap = bitmap;
            rightBoxRect = rect;
            canvas.drawBitmap(bitmap, null, rect, null);
            canvas.restore();
        }

        // drawn is set only after a full pass, which gates draw.
        drawn = true;

    }

    /**
     * 铺背景.
     * 
     * @param canvas 画布
     * @param b 位图
     * @param width 宽度
     * @param height 高度
     */
    private void tileBackground(Canvas canvas, Bitmap b, int width, int height) {
        // The tile count is a ceiling per axis. Example: a 256×256 image on 1080×1920 gives
        // 1080/256 = 4 remainder 56, so 5 columns, and 1920/256 = 7 remainder 128, so 8 rows; the
        // last tiles are clipped.
        if (canvas == null || b == null) {
            return;
        }
        String backImg = settings.getBackgroundImage();
        // This one asset path is stretched over the whole canvas instead of tiled.
        boolean isSplashImage = "TextBackImage/1/image.jpg".equals(backImg);
        if (isSplashImage) {
            canvas.drawBitmap(b, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } else {
            int bWidth = b.getWidth();
            int bHeight = b.getHeight();
            int hLoopNum = width % bWidth == 0 ? (width / bWidth) : (width / bWidth) + 1;
            int vLoopNum = height % bHeight == 0 ? (height / bHeight) : (height / bHeight) + 1;
            for (int i = 0; i < vLoopNum; i++) {
                for (int j = 0; j < hLoopNum; j++) {
                    canvas.drawBitmap(b, j * bWidth, i * bHeight, null);
                }
            }
        }
    }

    /**
     * 加载背景.
     * 
     * @param context 当前
     * @return Bitmap 位图
     */
    private Bitmap loadBackground(Context context) {
        // The cached bitmap is returned while the path is unchanged and the bitmap is not
        // recycled. The old bitmap is recycled only after the new asset opens, so a failed open
        // keeps the previous one and the Throwable is just logged.
        String backimg = settings.getBackgroundImage();
        if (backgroundPath != null && backgroundPath.equals(backimg)) {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                return backgroundBitmap;
            }
        }
        try {
            InputStream input = context.getAssets().open(backimg);
            if (!BitmapUtils.isInvalid(backgroundBitmap)) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = BitmapFactory.decodeStream(input);
            backgroundPath = backimg;
        } catch (Throwable t) {
            Logger.e(t);
        }
        return backgroundBitmap;
    }

    /**
     * 为指定所有者绘制指定画布.
     * 
     * @param canvas 画布
     */
    public final void draw(Canvas canvas) {
        // Nothing is drawn until prepare has finished a pass at least once.
        if (!drawn) {
            return;
        }
        // Solid-color mode fills the canvas directly instead of copying pageBitmap, then adds the
        // stored frames for box style 1.
        if (settings.getBackgroundType() == 2) {
            canvas.drawColor(settings.getBackgroundColor());
            if (settings.getBoxStyle() == 1) {
                canvas.drawBitmap(leftBoxBitmap, null, leftBoxRect, null);
                canvas.drawBitmap(rightBoxBitmap, null, rightBoxRect, null);
            }
        } else if (!BitmapUtils.isInvalid(pageBitmap)) {
            // A landscape canvas rotates 270° about (W/2, W/2), mapping bitmap (x, y) to (y, W −
            // x). This undoes prepare's 90° turn, so the portrait bitmap fills the landscape
            // screen.
            if (canvas.getWidth() > canvas.getHeight()) {
                canvas.save();
                canvas.rotate(270, pageBitmap.getWidth() / 2, pageBitmap.getWidth() / 2);
                canvas.drawBitmap(pageBitmap, 0, 0, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(pageBitmap, 0, 0, null);
            }
        }
    }

    /**
     * 显示一部分背景.
     * 
     * @param canvas canvas对象
     * @param rect 矩形
     */
    public final void drawPart(Canvas canvas, Rect rect) {
        if (!BitmapUtils.isInvalid(pageBitmap)) {
            if (canvas.getWidth() > canvas.getHeight()) {
                canvas.save();
                // A landscape screen rect is mapped back into bitmap coordinates. Example: on a
                // 1920×1080 canvas, rect (100, 200, 300, 500) gives srcRect (580, 100, 880, 300),
                // which the rotation puts back on the original screen area.
                Rect srcRect = new Rect(canvas.getHeight() - rect.bottom, rect.left,
                        canvas.getHeight() - rect.bottom + rect.height(), rect.right);
                canvas.rotate(270, pageBitmap.getWidth() / 2, pageBitmap.getWidth() / 2);
                canvas.drawBitmap(pageBitmap, srcRect, srcRect, null);
                canvas.restore();
            } else {
                canvas.drawBitmap(pageBitmap, rect, rect, null);
            }
        }
    }

    /**
     * 获得页面位图.
     * 
     * @return Bitmap 位图
     */
    /** TextDraw's name for draw(Canvas). */
    public final void drawBackground(Canvas canvas) {
        draw(canvas);
    }

    /** TextDraw's name for drawPart(Canvas, Rect). */
    public final void drawArea(Canvas canvas, Rect rect) {
        drawPart(canvas, rect);
    }

    /**
     * Null before the first prepare and after an allocation failure.
     */
    public final Bitmap getPageBitmap() {
        return pageBitmap;
    }

    /**
     * Draws the shown page onto the page bitmap before it is exported (shared as an image). The
     * bitmap is portrait-shaped, so landscape text is rotated onto it.
     */
    public final void prepareExport(TextPage page, Paint painter, boolean noteOpen) {
        // Orientation comes from the application's configuration, not from any canvas.
        android.content.res.Resources resources =
                com.baidu.shucheng91.ApplicationInit.appContext.getResources();
        boolean landscape = resources.getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        drawContent(page, painter, landscape);
    }

    /**
     * 绘制页面内容.
     * 
     * @param page 当前页面
     * @param painter 绘画
     * @param landscape 是否为横着的
     */
    public final void drawContent(TextPage page, Paint painter, boolean landscape) {
        if (page != null) {
            // pageBitmap must already exist, so prepare has to have succeeded. The 90° landscape
            // turn matches prepare, so draw turns the text back upright.
            Canvas canvas = new Canvas(pageBitmap);
            canvas.save();
            if (landscape) {
                canvas.rotate(90, pageBitmap.getWidth() / 2, pageBitmap.getWidth() / 2);
            }
            if (settings.getBoxStyle() == 1) {
                // Box style 1 offsets the text by the content insets so it sits inside the frames;
                // otherwise it starts at x 0.
                page.drawPage(canvas, ContentInsets.toScreenX(ContentInsets.getInsets().left),
                        ContentInsets.getInsets().top, painter);
            } else {
                page.drawPage(canvas, 0.0F, painter);
            }
            canvas.restore();
        }
    }

}
