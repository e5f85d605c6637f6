/*
 * Implements the inner JavaScript bridge: page calls arrive as JSON strings, are parsed, and are
 * handed as runnables to the constructing thread's Handler or to the bound fragment. An AJAX call
 * goes from AjaxLoad to AjaxSubmitRunnable, which queues an AjaxRequest tagged with this
 * instance's FLAG; its JsCallback posts a CallBackRunnable that answers the page if it still shows
 * the same URL. destroy clears the shared references and cancels the tagged requests, so runnables
 * that run later do nothing. bindFragment and setRequestQueue must be called before the page uses
 * the bridge.
 */
package com.fenlatra.lite.webkit.ptljs;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.request.TextRequest;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.Priority;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.request2.ResponseListener;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.webkit.WebViewHelper;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.webkit.js.InnerAccess;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The package-visible fields are shared with the runnables in this package; those run after the
 * bridge call returns, so they check the fields again.
 */
public class PtlInnerAccess extends InnerAccess {
    /** the context reference. */
    private Context mContext;
    /** the web view of the page. */
    WebStrip mWebStrip;
    /** the parent fragment reference. */
    private SuperFragment mFragment;
    /** the queue the ajax requests are added to. */
    RequestQueue mQueue;
    /** tag of the requests sent by this instance, used to cancel them. */
    private final long FLAG = System.currentTimeMillis();
    /** the main handler. */
    private Handler mHandler;
    /** represents the resource is destroyed or not. */
    private final AtomicBoolean mHasDestroy;
    /** an assistant interface to control the refresh. */
    TemplateCallbacks mOnAlterListener;

    /**
     * Class constructor specifying the context and web view.
     *
     * @param context  the context reference.
     * @param webStrip the web view of the page.
     */
    public PtlInnerAccess(Context context, WebStrip webStrip) {
        super();
        mContext = context;
        mWebStrip = webStrip;
        // new Handler() binds to the looper of the constructing thread, so the instance must be
        // built on a thread with a looper, normally the main thread, for the posted runnables to
        // run there.
        mHandler = new Handler();
        mHasDestroy = new AtomicBoolean(false);
    }

    @Override
    public void setRequestQueue(RequestQueue queue) {
        mQueue = queue;
    }

