/*
 * Dialog menu that shows a web page near the top of the screen. onCreateView sets up the web strip
 * with a FrontiaAccess bridge, the shared request cache and compact spacing for the background.
 * onActivityCreated adds the scripts given through addJavaScript and loads the URL, and
 * applyWindowLayout sizes the window by layout type. So setUrl and addJavaScript must be called
 * before onActivityCreated.
 */
package com.fenlatra.lite.ui.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.shucheng91.BaseDialogFragment;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.js.ptl.PtlFrontiaAccess;
import com.fenlatra.lite.webkit.JavaScript;
import com.fenlatra.lite.webkit.impl.SwipeRefreshWebStrip;
import com.fenlatra.lite.webkit.js.FrontiaAccess;
import com.fenlatra.lite.ui.menu.spacing.MenuSpacingCompact;

import java.util.HashMap;
import java.util.Map;

public class ShopMenuFragment extends BaseDialogFragment {

    /**
     * Created in onCreateView and cleared in onDestroyView. applyWindowLayout reads it for the top
     * offset and the inset, so it needs a live view.
     */
    private MenuSpacingCompact style;

    private SwipeRefreshWebStrip webStrip;

    private int layoutType;

    private String url;

    /**
     * Keyed by the interface name; adding a second script under the same tag replaces the first.
     */
    private HashMap<String, JavaScript> jsBridges = new HashMap<String, JavaScript>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lite_layout_shop_menu, container, false);
        webStrip = (SwipeRefreshWebStrip) view.findViewById(R.id.webStrip);
        webStrip.setMode(1);
        webStrip.addJavascriptInterface(new PtlFrontiaAccess(getActivity()), FrontiaAccess.class.getSimpleName());
        webStrip.setRequestQueue(CacheManager.getCache());
        style = MenuSpacingCompact.create(getActivity());
        view.setBackgroundResource(style.getStyleRes());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scripts added after this point are not registered with the page.
        for (Map.Entry<String, JavaScript> entry : jsBridges.entrySet()) {
            webStrip.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        webStrip.loadUrl(url);
    }

    /**
     * 菜单布局
     */
    @Override
    protected final void applyWindowLayout() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        Window window = dialog.getWindow();
        MenuSpacingCompact spacing = style;
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int width = 0;
        int height = 0;
        // Type 1 is 2/3 of the screen width by the list height dimension. Type 2 is the screen
        // width less the inset and the spacing's bottom padding, by the grid height. Any other
        // value is 2/3 by 2/3, for example 720 by 1280 on a 1080 by 1920 screen.
        switch (layoutType) {
            case 1: {
                width = 2 * screenWidth / 3;
                height = getResources().getDimensionPixelSize(R.dimen.lite_shopmenu_list_height);
                break;
            }
            case 2: {
                width = screenWidth - style.getResources().getDimensionPixelSize(R.dimen.shopMenuInset) - style.getBottomPadding();
                height = getResources().getDimensionPixelSize(R.dimen.lite_shopmenu_grid_height);
                break;
            }
            default: {
                width = 2 * screenWidth / 3;
                height = 2 * screenHeight / 3;
                break;
            }
        }
        lp.width = width;
        lp.height = height;
        // The compact spacing's top padding becomes the vertical offset from the top edge.
        lp.y = spacing.getTopPadding();
        window.setAttributes(lp);
    }

    public final void setLayoutType(int type) {
        this.layoutType = type;
    }

    public final void addJavaScript(JavaScript script, String tag) {
        this.jsBridges.put(tag, script);
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onDestroyView() {
        if (webStrip != null) {
            webStrip.destroy();
        }
        style = null;
        // Cleared bridges must be added again before the view is recreated.
        if (jsBridges != null) {
            jsBridges.clear();
        }
        super.onDestroyView();
    }
}
