/*
 * Sets a loaded drawable as an ImageView's background. A null drawable or view leaves it
 * untouched, and the URL and size flag are ignored.
 */
package com.fenlatra.lite.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenlatra.lite.image.DrawableLoader;

public final class ImageViewListener implements DrawableLoader.Callback {
    private ImageView imageView;

    public ImageViewListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onLoaded(String imgUrl, boolean tooSmall, Drawable d) {
        if (this.imageView != null && d != null) {
            this.imageView.setBackground(d);
        }
    }
}
