/*
 * Serves a points-mission web page. The offer-wall calls (duomeng, duomengconsume,
 * duomengiconstate) parse their JSON and send a numbered message to MissionHandler, which is
 * created on first use, bound to the main looper, and calls DAOW or posts to the fragment.
 * uploadimg blocks its caller on a latch until it is released, then reads the result from
 * UploadImgHelper. The remaining calls share a book, report minutes read, open the last read book
 * or switch tabs, with navigation going through the activity taken from the fragment at
 * construction, which destroy clears.
 */
package com.fenlatra.lite.js.ptl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.aow.android.DAOW;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.favorite.HistoryOpener;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.setting.AppSettings;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.fenlatra.lite.config.AppConfig;
import com.fenlatra.lite.mission.UploadImgHelper;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.share.ShareHelper;
import com.fenlatra.lite.ui.TemplateFragment;
import com.fenlatra.lite.ui.main.MainActivity;
import com.fenlatra.lite.webkit.impl.WebStrip;
import com.fenlatra.lite.webkit.js.MissionAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多盟积分任务
 */
public class PtlMissionAccess extends MissionAccess {

    /**
     * 构造函数
     *
     * @param fragment 宿主页面
     * @param webStrip 网页组件
     * @param helper   上传图片类
     */
    public PtlMissionAccess(TemplateFragment fragment, WebStrip webStrip, UploadImgHelper helper) {
        // Without a fragment, mFragment and mActivity both stay null, so the handler cases,
        // gotobookshelf and gotobookdetail do nothing, and uploadimg does not wait.
        if (fragment != null) {
            mFragment = fragment;
            mActivity = mFragment.getActivity();
        }

        mWebStrip = webStrip;

        mUploadImgHelper = helper;
        if (mUploadImgHelper != null) {
            // mOnUploadImgListner is set by a field initializer, which runs before this
            // constructor body, so the callback registered here is already built.
            mUploadImgHelper.setCallback(mOnUploadImgListner);
        }
    }

    TemplateFragment mFragment;
    Activity mActivity;
    private WebStrip mWebStrip;

    /**
     * These are the Message.what codes for MissionHandler; SHOW, CONSUME and STATE have cases in
     * handleMessage.
     */
    private static final int SHOW = 0;
    private static final int CONSUME = 1;
    private static final int STATE = 2;
    private static final int BOOKSHARE = 3;
    /**
     * The first offer-wall call creates this; because it binds to the main looper, creating it
     * does not depend on the calling thread having a Looper.
     */
    private MissionHandler mHandler;

    @Override
    public void destroy() {
        // mHandler is kept, but its cases check mActivity and mFragment, so messages handled after
        // this do nothing.
        mFragment = null;
        mActivity = null;
        mWebStrip = null;
        mUploadImgHelper = null;
    }

    @JavascriptInterface
    @Override
    public void duomeng() {
        if (mHandler == null) {
            mHandler = new MissionHandler();
        }
        mHandler.sendEmptyMessage(SHOW);
    }

