/*
 * Main-thread handler for reader events. It clears the waiting state and then dispatches on
 * msg.what. A message saved in pageMarker takes precedence over the incoming one, so a chapter
 * request deferred by case 1 or 8 is replayed when a later message arrives. Cases move to the
 * previous or next chapter, open a loaded chapter through ChapterLoader (1 by title, 8 with
 * downloaded content), toast network and download failures, show a download dialog, open the end
 * recommendation, or start payment for a chapter that must be bought.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.shucheng91.bookread.text.textpanel.PanelState;
import com.baidu.shucheng91.chapterdownload.DownloadResult;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.util.CommonUtils;
import com.baidu.shucheng91.zone.ndaction.NdAction;
import com.baidu.shucheng91.zone.novelzone.BookInfo;
import com.baidu.shucheng91.zone.novelzone.ChapterLoader;
import com.baidu.shucheng91.zone.novelzone.OnlineChapterOpener;
import com.nd.android.pandareaderlib.util.Logger;
import com.melmemex.zhuishu.R;

/**
 * 主消息处理者.
 * <p>
 * 处理发生在主线程中的消息. 
 * </P>
 * 
 */
final class MainMessageHandler extends Handler {
    // 文本视图
    final TextViewerActivity activity;

    /**
     * 构建一个主消息处理者.
     * <p> 
     * 处理发生在主线程中的消息
     * </p>
     * 
     * @param activity 当前文本视图
     */
    MainMessageHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // The waiting UI is dismissed for every message before dispatch, including messages that
        // only show a toast.
        activity.dismissWaiting();

        if (activity.textDraw != null) {
            activity.textDraw.setWaiting(false);
        }

        // 有暂存的消息时优先处理暂存的消息
        if (activity.pageMarker != null && activity.pageMarker.getMessage() != null) {
            msg = activity.pageMarker.getMessage();
        }

