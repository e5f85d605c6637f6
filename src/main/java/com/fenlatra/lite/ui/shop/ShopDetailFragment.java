/*
 * Shop page that shows web content in a WebStrip under a top bar. onCreateView builds the top bar
 * and the avatar, login and upload helpers. The web view is set up by a runnable posted 200 ms
 * after onActivityCreated, and static helpers give that runnable and its companions access to the
 * arguments and fields. A page reports its book through onTitleChanged with id 100, which fills
 * the book fields and the share url and then posts a parent refresh. The inner ShopWebViewClient
 * hands clicked links to notifyAlert unless the page loads in place, and it keeps the top bar's
 * url and back button in step.
 */
package com.fenlatra.lite.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melmemex.shucheng.bookread.chaptercache.BookPaths;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.avatar.AvatarHelper;
import com.fenlatra.lite.config.AppConfig;
import com.fenlatra.lite.login.ThirdPartyLoginHelper;
import com.fenlatra.lite.mission.UploadImgHelper;
import com.fenlatra.lite.ui.NoOpClickListener;
import com.fenlatra.lite.ui.TemplateFragment;
import com.fenlatra.lite.ui.WebviewReceiver;
import com.fenlatra.lite.webkit.CacheModeWebViewClient;
import com.fenlatra.lite.webkit.WebViewHelper;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.widget.topbar.TopBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailFragment extends TemplateFragment {

    View rootView;
    WebviewReceiver webviewReceiver;

    /**
     * Null until the delayed setup runnable fills it, which is why the lifecycle, key and reload
     * methods all check it first.
     */
    WebStrip webView;
    /**
     * Incremented each time shouldOverrideUrl lets a url load inside this web view.
     */
    int blockedCount = 0;

    TopBar topBarController;
    /**
     * Created at field initialisation with this fragment and handed to the top bar in
     * onCreateView.
     */
    private TopBar.TopBarCallback webViewClient = new ShopDetailWebListener(this);

    /**
     * 用户头像设置
     */
    AvatarHelper avatarHelper;
    /**
     * 第三方登录
     */
    ThirdPartyLoginHelper loginHelper;
    /**
     * 奖励设置
     */
    UploadImgHelper missionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lite_layout_fm_shop_detail, container, false);
        // 直接在子视图内部消化事件，不向上
        rootView.setOnClickListener(new NoOpClickListener());
        View topView = rootView.findViewById(R.id.top_bar);

        //初始化顶部操作
        topBarController = new TopBar(topView);
        if (isShowSearch()) {
            topBarController.showSearch();
        } else {
            topBarController.hideSearch();
        }
        topBarController.setCallback(webViewClient);
        // Lets the callback hook up the share button in the custom area.
        topBarController.init();

        avatarHelper = new AvatarHelper(this);
        loginHelper = new ThirdPartyLoginHelper(this);
        missionManager = new UploadImgHelper(this);

        Bundle b = getArguments();
        // wrap defaults to true when there are no arguments or no key; only the first page added
        // by ShopDetailActivity passes false.
        boolean wrap = b != null ? b.getBoolean("wrap", true) : true;

        return wrap ? wrapView(rootView) : rootView;
    }

    static String prepareBookFile(ShopDetailFragment fragment) {
        // bookId stays 0 until onTitleChanged sets it, so before that the path is built for id
        // "0".
        String id = String.valueOf(fragment.bookId);
        String path = BookPaths.getBookPath(id);
        // 文件不存在时在后台线程中准备
        if (!new File(path).exists()) {
            // The path is returned at once while the background thread may still be preparing the
            // file, so callers cannot assume it exists yet; each call that finds no file starts
            // another thread.
            new Thread(new ShopDetailCacheRunnable(fragment, id)).start();
        }
        return path;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //异步初始化WEB
        runDelayed(new ShopDetailWebSetupRunnable(this), 200L);
    }

    /**
     * Closes this page: the listener (the page or activity that opened it) takes it back.
     */
    final void closePage() {
        notifyBack();
    }

    static ShopDetailFragment getHost(ShopDetailFragment fragment) {
        return fragment;
    }

    static String getUrlArgument(ShopDetailFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // Null when there are no arguments or no url key.
        return arguments != null ? arguments.getString("url") : null;
    }

    static boolean isShowUrl(ShopDetailFragment fragment) {
        Bundle arguments = fragment.getArguments();
        // False when there are no arguments or no show_url key.
        return arguments != null ? arguments.getBoolean("show_url") : false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Keeps the web strip's resume and pause in step with the fragment's.
            webView.onStripResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onStripPause();
        }
    }

    @Override
    public void onDestroyView() {
        topBarController = null;
        if (webviewReceiver != null) {
            // The receiver is unregistered before the view goes away; nulling it lets
            // registerWebviewReceiver register again for a new view.
            getActivity().unregisterReceiver(webviewReceiver);
            webviewReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The avatar, login and upload helpers are asked in turn, and the first one that claims
        // the result consumes it. Otherwise, for RESULT_OK, request code 2052 posts a reload after
        // 10 ms and 2050 or 2051 post a refresh, and both return without calling super. Code 2053
        // sends a refresh broadcast and then still falls through to super, as do all other codes
        // and non-OK results.
        if (avatarHelper != null && avatarHelper.onActivityResult(requestCode, data)) {
        } else if (loginHelper != null && loginHelper.handleActivityResult(requestCode, resultCode, data)) {
        } else if (missionManager != null && missionManager.onActivityResult(requestCode, data)){

        } else {
            if (resultCode == Activity.RESULT_OK) {
                if (2053 == requestCode) {
                    WebViewHelper.sendRefreshBroadcast(getActivity(), 2);
                }else if (2051 == requestCode || 2050 == requestCode) {
                    runDelayed(new ShopDetailRefreshRunnable(this), 10L);
                    return;
                } else if (2052 == requestCode) {
                    runDelayed(new ShopDetailReloadRunnable(this), 10L);
                    return;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (webView != null) {
            // The web view gets the key first; the template fragment handles it only if the web
            // view returns false.
            handle = webView.onKeyDown(keyCode, event);
        }
        return handle || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onMessage(String keyword) {
        //ignore
    }

    @Override
    public final void onAlert(String url) {
        //ignore
    }

    static void registerWebviewReceiver(ShopDetailFragment fragment) {
        // The null guard prevents a second registration, and the receiver is bound to whatever
        // webView holds at that moment.
        if (fragment.webviewReceiver == null) {
            fragment.webviewReceiver = new WebviewReceiver(fragment.webView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenlatra.lite.ALL_WEBVIEW_REFRESH");
            filter.setPriority(1000);
            fragment.getActivity().registerReceiver(fragment.webviewReceiver, filter);
        }
    }

    @Override
    public final void reload() {
        super.reload();
        // The base reload runs first, then the web page itself is reloaded if the view exists.
        if (webView != null) {
            //重新加载页面一下
            webView.reload();
        }
    }

    @Override
    public final void onTitleChanged(int id, String title) {
        super.onTitleChanged(id, title);
        // For id 100 the title is a JSON string with bookid, bookname, bookimg and bookintroduce.
        // A missing key throws JSONException, which is caught, so fields assigned before it keep
        // their new values. For example, bookid 7 gives bookUrl = share url + "7".
        switch (id){
            case 100:
                try {
                    JSONObject object = new JSONObject(title);
                    bookId = object.getInt("bookid");
                    bookName = object.getString("bookname");
                    bookImage = object.getString("bookimg");
                    bookIntro = object.getString("bookintroduce");

                    bookUrl = AppConfig.getInstance().getShareUrl() + bookId;

                    // Posted with zero delay, so the parent refresh runs after onTitleChanged has
                    // returned and all book fields are set.
                    runDelayed(new ShopDetailParentRefreshRunnable(this), 0L);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
        }
    }

    int bookId;
    String bookName;
    String bookImage;
    private String bookIntro;
    String bookUrl;

    /**
     * Web view client that decides whether a link opens in place, and updates the top bar as pages
     * load.
     */
    final class ShopWebViewClient extends CacheModeWebViewClient {
        public ShopWebViewClient(WebStrip mWeb) {
            super(mWeb);
        }

        @Override
        public final boolean shouldOverrideUrl(String url) {
            // When the page is not meant to load in place, the url goes to notifyAlert and
            // returning true stops it loading here; in ShopDetailActivity that path pushes a new
            // detail page.
            if (!ShopDetailFragment.this.shouldLoadInPlace()) {
                notifyAlert(url);
                return true;
            }
            blockedCount++;
            return false;
        }

        @Override
        public final void onPageStarted(String url) {
            if (topBarController != null) {
                topBarController.setUrl(url);
            }
        }

        @Override
        public final void onScrollChanged(int l, int t) {
            // Scroll and over-scroll offsets are passed on unchanged through the item-changed and
            // item-inserted notifications.
            notifyItemChanged(l, t);
        }

        @Override
        public final void onOverScrolled(int l, int t) {
            notifyItemInserted(l, t);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (topBarController != null) {
                // The back button is shown only while the web view has history to go back to.
                if (webView.canGoBack()) {
                    topBarController.showBack();
                } else {
                    topBarController.hideBack();
                }
            }
        }
    }
}