    /**
     * 多盟
     */
    @Override
    @JavascriptInterface
    public void duomengconsume(String strJsonParams) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonParams);
            // Both keys are required ints: a missing one throws JSONException, which is printed,
            // and no message is sent. Point goes in arg1 and TotalPoint in arg2.
            int point = jsonObject.getInt("Point");
            int totalpoint = jsonObject.getInt("TotalPoint");
            if (mHandler == null) {
                mHandler = new MissionHandler();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = CONSUME;
            msg.arg1 = point;
            msg.arg2 = totalpoint;
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 多盟状态
     */
    @Override
    @JavascriptInterface
    public void duomengiconstate(String strJsonParams) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonParams);
            // The handler treats state 1 as the ad showing and any other value as not showing.
            int state = jsonObject.getInt("state");
            if (mHandler == null) {
                mHandler = new MissionHandler();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = STATE;
            msg.arg1 = state;
            mHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户上传图片, 等待上传完成后返回结果
     */
    @Override
    @JavascriptInterface
    public String uploadimg(String strJsonParams) {
        Map<String, String> map = new HashMap<String, String>();
        String imgUrl = "";
        String status = "0";
        // The latch has one count, and await returns once it reaches zero. Without a BaseActivity
        // the else branch counts down at once; otherwise the latch goes to UploadImageTask along
        // with this bridge.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        if (mActivity != null && mActivity instanceof BaseActivity) {
            if (mActivity != null && mActivity instanceof BaseActivity) {
                ((BaseActivity) mActivity).runWhenReady(new UploadImageTask(this, countDownLatch));
            }
        } else {
            countDownLatch.countDown();
        }
        try {
            // Blocks the script's calling thread; an interrupt is printed and the result is read
            // anyway.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Status and ImgURL default to "0" and "" when the helper has no response; status 1 with
        // URL u gives {"Status":"1","ImgURL":"u"}.
        BookInfo.UploadResponse uploadResponse = mUploadImgHelper.getResult();
        if (uploadResponse != null) {
            status = String.valueOf(uploadResponse.status);
            imgUrl = uploadResponse.imgUrl;
        }
        map.put("Status", status);
        map.put("ImgURL", imgUrl);
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * 分享书籍
     */
    @Override
    @JavascriptInterface
    public void bookshare(String strJsonParams) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonParams);
            // bookid must be an int; with share prefix P and id 42, the shared link is P followed
            // by 42.
            int bid = jsonObject.getInt("bookid");
            String bookname = jsonObject.getString("bookname");
            String ImgURL = jsonObject.getString("bookimg");
            // The value is discarded, but a missing bookintroduce key still throws and stops the
            // share.
            jsonObject.getString("bookintroduce");

            String url = AppConfig.getInstance().getShareUrl() + bid;
            ShareHelper.share(mActivity,
                    bookname, null, url, ImgURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变标题和分享内容
     */
    @Override
    @JavascriptInterface
    public void setbookshareinfo(String strJsonParams) {
        // Passes the raw JSON text to the fragment with code 100, without parsing it.
        mFragment.onTitleChanged(100, strJsonParams);
    }

    /**
     * 用户阅读信息
     */
    @Override
    @JavascriptInterface
    public String getmissioninfo(String strJsonParams) {
        Map<String, String> map = new HashMap<String, String>();
        AppSettings.init();
        long time = AppSettings.getLong("read_time", 0);
        // Dividing by 60 and 1000 treats read_time as milliseconds and truncates to whole minutes:
        // 150000 gives "2", and an unset value gives "0".
        String ReadedTime = "" + (int) (time / 60 / 1000);

        map.put("ReadedTime", ReadedTime);
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    /**
     * 跳转阅读页面
     */
    @Override
    @JavascriptInterface
    public void gotoreadpage() {
        BookDetail book = new BookDetail();
        HistoryDb db = new HistoryDb();
        Cursor cursor = null;
        try {
            db.openDatabase();
            cursor = db.queryHistory();
            // Only the last row of the history query is used; with no rows the BookDetail stays
            // empty.
            if (cursor != null && cursor.getCount() > 0) {
                //读取倒数第一条数据
                cursor.moveToLast();
                // Columns are read by fixed position, so this mapping depends on the column order
                // of HistoryDb.queryHistory; a null resolved name falls back to the raw first
                // column.
                String temp = FileResolver.resolveName(cursor
                        .getString(0));
                book.setTitle(temp == null ? cursor
                        .getString(0) : temp);
                book.setBookType(cursor
                        .getInt(7));
                book.setLastUpdate(cursor
                        .getLong(5));
                book.setLastRead(cursor
                        .getLong(2));
                book.setAuthor(cursor
                        .getString(1));
                book.setWordCount(cursor
                        .getInt(3));
                book.setChapterCount(cursor
                        .getInt(15));
                book.setCover(cursor
                        .getString(8));
                book.setStatus(cursor
                        .getInt(9));
                book.setTags(cursor
                        .getString(13));
                book
                        .setPublisher(cursor
                                .getString(14));
                book.setDownloadState(cursor
                        .getInt(4));
                book.setDescription(cursor
                        .getString(11));
                book
                        .setSource(cursor
                                .getString(18));
                book
                        .setCategory(cursor
                                .getString(10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even when a read throws; the error is printed and the partly
            // filled book is still opened below.
            HistoryDb.closeCursor(cursor);
        }
        // A book missing either a description or a category goes through HistoryOpener. Otherwise
        // the two are passed in the positions where PtlBookAccess.readbook passes the book id and
        // site id to openBook.
        if (TextUtils.isEmpty(book.getDescription())
                || TextUtils.isEmpty(book.getCategory())) {
            HistoryOpener opener = new HistoryOpener(mActivity);
            opener.open(book);
        } else {
            BookCacheHelper.openBook(mActivity, book.getTitle(), book.getDescription(), book.getCategory());
        }
    }

    /**
     * 跳转到书架
     */
    @Override
    @JavascriptInterface
    public void gotobookshelf() {
        if (mActivity != null) {
            // Inside MainActivity the first tab is selected once the activity is ready. Elsewhere
            // the activity finishes with result -1, which is Activity.RESULT_OK, and a
            // goto_discover extra set to true.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity)
                        .runWhenReady(new SelectFirstTabTask(this));
            } else {
                Intent intent = new Intent();
                intent.putExtra("goto_discover", true);
                mActivity.setResult(-1, intent);
                mActivity.finish();
            }
        }
    }

    /**
     * 跳转到书籍详情
     */
    @Override
    @JavascriptInterface
    public void gotobookdetail() {
        if (mActivity != null) {
            // Same as gotobookshelf, except that MainActivity selects the second tab.
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity)
                        .runWhenReady(new SelectSecondTabTask(this));
            } else {
                Intent intent = new Intent();
                intent.putExtra("goto_discover", true);
                mActivity.setResult(-1, intent);
                mActivity.finish();
            }
        }
    }

    /**
     * 完成任务
     */
    @Override
    @JavascriptInterface
    public String finishmission(String strJsonParams) {
        // Returns an empty string whatever the parameters.
        String message = "";
        return message;
    }

    /**
     * Runs the offer-wall messages on the main thread; each case reads the outer bridge's activity
     * or fragment when the message is handled, not when it is sent.
     */
    final class MissionHandler extends Handler {
        /** The bridge this handler serves; its activity and fragment are read when a message runs. */
        final PtlMissionAccess outer = PtlMissionAccess.this;

        /** On the main thread, whichever thread the page's script calls the bridge on. */
        MissionHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    if (mActivity != null) {
                        Activity activity = mActivity;
                        DAOW.getInstance(activity).show(
                                activity);
                    }
                    break;
                case CONSUME:
                    if (mActivity != null) {
                        // Only arg1, the points, reaches CheckPointsListener, together with this
                        // handler.
                        int point = msg.arg1;
                        Activity activity = mActivity;
                        DAOW.getInstance(activity)
                                .checkPoints(
                                        new CheckPointsListener(
                                                this, point)
                                );
                    }
                    break;
                case STATE:
                    if (mFragment != null && mActivity != null) {
                        // An arg1 of 1 means the ad icon is showing; the task is posted through
                        // the fragment with no delay.
                        boolean isAdShowing = msg.arg1 == 1;
                        mFragment.runDelayed(
                                new MarkSyncTimeTask(this,
                                        isAdShowing), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    UploadImgHelper mUploadImgHelper;
    /**
     * Built when the bridge is constructed and given this bridge, before the constructor body
     * registers it with the helper.
     */
    private UploadImgHelper.UploadCallback mOnUploadImgListner = new MissionCompleteCallback(this);

}
