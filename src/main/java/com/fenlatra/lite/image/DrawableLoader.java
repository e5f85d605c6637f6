/*
 * Base class for loaders that hand decoded drawables back to a Callback on the main thread. Worker
 * tasks call deliverResult, which wraps the result in a LoadResult message to this Handler, and
 * handleMessage unpacks it and calls onLoaded. cancel removes results still queued.
 */
package com.fenlatra.lite.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class DrawableLoader extends Handler {

    static final class LoadResult {
        public String url;
        public boolean placeholder;
        public Drawable drawable;
        public Callback callback;

        public LoadResult(String url, boolean placeholder, Drawable drawable, Callback callback) {
            this.url = url;
            this.placeholder = placeholder;
            this.drawable = drawable;
            this.callback = callback;
        }
    }

    private final static int MSG_LOADED = 10000;

    private Context mContext;

    // 获取Context
    public final Context getContext() {
        return mContext;
    }

    public DrawableLoader(Context context) {
        // Binding to the main looper makes handleMessage, and so every delivered callback, run on
        // the main thread whatever thread posts the message.
        super(Looper.getMainLooper());
        // Only the application context is kept, so the loader does not hold the context object it
        // was given.
        this.mContext = context.getApplicationContext();
    }

    public interface Callback {
        // 完成加载
        void onLoaded(String url,
                      boolean placeholder,
                      Drawable drawable);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 加载完毕
            case MSG_LOADED: {
                LoadResult result = (LoadResult) msg.obj;
                // A null callback drops the result without error.
                if (result.callback != null) {
                    result.callback.onLoaded(result.url, result.placeholder, result.drawable);
                }
                break;
            }

            default: {
                super.handleMessage(msg);
                break;
            }
        }

    }

    // 加载图片
    public abstract void load(String url, Callback callback);

    // 发送加载完毕的消息
    protected final void deliverResult(String url, boolean placeholder, Drawable drawable, Callback callback) {
        obtainMessage(MSG_LOADED, new LoadResult(url, placeholder, drawable, callback)).sendToTarget();
    }

    // 取消加载，移除未处理的消息
    public void cancel() {
        // Only messages already queued are removed; a task still running can post a result
        // afterwards.
        removeMessages(MSG_LOADED);
    }

}
