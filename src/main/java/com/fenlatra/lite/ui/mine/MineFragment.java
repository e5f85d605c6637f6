/*
 * Hosts the mine page: a WebStrip plus a fragment stack in the mine_container view, into which
 * links followed in the web content are loaded. onCreateView inflates the layout, and then
 * onActivityCreated builds the top bar and the avatar, third-party login and image upload helpers,
 * sets the stack listener, hands web setup to MineWebSetupTask and starts the refresh timer. Each
 * activity result is offered to the helpers in turn, then to the top stacked fragment, and a few
 * request codes schedule a refresh. The strip is paused and resumed along with the fragment, and a
 * refresh broadcast receiver lives until onDestroyView.
 */
package com.fenlatra.lite.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.FragmentStack;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.avatar.AvatarHelper;
import com.fenlatra.lite.data.ValueHolder;
import com.fenlatra.lite.login.ThirdPartyLoginHelper;
import com.fenlatra.lite.mission.UploadImgHelper;
import com.fenlatra.lite.response.BookConfig;
import com.fenlatra.lite.ui.DetailCallback;
import com.fenlatra.lite.ui.NoOpClickListener;
import com.fenlatra.lite.ui.SearchToggle;
import com.fenlatra.lite.ui.WebviewReceiver;
import com.fenlatra.lite.ui.main.MainChildFragment;
import com.fenlatra.lite.webkit.CacheModeWebViewClient;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.widget.topbar.TopBar;

import java.io.Serializable;

public class MineFragment extends MainChildFragment {
    /**
     * The lifecycle and reload methods check this for null before using it.
     */
    WebStrip webView;
    /**
     * Holds the view id of mine_container, which is the key for every fragment stack lookup and
     * loadInto call here.
     */
    int containerId;
    View rootView;
    private TopBar topBar;

    AvatarHelper avatarHelper;
    ThirdPartyLoginHelper loginHelper;
    UploadImgHelper missionHelper;
    /**
     * Non-null only while registered; onDestroyView unregisters it and clears the field.
     */
    WebviewReceiver webviewReceiver;

