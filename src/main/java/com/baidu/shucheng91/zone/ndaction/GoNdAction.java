package com.baidu.shucheng91.zone.ndaction;

import android.webkit.URLUtil;
import android.webkit.WebView;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

public class GoNdAction extends NdAction {
    @Override
    protected final int handle(WebView sender, ActionRequest request, NdActionHandler handler) {
        super.handle(sender, request, handler);
        String url = request.getUrl();
        if (URLUtil.isNetworkUrl(url)) {
            sender.loadUrl(url);
        } else {
            ToastUtil.show(R.string.url_wrong);
        }
        return 0;
    }
}
