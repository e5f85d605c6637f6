package com.baidu.shucheng91.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.baidu.shucheng91.bookread.text.textpanel.page.PageProgressPainter;
import com.baidu.shucheng91.bookread.text.textpanel.page.TextPage;
import com.nd.android.pandareaderlib.util.file.FileResolver;

import java.io.File;

/**
 * Bitmap helpers: validity checks, recycling, scaling, and the pictures that text content can
 * carry inline (a picture reference between the tag marks of a paragraph is laid out as an image
 * the width of the page).
 */
public final class BitmapUtils {

    /** Tallest an inline picture may be drawn, in pixels; set by the paragraph being laid out. */
    private static int maxHeight = Integer.MAX_VALUE;

    private BitmapUtils() {
    }

    /** No bitmap, or a recycled one. */
    public static boolean isEmpty(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    public static boolean isInvalid(Bitmap bitmap) {
        return isEmpty(bitmap);
    }

    public static boolean isInvalid(BitmapDrawable drawable) {
        return drawable == null || isEmpty(drawable.getBitmap());
    }

    /** Recycles the drawable's bitmap. */
    public static void recycle(BitmapDrawable drawable) {
        if (drawable != null) {
            recycle(drawable.getBitmap());
        }
    }

    public static void recycle(Bitmap bitmap) {
        if (!isEmpty(bitmap)) {
            bitmap.recycle();
        }
    }

    /** The bitmap scaled to the size; the source is recycled when a new one was made. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (isEmpty(bitmap) || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static void setMaxHeight(int height) {
        maxHeight = height > 0 ? height : Integer.MAX_VALUE;
    }

    /** "book · chapter", leaving out an empty part. */
    public static CharSequence formatTitle(String bookName, String chapterTitle) {
        if (TextUtils.isEmpty(bookName)) {
            return chapterTitle == null ? "" : chapterTitle;
        }
        if (TextUtils.isEmpty(chapterTitle)) {
            return bookName;
        }
        return bookName + " \u00b7 " + chapterTitle;
    }

    /** The picture file an inline reference names: a path, or a path in the app folder. */
    private static File pictureFile(String reference) {
        if (TextUtils.isEmpty(reference)) {
            return null;
        }
        String ref = reference.trim();
        File file = new File(ref);
        if (file.isFile()) {
            return file;
        }
        String resolved = FileResolver.resolvePath(ref);
        if (resolved != null) {
            file = new File(resolved);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** Size of the picture after fitting it to width and to the height limit. */
    private static int[] fittedSize(File file, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = width > 0 && options.outWidth > width ? (float) width / options.outWidth : 1.0F;
        int w = Math.max(1, (int) (options.outWidth * scale));
        int h = Math.max(1, (int) (options.outHeight * scale));
        if (h > maxHeight) {
            w = Math.max(1, w * maxHeight / h);
            h = maxHeight;
        }
        return new int[] {w, h, options.outWidth, options.outHeight};
    }

    /**
     * Height (px) an inline picture takes on a page of the screen width; 0 when the reference is
     * no picture.
     */
    public static float measureTextWidth(String reference, String text, String chapterTitle) {
        File file = pictureFile(reference);
        if (file == null) {
            return 0.0F;
        }
        int width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        int[] size = fittedSize(file, width);
        return size == null ? 0.0F : size[1];
    }

    /**
     * Lays an inline picture out at y on the page, centred, and returns the height it takes.
     * With measure set only the height is computed.
     */
    public static int layoutSegment(TextPage page, PageProgressPainter.ImageItem item, Paint paint,
            float y, boolean measure) {
        File file = pictureFile(item.getLabel());
        if (file == null) {
            return 0;
        }
        int[] size = fittedSize(file, page.getTextWidth());
        if (size == null) {
            return 0;
        }
        if (!measure) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int sample = 1;
            while (size[2] / (sample * 2) >= size[0] && size[3] / (sample * 2) >= size[1]) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (isEmpty(bitmap)) {
                return 0;
            }
            if (bitmap.getWidth() != size[0] || bitmap.getHeight() != size[1]) {
                bitmap = scale(bitmap, size[0], size[1]);
            }
            item.setBitmap(bitmap);
            item.setPosition((page.getTextWidth() - size[0]) / 2.0F, y);
            if (page.getRenderer() != null) {
                page.getRenderer().addImage(item);
            }
        }
        return size[1];
    }
}
