/*
 * Base class of the concrete actions, plus ActionRequest, the parsed form of an "ndaction:"
 * command. ActionRequest.parse splits the command into a type and inner text and hands the text to
 * ActionRegistry, whose parser fills url, extra and params. create then maps the type to a
 * subclass name through the nd_action raw properties resource and instantiates it by reflection.
 * execute adjusts the url against the calling WebView, if any, and routes to one of the two handle
 * overloads that subclasses override. The properties table is loaded once and shared by all
 * instances.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.UrlUtils;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.favorite.model.BookSummary;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public abstract class NdAction {

    /**
     * Loaded on the first readProperty call and never reloaded; volatile for the double-checked
     * test there.
     */
    private static volatile Properties properties;
    private Activity activity;

    /**
     * Called when execute has no WebView. Subclasses override it; the base returns -1, and
     * NdActionDispatcher counts only 0 as success.
     */
    protected int handle(ActionRequest action, NdActionHandler handler, boolean sync) {
        return -1;
    }

    protected int handle(WebView webView, ActionRequest action, NdActionHandler handler) {
        return -1;
    }

    /**
     * Returns -5 for a null request. With a WebView, a non-empty url is trimmed, normalized and
     * resolved against the page's current url before the WebView overload runs; without one the
     * url is left as parsed. The handler argument is always null from here.
     */
    public final int execute(WebView webView, ActionRequest action, boolean sync) {
        if (action == null) {
            return -5;
        }
        if (webView == null) {
            return handle(action, null, sync);
        }
        String url = action.getUrl();
        if (!TextUtils.isEmpty(url)) {
            url = UrlUtils.normalize(url.trim());
            action.setUrl(UrlUtils.resolveUrl(webView.getUrl(), url));
        }
        return handle(webView, action, null);
    }

    public final int execute(ActionRequest action) {
        return execute(null, action, false);
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * If the resource cannot be opened or read, the error is logged and the table keeps whatever
     * was loaded before the failure, so later lookups of missing keys return null instead of
     * retrying the load.
     */
    private static String readProperty(String key) {
        if (properties == null) {
            synchronized (NdAction.class) {
                if (properties == null) {
                    properties = new Properties();
                    InputStream inputStream = null;
                    try {
                        inputStream = ApplicationInit.appContext.getResources().openRawResource(R.raw.nd_action);
                        properties.load(inputStream);
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e2) {
                                ErrorLogger.printStackTrace(e2);
                            }
                        }
                    }
                }
            }
        }
        return properties.getProperty(key);
    }

    /**
     * Returns null for an empty name or a name with no entry in the nd_action table. Otherwise the
     * named class is loaded through NdAction's own class loader (Class.forName when that loader is
     * null) and built with its no-argument constructor. Each subclass therefore needs an
     * accessible one. Load and instantiation errors propagate, and a class that is not an NdAction
     * fails the cast with ClassCastException.
     */
    public static NdAction create(Activity activity, String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        String className;
        Class<?> cls;
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(className = readProperty(name))) {
            NdAction nda = null;
            ClassLoader cl = NdAction.class.getClassLoader();
            if (cl != null) {
                cls = cl.loadClass(className);
            } else {
                cls = Class.forName(className);
            }
            nda = (NdAction) cls.newInstance();
            nda.setActivity(activity);
            return nda;
        }
        return null;
    }

    /**
     * Case-sensitive; false for null or empty str.
     */
    public static boolean startsWithPrefix(String str, String prefix) {
        return !TextUtils.isEmpty(str) && str.startsWith(prefix);
    }

    /**
     * Parsed command plus the data that actions share. url, extra and params come from the
     * registry parser; state and the favorite objects are set by the dispatcher. Equality is by
     * the raw command text only.
     */
    public static final class ActionRequest implements Serializable {
        private BookDetail favoriteItem;
        private FavoriteBook favoriteAction;
        private BookSummary favoriteTag;
        private String extra;
        private String type;
        private String url;
        private String name;
        private String raw;
        private int state = 0;
        private int phase = 0;
        private int result = 0;
        /**
         * Keys are whatever parsers and parseQuery write, including renamed ones such as pull_tag
         * and guid_bytes; a later put of the same key replaces the earlier value.
         */
        private Map<String, String> params = new HashMap<String, String>(32);

        public ActionRequest(String rawCommand) {
            this.raw = rawCommand;
        }

        public static ActionRequest of(String rawCommand) {
            return parse(rawCommand, null);
        }

        public static ActionRequest parse(String rawCommand) {
            return parse(rawCommand, null);
        }

        public static ActionRequest parse(String rawCommand, String prefix) {
            if (TextUtils.isEmpty(prefix)) {
                prefix = "ndaction:";
            }
            if (startsWithPrefix(rawCommand, prefix)) {
                ActionRequest request = new ActionRequest(rawCommand);
                String action = rawCommand.substring(prefix.length(), rawCommand.length()).trim();
                // 40 and 41 are the char codes of '(' and ')'. The last ')' is used, so the inner
                // text may itself contain parentheses. A '(' at position 0 skips this branch, and
                // a '(' with no ')' after it returns a request whose type is still null.
                int openPos = action.indexOf(40);
                if (openPos > 0) {
                    int closePos = action.lastIndexOf(41);
                    if (closePos > openPos) {
                        String type = action.substring(0, openPos).toLowerCase(Locale.getDefault()).trim();
                        request.setType(type);
                        String commands = action.substring(openPos + 1, closePos);
                        ActionRegistry.dispatch(request, type, UrlUtils.normalize(commands));
                        return request;
                    }
                    return request;
                } else if (URLUtil.isNetworkUrl(action)) {
                    request.setType("__dynamic");
                    request.setUrl(action);
                    return request;
                } else {
                    request.setType(action);
                    return request;
                }
            }
            return null;
        }

        public final void putParam(String key, String value) {
            this.params.put(key, value);
        }

        public final String getParam(String key) {
            return this.params.get(key);
        }

        public final String getParameter(String key) {
            return getParam(key);
        }

        /** The query part of the url (after '?'), the whole url when it has none, "" without a url. */
        public final String getQuery() {
            if (this.url == null) {
                return "";
            }
            int pos = this.url.indexOf('?');
            return pos >= 0 ? this.url.substring(pos + 1) : this.url;
        }

        public final String getType() {
            return this.type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getUrl() {
            return this.url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final String getRaw() {
            return this.raw;
        }

        public final String getExtra() {
            return this.extra;
        }

        public final void setExtra(String extra) {
            this.extra = extra;
        }

        public final FavoriteBook getFavoriteAction() {
            return this.favoriteAction;
        }

        public final void setFavoriteAction(FavoriteBook favoriteAction) {
            this.favoriteAction = favoriteAction;
        }

        public final int getPhase() {
            return this.phase;
        }

        public final void setPhase(int phase) {
            this.phase = phase;
        }

        public final int getState() {
            return this.state;
        }

        public final void setState(int state) {
            this.state = state;
        }

        public final int getResult() {
            return this.result;
        }

        public final BookSummary getFavoriteTag() {
            return this.favoriteTag;
        }

        public final void clearFavoriteTag() {
            this.favoriteTag = null;
        }

        public final BookDetail getFavoriteItem() {
            return this.favoriteItem;
        }

        public final void setFavoriteItem(BookDetail favoriteItem) {
            this.favoriteItem = favoriteItem;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String toString() {
            return raw;
        }

        /**
         * Compares raw against the other request's toString, which is its raw text; non-requests
         * and null fall back to Object.equals.
         */
        public final boolean equals(Object o) {
            if (o == null || !(o instanceof ActionRequest)) {
                return super.equals(o);
            }
            return this.raw.equals(((ActionRequest) o).toString());
        }
    }
}
