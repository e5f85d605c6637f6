package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a number of methods to access book.
 */
public abstract class BookAccess extends AbsAccess {
    /**
     * Add the public book in the web to local storage.
     *
     * @param json the book information.<br>
     *             <pre>
     *             {
     *                 "bookid": "1852897552252"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void addbook(String json);

    /**
     * Remove the book on local storage match with the specified book id given in the web.
     *
     * @param json the book id information.<br>
     *             <pre>
     *             [{
     *                 "bookid": "1852897552252"
     *             }, ...]
     *             </pre>
     */
    @JavascriptInterface
    public abstract void removebook(String json);

    /**
     * Open the local storage book match with the specified book id given in the web.
     *
     * @param json the book id information.<br>
     *             <pre>
     *             {
     *                 "bookid": "1852897552252",
     *                 "title": "Harry Potter",
     *                 "author": "J. K. Rowling"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void readbook(String json);

    /**
     * Shows the book list in read history by default.
     */
    @JavascriptInterface
    public abstract void readhistory();

    /**
     * Return a string contains the book read information match with the specified id, package
     * name, version name and version code.
     *
     * @param json the book read information.<br>
     *             <pre>
     *             {
     *                 "bookid":"1852888937561",
     *                 "packageName":"com.example.reader",
     *                 "versionName":"4.3.0.1",
     *                 "versionCode":"431",
     *                 "startdt":"2015-03-12 18:30:12",
     *                 "enddt":"2015-03-25 18:31:08"
     *             }
     *             </pre>
     *
     * @return a string contains the book read information how to like:
     *         <pre>
     *         [{
     *             "bookid":"1852888937561",
     *             "packageName":"com.example.reader",
     *             "versionName":"4.3.0.1",
     *             "versionCode":"431",
     *             "state":"out"
     *         }]
     *         </pre>
     */
    @JavascriptInterface
    public abstract String getreadinfo(String json);

    /**
     * Show the method list to operate the specified id book.
     *
     * @param json the book id information.<br>
     *             <pre>
     *             {
     *                 "bookid":"1852928836734",
     *                 "packageName":"com.example.reader",
     *                 "versionName":"4.3.0.1"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void showbookmenu(String json);
}