        switch (msg.what) {

            // Case -1 has no break: after going to the previous chapter it also runs the -2 logic.
            case -1:
                activity.gotoPreviousChapter(0);
                // 继续执行下一分支

            case -2:
                // If a next chapter exists and the text is ready, only the draw state changes to 2
                // and nothing opens. Otherwise gotoNextChapter runs, and when it returns true the
                // in-from-right animation plays.
                if (activity.hasNextChapter()) {
                    if (activity.textDraw != null && activity.textDraw.isTextReady()) {
                        activity.textDraw.setState(2);
                        break;
                    }
                }
                if (activity.gotoNextChapter(false, 0)) {
                    activity.overrideTransition(R.anim.in_from_right);
                }
                break;
            case 1: {

                ChapterRequest request = (ChapterRequest)msg.obj;

                int offset = request.getOffset();

                // The request is deferred when the offset cannot open in this viewer, the text is
                // ready and the request is auto-play. A copy is stored because the Looper recycles
                // msg after handleMessage returns. A forward request then decrements chapterIndex
                // and sets state 2; any other request increments it and sets state 1.
                if (!activity.canOpenInTextViewer(offset) && activity.textDraw != null
                        && activity.textDraw.isTextReady() && request.isAutoPlay()) {
                    activity.pageMarker = new PanelState(null);
                    Message message = new Message();
                    message.what = msg.what;
                    message.obj = msg.obj;
                    activity.pageMarker.setMessage(message);

                    if (request.isForward()) {
                        activity.chapterIndex--;
                        activity.textDraw.setState(2);
                    } else {
                        activity.chapterIndex++;
                        activity.textDraw.setState(1);
                    }
                    break;
                }

                // lastChapterIndex records the index that is about to be opened.
                activity.lastChapterIndex = activity.chapterIndex;

                // get chapter
                String chapter_title = request.getChapterTitle();
                boolean fromCache = request.isFromCache();

                // With a key_primeval_url extra, openBookIfAvailable gets an after-open code: -2
                // for forward, -1 for auto-play backward, 0 otherwise. Without the extra, openBook
                // opens by title.
                String primeval_url = activity.getIntent().getStringExtra("key_primeval_url");

                if (primeval_url != null) {
                    if (request.isForward()) {
                        ChapterLoader.openBookIfAvailable(activity, chapter_title,
                                activity.chapterIndex, activity.novelName, activity.novelId,
                                activity.fromSource, primeval_url, fromCache, -2, offset);
                    } else if (request.isBackward() && request.isAutoPlay()) {
                        ChapterLoader.openBookIfAvailable(activity, chapter_title,
                                activity.chapterIndex, activity.novelName, activity.novelId,
                                activity.fromSource, primeval_url, fromCache, -1, offset);
                    } else {
                        ChapterLoader.openBookIfAvailable(activity, chapter_title,
                                activity.chapterIndex, activity.novelName, activity.novelId,
                                activity.fromSource, primeval_url, fromCache, 0, offset);
                    }
                } else {
                    ChapterLoader.openBook(activity, chapter_title, activity.chapterIndex,
                            activity.novelName, activity.novelId, activity.fromSource);
                }
                // The activity stays open only when a primeval url exists, the title ends with
                // .txt or .NDE, and CommonUtils reports a text viewer. For example, "a.txt" with a
                // url keeps it open, while any title without a url finishes it.
                boolean isFromOnlineBook = false;
                if (primeval_url != null) {
                    isFromOnlineBook = (chapter_title.endsWith(".txt") || chapter_title
                            .endsWith(".NDE")) && CommonUtils.isTextViewerActivity(activity);
                }

                if (!isFromOnlineBook) {
                    activity.finish();
                }
                break;
            }
            // Case 8 repeats case 1's deferral but opens the DownloadResult content. Its
            // after-open code is -1 only for auto-play backward, otherwise 0, and it never
            // finishes the activity.
            case 8: {
                Logger.e("\tcase MSG_ONLINEHANDLER_SUCCESS_PAY_SUCCESS:");
                ChapterRequest data = (ChapterRequest)msg.obj;
                DownloadResult chapter = data.getChapter();
                int offset = data.getOffset();

                if (!activity.canOpenInTextViewer(offset) && activity.textDraw != null
                        && activity.textDraw.isTextReady() && data.isAutoPlay()) {
                    activity.pageMarker = new PanelState(null);
                    Message message = new Message();
                    message.what = msg.what;
                    message.obj = msg.obj;
                    activity.pageMarker.setMessage(message);

                    if (data.isForward()) {
                        activity.chapterIndex--;
                        activity.textDraw.setState(2);
                    } else {
                        activity.chapterIndex++;
                        activity.textDraw.setState(1);
                    }
                    break;
                }

                activity.lastChapterIndex = activity.chapterIndex;
                boolean fromCache = data.isFromCache();
                String primeval_url = activity.getIntent().getStringExtra("key_primeval_url");
                if (primeval_url != null) {
                    int afterOpenedHandle = 0;

                    if (data.isBackward() && data.isAutoPlay()) {
                        afterOpenedHandle = -1;
                    }

                    ChapterLoader.openBookWithOptions(activity, chapter.getContent(),
                            activity.chapterIndex, activity.novelName, activity.novelId,
                            activity.fromSource, primeval_url, chapter.getTitle(), fromCache,
                            offset, afterOpenedHandle);
                } else {
                    ChapterLoader.openBook(activity, chapter.getContent(), activity.chapterIndex,
                            activity.novelName, activity.novelId, activity.fromSource);
                }

                break;
            }
            case 6: {
                // The toast text depends on whether DownloadFileNames reports a network error.
                ToastUtil.showToast(DownloadFileNames.isNetworkError() ? R.string.network_error
                        : R.string.common_message_netConnectFail);
                break;
            }
            case 7: {
                ToastUtil.showToast((String)msg.obj);
                break;
            }
            case 2: {
                // The dialog is shown only when the result and its dialog listener exist, and its
                // content is first filled from the listener's text.
                DownloadResult result = (DownloadResult)msg.obj;
                if (result != null && result.getDialogListener() != null) {
                    result.setContent(String.valueOf(result.getDialogListener().getText()));
                    result.getDialog().show();
                }
            }
                break;

            case 3: {
                ToastUtil.showToast(R.string.toast_msg_download_index_fail);
                break;
            }

            case 5:
                activity.openEndRecommend();
                break;

            case 4: {
                // A chapter paged into must be bought (status 13): the link's payment prompt offers
                // it (the next one going forward, else the previous one); Cancel leaves the reader.
                ChapterRequest request = (ChapterRequest) msg.obj;
                // The chapter offered is one step in the paging direction. Example: chapterIndex 5
                // gives 6 going forward and 4 otherwise.
                int index = activity.chapterIndex + (request.isForward() ? 1 : -1);
                NdAction.ActionRequest link = NdAction.ActionRequest.parse(
                        activity.getIntent().getStringExtra("key_primeval_url"));
                BookInfo chapter = OnlineChapterOpener.findChapter(activity.novelZone, index);
                // Nothing happens if the url cannot be parsed into a link or novelZone has no
                // chapter at that index. The target index is stored as the link's extra before
                // payment starts.
                if (link != null && chapter != null) {
                    link.setExtra(String.valueOf(index));
                    new OnlineChapterOpener(activity, link, new Intent(activity, TextViewerActivity.class))
                            .startPayment(activity.novelZone, chapter, link.getUrl(), activity.novelId);
                }
                break;
            }

            default:
                break;

        }

    }
}
