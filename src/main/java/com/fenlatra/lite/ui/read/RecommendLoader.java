/*
 * Builds the signed recommendation URL for the current book, downloads it with a GET on the
 * calling thread, and parses the bytes. It runs on the thread loadRecommendations starts. It
 * passes the result, or null when nothing came back, to RecommendDisplayTask through the
 * activity's postToUi.
 */
package com.fenlatra.lite.ui.read;

import com.baidu.shucheng91.download.DownloadApi;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.fenlatra.lite.DeviceInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ByteResponseReader;
import com.fenlatra.lite.response.ResponseParser;
import com.fenlatra.lite.url.UrlBuilder;

final class RecommendLoader implements Runnable
{
    final EndRecommendActivity activity;

    RecommendLoader(EndRecommendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        EndRecommendActivity act = activity;

        BookInfo.ParseResult result;
        String bookId = act.bookId;
        String sName = RecordCacheOps.getName();
        String url = UrlBuilder.chapterMixedParams(DeviceInfo.getInstance().getProtocolVersion(),
                DeviceInfo.getInstance().getChannel(), DeviceInfo.getInstance().getVersionName(), DeviceInfo.getInstance().getSourceType());
        // The mixed parameter string and the book parameters are joined by an ampersand before
        // signedUrl receives the whole string.
        url += "&";
        url = UrlBuilder.signedUrl(sName, 12004, url + UrlBuilder.bookParams(bookId));
        byte[] array = DownloadFileNames.forMethod(DownloadApi.RequestMethod.get).download(url);
        // an empty first response is requested once more
        if (array == null || array.length == 0) {
            array = DownloadFileNames.forMethod(DownloadApi.RequestMethod.get).download(url);
        }
        ByteResponseReader reader = new ByteResponseReader(array);
        // The reader is built even for an empty array, but parsing happens only when bytes exist.
        // Otherwise result stays null, which RecommendDisplayTask reports as a server exception.
        result = array == null || array.length == 0 ? null : ResponseParser.parseMessage(reader);

        act.postToUi(new RecommendDisplayTask(this, result));
    }
}
