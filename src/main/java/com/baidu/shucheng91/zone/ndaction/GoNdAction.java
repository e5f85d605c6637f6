/*
 * Opens a link: the page path loads it in the sending WebView, and the dispatcher path hands it to
 * another app through ACTION_VIEW.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

public class GoNdAction extends NdAction {
    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        super.handle(sender, request, handler);
        String url = request.getUrl();
        // Only http and https URLs pass URLUtil.isNetworkUrl; anything else, null included, shows
        // a toast and still returns 0.
        if (URLUtil.isNetworkUrl(url)) {
            sender.loadUrl(url);
        } else {
            ToastUtil.show(R.string.url_wrong);
        }
        return 0;
    }

    /** Without a page to load it in (the dispatcher's path), the page opens in the browser. */
    @Override
    protected final int handle(ActionRequest request, NdActionHandler handler, boolean sync) {
        String url = request.getUrl();
        // -1 comes only when no app can handle the intent; a missing activity falls through to the
        // toast.
        if (URLUtil.isNetworkUrl(url) && getActivity() != null) {
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return 0;
            } catch (ActivityNotFoundException e) {
                return -1;
            }
        }
        ToastUtil.show(R.string.url_wrong);
        return 0;
    }
}