    /**
     * A value of -1 means the timer has not started, so onRefreshRequested ignores requests until
     * onActivityCreated sets it.
     */
    private long lastRefreshTime = -1;
    private TopBar.TopBarCallback topBarListener = new MineFragmentActionListener(this);
    private FragmentStack.FragmentStackListener fragmentListener = new MineFragmentPageListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.lite_layout_fm_mine, container, false);
        this.rootView.setOnClickListener(new NoOpClickListener());

        return rootView;
    }

    /**
     * 获取参数中的 ptlSysData 数据
     */
    public final BookConfig getSysData() {
        // Returns the BookConfig only when the arguments hold a ValueHolder under ptlSysData whose
        // value is a BookConfig. No arguments, a missing key or any other type gives null.
        final Bundle args = getArguments();
        if (args != null) {
            final Serializable data = args.getSerializable("ptlSysData");
            if (data != null && data instanceof ValueHolder) {
                final Object value = ((ValueHolder) data).getValue();
                if (value != null && value instanceof BookConfig) {
                    return (BookConfig) value;
                }
            }
        }

        return null;
    }

    @Override
    public final boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on rootView from onCreateView, which runs before this callback.
        View topBarv = this.rootView.findViewById(R.id.top_bar);
        this.topBar = new TopBar(topBarv);
        this.topBar.init();
        this.topBar.setCallback(topBarListener);
        View right = topBarv.findViewById(R.id.right);
        right.setVisibility(View.GONE);

        this.avatarHelper = new AvatarHelper(this);
        this.loginHelper = new ThirdPartyLoginHelper(this);
        this.missionHelper = new UploadImgHelper(this);
        this.containerId = this.rootView.findViewById(R.id.mine_container).getId();
        // The stack listener is set before any page is loaded into the container.
        this.getFragmentStack(this.containerId).setListener(fragmentListener);

        // Web setup runs in MineWebSetupTask, scheduled through postDelayed with no delay rather
        // than called here.
        postDelayed(new MineWebSetupTask(this), 0);

        // Starting the timer here turns on throttled refreshes from now on.
        this.lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters from the activity it was registered on, then clears the field so that
        // registerRefreshReceiver can register again for a new view.
        if (null != this.webviewReceiver) {
            getActivity().unregisterReceiver(this.webviewReceiver);
            this.webviewReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each helper returns true when it handled the request. The first one that does ends the
        // chain, and the empty branches mean nothing more is done.
        if (null != this.avatarHelper && this.avatarHelper.onActivityResult(requestCode, data)) {
            // 设置头像回调
        } else if (null != this.loginHelper && this.loginHelper.handleActivityResult(requestCode, resultCode, data)) {
            // 第三发登录回调
        } else if (null != this.missionHelper && this.missionHelper.onActivityResult(requestCode, data)) {
            // 任务回调
        } else {
            // Results other than RESULT_OK go straight to the superclass.
            if (resultCode == Activity.RESULT_OK) {
                final FragmentStack stack = getFragmentStack(this.containerId);
                if (stack != null && stack.getCount() > 0) {
                    // The topmost stacked fragment gets the result, and nothing else runs.
                    final SuperFragment fragment = stack.getFragmentAt(stack.getCount() - 1);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);

                        return;
                    }
                }

                // With an empty stack, requests 2053, 2051 and 2050 schedule
                // MineDelayedRefreshTask after 50 ms and 2052 schedules MineRefreshTask; any other
                // code falls through to super. Example: RESULT_OK for 2051 with no stacked
                // fragments posts the delayed refresh task.
                if (2053 == requestCode || 2051 == requestCode || 2050 == requestCode) {
                    postDelayed(new MineDelayedRefreshTask(MineFragment.this), 50);

                    return;
                } else if (2052 == requestCode) {
                    postDelayed(new MineRefreshTask(MineFragment.this), 50);

                    return;
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The nested stack handles the key first, as in the hosting activities.
        final FragmentStack stack = getFragmentStack(this.containerId);

        return stack.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public final void loadUrl(String url) {
        loadInto(this.containerId, url);
    }

    @Override
    public final void loadUrlWithHandlers(String url) {
        // Loads into the same container but passes null callbacks explicitly.
        loadInto(this.containerId, url, null, null);
    }

    @Override
    protected final boolean isPrimaryPage() {
        return true;
    }

    public final void pushFragment(SuperFragment fragment) {
        this.getFragmentStack(this.containerId).push(fragment);
    }

    @Override
    public final void onRefreshRequested() {
        // Allows at most one refresh per 3000 ms. Example: if the last refresh was at 10000 ms, a
        // request at 12000 is ignored, while one at 13000 proceeds and resets the time to 13000.
        if (this.lastRefreshTime >= 0 && System.currentTimeMillis() - this.lastRefreshTime >= 3000) {
            this.lastRefreshTime = System.currentTimeMillis();

            FragmentStack stack = getFragmentStack(this.containerId);
            if (stack != null) {
                // Pops a stacked page instead of reloading, so a refresh first returns to the web
                // view.
                if (stack.getCount() > 0) {
                    stack.pop();
                } else {
                    this.webView.reload();
                }
            }
        }
    }

    /**
     * Registers at most once, since further calls do nothing while a receiver exists. The receiver
     * gets the webView as it is at the moment of the call.
     */
    static void registerRefreshReceiver(MineFragment fragment) {
        if (fragment.webviewReceiver == null) {
            fragment.webviewReceiver = new WebviewReceiver(fragment.webView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenlatra.lite.ALL_WEBVIEW_REFRESH");
            // Priority only matters for ordered broadcasts, where it places this receiver early.
            filter.setPriority(1000);
            fragment.getActivity().registerReceiver(fragment.webviewReceiver, filter);
        }
    }

    public final void showSysData(BookConfig sysData) {
        // Loads only when the config, its pageUrl and the web view all exist, and MineLoadUrlTask
        // performs the load later.
        if (null != sysData && null != sysData.pageUrl && this.webView != null) {
            postDelayed(new MineLoadUrlTask(this, sysData), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.webView != null) {
            this.webView.onStripResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.webView != null) {
            this.webView.onStripPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding or showing the fragment does not call onPause or onResume, so the strip is paused
        // and resumed here as well.
        if (hidden) {
            if (this.webView != null) {
                this.webView.onStripPause();
            }
        } else {
            if (this.webView != null) {
                this.webView.onStripResume();
            }
        }
    }

    @Override
    public final void onReload() {
        // Runs the superclass reload first, then reloads the web view when it exists.
        super.onReload();

        if (this.webView != null) {
            this.webView.reload();
        }
    }

    /**
     * Routes every navigation inside the strip into the fragment's container, and passes page and
     * scroll events on to the top bar and the fragment's scroll handlers.
     */
    final class MineWebViewClient extends CacheModeWebViewClient {
        private DetailCallback loadCallback;
        private SearchToggle pageCallback;

        public MineWebViewClient(WebStrip webView) {
            super(webView);
        }

        @Override
        public final boolean shouldOverrideUrl(final String url) {
            // Creates the placeholder callbacks on the first navigation and reuses them for the
            // rest of this client's life.
            if (this.loadCallback == null) {
                this.loadCallback = new EmptyUrlCallback();
            }

            if (this.pageCallback == null) {
                this.pageCallback = new EmptyPageCallback();
            }

            MineFragment.this.loadInto(MineFragment.this.containerId, url, loadCallback, pageCallback);

            // Always returns true, so the web view never loads the link itself.
            return true;
        }

        @Override
        public final void onPageStarted(final String url) {
            if (MineFragment.this.topBar != null) {
                // The title becomes the URL being loaded.
                MineFragment.this.topBar.setTitle(url);
            }
        }

        @Override
        public final void onScrollChanged(final int distanceX, final int distanceY) {
            // Forwards scroll events to the fragment unchanged.
            MineFragment.this.handleScroll(distanceX, distanceY);
        }

        @Override
        public final void onOverScrolled(int newX, int newY) {
            MineFragment.this.handleOverScroll(newX, newY);
        }
    }

    /**
     * Empty implementation, used only as a placeholder callback by MineWebViewClient.
     */
    final class EmptyPageCallback implements SearchToggle {
    }

    final class EmptyUrlCallback implements DetailCallback {
    }
}
