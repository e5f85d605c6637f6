package com.fenlatra.lite.widget.strip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlatra.lite.widget.loading.LoadingStrip;
import com.melmemex.zhuishu.R;

/**
 * The "nothing here" strip, inflated from a layout. The layout may hold a TextView
 * R.id.strip_message for the message, a view R.id.strip_progress shown while loading and a view
 * R.id.strip_retry that asks the listener to retry.
 */
public class NoneStrip implements LoadingStrip {

    private final View root;
    private final TextView message;
    private final View progress;
    private final View retry;
    private LoadingStripListener listener;

    public NoneStrip(Context context, int layoutRes) {
        root = View.inflate(context, layoutRes, null);
        message = (TextView) root.findViewById(R.id.strip_message);
        progress = root.findViewById(R.id.strip_progress);
        retry = root.findViewById(R.id.strip_retry);
        if (retry != null) {
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRetry();
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });
        }
        hideLoading();
        hideRetry();
        root.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        root.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setListener(LoadingStripListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnRetryListener(LoadingStripListener listener) {
        setListener(listener);
    }

    /**
     * Shows the strip with the given string resource as its message. ChapterIdentify passes its
     * split progress here instead: a value without a resource package byte shows as "n%", 0 as
     * no message.
     */
    public void showMessage(int stringRes) {
        if (message != null && stringRes == 0) {
            message.setVisibility(View.GONE);
        } else if (message != null) {
            if ((stringRes >>> 24) == 0) {
                message.setText(stringRes + "%");
            } else {
                message.setText(stringRes);
            }
            message.setVisibility(View.VISIBLE);
        }
        show();
    }

    public void showLoading() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (message != null) {
            message.setVisibility(View.GONE);
        }
        show();
    }

    public void hideLoading() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        if (message != null) {
            message.setVisibility(View.VISIBLE);
        }
    }

    public void showRetry() {
        if (retry != null) {
            retry.setVisibility(View.VISIBLE);
        }
        show();
    }

    public void hideRetry() {
        if (retry != null) {
            retry.setVisibility(View.GONE);
        }
    }
}
