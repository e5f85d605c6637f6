package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a number of methods to access user and set user security authentication information.
 */
public abstract class UserAccess extends AbsAccess {
    /**
     * Open a window for the user login.
     */
    @JavascriptInterface
    public abstract void login();

    /**
     * Opens the window to the user to set the login password.
     */
    @JavascriptInterface
    public abstract void setpsw();

    /**
     * Open the window to bind the phone number.
     */
    @JavascriptInterface
    public abstract void bindphone();

    /**
     * Opens the window to the user for the head portrait editor.
     */
    @JavascriptInterface
    public abstract void editimg();

    /**
     * Return a string contains the details of the current user.
     * <p>
     * Including the user id, user nickname, user board, level of user experience.
     * <p>
     * The value of "boys" it means male if its value equals {@code "1"}, {@code "2"} means female, others mean not set.
     *
     * @return a string contains the user info like:
     * <pre>
     * {
     *     "uid" : "uurghrereuitw",
     *     "token" : "xxxxxxxxxxxxxxxx",
     *     "level" : "12",
     *     "nickname" : "Emma",
     *     "boys" : "1",
     *     "cp" : "99999",
     *     "bcp" : "150",
     *     "phone" : "138xxxxxxxx",
     *     "signature" : "签名档"
     * }
     * </pre>
     */
    @JavascriptInterface
    public abstract String getuserinfo();

    /**
     * Sets the user information to the current user.
     *
     * @param json the user data.<br>
     *             <pre>
     *             {
     *                 "uid" : "uurghrereuitw",
     *                 "token" : "xxxxxxxxxxxxxxxx",
     *                 "level" : "12",
     *                 "nickname" : "Emma",
     *                 "boys" : "1",
     *                 "cp" : "99999",
     *                 "bcp" : "150",
     *                 "phone" : "138xxxxxxxx",
     *                 "signature" : "签名档"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void setuserinfo(String json);
}
