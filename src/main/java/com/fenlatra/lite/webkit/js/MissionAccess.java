package com.fenlatra.lite.webkit.js;

import android.webkit.JavascriptInterface;

/**
 * Defines a number of methods to access mission.
 */
public abstract class MissionAccess extends AbsAccess {
    /**
     * Handles the duomeng request of the page.
     */
    @JavascriptInterface
    public abstract void duomeng();

    /**
     * Consumes a duomeng product, as the specified product information.
     *
     * @param json the product information.<br>
     *             <pre>
     *             {
     *                 "layout":"4000000000", "subid":"111", "product_id":"p",
     *                 "pause":"0", "price_type":"1", "ac_id":"222", "date_consume_key":"dck",
     *                 "extra_view":"0"
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void duomengconsume(String json);

    /**
     * Enable diamond package disappeared on desktop, as the specified package name.
     */
    @JavascriptInterface
    public abstract void duomengiconstate(String json);

    /**
     * Return whether the task is completed, as the specified product id, product
     * key and type.
     *
     * @param json the product information.<br>
     *             <pre>
     *             {
     *                 "product_id":"1852888977846",
     *                 "product_key":"demo",
     *                 "type":"1"
     *             }
     *             </pre>
     *
     * @return a string contains the result info like:
     *         <pre>
     *         {"result":"1"}
     *         </pre>
     */
    @JavascriptInterface
    public abstract String finishmission(String json);

    /**
     * Return a string contains the details of the target task, as the specified product id, product
     * key and type.
     *
     * @param json the product information.<br>
     *             <pre>
     *             {
     *                 "product_id":"1852888977846",
     *                 "product_key":"demo",
     *                 "type":"1"
     *             }
     *             </pre>
     *
     * @return a string contains the details of the target task like:
     *         <pre>
     *         {"result":"0","info":"succ","begintime":"2015-03-27 14:46:13","endtime":"2015-03-27 20:26:18","producttotal":"3","poststarttime":"14","postendtime":"20","reduce_view":"4","intervaltime":""}
     *         </pre>
     */
    @JavascriptInterface
    public abstract String getmissioninfo(String json);

    /**
     * Return the specified image uploaded to the specified URL and return the URL of the image.
     *
     * @param json the upload image information.<br>
     *             <pre>
     *             {
     *                 "activityid":"1852888937561",
     *                 "state": "2",
     *                 "imgurl": "http://img.example/"
     *             }
     *             </pre>
     *
     * @return a string contains the result and url of the uploaded image.
     *         <pre>
     *         {"result":"0","imgurl":"http://img.example/123.jpg"}
     *         </pre>
     */
    @JavascriptInterface
    public abstract String uploadimg(String json);

    /**
     * Shows the detail page of the book.
     */
    @JavascriptInterface
    public abstract void gotobookdetail();

    /**
     * Shows the main book shelf of the application.
     */
    @JavascriptInterface
    public abstract void gotobookshelf();

    /**
     * Goto the page to read.
     */
    @JavascriptInterface
    public abstract void gotoreadpage();

    /**
     * Resolving json information and save it for use when book sharing.
     *
     * @param json the shares book information.<br>
     *             <pre>
     *             {
     *                  "activityinfo":{"read_time":"1000","full_view_100":"4"},
     *                  "shareinfo":{
     *                      "socialtitle":"12345676543345567","toparr":"bookstore-H","botarr":"bookstore-H","imgurl":"",
     *                      "bookid":"1852884429380","title":"示例书名","versionname":"2.2.0.1","versioncode":"221",
     *                      "author":"孙悟空","topic":"读后感视图标题","content1":"读后感最多3行,\n最多3行哦,can u make...",
     *                      "content2":"阅读感想： 八大等级权限拥有却只为冒险岛供菇凉。鄙视你们!\n格式：一段阅读感想,\n换行以后很难受\n最多5行哦"
     *                      }
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void bookshare(String json);

    /**
     * Resolving json information and save it for use when book sharing.
     *
     * @param json book share information.<br>
     *             <pre>
     *             {
     *                 "shareinfo":{
     *                     "socialtitle":"12345676543345567","toparr":"bookstore-H","botarr":"bookstore-H","imgurl":"",
     *                     "bookid":"1852884429380","title":"示例书名","versionname":"2.2.0.1","versioncode":"221",
     *                     "author":"孙悟空","topic":"读后感视图标题","content1":"读后感最多3行,\n最多3行哦,can u make...",
     *                     "content2":"阅读感想： 八大等级权限拥有却只为冒险岛供菇凉。鄙视你们!\n格式：一段阅读感想,\n换行以后很难受\n最多5行哦"
     *                     }
     *             }
     *             </pre>
     */
    @JavascriptInterface
    public abstract void setbookshareinfo(String json);
}