    @Override
    @JavascriptInterface
    public void AjaxLoad(String json) {
        try {
            // parse all the parameters
            JSONObject object = new JSONObject(json);
            // The type defaults to get; AjaxSubmitRunnable treats anything but post as a GET.
            String requestType = "get";
            if (!object.isNull("type")) {
                requestType = object.getString("type");
            }

            String action = null;
            if (!object.isNull("url")) {
                action = object.getString("url");
            }

            String requestData = null;
            if (!object.isNull("data")) {
                requestData = object.getString("data");
            }

            // A request without a url or a success function name is skipped, since its response
            // would have no function to go to.
            String successFunction = null;
            if (!object.isNull("success")) {
                successFunction = object.getString("success");
            }

            // verify parameter prevents null pointer and other problems
            if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(successFunction)) {
                // submit the ajax requests
                submitAjaxAction(requestType, action, requestData, successFunction);
            }
        } catch (JSONException e) {
            // Malformed JSON sends nothing, and the page gets no callback.
            e.printStackTrace();
        }
    }

    @Override
    @JavascriptInterface
    public void urlback(String json) {
        // Posted through the bound fragment with no delay, so bindFragment must have been called
        // first; the flags are parsed later, inside BackRefreshRunnable.
        mFragment.postDelayed(new BackRefreshRunnable(this, json), 0);
    }

    /**
     * Asks all the web views to refresh.
     * <p>
     * This is a convenience method for {@link #urlreload(String)}.
     * </p>
     *
     * @param refreshLevel the type of the level.
     */
    final void notifyAllWebviewRefresh(int refreshLevel) {
        // Level 2 is what both the refresh flag of urlback and state 2 of urlreload send.
        WebViewHelper.sendRefreshBroadcast(mContext, refreshLevel);
    }

    @Override
    @JavascriptInterface
    public void reloadurl(String url) {
        // force refresh the current web interface
        if (mWebStrip != null) {
            // The reload runs on the fragment's thread and always targets this instance's own web
            // view, which the runnable checks again for null.
            mFragment.postDelayed(new ReloadRunnable(this), 0);
        }
    }

    @Override
    public void destroy() {
        // The destroyed flag is set first, so submitAjaxAction and EnableSwip stop posting new
        // work.
        mHasDestroy.compareAndSet(false, true);
        // Cancels every request built with this FLAG, so pending AJAX responses are not delivered;
        // mQueue must have been set.
        mQueue.cancelAll(FLAG);
        mContext = null;
        // Runnables already posted see a null web view and return without effect; the null handler
        // also stops callBackJavaScript.
        mWebStrip = null;
        mHandler = null;
    }

    /**
     * Sends a AJAX action.
     *
     * @param requestType  the string represents get or post.
     * @param action       the url of request
     * @param requestData  the data of request
     * @param successStage the callback stage name of the success operation.
     */
    private void submitAjaxAction(final String requestType, final String action, final String requestData, final String successStage) {
        // submit an asynchronous request for data to avoid blocking
        if (mHandler != null && !mHasDestroy.get()) {
            // The request is built on the handler thread rather than the JavaScript bridge thread;
            // after destroy nothing is posted.
            mHandler.post(new AjaxSubmitRunnable(this, successStage, requestType, action, requestData));
        }
    }

    /**
     * Make the call of JavaScript callback method, passing the return value
     *
     * @param pageUrl      when the request, the effective url of the current web page.
     * @param successStage the callback stage name of the success operation.
     * @param jsonData     the data be returned.
     */
    private void callBackJavaScript(final String pageUrl, final String successStage, final String jsonData) {
        // There is no destroyed check here; after destroy the handler is null, so a late response
        // is dropped.
        if (mHandler != null) {
            mHandler.post(new CallBackRunnable(this, pageUrl, successStage, jsonData));
        }
    }

    @Override
    public void setOnAlterListener(TemplateCallbacks callbacks) {
        // set the callback, stored for future use
        mOnAlterListener = callbacks;
    }

    @Override
    @JavascriptInterface
    public void EnableSwip(String json) {
        // parameters to the main thread from the js thread
        // avoid ui operation problem when there is a webview webpage to jump
        if (mHandler != null && !mHasDestroy.get()) {
            // Posting moves the touch change to the handler thread; after destroy the call is
            // ignored.
            mHandler.post(new EnableSwipRunnable(this, json));
        }
    }

    @Override
    @JavascriptInterface
    public void urlreload(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // getInt throws if state is missing or not a number, which is caught below; states
            // other than 1 and 2 do nothing. Unlike the other calls, this work runs on the calling
            // thread rather than being posted.
            int state = object.getInt("state");
            switch (state) {
                case 1:
                    if (mFragment != null) {
                        // refresh all pages, that is invisible. reconstruction of grid Html
                        mFragment.refresh();
                    }
                    break;
                case 2:
                    notifyAllWebviewRefresh(2);
                    // refresh all the pages, including the webview in grid Html
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindFragment(SuperFragment fragment) {
        mFragment = fragment;
    }

    /**
     * The class represents a data request executor, associated with the specified objects.
     */
    final class AjaxRequest extends TextRequest {
        /** Represents the body of a request, if its method is POST. */
        private final String body;

        /**
         * Class constructor specifying a request method and a URL.
         *
         * @param method   the method be used to send a request to access the resource specified.
         * @param url      the URL of the resources to be requested.
         * @param body     the body of a request, if its method is POST.
         * @param listener the listener to be binded.
         */
        public AjaxRequest(HttpMethod method, String url, String body, ResponseListener listener) {
            // Tagging the request with FLAG is what lets destroy cancel it through cancelAll.
            super(FLAG, method, url, "UTF-8");
            // initialize the postbody
            this.body = body;

            // sets the specified listener
            setResponseListener(listener);
        }

        @Override
        protected final String getDefaultSubdirectory() {
            // the subfolder name
            return "javascript/";
        }

        @Override
        protected final Priority getDefaultPriority() {
            return Priority.REFRESHALWAYS;
        }

        @Override
        public final HttpEntity getBody() {
            // fill in the postbody, if there is one
            StringEntity entity = null;
            try {
                // GET requests carry a null body; any exception while building the entity is
                // logged, and the method then returns null.
                entity = new StringEntity(body, "UTF-8");
                entity.setContentType("application/x-www-form-urlencoded");
            } catch (Exception e) {
                // UnsupportedEncodingException (platform HttpClient) or UnsupportedCharsetException
                e.printStackTrace();
            }
            return entity;
        }
    }

    /**
     * A data request be submitted then the response data be callback to JavaScript.
     */
    final class JsCallback implements ResponseListener {
        /** the url of the webpage when the request was made. */
        private String pageUrl;
        /** the function name prepare to call. */
        private String callbackName;

        /**
         * Class constructor statement.
         *
         * @param pageUrl      when the request, the effective url of the current web page.
         * @param successStage the callback stage name of the success operation.
         */
        public JsCallback(String pageUrl, String successStage) {
            super();
            // initialize of all properties
            this.pageUrl = pageUrl;
            this.callbackName = successStage;
        }

        @Override
        public final void onResponse(Object response) {
            // The listener assumes the response object is a String; any other type would throw
            // ClassCastException here.
            String responseData = (String) response;
            // call back js to return data
            callBackJavaScript(pageUrl, callbackName, responseData);
        }
    }
}
