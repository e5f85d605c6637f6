/*
 * Hosts a stack of shop pages inside one container view. On first creation it adds a detail
 * fragment built from the launching intent's url, showSearch and show_url extras. Afterwards it
 * acts as the listener that pages call to open a search page (onMessage), open another detail page
 * (onAlert), go back, refresh or start a download. Key and back events go first to the template
 * fragment in the container, which also receives every pushed page. After recreation, the fragment
 * that the fragment manager restored is reused and only its listener is reattached.
 */
package com.fenlatra.lite.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.shucheng91.BaseActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.ui.TemplateCallbacks;

public class ShopDetailActivity extends BaseActivity implements TemplateCallbacks {

    private ShopDetailFragment detailFragment;

    /**
     * Read once in onCreate and then used for every lookup of the container's template fragment.
     */
    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View contentView = View.inflate(this, R.layout.lite_layout_shop_detail, null);
        setContentView(wrapContentView(contentView));
        containerId = findViewById(R.id.container).getId();
        // After recreation the fragment manager has already restored the page, so adding a new one
        // here would stack two pages in the container.
        Fragment restored = getSupportFragmentManager().findFragmentById(containerId);
        if (restored instanceof ShopDetailFragment) {
            detailFragment = (ShopDetailFragment) restored;
            detailFragment.setListener(this);
        }
        if (detailFragment == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            detailFragment = new ShopDetailFragment();
            Bundle b = new Bundle();
            Intent intent = getIntent();
            // Without an intent, url is null and showSearch falls back to true; show_url below
            // defaults to false.
            b.putString("url", intent != null ? intent.getStringExtra("url") : null);
            Intent intent1 = getIntent();
            b.putBoolean("showSearch", intent1 != null ? intent1.getBooleanExtra("showSearch", true) : true);
            // The activity already wraps its own content view, so the first page returns its raw
            // view; pages pushed by onAlert do not set this key and are wrapped.
            b.putBoolean("wrap", false);
            b.putBoolean("show_url",getIntent().getBooleanExtra("show_url",false));
            detailFragment.setArguments(b);
            detailFragment.setListener(this);
            ft.add(containerId, detailFragment);
            // executePendingTransactions runs the add at once, so the fragment is already in the
            // container when key handlers look it up.
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The container fragment gets the key first; the base activity handles it only if the
        // fragment returns false.
        return findTemplateFragment(containerId).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected final boolean handleBackKey() {
        return findTemplateFragment(containerId).handleBack();
    }

    @Override
    public final void goBack() {
        // Builds a BACK key-down event and sends it through onKeyDown, so it follows the same path
        // as a hardware back press, with the fragment first.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    @Override
    public final void onRefresh() {
        // Sets result code 1, then calls super.onKeyDown directly, bypassing this class's
        // onKeyDown so the fragment never sees this back event.
        setResult(1, null);
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    @Override
    public final void onMessage(String keyword) {
        // The new search page gets this activity as its listener, so its own requests return here,
        // and it is pushed onto the container's page stack.
        final int containerId = this.containerId;
        ShopSearchFragment fragment = new ShopSearchFragment();
        Bundle b = new Bundle();
        b.putString("keyword",keyword);
        fragment.setArguments(b);
        fragment.setListener(this);
        findTemplateFragment(containerId).pushFragment(fragment);
    }

    @Override
    public final void onAlert(String url) {
        final int containerId = this.containerId;
        // Each url opens a fresh detail page with only a url argument, so it takes the fragment's
        // defaults for wrap and show_url.
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle b = new Bundle();
        b.putString("url", url);
        fragment.setArguments(b);
        fragment.setListener(this);
        findTemplateFragment(containerId).pushFragment(fragment);
    }

    /**
     * This and the other deprecated callbacks below satisfy TemplateCallbacks but do nothing in
     * this host.
     */
    @Override
    @Deprecated
    public final void restorePreferences(boolean night) {
    }

    @Override
    @Deprecated
    public final void onProgress(int progress) {
    }

    @Override
    @Deprecated
    public final void onPageRange(int currPos, int lastPos) {
    }

    @Override
    @Deprecated
    public final void onRetry() {
    }

    @Override
    public final void onDownload(DownloadRecord record) {
        // Downloads requested by any page in the stack are passed to the base activity's
        // startDownload.
        startDownload(record);
    }

    @Override
    @Deprecated
    public final void onItemChanged(int order, int actionId) {
    }

    @Override
    @Deprecated
    public final void onItemInserted(int order, int signalId) {
    }

}
